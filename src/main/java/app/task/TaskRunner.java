/*
 * Gives each task two stages: work on a pooled thread, then delivery on the main handler.
 */
package app.task;

/**
 * Runs a Task's doInBackground on the shared pool of TaskExecutor and hands its result to
 * onPostExecute on the main thread, unless the task was cancelled in between.
 */
public class TaskRunner {

    public static <T> void execute(Task<T> task) {
        TaskExecutor.getInstance().getExecutor().execute(() -> {
            final T result = task.doInBackground();
            TaskExecutor.getInstance().getMainHandler().post(() -> {
                // The flag is checked only here. cancel never stops doInBackground, it only drops
                // the result, and mayInterruptIfRunning is ignored.
                if (!task.cancelled) {
                    task.onPostExecute(result);
                }
            });
        });
    }

    public abstract static class Task<T> {

        /**
         * Volatile so that a cancel made on one thread is seen by the main-thread check above.
         */
        private volatile boolean cancelled;

        public T doInBackground() {
            return null;
        }

        public void onPostExecute(T result) {
        }

        public void cancel(boolean mayInterruptIfRunning) {
            cancelled = true;
        }
    }
}
