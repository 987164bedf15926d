/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Writes the results of a bank: XML elements of the result file (see MocaNetReader, section
 * 4.2), histograms of a format, sequences, and the text report.
 */
final class MocaResultWriter {
    private final MocaBank _bank;
    private final int _precision;
    private final StringBuilder _out = new StringBuilder();

    MocaResultWriter(MocaBank bank, int precision) {
        _bank = bank;
        _precision = precision;
    }

    String text() {
        return _out.toString();
    }

    private String num(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return String.valueOf(v);
        }
        if (_precision > 0 && _precision < 17 && v != 0) {
            v = new BigDecimal(v).round(new MathContext(_precision)).doubleValue();
        }
        return String.valueOf(v);
    }

    static String xml(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private MocaResultWriter line(String s) {
        _out.append(s).append('\n');
        return this;
    }

    // =========================================================================================
    // Main XML result
    // =========================================================================================

    void writeMain() {
        line("  <lots type='std'>");
        for (int i = 0; i < _bank.lots.size(); i++) {
            double[] l = _bank.lots.get(i);
            line("    <lot name='Lot" + (i + 1) + "' hst-nb='" + (long) l[0] + "' seed-first='" + (long) l[1]
                + "' seed-current='" + (long) l[2] + "' time='" + num(l[3]) + "'/>");
        }
        line("  </lots>");
        writeTimer(null, null);
        writeOptions();
        if (_bank.seedHisto) {
            line("  <seeds>");
            for (int i = 0; i < _bank.seeds.size(); i++) {
                line("    <hst num='" + (i + 1) + "' value='" + _bank.seeds.get(i) + "'/>");
            }
            line("  </seeds>");
        }
        if (!_bank.withoutDefaultStats) {
            line("  <places>");
            for (int p = 0; p < _bank.placeIds.length; p++) {
                line("    <pl id='" + _bank.placeIds[p] + "' name='" + xml(_bank.placeNames[p])
                    + "' time-mean='" + num(_bank.mean(_bank.plTime[p])) + "' time-SD='" + num(_bank.sd(_bank.plTime[p], _bank.plTime2[p]))
                    + "' mark-mean='" + num(_bank.mean(_bank.plMark[p])) + "' mark-SD='" + num(_bank.sd(_bank.plMark[p], _bank.plMark2[p]))
                    + "' end-mark-mean='" + num(_bank.mean(_bank.plEnd[p])) + "' end-mark-SD='"
                    + num(_bank.sd(_bank.plEnd[p], _bank.plEnd2[p])) + "'/>");
            }
            line("  </places>");
        }
        boolean anyHisto = false;
        for (boolean h : _bank.trHisto) {
            anyHisto |= h;
        }
        if (!_bank.withoutDefaultStats || anyHisto) {
            line("  <transitions>");
            for (int t = 0; t < _bank.trNames.length; t++) {
                if (!_bank.withoutDefaultStats) {
                    line("    <tr id='" + (t + 1) + "' name='" + xml(_bank.trNames[t]) + "' frequence='"
                        + num(_bank.mean(_bank.trCount[t])) + "'/>");
                }
                if (_bank.trHisto[t]) {
                    line("    <histogram-data type='0' name='" + xml(_bank.trNames[t]) + "' tr='" + (t + 1) + "'>");
                    for (double[] d : _bank.trDates.get(t)) {
                        line("      <data history='" + (long) d[0] + "' value='" + num(d[1]) + "'/>");
                    }
                    line("    </histogram-data>");
                }
            }
            line("  </transitions>");
        }
        for (int ts = 1; ts <= 9; ts++) {
            StringBuilder sb = new StringBuilder();
            for (int s = 0; s < _bank.statNames.length; s++) {
                if (!contains(_bank.statTs[s], ts)) {
                    continue;
                }
                sb.append("    <state name='").append(xml(_bank.statNames[s])).append("'>\n");
                for (int k = 0; k < _bank.statTimes[s].length; k++) {
                    sb.append("      <point time='").append(num(_bank.statTimes[s][k])).append("' value='")
                        .append(num(_bank.mean(_bank.sum[s][k][ts - 1]))).append("' sd='")
                        .append(num(_bank.sd(_bank.sum[s][k][ts - 1], _bank.sum2[s][k][ts - 1]))).append("'/>\n");
                }
                sb.append("    </state>\n");
            }
            if (sb.length() > 0) {
                line("  <states type='" + ts + "'>");
                _out.append(sb);
                line("  </states>");
            }
        }
        for (int s = 0; s < _bank.statNames.length; s++) {
            if (_bank.statChro[s]) {
                line("  <chronogram name='" + xml(_bank.statNames[s]) + "'>");
                for (int g = 0; g < _bank.chroGrid.length; g++) {
                    line("    <point time='" + num(_bank.chroGrid[g]) + "' value='" + num(_bank.mean(_bank.chroSum[s][g]))
                        + "' sd='" + num(_bank.sd(_bank.chroSum[s][g], _bank.chroSum2[s][g])) + "'/>");
                }
                line("  </chronogram>");
            }
        }
        for (int s = 0; s < _bank.statNames.length; s++) {
            if (!_bank.statCvg[s]) {
                continue;
            }
            for (int ts : _bank.statTs[s]) {
                line("  <convergence name='" + xml(_bank.statNames[s]) + "' type='" + ts + "'>");
                for (double[] p : _bank.cvgPoints.get(s)) {
                    if ((int) p[1] == ts) {
                        line("    <point story='" + (long) p[0] + "' value='" + num(p[2]) + "' sd='" + num(p[3]) + "'/>");
                    }
                }
                line("  </convergence>");
            }
        }
        if (_bank.maxInstHisto) {
            line("  <histogram_max_instantaneous_loop>");
            for (int i = 0; i < _bank.maxInst.size(); i++) {
                line("    <hst num='" + (i + 1) + "' value='" + _bank.maxInst.get(i) + "'/>");
            }
            line("  </histogram_max_instantaneous_loop>");
        }
        if (_bank.nbrInstChrono) {
            line("  <chronogram_nbr_instantaneous_loop>");
            for (int g = 0; g < _bank.chroGrid.length; g++) {
                line("    <point time='" + num(_bank.chroGrid[g]) + "' value='" + num(_bank.mean(_bank.instChro[g])) + "'/>");
            }
            line("  </chronogram_nbr_instantaneous_loop>");
        }
    }

    private static boolean contains(int[] a, int v) {
        for (int x : a) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }

    void writeOptions() {
        line("  <option name='Histo-Done' value='" + _bank.nHist + "'/>");
        line("  <option name='Tries-Done' value='" + _bank.triesDone + "'/>");
        line("  <option name='Duration' value='" + num(_bank.horizon) + "'/>");
    }

    void writeTimer(String name, String attrs) {
        line("  <timer" + (name == null ? "" : " name='" + xml(name) + "'") + (attrs == null ? "" : " " + attrs.trim())
            + " total='" + num(_bank.timeTotal) + "' user='" + num(_bank.timeTotal) + "' data-load-time='" + num(_bank.timeLoad)
            + "' precompil-time='" + num(_bank.timePrecompil) + "' simul-time='" + num(_bank.timeSimul) + "'/>");
    }

    // =========================================================================================
    // Histograms
    // =========================================================================================

    /**
     * Histograms named by the lines of a {@code Grif.HstState.XML} format body:
     * {@code HstSt <ts> Display|FixStep <n>|EqProba <n>|DefineBorne <borders> '<name>' XML}.
     */
    void writeStateHistograms(String body) throws MocaException {
        List<MocaLexer.Token> toks = MocaLexer.tokenize(body == null ? "" : body, 1, 1);
        int i = 0;
        while (i < toks.size() && toks.get(i).type != MocaLexer.EOF) {
            MocaLexer.Token t = toks.get(i++);
            if (!t.isWord("HstSt")) {
                continue;
            }
            int ts = (int) toks.get(i++).num;
            String kind = toks.get(i++).text;
            String arg = null;
            if (kind.equals("FixStep") || kind.equals("EqProba")) {
                arg = toks.get(i++).text;
            } else if (kind.equals("DefineBorne")) {
                StringBuilder sb = new StringBuilder();
                if (toks.get(i).isWord("at")) {
                    i++;
                }
                while (toks.get(i).type == MocaLexer.NUM || toks.get(i).is(",") || toks.get(i).is("-")) {
                    sb.append(toks.get(i).text);
                    i++;
                }
                if (toks.get(i).isWord("left")) {
                    sb.append(" left");
                    i++;
                }
                arg = sb.toString();
            }
            MocaLexer.Token nameTok = toks.get(i++);
            if (toks.get(i).isWord("XML")) {
                i++;
            }
            String name = nameTok.text;
            int s = Arrays.asList(_bank.statNames).indexOf(name);
            if (s < 0 || ts < 1 || ts > 9 || !_bank.statHst[s]) {
                continue;
            }
            List<double[]> vals = _bank.hstValues.get(s);
            double[] v = new double[vals.size()];
            for (int k = 0; k < v.length; k++) {
                v[k] = vals.get(k)[ts - 1];
            }
            double[] times = _bank.statTimes[s];
            writeHistogram(kind.toLowerCase(), arg, v, ts, name, "", "  ", times.length > 0 ? times[times.length - 1] : 0);
        }
    }

    private void writeHistogram(String kind, String arg, double[] v, int ts, String name, String extra, String indent,
                                double time) {
        int n = v.length;
        if (kind.equals("display")) {
            line(indent + "<histogram-data type='" + ts + "' name='" + xml(name) + "' time='" + num(time) + "'" + extra + ">");
            for (int i = 0; i < n; i++) {
                long h = (ts > 0 && i < _bank.hstHistories.size()) ? _bank.hstHistories.get(i) : i + 1;
                line(indent + "  <data history='" + h + "' value='" + num(v[i]) + "'/>");
            }
            line(indent + "</histogram-data>");
            return;
        }
        double[] sorted = v.clone();
        Arrays.sort(sorted);
        double min = n == 0 ? 0 : sorted[0];
        double max = n == 0 ? 0 : sorted[n - 1];
        List<double[]> borders = new ArrayList<double[]>();
        boolean leftIncluded = true;
        if (kind.equals("defineborne")) {
            String a = arg == null ? "" : arg;
            leftIncluded = a.endsWith("left");
            a = a.replace("left", "").trim();
            List<Double> b = new ArrayList<Double>();
            for (String p : a.split(",")) {
                if (!p.trim().isEmpty()) {
                    try {
                        b.add(Double.parseDouble(p.trim()));
                    } catch (NumberFormatException e) {
                        // not a border
                    }
                }
            }
            Collections.sort(b);
            for (int i = 0; i + 1 < b.size(); i++) {
                borders.add(new double[] {b.get(i), b.get(i + 1)});
            }
        } else {
            int classes = 10;
            try {
                classes = Math.max(1, Integer.parseInt(arg == null ? "10" : arg.trim()));
            } catch (NumberFormatException e) {
                classes = 10;
            }
            if (kind.equals("eqproba") && n > 0) {
                double prev = min;
                for (int c = 1; c <= classes; c++) {
                    double next = (c == classes) ? max : sorted[Math.min(n - 1, (int) Math.floor((double) c * n / classes))];
                    if (next > prev || c == classes) {
                        borders.add(new double[] {prev, next});
                        prev = next;
                    }
                }
            } else {
                double w = (max - min) / classes;
                for (int c = 0; c < classes; c++) {
                    borders.add(new double[] {min + c * w, (c == classes - 1) ? max : min + (c + 1) * w});
                }
            }
        }
        String typehst = kind.equals("defineborne") ? "defineborne" : kind.equals("eqproba") ? "eqproba" : "fixstep";
        line(indent + "<histogram typehst='" + typehst + "' type='" + ts + "' name='" + xml(name) + "' size='"
            + borders.size() + "' minimum='" + num(min) + "' maximum='" + num(max) + "' time='" + num(time) + "'"
            + extra + ">");
        for (int c = 0; c < borders.size(); c++) {
            double beg = borders.get(c)[0];
            double end = borders.get(c)[1];
            boolean last = c == borders.size() - 1;
            boolean incBeg = leftIncluded || c == 0 && !kind.equals("defineborne");
            boolean incEnd = kind.equals("defineborne") ? !leftIncluded : last;
            int count = 0;
            for (double x : v) {
                boolean in = (incBeg ? x >= beg : x > beg) && (incEnd ? x <= end : x < end);
                if (in) {
                    count++;
                }
            }
            line(indent + "  <interval number='" + count + "' ratio='" + num(n == 0 ? 0 : (double) count / n) + "' beg='"
                + num(beg) + "' include-beg='" + incBeg + "' end='" + num(end) + "' include-end='" + incEnd + "'/>");
        }
        line(indent + "</histogram>");
    }

    // =========================================================================================
    // Sequences
    // =========================================================================================

    private List<Map.Entry<String, List<long[]>>> sortedSeqs() {
        List<Map.Entry<String, List<long[]>>> l = new ArrayList<Map.Entry<String, List<long[]>>>(_bank.seqs.entrySet());
        Collections.sort(l, new Comparator<Map.Entry<String, List<long[]>>>() {
            public int compare(Map.Entry<String, List<long[]>> a, Map.Entry<String, List<long[]>> b) {
                return Integer.compare(b.getValue().size(), a.getValue().size());
            }
        });
        return l;
    }

    void writeSeqGen(boolean asXml, boolean verbose) {
        List<Map.Entry<String, List<long[]>>> l = sortedSeqs();
        if (asXml) {
            line("  <seqgen number='" + l.size() + "'>");
        } else {
            line((MocaMessages.isFrench() ? "Sequences vers " : "Sequences to ") + _bank.seqTarget + " : " + l.size());
        }
        int order = 1;
        for (Map.Entry<String, List<long[]>> e : l) {
            int c = e.getValue().size();
            double ratio = _bank.nHist == 0 ? 0 : (double) c / _bank.nHist;
            StringBuilder names = new StringBuilder();
            for (String id : e.getKey().split(" ")) {
                if (!id.isEmpty()) {
                    names.append(names.length() > 0 ? " " : "").append(_bank.trNames[Integer.parseInt(id) - 1]);
                }
            }
            if (asXml) {
                line("    <seq order='" + order + "' count='" + c + "' ratio='" + num(ratio) + "' transitions='" + e.getKey()
                    + "' names='" + xml(names.toString()) + "'>");
                for (long[] h : e.getValue()) {
                    if (verbose || h == e.getValue().get(0)) {
                        line("      <simul n='" + h[0] + "' seed='" + h[1] + "' date='" + num(Double.longBitsToDouble(h[2])) + "'/>");
                    }
                }
                line("    </seq>");
            } else {
                line(order + "\t" + c + "\t" + num(ratio) + "\t" + names);
            }
            order++;
        }
        if (asXml) {
            line("  </seqgen>");
        }
    }

    // =========================================================================================
    // Text report
    // =========================================================================================

    void writeReport(boolean french) {
        String[] typeEn = {"", "value at t", "mean value on [0,t]", "integral on [0,t]", "minimum on [0,t]",
            "maximum on [0,t]", "number of changes", "time not zero", "number of rises", "first date not zero"};
        String[] typeFr = {"", "valeur en t", "valeur moyenne sur [0,t]", "int\u00e9grale sur [0,t]", "minimum sur [0,t]",
            "maximum sur [0,t]", "nombre de changements", "temps non nul", "nombre de mont\u00e9es", "premi\u00e8re date non nulle"};
        String[] types = french ? typeFr : typeEn;
        line("==================================================================");
        line((french ? "Reseau : " : "Net: ") + _bank.netName + (_bank.title.isEmpty() ? "" : "  \"" + _bank.title + "\""));
        line((french ? "Histoires simulees : " : "Simulated histories: ") + _bank.nHist
            + (french ? "   duree : " : "   duration: ") + num(_bank.horizon));
        line((french ? "Temps de calcul (s) : " : "Computing time (s): ") + num(_bank.timeTotal));
        line("------------------------------------------------------------------");
        for (int s = 0; s < _bank.statNames.length; s++) {
            line(_bank.statNames[s]);
            for (int ts : _bank.statTs[s]) {
                line("  TS" + ts + " (" + types[ts] + ")");
                for (int k = 0; k < _bank.statTimes[s].length; k++) {
                    line("    t=" + num(_bank.statTimes[s][k]) + "\t" + num(_bank.mean(_bank.sum[s][k][ts - 1])) + "\t+/- "
                        + num(_bank.sd(_bank.sum[s][k][ts - 1], _bank.sum2[s][k][ts - 1])));
                }
            }
        }
        if (!_bank.withoutDefaultStats) {
            line("------------------------------------------------------------------");
            line(french ? "Places (temps marque, marquage moyen, marquage final)"
                : "Places (time marked, mean marking, end marking)");
            for (int p = 0; p < _bank.placeIds.length; p++) {
                line("  #" + _bank.placeIds[p] + " " + _bank.placeNames[p] + "\t" + num(_bank.mean(_bank.plTime[p])) + "\t"
                    + num(_bank.mean(_bank.plMark[p])) + "\t" + num(_bank.mean(_bank.plEnd[p])));
            }
            line(french ? "Transitions (nombre moyen de tirs par histoire)" : "Transitions (mean number of firings a history)");
            for (int t = 0; t < _bank.trNames.length; t++) {
                line("  " + (t + 1) + " " + _bank.trNames[t] + "\t" + num(_bank.mean(_bank.trCount[t])));
            }
        }
        line("==================================================================");
    }
}
