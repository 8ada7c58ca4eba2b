/*
 * Holds one process-wide AtomicLong, starting at zero, that any caller can advance atomically.
 */
package app.console;

import java.util.concurrent.atomic.AtomicLong;

public abstract class IdCounter {
    public static final AtomicLong counter = new AtomicLong(0);
}
