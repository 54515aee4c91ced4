package unnamed;

// ========================================
// :: INTERFACE ::

// What a pool's owner hears: created and destroyed on the main thread, ready and not ready
// whenever the pool is both started and playing, or stops being so.
public interface PoolListener {
	void PoolCreated(AudioPool p_pool);

	void PoolReady(AudioPool p_pool);

	void PoolNotReady(AudioPool p_pool);

	void PoolDestroyed(AudioPool p_pool);
}
