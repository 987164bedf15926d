/*
 * Links a Petro model to the Petri12 net exported from it and to a MocaSimulator that runs that
 * net, through SimData objects. initSimulator starts the QSimulator, resets the Petro logical
 * flags, builds SimData for the Petro logicals and marks the simulator started. clearSimulator
 * reverses these steps and drops the document and manager references. For that reason the lookups
 * and page helpers rely on initSimulator having run and clearSimulator not having run yet. Two
 * maps index the SimData: one by the net logicals each SimData reads, which forwards net change
 * events, and one by the Petro logical it represents, which serves the getSimData lookups.
 */
package Petro.Simul;

import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListener;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Petri.Doc.PLogTrans;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolTrans;
import Petri12.QDoc;
import Petri12.Simul.QSimulator;

import Petro.Doc.Blocs.OLogBlocPiquage;
import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OLogBlocRessourceTimer;
import Petro.Doc.Blocs.OLogBlocTank;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithConditionsToRepair;
import Petro.Doc.OComponentWithConditionsToRun;
import Petro.Doc.OComponentWithContributionToLoss;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithPM;
import Petro.Doc.OComponentWithProfile;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OComponentWithUtilities;
import Petro.Doc.OLogBloc;
import Petro.Doc.OLogBlocWithFlow;
import Petro.Doc.OLogConnect;
import Petro.Doc.OLogVar;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Simul.Data.SimData;
import Petro.Simul.Data.SimDataOComponentWithAttributs;
import Petro.Simul.Data.SimDataOComponentWithConditionsToRepear;
import Petro.Simul.Data.SimDataOComponentWithConditionsToRun;
import Petro.Simul.Data.SimDataOComponentWithContributionToLoss;
import Petro.Simul.Data.SimDataOComponentWithFlow;
import Petro.Simul.Data.SimDataOComponentWithPM;
import Petro.Simul.Data.SimDataOComponentWithProfile;
import Petro.Simul.Data.SimDataOComponentWithUtilities;
import Petro.Simul.Data.SimDataOLogBlocPiquage;
import Petro.Simul.Data.SimDataOLogBlocProcessOutput;
import Petro.Simul.Data.SimDataOLogBlocRessourceSpare;
import Petro.Simul.Data.SimDataOLogBlocRessourceTeam;
import Petro.Simul.Data.SimDataOLogBlocRessourceTimer;
import Petro.Simul.Data.SimDataOLogBlocTank;
import Petro.Simul.Data.SimTab;
import Petro.Simul.Data.SimVar;

import Util.Bean.CvtLong;
import Util.Bean.CvtPair;
import Util.Logging.Loggeur;

import com.total.moca.MocaException;
import com.total.moca.MocaSimulator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OSimulator
        implements LogListener {
    private PetroDoc        _petroDoc;
    private PetroManager    _petroMng;
    private QDoc            _qDoc;
    private QNetManager     _qMng;
    /**
     * Wraps the Moca simulator for the exported net. It is set to null by clearSimulator.
     */
    private QSimulator      _qSimulator = null;

    /**
     * Maps each net logical to every SimData that reads it. A SimData is filed under each entry of
     * its getQLogs, so one net change can reach several SimData. Both modified overloads use this
     * map.
     */
    private final Map<Logical, Set<SimData>> _qLogToSimData     = new HashMap<>();
    /**
     * Maps each Petro logical to the SimData built for it. One logical can have several, for
     * example a connection with many neighbours, or a node with both a profile and PM.
     */
    private final Map<Logical, Set<SimData>> _petroLogToSimData = new HashMap<>();
    /**
     * Documents and managers are taken from the two managers. The QSimulator is created here but
     * only initialised by initSimulator.
     */
    public OSimulator(PetroManager petroMng, QNetManager qMng, MocaSimulator sim)
            throws MocaException {
        _petroDoc = (PetroDoc) petroMng.getDoc();
        _petroMng = petroMng;
        _qDoc     = (QDoc) qMng.getDoc();
        _qMng     = qMng;

        _qSimulator = new QSimulator(_qMng, sim);
    }

    public QDoc getQDoc() {
        return _qDoc;
    }

    public PetroDoc getPetroDoc() {
        return _petroDoc;
    }

    public QSimulator getQSimulator() {
        return _qSimulator;
    }

    /**
     * Read and written only inside synchronized methods, so isStarted sees the state left by
     * initSimulator or clearSimulator.
     */
    private boolean _started = false;
    public synchronized boolean isStarted() {
        return _started;
    }

    public synchronized void initSimulator()
            throws MocaException {
        // Order of steps: the net simulator is initialised, Petro flags are reset to 0, then
        // SimData are built. Only after that is started set to true, so isStarted never reports
        // true before the lookup maps are filled.
        _qSimulator.initSimulator();
        _petroMng.setFlagLogicals(0L);
        fillSimDatas();
        _started = true;
        // the values of the exported network are those of the simulation (as a Petri12 net simulated)
        if (_qDoc != null)
            _qDoc.setDocMode("simul");
        // the exported network kept for the simulation stays while it is simulated
        if (_petroDoc != null && _petroDoc.getCacheSimul().getCache() == _qDoc)
            _petroDoc.getCacheSimul().setInUse(true);
    }

    /**
     * Releases the simulation cache, returns the net to "create" mode and clears the net index. It
     * then nulls the managers and documents, so methods that read them cannot be used afterwards.
     */
    public synchronized void clearSimulator() {
        if (_petroDoc != null)
            _petroDoc.getCacheSimul().setInUse(false);
        if (_qDoc != null)
            _qDoc.setDocMode("create");
        _petroMng.setFlagLogicals(0L);
        _qLogToSimData.clear();
        _qDoc = null;
        _qMng = null;
        _petroDoc = null;
        _petroMng = null;
        _qSimulator = null;
        _started = false;
    }

    /**
     * Registers the SimData in both indexes, creating a HashSet the first time a key is seen.
     * Adding the same SimData twice under one key keeps a single entry. The asserts run only with
     * assertions enabled and require every net logical to be non-null, attached to a document and
     * to have property keys.
     */
    private void addSimData(SimData simData) {
        List<Logical> qLogs = simData.getQLogs();
        for (Logical qLog : qLogs) {
            Set<SimData> set = _qLogToSimData.get(qLog);
            if (set != null)
                set.add(simData);
            else {
                set = new HashSet<>();
                set.add(simData);
                assert qLog != null;
                assert qLog.getDoc() != null;
                assert qLog.getPropertiesKeys() != null;
                _qLogToSimData.put(qLog, set);
            }
        }

        Logical petroLog = simData.getPetroLog();
        Set<SimData> set = _petroLogToSimData.get(petroLog);
        if (set != null)
            set.add(simData);
        else {
            set = new HashSet<>();
            set.add(simData);
            _petroLogToSimData.put(petroLog, set);
        }
    }

    /**
     * Builds the SimData in passes over manager iterators with the arguments 20, then 21 and 69,
     * then 21, 20 and 69, then 100, then 105. In the first pass each logical is cast to OLogBloc.
     * The else-if chain takes only the first matching class, so the specific bloc types must stay
     * before the general OLogBlocWithFlow branch, or that branch would shadow them.
     */
    private void fillSimDatas() {
        Iterator it = _petroMng.iterator(20);
        // Tree-rank access on the net manager is switched off for the whole build and switched
        // back on at the end.
        _qMng.setTreeRankAccessible(false);
        while (it.hasNext()) {
            OLogBloc bloc = (OLogBloc) it.next();
            if (bloc instanceof OLogBlocRessourceSpare) {
                OLogBlocRessourceSpare spareBloc = (OLogBlocRessourceSpare) bloc;
                addSimData(new SimDataOLogBlocRessourceSpare(_qMng, spareBloc));
            }
            else
            if (bloc instanceof OLogBlocRessourceTeam) {
                OLogBlocRessourceTeam teamBloc = (OLogBlocRessourceTeam) bloc;
                addSimData(new SimDataOLogBlocRessourceTeam(_qMng, teamBloc));
            }
            else
            if (bloc instanceof OLogBlocRessourceTimer) {
                OLogBlocRessourceTimer timerBloc = (OLogBlocRessourceTimer) bloc;
                addSimData(new SimDataOLogBlocRessourceTimer(_qMng, timerBloc));
            }
            else
            if (bloc instanceof OLogBlocProcessOutput) {
                OLogBlocProcessOutput outputBloc = (OLogBlocProcessOutput) bloc;
                // The upstream and downstream neighbours are cast to OComponentWithFlow. A null
                // neighbour passes the cast and is handed to the SimData as null.
                OComponentWithFlow amont = (OComponentWithFlow) outputBloc.getPrevious();
                OComponentWithFlow aval = (OComponentWithFlow) outputBloc.getNext();
                addSimData(new SimDataOLogBlocProcessOutput(_qMng, outputBloc, amont, aval));
            }
            else
            if (bloc instanceof OLogBlocTank) {
                OLogBlocTank tankBloc = (OLogBlocTank) bloc;
                OComponentWithFlow amont = (OComponentWithFlow) tankBloc.getPrevious();
                OComponentWithFlow aval = (OComponentWithFlow) tankBloc.getNext();
                addSimData(new SimDataOLogBlocTank(_qMng, tankBloc, amont, aval));
            }
            else
            if (bloc instanceof OLogBlocPiquage) {
                OLogBlocPiquage piquageBloc = (OLogBlocPiquage) bloc;
                OComponentWithFlow amont = (OComponentWithFlow) piquageBloc.getPrevious();
                OComponentWithFlow aval = (OComponentWithFlow) piquageBloc.getNext();
                addSimData(new SimDataOLogBlocPiquage(_qMng, piquageBloc, amont, aval));
            }
            else
            if (bloc instanceof OLogBlocWithFlow) {
                OLogBlocWithFlow flowBloc = (OLogBlocWithFlow) bloc;
                OComponentWithFlow amont = (OComponentWithFlow) flowBloc.getPrevious();
                OComponentWithFlow aval = (OComponentWithFlow) flowBloc.getNext();
                addSimData(new SimDataOComponentWithFlow(_qMng, flowBloc, amont, aval));
            }
        }

        // Each OLogConnect gets one flow SimData per downstream node, with a null upstream, and
        // one per upstream node, with a null downstream. A connection with 2 next nodes and 1
        // previous node therefore yields 3 SimData, which getSimDataAval and getSimDataAmont later
        // tell apart.
        it = _petroMng.iterator(21, 69);
        while (it.hasNext()) {
            LogNode log = (LogNode) it.next();
            if (log instanceof OLogConnect) {
                OLogConnect logConnect = (OLogConnect) log;
                List<LogNode> nexts = logConnect.getNextNodes();
                List<LogNode> prevs = logConnect.getPreviousNodes();
                for (LogNode next : nexts) {
                    OComponentWithFlow aval = (OComponentWithFlow) next;
                    addSimData(new SimDataOComponentWithFlow(_qMng, logConnect, null, aval));
                }
                for (LogNode prev : prevs) {
                    OComponentWithFlow amont = (OComponentWithFlow) prev;
                    addSimData(new SimDataOComponentWithFlow(_qMng, logConnect, amont, null));
                }
            }
        }
        // These checks are independent, not else-if. A node implementing, say, both
        // OComponentWithProfile and OComponentWithPM gets two SimData, both filed under the same
        // Petro logical.
        it = _petroMng.iterator(21, 20, 69);
        while (it.hasNext()) {
            LogNode log = (LogNode) it.next();
            if (log instanceof OComponentWithProfile)
                addSimData(new SimDataOComponentWithProfile(_qMng, (OComponentWithProfile) log));
            if (log instanceof OComponentWithAttributs)
                addSimData(new SimDataOComponentWithAttributs(_qMng, (OComponentWithAttributs) log));
            if (log instanceof OComponentWithUtilities)
                addSimData(new SimDataOComponentWithUtilities(_qMng, (OComponentWithUtilities) log));
            if (log instanceof OComponentWithConditionsToRepair)
                addSimData(new SimDataOComponentWithConditionsToRepear(_qMng, (OComponentWithConditionsToRepair) log));
            if (log instanceof OComponentWithConditionsToRun)
                addSimData(new SimDataOComponentWithConditionsToRun(_qMng, (OComponentWithConditionsToRun) log));
            if (log instanceof OComponentWithPM)
                addSimData(new SimDataOComponentWithPM(_qMng, (OComponentWithPM) log));
            if (log instanceof OComponentWithContributionToLoss)
                addSimData(new SimDataOComponentWithContributionToLoss(_qMng, (OComponentWithContributionToLoss) log));
        }
        // Each logical from iterator(100) is cast to OLogVar and gets exactly one SimVar, which is
        // the single entry getSimData(OLogVar) expects.
        it = _petroMng.iterator(100);
        while (it.hasNext()) {
            OLogVar log = (OLogVar) it.next();
            addSimData(new SimVar(_qMng, log));
        }
        // Each logical from iterator(105) is cast to QLogTab and wrapped in a SimTab.
        it = _petroMng.iterator(105);
        while (it.hasNext()) {
            QLogTab log = (QLogTab) it.next();
            addSimData(new SimTab(_qMng, log));
        }
        _qMng.setTreeRankAccessible(true);
    }

    /**
     * Returns the first SimData of src whose class is c or a subclass of c. If several match,
     * HashSet order decides which one is returned. If none match, the assertion fails when
     * assertions are enabled; otherwise the method returns null.
     */
    public<T extends SimData>  T getSimData(Logical src, Class<T> c) {
        Set<SimData> datas = _petroLogToSimData.get(src);
        if (datas != null)
            for (SimData data : datas)
                if (c.isAssignableFrom(data.getClass()))
                    return (T) data;
        assert false;
        return null;
    }

    /**
     * Finds the flow SimData of src whose downstream component is aval, compared by identity. src
     * must have been registered by fillSimDatas, because its set is iterated without a null check.
     */
    public SimDataOComponentWithFlow getSimDataAval(OComponentWithFlow src, OComponentWithFlow aval) {
        Set<SimData> datas = _petroLogToSimData.get(src);
        for (SimData data : datas)
            if (SimDataOComponentWithFlow.class.isAssignableFrom(data.getClass())) {
                SimDataOComponentWithFlow dataWithAval = (SimDataOComponentWithFlow) data;
                if (dataWithAval.getAval() == aval)
                    return dataWithAval;
            }
        assert false;
        return null;
    }

    /**
     * Mirror of getSimDataAval: matches on the upstream component, by identity, instead of the
     * downstream one.
     */
    public SimDataOComponentWithFlow getSimDataAmont(OComponentWithFlow src, OComponentWithFlow amont) {
        Set<SimData> datas = _petroLogToSimData.get(src);
        for (SimData data : datas)
            if (SimDataOComponentWithFlow.class.isAssignableFrom(data.getClass())) {
                SimDataOComponentWithFlow dataWithAmont = (SimDataOComponentWithFlow) data;
                if (dataWithAmont.getAmont() == amont)
                    return dataWithAmont;
            }
        assert false;
        return null;
    }

    /**
     * Expects exactly one SimData for a variable, namely its SimVar. With assertions off and
     * several entries, an arbitrary one is returned.
     */
    public SimData getSimData(OLogVar src) {
        Set<SimData> datas = _petroLogToSimData.get(src);
        assert (datas.size() == 1);
        return datas.iterator().next();
    }

    /**
     * The net page path is the Petro parent page's path, a backslash, then the component's export
     * name. For example, parent "Main" and export "Pump1" give "Main\Pump1".
     */
    public Page getComponentPage(OComponentWithRdp comp) {
        ToolGraph tg = _petroDoc.getMediator().getGraph((Logical) comp);
        String tgPath = tg.getParentPage().getPath() + '\\' + comp.getExport();
        GraphManager qGrphMng = _qDoc.getGraphicManager();
        return qGrphMng.findPageByPath(tgPath);
    }

    /**
     * Only the page's own elements are scanned: groups are returned as found, without looking
     * inside them. A transition is kept only if it has a net logical, is valid, is not one of the
     * two lock types, and has a Moca firing time below Double.MAX_VALUE.
     */
    public CvtPair<Set<QLogTrans>, Set<ToolGroup>> getValidTransAndGroups(Page page) {
        Set<QLogTrans>  setTrans = new HashSet<>();
        Set<ToolGroup>  setGroup = new HashSet<>();
        Mediator qMediator = _qDoc.getMediator();
        Iterator<ToolGraph> it = page.iterator();
        while (it.hasNext()) {
            ToolGraph tg = it.next();
            if (tg instanceof QToolTrans) {
                QLogTrans tr = (QLogTrans) qMediator.getLogical(tg);
                if (tr == null) continue;
                if (!tr.isValid()) continue;
                PLogTrans.TrType trType = tr.getTrType();
                if ((trType == PLogTrans.TrType.TRANS_DETERMINIST_LOCK) ||
                    (trType == PLogTrans.TrType.TRANS_STOCHASTICS_LOCK))
                    continue;
                // The transition's "Moca.Idx" property supplies the index that getTrFiringTime
                // expects.
                int idxTrans = (int) ((CvtLong) tr.getProperty("Moca.Idx")).Long();
                double firingTimer = getQSimulator().getMocaSimulator().getTrFiringTime(idxTrans);
                if (firingTimer < Double.MAX_VALUE)
                    setTrans.add(tr);
            }
            else
            if (tg instanceof ToolGroup)
                setGroup.add((ToolGroup) tg);
        }
        return new CvtPair<>(setTrans, setGroup);
    }

    /**
     * Applies the same validity and lock filter as getValidTransAndGroups, but without the
     * firing-time test, and it descends into groups recursively. It stops at the first qualifying
     * transition found at any depth.
     */
    public boolean hasValidTransAndGroups(Page page) {
        Mediator qMediator = _qDoc.getMediator();
        Iterator<ToolGraph> it = page.iterator();
        while (it.hasNext()) {
            ToolGraph tg = it.next();
            if (tg instanceof QToolTrans) {
                QLogTrans tr = (QLogTrans) qMediator.getLogical(tg);
                if (tr == null) continue;
                if (!tr.isValid()) continue;
                PLogTrans.TrType trType = tr.getTrType();
                if ((trType == PLogTrans.TrType.TRANS_DETERMINIST_LOCK) ||
                    (trType == PLogTrans.TrType.TRANS_STOCHASTICS_LOCK))
                    continue;
                return true;
            }
            else
            if (tg instanceof ToolGroup) {
                Group subGrp = ((ToolGroup) tg).getGroup();
                if (hasValidTransAndGroups(subGrp))
                    return true;
            }
        }
        return false;
    }

    @Override
    public void modified(LogEvent... evts) {
        // Each event goes to every SimData that listed the event's logical among its net inputs.
        // Events on logicals in neither index are ignored.
        for (LogEvent evt : evts) {
            Logical log = evt.getLogical();
            Set<SimData> datas = _qLogToSimData.get(log);
            if (datas != null)
                for (SimData data : datas)
                    data.modified(this, evt);
        }
    }

    /**
     * Notifies every SimData reading a net logical of the given data type, passing a null event. A
     * SimData reading two logicals of that type is notified twice.
     */
    @Override
    public void modified(int type) {
        Set<Map.Entry<Logical, Set<SimData>>> set = _qLogToSimData.entrySet();
        for (Map.Entry<Logical, Set<SimData>> entry : set) {
            Logical log = entry.getKey();
            if (log.getDataType() == type) {
                Set<SimData> datas = entry.getValue();
                for (SimData data : datas)
                    data.modified(this, null);
            }
        }
    }

    /**
     * The pre-add, add and pre-removal callbacks, along with willBeModified and structureChange,
     * have empty bodies, so only modifications are forwarded to SimData.
     */
    @Override
    public void willBeAdded(LogEvent... evts) {
    }

    @Override
    public void added(LogEvent... evts) {
    }

    @Override
    public void willBeRemoved(LogEvent... evts) {
    }

    @Override
    public void removed(LogEvent... evts) {
        // Removal is only logged as severe; both indexes keep their entries for the removed
        // logical.
        Loggeur.log(Loggeur.SEVERE, "generated data deleted");
    }

    @Override
    public void willBeModified(LogEvent... evts) {
    }

    @Override
    public void structureChange(int type) {
    }
}
