/*
 * Converts packed RGB pixels into one grey byte each for the zxing decoders and serves them back
 * as rows or as a whole matrix. The constructor makes the data size equal to width and height, so
 * rows lie back to back with a stride of width.
 */
package barcode;

public final class LuminanceSource extends com.google.zxing.LuminanceSource {
    public final int dataHeight;
    public final int dataWidth;
    public final byte[] luminances;
    public final int width;
    public final int height;

    /**
     * Expects at least width * height pixels, row by row; fewer makes the loop throw
     * ArrayIndexOutOfBoundsException.
     */
    public LuminanceSource(int[] pixels, int width, int height) {
        super(width, height);
        this.width = width;
        this.height = height;
        this.dataWidth = width;
        this.dataHeight = height;
        int rowWidth = this.width;
        int size = rowWidth * this.height;
        byte[] grey = new byte[size];
        for (int index = 0; index < size; index++) {
            int pixel = pixels[index];
            // (R + 2G + B) / 4 of a packed RGB pixel
            grey[index] = (byte) ((((pixel >> 16) & 255) + ((pixel >> 7) & 510) + (pixel & 255)) / 4);
        }
        this.luminances = grey;
    }

    public final byte[] getMatrix() {
        int rowWidth = this.width;
        int rowCount = this.height;
        int stride = this.dataWidth;
        if (rowWidth == stride && rowCount == this.dataHeight) {
            // Returns the backing array itself, not a copy, so a write by the caller changes later
            // getRow results.
            return this.luminances;
        }
        int area = rowWidth * rowCount;
        byte[] matrix = new byte[area];
        if (rowWidth == stride) {
            System.arraycopy(this.luminances, 0, matrix, 0, area);
        } else {
            byte[] source = this.luminances;
            int inputOffset = 0;
            for (int y = 0; y < rowCount; y++) {
                System.arraycopy(source, inputOffset, matrix, y * rowWidth, rowWidth);
                inputOffset += stride;
            }
        }
        return matrix;
    }

    public final byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= this.height) {
            java.util.logging.Logger.getLogger("barcode").warning("Requested row is outside the image: " + y);
            return null;
        }
        // A buffer shorter than width is replaced; a longer one is reused and only its first width
        // bytes are written. Example: width 640 and y 2 copy from offset 1280.
        int length = row.length;
        int rowWidth = this.width;
        if (length < rowWidth) {
            row = new byte[rowWidth];
        }
        System.arraycopy(this.luminances, this.dataWidth * y, row, 0, rowWidth);
        return row;
    }
}
