package Computation;

/**
 * Cache of what a computation engine keeps from one computation to the next (compiled model...).
 * Only one thread at a time may use it: the user takes lock() before reading or writing it and
 * unlock() afterwards.
 */
public interface ComputeCache
{
    /**
     * Takes the cache without waiting.
     * @return false when another thread holds it
     */
    boolean lock();

    /** Gives back the cache, if the calling thread holds it. */
    void unlock();

    /** @return true when the cache is free or held by the calling thread */
    boolean isMine();

    /** Forgets everything the cache holds (the model has changed). */
    void invalidComputeCache();
}
