/*
 * A Thread whose body invokes the given Kotlin Function0 once start() is called.
 */
package app.thread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TaskThread extends Thread {
    public final Function0<Unit> task;

    public TaskThread(Function0<Unit> task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Any exception thrown by the task ends this thread and goes to its uncaught-exception
        // handler.
        task.invoke();
    }
}
