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
 * The code language of guards, assignments, definitions and law parameters: syntax tree, parser,
 * evaluation and name check. The grammar is given at the top of MocaNetReader (section 1).
 */
final class MocaCode {

    private MocaCode() {
    }

    // =========================================================================================
    // Context of an evaluation
    // =========================================================================================

    /** What an evaluation reads and writes. */
    interface Ctx {
        double readVar(VarNode n) throws MocaException;

        double readTab(TabNode n, int idx1) throws MocaException;

        int tabSize(String name, Node at) throws MocaException;

        double readPlace(PlaceNode n) throws MocaException;

        void writeVar(String name, double v, Node at) throws MocaException;

        void writeTab(String name, int idx1, double v, Node at) throws MocaException;

        double time();

        double story();

        /** Random draw: kind 0 random(), 1 unif(a,b), 2 norm(m,sd), 3 nlog(mean,EF). */
        double random(CallNode at, int kind, double[] args) throws MocaException;

        int maxWhile();
    }

    /** What a check of the names sees. */
    interface Checker {
        void var(VarNode n) throws MocaException;

        void tab(String name, Node at) throws MocaException;

        void place(PlaceNode n) throws MocaException;

        void assignVar(String name, Node at) throws MocaException;

        void assignTab(String name, Node at) throws MocaException;
    }

    // =========================================================================================
    // Expressions
    // =========================================================================================

    abstract static class Node {
        final int line;
        final int col;

        Node(MocaLexer.Token t) {
            line = t.line;
            col = t.col;
        }

        abstract double eval(Ctx c) throws MocaException;

        abstract void check(Checker c) throws MocaException;

        /** True when the node or one of its children draws at random or reads the time. */
        abstract boolean isVolatile();

        MocaException error(String key, Object... args) {
            return MocaMessages.error(line, col, key, args);
        }
    }

    static final class NumNode extends Node {
        final double value;

        NumNode(MocaLexer.Token t, double v) {
            super(t);
            value = v;
        }

        double eval(Ctx c) {
            return value;
        }

        void check(Checker c) {
        }

        boolean isVolatile() {
            return false;
        }
    }

    static final class VarNode extends Node {
        final String name;
        /** Index of the variable in the net that owns this node, found on first use. */
        int slot = -1;

        VarNode(MocaLexer.Token t) {
            super(t);
            name = t.text;
        }

        double eval(Ctx c) throws MocaException {
            return c.readVar(this);
        }

        void check(Checker c) throws MocaException {
            c.var(this);
        }

        boolean isVolatile() {
            return false;
        }
    }

    static final class TabNode extends Node {
        final String name;
        final Node index;
        int slot = -1;

        TabNode(MocaLexer.Token t, Node index) {
            super(t);
            name = t.text;
            this.index = index;
        }

        double eval(Ctx c) throws MocaException {
            double i = index.eval(c);
            return c.readTab(this, (int) Math.floor(i + 1e-9));
        }

        void check(Checker c) throws MocaException {
            c.tab(name, this);
            index.check(c);
        }

        boolean isVolatile() {
            return index.isVolatile();
        }
    }

    static final class SizeNode extends Node {
        final String name;

        SizeNode(MocaLexer.Token t) {
            super(t);
            name = t.text;
        }

        double eval(Ctx c) throws MocaException {
            return c.tabSize(name, this);
        }

        void check(Checker c) throws MocaException {
            c.tab(name, this);
        }

        boolean isVolatile() {
            return false;
        }
    }

    static final class PlaceNode extends Node {
        final int id;
        int slot = -1;

        PlaceNode(MocaLexer.Token t) {
            super(t);
            id = (int) t.num;
        }

        double eval(Ctx c) throws MocaException {
            return c.readPlace(this);
        }

        void check(Checker c) throws MocaException {
            c.place(this);
        }

        boolean isVolatile() {
            return false;
        }
    }

    static final class UnaryNode extends Node {
        final String op;
        final Node arg;

        UnaryNode(MocaLexer.Token t, Node arg) {
            super(t);
            op = t.text;
            this.arg = arg;
        }

        double eval(Ctx c) throws MocaException {
            double v = arg.eval(c);
            if (op.equals("-")) {
                return -v;
            }
            if (op.equals("!")) {
                return v == 0 ? 1 : 0;
            }
            return v;
        }

        void check(Checker c) throws MocaException {
            arg.check(c);
        }

        boolean isVolatile() {
            return arg.isVolatile();
        }
    }

    static final class BinNode extends Node {
        final String op;
        final Node a;
        final Node b;

        BinNode(MocaLexer.Token t, Node a, Node b) {
            super(t);
            String o = t.text;
            op = o.equals("&&") ? "&" : o.equals("||") ? "|" : o;
            this.a = a;
            this.b = b;
        }

        double eval(Ctx c) throws MocaException {
            double x = a.eval(c);
            switch (op) {
                case "&":
                    return (x != 0 && b.eval(c) != 0) ? 1 : 0;
                case "|":
                    return (x != 0 || b.eval(c) != 0) ? 1 : 0;
                default:
                    break;
            }
            double y = b.eval(c);
            switch (op) {
                case "+":
                    return x + y;
                case "-":
                    return x - y;
                case "*":
                    return x * y;
                case "/":
                    return x / y;
                case "%":
                    return x % y;
                case "==":
                    return x == y ? 1 : 0;
                case "!=":
                    return x != y ? 1 : 0;
                case "<":
                    return x < y ? 1 : 0;
                case "<=":
                    return x <= y ? 1 : 0;
                case ">":
                    return x > y ? 1 : 0;
                case ">=":
                    return x >= y ? 1 : 0;
                default:
                    throw error("bad_char", op);
            }
        }

        void check(Checker c) throws MocaException {
            a.check(c);
            b.check(c);
        }

        boolean isVolatile() {
            return a.isVolatile() || b.isVolatile();
        }
    }

    static final class CallNode extends Node {
        final String name;
        final Node[] args;
        final Func func;

        CallNode(MocaLexer.Token t, Func f, Node[] args) {
            super(t);
            name = t.text;
            func = f;
            this.args = args;
        }

        double eval(Ctx c) throws MocaException {
            if (func.code == F_ITE) {
                return args[0].eval(c) != 0 ? args[1].eval(c) : args[2].eval(c);
            }
            double[] v = new double[args.length];
            for (int i = 0; i < args.length; i++) {
                v[i] = args[i].eval(c);
            }
            return func.apply(this, c, v);
        }

        void check(Checker c) throws MocaException {
            for (Node a : args) {
                a.check(c);
            }
        }

        boolean isVolatile() {
            if (func.isVolatile) {
                return true;
            }
            for (Node a : args) {
                if (a.isVolatile()) {
                    return true;
                }
            }
            return false;
        }
    }

    // =========================================================================================
    // Built-in functions
    // =========================================================================================

    static final int F_ITE = 0;
    static final int F_MIN = 1;
    static final int F_MAX = 2;
    static final int F_ABS = 3;
    static final int F_POW = 4;
    static final int F_EXP = 5;
    static final int F_LOG = 6;
    static final int F_LOG10 = 7;
    static final int F_SQRT = 8;
    static final int F_FLOOR = 9;
    static final int F_CEIL = 10;
    static final int F_ROUND = 11;
    static final int F_INT = 12;
    static final int F_FLOAT = 13;
    static final int F_BOOL = 14;
    static final int F_TIME = 15;
    static final int F_STORY = 16;
    static final int F_RANDOM = 17;
    static final int F_UNIF = 18;
    static final int F_NORM = 19;
    static final int F_NLOG = 20;
    static final int F_MOD = 21;
    static final int F_SIN = 22;
    static final int F_COS = 23;
    static final int F_CRC = 24;
    static final int F_CRC_A = 25;

    /**
     * Check value of a list of values (crc, crc_a): a whole number below 2^52 that changes when one
     * of the values changes; crc_a(p, x1, ...) first rounds each value to p significant digits, so
     * that changes below that precision leave it unchanged.
     */
    static double crc(double[] v, int from, int digits) {
        long h = 1125899906842597L;
        for (int i = from; i < v.length; i++) {
            double x = v[i];
            if (digits > 0 && x != 0 && !Double.isNaN(x) && !Double.isInfinite(x)) {
                x = new java.math.BigDecimal(x).round(new java.math.MathContext(digits)).doubleValue();
            }
            if (x == 0) {
                x = 0.0; // -0.0 and 0.0 give the same value
            }
            h = 31 * h + Double.doubleToLongBits(x);
            h ^= (h >>> 29);
        }
        return (double) (h & ((1L << 52) - 1));
    }

    /** A built-in function. */
    static final class Func {
        final String name;
        final int code;
        final int minArgs;
        final int maxArgs;
        final boolean isVolatile;
        final String signature;
        final String descEn;
        final String descFr;

        Func(String name, int code, int minArgs, int maxArgs, boolean vol, String signature,
             String descEn, String descFr) {
            this.name = name;
            this.code = code;
            this.minArgs = minArgs;
            this.maxArgs = maxArgs;
            this.isVolatile = vol;
            this.signature = signature;
            this.descEn = descEn;
            this.descFr = descFr;
        }

        double apply(CallNode at, Ctx c, double[] v) throws MocaException {
            switch (code) {
                case F_MIN: {
                    double m = v[0];
                    for (double x : v) {
                        m = Math.min(m, x);
                    }
                    return m;
                }
                case F_MAX: {
                    double m = v[0];
                    for (double x : v) {
                        m = Math.max(m, x);
                    }
                    return m;
                }
                case F_ABS:
                    return Math.abs(v[0]);
                case F_POW:
                    return Math.pow(v[0], v[1]);
                case F_EXP:
                    return Math.exp(v[0]);
                case F_LOG:
                    return Math.log(v[0]);
                case F_LOG10:
                    return Math.log10(v[0]);
                case F_SQRT:
                    return Math.sqrt(v[0]);
                case F_FLOOR:
                    return Math.floor(v[0]);
                case F_CEIL:
                    return Math.ceil(v[0]);
                case F_ROUND:
                    return Math.floor(v[0] + 0.5);
                case F_INT:
                    return (v[0] < 0) ? Math.ceil(v[0]) : Math.floor(v[0]);
                case F_FLOAT:
                    return v[0];
                case F_BOOL:
                    return v[0] != 0 ? 1 : 0;
                case F_MOD:
                    return v[0] % v[1];
                case F_SIN:
                    return Math.sin(v[0]);
                case F_COS:
                    return Math.cos(v[0]);
                case F_CRC:
                    return crc(v, 0, 0);
                case F_CRC_A:
                    return crc(v, 1, Math.max(1, (int) v[0]));
                case F_TIME:
                    return c.time();
                case F_STORY:
                    return c.story();
                case F_RANDOM:
                    return c.random(at, 0, v);
                case F_UNIF:
                    return v.length == 0 ? c.random(at, 0, v) : c.random(at, 1, v);
                case F_NORM:
                    return c.random(at, 2, v);
                case F_NLOG:
                    return c.random(at, 3, v);
                default:
                    throw at.error("unknown_function", name);
            }
        }

        String desc() {
            return MocaMessages.isFrench() ? descFr : descEn;
        }
    }

    static final Map<String, Func> FUNCS = new LinkedHashMap<String, Func>();

    private static void f(String name, int code, int min, int max, boolean vol, String sig, String en, String fr) {
        FUNCS.put(name, new Func(name, code, min, max, vol, sig, en, fr));
    }

    static {
        f("ite", F_ITE, 3, 3, false, "ite(c, a, b)", "a if c is true, else b", "a si c est vrai, sinon b");
        f("min", F_MIN, 1, 64, false, "min(a, b, ...)", "smallest of the values", "plus petite des valeurs");
        f("max", F_MAX, 1, 64, false, "max(a, b, ...)", "largest of the values", "plus grande des valeurs");
        f("abs", F_ABS, 1, 1, false, "abs(x)", "absolute value", "valeur absolue");
        f("pow", F_POW, 2, 2, false, "pow(x, y)", "x to the power y", "x puissance y");
        f("exp", F_EXP, 1, 1, false, "exp(x)", "exponential", "exponentielle");
        f("log", F_LOG, 1, 1, false, "log(x)", "natural logarithm", "logarithme n\u00e9p\u00e9rien");
        f("log10", F_LOG10, 1, 1, false, "log10(x)", "decimal logarithm", "logarithme d\u00e9cimal");
        f("sqrt", F_SQRT, 1, 1, false, "sqrt(x)", "square root", "racine carr\u00e9e");
        f("floor", F_FLOOR, 1, 1, false, "floor(x)", "largest integer not above x", "partie enti\u00e8re inf\u00e9rieure");
        f("ceil", F_CEIL, 1, 1, false, "ceil(x)", "smallest integer not below x", "partie enti\u00e8re sup\u00e9rieure");
        f("round", F_ROUND, 1, 1, false, "round(x)", "nearest integer", "entier le plus proche");
        f("int", F_INT, 1, 1, false, "int(x)", "x truncated toward zero", "x tronqu\u00e9 vers z\u00e9ro");
        f("float", F_FLOAT, 1, 1, false, "float(x)", "x as a real", "x en r\u00e9el");
        f("bool", F_BOOL, 1, 1, false, "bool(x)", "1 if x is not zero, else 0", "1 si x est non nul, sinon 0");
        f("mod", F_MOD, 2, 2, false, "mod(x, y)", "remainder of x divided by y", "reste de x divis\u00e9 par y");
        f("sin", F_SIN, 1, 1, false, "sin(x)", "sine", "sinus");
        f("cos", F_COS, 1, 1, false, "cos(x)", "cosine", "cosinus");
        f("crc", F_CRC, 1, 1000000, false, "crc(x1, x2, ...)", "check value of the values (changes when one of them changes)",
            "valeur de contr\u00f4le des valeurs (change quand l''une d''elles change)");
        f("crc_a", F_CRC_A, 2, 1000000, false, "crc_a(p, x1, x2, ...)", "check value of the values rounded to p significant digits",
            "valeur de contr\u00f4le des valeurs arrondies \u00e0 p chiffres significatifs");
        f("time", F_TIME, 0, 0, true, "time()", "current simulated time (hours)", "date courante simul\u00e9e (heures)");
        f("story", F_STORY, 0, 0, true, "story()", "number of the current history, from 1", "num\u00e9ro de l''histoire courante, depuis 1");
        f("random", F_RANDOM, 0, 0, true, "random()", "uniform draw in [0, 1)", "tirage uniforme dans [0, 1)");
        f("unif", F_UNIF, 0, 2, true, "unif(a, b)", "uniform draw in [a, b]", "tirage uniforme dans [a, b]");
        f("norm", F_NORM, 2, 2, true, "norm(mean, sd)", "normal draw", "tirage normal");
        f("nlog", F_NLOG, 2, 2, true, "nlog(mean, EF)", "log-normal draw of given mean and error factor",
            "tirage log-normal de moyenne et facteur d''erreur donn\u00e9s");
    }

    // =========================================================================================
    // Statements
    // =========================================================================================

    abstract static class Stmt {
        final int line;
        final int col;

        Stmt(MocaLexer.Token t) {
            line = t.line;
            col = t.col;
        }

        abstract void exec(Ctx c) throws MocaException;

        abstract void check(Checker c, Scope s) throws MocaException;
    }

    /** Names declared in sequential code (locals). */
    static final class Scope {
        final Scope parent;
        final Map<String, Boolean> names = new HashMap<String, Boolean>();

        Scope(Scope parent) {
            this.parent = parent;
        }

        boolean has(String n) {
            return names.containsKey(n) || (parent != null && parent.has(n));
        }

        Boolean isTable(String n) {
            Boolean b = names.get(n);
            if (b != null) {
                return b;
            }
            return parent == null ? null : parent.isTable(n);
        }
    }

    /** {@code x = e} or {@code T[i] = e}. */
    static final class AssignStmt extends Stmt {
        final String name;
        final Node index;
        final Node value;
        /** The assigned name, where the errors about it are placed. */
        final Node target;

        AssignStmt(MocaLexer.Token t, Node index, Node value) {
            super(t);
            name = t.text;
            this.index = index;
            this.value = value;
            target = new VarNode(t);
        }

        void exec(Ctx c) throws MocaException {
            double v = value.eval(c);
            write(c, v, index == null ? 0 : (int) Math.floor(index.eval(c) + 1e-9));
        }

        void write(Ctx c, double v, int idx) throws MocaException {
            if (index == null) {
                c.writeVar(name, v, target);
            } else {
                c.writeTab(name, idx, v, target);
            }
        }

        void check(Checker c, Scope s) throws MocaException {
            if (s == null || !s.has(name)) {
                if (index == null) {
                    c.assignVar(name, target);
                } else {
                    c.assignTab(name, target);
                }
            }
            if (index != null) {
                index.check(scoped(c, s));
            }
            value.check(scoped(c, s));
        }
    }

    /** Parallel assignments: all right-hand sides first, then all writes. */
    static final class ParallelStmt extends Stmt {
        final List<AssignStmt> list;

        ParallelStmt(MocaLexer.Token t, List<AssignStmt> list) {
            super(t);
            this.list = list;
        }

        void exec(Ctx c) throws MocaException {
            int n = list.size();
            double[] v = new double[n];
            int[] idx = new int[n];
            for (int i = 0; i < n; i++) {
                AssignStmt a = list.get(i);
                v[i] = a.value.eval(c);
                idx[i] = a.index == null ? 0 : (int) Math.floor(a.index.eval(c) + 1e-9);
            }
            for (int i = 0; i < n; i++) {
                list.get(i).write(c, v[i], idx[i]);
            }
        }

        void check(Checker c, Scope s) throws MocaException {
            for (AssignStmt a : list) {
                a.check(c, s);
            }
        }
    }

    /** Statements in order, with their own local names. */
    static final class BlockStmt extends Stmt {
        final List<Stmt> list;

        BlockStmt(MocaLexer.Token t, List<Stmt> list) {
            super(t);
            this.list = list;
        }

        void exec(Ctx c) throws MocaException {
            LocalCtx lc = (c instanceof LocalCtx) ? new LocalCtx(c, (LocalCtx) c) : new LocalCtx(c, null);
            for (Stmt st : list) {
                st.exec(lc);
            }
        }

        void check(Checker c, Scope s) throws MocaException {
            Scope inner = new Scope(s);
            for (Stmt st : list) {
                st.check(c, inner);
            }
        }
    }

    /** {@code float x = e;} or {@code float T[n];} in sequential code. */
    static final class DeclStmt extends Stmt {
        final String name;
        final int type;
        final int size;
        final Node init;

        DeclStmt(MocaLexer.Token t, int type, int size, Node init) {
            super(t);
            name = t.text;
            this.type = type;
            this.size = size;
            this.init = init;
        }

        void exec(Ctx c) throws MocaException {
            LocalCtx lc = (LocalCtx) c;
            if (size >= 0) {
                lc.tabs.put(name, new double[size]);
                lc.types.put(name, type);
            } else {
                double v = init == null ? 0 : init.eval(c);
                lc.types.put(name, type);
                lc.vars.put(name, MocaNet.convert(type, v));
            }
        }

        void check(Checker c, Scope s) throws MocaException {
            if (init != null) {
                init.check(scoped(c, s));
            }
            s.names.put(name, size >= 0);
        }
    }

    static final class IfStmt extends Stmt {
        final Node cond;
        final Stmt then;
        final Stmt otherwise;

        IfStmt(MocaLexer.Token t, Node cond, Stmt then, Stmt otherwise) {
            super(t);
            this.cond = cond;
            this.then = then;
            this.otherwise = otherwise;
        }

        void exec(Ctx c) throws MocaException {
            if (cond.eval(c) != 0) {
                then.exec(c);
            } else if (otherwise != null) {
                otherwise.exec(c);
            }
        }

        void check(Checker c, Scope s) throws MocaException {
            cond.check(scoped(c, s));
            then.check(c, s);
            if (otherwise != null) {
                otherwise.check(c, s);
            }
        }
    }

    static final class WhileStmt extends Stmt {
        final Node cond;
        final Stmt body;

        WhileStmt(MocaLexer.Token t, Node cond, Stmt body) {
            super(t);
            this.cond = cond;
            this.body = body;
        }

        void exec(Ctx c) throws MocaException {
            int max = c.maxWhile();
            int turns = 0;
            while (cond.eval(c) != 0) {
                if (max > 0 && ++turns > max) {
                    throw MocaMessages.error(line, col, "while_loop", max);
                }
                body.exec(c);
            }
        }

        void check(Checker c, Scope s) throws MocaException {
            cond.check(scoped(c, s));
            body.check(c, s);
        }
    }

    /** A checker that lets local names through. */
    static Checker scoped(final Checker c, final Scope s) {
        if (s == null) {
            return c;
        }
        return new Checker() {
            public void var(VarNode n) throws MocaException {
                if (!s.has(n.name)) {
                    c.var(n);
                }
            }

            public void tab(String name, Node at) throws MocaException {
                if (!s.has(name)) {
                    c.tab(name, at);
                }
            }

            public void place(PlaceNode n) throws MocaException {
                c.place(n);
            }

            public void assignVar(String name, Node at) throws MocaException {
                if (!s.has(name)) {
                    c.assignVar(name, at);
                }
            }

            public void assignTab(String name, Node at) throws MocaException {
                if (!s.has(name)) {
                    c.assignTab(name, at);
                }
            }
        };
    }

    /** Local variables and tables of sequential code, over the context of the net. */
    static final class LocalCtx implements Ctx {
        final Ctx base;
        final LocalCtx outer;
        final Map<String, Double> vars = new HashMap<String, Double>();
        final Map<String, double[]> tabs = new HashMap<String, double[]>();
        final Map<String, Integer> types = new HashMap<String, Integer>();

        LocalCtx(Ctx base, LocalCtx outer) {
            this.base = (base instanceof LocalCtx) ? ((LocalCtx) base).root() : base;
            this.outer = outer;
        }

        Ctx root() {
            return base;
        }

        private LocalCtx ownerVar(String n) {
            for (LocalCtx l = this; l != null; l = l.outer) {
                if (l.vars.containsKey(n)) {
                    return l;
                }
            }
            return null;
        }

        private LocalCtx ownerTab(String n) {
            for (LocalCtx l = this; l != null; l = l.outer) {
                if (l.tabs.containsKey(n)) {
                    return l;
                }
            }
            return null;
        }

        public double readVar(VarNode n) throws MocaException {
            LocalCtx o = ownerVar(n.name);
            return o != null ? o.vars.get(n.name) : base.readVar(n);
        }

        public double readTab(TabNode n, int idx1) throws MocaException {
            LocalCtx o = ownerTab(n.name);
            if (o == null) {
                return base.readTab(n, idx1);
            }
            double[] t = o.tabs.get(n.name);
            if (idx1 < 1 || idx1 > t.length) {
                throw n.error("index_out", n.name, idx1, t.length);
            }
            return t[idx1 - 1];
        }

        public int tabSize(String name, Node at) throws MocaException {
            LocalCtx o = ownerTab(name);
            return o != null ? o.tabs.get(name).length : base.tabSize(name, at);
        }

        public double readPlace(PlaceNode n) throws MocaException {
            return base.readPlace(n);
        }

        public void writeVar(String name, double v, Node at) throws MocaException {
            LocalCtx o = ownerVar(name);
            if (o == null) {
                base.writeVar(name, v, at);
            } else {
                o.vars.put(name, MocaNet.convert(o.types.get(name), v));
            }
        }

        public void writeTab(String name, int idx1, double v, Node at) throws MocaException {
            LocalCtx o = ownerTab(name);
            if (o == null) {
                base.writeTab(name, idx1, v, at);
                return;
            }
            double[] t = o.tabs.get(name);
            if (idx1 < 1 || idx1 > t.length) {
                throw at.error("index_out", name, idx1, t.length);
            }
            t[idx1 - 1] = MocaNet.convert(o.types.get(name), v);
        }

        public double time() {
            return base.time();
        }

        public double story() {
            return base.story();
        }

        public double random(CallNode at, int kind, double[] args) throws MocaException {
            return base.random(at, kind, args);
        }

        public int maxWhile() {
            return base.maxWhile();
        }
    }

    // =========================================================================================
    // Parser
    // =========================================================================================

    /** Reads code from a list of tokens, from a given position. */
    static final class Parser {
        final List<MocaLexer.Token> toks;
        int pos;

        Parser(List<MocaLexer.Token> toks, int pos) {
            this.toks = toks;
            this.pos = pos;
        }

        MocaLexer.Token peek() {
            return toks.get(pos);
        }

        MocaLexer.Token peek(int k) {
            return toks.get(Math.min(pos + k, toks.size() - 1));
        }

        MocaLexer.Token next() {
            MocaLexer.Token t = toks.get(pos);
            if (t.type != MocaLexer.EOF) {
                pos++;
            }
            return t;
        }

        boolean accept(String op) {
            if (peek().is(op)) {
                pos++;
                return true;
            }
            return false;
        }

        MocaLexer.Token expect(String op) throws MocaException {
            MocaLexer.Token t = peek();
            if (!t.is(op)) {
                throw unexpected(t, "'" + op + "'");
            }
            return next();
        }

        MocaLexer.Token expectName() throws MocaException {
            MocaLexer.Token t = peek();
            if (t.type != MocaLexer.NAME) {
                throw unexpected(t, "name");
            }
            return next();
        }

        MocaException unexpected(MocaLexer.Token t, String expected) {
            return MocaMessages.error(t.line, t.col, "unexpected", t.toString(), expected);
        }

        Node expr() throws MocaException {
            Node a = and();
            while (peek().is("|") || peek().is("||")) {
                MocaLexer.Token op = next();
                a = new BinNode(op, a, and());
            }
            return a;
        }

        private Node and() throws MocaException {
            Node a = not();
            while (peek().is("&") || peek().is("&&")) {
                MocaLexer.Token op = next();
                a = new BinNode(op, a, not());
            }
            return a;
        }

        private Node not() throws MocaException {
            if (peek().is("!")) {
                MocaLexer.Token op = next();
                return new UnaryNode(op, not());
            }
            return cmp();
        }

        private Node cmp() throws MocaException {
            Node a = sum();
            MocaLexer.Token t = peek();
            if (t.is("==") || t.is("!=") || t.is("<") || t.is("<=") || t.is(">") || t.is(">=")) {
                next();
                a = new BinNode(t, a, sum());
            }
            return a;
        }

        private Node sum() throws MocaException {
            Node a = prod();
            while (peek().is("+") || peek().is("-")) {
                MocaLexer.Token op = next();
                a = new BinNode(op, a, prod());
            }
            return a;
        }

        private Node prod() throws MocaException {
            Node a = unary();
            while (peek().is("*") || peek().is("/") || peek().is("%")) {
                MocaLexer.Token op = next();
                a = new BinNode(op, a, unary());
            }
            return a;
        }

        private Node unary() throws MocaException {
            if (peek().is("-") || peek().is("+")) {
                MocaLexer.Token op = next();
                return new UnaryNode(op, unary());
            }
            if (peek().is("!")) {
                MocaLexer.Token op = next();
                return new UnaryNode(op, unary());
            }
            return primary();
        }

        private Node primary() throws MocaException {
            MocaLexer.Token t = peek();
            switch (t.type) {
                case MocaLexer.NUM:
                    next();
                    return new NumNode(t, t.num);
                case MocaLexer.PLACE:
                    next();
                    return new PlaceNode(t);
                case MocaLexer.NAME:
                    next();
                    if (!t.quoted && (t.text.equals("true") || t.text.equals("false"))) {
                        return new NumNode(t, t.text.equals("true") ? 1 : 0);
                    }
                    if (peek().is("[")) {
                        next();
                        Node idx = expr();
                        expect("]");
                        return new TabNode(t, idx);
                    }
                    if (peek().is(".") && peek(1).isWord("size")) {
                        next();
                        next();
                        expect("(");
                        expect(")");
                        return new SizeNode(t);
                    }
                    if (peek().is("(") && !t.quoted) {
                        Func f = FUNCS.get(t.text);
                        if (f == null) {
                            throw MocaMessages.error(t.line, t.col, "unknown_function", t.text);
                        }
                        next();
                        List<Node> args = new ArrayList<Node>();
                        if (!peek().is(")")) {
                            args.add(expr());
                            while (accept(",")) {
                                args.add(expr());
                            }
                        }
                        expect(")");
                        if (args.size() < f.minArgs || args.size() > f.maxArgs) {
                            String ar = f.minArgs == f.maxArgs ? String.valueOf(f.minArgs)
                                : f.minArgs + ".." + f.maxArgs;
                            throw MocaMessages.error(t.line, t.col, "bad_arity", f.name, ar, args.size());
                        }
                        if (f.code == F_UNIF && args.size() == 1) {
                            throw MocaMessages.error(t.line, t.col, "bad_arity", f.name, "0..2", 1);
                        }
                        return new CallNode(t, f, args.toArray(new Node[0]));
                    }
                    return new VarNode(t);
                case MocaLexer.OP:
                    if (t.is("(")) {
                        next();
                        Node e = expr();
                        expect(")");
                        return e;
                    }
                    break;
                default:
                    break;
            }
            throw unexpected(t, "expression");
        }

        /** {@code name = e} or {@code name[i] = e}. */
        AssignStmt assignment() throws MocaException {
            MocaLexer.Token name = expectName();
            Node idx = null;
            if (accept("[")) {
                idx = expr();
                expect("]");
            }
            expect("=");
            return new AssignStmt(name, idx, expr());
        }

        /**
         * Parallel assignments separated by commas (and by semicolons when semicolonToo), up to a
         * token for which stop says so.
         */
        ParallelStmt parallel(boolean semicolonToo, String stop) throws MocaException {
            MocaLexer.Token first = peek();
            List<AssignStmt> list = new ArrayList<AssignStmt>();
            while (!atEnd(stop)) {
                list.add(assignment());
                if (accept(",") || (semicolonToo && accept(";"))) {
                    continue;
                }
                if (!atEnd(stop)) {
                    throw unexpected(peek(), "',' or end");
                }
            }
            return new ParallelStmt(first, list);
        }

        private boolean atEnd(String stop) {
            MocaLexer.Token t = peek();
            return t.type == MocaLexer.EOF || (stop != null && t.is(stop));
        }

        /** Statements up to {@code stop} (not read) or the end of the tokens. */
        BlockStmt statements(String stop) throws MocaException {
            MocaLexer.Token first = peek();
            List<Stmt> list = new ArrayList<Stmt>();
            while (true) {
                while (accept(";")) {
                    // empty statements
                }
                if (atEnd(stop)) {
                    break;
                }
                Stmt st = statement();
                list.add(st);
                if (st instanceof IfStmt || st instanceof WhileStmt || st instanceof BlockStmt) {
                    continue;
                }
                if (!accept(";") && !atEnd(stop)) {
                    throw unexpected(peek(), "';'");
                }
            }
            return new BlockStmt(first, list);
        }

        private Stmt block() throws MocaException {
            if (peek().is("{")) {
                next();
                BlockStmt b = statements("}");
                expect("}");
                return b;
            }
            return statement();
        }

        private Stmt statement() throws MocaException {
            MocaLexer.Token t = peek();
            if (t.isWord("if")) {
                next();
                expect("(");
                Node c = expr();
                expect(")");
                Stmt then = block();
                Stmt other = null;
                int save = pos;
                while (accept(";")) {
                    // a ';' may stand between '}' and else
                }
                if (peek().isWord("else")) {
                    next();
                    other = block();
                } else {
                    pos = save;
                }
                return new IfStmt(t, c, then, other);
            }
            if (t.isWord("while")) {
                next();
                expect("(");
                Node c = expr();
                expect(")");
                return new WhileStmt(t, c, block());
            }
            if (t.is("{")) {
                next();
                BlockStmt b = statements("}");
                expect("}");
                return b;
            }
            int type = MocaNet.typeOf(t);
            if (type >= 0 && peek(1).type == MocaLexer.NAME) {
                next();
                MocaLexer.Token name = expectName();
                int size = -1;
                Node init = null;
                if (accept("[")) {
                    MocaLexer.Token n = next();
                    if (n.type != MocaLexer.NUM) {
                        throw unexpected(n, "size");
                    }
                    size = (int) n.num;
                    expect("]");
                } else if (accept("=")) {
                    init = expr();
                }
                return new DeclStmt(name, type, size, init);
            }
            return assignment();
        }
    }

    // =========================================================================================
    // Whole code of a target
    // =========================================================================================

    /** Code parsed for a target: an expression (targets 1, 2, 3, 5: a law parameter) or statements. */
    static final class Parsed {
        final Node expr;
        final Stmt stmt;

        Parsed(Node expr, Stmt stmt) {
            this.expr = expr;
            this.stmt = stmt;
        }
    }

    static boolean isStatementTarget(int target) {
        return target == 4 || target == 6 || target == 7;
    }

    /** Parses the whole code for a target; empty code gives an empty result. */
    static Parsed parse(String code, int target) throws MocaException {
        List<MocaLexer.Token> toks = MocaLexer.tokenize(code == null ? "" : code, 1, 1);
        Parser p = new Parser(toks, 0);
        if (p.peek().type == MocaLexer.EOF) {
            return new Parsed(null, null);
        }
        if (target == 4) {
            return new Parsed(null, p.parallel(true, null));
        }
        if (target == 6 || target == 7) {
            return new Parsed(null, p.statements(null));
        }
        Node e = p.expr();
        if (p.peek().type != MocaLexer.EOF) {
            throw p.unexpected(p.peek(), "end");
        }
        return new Parsed(e, null);
    }
}
