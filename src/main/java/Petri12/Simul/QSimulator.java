/*
 * Mirrors the simulator's numeric tables into QLogTab logicals and steers random firing choices
 * for quantitative Petri nets. initTables links each table to its simulator index, copies its
 * initial values and builds one "ArgsSimul" change event per linked table. updateTables later
 * recopies all values, bracketed by those events. prepareFireTransition runs before a transition
 * whose fire law has ID 1 or 40 fires. It hands the simulator a random value and firing rule,
 * asking the user through QSimulSol1 or QSimulSol2 unless the document options or an earlier
 * choice say otherwise.
 */
package Petri12.Simul;

import Cvt.Law.Law;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;

import Moca.Computation.MocaEngineManager;
import Moca.MocaOptions;

import Petri.Doc.PNetManager;
import Petri.Doc.PSimTransition;
import Petri.Doc.PSimulator;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTrans;

import Util.Bean.CvtLong;

import com.total.moca.MocaException;
import com.total.moca.MocaSimulator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Gestion de l'utilisation du simulateur de reseaux de Petri Quantitatif dans Cvt.
 */
public class QSimulator extends PSimulator {
	/** Tableaux <code>table</code> du simulateur tels que vus par Cvt
	 * (concatenation d'information d'un <code>Labo</code> <code>Tabula</code>
	 * et de l'information d'execution d'un simulateur). */
	protected ArrayList _arrayTabs;

	/** Evenements envoyes lors de la mise a jour des tableaux. */
	private LogEvent[] _evtsTab;

	public QSimulator(PNetManager mng, MocaSimulator sim) throws MocaException {
		super(mng, sim);
	}

	/* (non-Javadoc)
	 * @see Petri.Doc.PSimulator#initTables()
	 */
	protected void initTables() throws MocaException {
		// Slots are addressed by simulator table index rather than by iteration order, so the list
		// is sized and filled up front; any slot left null is skipped by the loops below.
		_arrayTabs = new ArrayList(_mng.size(105));
		fillList(_arrayTabs, _mng.size(105), null);
		Iterator it = _mng.iterator(new int[]{105});
		while (it.hasNext()) {
			QLogTab log = (QLogTab) it.next();
      int idx = _sim.getIdxTab(
		             MocaEngineManager.quote((String)log.getProperty("Name")));
			int s = _sim.getTabSize(idx);
			log.setSimulSize(s);
			if (idx != -1) {
				// The simulator index is kept on the logical itself as a property.
				log.setProperty("Moca.Idx", new CvtLong(idx));
				// Simulator entries are 1-based while the logical's are 0-based: logical value i
				// is read from simulator entry i + 1.
				for (int i = 0; i < s; i++)
		      log.setSimulValue(i, _sim.getTabValue(idx, i + 1));
				_arrayTabs.set(idx, log);
			}
		}
		// One event per linked table, in simulator index order; updateTables reuses this array on
		// every call, so initTables must run first.
		List<LogEvent> evts = new ArrayList<>();
		for (int i = 0; i < _arrayTabs.size(); i++) {
			QLogTab tab = (QLogTab) _arrayTabs.get(i);
			if (tab != null) {
        LogEventOneProp tabModifEvt = new LogEventOneProp("ArgsSimul");
        tabModifEvt.setLogical(tab, tab.getLongProperty(
                "Grif.Idx").intValue());
        evts.add(tabModifEvt);
      }
		}
		_evtsTab = evts.toArray(new LogEvent[0]);
	}

	/* (non-Javadoc)
	 * @see Petri.Doc.PSimulator#updateTables()
	 */
	protected void updateTables() throws MocaException {
		// Listeners are warned with the events built in initTables before any value changes and
		// are notified once all tables are recopied.
		_mng.willBeModified(_evtsTab);
		for (int i = 0; i < _arrayTabs.size(); i++) {
			QLogTab tab = (QLogTab) _arrayTabs.get(i);
			if (tab != null) {
        int sizeInsimul = tab.getArgsCount();
        // A table with no argument count yet takes its size from the simulator; otherwise the
        // logical's own count bounds the copy.
        if (sizeInsimul == 0) {
          sizeInsimul = _sim.getTabSize(i);
          tab.setSimulSize(sizeInsimul);
        }
				for (int j = 0; j < sizeInsimul; j++) {
          double value = _sim.getTabValue(i, j + 1);
          tab.setSimulValue(j, value);
        }
			}
		}
		_mng.modified(_evtsTab);
	}

  /* (non-Javadoc)
	 * @see Petri.Doc.PSimulator#prepareFireTransition(Petri.Doc.PSimTransition)
	 */
	protected boolean prepareFireTransition(PSimTransition simTr) {
    QLogTrans tr = (QLogTrans) simTr.getTrans();
    Law fire = (Law) tr.getProperty("Fire");
    // No random choices required
    if (fire.getID() != 1
            && fire.getID() != 40)
      return true;
    // The value range encodes the state: 0 to 1 is an already chosen draw, above 1 marks automatic
    // firing, and below 0 means no choice has been made yet.
    double randomAccess = simTr.getRandomAccess();
    // random choice already done or firing imposed by the user
    if (randomAccess >= 0.0 && randomAccess <= 1.0) {
      // Inform the MOCA core
      _sim.setOptions("NextRandom=" + randomAccess);
      _sim.setOptions("FiringRule=" + simTr.getIdx());
      return true;
    }
    // Automatic prepare fire
    else if (randomAccess > 1.0)
      return true;
    MocaOptions.PrepareFireSol opt = MocaOptions.PrepareFireSol.getEnum(_doc.getDocOptions());
    if (opt == MocaOptions.PrepareFireSol.AUTO) {
      // 10.0 lies above 1, so later calls for this transition take the automatic branch without
      // asking again.
      simTr.setRandomAccess(10.0);
      return true;
    }
    if (fire.getID() == 1) {
      randomAccess = QSimulSol1.getInstance().getChoice(_doc, tr);
      // Failure or Cancel
      if (randomAccess == -1.0)
        return false;
    } else if (fire.getID() == 40) {
      Collection outsLk = tr.getOutLinks();
      if (outsLk.isEmpty())
        return true;
      randomAccess = QSimulSol2.getInstance().getChoice(_doc, tr, opt);
      // Failure or Cancel
      if (randomAccess == -1.0)
        return false;
      // A result of -2 lets the firing go ahead without sending any random value or firing rule to
      // the simulator.
      if (randomAccess == -2.0)
        return true;
    }
    _sim.setOptions("NextRandom=" + randomAccess);
    _sim.setOptions("FiringRule=" + simTr.getIdx());
    // Storing the draw makes the next call take the 0 to 1 branch and resend the same value.
    simTr.setRandomAccess(randomAccess);
    return true;
	}
}
