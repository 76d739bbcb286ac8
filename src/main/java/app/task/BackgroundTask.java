/*
 * Runs onPreExecute on the calling thread, then doInBackground on the shared TaskExecutor pool,
 * and posts either onResult or onError to the main thread. Cancelling only sets a flag that those
 * posted callbacks check, so the background work still runs to completion.
 */
package app.task;

public abstract class BackgroundTask<INPUT, PROGRESS, OUTPUT> {
    /**
     * volatile, so a cancel from any thread is seen by the main-thread callbacks.
     */
    private volatile boolean cancelled;

    public void onStart() {
    }

    protected abstract OUTPUT doInBackground(INPUT input) throws Exception;

    public BackgroundTask<INPUT, PROGRESS, OUTPUT> run() {
        // Shorthand for execute with a null input.
        execute(null);
        return this;
    }

    public BackgroundTask<INPUT, PROGRESS, OUTPUT> execute(INPUT input) {
        onPreExecute();
        TaskExecutor.getInstance().getExecutor().execute(() -> {
            try {
                final OUTPUT result = doInBackground(input);
                TaskExecutor.getInstance().getMainHandler().post(() -> {
                    if (!cancelled) {
                        onResult(result);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                TaskExecutor.getInstance().getMainHandler().post(() -> {
                    if (!cancelled) {
                        onError(e);
                    }
                });
            }
        });
        return this;
    }

    /**
     * A result or error that arrives after this is dropped.
     */
    public void cancel() {
        cancelled = true;
    }

    protected abstract void onError(Exception exception);

    protected void onPreExecute() {
    }

    protected void onResult(OUTPUT result) {
    }
}
