/*
 * Signals data that could not be decoded; outside test runs one shared instance without a stack
 * trace is reused, and the second constructor can wrap a cause.
 */
package barcode;

public final class FormatException extends ReaderException {
    public static final FormatException INSTANCE = new FormatException();

    public FormatException() {
    }

    public FormatException(Throwable cause) {
        super(cause);
    }

    public static FormatException getInstance() {
        if (ReaderException.IN_TEST_RUN) {
            return new FormatException();
        }
        return INSTANCE;
    }

    static {
        INSTANCE.setStackTrace(ReaderException.NO_STACK_TRACE);
    }
}
