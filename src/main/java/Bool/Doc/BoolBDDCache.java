/*
 * Keeps one computed BDD, its CCF event list and a crc string for each long computation-type key,
 * and disposes the previous entry whenever a key is overwritten or the whole cache is invalidated.
 * Ownership goes through a ReentrantLock: lock only tries it without waiting, unlock drops every
 * hold of the calling thread, and every data method asserts that the caller owns the lock or that
 * nobody does.
 */
package Bool.Doc;

import Computation.ComputeCache;

import com.total.albizia.api.AlbiBDD;
import com.total.albizia.api.AlbiCCF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class BoolBDDCache implements ComputeCache {

    private Map<Long, BoolBDDCacheTypeOfComputation> _cacheByTypeOfComputation = new HashMap<>();
    private ReentrantLock _lock = new ReentrantLock();

    @Override
    public synchronized boolean lock() {
        // Returns false at once if another thread holds the lock; the owning thread succeeds
        // again, and each success adds one hold.
        return _lock.tryLock();
    }

    @Override
    public synchronized void unlock() {
        if (_lock.isHeldByCurrentThread()) { //unlock only if locked by current thread else do nothing.
            // Calls from non-owners are ignored; the owner loses all its holds in one call, so two
            // lock calls followed by one unlock leave the lock free.
            int holdCount = _lock.getHoldCount();
            for (int i = 0; i < holdCount; i++) {
                _lock.unlock();
            }
        }
    }

    @Override
    public synchronized boolean isMine() {
        // Also true when nobody holds the lock, so the asserts allow use without locking at all.
        return !_lock.isLocked() || _lock.isHeldByCurrentThread();
    }

    @Override
    public void invalidComputeCache() {
        assert (isMine());
        for (BoolBDDCacheTypeOfComputation cache : _cacheByTypeOfComputation.values()) {
            cache.trash();
        }
        _cacheByTypeOfComputation.clear();
    }

    public void addToCache(long typeOfgeneration, String crc, AlbiBDD computedBdd, List<AlbiCCF.Event> ccfEvents) {
        assert (isMine());
        BoolBDDCacheTypeOfComputation cache = _cacheByTypeOfComputation.get(typeOfgeneration);
        // The old entry's BDD is disposed before the new entry takes its key, so nothing stays
        // reachable that has been dropped from the map.
        if (cache != null) {
            cache.trash();
        }
        cache = new BoolBDDCacheTypeOfComputation(computedBdd, ccfEvents, crc);
        _cacheByTypeOfComputation.put(typeOfgeneration, cache);
    }

    public String getCrc(long typeOfgeneration) {
        assert (isMine());
        if (!_cacheByTypeOfComputation.containsKey(typeOfgeneration)) {
            return null;
        }
        return _cacheByTypeOfComputation.get(typeOfgeneration)._crc;
    }

    public AlbiBDD getBDD(long typeOfgeneration) {
        assert (isMine());
        BoolBDDCacheTypeOfComputation cacheOfType = _cacheByTypeOfComputation.get(typeOfgeneration);
        return cacheOfType == null ? null : cacheOfType._cachedBDD;
    }

    public List<AlbiCCF.Event> getCCFEvents(long typeOfgeneration) {
        assert (isMine());
        BoolBDDCacheTypeOfComputation cacheOfType = _cacheByTypeOfComputation.get(typeOfgeneration);
        return cacheOfType == null ? null : cacheOfType._ccfEvents;
    }

    private class BoolBDDCacheTypeOfComputation { 
        private AlbiBDD _cachedBDD = null;
        private List<AlbiCCF.Event> _ccfEvents = null;
        private String _crc = null;

        public BoolBDDCacheTypeOfComputation(AlbiBDD computedBdd, List<AlbiCCF.Event> ccfEvents, String crc) {
            _cachedBDD = computedBdd;
            _ccfEvents = ccfEvents;
            _crc = crc;
        }

        /**
         * Clears the stored events list in place; it is the same list given to the constructor and
         * returned by getCCFEvents, so anyone holding it sees it emptied. Both the BDD and the
         * list must be non-null here.
         */
        private void trash() {
            _cachedBDD.dispose();
            _cachedBDD = null;
            _ccfEvents.clear();
            _ccfEvents = null;
            _crc = null;
        }
    }
}
