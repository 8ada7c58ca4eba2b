/*
 * Decodes a binary bitmap into a Result or fails with one of three reader exceptions.
 */
package barcode;

public interface Reader {
    Result decode(com.google.zxing.BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException;
}
