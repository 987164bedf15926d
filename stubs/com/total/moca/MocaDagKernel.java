/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 * This file simulates the boolean models (the block "##parser Aralia" of a script).
 */
package com.total.moca;

import java.util.Arrays;

/**
 * One history of a boolean model ({@link MocaDag}): each leaf follows its failure law (a small
 * process drawn at random, see the table of laws at the top of MocaNetReader, section 7), the
 * gates are evaluated after each change, and each node keeps whether it has failed at least once
 * (the unreliability). The Monte Carlo loop ({@link MocaMonteCarlo}) sees it as a net whose
 * transition i is "leaf i changes".
 */
final class MocaDagKernel extends MocaKernel {
    private final MocaDag _dag;
    private final Leaf[] _leaves;
    private final boolean[] _value;
    private final boolean[] _once;
    private final MocaDag.Hist _hist = new MocaDag.Hist();

    MocaDagKernel(MocaNet net) {
        super(net);
        _dag = net.dag;
        _leaves = new Leaf[_dag.leafLaws.length];
        for (int i = 0; i < _leaves.length; i++) {
            _leaves[i] = newLeaf(_dag.leafLaws[i].kind);
        }
        _value = new boolean[_dag.nNodes];
        _once = new boolean[_dag.nNodes];
        _hist.rng = rng;
    }

    /** @return node failed now, or (once) failed at least once since the start of the history */
    boolean value(int node, boolean once) {
        return once ? _once[node] : _value[node];
    }

    @Override
    void initHistory(long storyNumber, long seed) throws MocaException {
        story = storyNumber;
        rng.setState(seed);
        time = 0;
        lastFireDate = Double.NaN;
        sameDateCount = 0;
        maxSameDate = 0;
        Arrays.fill(fired, 0);
        _hist.gen++;
        for (int i = 0; i < _leaves.length; i++) {
            double[] p = _dag.leafLaws[i].values(_hist, _dag.leafNames[i]);
            _leaves[i].init(p, rng);
        }
        evaluate();
        System.arraycopy(_value, 0, _once, 0, _value.length);
    }

    @Override
    double nextDate() {
        double min = Double.POSITIVE_INFINITY;
        for (Leaf l : _leaves) {
            if (l.next < min) {
                min = l.next;
            }
        }
        return min;
    }

    @Override
    int fireNext() throws MocaException {
        double d = Double.POSITIVE_INFINITY;
        int best = -1;
        for (int i = 0; i < _leaves.length; i++) {
            if (_leaves[i].next < d) {
                d = _leaves[i].next;
                best = i;
            }
        }
        if (best < 0) {
            return -1;
        }
        time = Math.max(time, d);
        if (time == lastFireDate) {
            sameDateCount++;
            maxSameDate = Math.max(maxSameDate, sameDateCount);
            if (maxLoop > 0 && sameDateCount > maxLoop) {
                throw new MocaException(LOOP_PREFIX + time + " : '" + _dag.leafNames[best] + "'");
            }
        } else {
            lastFireDate = time;
            sameDateCount = 1;
            maxSameDate = Math.max(maxSameDate, 1);
        }
        Leaf l = _leaves[best];
        boolean before = l.failed;
        l.fire(time, rng);
        fired[best]++;
        if (l.failed != before) {
            evaluate();
            for (int n = 0; n < _value.length; n++) {
                _once[n] |= _value[n];
            }
        }
        return best;
    }

    /** Values of every node, children first. */
    private void evaluate() {
        int[] op = _dag.op;
        int[][] kids = _dag.kids;
        for (int n : _dag.order) {
            boolean v;
            int[] k = kids[n];
            switch (op[n]) {
                case MocaDag.LEAF:
                    v = _leaves[_dag.leafOf[n]].failed;
                    break;
                case MocaDag.FALSE:
                    v = false;
                    break;
                case MocaDag.TRUE:
                    v = true;
                    break;
                case MocaDag.ALIAS:
                    v = _value[k[0]];
                    break;
                case MocaDag.AND:
                    v = true;
                    for (int c : k) {
                        if (!_value[c]) {
                            v = false;
                            break;
                        }
                    }
                    break;
                case MocaDag.OR:
                    v = false;
                    for (int c : k) {
                        if (_value[c]) {
                            v = true;
                            break;
                        }
                    }
                    break;
                case MocaDag.NOT:
                    v = !_value[k[0]];
                    break;
                case MocaDag.CARD: {
                    int count = 0;
                    for (int c : k) {
                        if (_value[c]) {
                            count++;
                        }
                    }
                    v = count >= _dag.kmin[n] && count <= _dag.kmax[n];
                    break;
                }
                default: // ITE
                    v = _value[k[0]] ? _value[k[1]] : _value[k[2]];
            }
            _value[n] = v;
        }
    }

    // =========================================================================================
    // Leaves
    // =========================================================================================

    private static Leaf newLeaf(int kind) {
        switch (kind) {
            case MocaDag.FIXED:
                return new Fixed();
            case MocaDag.EXPONENTIAL:
            case MocaDag.WEIBULL:
                return new NonRepairable(kind == MocaDag.WEIBULL);
            case MocaDag.GLM:
            case MocaDag.GLM_ASYMPTOTIC:
                return new Glm(kind == MocaDag.GLM_ASYMPTOTIC);
            case MocaDag.PERIODIC_TEST:
            case MocaDag.TEST_TIMES:
                return new Tested(kind == MocaDag.TEST_TIMES);
            default:
                return new Markov();
        }
    }

    /** Exponential delay of this rate: +inf for 0, 0 for +inf. */
    static double exp(double rate, MocaRandom r) {
        if (rate <= 0) {
            return Double.POSITIVE_INFINITY;
        }
        if (Double.isInfinite(rate)) {
            return 0;
        }
        return -Math.log(r.nextOpen()) / rate;
    }

    /** A leaf: failed or not, date of its next change (+inf: none). */
    abstract static class Leaf {
        boolean failed;
        double next = Double.POSITIVE_INFINITY;

        abstract void init(double[] p, MocaRandom r);

        /** The change due at time t. */
        abstract void fire(double t, MocaRandom r);
    }

    /** Constant probability q (constant, NRD, omega-NP): failed for the whole history with probability q. */
    static final class Fixed extends Leaf {
        void init(double[] p, MocaRandom r) {
            failed = r.nextDouble() < p[0];
            next = Double.POSITIVE_INFINITY;
        }

        void fire(double t, MocaRandom r) {
            next = Double.POSITIVE_INFINITY;
        }
    }

    /** Exponential (lambda) or Weibull (alpha, beta, t0) failure, no repair. */
    static final class NonRepairable extends Leaf {
        private final boolean _weibull;

        NonRepairable(boolean weibull) {
            _weibull = weibull;
        }

        void init(double[] p, MocaRandom r) {
            failed = false;
            if (_weibull) {
                next = Math.max(0, p[2]) + p[0] * Math.pow(-Math.log(r.nextOpen()), 1.0 / p[1]);
            } else {
                next = exp(p[0], r);
            }
        }

        void fire(double t, MocaRandom r) {
            failed = true;
            next = Double.POSITIVE_INFINITY;
        }
    }

    /**
     * GLM (gamma, lambda, mu): failed at the start (for the whole history) with probability gamma,
     * else failures at rate lambda repaired at rate mu; the unavailability is gamma + (1 - gamma)
     * lambda / (lambda + mu) (1 - exp(-(lambda + mu) t)). GLM-asymptotic: the repairable part starts
     * in its steady state (failed with probability lambda / (lambda + mu)).
     */
    static final class Glm extends Leaf {
        private final boolean _asymptotic;
        private boolean _demand;
        private boolean _down;
        private double _lambda;
        private double _mu;

        Glm(boolean asymptotic) {
            _asymptotic = asymptotic;
        }

        void init(double[] p, MocaRandom r) {
            _demand = r.nextDouble() < p[0];
            _lambda = p[1];
            _mu = p[2];
            _down = false;
            if (_asymptotic && _lambda > 0) {
                double q = Double.isInfinite(_mu) ? 0 : Double.isInfinite(_lambda) ? 1 : _lambda / (_lambda + _mu);
                _down = r.nextDouble() < q;
            }
            failed = _demand || _down;
            next = exp(_down ? _mu : _lambda, r);
        }

        void fire(double t, MocaRandom r) {
            _down = !_down;
            failed = _demand || _down;
            next = t + exp(_down ? _mu : _lambda, r);
        }
    }

    /**
     * An item whose hidden failures are found by tests (periodic-test: lambda lambda* mu tau theta
     * gamma pi x sigma omega1 omega2; periodic-test-times: the tests at given times), as the boolean
     * engine models it: working (OK), failed not detected (FU), under repair (REP). Failures at rate
     * lambda (lambda* during a test); tests at theta, theta + tau... each lasting pi; at the start of
     * a test a hidden failure is found with probability sigma (FU to REP) and a working item fails
     * because of the test with probability gamma (OK to REP); during a test a working item is
     * available with probability x; at the end of a test a working item is left failed with
     * probability omega1; repairs at rate mu (instantaneous when infinite) leave the item failed
     * with probability omega2. Failed: not OK, or in a test and not available.
     */
    static final class Tested extends Leaf {
        private static final int OK = 0;
        private static final int FU = 1;
        private static final int REP = 2;
        private final boolean _atTimes;
        private double _lambda;
        private double _lambdaStar;
        private double _mu;
        private double _tau;
        private double _theta;
        private double _gamma;
        private double _pi;
        private double _x;
        private double _sigma;
        private double _omega1;
        private double _omega2;
        private double[] _times;

        private int _state;
        private boolean _inTest;
        private boolean _available;
        private int _test;
        private double _tFail;
        private double _tRepair;
        private double _tTestStart;
        private double _tTestEnd;

        Tested(boolean atTimes) {
            _atTimes = atTimes;
        }

        private double testTime(int k) {
            if (_atTimes) {
                return k < _times.length ? _times[k] : Double.POSITIVE_INFINITY;
            }
            if (Double.isNaN(_theta) || Double.isInfinite(_theta)) {
                return Double.POSITIVE_INFINITY;
            }
            if (k == 0) {
                return _theta;
            }
            return Double.isInfinite(_tau) ? Double.POSITIVE_INFINITY : _theta + k * _tau;
        }

        void init(double[] p, MocaRandom r) {
            _lambda = p[0];
            _lambdaStar = p[1];
            _mu = p[2];
            double pi;
            if (_atTimes) {
                _gamma = p[3];
                pi = p[4];
                _x = p[5];
                _sigma = p[6];
                _omega1 = p[7];
                _omega2 = p[8];
                _times = Arrays.copyOfRange(p, 9, p.length);
                double minGap = Double.POSITIVE_INFINITY;
                for (int i = 1; i < _times.length; i++) {
                    minGap = Math.min(minGap, _times[i] - _times[i - 1]);
                }
                pi = Math.min(pi, minGap);
            } else {
                _tau = p[3] > 0 ? p[3] : Double.POSITIVE_INFINITY;
                _theta = p[4];
                _gamma = p[5];
                pi = Math.min(p[6], _tau);
                _x = p[7];
                _sigma = p[8];
                _omega1 = p[9];
                _omega2 = p[10];
            }
            _pi = (pi < 0 || Double.isNaN(pi)) ? 0 : pi;
            _state = OK;
            _inTest = false;
            _available = true;
            _test = 0;
            _tFail = exp(_lambda, r);
            _tRepair = Double.POSITIVE_INFINITY;
            _tTestStart = testTime(0);
            _tTestEnd = Double.POSITIVE_INFINITY;
            update();
        }

        private void update() {
            failed = _state != OK || (_inTest && !_available);
            next = Math.min(Math.min(_tTestEnd, _tTestStart), Math.min(_tFail, _tRepair));
        }

        private void toRepair(double t, MocaRandom r) {
            _state = REP;
            _tFail = Double.POSITIVE_INFINITY;
            _tRepair = Double.isInfinite(_mu) ? t : t + exp(_mu, r);
        }

        private void toOk(double t, MocaRandom r) {
            _state = OK;
            if (_inTest) {
                _available = r.nextDouble() < _x;
            }
            _tFail = t + exp(_inTest ? _lambdaStar : _lambda, r);
        }

        void fire(double t, MocaRandom r) {
            if (_tTestEnd <= next) {
                // end of a test
                _inTest = false;
                _available = true;
                _tTestEnd = Double.POSITIVE_INFINITY;
                if (_state == OK) {
                    if (r.nextDouble() < _omega1) {
                        _state = FU;
                        _tFail = Double.POSITIVE_INFINITY;
                    } else {
                        _tFail = t + exp(_lambda, r);
                    }
                }
            } else if (_tTestStart <= next) {
                // start of a test
                _inTest = true;
                _test++;
                _tTestStart = testTime(_test);
                _tTestEnd = t + _pi;
                if (_state == FU) {
                    if (r.nextDouble() < _sigma) {
                        toRepair(t, r);
                    }
                } else if (_state == OK) {
                    if (r.nextDouble() < _gamma) {
                        toRepair(t, r);
                    } else {
                        _available = r.nextDouble() < _x;
                        _tFail = t + exp(_lambdaStar, r);
                    }
                }
            } else if (_tFail <= next) {
                _state = FU;
                _tFail = Double.POSITIVE_INFINITY;
            } else {
                // end of a repair
                _tRepair = Double.POSITIVE_INFINITY;
                if (r.nextDouble() < _omega2) {
                    _state = FU;
                    _tFail = Double.POSITIVE_INFINITY;
                } else {
                    toOk(t, r);
                }
            }
            update();
        }
    }

    /**
     * M out of N redundancy (markov-MooN laws, as the boolean engine builds their graph): states
     * "k items failed" (k = 0 to N - M), a reconfiguration state before each of them when a
     * reconfiguration rate is given, and "system failure" (N - M + 1 failed); failures at rate
     * (N - k) (1 - beta) lambda, all the items at once at rate beta lambda, repairs at rate
     * min(k, repairers) mu. Failed: in a reconfiguration or in the system failure.
     */
    static final class Markov extends Leaf {
        /** Per state: targets and rates. */
        private int[][] _to;
        private double[][] _rate;
        private boolean[] _down;
        private int _state;

        void init(double[] p, MocaRandom r) {
            int m = (int) Math.round(p[0]);
            int n = (int) Math.round(p[1]);
            double lambda = p[2];
            double mu = p[3];
            double repairers = p[4];
            double rho = p[5];
            double beta = p[6];
            boolean reconf = !Double.isNaN(rho);
            double indep = Double.isNaN(beta) ? lambda : (1 - beta) * lambda;
            int kFail = n - m + 1;
            // states: working[k] = k, reconf[k] = kFail + k (k >= 1), failed = 2 kFail
            int nS = 2 * kFail + 1;
            int failedState = 2 * kFail;
            java.util.List<java.util.List<double[]>> tr = new java.util.ArrayList<java.util.List<double[]>>();
            for (int i = 0; i < nS; i++) {
                tr.add(new java.util.ArrayList<double[]>());
            }
            _down = new boolean[nS];
            for (int k = 1; k < kFail; k++) {
                _down[kFail + k] = true;
            }
            _down[failedState] = true;
            for (int k = 0; k < kFail; k++) {
                double rate = (n - k) * indep;
                int nextW = k + 1 < kFail ? (reconf ? kFail + k + 1 : k + 1) : failedState;
                tr.get(k).add(new double[] {nextW, rate});
                if (!Double.isNaN(beta)) {
                    tr.get(k).add(new double[] {failedState, beta * lambda});
                }
                if (reconf && k >= 1) {
                    tr.get(kFail + k).add(new double[] {k, rho});
                    int nextR = k + 1 < kFail ? kFail + k + 1 : failedState;
                    tr.get(kFail + k).add(new double[] {nextR, rate});
                    if (!Double.isNaN(beta)) {
                        tr.get(kFail + k).add(new double[] {failedState, beta * lambda});
                    }
                }
                if (k >= 1) {
                    tr.get(k).add(new double[] {k - 1, Math.min(k, repairers) * mu});
                }
            }
            tr.get(failedState).add(new double[] {kFail - 1, Math.min(kFail, repairers) * mu});
            _to = new int[nS][];
            _rate = new double[nS][];
            for (int i = 0; i < nS; i++) {
                java.util.List<double[]> l = tr.get(i);
                _to[i] = new int[l.size()];
                _rate[i] = new double[l.size()];
                for (int j = 0; j < l.size(); j++) {
                    _to[i][j] = (int) l.get(j)[0];
                    _rate[i][j] = l.get(j)[1];
                }
            }
            _state = 0;
            schedule(0, r);
        }

        private void schedule(double t, MocaRandom r) {
            failed = _down[_state];
            double total = 0;
            for (double x : _rate[_state]) {
                total += x;
            }
            next = t + exp(total, r);
        }

        void fire(double t, MocaRandom r) {
            double total = 0;
            for (double x : _rate[_state]) {
                total += x;
            }
            double u = r.nextDouble() * total;
            int target = _to[_state][_to[_state].length - 1];
            for (int j = 0; j < _rate[_state].length; j++) {
                u -= _rate[_state][j];
                if (u < 0) {
                    target = _to[_state][j];
                    break;
                }
            }
            _state = target;
            schedule(t, r);
        }
    }
}
