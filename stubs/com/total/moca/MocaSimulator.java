/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Step-by-step simulation of one net read from a file (syntax at the top of MocaNetReader):
 * initial state, scheduler, firing, forced random choice, stepping back.
 * Transitions are numbered by their rank in the net text, from 0; tables by their rank of
 * declaration, from 0.
 */
public class MocaSimulator {
    private final MocaKernel _kernel;
    private final List<MocaKernel.Snapshot> _history = new ArrayList<MocaKernel.Snapshot>();
    private long _seed = 1;

    /** Reads the net of the file; messages of errors: {@code line N : ...}. */
    public MocaSimulator(String netFilePath) throws MocaException {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(netFilePath)), java.nio.charset.Charset.defaultCharset());
        } catch (IOException e) {
            throw MocaMessages.plain("file", netFilePath, e.getMessage());
        }
        _kernel = new MocaKernel(MocaNetReader.read(text, 1));
        _kernel.initHistory(1, _seed);
    }

    /** Back to the initial state (markings, variables, tables, clock), with the current seed. */
    public synchronized void goInitialState() throws MocaException {
        _history.clear();
        _kernel.initHistory(1, _seed);
    }

    // =========================================================================================
    // Options
    // =========================================================================================

    /**
     * {@code NextRandom=<u>} and {@code FiringRule=<trIdx>}: the next firing of that transition
     * uses u as its draw (firing laws prob and sol); {@code Seed=<long>}: seed of the next
     * initial state. Other keys are ignored.
     */
    public synchronized void setOptions(String option) {
        if (option == null) {
            return;
        }
        int eq = option.indexOf('=');
        if (eq < 0) {
            return;
        }
        String key = option.substring(0, eq).trim();
        String val = option.substring(eq + 1).trim();
        try {
            if (key.equalsIgnoreCase("NextRandom")) {
                _kernel.forcedU = Double.parseDouble(val);
            } else if (key.equalsIgnoreCase("FiringRule")) {
                _kernel.forcedTr = Integer.parseInt(val);
            } else if (key.equalsIgnoreCase("Seed")) {
                _seed = Long.parseLong(val);
            }
        } catch (NumberFormatException e) {
            // a value that is not a number leaves the option as it was
        }
    }

    public boolean withSheduler() {
        return true;
    }

    public boolean withGoBack() {
        return true;
    }

    // =========================================================================================
    // Transitions
    // =========================================================================================

    /** Enabled now (inputs and guard). */
    public synchronized boolean isTrValid(int trIdx) {
        if (trIdx < 0 || trIdx >= _kernel.nT) {
            return false;
        }
        try {
            return _kernel.enabled(_kernel.net.trans.get(trIdx));
        } catch (MocaException e) {
            return false;
        }
    }

    /** Scheduled firing date, Double.MAX_VALUE when not scheduled or never. */
    public synchronized double getTrFiringTime(int trIdx) {
        if (trIdx < 0 || trIdx >= _kernel.nT) {
            return Double.MAX_VALUE;
        }
        double d = _kernel.date[trIdx];
        return (Double.isNaN(d) || Double.isInfinite(d)) ? Double.MAX_VALUE : d;
    }

    private List<Integer> scheduler() {
        List<Integer> l = new ArrayList<Integer>();
        final double[] prio = new double[_kernel.nT];
        for (int i = 0; i < _kernel.nT; i++) {
            double d = _kernel.date[i];
            if (!Double.isNaN(d) && !Double.isInfinite(d)) {
                l.add(i);
                MocaNet.Trans tr = _kernel.net.trans.get(i);
                try {
                    prio[i] = tr.prio == null ? 0 : tr.prio.eval(_kernel);
                } catch (MocaException e) {
                    prio[i] = 0;
                }
            }
        }
        Collections.sort(l, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                int c = Double.compare(_kernel.date[a], _kernel.date[b]);
                if (c != 0) {
                    return c;
                }
                c = Double.compare(prio[b], prio[a]);
                return c != 0 ? c : Integer.compare(a, b);
            }
        });
        return l;
    }

    /** Number of enabled transitions with a finite firing date. */
    public synchronized int getNbrTrInSheduler() {
        return scheduler().size();
    }

    /** Transition at this rank of the scheduler (by date, then PRIO, then text order), -1. */
    public synchronized int getTrInSheduler(int rank) {
        List<Integer> l = scheduler();
        return (rank >= 0 && rank < l.size()) ? l.get(rank) : -1;
    }

    /** The enabled transition due now with zero delay that fires first, -1 when none. */
    public synchronized int nextInstantaneousTr() {
        try {
            if (_kernel.nextDate() == _kernel.time) {
                return _kernel.selectAt(_kernel.time, false);
            }
        } catch (MocaException e) {
            return -1;
        }
        return -1;
    }

    /** Fires the next scheduled transition; the clock moves to its date. -1 when none. */
    public synchronized int fireNextTr() throws MocaException {
        MocaKernel.Snapshot s = _kernel.save();
        int i;
        try {
            i = _kernel.fireNext();
        } catch (MocaException e) {
            _kernel.restore(s);
            throw e;
        }
        if (i >= 0) {
            _history.add(s);
        }
        return i;
    }

    /** Fires an enabled transition now, whatever its date (choice of the user). */
    public synchronized void fireTr(int trIdx) throws MocaException {
        if (trIdx < 0 || trIdx >= _kernel.nT) {
            throw MocaMessages.plain("not_enabled", String.valueOf(trIdx));
        }
        MocaKernel.Snapshot s = _kernel.save();
        try {
            _kernel.fire(trIdx);
        } catch (MocaException e) {
            _kernel.restore(s);
            throw e;
        }
        _history.add(s);
    }

    /** Undoes the last firing; false when at the initial state. */
    public synchronized boolean goBack() throws MocaException {
        if (_history.isEmpty()) {
            return false;
        }
        _kernel.restore(_history.remove(_history.size() - 1));
        return true;
    }

    /** Number of firings since the initial state. */
    public synchronized int getNbrFired() {
        return _history.size();
    }

    public synchronized double getCurrentTime() {
        return _kernel.time;
    }

    // =========================================================================================
    // Places, variables, tables
    // =========================================================================================

    /** Current marking of the place with this ID, -1 when unknown. */
    public synchronized int getMarking(int placeId) {
        int i = _kernel.net.placeIndex(placeId);
        return i < 0 ? -1 : _kernel.mark[i];
    }

    private static String unquote(String name) {
        if (name == null) {
            return "";
        }
        String s = name.trim();
        if (s.length() >= 2 && ((s.startsWith("'") && s.endsWith("'")) || (s.startsWith("`") && s.endsWith("`")))) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** Index of a variable or constant (name quoted or not), -1 when unknown. */
    public synchronized int getIdxVar(String quotedName) {
        Integer i = _kernel.net.varIdx.get(unquote(quotedName));
        return i == null ? -1 : i;
    }

    /** Current value of a variable (a defined one is computed now); NaN when it fails. */
    public synchronized double getVarValue(int varIdx) {
        if (varIdx < 0 || varIdx >= _kernel.vars.length) {
            return Double.NaN;
        }
        try {
            return _kernel.varValue(varIdx);
        } catch (MocaException e) {
            return Double.NaN;
        }
    }

    /** Index of a table (name quoted or not), from 0 in the order of declaration; -1. */
    public synchronized int getIdxTab(String quotedName) {
        Integer i = _kernel.net.tabIdx.get(unquote(quotedName));
        return i == null ? -1 : i;
    }

    /** Number of cells of a table, 0 for an unknown index. */
    public synchronized int getTabSize(int idx) {
        return (idx < 0 || idx >= _kernel.tabs.length) ? 0 : _kernel.tabs[idx].length;
    }

    /** Current value of a cell (index from 1); NaN when out of the table. */
    public synchronized double getTabValue(int idx, int cellFrom1) {
        if (idx < 0 || idx >= _kernel.tabs.length) {
            return Double.NaN;
        }
        try {
            return _kernel.tabValue(idx, cellFrom1, null);
        } catch (MocaException e) {
            return Double.NaN;
        }
    }
}
