/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A net as read by MocaNetReader: options, variables, tables, places, transitions and observed
 * statistics. It holds no simulation state (see MocaKernel).
 */
final class MocaNet {
    static final int BOOL = 0;
    static final int INT = 1;
    static final int FLOAT = 2;

    String name = "";
    String title = "";
    double duration = 0;
    Times times = new Times(new double[0], new boolean[0]);
    boolean addCensured;
    boolean seedHisto;
    boolean withoutDefaultStats;
    boolean maxInstHisto;
    boolean nbrInstChrono;
    int dynamic;
    long convergenceStep = 0;
    int[] defaultTs = null;
    /** The boolean model of a block {@code ##parser Aralia} (simulated by MocaDagKernel), else null. */
    MocaDag dag;

    final List<Var> vars = new ArrayList<Var>();
    final Map<String, Integer> varIdx = new HashMap<String, Integer>();
    final List<Tab> tabs = new ArrayList<Tab>();
    final Map<String, Integer> tabIdx = new HashMap<String, Integer>();
    final List<Place> places = new ArrayList<Place>();
    final Map<Integer, Integer> placeIdx = new HashMap<Integer, Integer>();
    final List<Trans> trans = new ArrayList<Trans>();
    final List<Stat> stats = new ArrayList<Stat>();

    /** A variable: initial value (state variable) or definition (formula read at each use). */
    static final class Var {
        String name;
        int type = FLOAT;
        MocaCode.Node init;
        MocaCode.Node def;
        boolean isConst;
        int line;
    }

    /** Observation times; a time marked "before" is taken before the firings at that date. */
    static final class Times {
        final double[] t;
        final boolean[] before;

        Times(double[] t, boolean[] before) {
            this.t = t;
            this.before = before;
        }
    }

    /** A table: cells with initial values (state table) or with formulas. */
    static final class Tab {
        String name;
        int type = FLOAT;
        int size = -1;
        MocaCode.Node[] defs;
        MocaCode.Node[] inits;
        final Map<Integer, MocaCode.Node> cellInits = new LinkedHashMap<Integer, MocaCode.Node>();
        int line;

        int finalSize() {
            int s = Math.max(size, 0);
            if (defs != null) {
                s = Math.max(s, defs.length);
            }
            if (inits != null) {
                s = Math.max(s, inits.length);
            }
            for (Integer k : cellInits.keySet()) {
                s = Math.max(s, k);
            }
            return s;
        }
    }

    static final class Place {
        int id;
        String name;
        int init;
    }

    static final class Arc {
        int place;
        MocaCode.Node weight;
    }

    static final class Trans {
        int idx;
        int id;
        String name;
        MocaLexer.Token at;
        final List<Arc> in = new ArrayList<Arc>();
        final List<Arc> out = new ArrayList<Arc>();
        final List<Arc> inhib = new ArrayList<Arc>();
        MocaLaw delay;
        MocaLaw fire = MocaLaw.STD_FIRE;
        MocaCode.Node guard;
        MocaCode.Stmt action;
        MocaCode.Node prio;
        boolean equi;
        boolean memory;
        MocaCode.Node amnesia;
        boolean limit;
        boolean dynamic;
        boolean histo;
        final Map<String, MocaCode.Node> atts = new LinkedHashMap<String, MocaCode.Node>();
    }

    /** An observed statistic (ES). */
    static final class Stat {
        String name;
        MocaCode.Node expr;
        boolean hst;
        boolean chro;
        boolean cvg;
        Times times;
        int[] ts;
    }

    /** A kernel for one history of this net. */
    MocaKernel newKernel() {
        return dag != null ? new MocaDagKernel(this) : new MocaKernel(this);
    }

    /** Type of a type word ({@code bool}, {@code int}, {@code float}), or -1. */
    static int typeOf(MocaLexer.Token t) {
        if (t.type != MocaLexer.NAME || t.quoted) {
            return -1;
        }
        switch (t.text) {
            case "bool":
                return BOOL;
            case "int":
                return INT;
            case "float":
                return FLOAT;
            default:
                return -1;
        }
    }

    /** Value as stored in a variable of the type. */
    static double convert(int type, double v) {
        switch (type) {
            case BOOL:
                return v != 0 ? 1 : 0;
            case INT:
                if (Double.isInfinite(v) || Double.isNaN(v)) {
                    return v;
                }
                return v < 0 ? Math.ceil(v) : Math.floor(v);
            default:
                return v;
        }
    }

    int placeIndex(int id) {
        Integer i = placeIdx.get(id);
        return i == null ? -1 : i;
    }

    int addPlace(int id) {
        Integer i = placeIdx.get(id);
        if (i != null) {
            return i;
        }
        Place p = new Place();
        p.id = id;
        p.name = "#" + id;
        places.add(p);
        placeIdx.put(id, places.size() - 1);
        return places.size() - 1;
    }

    /** Times of a statistic (its own or those of the net), sorted. */
    Times timesOf(Stat s) {
        Times t = (s.times != null && s.times.t.length > 0) ? s.times : times;
        if (t.t.length == 0) {
            t = new Times(new double[] {duration}, new boolean[1]);
        }
        return t;
    }

    /** Statistic types of a statistic (its own, else the net's, else type 1). */
    int[] tsOf(Stat s) {
        if (s.ts != null && s.ts.length > 0) {
            return s.ts;
        }
        if (defaultTs != null && defaultTs.length > 0) {
            return defaultTs;
        }
        return new int[] {1};
    }
}
