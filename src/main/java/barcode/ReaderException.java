package barcode;

/**
 * Base for decode failures. Subclasses share instances, so no stack trace is ever filled in.
 */
public abstract class ReaderException extends Exception {
    // Shared instances are only handed out outside test runs.
    public static final boolean IN_TEST_RUN = System.getProperty("surefire.test.class.path") != null;
    /**
     * Empty trace given to each shared instance, so none carries a stale trace.
     */
    public static final StackTraceElement[] NO_STACK_TRACE = new StackTraceElement[0];

    public ReaderException() {
    }

    public ReaderException(Throwable cause) {
        super(cause);
    }

    // No stack trace is captured for these exceptions.
    @Override
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }
}
