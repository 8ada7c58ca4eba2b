/*
 * Signals a failed checksum during decoding; one shared instance without a stack trace is reused,
 * except in test runs, where getInstance builds a new one.
 */
package barcode;

public final class ChecksumException extends ReaderException {
    public static final ChecksumException INSTANCE = new ChecksumException();

    public ChecksumException() {
    }

    public static ChecksumException getInstance() {
        if (ReaderException.IN_TEST_RUN) {
            return new ChecksumException();
        }
        return INSTANCE;
    }

    static {
        INSTANCE.setStackTrace(ReaderException.NO_STACK_TRACE);
    }
}
