package app.thread;

import functions.ComposableFunction0;

public final class TaskThread extends Thread {
    public final ComposableFunction0 task;

    public TaskThread(ComposableFunction0 task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Runs on the started thread; a null task throws NullPointerException here.
        task.invoke();
    }
}
