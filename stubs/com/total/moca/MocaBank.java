/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of the Monte Carlo runs of a net (a "bank", {@code simul NET=>BANK}): sums over the
 * histories, kept values for histograms, seeds, sequences. Banks of the same net can be saved
 * and merged ({@code save result}, {@code load result}).
 */
final class MocaBank implements Serializable {
    private static final long serialVersionUID = 1L;

    String netName;
    String title;
    double horizon;
    String[] statNames;
    double[][] statTimes;
    int[][] statTs;
    boolean[] statHst;
    boolean[] statChro;
    boolean[] statCvg;
    int[] placeIds;
    String[] placeNames;
    String[] trNames;
    boolean[] trHisto;
    double[] chroGrid;
    boolean seedHisto;
    boolean withoutDefaultStats;
    boolean maxInstHisto;
    boolean nbrInstChrono;
    long maxHisto = 1000;

    long nHist;
    long triesDone;
    /** [stat][time][ts-1] */
    double[][][] sum;
    double[][][] sum2;
    /** [stat][grid] */
    double[][] chroSum;
    double[][] chroSum2;
    double[] plTime;
    double[] plTime2;
    double[] plMark;
    double[] plMark2;
    double[] plEnd;
    double[] plEnd2;
    double[] trCount;
    double[] trCount2;
    /** Per stat: kept per-history values at the last time (9 types). */
    List<List<double[]>> hstValues = new ArrayList<List<double[]>>();
    List<Long> hstHistories = new ArrayList<Long>();
    List<Long> seeds = new ArrayList<Long>();
    List<Long> maxInst = new ArrayList<Long>();
    double[] instChro;
    /** Per stat: points {story, ts, mean, sd}. */
    List<List<double[]>> cvgPoints = new ArrayList<List<double[]>>();
    /** Per transition: kept firings {history, date}. */
    List<List<double[]>> trDates = new ArrayList<List<double[]>>();
    /** Sequence (transition ranks from 1, separated by blanks) to histories {n, seed, date bits}. */
    Map<String, List<long[]>> seqs = new LinkedHashMap<String, List<long[]>>();
    String seqTarget;
    /** Lots: {hst-nb, seed-first, seed-current, time in s}. */
    List<double[]> lots = new ArrayList<double[]>();
    double timeTotal;
    double timeLoad;
    double timeSimul;
    double timePrecompil;

    MocaBank(MocaNet net, int maxChrono) {
        netName = net.name;
        title = net.title;
        double h = net.duration;
        for (MocaNet.Stat s : net.stats) {
            for (double t : net.timesOf(s).t) {
                h = Math.max(h, t);
            }
        }
        horizon = h;
        int nS = net.stats.size();
        statNames = new String[nS];
        statTimes = new double[nS][];
        statTs = new int[nS][];
        statHst = new boolean[nS];
        statChro = new boolean[nS];
        statCvg = new boolean[nS];
        sum = new double[nS][][];
        sum2 = new double[nS][][];
        chroSum = new double[nS][];
        chroSum2 = new double[nS][];
        int g = Math.max(maxChrono, 2);
        chroGrid = new double[g];
        for (int i = 0; i < g; i++) {
            chroGrid[i] = horizon * i / (g - 1);
        }
        for (int i = 0; i < nS; i++) {
            MocaNet.Stat s = net.stats.get(i);
            statNames[i] = s.name;
            statTimes[i] = net.timesOf(s).t;
            statTs[i] = net.tsOf(s);
            statHst[i] = s.hst;
            statChro[i] = s.chro;
            statCvg[i] = s.cvg;
            sum[i] = new double[statTimes[i].length][9];
            sum2[i] = new double[statTimes[i].length][9];
            chroSum[i] = new double[s.chro ? g : 0];
            chroSum2[i] = new double[s.chro ? g : 0];
            hstValues.add(new ArrayList<double[]>());
            cvgPoints.add(new ArrayList<double[]>());
        }
        int nP = net.places.size();
        placeIds = new int[nP];
        placeNames = new String[nP];
        for (int i = 0; i < nP; i++) {
            placeIds[i] = net.places.get(i).id;
            placeNames[i] = net.places.get(i).name;
        }
        int nT = net.trans.size();
        trNames = new String[nT];
        trHisto = new boolean[nT];
        for (int i = 0; i < nT; i++) {
            trNames[i] = net.trans.get(i).name;
            trHisto[i] = net.trans.get(i).histo;
            trDates.add(new ArrayList<double[]>());
        }
        plTime = new double[nP];
        plTime2 = new double[nP];
        plMark = new double[nP];
        plMark2 = new double[nP];
        plEnd = new double[nP];
        plEnd2 = new double[nP];
        trCount = new double[nT];
        trCount2 = new double[nT];
        instChro = new double[g];
        seedHisto = net.seedHisto;
        withoutDefaultStats = net.withoutDefaultStats;
        maxInstHisto = net.maxInstHisto;
        nbrInstChrono = net.nbrInstChrono;
    }

    /** Mean and standard deviation of a sum over the histories. */
    double mean(double s) {
        return nHist == 0 ? Double.NaN : s / nHist;
    }

    double sd(double s, double s2) {
        if (nHist < 2) {
            return 0;
        }
        double v = (s2 - s * s / nHist) / (nHist - 1);
        return v > 0 ? Math.sqrt(v) : 0;
    }

    boolean sameLayout(MocaBank o) {
        return netName.equals(o.netName) && Arrays.equals(statNames, o.statNames)
            && Arrays.equals(placeIds, o.placeIds) && Arrays.equals(trNames, o.trNames)
            && Arrays.deepEquals(statTimes, o.statTimes) && Arrays.equals(chroGrid, o.chroGrid);
    }

    private static void add(double[] a, double[] b) {
        for (int i = 0; i < a.length; i++) {
            a[i] += b[i];
        }
    }

    /** Adds the histories of another bank of the same net. */
    void merge(MocaBank o) {
        long offset = nHist;
        for (int s = 0; s < sum.length; s++) {
            for (int k = 0; k < sum[s].length; k++) {
                add(sum[s][k], o.sum[s][k]);
                add(sum2[s][k], o.sum2[s][k]);
            }
            add(chroSum[s], o.chroSum[s]);
            add(chroSum2[s], o.chroSum2[s]);
            for (double[] v : o.hstValues.get(s)) {
                if (maxHisto < 0 || hstValues.get(s).size() < maxHisto) {
                    hstValues.get(s).add(v);
                }
            }
            for (double[] p : o.cvgPoints.get(s)) {
                cvgPoints.get(s).add(new double[] {p[0] + offset, p[1], p[2], p[3]});
            }
        }
        for (Long h : o.hstHistories) {
            hstHistories.add(h + offset);
        }
        add(plTime, o.plTime);
        add(plTime2, o.plTime2);
        add(plMark, o.plMark);
        add(plMark2, o.plMark2);
        add(plEnd, o.plEnd);
        add(plEnd2, o.plEnd2);
        add(trCount, o.trCount);
        add(trCount2, o.trCount2);
        add(instChro, o.instChro);
        for (int i = 0; i < trDates.size(); i++) {
            for (double[] d : o.trDates.get(i)) {
                trDates.get(i).add(new double[] {d[0] + offset, d[1]});
            }
        }
        seeds.addAll(o.seeds);
        maxInst.addAll(o.maxInst);
        for (Map.Entry<String, List<long[]>> e : o.seqs.entrySet()) {
            List<long[]> l = seqs.get(e.getKey());
            if (l == null) {
                l = new ArrayList<long[]>();
                seqs.put(e.getKey(), l);
            }
            for (long[] v : e.getValue()) {
                l.add(new long[] {v[0] + offset, v[1], v[2]});
            }
        }
        lots.addAll(o.lots);
        nHist += o.nHist;
        triesDone += o.triesDone;
        timeTotal += o.timeTotal;
        timeLoad += o.timeLoad;
        timeSimul += o.timeSimul;
        timePrecompil += o.timePrecompil;
    }
}
