/*
 * Wraps a runnable that TaskThread runs on each pass through runIfActive. clear nulls it at once.
 * cancel only sets a flag, so the current run finishes and the runnable is nulled right after it.
 * A null runnable is how TaskThread knows to drop the task.
 */
package unnamed;

// ========================================
// :: CLASS ::

public final class CancellableTask {
	// ========================================
	// :: MEMBERS ::

	private volatile boolean cancelled;
	volatile Runnable runnable;

	// ========================================
	// :: CONSTRUCTOR ::

	public CancellableTask(Runnable p_runnable) {
		runnable = p_runnable;
	}

	// ========================================
	// :: PUBLIC MEMBERS ::

	public final void cancel() {
		cancelled = true;
	}

	public final synchronized void clear() {
		runnable = null;
	}

	// ========================================
	// :: PROTECTED MEMBERS ::

	protected final synchronized void runIfActive() {
		if (runnable != null) {
			runnable.run();
			if (cancelled) runnable = null;
		}
	}
}
