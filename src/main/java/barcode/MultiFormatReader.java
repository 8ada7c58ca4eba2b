/*
 * Decodes a binary bitmap by trying a fixed set of zxing readers, each wrapped in ZxingReader, one
 * after another. decode rebuilds that set on every call, then decodeInternal returns the first
 * result. Failure of every reader, an interrupt or a null set all end in NotFoundException.
 */
package barcode;

import java.util.ArrayList;

public final class MultiFormatReader implements Reader {
    public static final Reader[] EMPTY_READERS = new Reader[0];
    public Reader[] readers;

    public final void initReaders() {
        ArrayList readerList = new ArrayList();
        if (readerList.isEmpty()) {
            // Readers are tried in this order: one-dimensional formats, QR, Data Matrix, Aztec,
            // PDF417, then MaxiCode.
            readerList.add(new ZxingReader(new com.google.zxing.oned.MultiFormatOneDReader(null)));
            readerList.add(new ZxingReader(new com.google.zxing.qrcode.QRCodeReader()));
            readerList.add(new ZxingReader(new com.google.zxing.datamatrix.DataMatrixReader()));
            readerList.add(new ZxingReader(new com.google.zxing.aztec.AztecReader()));
            readerList.add(new ZxingReader(new com.google.zxing.pdf417.PDF417Reader()));
            readerList.add(new ZxingReader(new com.google.zxing.maxicode.MaxiCodeReader()));
        }
        this.readers = (Reader[]) readerList.toArray(EMPTY_READERS);
    }

    // Tries each reader in turn; the first one that succeeds wins.
    public final Result decodeInternal(com.google.zxing.BinaryBitmap image) throws NotFoundException {
        Reader[] currentReaders = this.readers;
        if (currentReaders != null) {
            for (Reader reader : currentReaders) {
                // Checked before each reader, so an interrupted thread stops between attempts
                // instead of trying the rest.
                if (Thread.currentThread().isInterrupted()) {
                    throw NotFoundException.getInstance();
                }
                try {
                    // Only ReaderException is swallowed; any other exception from a reader ends
                    // the whole decode.
                    return reader.decode(image);
                } catch (ReaderException ignored) {
                }
            }
        }
        throw NotFoundException.getInstance();
    }

    @Override
    public final Result decode(com.google.zxing.BinaryBitmap image) throws NotFoundException {
        initReaders();
        return decodeInternal(image);
    }
}
