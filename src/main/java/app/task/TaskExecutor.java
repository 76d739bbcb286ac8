/*
 * Holds one process-wide instance, built when the class loads, that pairs a pool of four worker
 * threads with a Handler on the main looper. BackgroundTask uses both to run work off the main
 * thread and deliver results back on it.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService executor;
    protected Handler mainHandler;

    private TaskExecutor() {
        executor = Executors.newFixedThreadPool(4);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
