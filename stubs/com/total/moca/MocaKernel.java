/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * State of one history of a net and the rules that make it move: enabling, drawing of the delays,
 * choice of the next transition, firing (see MocaNetReader, sections 2 and 3.4). The boolean
 * models (section 7) are simulated by the subclass {@link MocaDagKernel}.
 */
class MocaKernel implements MocaCode.Ctx {
    final MocaNet net;
    final int nT;
    final int nP;

    double time;
    long story = 1;
    int[] mark;
    double[] vars;
    double[][] tabs;
    /** Scheduled firing date of each transition; NaN when not scheduled (+inf: never). */
    double[] date;
    /** Delay left by a disabled transition with MEMORY; NaN when none. */
    double[] remaining;
    /** Law parameters at scheduling, for DYNAMIC transitions. */
    double[][][] schedParams;
    int[] fired;
    MocaRandom rng = new MocaRandom(1);
    Map<MocaCode.CallNode, Double> memo = new HashMap<MocaCode.CallNode, Double>();

    double forcedU = Double.NaN;
    int forcedTr = -1;
    int maxWhile = 1000;
    int maxLoop = 1000;
    double lastFireDate = Double.NaN;
    int sameDateCount;
    /** Largest number of firings at one date in this history. */
    int maxSameDate;

    /** Firings at the current date, the last ones (for the loop message). */
    private final java.util.ArrayDeque<Integer> _sameDateFirings = new java.util.ArrayDeque<Integer>();
    private int _defDepth;
    private final boolean[] _busyVar;
    /**
     * Values of the definitions (defined variables and table cells) already read, each with the
     * number of the state it was read in: a value is read again only when the state changed since.
     */
    private final double[] _defVar;
    private final long[] _defVarState;
    private final double[][] _defTab;
    private final long[][] _defTabState;
    /** Number of the current state: a new one at each marking, variable or cell written, new date or history. */
    private long _state = 1;
    private double _stateTime;
    private long _stateStory = 1;

    MocaKernel(MocaNet net) {
        this.net = net;
        nT = net.trans.size();
        nP = net.places.size();
        mark = new int[nP];
        vars = new double[net.vars.size()];
        tabs = new double[net.tabs.size()][];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = new double[net.tabs.get(i).finalSize()];
        }
        date = new double[nT];
        remaining = new double[nT];
        schedParams = new double[nT][][];
        fired = new int[nT];
        _busyVar = new boolean[net.vars.size()];
        _defVar = new double[vars.length];
        _defVarState = new long[vars.length];
        _defTab = new double[tabs.length][];
        _defTabState = new long[tabs.length][];
        for (int i = 0; i < tabs.length; i++) {
            if (net.tabs.get(i).defs != null) {
                _defTab[i] = new double[tabs[i].length];
                _defTabState[i] = new long[tabs[i].length];
            }
        }
    }

    /** The state changed (marking, variable or table cell written, new history, step back): the definitions are read anew. */
    void changed() {
        _state++;
    }

    /** Number of the current state; a new date or history is a new state. */
    private long state() {
        if (time != _stateTime || story != _stateStory) {
            _stateTime = time;
            _stateStory = story;
            _state++;
        }
        return _state;
    }

    // =========================================================================================
    // Initial state
    // =========================================================================================

    /** Puts the net in its initial state for a history, with this seed. */
    void initHistory(long storyNumber, long seed) throws MocaException {
        story = storyNumber;
        rng.setState(seed);
        time = 0;
        memo.clear();
        changed();
        forcedU = Double.NaN;
        forcedTr = -1;
        lastFireDate = Double.NaN;
        sameDateCount = 0;
        maxSameDate = 0;
        _sameDateFirings.clear();
        for (int i = 0; i < nP; i++) {
            mark[i] = net.places.get(i).init;
        }
        Arrays.fill(vars, 0);
        for (double[] t : tabs) {
            Arrays.fill(t, 0);
        }
        changed();
        for (int i = 0; i < vars.length; i++) {
            MocaNet.Var v = net.vars.get(i);
            if (v.init != null) {
                _defDepth++;
                try {
                    vars[i] = MocaNet.convert(v.type, v.init.eval(this));
                    changed();
                } finally {
                    _defDepth--;
                }
            }
        }
        for (int i = 0; i < tabs.length; i++) {
            MocaNet.Tab t = net.tabs.get(i);
            _defDepth++;
            try {
                if (t.inits != null) {
                    for (int k = 0; k < t.inits.length; k++) {
                        tabs[i][k] = MocaNet.convert(t.type, t.inits[k].eval(this));
                        changed();
                    }
                }
                for (Map.Entry<Integer, MocaCode.Node> e : t.cellInits.entrySet()) {
                    int k = e.getKey();
                    if (k >= 1 && k <= tabs[i].length) {
                        tabs[i][k - 1] = MocaNet.convert(t.type, e.getValue().eval(this));
                        changed();
                    }
                }
            } finally {
                _defDepth--;
            }
        }
        Arrays.fill(date, Double.NaN);
        Arrays.fill(remaining, Double.NaN);
        Arrays.fill(fired, 0);
        Arrays.fill(schedParams, null);
        update();
    }

    // =========================================================================================
    // Enabling and scheduling
    // =========================================================================================

    private int weight(MocaNet.Arc a) throws MocaException {
        double w = a.weight.eval(this);
        if (Double.isNaN(w) || w < 0) {
            throw a.weight.error("bad_value", "weight=" + w);
        }
        return (int) Math.round(w);
    }

    boolean enabled(MocaNet.Trans tr) throws MocaException {
        if (tr.limit && fired[tr.idx] > 0) {
            return false;
        }
        for (MocaNet.Arc a : tr.in) {
            int w = weight(a);
            if (w > 0 && mark[a.place] < w) {
                return false;
            }
        }
        for (MocaNet.Arc a : tr.inhib) {
            int w = weight(a);
            if (w > 0 && mark[a.place] >= w) {
                return false;
            }
        }
        return tr.guard == null || tr.guard.eval(this) != 0;
    }

    /** Delay re-evaluated when its parameters change (a random or time-dependent law is not). */
    private boolean isDynamic(MocaNet.Trans tr) {
        return (net.dynamic >= 2 || (net.dynamic == 1 && tr.dynamic)) && !tr.delay.hasVolatileParams();
    }

    /** Schedules or unschedules every transition after a change of state. */
    void update() throws MocaException {
        for (int i = 0; i < nT; i++) {
            MocaNet.Trans tr = net.trans.get(i);
            boolean en;
            try {
                en = enabled(tr);
            } catch (MocaException e) {
                throw trError(i, e);
            }
            if (en) {
                if (Double.isNaN(date[i])) {
                    schedule(i, tr);
                } else if (schedParams[i] != null && isDynamic(tr)) {
                    redraw(i, tr);
                }
            } else if (!Double.isNaN(date[i])) {
                if (tr.memory) {
                    boolean forget = tr.amnesia != null && tr.amnesia.eval(this) != 0;
                    remaining[i] = forget ? Double.NaN : Math.max(date[i] - time, 0);
                }
                date[i] = Double.NaN;
                schedParams[i] = null;
            }
        }
    }

    private void schedule(int i, MocaNet.Trans tr) throws MocaException {
        try {
            double[][] p = tr.delay.values(this);
            if (tr.memory && !Double.isNaN(remaining[i])) {
                date[i] = time + remaining[i];
                remaining[i] = Double.NaN;
            } else {
                date[i] = time + tr.delay.draw(p, rng, tr.at);
            }
            schedParams[i] = p;
        } catch (MocaException e) {
            throw trError(i, e);
        }
    }

    /** A DYNAMIC delay whose law parameters changed: what is left is scaled by the new mean. */
    private void redraw(int i, MocaNet.Trans tr) throws MocaException {
        double[][] p = tr.delay.values(this);
        if (Arrays.deepEquals(p, schedParams[i])) {
            return;
        }
        double oldMean = tr.delay.mean(schedParams[i]);
        double newMean = tr.delay.mean(p);
        double left = date[i] - time;
        if (oldMean > 0 && !Double.isInfinite(oldMean) && !Double.isNaN(newMean) && !Double.isInfinite(left)) {
            date[i] = time + left * newMean / oldMean;
        } else {
            date[i] = time + tr.delay.draw(p, rng, tr.at);
        }
        schedParams[i] = p;
    }

    /** {@code error : loop at time <t> : 'A' 'B' ...}: the last firings at the current date. */
    String loopMessage() {
        StringBuilder sb = new StringBuilder(LOOP_PREFIX).append(time).append(" :");
        for (int k : _sameDateFirings) {
            sb.append(" '").append(net.trans.get(k).name).append('\'');
        }
        return sb.toString();
    }

    static final String LOOP_PREFIX = "error : loop at time ";

    MocaException trError(int i, MocaException e) {
        String m = e.getMessage();
        if (m.startsWith("tr ") || m.startsWith(LOOP_PREFIX)) {
            return e;
        }
        return new MocaException(MocaMessages.text("tr_error", i, net.trans.get(i).name + " : " + m));
    }

    // =========================================================================================
    // Choice of the next transition
    // =========================================================================================

    /** Date of the next firing (+inf when none). */
    double nextDate() {
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nT; i++) {
            if (date[i] < min) {
                min = date[i];
            }
        }
        return min;
    }

    private double prio(int i) throws MocaException {
        MocaNet.Trans tr = net.trans.get(i);
        return tr.prio == null ? 0 : tr.prio.eval(this);
    }

    /**
     * Transition due at the given date: highest PRIO, then the first one in text order, or a
     * random one among the EQUI ones when drawAtRandom. -1 when none.
     */
    int selectAt(double d, boolean drawAtRandom) throws MocaException {
        int best = -1;
        double bestPrio = Double.NEGATIVE_INFINITY;
        int equiCount = 0;
        for (int i = 0; i < nT; i++) {
            if (date[i] == d) {
                double p = prio(i);
                if (best < 0 || p > bestPrio) {
                    best = i;
                    bestPrio = p;
                    equiCount = net.trans.get(i).equi ? 1 : 0;
                } else if (p == bestPrio && net.trans.get(i).equi) {
                    equiCount++;
                }
            }
        }
        if (best < 0 || equiCount == 0 || !drawAtRandom) {
            return best;
        }
        int k = (int) (rng.nextDouble() * equiCount);
        for (int i = 0; i < nT; i++) {
            if (date[i] == d && net.trans.get(i).equi && prio(i) == bestPrio) {
                if (k-- == 0) {
                    return i;
                }
            }
        }
        return best;
    }

    // =========================================================================================
    // Firing
    // =========================================================================================

    /** Fires the next transition: the clock moves to its date. Returns its index, -1 if none. */
    int fireNext() throws MocaException {
        double d = nextDate();
        if (Double.isInfinite(d)) {
            return -1;
        }
        int i = selectAt(d, true);
        if (i < 0) {
            return -1;
        }
        time = Math.max(time, d);
        fire(i);
        return i;
    }

    /** Fires transition i at the current date (it must be enabled). */
    void fire(int i) throws MocaException {
        MocaNet.Trans tr = net.trans.get(i);
        try {
            if (!enabled(tr)) {
                throw MocaMessages.plain("not_enabled", tr.name);
            }
            if (time == lastFireDate) {
                sameDateCount++;
                if (sameDateCount > maxSameDate) {
                    maxSameDate = sameDateCount;
                }
            } else {
                lastFireDate = time;
                sameDateCount = 1;
                _sameDateFirings.clear();
                if (maxSameDate == 0) {
                    maxSameDate = 1;
                }
            }
            _sameDateFirings.addLast(i);
            while (_sameDateFirings.size() > Math.max(maxLoop, 1)) {
                _sameDateFirings.removeFirst();
            }
            if (maxLoop > 0 && sameDateCount > maxLoop) {
                throw new MocaException(loopMessage());
            }
            int[] inW = new int[tr.in.size()];
            for (int k = 0; k < inW.length; k++) {
                inW[k] = weight(tr.in.get(k));
            }
            int[] outW = new int[tr.out.size()];
            for (int k = 0; k < outW.length; k++) {
                outW[k] = weight(tr.out.get(k));
            }
            double u = Double.NaN;
            if (forcedTr == i && !Double.isNaN(forcedU)) {
                u = forcedU;
                forcedU = Double.NaN;
                forcedTr = -1;
            }
            boolean produce = true;
            int only = -1;
            if (tr.fire.kind == MocaLaw.PROB) {
                double p = tr.fire.values(this)[0][0];
                if (Double.isNaN(u)) {
                    u = rng.nextDouble();
                }
                produce = u < p;
            } else if (tr.fire.kind == MocaLaw.SOL && outW.length > 0) {
                double total = 0;
                for (int w : outW) {
                    total += w;
                }
                if (Double.isNaN(u)) {
                    u = rng.nextDouble();
                }
                double target = u * total;
                double cum = 0;
                only = outW.length - 1;
                for (int k = 0; k < outW.length; k++) {
                    if (outW[k] <= 0) {
                        continue;
                    }
                    cum += outW[k];
                    if (target < cum) {
                        only = k;
                        break;
                    }
                }
            }
            for (int k = 0; k < inW.length; k++) {
                mark[tr.in.get(k).place] -= inW[k];
            }
            changed();
            fired[i]++;
            date[i] = Double.NaN;
            remaining[i] = Double.NaN;
            schedParams[i] = null;
            if (tr.action != null) {
                tr.action.exec(this);
            }
            if (produce) {
                if (only >= 0) {
                    mark[tr.out.get(only).place] += 1;
                } else {
                    for (int k = 0; k < outW.length; k++) {
                        mark[tr.out.get(k).place] += outW[k];
                    }
                }
                changed();
            }
        } catch (MocaException e) {
            throw trError(i, e);
        }
        update();
    }

    // =========================================================================================
    // Reading values
    // =========================================================================================

    private int varSlot(MocaCode.VarNode n) throws MocaException {
        if (n.slot < 0) {
            Integer i = net.varIdx.get(n.name);
            if (i == null) {
                throw n.error("unknown_variable", n.name);
            }
            n.slot = i;
        }
        return n.slot;
    }

    private int tabSlot(String name, MocaCode.Node at) throws MocaException {
        if (at instanceof MocaCode.TabNode && ((MocaCode.TabNode) at).slot >= 0) {
            return ((MocaCode.TabNode) at).slot;
        }
        Integer i = net.tabIdx.get(name);
        if (i == null) {
            throw at.error("unknown_table", name);
        }
        if (at instanceof MocaCode.TabNode) {
            ((MocaCode.TabNode) at).slot = i;
        }
        return i;
    }

    double varValue(int slot) throws MocaException {
        MocaNet.Var v = net.vars.get(slot);
        if (v.def == null) {
            return vars[slot];
        }
        long st = state();
        if (_defVarState[slot] == st) {
            return _defVar[slot];
        }
        if (_busyVar[slot]) {
            throw MocaMessages.lineError(v.line, "recursion", v.name);
        }
        _busyVar[slot] = true;
        _defDepth++;
        try {
            double d = MocaNet.convert(v.type, v.def.eval(this));
            _defVar[slot] = d;
            _defVarState[slot] = st;
            return d;
        } finally {
            _defDepth--;
            _busyVar[slot] = false;
        }
    }

    double tabValue(int slot, int idx1, MocaCode.Node at) throws MocaException {
        double[] t = tabs[slot];
        MocaNet.Tab tab = net.tabs.get(slot);
        if (idx1 < 1 || idx1 > t.length) {
            throw (at == null ? MocaMessages.plain("index_out", tab.name, idx1, t.length)
                : at.error("index_out", tab.name, idx1, t.length));
        }
        if (tab.defs != null) {
            long st = state();
            if (_defTabState[slot][idx1 - 1] == st) {
                return _defTab[slot][idx1 - 1];
            }
            _defDepth++;
            try {
                double d = MocaNet.convert(tab.type, tab.defs[idx1 - 1].eval(this));
                _defTab[slot][idx1 - 1] = d;
                _defTabState[slot][idx1 - 1] = st;
                return d;
            } finally {
                _defDepth--;
            }
        }
        return t[idx1 - 1];
    }

    public double readVar(MocaCode.VarNode n) throws MocaException {
        return varValue(varSlot(n));
    }

    public double readTab(MocaCode.TabNode n, int idx1) throws MocaException {
        return tabValue(tabSlot(n.name, n), idx1, n);
    }

    public int tabSize(String name, MocaCode.Node at) throws MocaException {
        return tabs[tabSlot(name, at)].length;
    }

    public double readPlace(MocaCode.PlaceNode n) throws MocaException {
        if (n.slot < 0) {
            int i = net.placeIndex(n.id);
            if (i < 0) {
                throw n.error("unknown_place", n.id);
            }
            n.slot = i;
        }
        return mark[n.slot];
    }

    public void writeVar(String name, double v, MocaCode.Node at) throws MocaException {
        Integer i = net.varIdx.get(name);
        if (i == null) {
            throw at.error("unknown_variable", name);
        }
        MocaNet.Var var = net.vars.get(i);
        if (var.isConst) {
            throw at.error("assign_constant", name);
        }
        if (var.def != null) {
            throw at.error("assign_defined", name);
        }
        vars[i] = MocaNet.convert(var.type, v);
        changed();
    }

    public void writeTab(String name, int idx1, double v, MocaCode.Node at) throws MocaException {
        int slot = tabSlot(name, at);
        double[] t = tabs[slot];
        MocaNet.Tab tab = net.tabs.get(slot);
        if (tab.defs != null) {
            throw at.error("assign_defined", name);
        }
        if (idx1 < 1 || idx1 > t.length) {
            throw at.error("index_out", name, idx1, t.length);
        }
        t[idx1 - 1] = MocaNet.convert(tab.type, v);
        changed();
    }

    public double time() {
        return time;
    }

    public double story() {
        return story;
    }

    public double random(MocaCode.CallNode at, int kind, double[] args) throws MocaException {
        if (_defDepth > 0) {
            Double d = memo.get(at);
            if (d != null) {
                return d;
            }
            double v = draw(kind, args);
            memo.put(at, v);
            return v;
        }
        return draw(kind, args);
    }

    private double draw(int kind, double[] a) {
        switch (kind) {
            case 1:
                return a[0] + (a[1] - a[0]) * rng.nextDouble();
            case 2:
                return a[0] + a[1] * rng.nextGaussian();
            case 3:
                return rng.nextLogNormal(a[0], a[1]);
            default:
                return rng.nextDouble();
        }
    }

    public int maxWhile() {
        return maxWhile;
    }

    /** Evaluates some code (an expression) in the current state. */
    double evaluate(MocaCode.Node n) throws MocaException {
        return n.eval(this);
    }

    // =========================================================================================
    // Copy of the state (stepping back)
    // =========================================================================================

    static final class Snapshot {
        double time;
        int[] mark;
        double[] vars;
        double[][] tabs;
        double[] date;
        double[] remaining;
        double[][][] schedParams;
        int[] fired;
        long rng;
        Map<MocaCode.CallNode, Double> memo;
        double lastFireDate;
        int sameDateCount;
        int maxSameDate;
        Integer[] sameDateFirings;
    }

    Snapshot save() {
        Snapshot s = new Snapshot();
        s.time = time;
        s.mark = mark.clone();
        s.vars = vars.clone();
        s.tabs = new double[tabs.length][];
        for (int i = 0; i < tabs.length; i++) {
            s.tabs[i] = tabs[i].clone();
        }
        s.date = date.clone();
        s.remaining = remaining.clone();
        s.schedParams = schedParams.clone();
        s.fired = fired.clone();
        s.rng = rng.getState();
        s.memo = new HashMap<MocaCode.CallNode, Double>(memo);
        s.lastFireDate = lastFireDate;
        s.sameDateCount = sameDateCount;
        s.maxSameDate = maxSameDate;
        s.sameDateFirings = _sameDateFirings.toArray(new Integer[0]);
        return s;
    }

    void restore(Snapshot s) {
        time = s.time;
        mark = s.mark.clone();
        vars = s.vars.clone();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = s.tabs[i].clone();
        }
        date = s.date.clone();
        remaining = s.remaining.clone();
        schedParams = s.schedParams.clone();
        fired = s.fired.clone();
        rng.setState(s.rng);
        memo = new HashMap<MocaCode.CallNode, Double>(s.memo);
        changed();
        lastFireDate = s.lastFireDate;
        sameDateCount = s.sameDateCount;
        maxSameDate = s.maxSameDate;
        _sameDateFirings.clear();
        _sameDateFirings.addAll(java.util.Arrays.asList(s.sameDateFirings));
    }
}
