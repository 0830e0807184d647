/*
 * Runs upload batches on one background worker thread, started at minimum priority on the first
 * enqueue. The worker takes the oldest pending batch, builds one request per entry according to
 * the session's transport, and starts each in turn. With nothing pending, it resets currentTask to
 * an empty batch and sleeps five seconds. cancel and cancelAll remove pending batches under the
 * pending lock and stop the running request, which the worker publishes through currentRequest and
 * currentTask.
 */
import java.util.Stack;

public class TaskQueue implements Runnable {
    /**
     * Used as a FIFO: push appends at the end and the worker takes index 0.
     */
    public Stack pending = new Stack();
    public Thread worker;
    public AppContext context;
    public Lifecycle currentRequest = new NoOpListener();
    public UploadBatch currentTask = new EmptyUploadBatch();

    public TaskQueue(AppContext context) {
        this.context = context;
    }

    public void run() {
        while (true) {
            UploadBatch next = null;
            // The oldest batch goes first; it is taken out under the lock cancel and cancelAll hold.
            synchronized (pending) {
                if (!pending.isEmpty()) {
                    next = (UploadBatch) pending.elementAt(0);
                    pending.removeElementAt(0);
                }
            }
            if (next != null) {
                currentTask = next;
                for (int i = 0; i < currentTask.size(); i++) {
                    // currentRequest is replaced for each entry, so cancel and cancelAll stop only
                    // the latest request started.
                    currentRequest = createRequest(currentTask.get(i));
                    currentRequest.start();
                }
            } else {
                currentTask = new EmptyUploadBatch();
                Sleeper.sleep(5000);
            }
        }
    }

    private Lifecycle createRequest(MediaEntry metaDatas) {
        // Only the exact transport "http" picks UploadTask with the upload URL; any other value
        // uses MediaUploader with the base URL and service path. Both read currentTask's targets,
        // so currentTask must be assigned before this runs.
        if (context.getSession().getTransport().equals("http")) {
            return new UploadTask(context.getSession().getUploadUrl(), metaDatas, context,
                    currentTask.getTargets());
        } else {
            return new MediaUploader(context.getSession().getBaseUrl(),
                    context.getSession().getServicePath(), metaDatas, context, currentTask
                            .getTargets());
        }
    }

    public void enqueue(UploadBatch task) {
        pending.push(task);
        task.onEnqueued();
        // worker is set once and run never returns, so at most one worker thread exists.
        if (worker == null)
            startWorker();
    }

    private void startWorker() {
        worker = new Thread(this);
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    public void cancel(String itemId) {
        synchronized (pending) {
            // Walks backwards so removals don't skip entries. Every matching pending batch is
            // cancelled, then the running batch is checked too.
            for (int p = pending.size() - 1; p >= 0; p--) {
                if (((UploadBatch) pending.elementAt(p)).matches(itemId)) {
                    ((UploadBatch) pending.elementAt(p)).cancel();
                    pending.removeElementAt(p);
                }
            }
        }

        if (currentTask.matches(itemId)) {
            currentTask.cancel();
            currentRequest.stop();
        }
    }

    public void cancelAll() {
        synchronized (pending) {
            while (!pending.isEmpty())
                ((UploadBatch) pending.pop()).cancel();
        }
        currentRequest.stop();
        currentTask.cancel();
    }

    public boolean hasPendingWork() {
        return !pending.isEmpty() || !currentTask.isEmpty();
    }
}
