/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Checks and evaluates code of the code language in process (guards, assignments, definitions,
 * law parameters, table values; syntax at the top of MocaNetReader, section 1). Names are resolved
 * through the callbacks of the helper given.
 */
public final class MoKSimulator {

    private MoKSimulator() {
    }

    private static final int CACHE_SIZE = 512;

    /** Parsed code by target and text; emptied by {@link #freeLibrary()}. */
    private static final Map<String, MocaCode.Parsed> __cache =
        new LinkedHashMap<String, MocaCode.Parsed>(64, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, MocaCode.Parsed> eldest) {
                return size() > CACHE_SIZE;
            }
        };

    private static MocaCode.Parsed parse(String code, int target) throws MocaException {
        String key = target + "\u0000" + code;
        synchronized (__cache) {
            MocaCode.Parsed p = __cache.get(key);
            if (p != null) {
                return p;
            }
        }
        MocaCode.Parsed p = MocaCode.parse(code, target);
        synchronized (__cache) {
            __cache.put(key, p);
        }
        return p;
    }

    /**
     * Checks the code of the helper for its target. With {@code getVerify() >= 2} every name is
     * also resolved through the callbacks (which may create the missing data), and an assignment
     * to a constant is refused. Messages: {@code line N (char M) : error : ...}.
     */
    public static void verifyCode(final MoK12HlpVerifyCode h) throws MocaException {
        int target = h.getTarget();
        MocaCode.Parsed p = parse(h.getCode(), target);
        if (h.getVerify() < 2) {
            return;
        }
        MocaCode.Checker c = new MocaCode.Checker() {
            public void var(MocaCode.VarNode n) throws MocaException {
                if (h.findVariable(n.name) == null) {
                    throw n.error("unknown_variable", n.name);
                }
            }

            public void tab(String name, MocaCode.Node at) throws MocaException {
                if (h.findTab(name) == null) {
                    throw at.error("unknown_table", name);
                }
            }

            public void place(MocaCode.PlaceNode n) throws MocaException {
                if (h.findPlace(n.id) < 0) {
                    throw n.error("unknown_place", n.id);
                }
            }

            public void assignVar(String name, MocaCode.Node at) throws MocaException {
                String enc = h.findVariable(name);
                if (enc == null) {
                    throw at.error("unknown_variable", name);
                }
                if (enc.length() > 1 && enc.charAt(1) == '=') {
                    throw at.error("assign_constant", name);
                }
            }

            public void assignTab(String name, MocaCode.Node at) throws MocaException {
                if (h.findTab(name) == null) {
                    throw at.error("unknown_table", name);
                }
            }
        };
        if (p.expr != null) {
            p.expr.check(c);
        }
        if (p.stmt != null) {
            p.stmt.check(c, null);
        }
    }

    /**
     * Value of the expression of the helper. Variables, tables and places are read through the
     * callbacks; {@code time()} is the mission time; random functions give the mean of their law.
     */
    public static double evaluateCode(MoK12HlpEvaluateCode h) throws MocaException {
        MocaCode.Parsed p = parse(h.getCode(), 1);
        if (p.expr == null) {
            throw MocaMessages.error(1, 1, "empty_expr");
        }
        return p.expr.eval(new HelperCtx(h));
    }

    /** Language of the messages: French or English. */
    public static void setLangage(Locale locale) {
        MocaMessages.setLocale(locale);
    }

    /** Frees what the kernel keeps between calls (the parsed code). */
    public static void freeLibrary() {
        synchronized (__cache) {
            __cache.clear();
        }
    }

    // =========================================================================================

    /** Evaluation context over the callbacks of a helper. */
    private static final class HelperCtx implements MocaCode.Ctx {
        private final MoK12HlpEvaluateCode _helper;
        private final Map<String, Double> _vars = new HashMap<String, Double>();
        private final Map<String, double[]> _tabs = new HashMap<String, double[]>();

        HelperCtx(MoK12HlpEvaluateCode helper) {
            _helper = helper;
        }

        public double readVar(MocaCode.VarNode n) throws MocaException {
            Double v = _vars.get(n.name);
            if (v == null) {
                String enc = _helper.findVariable(n.name);
                if (enc == null) {
                    throw n.error("unknown_variable", n.name);
                }
                v = decodeVariable(enc);
                _vars.put(n.name, v);
            }
            return v;
        }

        private double[] table(String name, MocaCode.Node at) throws MocaException {
            double[] t = _tabs.get(name);
            if (t == null) {
                String enc = _helper.findTab(name);
                if (enc == null) {
                    throw at.error("unknown_table", name);
                }
                t = decodeTable(enc);
                _tabs.put(name, t);
            }
            return t;
        }

        public double readTab(MocaCode.TabNode n, int idx1) throws MocaException {
            double[] t = table(n.name, n);
            if (idx1 < 1 || idx1 > t.length) {
                throw n.error("index_out", n.name, idx1, t.length);
            }
            return t[idx1 - 1];
        }

        public int tabSize(String name, MocaCode.Node at) throws MocaException {
            return table(name, at).length;
        }

        public double readPlace(MocaCode.PlaceNode n) throws MocaException {
            int m = _helper.findPlace(n.id);
            if (m < 0) {
                throw n.error("unknown_place", n.id);
            }
            return m;
        }

        public void writeVar(String name, double v, MocaCode.Node at) {
            _vars.put(name, v);
        }

        public void writeTab(String name, int idx1, double v, MocaCode.Node at) throws MocaException {
            double[] t = table(name, at);
            if (idx1 < 1 || idx1 > t.length) {
                throw at.error("index_out", name, idx1, t.length);
            }
            t[idx1 - 1] = v;
        }

        public double time() {
            return _helper.getMissionTime();
        }

        public double story() {
            return 1;
        }

        public double random(MocaCode.CallNode at, int kind, double[] a) {
            switch (kind) {
                case 1:
                    return (a[0] + a[1]) / 2;
                case 2:
                case 3:
                    return a[0];
                default:
                    return 0.5;
            }
        }

        public int maxWhile() {
            return 1000;
        }
    }

    private static double parseValue(String s) {
        s = s.trim();
        if (s.equalsIgnoreCase("true")) {
            return 1;
        }
        if (s.equalsIgnoreCase("false")) {
            return 0;
        }
        try {
            return Double.parseDouble(s.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** {@code F=2.5}, {@code I$3}, {@code B}: the value (0 when not given). */
    static double decodeVariable(String enc) {
        if (enc.length() < 2) {
            return 0;
        }
        char k = enc.charAt(1);
        if (k != '=' && k != '$') {
            return 0;
        }
        double v = parseValue(enc.substring(2));
        switch (enc.charAt(0)) {
            case 'B':
                return MocaNet.convert(MocaNet.BOOL, v);
            case 'I':
                return MocaNet.convert(MocaNet.INT, v);
            default:
                return v;
        }
    }

    /** {@code F[2]${1.0,2.0}} or {@code I[]={}}: the cell values. */
    static double[] decodeTable(String enc) {
        int open = enc.indexOf('{');
        int close = enc.lastIndexOf('}');
        if (open < 0 || close < open) {
            return new double[0];
        }
        String body = enc.substring(open + 1, close).trim();
        if (body.isEmpty()) {
            int b = enc.indexOf('[');
            int e = enc.indexOf(']');
            int n = 0;
            if (b >= 0 && e > b + 1) {
                try {
                    n = Integer.parseInt(enc.substring(b + 1, e).trim());
                } catch (NumberFormatException ex) {
                    n = 0;
                }
            }
            return new double[n];
        }
        String[] parts = body.split(",");
        double[] t = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            t[i] = parseValue(parts[i]);
        }
        return t;
    }
}
