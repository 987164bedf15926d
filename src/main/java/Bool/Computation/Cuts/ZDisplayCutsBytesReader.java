/*
 * Decodes Base64 cutset text into a CutsBytesHelperByOrder and passes it to a result object. The
 * decoded bytes begin with one tab-separated line of event names, and each name's position becomes
 * its index, doubled when the CutsetsAlgo parameter is "PI". The bytes after that line are the
 * binary cutsets stream. Each event name is resolved once per reader: its target, its probability,
 * its frequency at the configured cut time, and a UFI flag are taken from the case analysis and
 * cached by name. Callers receive copies of the cached events. The static helpers fetch a time
 * series result and binary-search it for an exact time.
 */
package Bool.Computation.Cuts;

import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointTimeValue;
import Computation.EngineComputeHelper;
import Computation.WrongResultsComputationException;

import Util.Base64;
import Util.IO.IndexedInputStream;
import Util.Math.TimeUnit;

import com.total.albizia.api.AlbiStore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ZDisplayCutsBytesReader {
    private BDDDefaultCaseAnalysis _ca;

    private EngineComputeHelper _helper;

    private final boolean _cutsWithPI;

    private final boolean _withProba;

    private final boolean _withW;
    private final double _timeCuts;

    /**
     * Cache keyed by event name. getEvents exposes these cached originals, not the copies handed
     * out by getEvt.
     */
    private final Map<String, NodeEvt> _events;

    public ZDisplayCutsBytesReader(BDDDefaultCaseAnalysis ca, EngineComputeHelper helper) {
        _events = new HashMap<String, NodeEvt>();
        _ca = ca;
        _helper = helper;
        // Only the exact value "PI" turns on the doubled index numbering.
        String algo = (String) ca.getParams().getProperty("Aralia", "CutsetsAlgo");
        _cutsWithPI = "PI".equals(algo);
        _withW = ca.getParams().isProperty("Aralia", "CutsW");
        _withProba = ca.getParams().isProperty("Aralia", "CutsProba");
        String optTimesCuts = ca.getParams().getProperty("Aralia", "CutsTime").toString();
        _timeCuts = TimeUnit.getTimeWithEpilon(optTimesCuts);
    }

    public Map<String, NodeEvt> getEvents() {
        return _events;
    }

    /**
     * charsFreq may be null, in which case the helper has no weights.
     */
    public void read(BDDCAResultCutsBytes caResult, StringBuffer charsCuts, StringBuffer charsFreq) throws IOException {
        byte[] decoded = Base64.decode(charsCuts);
        ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
        Map<Integer, NodeEvt> events = readHeader(bais);
        int maxIndex = _cutsWithPI ? events.size() * 2 : events.size();

        // skip header

        IndexedInputStream is = new IndexedInputStream(bais, maxIndex);
        DataInputStream datais = new DataInputStream(is);
        // Counts the bytes up to and including the first newline, so from is the offset of the
        // first binary byte after the header line.
        int from = 0;
        char c = 'a';
        while ( c != '\n' ) {
            c = (char) datais.readByte();
            from++;
        }
        datais.close();
        // Copies the bytes after the header; the header's newline byte is not included.
        byte[] cutsets = Arrays.copyOfRange(decoded, from, decoded.length);
        byte[] cutFreqs = charsFreq == null ? null : Base64.decode(charsFreq);

        CutsBytesHelperByOrder modelHelper = new CutsBytesHelperByOrder(_cutsWithPI, _withW, events, cutsets, cutFreqs);
        modelHelper.setOriginal(true);

        caResult.init(_ca, _helper, modelHelper);
    }

    /**
     * The n-th name gets index n, or 2n when CutsetsAlgo is "PI"; for example, "A\tB\tC" gives 0,
     * 2, 4 in that mode and 0, 1, 2 otherwise.
     */
    private Map<Integer, NodeEvt> readHeader(ByteArrayInputStream bais) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
        String header = reader.readLine();
        reader.close();
        // BufferedReader reads ahead by a whole buffer, so the stream is reset to its start for
        // the caller to scan the header again.
        bais.reset();
        StringTokenizer stk = new StringTokenizer(header, "\t");
        Map<Integer, NodeEvt> leavesIndices = new HashMap<Integer, NodeEvt>();
        int indice = 0;
        while ( stk.hasMoreTokens() ) {
            String name = stk.nextToken();
            leavesIndices.put(_cutsWithPI ? indice * 2 : indice, getEvt(name));
            indice++;
        }
        return leavesIndices;
    }

    /**
     * When the case analysis throws WrongResultsComputationException, the partly filled event is
     * still cached, so it is not resolved again. The caller gets a copy, so changes to it do not
     * reach the cache.
     */
    private NodeEvt getEvt(String name) {
        NodeEvt evt = _events.get(name);
        if ( evt == null ) {
            evt = new NodeEvt();
            try {
                evt.tgt = _ca.getTarget(_helper, name);
                evt.proba = _withProba ? computeNodesProba(_ca, _timeCuts, evt.tgt) : Double.NaN;
                evt.freq = _withW ? computeNodesFreq(_ca, _timeCuts, evt.tgt) : Double.NaN;
                evt.ufiWithout = computeNodeUFIWithout(_ca, evt.tgt);

            } catch ( WrongResultsComputationException e ) {
            }
            _events.put(name, evt);
        }
        NodeEvt evtClone = new NodeEvt();
        evtClone.tgt = evt.tgt;
        evtClone.proba = evt.proba;
        evtClone.freq = evt.freq;
        evtClone.ufiWithout = evt.ufiWithout;
        return evtClone;
    }

    public static double computeNodesProba(CaseAnalysis ca, double time, CATarget tgt) {
        return getResult(ca, time, tgt, BDDComputeTypes.PR);
    }

    public static double computeNodesFreq(CaseAnalysis ca, double time, CATarget tgt) {
        return getResult(ca, time, tgt, BDDComputeTypes.UFI);
    }

    /**
     * Returns true only when UFIWithoutInit is enabled and the attribute text parses as true;
     * Boolean.parseBoolean gives false for null or any text other than "true", ignoring case.
     */
    public static boolean computeNodeUFIWithout(CaseAnalysis ca, CATarget tgt) {
        if ( ca.getParams().isProperty("Aralia", "UFIWithoutInit") ) {
            String ufiWithout = ((BDDDefaultCaseAnalysis) ca).getAttributValue(tgt, AlbiStore.ATTR_UFI_WITHOUT);
            return Boolean.parseBoolean(ufiWithout);

        } else
            return false;
    }

    /**
     * Returns NaN when there is no result or when no point has exactly the requested time.
     * findTime needs the points in ascending time order.
     */
    public static double getResult(CaseAnalysis ca, double time, CATarget tgt, BDDComputeTypes computeType) {
        BDDCAResult probas = (BDDCAResult) ca.getCAResult(10, computeType, tgt);
        if ( probas == null ) {
            return Double.NaN;
        }
        int idx = findTime(probas, 0, probas.size() - 1, time);
        if ( idx == -1 ) {
            return Double.NaN;
        }
        CAPointTimeValue pt = (CAPointTimeValue) probas.get(idx);

        return pt.getValue();
    }

    /**
     * Recursive binary search on the range i..j that returns -1 once the range is empty.
     * Double.compare needs an exact match, so a time that differs by any rounding is not found.
     */
    private static int findTime(BDDCAResult probas, int i, int j, double val) {
        if ( i > j ) {
            return -1;
        }
        int k = i + (j - i) / 2;
        CAPointTimeValue pt = (CAPointTimeValue) probas.get(k);
        double valk = pt.getTimeInDouble();
        if ( Double.compare(valk, val) == 0 ) {
            return k;
        } else if ( val > valk ) {
            return findTime(probas, k + 1, j, val);
        } else {
            return findTime(probas, i, k - 1, val);
        }
    }

}
