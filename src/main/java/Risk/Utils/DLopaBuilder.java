package Risk.Utils;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import ETree.Doc.ELogBarrierLaw;

import Risk.Computation.DComputeHelper;
import Risk.Doc.DLogLink;
import Risk.Doc.DLogLopaDetailed;
import Risk.Doc.DLogLopaSimplBarStudy;
import Risk.Doc.DLogLopaSimplER;
import Risk.Doc.DLogLopaWithoutIntermediate;
import Risk.Doc.DLogState;
import Risk.Doc.DLogStateNode;
import Risk.Doc.IBarrier;
import Risk.Doc.StateBehavior;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Builds the LOPAs of a risk model from its graph.
 * <p>
 * A scenario is a path from a node of an initiating cause (a state node without incoming link, or
 * a forced state node) to a node of a feared event (a dangerous state), following the links. A
 * path that reaches a state goes on from all the nodes of this state (a state shown several times
 * is one variable); it stops at a forced node, which does not depend on its inputs, and never goes
 * twice through a node.
 * <ul>
 * <li>In creation mode, each scenario is a detailed LOPA (303), a row of the LOPA table.</li>
 * <li>For the results, there are also the LOPAs reduced to their ends (305), the simplified LOPAs
 * (306: the scenarios with the same ends and the same barrier laws) and, for each barrier to be
 * studied of a simplified LOPA, a LOPA of this barrier (307).</li>
 * </ul>
 * The LOPAs built before are replaced; the SIL required from the studied barriers is kept.
 */
public final class DLopaBuilder {

    /** The search stops at this number of scenarios */
    public static final int MAX_SCENARIOS = 10000;

    /** The managers whose LOPAs will be built again */
    private static final Set<DataManager> __pending = new HashSet<DataManager>();

    private DLopaBuilder() {
    }

    /**
     * Builds the detailed LOPAs (303) of the manager again.
     *
     * @param mng the manager of the risk model
     */
    public static void buildModelForCreateMode(DataManager mng) {
        if (mng == null) {
            return;
        }
        // Only the detailed LOPAs are replaced; the 305, 306 and 307 LOPAs of an earlier results
        // build stay.
        removeAll(mng, 303);
        // When no scenario is found, or the manager has no document, addAll adds nothing, but the
        // old LOPAs are already removed.
        addAll(mng, findScenarios(mng));
    }

    /**
     * Builds all the LOPAs of the manager again, for a computation or its results.
     *
     * @param mng the manager of the risk model (in general, the one of a computed document)
     */
    public static void buildModelForResults(DataManager mng) {
        if (mng == null) {
            return;
        }
        // the requirements given to the barriers studied are kept
        Map<String, Object> requirements = new HashMap<String, Object>();
        // Read before removeAll deletes the 307 LOPAs. Keyed by RRF variable name, so a new study
        // with the same name gets the SIL back.
        for (Iterator<? extends Logical> it = mng.iterator(307); it.hasNext();) {
            Logical log = it.next();
            Object req = log.getProperty(DLogLopaSimplBarStudy.PROP_REQ_SIL);
            if (req != null) {
                requirements.put(((DLogLopaSimplBarStudy) log).getRRFVariableName(), req);
            }
        }
        removeAll(mng, 303, 305, 306, 307);

        List<DLogLopaDetailed> detailed = findScenarios(mng);
        List<Logical> lopas = new ArrayList<Logical>(detailed);

        // the ends
        Map<String, DLogLopaWithoutIntermediate> ends = new LinkedHashMap<String, DLogLopaWithoutIntermediate>();
        // the simplified scenarios
        Map<String, DLogLopaSimplER> simpls = new LinkedHashMap<String, DLogLopaSimplER>();
        for (DLogLopaDetailed lopa : detailed) {
            DLogState ci = lopa.getCIState();
            DLogState er = lopa.getERState();
            // A LOPA reduced to its ends is kept once per pair of initiating state and feared
            // state; the first scenario met gives its name.
            String endKey = id(ci) + "/" + id(er);
            if (!ends.containsKey(endKey)) {
                DLogLopaWithoutIntermediate end = new DLogLopaWithoutIntermediate(ci, er);
                end.setProperty(Logical.PROP_NAME, ci.getProperty(Logical.PROP_NAME));
                ends.put(endKey, end);
            }
            StringBuilder key = new StringBuilder(endKey);
            List<IBarrier> laws = new ArrayList<IBarrier>();
            for (IBarrier b : lopa.getAllBarriers()) {
                // Example key: "c1/e4/b7S/b9F". Two scenarios with the same ends and the same
                // laws, successes and order give one simplified LOPA.
                key.append("/").append(id(b.getBarrierLaw())).append(b.isSuccess() ? "S" : "F");
                laws.add(new DLogLopaWithoutIntermediate.LawBarrier(b.getBarrierLaw(), b.isSuccess()));
            }
            if (!simpls.containsKey(key.toString())) {
                DLogLopaSimplER simpl = new DLogLopaSimplER(ci, er);
                simpl.setProperty(Logical.PROP_NAME, ci.getProperty(Logical.PROP_NAME));
                for (IBarrier b : laws) {
                    simpl.addBarrier(b);
                }
                simpls.put(key.toString(), simpl);
            }
        }
        Set<String> exports = new HashSet<String>();
        for (DLogLopaWithoutIntermediate end : ends.values()) {
            // Exports are unique among the ends only; a repeated name gets "_2", then "_3".
            end.setExport(unique(exports, end.getCIState().getExport() + "_" + end.getERState().getExport()));
            lopas.add(end);
        }
        // Cleared so simplified LOPAs are checked only against each other; one may get the same
        // export as an end.
        exports.clear();
        List<DLogLopaSimplBarStudy> studies = new ArrayList<DLogLopaSimplBarStudy>();
        for (DLogLopaSimplER simpl : simpls.values()) {
            StringBuilder export = new StringBuilder();
            export.append(simpl.getCIState().getExport());
            for (IBarrier b : simpl.getAllBarriers()) {
                // A success barrier is prefixed with "S" and a failure is not, giving for example
                // CI_SB1_B2_ER.
                export.append("_").append(b.isSuccess() ? "S" : "").append(b.getBarrierLaw().getExport());
            }
            export.append("_").append(simpl.getERState().getExport());
            simpl.setExport(unique(exports, export.toString()));
            lopas.add(simpl);
            // one LOPA by barrier to be studied
            List<ELogBarrierLaw> studied = new ArrayList<ELogBarrierLaw>();
            // A law met several times on one simplified LOPA gives a single study; equality
            // follows List.contains, that is equals.
            for (IBarrier b : simpl.getBarriers(ELogBarrierLaw.BarrierType.TOSTUDY)) {
                if (!studied.contains(b.getBarrierLaw())) {
                    studied.add(b.getBarrierLaw());
                }
            }
            for (ELogBarrierLaw law : studied) {
                studies.add(new DLogLopaSimplBarStudy(simpl, law));
            }
        }
        lopas.addAll(studies);
        addAll(mng, lopas);
        // Runs after addAll. A stored requirement with no study of that name left is dropped.
        for (DLogLopaSimplBarStudy study : studies) {
            Object req = requirements.get(study.getRRFVariableName());
            if (req != null) {
                study.setProperty(DLogLopaSimplBarStudy.PROP_REQ_SIL, req);
            }
        }
    }

    /**
     * Builds the detailed LOPAs of the manager again once the current event is processed (several
     * changes of the graph give one rebuild).
     *
     * @param mng the manager of the risk model
     */
    public static void scheduleCreateMode(final DataManager mng) {
        // Guarded because callers may run on any thread. add returns false when a rebuild is
        // already queued, so repeated calls before it runs give one rebuild.
        synchronized (__pending) {
            if (!__pending.add(mng)) {
                return;
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                synchronized (__pending) {
                    // Removed before the build, so a change made during the build schedules a new
                    // one.
                    __pending.remove(mng);
                }
                try {
                    // The document may have closed between scheduling and running.
                    if (mng.getDoc() != null) {
                        buildModelForCreateMode(mng);
                    }
                } catch (RuntimeException e) {
                    // Logged instead of thrown so the event thread goes on.
                    Loggeur.log(e);
                }
            }
        });
    }

    /**
     * @param mng the manager of the risk model
     * @return the scenarios of the graph, as detailed LOPAs not added to the manager
     */
    public static List<DLogLopaDetailed> findScenarios(DataManager mng) {
        List<DLogLopaDetailed> res = new ArrayList<DLogLopaDetailed>();
        // The limit is also checked inside explore. The result can stop at MAX_SCENARIOS with
        // nothing to show it was cut.
        for (Iterator<? extends Logical> it = mng.iterator(304); it.hasNext() && res.size() < MAX_SCENARIOS;) {
            // Type 304 is read as state nodes; another class under that type fails here with
            // ClassCastException.
            DLogStateNode start = (DLogStateNode) it.next();
            if (start.getState() == null || !isInitiator(start)) {
                continue;
            }
            // Compared by reference, not equals. A new map for each start lets paths from
            // different starts share nodes.
            Map<LogNode, Boolean> visited = new IdentityHashMap<LogNode, Boolean>();
            visited.put(start, Boolean.TRUE);
            explore(start, start, new ArrayList<DLogLink>(), visited, res);
        }
        return res;
    }

    private static boolean isInitiator(DLogStateNode node) {
        return node.getCountPrev() == 0 || node.getProperty(DLogStateNode.PROP_BEHAVIOR) == StateBehavior.FORCED;
    }

    private static void explore(DLogStateNode start, LogNode node, List<DLogLink> path, Map<LogNode, Boolean> visited,
            List<DLogLopaDetailed> res) {
        // Depth-first. path and visited are shared by all calls, so each branch must undo what it
        // adds (see the last two lines of the loop).
        for (LogLink out : node.getOutLinks()) {
            if (res.size() >= MAX_SCENARIOS) {
                return;
            }
            if (!(out instanceof DLogLink)) {
                continue;
            }
            LogNode dst = out.getDest();
            if (dst == null || visited.containsKey(dst)) {
                continue;
            }
            path.add((DLogLink) out);
            visited.put(dst, Boolean.TRUE);
            if (dst instanceof DLogStateNode) {
                DLogStateNode dstNode = (DLogStateNode) dst;
                // a forced node does not depend on its inputs: the path ends without scenario
                if (dstNode.getProperty(DLogStateNode.PROP_BEHAVIOR) != StateBehavior.FORCED) {
                    DLogState state = dstNode.getState();
                    // A scenario is recorded and the path still goes on, so a longer path through
                    // this dangerous state to another one is also a scenario. Coming back to the
                    // initiating state gives none.
                    if (state != null && state.isER() && state != start.getState()) {
                        res.add(createDetailed(start, dstNode, path));
                    }
                    // the state goes on from all its nodes
                    List<DLogStateNode> nexts = new ArrayList<DLogStateNode>();
                    nexts.add(dstNode);
                    if (state != null) {
                        // The other nodes of the state continue the path without a link of their
                        // own into them.
                        for (DLogStateNode other : state.getStateNodes()) {
                            if (other != dstNode && !visited.containsKey(other)) {
                                nexts.add(other);
                            }
                        }
                    }
                    for (DLogStateNode next : nexts) {
                        // Only nodes added here are removed after. dstNode is removed once its
                        // link is done, further below.
                        boolean added = visited.put(next, Boolean.TRUE) == null;
                        explore(start, next, path, visited, res);
                        if (added && next != dstNode) {
                            visited.remove(next);
                        }
                    }
                }
            } else {
                explore(start, dst, path, visited, res);
            }
            visited.remove(dst);
            path.remove(path.size() - 1);
        }
    }

    /**
     * Links are copied one by one because the list keeps changing after this call.
     */
    private static DLogLopaDetailed createDetailed(DLogStateNode start, DLogStateNode end, List<DLogLink> path) {
        DLogLopaDetailed lopa = new DLogLopaDetailed(start, end);
        for (DLogLink link : path) {
            lopa.addStep(link);
        }
        lopa.setProperty(Logical.PROP_NAME, start.getState().getProperty(Logical.PROP_NAME));
        return lopa;
    }

    private static String id(Logical log) {
        Object create = log == null ? null : log.getProperty(Logical.PROP_CREATE);
        // Without PROP_CREATE the identity hash is used, so such an object only matches itself; a
        // null log gives "0".
        return create == null ? String.valueOf(System.identityHashCode(log)) : create.toString();
    }

    /**
     * Example: when "A_B" is taken, the result is "A_B_2", then "A_B_3"; the first suffix is 2
     * because idx is incremented before use.
     */
    private static String unique(Set<String> exports, String export) {
        String res = export;
        int idx = 1;
        while (!exports.add(res)) {
            res = export + "_" + (++idx);
        }
        return res;
    }

    private static void removeAll(DataManager mng, int... types) {
        // Collected first so the manager is not changed while its iterator runs.
        List<Logical> old = new ArrayList<Logical>();
        for (Iterator<? extends Logical> it = mng.iterator(types); it.hasNext();) {
            old.add(it.next());
        }
        for (Logical log : old) {
            mng.removeLogical(log);
        }
    }

    private static void addAll(DataManager mng, List<? extends Logical> lopas) {
        Document doc = mng.getDoc();
        if (lopas.isEmpty() || doc == null) {
            return;
        }
        Set<String> exports = new HashSet<String>();
        for (Logical lopa : lopas) {
            // The document is set before the export is computed from the scenario.
            lopa.setDoc(doc);
            if (lopa instanceof DLogLopaDetailed) {
                DLogLopaDetailed detailed = (DLogLopaDetailed) lopa;
                // Export names of detailed LOPAs are unique only within this call.
                detailed.setExport(unique(exports, DComputeHelper.getExport(detailed, detailed.getScenario())));
            }
        }
        mng.addLogical(lopas.toArray(new Logical[0]));
    }
}
