package Bool.Doc;

import Computation.ComputeCache;

/**
 * This interface is intended to be implemented by objects that provide a ComputeCache
 *
 *
 */
public interface ComputeCacheProvider {

    /**
     * Returns the cache held by this object.
     */
    ComputeCache getCache();

    void setCache(ComputeCache cache);

}
