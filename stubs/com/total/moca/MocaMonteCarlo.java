/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the histories of a net ({@code simul} and {@code seqgen} commands) and adds what they give
 * to a bank: statistics types 1 to 9 of the observed expressions at their times, chronograms,
 * convergence, per-history values for histograms, places, transitions, seeds, sequences.
 */
final class MocaMonteCarlo {
    long seed = 1;
    long stories = 100;
    long tries = 1;
    int maxLoop = 1000;
    int maxWhile = 1000;
    double timeLimitSeconds = 0;
    String progress = null;
    boolean continueOnErrors = false;
    int maxChrono = 101;
    long maxHisto = 1000;
    /** {@code ordered}, {@code unordered} or {@code minimal}: how sequences are compared. */
    String seqCompare = "ordered";
    /** Target of a sequence generation (a variable or an observed expression), or null. */
    String seqTarget = null;
    PrintStream out = System.out;
    PrintStream err = System.err;

    private final MocaNet _net;

    MocaMonteCarlo(MocaNet net) {
        _net = net;
    }

    /** Values of one history, added to the bank only when the history ends well. */
    private static final class History {
        double[][][] obs;
        double[][] chro;
        double[] plTime;
        double[] plMark;
        int[] plEnd;
        int[] fired;
        List<double[]> dates = new ArrayList<double[]>();
        double[] inst;
        StringBuilder seq = new StringBuilder();
        double seqDate = Double.NaN;
    }

    /** Per observed expression, its values during a history. */
    private static final class Obs {
        double v;
        double lastT;
        double integ;
        double min;
        double max;
        double changes;
        double tnz;
        double rises;
        double firstNZ;
        int next;
        int nextChro;
    }

    MocaBank run() throws MocaException {
        long t0 = System.nanoTime();
        MocaBank bank = new MocaBank(_net, maxChrono);
        bank.maxHisto = maxHisto;
        bank.seqTarget = seqTarget;
        MocaKernel k = _net.newKernel();
        k.maxLoop = maxLoop;
        k.maxWhile = maxWhile;
        MocaCode.Node target = (seqTarget == null) ? null : targetNode(seqTarget);
        bank.timeLoad = 0;
        MocaRandom master = new MocaRandom(seed);
        long total = stories * Math.max(tries, 1);
        long step = Math.max(1, total / 100);
        long done = 0;
        long story = 0;
        long tSim = System.nanoTime();
        boolean stop = false;
        for (long lot = 0; lot < Math.max(tries, 1) && !stop; lot++) {
            long lotStart = System.nanoTime();
            long seedFirst = master.getState();
            long lotDone = 0;
            for (long h = 0; h < stories; h++) {
                if (timeLimitSeconds > 0 && (System.nanoTime() - t0) / 1e9 > timeLimitSeconds) {
                    stop = true;
                    break;
                }
                story++;
                long hs = master.nextLong() >>> 16;
                History res;
                try {
                    res = history(k, story, hs, target);
                } catch (MocaException e) {
                    String m = e.getMessage();
                    MocaException stopError;
                    if (m.startsWith(MocaKernel.LOOP_PREFIX)) {
                        // the loop line is written as it is, once, for the loop finder of the project
                        err.println(m);
                        stopError = new MocaException(MocaMessages.text("loop_story", story, maxLoop), e);
                    } else {
                        stopError = new MocaException("story " + story + " : " + m, e);
                    }
                    if (!continueOnErrors) {
                        throw stopError;
                    }
                    err.println("warning : " + stopError.getMessage());
                    continue;
                }
                commit(bank, res, story, hs, k);
                lotDone++;
                done++;
                if (bank.statCvg.length > 0) {
                    convergence(bank);
                }
                if (progress != null && (done % step == 0 || done == total)) {
                    out.println(progress.replace("%C", String.valueOf(done)));
                    out.flush();
                }
            }
            bank.lots.add(new double[] {lotDone, seedFirst, master.getState(), (System.nanoTime() - lotStart) / 1e9});
            bank.triesDone++;
        }
        bank.timeSimul = (System.nanoTime() - tSim) / 1e9;
        bank.timeTotal = (System.nanoTime() - t0) / 1e9;
        return bank;
    }

    private MocaCode.Node targetNode(String name) throws MocaException {
        for (MocaNet.Stat s : _net.stats) {
            if (s.name.equals(name)) {
                return s.expr;
            }
        }
        if (_net.varIdx.containsKey(name)) {
            MocaLexer.Token t = new MocaLexer.Token(MocaLexer.NAME, name, 0, 1, 1, false);
            return new MocaCode.VarNode(t);
        }
        throw MocaMessages.plain("unknown_variable", name);
    }

    private History history(MocaKernel k, long story, long seed, MocaCode.Node target) throws MocaException {
        int nS = _net.stats.size();
        int nP = k.nP;
        double H = bankHorizon();
        History r = new History();
        r.obs = new double[nS][][];
        r.chro = new double[nS][];
        r.plTime = new double[nP];
        r.plMark = new double[nP];
        r.inst = new double[Math.max(maxChrono, 2)];
        double[] chroGrid = grid(H);
        k.initHistory(story, seed);
        Obs[] o = new Obs[nS];
        double[][] times = new double[nS][];
        boolean[][] before = new boolean[nS][];
        for (int s = 0; s < nS; s++) {
            MocaNet.Stat st = _net.stats.get(s);
            times[s] = _net.timesOf(st).t;
            before[s] = _net.timesOf(st).before;
            r.obs[s] = new double[times[s].length][];
            r.chro[s] = st.chro ? new double[chroGrid.length] : null;
            o[s] = new Obs();
            double v = st.expr.eval(k);
            o[s].v = v;
            o[s].min = v;
            o[s].max = v;
            o[s].firstNZ = v != 0 ? 0 : Double.NaN;
        }
        double plLast = 0;
        boolean seqDone = target != null && target.eval(k) != 0;
        while (true) {
            double d = k.nextDate();
            if (d > H) {
                break;
            }
            for (int s = 0; s < nS; s++) {
                observeBefore(o[s], times[s], before[s], r.obs[s], r.chro[s], chroGrid, d, false);
            }
            for (int p = 0; p < nP; p++) {
                double dt = d - plLast;
                r.plMark[p] += k.mark[p] * dt;
                if (k.mark[p] > 0) {
                    r.plTime[p] += dt;
                }
            }
            plLast = d;
            int i = k.fireNext();
            if (i < 0) {
                break;
            }
            if (k.sameDateCount > 1) {
                int g = (int) Math.min(r.inst.length - 1, Math.floor(d / H * (r.inst.length - 1) + 1e-9));
                r.inst[Math.max(g, 0)] += 1;
            }
            if (_net.trans.get(i).histo) {
                r.dates.add(new double[] {i, d});
            }
            if (target != null && !seqDone) {
                MocaNet.Trans tr = _net.trans.get(i);
                MocaCode.Node att = tr.atts.get("SEQGEN");
                if (att == null || att.eval(k) != 0) {
                    if (r.seq.length() > 0) {
                        r.seq.append(' ');
                    }
                    r.seq.append(i + 1);
                }
                if (target.eval(k) != 0) {
                    seqDone = true;
                    r.seqDate = d;
                }
            }
            for (int s = 0; s < nS; s++) {
                double v = _net.stats.get(s).expr.eval(k);
                Obs b = o[s];
                if (v != b.v) {
                    accumulate(b, d);
                    b.changes++;
                    if (b.v == 0 && v != 0) {
                        b.rises++;
                    }
                    if (v != 0 && Double.isNaN(b.firstNZ)) {
                        b.firstNZ = d;
                    }
                    b.v = v;
                    b.min = Math.min(b.min, v);
                    b.max = Math.max(b.max, v);
                }
            }
        }
        for (int s = 0; s < nS; s++) {
            observeBefore(o[s], times[s], before[s], r.obs[s], r.chro[s], chroGrid, H, true);
        }
        for (int p = 0; p < nP; p++) {
            double dt = H - plLast;
            r.plMark[p] += k.mark[p] * dt;
            if (k.mark[p] > 0) {
                r.plTime[p] += dt;
            }
        }
        r.plEnd = k.mark.clone();
        r.fired = k.fired.clone();
        return r;
    }

    private double bankHorizon() {
        double h = _net.duration;
        for (MocaNet.Stat s : _net.stats) {
            for (double t : _net.timesOf(s).t) {
                h = Math.max(h, t);
            }
        }
        return h;
    }

    private double[] grid(double h) {
        int g = Math.max(maxChrono, 2);
        double[] r = new double[g];
        for (int i = 0; i < g; i++) {
            r[i] = h * i / (g - 1);
        }
        return r;
    }

    private static void accumulate(Obs b, double t) {
        double dt = t - b.lastT;
        if (dt > 0) {
            b.integ += b.v * dt;
            if (b.v != 0) {
                b.tnz += dt;
            }
            b.lastT = t;
        }
    }

    /** Observations at the times before d (or up to d when inclusive). */
    private static void observeBefore(Obs b, double[] times, boolean[] beforeFirings, double[][] obs, double[] chro,
                                      double[] grid, double d, boolean inclusive) {
        while (b.next < times.length
            && (times[b.next] < d || ((inclusive || beforeFirings[b.next]) && times[b.next] <= d))) {
            double t = times[b.next];
            accumulate(b, t);
            double[] v = new double[9];
            v[0] = b.v;
            v[1] = t > 0 ? b.integ / t : b.v;
            v[2] = b.integ;
            v[3] = b.min;
            v[4] = b.max;
            v[5] = b.changes;
            v[6] = b.tnz;
            v[7] = b.rises;
            v[8] = Double.isNaN(b.firstNZ) ? t : b.firstNZ;
            obs[b.next] = v;
            b.next++;
        }
        if (inclusive) {
            // times after the horizon see the last state
            while (b.next < times.length) {
                double t = times[b.next];
                accumulate(b, t);
                double[] v = new double[9];
                v[0] = b.v;
                v[1] = t > 0 ? b.integ / t : b.v;
                v[2] = b.integ;
                v[3] = b.min;
                v[4] = b.max;
                v[5] = b.changes;
                v[6] = b.tnz;
                v[7] = b.rises;
                v[8] = Double.isNaN(b.firstNZ) ? t : b.firstNZ;
                obs[b.next] = v;
                b.next++;
            }
        }
        if (chro != null) {
            while (b.nextChro < grid.length && (grid[b.nextChro] < d || (inclusive && grid[b.nextChro] <= d))) {
                chro[b.nextChro++] = b.v;
            }
        }
    }

    private void commit(MocaBank bank, History r, long story, long seed, MocaKernel k) {
        bank.nHist++;
        boolean keepHst = maxHisto < 0 || bank.hstHistories.size() < maxHisto;
        boolean anyHst = false;
        for (int s = 0; s < r.obs.length; s++) {
            for (int t = 0; t < r.obs[s].length; t++) {
                double[] v = r.obs[s][t];
                for (int j = 0; j < 9; j++) {
                    bank.sum[s][t][j] += v[j];
                    bank.sum2[s][t][j] += v[j] * v[j];
                }
            }
            if (r.chro[s] != null) {
                for (int g = 0; g < r.chro[s].length; g++) {
                    bank.chroSum[s][g] += r.chro[s][g];
                    bank.chroSum2[s][g] += r.chro[s][g] * r.chro[s][g];
                }
            }
            if (bank.statHst[s] && keepHst && r.obs[s].length > 0) {
                bank.hstValues.get(s).add(r.obs[s][r.obs[s].length - 1]);
                anyHst = true;
            }
        }
        if (anyHst) {
            bank.hstHistories.add(story);
        }
        for (int p = 0; p < r.plTime.length; p++) {
            bank.plTime[p] += r.plTime[p];
            bank.plTime2[p] += r.plTime[p] * r.plTime[p];
            double m = bank.horizon > 0 ? r.plMark[p] / bank.horizon : r.plEnd[p];
            bank.plMark[p] += m;
            bank.plMark2[p] += m * m;
            bank.plEnd[p] += r.plEnd[p];
            bank.plEnd2[p] += (double) r.plEnd[p] * r.plEnd[p];
        }
        for (int i = 0; i < r.fired.length; i++) {
            bank.trCount[i] += r.fired[i];
            bank.trCount2[i] += (double) r.fired[i] * r.fired[i];
        }
        for (double[] d : r.dates) {
            List<double[]> l = bank.trDates.get((int) d[0]);
            if (maxHisto < 0 || l.size() < maxHisto) {
                l.add(new double[] {story, d[1]});
            }
        }
        for (int g = 0; g < r.inst.length; g++) {
            bank.instChro[g] += r.inst[g];
        }
        if (bank.seedHisto) {
            bank.seeds.add(seed);
        }
        if (bank.maxInstHisto) {
            bank.maxInst.add((long) k.maxSameDate);
        }
        if (seqTarget != null && !Double.isNaN(r.seqDate)) {
            String key = sequenceKey(r.seq.toString());
            List<long[]> l = bank.seqs.get(key);
            if (l == null) {
                l = new ArrayList<long[]>();
                bank.seqs.put(key, l);
            }
            l.add(new long[] {story, seed, Double.doubleToLongBits(r.seqDate)});
        }
    }

    /** Key of a sequence: as fired (ordered), sorted (unordered), or sorted without repeats (minimal). */
    private String sequenceKey(String seq) {
        if (seqCompare.equals("ordered") || seq.isEmpty()) {
            return seq;
        }
        String[] ids = seq.split(" ");
        java.util.Collection<Integer> c = seqCompare.equals("minimal") ? new java.util.TreeSet<Integer>()
            : new ArrayList<Integer>();
        for (String id : ids) {
            c.add(Integer.parseInt(id));
        }
        List<Integer> l = new ArrayList<Integer>(c);
        java.util.Collections.sort(l);
        StringBuilder sb = new StringBuilder();
        for (Integer i : l) {
            sb.append(sb.length() > 0 ? " " : "").append(i);
        }
        return sb.toString();
    }

    private void convergence(MocaBank bank) {
        long step = _net.convergenceStep > 0 ? _net.convergenceStep : Math.max(1, stories * Math.max(tries, 1) / 100);
        if (bank.nHist % step != 0) {
            return;
        }
        for (int s = 0; s < bank.statCvg.length; s++) {
            if (!bank.statCvg[s] || bank.sum[s].length == 0) {
                continue;
            }
            int last = bank.sum[s].length - 1;
            for (int ts : bank.statTs[s]) {
                double m = bank.mean(bank.sum[s][last][ts - 1]);
                double sd = bank.sd(bank.sum[s][last][ts - 1], bank.sum2[s][last][ts - 1]);
                bank.cvgPoints.get(s).add(new double[] {bank.nHist, ts, m, sd});
            }
        }
    }
}
