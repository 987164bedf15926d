/*
 * Holds one compiled network built from the document and discards it when the document changes. As
 * a LogListener, it reacts after additions, removals and modifications, skipping any batch that
 * contains a SimulEvent, and also to the int-typed modification and structure-change notices. The
 * "will be" notices do nothing. setInUse pauses this invalidation while the cached network is
 * simulated, and setCache always trashes the previous cache first.
 */
package Petro.Computation;

import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListener;

import Petri12.QDoc;

import Petro.Simul.Data.SimulEvent;

import Util.Logging.Loggeur;

public class OComputeCache implements LogListener {

    private QDoc _cache = null;

    public QDoc getCache() {
        Loggeur.log(Loggeur.FINEST, "getCache " + _cache);
        return _cache;
    }

    public void setCache(QDoc doc) {
        Loggeur.log(Loggeur.FINEST, "setCache " + doc);
        // If the doc passed in is the one already cached, it is trashed first and then stored
        // again.
        invalidComputeCache();
        _cache = doc;
    }

    /**
     * The cached network is being simulated (interactive simulation): the notifications of the
     * document (refreshes of the simulation, which change nothing in the model) keep it.
     */
    private boolean _inUse = false;

    public void setInUse(boolean inUse) {
        _inUse = inUse;
    }

    /** Drops the cache on a change of the document, unless the cached network is being simulated. */
    private void invalidOnChange() {
        if (!_inUse) {
            invalidComputeCache();
        }
    }

    /**
     * Not gated by _inUse, so direct calls and setCache drop the cache even during a simulation.
     */
    public void invalidComputeCache() {
        if (_cache != null) {
            _cache.trash();
            _cache = null;
            System.gc();
        }
    }

    /**
     * A single SimulEvent anywhere in the batch is enough to skip the whole notification.
     */
    private boolean isSimulEvent(LogEvent... evts) {
        for (int i = 0; i < evts.length; i++) {
            if (evts[i] instanceof SimulEvent) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void willBeAdded(LogEvent... evts) {
    }

    @Override
    public void added(LogEvent... evts) {
        if (isSimulEvent(evts)) {
            return;
        }
        invalidOnChange();
    }

    @Override
    public void willBeRemoved(LogEvent... evts) {
    }

    @Override
    public void removed(LogEvent... evts) {
        if (isSimulEvent(evts)) {
            return;
        }
        invalidOnChange();
    }

    @Override
    public void willBeModified(LogEvent... evts) {
    }

    @Override
    public void modified(LogEvent... evts) {
        if (isSimulEvent(evts)) {
            return;
        }
        invalidOnChange();
    }

    @Override
    public void modified(int type) {
        invalidOnChange();
    }

    @Override
    public void structureChange(int type) {
        invalidOnChange();
    }
}
