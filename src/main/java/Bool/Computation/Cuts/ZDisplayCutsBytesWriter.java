/*
 * Collects the cut sets reported by an Albizia ZBDD traversal through the AlbiZFilter callbacks,
 * and stores each one as its sorted leaf indices in a compact indexed byte encoding, grouped by
 * order (literal count). The expected call sequence is: optionally setControlCompute, then init
 * with the leaves, then prepare with the root and BDD. During traversal, pushLiteral and
 * popLiteral maintain the current path and checkFinal stores it. Afterwards write emits the cuts
 * and writeW emits the frequencies, each as Base64 to the AlbiWriter, and trash drops the data.
 * With signs, leaf k gets index 2k when positive and 2k+1 when negated.
 */
package Bool.Computation.Cuts;

import Util.Base64;
import Util.Collection.Comparator.AlphaNumComparator;
import Util.IO.IndexedInputStream;
import Util.IO.IndexedOutputStream;

import com.total.albizia.api.AlbiBDD;
import com.total.albizia.api.AlbiControlCompute;
import com.total.albizia.api.AlbiNode;
import com.total.albizia.api.AlbiStopComputeException;
import com.total.albizia.api.AlbiWriter;
import com.total.albizia.api.AlbiZFilter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Cuts are written in a binned format, and must be read with an IndexedInputStream. A line corresponds to a cutset.<br>
 */
public class ZDisplayCutsBytesWriter implements AlbiZFilter {
    public static final boolean DEBUG = false;
    
    
    private AlbiWriter _writer;
    private AlbiBDD _hBDD;
    private AlbiNode _root;
    
    private boolean _withSigns;
    private boolean _withFrequency;
    /**
     * This is the index bound handed to every IndexedOutputStream. It is twice the leaf count when
     * signs are kept.
     */
    private int _maxIndex;
    private Set<String> _leaves = null;
    private Map<String, Integer> _leavesIndices = null;
    /**
     * Keyed by order; each list holds the encoded cuts of that order in arrival order.
     */
    private Map<Integer, List<byte[]>> _cutsets = null;
    /**
     * Per order, the frequency of each cut at the same position as in _cutsets. The array may have
     * spare capacity beyond the cut count and only exists with frequency.
     */
    private Map<Integer, double[]> _wcuts = null;
    /**
     * Only created by init, and only if setControlCompute was called before init.
     */
    private ControllerImpl _controllerImpl = null;
    
    public ZDisplayCutsBytesWriter(AlbiWriter writer, boolean withSigns, boolean withFrequency) {
        _writer = writer;
        _withSigns = withSigns;
        _withFrequency = withFrequency;
    }
    
    /**
     * @return true if with frequency
     */
    public boolean withFrequency() {
        return _withFrequency;
    }
    
    /**
     * Preprocess
     */
    @Override
    public void init(List<? extends AlbiNode> leaves) {
        // Leaf names go into a sorted set, and each name's index follows its sorted position.
        // Example: leaves B and A with signs give A 0 and B 2, negated B gets 3, and _maxIndex is
        // 4.
        int size = leaves.size();
        _leaves = new TreeSet<String>(AlphaNumComparator.getInstance(false));
        for(int i=0;i<size;i++) {
            _leaves.add(leaves.get(i).getName());
        }
        _leavesIndices = new HashMap<String, Integer>();
        int i=0;
        for(String name : _leaves) {
            _leavesIndices.put(name, _withSigns ? i*2 : i);
            i++;
        }
        _maxIndex = _withSigns ? size*2 : size;
        _cutsets = new HashMap<Integer, List<byte[]>>();
        if(_withFrequency) {
            _wcuts = new HashMap<Integer, double[]>();
        }
        if(_controller!=null) {
            _controllerImpl = new ControllerImpl(_controller, _maxNodes);
        }
    }
    
    /**
     * Parallel stacks holding the current traversal path and the sign of each literal.
     */
    private LinkedList<AlbiNode> _cuts = new LinkedList<AlbiNode>();
    private LinkedList<Boolean> _signs = new LinkedList<Boolean>();
    
    public static final String EVENTS_SEPARATOR = "\t";
    
    /**
     * @param root
     */
    public void prepare(AlbiNode root, AlbiBDD hBDD) {
        // Frequency needs the BDD, because printCut calls computeFrAnd on it.
        if(_withFrequency && hBDD==null) {
            throw new NullPointerException();
        }
        _hBDD = hBDD;
        _root = root;
    }
    
    /* (non-Javadoc)
     * @see com.total.albizia.api.AlbiZFilter#checkCurrent()
     */
    @Override
    public boolean checkCurrent() {
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.total.albizia.api.AlbiZFilter#checkFinal()
     */
    @Override
    public boolean checkFinal() throws IOException, AlbiStopComputeException {
        // Every final path reached is stored as a cut, and the traversal is told to go on.
        printCut(_cuts, _signs);
        return true;
    }

    /* (non-Javadoc)
     * @see com.total.albizia.api.AlbiZFilter#pushLiteral(com.total.albizia.api.AlbiNode, boolean)
     */
    @Override
    public void pushLiteral(AlbiNode node, boolean positive) {
        _cuts.addLast(node);
        _signs.addLast(Boolean.valueOf(positive));
    }
    
    /* (non-Javadoc)
     * @see com.total.albizia.api.AlbiZFilter#popLiteral(com.total.albizia.api.AlbiNode, boolean)
     */
    @Override
    public void popLiteral(AlbiNode node, boolean positive) {
        AlbiNode last = _cuts.removeLast();
        // Checks that literals are popped in the reverse order of their pushes.
        assert(node==last);
        _signs.removeLast();
    }
    
    /**
     * Stores a cutset
     * @param leaves
     * @throws AlbiStopComputeException 
     */
    protected void printCut(List<AlbiNode> leaves, List<Boolean> signs) throws IOException, AlbiStopComputeException {
        int order = leaves.size();
        List<byte[]> cuts = _cutsets.get(Integer.valueOf(order));
        if(cuts==null) {
            cuts = new ArrayList<byte[]>();
            _cutsets.put(Integer.valueOf(order), cuts);
        }
        int[] indices = new int[order];
        Iterator<AlbiNode> itNode = leaves.iterator();
        Iterator<Boolean> itSign = signs.iterator();
        AlbiNode node = null;
        Boolean sign = null;
        for(int i=0;i<order;i++) {
            node = itNode.next();
            sign = itSign.next();
            // Each name must have been given to init, otherwise the lookup fails. With signs, a
            // negated literal moves to the odd index just after its leaf's even one.
            indices[i] = _leavesIndices.get(node.getName()).intValue();
            if(_withSigns && !Boolean.valueOf(sign).booleanValue()) {
                indices[i]++;
            }
        }
        // Sorting makes the encoding independent of the order in which literals were pushed.
        Arrays.sort(indices);
        ByteArrayOutputStream output = new ByteArrayOutputStream(128);
        IndexedOutputStream os = new IndexedOutputStream(output, _maxIndex);
        for(int i=0;i<order;i++) {
            os.writeIndex(indices[i]);
        }
        os.close();
        os.flush();
        
        cuts.add(output.toByteArray());
        
        if(_withFrequency) {
            double[] wcuts = _wcuts.get(Integer.valueOf(order));
            if(wcuts==null) {
                wcuts = new double[128];
                _wcuts.put(Integer.valueOf(order), wcuts);
            }
            // idx is the position of the cut just appended, which keeps each weight aligned with
            // its cut.
            int idx = cuts.size()-1;
            if(wcuts.length<=idx) {
                // Grows by half, or to idx+1 if that is larger. Example: length 128 and idx 128
                // give 192.
                int newCapacity = Math.max(idx+1, wcuts.length+(wcuts.length>>1));
                wcuts = Arrays.copyOf(wcuts, newCapacity);
                _wcuts.put(Integer.valueOf(order), wcuts);
            }
            // The weight is the BDD frequency of the conjunction of this cut's literals under the
            // root.
            wcuts[idx] = _hBDD.computeFrAnd(_root, leaves, signs);
        }
        
        if(_controllerImpl!=null) {
            _controllerImpl.treatmentNode();
        }
    }

    /**
     * Output layout: a header line of tab-separated leaf names, then the number of orders, and for
     * each order its value, its cut count and its cut indices. Everything goes through the indexed
     * stream and is then Base64-encoded to the writer.
     */
    public void write() throws IOException {
        if(_controllerImpl!=null) {
            // Restarts the progress count, so this pass reports progress from zero.
            _controllerImpl.reset();
        }
        
        ByteArrayOutputStream output = new ByteArrayOutputStream(128);
        IndexedOutputStream os = new IndexedOutputStream(output, _maxIndex);
        // The index width is needed to decode each stored cut with readIndexAt.
        int sizeOfInedx = os.sizeOfIndex();
        DataOutputStream datos = new DataOutputStream(os);
        datos.writeBytes(getHeader());
        Set<Integer> orders = _cutsets.keySet();
        Collections.sort(new ArrayList<Integer>(orders));
        datos.writeInt(orders.size());
        for(int order : orders) {
            List<byte[]> cuts = _cutsets.get(Integer.valueOf(order));
            datos.writeInt(order);
            datos.writeInt(cuts.size());
            for(int i=0;i<cuts.size();i++) {
                byte[] cut = cuts.get(i);
                for(int j=0;j<order;j++) {
                    int idx = IndexedInputStream.readIndexAt(cut, sizeOfInedx, j);
                    os.writeIndex(idx);
                }
                
                // Progress advances once per cut written.
                if(_controllerImpl!=null) {
                    _controllerImpl.treatmentNode();
                }
            }
        }
        datos.flush();
        os.flush();
        output.flush();
        datos.close();
        os.close();
        datos = null;
        os = null;
        byte[] array = output.toByteArray();
        output.close();
        output = null;
        Base64.encode(array, 0, array.length, _writer);
        array = null;
    }

    /**
     * Writes each cut's frequency as a double. The same unchanged HashMap is iterated as in write,
     * so the weights follow the cuts' order, and only cuts.size() entries are written, skipping
     * spare capacity.
     */
    public void writeW() throws IOException {
        if(!_withFrequency) {
            return;
        }
        if(_controllerImpl!=null) {
            _controllerImpl.reset();
        }
        
        ByteArrayOutputStream output = new ByteArrayOutputStream(128);
        DataOutputStream datos = new DataOutputStream(output);
        Set<Integer> orders = _cutsets.keySet();
        Collections.sort(new ArrayList<Integer>(orders));
        for(int order : orders) {
            List<byte[]> cuts = _cutsets.get(Integer.valueOf(order));
            double[] wcuts = _wcuts.get(Integer.valueOf(order));
            for(int i=0;i<cuts.size();i++) {
                datos.writeDouble(wcuts[i]);
            }
            // Progress advances once per order here, not once per cut.
            if(_controllerImpl!=null) {
                _controllerImpl.treatmentNode();
            }
        }
        datos.flush();
        output.flush();
        datos.close();
        datos = null;
        byte[] array = output.toByteArray();
        output.close();
        output = null;
        Base64.encode(array, 0, array.length, _writer);
        array = null;
    }
    
    /**
     * Releases the leaf and cut data so it can be garbage-collected.
     */
    public void trash() {
        _leaves = null;
        _leavesIndices = null;
        _cutsets = null;
    }

    /**
     * Names come out in sorted order, so the k-th header name is leaf k (index k, or 2k with
     * signs).
     */
    private String getHeader() {
        StringBuffer sb = new StringBuffer();
        for(String node : _leaves) {
            sb.append(node).append(EVENTS_SEPARATOR);
        }
        sb.append("\n");
        return sb.toString();
    }
    
    private AlbiControlCompute _controller = null;
    private double _maxNodes = 0.0D;
    
    /**
     * Initializing cpnfig ofr total number of nodes to display
     * @param ctrl
     * @param maxNodes
     */
    public void setControlCompute(AlbiControlCompute ctrl, double maxNodes) {
        _controller = ctrl;
        _maxNodes = maxNodes;
    }
    
    /**
     * Adapts progress reporting to AlbiControlCompute, sending an update roughly every hundredth
     * of maxNodes.
     */
    static class ControllerImpl {
        AlbiControlCompute _delegate;
        double _maxNodes;
        
        long _nbrNodes;
        long _stepNodes;
        
        /**
         * 
         * @param delegate
         * @param maxNodes
         */
        ControllerImpl(AlbiControlCompute delegate, double maxNodes) {
            _delegate = delegate;
            _maxNodes = maxNodes;
            // The step is one hundredth of maxNodes, but at least 1. Example: maxNodes 250 gives
            // step 2 with updates at 2, 4, and so on, while maxNodes 50 gives 0.5, truncated to 0
            // and raised to 1.
            _stepNodes = Math.max(1L, (long)(_maxNodes/100.0D));
            reset();
        }
        
        /**
         * Call it a last before the second processing
         */
        public void reset() {
            _nbrNodes = 0L;
            // Called by the constructor too, so the delegate's progress is started once on
            // creation and again for each output pass.
            _delegate.startProgress();
        }
        
        public void treatmentNode() {
            _nbrNodes++;
            if(_nbrNodes % _stepNodes==0) {
                // The reported value is the fraction of maxNodes processed so far.
                _delegate.updateProgress(_nbrNodes/_maxNodes);
            }
        }
        
        public boolean requestStop() {
            return _delegate.requestStop();
        }
    }
}
