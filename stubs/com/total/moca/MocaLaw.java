/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

import java.util.List;

/**
 * A delay law or a firing law of a transition, as written in the net:
 * {@code export(p1; p2; ...)} (see MocaNetReader, section 2). A parameter is one expression or a
 * table (several expressions separated by commas).
 */
final class MocaLaw {
    // Delay laws
    static final int DRC = 0;
    static final int UNIF = 1;
    static final int TRI = 2;
    static final int WBL = 3;
    static final int NLOG = 4;
    static final int EXP = 5;
    static final int NORM = 6;
    static final int INF = 7;
    static final int EMP = 20;
    static final int HZR = 21;
    static final int HZRA = 22;
    // Firing laws
    static final int STD = 100;
    static final int PROB = 101;
    static final int SOL = 140;

    final int kind;
    final String export;
    /** Parameters: each one a list of expressions (one for a value, several for a table). */
    final MocaCode.Node[][] params;

    private MocaLaw(int kind, String export, MocaCode.Node[][] params) {
        this.kind = kind;
        this.export = export;
        this.params = params;
    }

    static final MocaLaw STD_FIRE = new MocaLaw(STD, "std", new MocaCode.Node[0][]);

    /** Builds a delay law (delay true) or a firing law from its export name and parameters. */
    static MocaLaw create(MocaLexer.Token at, boolean delay, List<MocaCode.Node[]> params)
            throws MocaException {
        String e = at.text;
        int kind;
        int[] counts;
        if (delay) {
            switch (e) {
                case "drc": kind = DRC; counts = new int[] {1}; break;
                case "unif": kind = UNIF; counts = new int[] {2}; break;
                case "tri": kind = TRI; counts = new int[] {3}; break;
                case "wbl": kind = WBL; counts = new int[] {2, 3}; break;
                case "nlog": kind = NLOG; counts = new int[] {2}; break;
                case "exp": kind = EXP; counts = new int[] {1}; break;
                case "norm": kind = NORM; counts = new int[] {2}; break;
                case "inf": kind = INF; counts = new int[] {0}; break;
                case "emp": kind = EMP; counts = new int[] {1}; break;
                case "hzr": kind = HZR; counts = new int[] {1}; break;
                case "hzra": kind = HZRA; counts = new int[] {4}; break;
                default:
                    throw MocaMessages.error(at.line, at.col, "unknown_law", e);
            }
        } else {
            switch (e) {
                case "std": kind = STD; counts = new int[] {0}; break;
                case "prob": kind = PROB; counts = new int[] {1}; break;
                case "sol": kind = SOL; counts = new int[] {0}; break;
                default:
                    throw MocaMessages.error(at.line, at.col, "unknown_law", e);
            }
        }
        boolean ok = false;
        for (int c : counts) {
            ok |= (c == params.size());
        }
        if (!ok) {
            throw MocaMessages.error(at.line, at.col, "law_params", e, counts[counts.length - 1], params.size());
        }
        return new MocaLaw(kind, e, params.toArray(new MocaCode.Node[0][]));
    }

    /** True when a parameter draws at random or reads the time: its value changes at each reading. */
    boolean hasVolatileParams() {
        for (MocaCode.Node[] p : params) {
            for (MocaCode.Node n : p) {
                if (n.isVolatile()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Values of the parameters: a table parameter gives its cells, a value parameter one cell. */
    double[][] values(MocaCode.Ctx c) throws MocaException {
        double[][] v = new double[params.length][];
        for (int i = 0; i < params.length; i++) {
            MocaCode.Node[] p = params[i];
            v[i] = new double[p.length];
            for (int j = 0; j < p.length; j++) {
                v[i][j] = p[j].eval(c);
            }
        }
        return v;
    }

    /** A delay of zero whatever the draw: the transition is instantaneous. */
    boolean isInstantaneous(MocaCode.Ctx c) throws MocaException {
        return kind == DRC && params[0].length == 1 && params[0][0].eval(c) == 0;
    }

    /** Mean of the delay for these parameter values (used to rescale a dynamic delay). */
    double mean(double[][] p) {
        switch (kind) {
            case DRC: return p[0][0];
            case UNIF: return (p[0][0] + p[1][0]) / 2;
            case TRI: return (p[0][0] + p[1][0] + p[2][0]) / 3;
            case WBL: return (p.length > 2 ? p[2][0] : 0) + p[0][0] * gamma1(1 + 1 / p[1][0]);
            case NLOG: return p[0][0];
            case EXP: return p[0][0] > 0 ? 1 / p[0][0] : Double.POSITIVE_INFINITY;
            case NORM: return p[0][0];
            default: return Double.NaN;
        }
    }

    /** Gamma function for x > 0 (Lanczos). */
    private static double gamma1(double x) {
        double[] g = {676.5203681218851, -1259.1392167224028, 771.32342877765313, -176.61502916214059,
            12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6, 1.5056327351493116e-7};
        if (x < 0.5) {
            return Math.PI / (Math.sin(Math.PI * x) * gamma1(1 - x));
        }
        x -= 1;
        double a = 0.99999999999980993;
        double t = x + 7.5;
        for (int i = 0; i < 8; i++) {
            a += g[i] / (x + i + 1);
        }
        return Math.sqrt(2 * Math.PI) * Math.pow(t, x + 0.5) * Math.exp(-t) * a;
    }

    /** Draws a delay (hours, +infinity for never) for these parameter values. */
    double draw(double[][] p, MocaRandom r, MocaLexer.Token at) throws MocaException {
        switch (kind) {
            case DRC:
                return check(p[0][0], at);
            case UNIF: {
                double a = p[0][0];
                double b = p[1][0];
                return check(a + (b - a) * r.nextDouble(), at);
            }
            case TRI: {
                double a = p[0][0];
                double m = p[1][0];
                double b = p[2][0];
                double u = r.nextDouble();
                if (b <= a) {
                    return check(a, at);
                }
                double fc = (m - a) / (b - a);
                double v = (u < fc) ? a + Math.sqrt(u * (b - a) * (m - a))
                    : b - Math.sqrt((1 - u) * (b - a) * (b - m));
                return check(v, at);
            }
            case WBL: {
                double eta = p[0][0];
                double beta = p[1][0];
                double g = p.length > 2 ? p[2][0] : 0;
                return check(g + eta * Math.pow(-Math.log(r.nextOpen()), 1 / beta), at);
            }
            case NLOG:
                return check(r.nextLogNormal(p[0][0], p[1][0]), at);
            case EXP: {
                double l = p[0][0];
                if (l <= 0) {
                    if (l < 0 || Double.isNaN(l)) {
                        throw MocaMessages.error(at.line, at.col, "bad_value", "lambda=" + l);
                    }
                    return Double.POSITIVE_INFINITY;
                }
                return -Math.log(r.nextOpen()) / l;
            }
            case NORM: {
                double m = p[0][0];
                double s = p[1][0];
                for (int i = 0; i < 10000; i++) {
                    double v = m + s * r.nextGaussian();
                    if (v >= 0) {
                        return v;
                    }
                }
                return 0;
            }
            case INF:
                return Double.POSITIVE_INFINITY;
            case EMP:
                return drawEmpiric(p[0], r.nextDouble());
            case HZR:
                return drawHazard(p[0], 1, false, Double.POSITIVE_INFINITY, -Math.log(r.nextOpen()));
            case HZRA: {
                double upTo = p[2][0];
                return drawPolynomialHazard(p[3], p[0][0], (int)p[1][0], upTo < 0 ? Double.POSITIVE_INFINITY : upTo,
                    -Math.log(r.nextOpen()));
            }
            default:
                throw MocaMessages.error(at.line, at.col, "unknown_law", export);
        }
    }

    private static double check(double v, MocaLexer.Token at) throws MocaException {
        if (Double.isNaN(v) || v < 0) {
            throw MocaMessages.error(at.line, at.col, "bad_value", "delay=" + v);
        }
        return v;
    }

    /** Inverse of the piecewise-linear CDF given as t1,F1,t2,F2,... */
    static double drawEmpiric(double[] tab, double u) {
        int n = tab.length / 2;
        if (n == 0) {
            return Double.POSITIVE_INFINITY;
        }
        if (u <= tab[1]) {
            return tab[0];
        }
        for (int i = 1; i < n; i++) {
            double f0 = tab[2 * i - 1];
            double f1 = tab[2 * i + 1];
            if (u <= f1) {
                double t0 = tab[2 * i - 2];
                double t1 = tab[2 * i];
                return (f1 == f0) ? t1 : t0 + (t1 - t0) * (u - f0) / (f1 - f0);
            }
        }
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Date where the cumulated hazard reaches e; hazard coef*h(t) with h read in t1,h1,t2,h2,...
     * (piecewise constant, or linear between the points), zero before t1, the last rate after tn
     * and up to upTo, zero after upTo.
     */
    static double drawHazard(double[] tab, double coef, boolean linear, double upTo, double e) {
        int n = tab.length / 2;
        double cum = 0;
        for (int i = 0; i < n; i++) {
            double t0 = tab[2 * i];
            double h0 = coef * tab[2 * i + 1];
            double t1 = (i + 1 < n) ? tab[2 * i + 2] : Double.POSITIVE_INFINITY;
            double h1 = (i + 1 < n && linear) ? coef * tab[2 * i + 3] : h0;
            if (t0 >= upTo) {
                break;
            }
            double end = Math.min(t1, upTo);
            if (end <= t0) {
                continue;
            }
            double len = end - t0;
            double slope = (linear && i + 1 < n && t1 > t0) ? (h1 - h0) / (t1 - t0) : 0;
            double area = h0 * len + slope * len * len / 2;
            if (cum + area >= e) {
                double need = e - cum;
                double x;
                if (Math.abs(slope) < 1e-300) {
                    x = (h0 > 0) ? need / h0 : len;
                } else {
                    double disc = h0 * h0 + 2 * slope * need;
                    x = (-h0 + Math.sqrt(Math.max(disc, 0))) / slope;
                }
                return t0 + Math.min(Math.max(x, 0), len);
            }
            cum += area;
        }
        return Double.POSITIVE_INFINITY;
    }

    /** Last fit of drawPolynomialHazard (table and order), kept while they do not change. */
    private double[] _fitTab;
    private int _fitOrder;
    private double[] _fitCoeffs;
    private double _fitScale;

    /**
     * Law 22 (hzra): date where the cumulated hazard reaches e, the hazard rate being
     * coef*max(0, P(t)) from 0 up to upTo (none after), P the least-squares polynomial of degree
     * order (1 to 5; 3 when not positive; at most the number of points - 1) through the table
     * points t1,h1,t2,h2,... (upTo < 0: no limit). The cumulated hazard is inverted numerically.
     */
    double drawPolynomialHazard(double[] tab, double coef, int order, double upTo, double e) {
        int n = tab.length / 2;
        if (n == 0 || !(coef > 0)) {
            return Double.POSITIVE_INFINITY;
        }
        if (order <= 0) {
            order = 3;
        }
        order = Math.min(order, n - 1);
        if (upTo < 0) {
            upTo = Double.POSITIVE_INFINITY;
        }
        if (_fitCoeffs == null || _fitOrder != order || !java.util.Arrays.equals(_fitTab, tab)) {
            double scale = 0;
            for (int i = 0; i < n; i++) {
                scale = Math.max(scale, Math.abs(tab[2 * i]));
            }
            _fitScale = (scale > 0) ? scale : 1;
            _fitCoeffs = fitPolynomial(tab, order, _fitScale);
            _fitOrder = order;
            _fitTab = tab.clone();
        }
        return invertPolynomialHazard(_fitCoeffs, _fitScale, coef, upTo, e);
    }

    /**
     * Least-squares polynomial of the given degree through the points (t_i, h_i) of t1,h1,t2,h2,...,
     * in the variable x = t / scale (Householder QR of the Vandermonde matrix).
     *
     * @return the coefficients, degree 0 first
     */
    static double[] fitPolynomial(double[] tab, int order, double scale) {
        int n = tab.length / 2;
        int m = order + 1;
        double[][] a = new double[n][m];
        double[] b = new double[n];
        for (int i = 0; i < n; i++) {
            double x = tab[2 * i] / scale;
            double pw = 1;
            for (int j = 0; j < m; j++) {
                a[i][j] = pw;
                pw *= x;
            }
            b[i] = tab[2 * i + 1];
        }
        for (int k = 0; k < m; k++) {
            double norm = 0;
            for (int i = k; i < n; i++) {
                norm += a[i][k] * a[i][k];
            }
            norm = Math.sqrt(norm);
            if (norm == 0) {
                continue;
            }
            double alpha = (a[k][k] > 0) ? -norm : norm;
            double[] v = new double[n];
            for (int i = k; i < n; i++) {
                v[i] = a[i][k];
            }
            v[k] -= alpha;
            double vv = 0;
            for (int i = k; i < n; i++) {
                vv += v[i] * v[i];
            }
            if (vv == 0) {
                continue;
            }
            for (int j = k; j < m; j++) {
                double d = 0;
                for (int i = k; i < n; i++) {
                    d += v[i] * a[i][j];
                }
                d = 2 * d / vv;
                for (int i = k; i < n; i++) {
                    a[i][j] -= d * v[i];
                }
            }
            double d = 0;
            for (int i = k; i < n; i++) {
                d += v[i] * b[i];
            }
            d = 2 * d / vv;
            for (int i = k; i < n; i++) {
                b[i] -= d * v[i];
            }
        }
        double[] c = new double[m];
        for (int k = m - 1; k >= 0; k--) {
            double s = b[k];
            for (int j = k + 1; j < m; j++) {
                s -= a[k][j] * c[j];
            }
            c[k] = (Math.abs(a[k][k]) < 1e-300) ? 0 : s / a[k][k];
        }
        return c;
    }

    /** coef*max(0, P(t / scale)), P of coefficients c (degree 0 first). */
    static double polynomialRate(double[] c, double scale, double coef, double t) {
        double x = t / scale;
        double v = 0;
        for (int j = c.length - 1; j >= 0; j--) {
            v = v * x + c[j];
        }
        return (v > 0) ? coef * v : 0;
    }

    /** Integral of the rate on [a, b] (composite Simpson, 16 panels). */
    private static double rateIntegral(double[] c, double scale, double coef, double a, double b) {
        int k = 16;
        double h = (b - a) / k;
        double sum = polynomialRate(c, scale, coef, a) + polynomialRate(c, scale, coef, b);
        for (int i = 1; i < k; i++) {
            sum += ((i % 2 == 1) ? 4 : 2) * polynomialRate(c, scale, coef, a + i * h);
        }
        return sum * h / 3;
    }

    /**
     * Date where the integral of the rate from 0 reaches e (+infinity when it does not before upTo,
     * or, without limit, when the rate stays null for good).
     */
    static double invertPolynomialHazard(double[] c, double scale, double coef, double upTo, double e) {
        double step = scale / 256;
        double t = 0;
        double cum = 0;
        int lead = c.length - 1;
        while (lead > 0 && c[lead] == 0) {
            lead--;
        }
        if (lead == 0 && !(c[0] > 0)) {
            return Double.POSITIVE_INFINITY;
        }
        // every real root of the polynomial is below this bound (Cauchy), in t
        double bound = 0;
        for (int j = 0; j < lead; j++) {
            bound = Math.max(bound, Math.abs(c[j] / c[lead]));
        }
        bound = (1 + bound) * scale;
        for (int iter = 0; iter < 1000000; iter++) {
            if (t >= upTo) {
                return Double.POSITIVE_INFINITY;
            }
            double end = Math.min(t + step, upTo);
            double area = rateIntegral(c, scale, coef, t, end);
            if (cum + area >= e) {
                double lo = t;
                double hi = end;
                for (int i = 0; i < 60 && hi - lo > 1e-12 * Math.max(1, hi); i++) {
                    double mid = (lo + hi) / 2;
                    if (cum + rateIntegral(c, scale, coef, t, mid) >= e) {
                        hi = mid;
                    } else {
                        lo = mid;
                    }
                }
                return hi;
            }
            cum += area;
            t = end;
            if (t > scale) {
                // beyond its roots the polynomial has the sign of its leading coefficient: a rate
                // null for good never reaches e
                if (t > bound && c[lead] < 0) {
                    return Double.POSITIVE_INFINITY;
                }
                step = Math.max(step, t / 64);
            }
        }
        return Double.POSITIVE_INFINITY;
    }
}
