package barcode;

/**
 * One decoder; it reports failure with a ReaderException subtype.
 */
public interface Reader {
    Result decode(b1.a_2 image) throws ChecksumException, FormatException, NotFoundException;
}
