/*
 * Signals that no barcode was found; outside test runs one shared instance without a stack trace
 * is reused.
 */
package barcode;

public final class NotFoundException extends ReaderException {
    public static final NotFoundException INSTANCE = new NotFoundException();

    public NotFoundException() {
    }

    public static NotFoundException getInstance() {
        if (ReaderException.IN_TEST_RUN) {
            return new NotFoundException();
        }
        return INSTANCE;
    }

    static {
        INSTANCE.setStackTrace(ReaderException.NO_STACK_TRACE);
    }
}
