package unnamed;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskThread implements Runnable {
    private Thread thread;
    private AtomicInteger pending;
    private ArrayList<CancellableTask> active;
    private ConcurrentLinkedQueue<CancellableTask> queue;
    private volatile boolean stopping;

    TaskThread() {
        pending = new AtomicInteger(0);
        active = new ArrayList<CancellableTask>(8);
        queue = new ConcurrentLinkedQueue<CancellableTask>();
        stopping = false;
    }

    public final CancellableTask enqueue(Runnable taskRunnable) {
        CancellableTask task = new CancellableTask(taskRunnable);
        // Any thread may enqueue; the worker moves queued tasks into its own list on its next
        // pass.
        this.queue.add(task);
        // wake the worker when the pending count leaves zero
        if (this.pending.getAndIncrement() == 0 && this.thread != null) {
            this.thread.interrupt();
        }

        return task;
    }

    public final void start() {
        // Only one worker thread exists at a time; later calls do nothing until stop clears it.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }

    }

    /**
     * Interrupts the worker's wait or sleep, then blocks until its loop exits; stopping is reset
     * afterwards so start can be called again.
     */
    public final void stop() {
        this.stopping = true;
        if (this.thread != null) {
            try {
                this.thread.interrupt();
                this.thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.thread = null;
        }

        this.stopping = false;
    }

    @Override
    public final void run() {
        // Only the worker thread touches this list, so it needs no locking.
        ArrayList<CancellableTask> queueInternal = this.active;
        synchronized(this) {
            while(!this.stopping) {
                // drop tasks whose runnable was cleared
                // Walks from the end so that removing an entry never shifts an index still to be
                // visited.
                for(int index = queueInternal.size() - 1; index >= 0; index--) {
                    if (queueInternal.get(index).runnable == null) {
                        // pending falls only when a cleared task is dropped, so it reaches zero
                        // only when every enqueued task is gone.
                        this.pending.getAndDecrement();
                        queueInternal.remove(index);
                    }
                }

                CancellableTask queued;
                while((queued = this.queue.poll()) != null) {
                    queueInternal.add(queued);
                }

                for(CancellableTask task : queueInternal) {
                    task.runIfActive();
                }

                // Clears an interrupt raised during the pass. Such a task has already raised
                // pending, and a stop has already set stopping, so the sleep is taken instead of
                // the wait.
                Thread.interrupted();

                try {
                    if (this.pending.get() == 0 && !this.stopping) {
                        // Nothing calls notify; only an interrupt from enqueue or stop ends this
                        // wait.
                        this.wait();
                    } else {
                        // While tasks are pending, each one runs about every 20 ms.
                        Thread.sleep(20L);
                    }
                } catch (InterruptedException e) {
                    // woken early by a new task or a stop request
                }
            }

        }
    }
}
