/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 * This file reads the boolean models (the block "##parser Aralia ... ##endparser" of a script).
 */
package com.total.moca;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A boolean model (DAG) to simulate: the header of the block gives the options, the text between
 * the header and {@code ##endparser} is the DAG language of the boolean models (syntax at the top
 * of MocaNetReader, section 7). The model is read into variables, formulas and failure laws, then
 * compiled into a list of nodes evaluated in order; the net made of it ({@link #read}) holds one
 * transition per leaf (for the counts of the kernel) and two statistics per observed variable,
 * {@code 'UnAvail.X'} (X failed) and {@code 'UnReliab.X'} (X failed at least once since 0), simulated
 * by {@link MocaDagKernel}.
 */
final class MocaDag {

    // =========================================================================================
    // Model
    // =========================================================================================

    /** A variable of the DAG: a gate (formula), a leaf (law), or neither (never fails). */
    static final class Var {
        final String name;
        int line;
        Formula def;
        Law law;
        final Map<String, String> atts = new LinkedHashMap<String, String>();
        /** Made by the expansion of a CCF: not observed with -all. */
        boolean internal;
        int node = -1;

        Var(String name) {
            this.name = name;
        }
    }

    /** A formula. */
    static final class Formula {
        final int op;
        final Formula[] kids;
        final Var var;
        final int min;
        final int max;

        Formula(int op, Formula[] kids, Var var, int min, int max) {
            this.op = op;
            this.kids = kids;
            this.var = var;
            this.min = min;
            this.max = max;
        }
    }

    /** A group of common cause failures. */
    static final class Ccf {
        String name;
        int line;
        final List<Var> members = new ArrayList<Var>();
        String model;
        final List<Expr> factors = new ArrayList<Expr>();
        Law law;
    }

    // node operators
    static final int LEAF = 0;
    static final int FALSE = 1;
    static final int TRUE = 2;
    static final int ALIAS = 3;
    static final int AND = 4;
    static final int OR = 5;
    static final int NOT = 6;
    static final int CARD = 7;
    static final int ITE = 8;
    /** Formula reference to a variable (only in Formula). */
    static final int VAR = 9;

    final List<Var> vars = new ArrayList<Var>();
    final Map<String, Var> byName = new HashMap<String, Var>();
    final Map<String, Expr> params = new LinkedHashMap<String, Expr>();
    final List<Ccf> ccfs = new ArrayList<Ccf>();
    double missionTime;

    // compiled model
    int nNodes;
    int[] op;
    int[][] kids;
    int[] kmin;
    int[] kmax;
    /** Nodes in evaluation order (children first). */
    int[] order;
    /** Leaf of each node of op LEAF. */
    int[] leafOf;
    Law[] leafLaws;
    String[] leafNames;
    /** Observed nodes and their names (unquoted). */
    int[] obsNodes;
    String[] obsNames;

    private Var var(String name) {
        Var v = byName.get(name);
        if (v == null) {
            v = new Var(name);
            vars.add(v);
            byName.put(name, v);
        }
        return v;
    }

    // =========================================================================================
    // Expressions of the parameters of the laws
    // =========================================================================================

    /** What an expression reads: the draws of the history, the parameters. */
    static final class Hist {
        long gen = 0;
        MocaRandom rng = new MocaRandom(1);
        int depth;
    }

    abstract static class Expr {
        final int line;

        Expr(int line) {
            this.line = line;
        }

        abstract double eval(Hist h) throws MocaException;

        /** True when the value changes from one history to the next (random deviates). */
        abstract boolean random(MocaDag d, int depth);
    }

    static final class Num extends Expr {
        final double v;

        Num(int line, double v) {
            super(line);
            this.v = v;
        }

        double eval(Hist h) {
            return v;
        }

        boolean random(MocaDag d, int depth) {
            return false;
        }
    }

    final class Param extends Expr {
        final String name;

        Param(int line, String name) {
            super(line);
            this.name = name;
        }

        double eval(Hist h) throws MocaException {
            Expr e = params.get(name);
            if (e == null) {
                if (name.equals("mission-time") || name.equals("mission_time")) {
                    return missionTime;
                }
                throw MocaMessages.lineError(line, "dag_unknown_param", name);
            }
            if (h.depth > 64) {
                throw MocaMessages.lineError(line, "recursion", name);
            }
            h.depth++;
            try {
                return e.eval(h);
            } finally {
                h.depth--;
            }
        }

        boolean random(MocaDag d, int depth) {
            Expr e = params.get(name);
            return e != null && depth < 64 && e.random(d, depth + 1);
        }
    }

    static final class Op extends Expr {
        final char op;
        final Expr a;
        final Expr b;

        Op(int line, char op, Expr a, Expr b) {
            super(line);
            this.op = op;
            this.a = a;
            this.b = b;
        }

        double eval(Hist h) throws MocaException {
            double x = a.eval(h);
            if (op == 'n') {
                return -x;
            }
            double y = b.eval(h);
            switch (op) {
                case '+':
                    return x + y;
                case '-':
                    return x - y;
                case '*':
                    return x * y;
                case '/':
                    return x / y;
                case 'm':
                    return Math.min(1.0, x * y);
                default:
                    return Math.pow(x, y);
            }
        }

        boolean random(MocaDag d, int depth) {
            return a.random(d, depth) || (b != null && b.random(d, depth));
        }
    }

    static final Set<String> FUNCTIONS = new HashSet<String>(Arrays.asList("exp", "ln", "log", "log10", "sqrt",
        "abs", "floor", "ceil", "sin", "cos", "tan", "pow", "min", "max", "if"));

    static final class Call extends Expr {
        final String fn;
        final Expr[] args;

        Call(int line, String fn, Expr[] args) {
            super(line);
            this.fn = fn;
            this.args = args;
        }

        double eval(Hist h) throws MocaException {
            double[] v = new double[args.length];
            for (int i = 0; i < v.length; i++) {
                v[i] = args[i].eval(h);
            }
            switch (fn) {
                case "exp":
                    return Math.exp(v[0]);
                case "ln":
                case "log":
                    return Math.log(v[0]);
                case "log10":
                    return Math.log10(v[0]);
                case "sqrt":
                    return Math.sqrt(v[0]);
                case "abs":
                    return Math.abs(v[0]);
                case "floor":
                    return Math.floor(v[0]);
                case "ceil":
                    return Math.ceil(v[0]);
                case "sin":
                    return Math.sin(v[0]);
                case "cos":
                    return Math.cos(v[0]);
                case "tan":
                    return Math.tan(v[0]);
                case "pow":
                    return Math.pow(v[0], v[1]);
                case "if":
                    return v[0] != 0 ? v[1] : v[2];
                default: {
                    double r = v[0];
                    for (double x : v) {
                        r = fn.equals("min") ? Math.min(r, x) : Math.max(r, x);
                    }
                    return r;
                }
            }
        }

        boolean random(MocaDag d, int depth) {
            for (Expr e : args) {
                if (e.random(d, depth)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A random deviate (uncertainty of a parameter): drawn once per history. */
    static final class Deviate extends Expr {
        final String kind;
        final Expr[] args;
        private long _gen = -1;
        private double _value;

        Deviate(int line, String kind, Expr[] args) {
            super(line);
            this.kind = kind;
            this.args = args;
        }

        double eval(Hist h) throws MocaException {
            if (_gen == h.gen) {
                return _value;
            }
            double[] v = new double[args.length];
            for (int i = 0; i < v.length; i++) {
                v[i] = args[i].eval(h);
            }
            double r;
            switch (kind) {
                case "uniform":
                    if (v.length != 2 || !(v[0] <= v[1])) {
                        throw MocaMessages.lineError(line, "dag_bad_deviate", "uniform(min, max)");
                    }
                    r = v[0] + (v[1] - v[0]) * h.rng.nextDouble();
                    break;
                case "normal":
                    if (v.length != 2 || !(v[1] >= 0)) {
                        throw MocaMessages.lineError(line, "dag_bad_deviate", "normal(mean, standard deviation)");
                    }
                    r = v[0] + v[1] * h.rng.nextGaussian();
                    break;
                case "lognormal":
                    if (v.length != 2 || !(v[0] > 0) || !(v[1] >= 1)) {
                        throw MocaMessages.lineError(line, "dag_bad_deviate", "lognormal(median > 0, error factor >= 1)");
                    }
                    r = v[0] * Math.exp(Math.log(v[1]) / 1.6448536269514722 * h.rng.nextGaussian());
                    break;
                default: { // histogram(value, weight, ...)
                    if (v.length == 0 || v.length % 2 != 0) {
                        throw MocaMessages.lineError(line, "dag_bad_deviate", "histogram(value, weight, ...)");
                    }
                    double total = 0;
                    for (int i = 1; i < v.length; i += 2) {
                        total += v[i];
                    }
                    double u = h.rng.nextDouble() * total;
                    r = v[v.length - 2];
                    for (int i = 1; i < v.length; i += 2) {
                        u -= v[i];
                        if (u < 0) {
                            r = v[i - 1];
                            break;
                        }
                    }
                }
            }
            _gen = h.gen;
            _value = r;
            return r;
        }

        boolean random(MocaDag d, int depth) {
            return true;
        }
    }

    static final Set<String> DEVIATES = new HashSet<String>(Arrays.asList("uniform", "normal", "lognormal",
        "histogram"));

    // =========================================================================================
    // Laws
    // =========================================================================================

    /** Kinds of simulated laws. */
    static final int FIXED = 0;
    static final int EXPONENTIAL = 1;
    static final int WEIBULL = 2;
    static final int GLM = 3;
    static final int GLM_ASYMPTOTIC = 4;
    static final int PERIODIC_TEST = 5;
    static final int TEST_TIMES = 6;
    static final int MARKOV = 7;

    /** Laws of the DAG language, by keyword: kind, least and largest number of parameters. */
    private static final Map<String, int[]> LAWS = new HashMap<String, int[]>();
    /** Laws of the DAG language that a simulation cannot sample, with the reason. */
    private static final Map<String, String> REFUSED = new HashMap<String, String>();

    static {
        LAWS.put("exponential", new int[] {EXPONENTIAL, 1, 1});
        LAWS.put("GLM", new int[] {GLM, 3, 3});
        LAWS.put("GLM-asymptotic", new int[] {GLM_ASYMPTOTIC, 3, 3});
        LAWS.put("Weibull", new int[] {WEIBULL, 3, 3});
        LAWS.put("periodic-test", new int[] {PERIODIC_TEST, 3, 11});
        LAWS.put("periodic-test-times", new int[] {TEST_TIMES, 9, Integer.MAX_VALUE});
        LAWS.put("constant", new int[] {FIXED, 1, 2});
        LAWS.put("NRD", new int[] {FIXED, 1, 1});
        LAWS.put("omega-NP", new int[] {FIXED, 3, 3});
        LAWS.put("markov-MooN", new int[] {MARKOV, 4, 4});
        LAWS.put("markov-MooN-repairers", new int[] {MARKOV, 5, 5});
        LAWS.put("markov-MooN-reconfig", new int[] {MARKOV, 5, 5});
        LAWS.put("markov-MooN-ccf", new int[] {MARKOV, 5, 5});
        LAWS.put("markov-MooN-reconfig-ccf", new int[] {MARKOV, 6, 6});
        REFUSED.put("dormant", "its probability is an average over the test interval, not the state of a history");
        REFUSED.put("empirical", "a table of probabilities gives no history");
        REFUSED.put("empirical-file", "a table of probabilities gives no history");
    }

    /** The failure law of a leaf: keyword, parameters, factor on its failure rates. */
    static final class Law {
        final String keyword;
        final int kind;
        final Expr[] args;
        final Expr factor;
        final int line;
        /** Values when they do not change from one history to the next, else null. */
        double[] fixed;

        Law(String keyword, int kind, Expr[] args, Expr factor, int line) {
            this.keyword = keyword;
            this.kind = kind;
            this.args = args;
            this.factor = factor;
            this.line = line;
        }

        /** The same law with its failure rates multiplied by f (as the boolean engine does). */
        Law scale(Expr f) {
            return new Law(keyword, kind, args, factor == null ? f : new Op(line, '*', factor, f), line);
        }

        boolean random(MocaDag d) {
            for (Expr e : args) {
                if (e.random(d, 0)) {
                    return true;
                }
            }
            return factor != null && factor.random(d, 0);
        }

        /**
         * The parameters for the simulation (see MocaDagKernel), checked:
         * FIXED q; EXPONENTIAL lambda; WEIBULL alpha beta t0; GLM(-asymptotic) gamma lambda mu;
         * PERIODIC_TEST lambda lambda* mu tau theta gamma pi x sigma omega1 omega2;
         * TEST_TIMES lambda lambda* mu gamma pi x sigma omega1 omega2 t1...tn;
         * MARKOV M N lambda mu repairers rho beta (NaN when not in the law).
         */
        double[] values(Hist h, String leaf) throws MocaException {
            if (fixed != null) {
                return fixed;
            }
            double[] a = new double[args.length];
            for (int i = 0; i < a.length; i++) {
                a[i] = args[i].eval(h);
            }
            double f = factor == null ? 1.0 : factor.eval(h);
            Check c = new Check(this, leaf);
            switch (kind) {
                case FIXED: {
                    double q;
                    if (keyword.equals("omega-NP")) {
                        c.proba(a[2], "gamma");
                        q = binomialTail((int) Math.round(a[0]), (int) Math.round(a[1]), a[2]);
                    } else {
                        c.proba(a[0], keyword.equals("NRD") ? "gamma" : "q");
                        if (a.length > 1 && a[1] != 0) {
                            throw MocaMessages.lineError(line, "dag_law_refused", keyword, "of " + leaf + " ",
                                MocaMessages.text("dag_constant_w", a[1]));
                        }
                        q = a[0];
                    }
                    return new double[] {factor == null ? q : Math.min(1.0, f * q)};
                }
                case EXPONENTIAL:
                    c.rate(a[0], "lambda");
                    return new double[] {f * a[0]};
                case WEIBULL:
                    c.positive(a[0], "alpha");
                    c.positive(a[1], "beta");
                    return new double[] {a[0] / Math.pow(f, 1.0 / a[1]), a[1], a[2]};
                case GLM:
                case GLM_ASYMPTOTIC:
                    c.proba(a[0], "gamma");
                    c.rate(a[1], "lambda");
                    c.rate(a[2], "mu");
                    return new double[] {a[0], f * a[1], a[2]};
                case PERIODIC_TEST: {
                    double inf = Double.POSITIVE_INFINITY;
                    double[] p;
                    switch (a.length) {
                        case 3: // lambda tau theta
                            p = new double[] {a[0], 0, inf, a[1], a[2], 0, 0, 1, 1, 0, 0};
                            break;
                        case 4: // lambda mu tau theta
                            p = new double[] {a[0], 0, a[1], a[2], a[3], 0, 0, 1, 1, 0, 0};
                            break;
                        case 6: // lambda lambda* mu gamma tau theta
                            p = new double[] {a[0], a[1], a[2], a[4], a[5], a[3], 0, 1, 1, 0, 0};
                            break;
                        case 11:
                            p = a;
                            break;
                        default:
                            throw MocaMessages.lineError(line, "dag_error",
                                "periodic-test expects 3, 4, 6 or 11 parameters, " + a.length + " given");
                    }
                    c.rate(p[0], "lambda");
                    c.rate(p[1], "lambda*");
                    c.rate(p[2], "mu");
                    c.positive(p[3], "tau");
                    c.rate(p[4], "theta");
                    c.proba(p[5], "gamma");
                    c.rate(p[6], "pi");
                    c.proba(p[7], "x");
                    c.proba(p[8], "sigma");
                    c.proba(p[9], "omega1");
                    c.proba(p[10], "omega2");
                    p[0] *= f;
                    p[1] *= f;
                    return p;
                }
                case TEST_TIMES: {
                    // lambda lambda* mu gamma pi x t1...tn sigma omega1 omega2
                    int n = a.length;
                    double[] p = new double[n];
                    System.arraycopy(a, 0, p, 0, 6);
                    p[6] = a[n - 3];
                    p[7] = a[n - 2];
                    p[8] = a[n - 1];
                    double[] times = Arrays.copyOfRange(a, 6, n - 3);
                    Arrays.sort(times);
                    System.arraycopy(times, 0, p, 9, times.length);
                    c.rate(p[0], "lambda");
                    c.rate(p[1], "lambda*");
                    c.rate(p[2], "mu");
                    c.proba(p[3], "gamma");
                    c.rate(p[4], "pi");
                    c.proba(p[5], "x");
                    c.proba(p[6], "sigma");
                    c.proba(p[7], "omega1");
                    c.proba(p[8], "omega2");
                    p[0] *= f;
                    p[1] *= f;
                    return p;
                }
                default: { // MARKOV
                    double m = a[0];
                    double n = a[1];
                    if (!(m >= 1) || !(n >= m) || m != Math.rint(m) || n != Math.rint(n) || n > 64) {
                        throw MocaMessages.lineError(line, "dag_error", "law of " + leaf
                            + ": M and N must be integers with 1 <= M <= N <= 64");
                    }
                    for (int i = 2; i < a.length; i++) {
                        if (!(a[i] >= 0) || Double.isInfinite(a[i])) {
                            throw MocaMessages.lineError(line, "dag_error", "law of " + leaf
                                + ": the rates and the counts must be finite, positive or 0 (" + a[i] + ")");
                        }
                    }
                    double[] p = {m, n, a[2], a[3], Double.POSITIVE_INFINITY, Double.NaN, Double.NaN};
                    if (keyword.equals("markov-MooN-repairers")) {
                        p[4] = a[4];
                    } else if (keyword.equals("markov-MooN-reconfig")) {
                        p[5] = a[4];
                    } else if (keyword.equals("markov-MooN-ccf")) {
                        p[6] = a[4];
                    } else if (keyword.equals("markov-MooN-reconfig-ccf")) {
                        p[5] = a[4];
                        p[6] = a[5];
                    }
                    if (!Double.isNaN(p[6])) {
                        c.proba(p[6], "beta");
                    }
                    return p;
                }
            }
        }
    }

    /** Checks of the parameters of a law (the error names the leaf and the parameter). */
    private static final class Check {
        private final Law _law;
        private final String _leaf;

        Check(Law law, String leaf) {
            _law = law;
            _leaf = leaf;
        }

        private MocaException error(String what, double v) {
            return MocaMessages.lineError(_law.line, "dag_bad_param", _leaf, _law.keyword, what, v);
        }

        void rate(double v, String name) throws MocaException {
            if (!(v >= 0)) {
                throw error(name + " >= 0", v);
            }
        }

        void positive(double v, String name) throws MocaException {
            if (!(v > 0)) {
                throw error(name + " > 0", v);
            }
        }

        void proba(double v, String name) throws MocaException {
            if (!(v >= 0 && v <= 1)) {
                throw error(name + " in [0, 1]", v);
            }
        }
    }

    /** Probability of k successes at least among n, each of probability p. */
    static double binomialTail(int k, int n, double p) {
        if (k <= 0) {
            return 1.0;
        }
        if (k > n) {
            return 0.0;
        }
        double sum = 0.0;
        double logC = 0.0;
        for (int j = 0; j <= n; j++) {
            if (j > 0) {
                logC += Math.log(n - j + 1) - Math.log(j);
            }
            if (j >= k) {
                if (p == 0) {
                    continue;
                }
                if (p == 1) {
                    if (j == n) {
                        sum += 1.0;
                    }
                    continue;
                }
                sum += Math.exp(logC + j * Math.log(p) + (n - j) * Math.log1p(-p));
            }
        }
        return Math.min(1.0, sum);
    }

    // =========================================================================================
    // Reading of the block
    // =========================================================================================

    /** Attributes that make a variable observed without -all (tops, selected and observed nodes). */
    private static final String[] OBSERVED_ATTS = {"isroot_GRIF", "isroot2_GRIF", "Selected_GRIF", "Observed_GRIF",
        "ObservedTimeSpent_GRIF", "ObservedCuts_GRIF"};

    /**
     * Reads a block {@code ##parser Aralia -title "t" -name NET [-all] -duration D -types 'ts'
     * -times 'times'} (the header line, at line headerLine) followed by the DAG (text, from line
     * headerLine + 1) into a net simulated by {@link MocaDagKernel}.
     */
    static MocaNet read(String header, String text, int headerLine) throws MocaException {
        List<String> w = headerWords(header, headerLine);
        String title = "";
        String name = "";
        boolean all = false;
        String duration = "0";
        String types = "1";
        String times = "";
        for (int i = 0; i < w.size(); i++) {
            String k = w.get(i);
            String v = i + 1 < w.size() ? w.get(i + 1) : null;
            switch (k) {
                case "-all":
                    all = true;
                    continue;
                case "-title":
                case "-name":
                case "-duration":
                case "-types":
                case "-times":
                    if (v == null) {
                        throw MocaMessages.lineError(headerLine, "dag_error", "value expected after " + k);
                    }
                    i++;
                    break;
                default:
                    throw MocaMessages.lineError(headerLine, "dag_error", "unknown option " + k + " of the parser Aralia");
            }
            switch (k) {
                case "-title":
                    title = v;
                    break;
                case "-name":
                    name = v;
                    break;
                case "-duration":
                    duration = v;
                    break;
                case "-types":
                    types = v;
                    break;
                default:
                    times = v;
            }
        }
        if (name.isEmpty()) {
            throw MocaMessages.lineError(headerLine, "dag_error", "-name expected after ##parser Aralia");
        }
        double d;
        try {
            d = Double.parseDouble(duration.trim());
        } catch (NumberFormatException e) {
            throw MocaMessages.lineError(headerLine, "bad_value", "-duration " + duration);
        }
        // the options are read as those of a net: same times (section 3.6) and types (3.7)
        String opts = "net N { OPT: duration " + d + "; "
            + (times.trim().isEmpty() ? "" : "OPT: times " + times.replace(';', ' ') + "; ")
            + (types.trim().isEmpty() ? "" : "TS: " + types.replace(';', ' ') + "; ") + "};";
        MocaNet net = MocaNetReader.read(opts, headerLine);
        net.name = name;
        net.title = title;
        net.withoutDefaultStats = true;

        MocaDag dag = new MocaDag();
        dag.missionTime = d;
        new Reader(dag, headerLine + 1).run(text);
        dag.expandCcfs();
        dag.compile(all);
        net.dag = dag;
        for (int i = 0; i < dag.leafNames.length; i++) {
            MocaNet.Trans tr = new MocaNet.Trans();
            tr.idx = i;
            tr.id = i + 1;
            tr.name = dag.leafNames[i];
            net.trans.add(tr);
        }
        for (int i = 0; i < dag.obsNodes.length; i++) {
            for (int r = 0; r < 2; r++) {
                MocaNet.Stat s = new MocaNet.Stat();
                s.name = "'" + (r == 0 ? "UnAvail." : "UnReliab.") + dag.obsNames[i] + "'";
                s.expr = new ValueNode(s.name, dag.obsNodes[i], r == 1);
                net.stats.add(s);
            }
        }
        return net;
    }

    /** Words of the header after {@code ##parser Aralia}, quotes ("..." or '...') removed. */
    private static List<String> headerWords(String header, int line) throws MocaException {
        String s = header.trim();
        int k = s.toLowerCase(Locale.ROOT).indexOf("aralia");
        s = k < 0 ? "" : s.substring(k + "aralia".length());
        List<String> w = new ArrayList<String>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"' || c == '\'') {
                int e = s.indexOf(c, i + 1);
                if (e < 0) {
                    throw MocaMessages.lineError(line, "unclosed_string");
                }
                w.add(s.substring(i + 1, e));
                i = e + 1;
            } else {
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j))) {
                    j++;
                }
                w.add(s.substring(i, j));
                i = j;
            }
        }
        return w;
    }

    /** The value of a node in the kernel: failed now, or failed at least once. */
    static final class ValueNode extends MocaCode.Node {
        final int node;
        final boolean once;

        ValueNode(String name, int node, boolean once) {
            super(new MocaLexer.Token(MocaLexer.NAME, name, 0, 1, 1, false));
            this.node = node;
            this.once = once;
        }

        double eval(MocaCode.Ctx c) {
            return ((MocaDagKernel) c).value(node, once) ? 1 : 0;
        }

        void check(MocaCode.Checker c) {
        }

        boolean isVolatile() {
            return false;
        }
    }

    // =========================================================================================
    // CCF and compilation
    // =========================================================================================

    /**
     * Expands the groups of CCF (models BETA and BETAMod, as the boolean engine): each member m
     * becomes the gate {@code m := m_NO_CCF | name.m1&m2...}, m_NO_CCF with the law of m, its rates
     * times 1 - beta, the common event with the law of the group (BETA) or of the first member
     * (BETAMod), its rates times beta. A group with the attribute Desable = true is not expanded.
     */
    private void expandCcfs() throws MocaException {
        Map<Var, Var> independent = new HashMap<Var, Var>();
        for (Ccf ccf : ccfs) {
            Var self = byName.get(ccf.name);
            if (self != null && "true".equalsIgnoreCase(self.atts.get("Desable"))) {
                continue;
            }
            if (!"BETA".equalsIgnoreCase(ccf.model) && !"BETAMod".equalsIgnoreCase(ccf.model)) {
                throw MocaMessages.lineError(ccf.line, "dag_ccf_refused", ccf.name, ccf.model);
            }
            int n = ccf.members.size();
            if (n < 2) {
                continue;
            }
            if (ccf.factors.isEmpty()) {
                throw MocaMessages.lineError(ccf.line, "dag_error", "no beta factor in the ccf " + ccf.name);
            }
            Var[] leaves = new Var[n];
            for (int i = 0; i < n; i++) {
                Var leaf = ccf.members.get(i);
                while (independent.containsKey(leaf)) {
                    leaf = independent.get(leaf);
                }
                if (leaf.law == null || leaf.def != null) {
                    throw MocaMessages.lineError(ccf.line, "dag_error", "the member " + ccf.members.get(i).name
                        + " of the ccf " + ccf.name + " is not a leaf with a law");
                }
                for (int j = 0; j < i; j++) {
                    if (leaves[j] == leaf) {
                        throw MocaMessages.lineError(ccf.line, "dag_error", "the member " + leaf.name
                            + " is twice in the ccf " + ccf.name);
                    }
                }
                leaves[i] = leaf;
            }
            Expr beta = ccf.factors.get(0);
            Expr indep = new Op(ccf.line, '-', new Num(ccf.line, 1), beta);
            Law base = ("BETA".equalsIgnoreCase(ccf.model) && ccf.law != null) ? ccf.law : leaves[0].law;
            StringBuilder evName = new StringBuilder(ccf.name).append('.');
            for (int i = 0; i < n; i++) {
                evName.append(i > 0 ? "&" : "").append(ccf.members.get(i).name);
            }
            Var ev = var(freeName(evName.toString()));
            ev.internal = true;
            ev.law = base.scale(beta);
            ev.line = ccf.line;
            for (int i = 0; i < n; i++) {
                Var leaf = leaves[i];
                Var part = var(freeName(leaf.name + "_NO_CCF"));
                part.internal = true;
                part.law = leaf.law.scale(indep);
                part.line = leaf.line;
                leaf.law = null;
                leaf.def = new Formula(OR, new Formula[] {new Formula(VAR, null, part, 0, 0), new Formula(VAR, null, ev, 0, 0)}, null, 0, 0);
                independent.put(leaf, part);
            }
        }
    }

    private String freeName(String base) {
        String n = base;
        int k = 1;
        while (byName.containsKey(n)) {
            n = base + "_" + (k++);
        }
        return n;
    }

    /** Nodes, evaluation order, leaves and observed variables. */
    private void compile(boolean all) throws MocaException {
        List<int[]> nodes = new ArrayList<int[]>(); // {op, min, max}
        List<int[]> children = new ArrayList<int[]>();
        List<Var> leafVars = new ArrayList<Var>();
        List<Integer> leafNodes = new ArrayList<Integer>();
        for (Var v : vars) {
            v.node = nodes.size();
            nodes.add(null);
            children.add(null);
        }
        for (Var v : vars) {
            if (v.law != null) {
                nodes.set(v.node, new int[] {LEAF, 0, 0});
                children.set(v.node, new int[0]);
                leafVars.add(v);
                leafNodes.add(v.node);
            } else if (v.def != null) {
                int root = compile(v.def, nodes, children);
                nodes.set(v.node, new int[] {ALIAS, 0, 0});
                children.set(v.node, new int[] {root});
            } else {
                // a leaf without a law never fails
                nodes.set(v.node, new int[] {FALSE, 0, 0});
                children.set(v.node, new int[0]);
            }
        }
        nNodes = nodes.size();
        op = new int[nNodes];
        kmin = new int[nNodes];
        kmax = new int[nNodes];
        kids = new int[nNodes][];
        for (int i = 0; i < nNodes; i++) {
            op[i] = nodes.get(i)[0];
            kmin[i] = nodes.get(i)[1];
            kmax[i] = nodes.get(i)[2];
            kids[i] = children.get(i);
        }
        leafOf = new int[nNodes];
        Arrays.fill(leafOf, -1);
        leafLaws = new Law[leafVars.size()];
        leafNames = new String[leafVars.size()];
        Hist h = new Hist();
        for (int i = 0; i < leafLaws.length; i++) {
            Var v = leafVars.get(i);
            leafOf[leafNodes.get(i)] = i;
            leafLaws[i] = v.law;
            leafNames[i] = v.name;
            if (!v.law.random(this)) {
                // checked once here, with the line of the law
                v.law.fixed = v.law.values(h, v.name);
            }
        }
        // evaluation order: children first; a variable met again on its own path is a loop
        int[] state = new int[nNodes];
        int[] ord = new int[nNodes];
        int count = 0;
        int[] stack = new int[nNodes + 1];
        int[] next = new int[nNodes + 1];
        for (int s = 0; s < nNodes; s++) {
            if (state[s] != 0) {
                continue;
            }
            int sp = 0;
            stack[0] = s;
            next[0] = 0;
            state[s] = 1;
            while (sp >= 0) {
                int n = stack[sp];
                if (next[sp] < kids[n].length) {
                    int c = kids[n][next[sp]++];
                    if (state[c] == 1) {
                        throw MocaMessages.lineError(lineOfNode(c), "dag_loop", nameOfNode(c));
                    }
                    if (state[c] == 0) {
                        state[c] = 1;
                        sp++;
                        stack[sp] = c;
                        next[sp] = 0;
                    }
                } else {
                    state[n] = 2;
                    ord[count++] = n;
                    sp--;
                }
            }
        }
        order = ord;
        // observed variables
        List<Var> obs = new ArrayList<Var>();
        Set<Var> used = new HashSet<Var>();
        for (Var v : vars) {
            collect(v.def, used);
        }
        for (Var v : vars) {
            if (v.internal) {
                continue;
            }
            if (all) {
                // every variable of the DAG (a name that only carries attributes is not one)
                if (v.def != null || v.law != null || used.contains(v)) {
                    obs.add(v);
                }
                continue;
            }
            for (String a : OBSERVED_ATTS) {
                if ("true".equalsIgnoreCase(v.atts.get(a))) {
                    obs.add(v);
                    break;
                }
            }
        }
        if (obs.isEmpty()) {
            // no top marked: the variables that no formula uses
            for (Var v : vars) {
                if (!v.internal && !used.contains(v) && (v.def != null || v.law != null)) {
                    obs.add(v);
                }
            }
        }
        obsNodes = new int[obs.size()];
        obsNames = new String[obs.size()];
        for (int i = 0; i < obsNodes.length; i++) {
            obsNodes[i] = obs.get(i).node;
            obsNames[i] = obs.get(i).name;
        }
    }

    private static void collect(Formula f, Set<Var> used) {
        if (f == null) {
            return;
        }
        if (f.op == VAR) {
            used.add(f.var);
        }
        if (f.kids != null) {
            for (Formula k : f.kids) {
                collect(k, used);
            }
        }
    }

    private int compile(Formula f, List<int[]> nodes, List<int[]> children) {
        if (f.op == VAR) {
            return f.var.node;
        }
        int[] k = new int[f.kids == null ? 0 : f.kids.length];
        for (int i = 0; i < k.length; i++) {
            k[i] = compile(f.kids[i], nodes, children);
        }
        nodes.add(new int[] {f.op, f.min, f.max});
        children.add(k);
        return nodes.size() - 1;
    }

    private String nameOfNode(int n) {
        for (Var v : vars) {
            if (v.node == n) {
                return v.name;
            }
        }
        return "#" + n;
    }

    private int lineOfNode(int n) {
        for (Var v : vars) {
            if (v.node == n) {
                return v.line;
            }
        }
        return 0;
    }

    // =========================================================================================
    // The reader of the DAG language
    // =========================================================================================

    /** Reads the statements of the DAG into the model. */
    private static final class Reader {
        private final MocaDag _dag;
        private final int _firstLine;
        private final Set<String> _paramNames = new HashSet<String>();

        Reader(MocaDag dag, int firstLine) {
            _dag = dag;
            _firstLine = firstLine;
        }

        void run(String text) throws MocaException {
            List<Object[]> statements = split(text);
            // the names of the parameters first: they may be used before they are defined
            for (Object[] st : statements) {
                Cursor c = new Cursor((String) st[0], (Integer) st[1]);
                c.ws();
                if (c.lookingAtWord("parameter")) {
                    c.pos += "parameter".length();
                    c.ws();
                    String n = c.name();
                    if (n != null) {
                        _paramNames.add(n);
                    }
                }
            }
            for (Object[] st : statements) {
                statement(new Cursor((String) st[0], (Integer) st[1]));
            }
        }

        /** Statements {text, line} of the text: ended by ';', comments removed. */
        private List<Object[]> split(String text) throws MocaException {
            List<Object[]> res = new ArrayList<Object[]>();
            StringBuilder cur = new StringBuilder();
            int line = _firstLine;
            int start = -1;
            int n = text.length();
            int i = 0;
            while (i < n) {
                char c = text.charAt(i);
                if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
                    int end = text.indexOf("*/", i + 2);
                    if (end < 0) {
                        throw MocaMessages.lineError(line, "unclosed_comment");
                    }
                    for (int j = i; j < end; j++) {
                        if (text.charAt(j) == '\n') {
                            line++;
                            cur.append('\n');
                        }
                    }
                    cur.append(' ');
                    i = end + 2;
                    continue;
                }
                if (c == '/' && i + 1 < n && text.charAt(i + 1) == '/') {
                    while (i < n && text.charAt(i) != '\n') {
                        i++;
                    }
                    continue;
                }
                if (c == '\'' || c == '`' || c == '"') {
                    int end = text.indexOf(c, i + 1);
                    if (end < 0) {
                        throw MocaMessages.lineError(line, "unclosed_quote");
                    }
                    if (start < 0) {
                        start = line;
                    }
                    for (int j = i; j <= end; j++) {
                        if (text.charAt(j) == '\n') {
                            line++;
                        }
                    }
                    cur.append(text, i, end + 1);
                    i = end + 1;
                    continue;
                }
                if (c == ';') {
                    if (cur.toString().trim().length() > 0) {
                        res.add(new Object[] {cur.toString(), start});
                    }
                    cur.setLength(0);
                    start = -1;
                    i++;
                    continue;
                }
                if (c == '\n') {
                    line++;
                } else if (start < 0 && !Character.isWhitespace(c)) {
                    start = line;
                }
                cur.append(c);
                i++;
            }
            if (cur.toString().trim().length() > 0) {
                throw MocaMessages.lineError(start, "dag_error", "statement not ended by ';'");
            }
            return res;
        }

        private void statement(Cursor c) throws MocaException {
            c.ws();
            int save = c.pos;
            String first = c.name();
            if (first != null) {
                c.ws();
                if (c.lookingAt(":=")) {
                    c.pos += 2;
                    definition(first, c);
                    return;
                }
            }
            c.pos = save;
            String word = c.word();
            if (word == null) {
                throw c.error("statement not understood");
            }
            switch (word) {
                case "law":
                    lawStatement(c);
                    break;
                case "parameter":
                    parameterStatement(c);
                    break;
                case "attribute":
                    attributeStatement(c);
                    break;
                case "ccf":
                    ccfStatement(c);
                    break;
                case "set":
                    // settings of other tools
                    break;
                default:
                    throw c.error("statement not understood");
            }
        }

        private void definition(String name, Cursor c) throws MocaException {
            Var v = _dag.var(name);
            Formula f = formula(c);
            c.ws();
            if (!c.atEnd()) {
                throw c.error("unexpected text in the formula of " + name);
            }
            if (v.def != null) {
                throw c.error("the variable " + name + " is defined twice");
            }
            if (v.law != null) {
                throw c.error("the variable " + name + " has a law and a formula");
            }
            if (_paramNames.contains(name)) {
                throw c.error("the name " + name + " is a parameter and a variable");
            }
            v.def = f;
            v.line = c.line;
        }

        private void lawStatement(Cursor c) throws MocaException {
            c.ws();
            String name = c.name();
            if (name == null) {
                throw c.error("name of variable expected after law");
            }
            Law law = law(c, Set.of());
            c.ws();
            if (!c.atEnd()) {
                throw c.error("unexpected text in the law of " + name);
            }
            Var v = _dag.var(name);
            if (v.def != null) {
                throw c.error("the variable " + name + " has a law and a formula");
            }
            if (v.law != null) {
                throw c.error("the variable " + name + " has two laws");
            }
            v.law = law;
            v.line = c.line;
        }

        private void parameterStatement(Cursor c) throws MocaException {
            c.ws();
            String name = c.name();
            if (name == null) {
                throw c.error("name expected after parameter");
            }
            c.ws();
            if (c.lookingAt(":=")) {
                c.pos += 2;
            } else {
                c.eat('=');
            }
            Expr e = expression(c, false);
            c.ws();
            if (!c.atEnd()) {
                throw c.error("unexpected text in the parameter " + name);
            }
            if (_dag.params.containsKey(name)) {
                throw c.error("the parameter " + name + " is defined twice");
            }
            _dag.params.put(name, e);
        }

        private void attributeStatement(Cursor c) throws MocaException {
            c.ws();
            String name = c.name();
            if (name == null) {
                throw c.error("name of variable expected after attribute");
            }
            c.ws();
            String att = c.name();
            if (att == null) {
                throw c.error("name of attribute expected");
            }
            c.ws();
            String value = "true";
            if (c.eat('=')) {
                c.ws();
                String rest = c.rest();
                if (rest.length() >= 2 && (rest.charAt(0) == '"' || rest.charAt(0) == '\'' || rest.charAt(0) == '`')
                    && rest.charAt(rest.length() - 1) == rest.charAt(0)) {
                    rest = rest.substring(1, rest.length() - 1);
                }
                value = rest;
            }
            Var v = _dag.byName.get(name);
            if (v == null) {
                // an attribute of a CCF or of a variable defined later
                v = _dag.var(name);
            }
            v.atts.put(att, value);
        }

        private void ccfStatement(Cursor c) throws MocaException {
            Ccf ccf = new Ccf();
            ccf.line = c.line;
            c.ws();
            ccf.name = c.name();
            if (ccf.name == null) {
                throw c.error("name expected after ccf");
            }
            if (!c.eat('{')) {
                throw c.error("'{' expected after ccf " + ccf.name);
            }
            Set<String> stop = Set.of("members", "model", "law");
            while (true) {
                c.ws();
                if (c.eat('}')) {
                    break;
                }
                String word = c.word();
                if ("members".equals(word)) {
                    c.ws();
                    if (c.lookingAt("{}")) {
                        c.pos += 2;
                        continue;
                    }
                    do {
                        c.ws();
                        String m = c.name();
                        if (m == null) {
                            throw c.error("name of member expected in ccf " + ccf.name);
                        }
                        ccf.members.add(_dag.var(m));
                    } while (c.eat(','));
                } else if ("model".equals(word)) {
                    c.ws();
                    ccf.model = c.word();
                    if (!c.eat('(')) {
                        throw c.error("'(' expected after the model of ccf " + ccf.name);
                    }
                    c.ws();
                    if (!c.eat(')')) {
                        do {
                            ccf.factors.add(expression(c, false));
                        } while (c.eat(','));
                        if (!c.eat(')')) {
                            throw c.error("')' expected after the factors of ccf " + ccf.name);
                        }
                    }
                } else if ("law".equals(word)) {
                    c.ws();
                    int save = c.pos;
                    String kind = c.word();
                    if ("lethal".equals(kind) || "nonlethal".equals(kind)) {
                        Law l = lawOrNull(c, stop);
                        if ("lethal".equals(kind)) {
                            ccf.law = l;
                        }
                    } else {
                        c.pos = save;
                        ccf.law = lawOrNull(c, stop);
                    }
                } else {
                    throw c.error("members, model or law expected in ccf " + ccf.name);
                }
            }
            if (ccf.model == null) {
                throw c.error("no model in ccf " + ccf.name);
            }
            _dag.ccfs.add(ccf);
        }

        /** The law of a group (not read by every model): a law refused here is only refused when used. */
        private Law lawOrNull(Cursor c, Set<String> stop) throws MocaException {
            int save = c.pos;
            try {
                return law(c, stop);
            } catch (MocaException e) {
                // skips up to the next word of the group
                c.pos = save;
                while (!c.atEnd() && !c.peekIs('}')) {
                    String w = c.peekWord();
                    if (w != null && stop.contains(w)) {
                        break;
                    }
                    c.pos++;
                }
                return null;
            }
        }

        // ------------------------------------------------------------------------ formulas

        private Formula formula(Cursor c) throws MocaException {
            Formula cond = disjunction(c);
            c.ws();
            if (c.eat('?')) {
                Formula a = formula(c);
                if (!c.eat(':')) {
                    throw c.error("':' expected in (c ? a : b)");
                }
                Formula b = formula(c);
                return new Formula(ITE, new Formula[] {cond, a, b}, null, 0, 0);
            }
            return cond;
        }

        private Formula disjunction(Cursor c) throws MocaException {
            List<Formula> args = new ArrayList<Formula>();
            args.add(conjunction(c));
            while (true) {
                c.ws();
                if (c.lookingAt("||")) {
                    c.pos += 2;
                } else if (!c.eat('|')) {
                    break;
                }
                args.add(conjunction(c));
            }
            return args.size() == 1 ? args.get(0) : new Formula(OR, args.toArray(new Formula[0]), null, 0, 0);
        }

        private Formula conjunction(Cursor c) throws MocaException {
            List<Formula> args = new ArrayList<Formula>();
            args.add(negation(c));
            while (true) {
                c.ws();
                if (c.lookingAt("&&")) {
                    c.pos += 2;
                } else if (!c.eat('&')) {
                    break;
                }
                args.add(negation(c));
            }
            return args.size() == 1 ? args.get(0) : new Formula(AND, args.toArray(new Formula[0]), null, 0, 0);
        }

        private Formula negation(Cursor c) throws MocaException {
            c.ws();
            if (c.eat('-') || c.eat('~') || c.eat('!')) {
                return new Formula(NOT, new Formula[] {negation(c)}, null, 0, 0);
            }
            return primaryFormula(c);
        }

        private Formula primaryFormula(Cursor c) throws MocaException {
            c.ws();
            if (c.atEnd()) {
                throw c.error("formula expected");
            }
            char ch = c.peek();
            if (ch == '(') {
                c.pos++;
                Formula f = formula(c);
                if (!c.eat(')')) {
                    throw c.error("')' expected");
                }
                return f;
            }
            if (ch == '@' || ch == '#') {
                c.pos++;
                return cardinality(c);
            }
            if (Character.isDigit(ch)) {
                int v = c.integer();
                if (v == 0 || v == 1) {
                    return new Formula(v == 1 ? TRUE : FALSE, new Formula[0], null, 0, 0);
                }
                throw c.error("0 or 1 expected instead of " + v);
            }
            String name = c.name();
            if (name == null) {
                throw c.error("variable expected");
            }
            if (name.equals("true") || name.equals("false")) {
                return new Formula(name.equals("true") ? TRUE : FALSE, new Formula[0], null, 0, 0);
            }
            c.ws();
            if ((name.equals("ite") || name.equals("if")) && c.peekIs('(')) {
                c.pos++;
                Formula a = formula(c);
                if (!c.eat(',')) {
                    throw c.error("',' expected in ite(c, a, b)");
                }
                Formula b = formula(c);
                if (!c.eat(',')) {
                    throw c.error("',' expected in ite(c, a, b)");
                }
                Formula d = formula(c);
                if (!c.eat(')')) {
                    throw c.error("')' expected in ite(c, a, b)");
                }
                return new Formula(ITE, new Formula[] {a, b, d}, null, 0, 0);
            }
            if (_paramNames.contains(name)) {
                throw c.error("the parameter " + name + " is used as a variable");
            }
            return new Formula(VAR, null, _dag.var(name), 0, 0);
        }

        private Formula cardinality(Cursor c) throws MocaException {
            if (!c.eat('(')) {
                throw c.error("'(' expected after @");
            }
            int min;
            int max = Integer.MAX_VALUE;
            c.ws();
            if (c.eat('[')) {
                min = intArg(c);
                if (!c.eat(',')) {
                    throw c.error("',' expected in @([min, max], ...)");
                }
                max = intArg(c);
                if (!c.eat(']') || !c.eat(',')) {
                    throw c.error("'],' expected in @([min, max], [...])");
                }
            } else {
                min = intArg(c);
                if (!c.eat(',')) {
                    throw c.error("',' expected in @(k, [...])");
                }
                c.ws();
                if (!c.peekIs('[')) {
                    max = intArg(c);
                    if (!c.eat(',')) {
                        throw c.error("',' expected in @(min, max, [...])");
                    }
                }
            }
            if (!c.eat('[')) {
                throw c.error("'[' expected in @(k, [...])");
            }
            List<Formula> args = new ArrayList<Formula>();
            c.ws();
            if (!c.eat(']')) {
                do {
                    args.add(formula(c));
                } while (c.eat(','));
                if (!c.eat(']')) {
                    throw c.error("']' expected at the end of the list of @(k, [...])");
                }
            }
            if (!c.eat(')')) {
                throw c.error("')' expected at the end of @(k, [...])");
            }
            return new Formula(CARD, args.toArray(new Formula[0]), null, min, Math.min(max, args.size()));
        }

        private int intArg(Cursor c) throws MocaException {
            c.ws();
            if (c.atEnd() || !Character.isDigit(c.peek())) {
                throw c.error("integer expected");
            }
            return c.integer();
        }

        // ------------------------------------------------------------------------ laws

        /** A law: {@code factor(f, law)}, a keyword and its parameters, or an expression (constant q). */
        private Law law(Cursor c, Set<String> stop) throws MocaException {
            c.ws();
            int line = c.line;
            int save = c.pos;
            String word = c.word();
            if ("factor".equals(word)) {
                c.ws();
                if (c.eat('(')) {
                    Expr f = expression(c, false);
                    if (!c.eat(',')) {
                        throw c.error("',' expected in factor(f, law)");
                    }
                    Law inner = law(c, stop);
                    if (!c.eat(')')) {
                        throw c.error("')' expected at the end of factor(f, law)");
                    }
                    if (inner.kind == MARKOV) {
                        throw MocaMessages.lineError(line, "dag_law_refused", "factor(f, " + inner.keyword + ")", "",
                            MocaMessages.text("dag_factor_markov"));
                    }
                    return inner.scale(f);
                }
            }
            if (word != null) {
                if (REFUSED.containsKey(word)) {
                    throw MocaMessages.lineError(line, "dag_law_refused", word, "", REFUSED.get(word));
                }
                int[] def = LAWS.get(word);
                if (def != null) {
                    List<Expr> args = arguments(c, stop);
                    if (args.size() < def[1] || args.size() > def[2]) {
                        throw MocaMessages.lineError(line, "law_params", word,
                            def[1] == def[2] ? String.valueOf(def[1]) : def[1] + ".." + (def[2] == Integer.MAX_VALUE ? "n" : def[2]),
                            args.size());
                    }
                    return new Law(word, def[0], args.toArray(new Expr[0]), null, line);
                }
                c.ws();
                if (!_paramNames.contains(word) && !CONSTANT_WORDS.contains(word) && !c.peekIs('(')
                    && !DEVIATES.contains(word)) {
                    throw MocaMessages.lineError(line, "unknown_law", word);
                }
            }
            c.pos = save;
            Expr q = expression(c, true);
            return new Law("constant", FIXED, new Expr[] {q}, null, line);
        }

        /** The parameters of a law, up to the end, ')', '}' or a stop word. */
        private List<Expr> arguments(Cursor c, Set<String> stop) throws MocaException {
            List<Expr> args = new ArrayList<Expr>();
            while (true) {
                c.ws();
                if (c.atEnd() || c.peekIs(')') || c.peekIs('}')) {
                    break;
                }
                String w = c.peekWord();
                if (w != null && stop.contains(w) && !_paramNames.contains(w)) {
                    break;
                }
                args.add(expression(c, true));
                c.eat(',');
            }
            return args;
        }

        // ------------------------------------------------------------------------ expressions

        private static final Set<String> CONSTANT_WORDS = new HashSet<String>(Arrays.asList("pi", "Infinity",
            "infinity", "inf", "NaN", "true", "false", "mission-time"));

        /** argMode: in a list of parameters separated by blanks, "a -b" is two parameters, "a - b" one. */
        private Expr expression(Cursor c, boolean argMode) throws MocaException {
            Expr e = term(c, argMode);
            while (true) {
                boolean blank = c.ws();
                if (c.atEnd()) {
                    break;
                }
                char ch = c.peek();
                if (ch != '+' && ch != '-') {
                    break;
                }
                if (argMode && blank && c.pos + 1 < c.text.length() && !Character.isWhitespace(c.text.charAt(c.pos + 1))) {
                    break;
                }
                c.pos++;
                e = new Op(c.line, ch, e, term(c, argMode));
            }
            return e;
        }

        private Expr term(Cursor c, boolean argMode) throws MocaException {
            Expr e = power(c, argMode);
            while (true) {
                c.ws();
                if (c.lookingAt("**")) {
                    break;
                }
                if (c.eat('*')) {
                    e = new Op(c.line, '*', e, power(c, argMode));
                } else if (c.eat('/')) {
                    e = new Op(c.line, '/', e, power(c, argMode));
                } else {
                    break;
                }
            }
            return e;
        }

        private Expr power(Cursor c, boolean argMode) throws MocaException {
            Expr base = unary(c, argMode);
            c.ws();
            if (c.lookingAt("**")) {
                c.pos += 2;
                return new Op(c.line, '^', base, power(c, argMode));
            }
            if (c.eat('^')) {
                return new Op(c.line, '^', base, power(c, argMode));
            }
            return base;
        }

        private Expr unary(Cursor c, boolean argMode) throws MocaException {
            c.ws();
            if (c.eat('-')) {
                return new Op(c.line, 'n', unary(c, argMode), null);
            }
            if (c.eat('+')) {
                return unary(c, argMode);
            }
            return primary(c);
        }

        private Expr primary(Cursor c) throws MocaException {
            c.ws();
            if (c.atEnd()) {
                throw c.error("expression expected");
            }
            int line = c.line;
            char ch = c.peek();
            if (ch == '(') {
                c.pos++;
                Expr e = expression(c, false);
                if (!c.eat(')')) {
                    throw c.error("')' expected in an expression");
                }
                return e;
            }
            if (Character.isDigit(ch) || ch == '.') {
                return new Num(line, c.number());
            }
            if (ch == '\'' || ch == '`') {
                return _dag.new Param(line, c.name());
            }
            if (!(Character.isLetter(ch) || ch == '_')) {
                throw c.error("expression expected");
            }
            if (c.lookingAtWord("mission-time")) {
                c.pos += "mission-time".length();
                return new Num(line, _dag.missionTime);
            }
            String word = c.identifier(_paramNames);
            switch (word) {
                case "pi":
                    return new Num(line, Math.PI);
                case "Infinity":
                case "infinity":
                case "inf":
                    return new Num(line, Double.POSITIVE_INFINITY);
                case "NaN":
                    return new Num(line, Double.NaN);
                case "true":
                    return new Num(line, 1);
                case "false":
                    return new Num(line, 0);
                default:
                    break;
            }
            if (_paramNames.contains(word)) {
                return _dag.new Param(line, word);
            }
            int after = c.pos;
            boolean blank = c.ws();
            if (c.peekIs('(')) {
                if (FUNCTIONS.contains(word)) {
                    c.pos++;
                    Expr[] args = callArguments(c);
                    int n = args.length;
                    boolean ok = word.equals("min") || word.equals("max") ? n >= 1
                        : n == (word.equals("pow") ? 2 : word.equals("if") ? 3 : 1);
                    if (!ok) {
                        throw c.error("wrong number of arguments for " + word);
                    }
                    return new Call(line, word, args);
                }
                if (DEVIATES.contains(word)) {
                    c.pos++;
                    return new Deviate(line, word, callArguments(c));
                }
                throw MocaMessages.lineError(line, "unknown_function", word);
            }
            if (DEVIATES.contains(word) && blank && !c.atEnd() && startsOperand(c.peek())) {
                // "lognormal median, EF": parameters separated by commas
                List<Expr> args = new ArrayList<Expr>();
                args.add(expression(c, true));
                while (true) {
                    int save = c.pos;
                    c.ws();
                    if (!c.eat(',')) {
                        c.pos = save;
                        break;
                    }
                    args.add(expression(c, true));
                }
                return new Deviate(line, word, args.toArray(new Expr[0]));
            }
            // a parameter defined elsewhere (an error when it is evaluated and still unknown)
            c.pos = after;
            return _dag.new Param(line, word);
        }

        private static boolean startsOperand(char ch) {
            return Character.isDigit(ch) || ch == '.' || ch == '(' || ch == '\'' || ch == '`'
                || Character.isLetter(ch) || ch == '-' || ch == '+';
        }

        private Expr[] callArguments(Cursor c) throws MocaException {
            List<Expr> args = new ArrayList<Expr>();
            c.ws();
            if (c.eat(')')) {
                return new Expr[0];
            }
            do {
                args.add(expression(c, false));
            } while (c.eat(','));
            if (!c.eat(')')) {
                throw c.error("')' expected at the end of the arguments");
            }
            return args.toArray(new Expr[0]);
        }
    }

    /** Reading position in a statement (its line is the line of its first character). */
    private static final class Cursor {
        final String text;
        final int line;
        int pos;

        Cursor(String text, int line) {
            this.text = text;
            this.line = line;
        }

        MocaException error(String message) {
            String rest = rest();
            if (rest.length() > 40) {
                rest = rest.substring(0, 37) + "...";
            }
            return MocaMessages.lineError(line, "dag_error", message + (rest.isEmpty() ? "" : " at: " + rest));
        }

        boolean ws() {
            int start = pos;
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            return pos > start || (pos > 0 && pos <= text.length() && Character.isWhitespace(text.charAt(pos - 1)));
        }

        boolean atEnd() {
            return pos >= text.length();
        }

        char peek() {
            return text.charAt(pos);
        }

        boolean peekIs(char c) {
            return pos < text.length() && text.charAt(pos) == c;
        }

        boolean lookingAt(String t) {
            return text.startsWith(t, pos);
        }

        boolean lookingAtWord(String w) {
            if (!text.startsWith(w, pos)) {
                return false;
            }
            int end = pos + w.length();
            return end >= text.length() || !isNameChar(text.charAt(end), true);
        }

        boolean eat(char c) {
            ws();
            if (peekIs(c)) {
                pos++;
                return true;
            }
            return false;
        }

        String rest() {
            return text.substring(Math.min(pos, text.length())).trim();
        }

        static boolean isNameChar(char c, boolean dash) {
            return Character.isLetterOrDigit(c) || c == '_' || c == '.' || (dash && c == '-');
        }

        /** End of the identifier at the position (a '-' continues it when a name character follows). */
        private int identifierEnd(boolean dash) {
            int p = pos;
            if (p >= text.length() || !(Character.isLetter(text.charAt(p)) || text.charAt(p) == '_')) {
                return p;
            }
            p++;
            while (p < text.length()) {
                char c = text.charAt(p);
                if (c == '-' && dash) {
                    if (p + 1 < text.length() && isNameChar(text.charAt(p + 1), false)) {
                        p++;
                        continue;
                    }
                    break;
                }
                if (!isNameChar(c, false)) {
                    break;
                }
                p++;
            }
            return p;
        }

        /** A name of variable: identifier (with '.' and '-') or quoted text ('...' or `...`). */
        String name() throws MocaException {
            if (pos >= text.length()) {
                return null;
            }
            char c = text.charAt(pos);
            if (c == '\'' || c == '`') {
                int end = text.indexOf(c, pos + 1);
                if (end < 0) {
                    throw MocaMessages.lineError(line, "unclosed_quote");
                }
                String n = text.substring(pos + 1, end);
                pos = end + 1;
                return n;
            }
            int end = identifierEnd(true);
            if (end == pos) {
                return null;
            }
            String n = text.substring(pos, end);
            pos = end;
            return n;
        }

        /** A key word (letters, digits, '_', '-'), null when none. */
        String word() {
            int end = identifierEnd(true);
            if (end == pos) {
                return null;
            }
            String w = text.substring(pos, end);
            pos = end;
            return w;
        }

        String peekWord() {
            int save = pos;
            String w = word();
            pos = save;
            return w;
        }

        /** An identifier of an expression: with '-' only when that makes a known parameter. */
        String identifier(Set<String> params) {
            int withDash = identifierEnd(true);
            String w = text.substring(pos, withDash);
            if (!params.contains(w) && !LAWS.containsKey(w)) {
                withDash = identifierEnd(false);
                w = text.substring(pos, withDash);
            }
            pos = withDash;
            return w;
        }

        int integer() {
            int start = pos;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            return Integer.parseInt(text.substring(start, pos));
        }

        double number() throws MocaException {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
                int p = pos + 1;
                if (p < text.length() && (text.charAt(p) == '+' || text.charAt(p) == '-')) {
                    p++;
                }
                if (p < text.length() && Character.isDigit(text.charAt(p))) {
                    pos = p;
                    while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                        pos++;
                    }
                }
            }
            try {
                return Double.parseDouble(text.substring(start, pos));
            } catch (NumberFormatException e) {
                throw MocaMessages.lineError(line, "bad_number", text.substring(start, pos));
            }
        }
    }
}
