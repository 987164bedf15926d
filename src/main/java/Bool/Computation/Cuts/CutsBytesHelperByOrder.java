/*
 * Keeps cutsets grouped by order, meaning the number of event indices per cut. Each group is one
 * packed byte array of fixed-width indices, with an optional array of per-cut weights kept in a
 * second map under the same Order key. The main constructor parses a binary stream: an int count
 * of orders, then for each order its size, its cut count and order × count indices. Weights come
 * from a separate stream of doubles in the same sequence. A global cut index runs through the
 * orders in ascending order, so lookups by global index walk the map and add up cutsCount.
 * Filtering and per-order sorting build new maps and wrap them in a new instance that keeps the
 * same index width and takes a copy of the events map; sorts that mix orders produce a
 * CutsBytesHelperAVL instead.
 */
package Bool.Computation.Cuts;

import Bool.Computation.Cuts.Sorters.CutSorters;
import Bool.Computation.Cuts.Sorters.FreqOrderAlphaNumCutsComparator;
import Bool.Computation.Cuts.Sorters.FreqOrderCutsComparator;
import Bool.Computation.Cuts.Sorters.OrderAlphaNumCutsComparator;
import Bool.Computation.Cuts.Sorters.OrderFreqAlphaNumCutsComparator;
import Bool.Computation.Cuts.Sorters.OrderFreqCutsComparator;
import Bool.Computation.Cuts.Sorters.OrderProbaAlphaNumCutsComparator;
import Bool.Computation.Cuts.Sorters.OrderProbaCutsComparator;
import Bool.Computation.Cuts.Sorters.ProbaOrderAlphaNumCutsComparator;
import Bool.Computation.Cuts.Sorters.ProbaOrderCutsComparator;

import Util.IO.IndexedInputStream;
import Util.IO.IndexedOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeMap;

public class CutsBytesHelperByOrder extends CutsBytesHelper {

    /**
     * Packed indices of every cut of one order. Maps built here use __ASCENDING_ORDER, which
     * compares only Order.order, so each cut size appears once and any Order with the same size
     * finds the entry.
     */
    protected TreeMap<Order, byte[]> _cutsets;

    /**
     * Per-cut weights under the same keys as _cutsets; each array holds cutsCount entries in cut
     * order. An empty map means no weights were loaded.
     */
    protected TreeMap<Order, double[]> _cutsetsW;

    /**
     * In PI mode the index range is doubled to match the even indices assigned by the header
     * reader; for example, 5 events give a _maxIndex of 10. A read error is only printed, so
     * construction still completes with whatever init had built.
     */
    public CutsBytesHelperByOrder(boolean cutsWithPI, boolean cutsWithW, Map<Integer, NodeEvt> events, byte[] cutsets, byte[] cutFreqs) {
        super(cutsWithPI, cutsWithW);
        _events = events;
        _maxIndex = cutsWithPI ? events.size() * 2 : events.size();
        try {
            init(cutsets, cutFreqs);
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the index width and flags of src. The events map is copied but its NodeEvt values are
     * shared, and the given maps are stored as they are.
     */
    public CutsBytesHelperByOrder(CutsBytesHelperByOrder src, int totalCutsCount, TreeMap<Order, byte[]> newCutsets, TreeMap<Order, double[]> newCutFreqs) {
        this(src._cutsWithPI, src._cutsWithW, src._maxIndex, src._sizeOfIndex, totalCutsCount, new HashMap<Integer, NodeEvt>(src._events), newCutsets, newCutFreqs);
    }

    public CutsBytesHelperByOrder(boolean cutsWithPI, boolean cutsWithW, int maxIndex, int sizeOfIndex, int totalCutsCount, Map<Integer, NodeEvt> events, TreeMap<Order, byte[]> newCutsets,
            TreeMap<Order, double[]> newCutFreqs) {
        super(cutsWithPI, cutsWithW, maxIndex, sizeOfIndex, totalCutsCount);
        _events = events;
        _cutsets = newCutsets;
        _cutsetsW = newCutFreqs;
    }

    /**
     * After this call _cutsets is null, so no lookup or filter may be called on this instance
     * again.
     */
    @Override
    public void trash() {
        super.trash();
        _cutsets.clear();
        _cutsets = null;
    }

    /**
     * init always creates the weights map, so this is false whenever no weights stream was given.
     */
    public boolean withFrequency() {
        return _cutsetsW != null && !_cutsetsW.isEmpty();
    }

    private void init(byte[] cutsets, byte[] cutFreqs) throws IOException {
        _cutsetsW = new TreeMap<Order, double[]>(__ASCENDING_ORDER);
        _cutsets = new TreeMap<Order, byte[]>(__ASCENDING_ORDER);
        _totalCutsCount = 0;

        ByteArrayInputStream baisFreq = cutFreqs == null ? null : new ByteArrayInputStream(cutFreqs);
        DataInputStream dataisFreq = cutFreqs == null ? null : new DataInputStream(baisFreq);
        ByteArrayInputStream bais = new ByteArrayInputStream(cutsets);
        // The largest index value passed here fixes the byte width of each index, which
        // sizeOfIndex then reports.
        IndexedInputStream is = new IndexedInputStream(bais, _maxIndex);
        DataInputStream datais = new DataInputStream(is);
        try {
            _sizeOfIndex = is.sizeOfIndex();
            int ordersCount = datais.readInt();
            for ( int k = 0 ; k < ordersCount ; k++ ) {
                Order order = new Order();
                order.order = datais.readInt();
                order.cutsCount = datais.readInt();
                // Records how many cuts lie in lower orders, which is the global index of this
                // order's first cut; with orders of 3 and then 4 cuts, the second one gets 3.
                order.infCutsCount = _totalCutsCount;
                // A negative size or count means the stream is malformed, so parsing stops and
                // _cutsets is left null.
                if ( order.order < 0 || order.cutsCount < 0 ) {
                    datais.close();
                    is.close();
                    bais.close();
                    _cutsets.clear();
                    _cutsets = null;
                    throw new IOException("Error reading cutsets");
                }
                // Order 2 with 4 cuts gives 8 indices, read one after another and written back
                // with the same width into this order's own array.
                int nbEvt = order.order * order.cutsCount;

                ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
                IndexedOutputStream os = new IndexedOutputStream(baos, _maxIndex);
                for ( int i = 0 ; i < nbEvt ; i++ ) {
                    int indice = is.readIndex();
                    os.writeIndex(indice);
                }
                os.flush();
                os.close();
                // A second block with the same order value would replace the first one, because
                // the key compares only the order.
                byte[] old = _cutsets.put(order, baos.toByteArray());
                assert old == null;
                _totalCutsCount += order.cutsCount;
                // The weights stream is read in step with the cut blocks and gives one double per
                // cut, so it must list them in the same order.
                if ( cutFreqs != null ) {
                    double[] cutsFreq = new double[order.cutsCount];
                    for ( int l = 0 ; l < order.cutsCount ; l++ ) {
                        cutsFreq[l] = dataisFreq.readDouble();
                    }
                    _cutsetsW.put(order, cutsFreq);
                }
            }
        } finally {

            datais.close();
            if ( dataisFreq != null )
                dataisFreq.close();
        }

    }

    /**
     * Two Orders with the same size but different cut counts compare as equal.
     */
    public static final Comparator<Order> __ASCENDING_ORDER = new Comparator<Order>() {
        public int compare(final Order o1, final Order o2) {
            return Integer.compare(o1.order, o2.order);
        };

    };

    public int getNbCuts(int order) {
        Order o;
        final Order key = new Order();
        key.order = order;
        // floorKey returns the largest key whose size is at or below the one asked for, so the
        // equality test keeps only an exact size. A missing size gives 0.
        o = _cutsets.floorKey(key);
        if ( o != null && o.order == order ) {
            return o.cutsCount;
        }
        return 0;
    }

    /**
     * This is the live key view of the map, in ascending size.
     */
    public NavigableSet<Order> getOrders() {
        return _cutsets.navigableKeySet();
    }

    public byte[] getCuts(Order o) {
        return _cutsets.get(o);
    }

    public double[] getCutsW(Order o) {
        assert withFrequency();
        return _cutsetsW.get(o);
    }

    /**
     * A stored weight is returned when there is one; otherwise computeFreq is applied to the
     * decoded cut.
     */
    public double getCutW(Order o, int idx) {
        if ( withFrequency() && _cutsetsW.containsKey(o) ) {
            return _cutsetsW.get(o)[idx];
        }
        return computeFreq(getCut(o, idx));
    }

    /**
     * Here idx is local to the order, counted from 0 within its own array.
     */
    public int[] getCut(Order o, int idx) {
        assert idx < o.cutsCount;
        return getCut(o, _cutsets.get(o), idx);
    };

    /**
     * Walks the orders and adds up their counts. With orders of 3 and 4 cuts, idx 5 fails the
     * first test (5 < 3) and passes the second (5 < 7), so it becomes local index 5 − 3 = 2. An
     * index past the total gives null.
     */
    @Override
    public int[] getCut(int idx) {
        assert idx < _totalCutsCount;
        int current = 0;
        int prec = 0;
        for ( Order o : _cutsets.keySet() ) {
            prec = current;
            current += o.cutsCount;
            if ( idx < current ) {
                byte[] cutset = _cutsets.get(o);
                int indice = idx - prec;
                return getCut(o, cutset, indice);
            }
        }
        return null;
    }

    @Override
    public double getCutFreq(int idx) {
        assert idx < _totalCutsCount;
        if ( !withFrequency() ) {
            return computeFreq(getCut(idx));
        }
        int current = 0;
        int prec = 0;
        for ( Order o : _cutsets.keySet() ) {
            prec = current;
            current += o.cutsCount;
            if ( idx < current ) {
                int indice = idx - prec;
                return _cutsetsW.get(o)[indice];
            }
        }
        return Double.NaN;
    }

    /**
     * Cut idx takes positions idx × order up to (idx + 1) × order − 1; with order 3 and idx 2,
     * that is positions 6 to 8, read directly at the stored index width.
     */
    private int[] getCut(Order o, byte[] cutset, int idx) {
        int cutsize = o.order;
        int from = cutsize * idx;
        int to = from + cutsize;
        int cut[] = new int[cutsize];
        int k = 0;
        for ( int i = from ; i < to ; i++ ) {
            cut[k++] = IndexedInputStream.readIndexAt(cutset, _sizeOfIndex, i);
        }
        return cut;
    }

    /**
     * Keeps the first nbrCuts cuts in global order. Orders that end at or before the limit are
     * copied whole, the order that holds the limit is truncated, and the loop then stops, so
     * higher orders are dropped. If nbrCuts is zero or less, the first test holds for every order
     * and every order is copied whole.
     */
    @Override
    public CutsBytesHelper filterLimit(int nbrCuts) {
        int currentSumCuts = 0;
        int precSumCuts = 0;
        int totalCutsCount = 0;
        TreeMap<Order, byte[]> newCutsets = new TreeMap<Order, byte[]>(__ASCENDING_ORDER);
        TreeMap<Order, double[]> newCutsetsW = new TreeMap<>(__ASCENDING_ORDER);
        boolean withFreq = withFrequency();
        for ( Order o : _cutsets.keySet() ) {
            precSumCuts = currentSumCuts;
            currentSumCuts += o.cutsCount;
            if ( (precSumCuts >= nbrCuts || nbrCuts > currentSumCuts) ) {
                Order newOrder = new Order(o);
                byte[] cutset = _cutsets.get(o);
                // ajout de toute la ligne de cutset
                byte[] newCutSet = Arrays.copyOf(cutset, cutset.length);
                assert newOrder.cutsCount > 0;
                newCutsets.put(newOrder, newCutSet);
                if ( withFreq ) {
                    double[] cutsetW = _cutsetsW.get(o);
                    double[] newCutsetW = Arrays.copyOf(cutsetW, cutsetW.length);
                    newCutsetsW.put(newOrder, newCutsetW);
                }

                totalCutsCount += newOrder.cutsCount;
                continue;
            }
            // on coupe là où ça dépasse
            byte[] cutset = _cutsets.get(o);
            // This is the local index of the last cut kept. With orders of 3 and 4 cuts and
            // nbrCuts 5, the second order gets 5 − 3 − 1 = 1, so 2 of its cuts are kept and the
            // total is 5. When the limit equals the running sum exactly, the whole order is kept
            // through this path.
            int cutIndice = nbrCuts - precSumCuts - 1;
            try {
                byte[] newCutSet = resize(o, cutset, cutIndice);
                Order newOrder = new Order(o);
                newOrder.cutsCount = cutIndice + 1;
                assert newOrder.cutsCount > 0;

                newCutsets.put(newOrder, newCutSet);
                if ( withFreq ) {
                    double[] cutsetW = _cutsetsW.get(o);
                    double[] newCutsetW = Arrays.copyOf(cutsetW, cutIndice + 1);
                    newCutsetsW.put(newOrder, newCutsetW);
                }
                totalCutsCount += newOrder.cutsCount;
            } catch ( IOException e ) {
            }
            break;
        }
        return new CutsBytesHelperByOrder(this, totalCutsCount, newCutsets, newCutsetsW);
    }

    /**
     * Keeps cuts in global order until the running sum of their probabilities exceeds weight × the
     * total. Cuts with the same probability as the previous cut are kept past the threshold.
     */
    @Override
    public CutsBytesHelper filterWeight(double weight) {

        double totalProba = 0;
        for ( Order o : _cutsets.keySet() ) {
            byte[] cutset = _cutsets.get(o);
            for ( int i = 0 ; i < o.cutsCount ; i++ ) {
                totalProba += computeProba(getCut(o, cutset, i));
            }

        }

        double sumProbaMax = totalProba * weight;
        double currentSum = 0;
        // The -1 starting values let the first cut compare as different. previousProba carries
        // over from one order to the next, so ties are also checked across an order boundary.
        double previousProba = -1;
        double currentProba = -1;
        int totalCutsCount = 0;
        TreeMap<Order, byte[]> newCutsets = new TreeMap<Order, byte[]>(__ASCENDING_ORDER);

        TreeMap<Order, double[]> newCutsetsW = new TreeMap<>(__ASCENDING_ORDER);
        boolean withFreq = withFrequency();

        for ( Order o : _cutsets.keySet() ) {
            byte[] cutset = _cutsets.get(o);
            // ajout de tout ligne de cutset
            for ( int i = 0 ; i < o.cutsCount ; i++ ) {
                previousProba = currentProba;
                currentProba = computeProba(getCut(o, cutset, i));

                // proba max atteinte et current proba != previous proba
                if ( currentSum > sumProbaMax && currentProba != previousProba ) {
                    // When the threshold is reached on an order's first cut, that whole order is
                    // left out and the result is returned at once.
                    if ( i == 0 ) {
                        return new CutsBytesHelperByOrder(this, totalCutsCount, newCutsets, newCutsetsW);
                    }
                    // couper au dernier cut qui a ete ajoute
                    try {
                        byte[] newCutset = resize(o, cutset, i - 1);
                        Order newOrder = new Order(o);
                        newOrder.cutsCount = i;
                        assert newOrder.cutsCount > 0;
                        newCutsets.put(newOrder, newCutset);
                        if ( withFreq ) {
                            double[] cutsetW = _cutsetsW.get(o);
                            double[] newCutsetW = Arrays.copyOf(cutsetW, newOrder.cutsCount);
                            newCutsetsW.put(newOrder, newCutsetW);
                        }
                        totalCutsCount += newOrder.cutsCount;
                    } catch ( IOException e ) {

                    }
                    return new CutsBytesHelperByOrder(this, totalCutsCount, newCutsets, newCutsetsW);
                }
                // somme de probas increments
                currentSum += currentProba;

            }
            // The order was used up without reaching the threshold, so it is copied whole.
            Order newOrder = new Order(o);
            assert newOrder.cutsCount > 0;
            byte[] newCutSet = Arrays.copyOf(cutset, cutset.length);

            newCutsets.put(newOrder, newCutSet);
            if ( withFreq ) {
                double[] cutsetW = _cutsetsW.get(o);
                double[] newCutsetW = Arrays.copyOf(cutsetW, cutsetW.length);
                newCutsetsW.put(newOrder, newCutsetW);
            }
            totalCutsCount += newOrder.cutsCount;
        }
        return new CutsBytesHelperByOrder(this, totalCutsCount, newCutsets, newCutsetsW);
    }

    /**
     * Copies every index from position 0 to the end of cut cutIndice, which is the first cutIndice
     * + 1 cuts; with order 2 and cutIndice 1, that is positions 0 to 3.
     */
    private byte[] resize(Order o, byte[] cutset, int cutIndice) throws IOException {
        int cutsize = o.order;
        int from = cutsize * cutIndice;
        int to = from + cutsize;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        IndexedOutputStream ios = new IndexedOutputStream(os, _maxIndex);
        for ( int i = 0 ; i < to ; i++ ) {
            // clone un indice
            ios.writeIndex(IndexedInputStream.readIndexAt(cutset, _sizeOfIndex, i));
        }
        ios.flush();
        os.flush();
        byte ret[] = os.toByteArray();
        ios.close();
        os.close();
        return ret;
    }

    @Override
    public List<Cut> getCuts() {
        List<Cut> cutsets = new ArrayList<>();
        try {
            // If decoding fails, the result stays an empty list.
            cutsets = getCuts(_cutsets);
        } catch ( IOException e ) {
        }
        return cutsets;
    }

    private List<Cut> getCuts(TreeMap<Order, byte[]> map) throws IOException {
        List<Cut> cutsets = new ArrayList<>();
        for ( Map.Entry<Order, byte[]> entry : map.entrySet() ) {
            Order o = entry.getKey();
            // The weights array is null for orders without weights.
            List<Cut> cuts = createCuts(o.cutsCount, o.order, entry.getValue(), _cutsetsW.get(o));
            cutsets.addAll(cuts);
        }
        return cutsets;
    }

    @Override
    public CutsBytesHelper sort(CutSorters sort) {
        switch ( sort ) {
        // The stored layout is already ascending by order, with cuts in stored sequence, so no new
        // copy is made.
        case ORDER:
            return this;
        case ORDER_A:
            return createSort(new OrderAlphaNumCutsComparator(_sizeOfIndex));
        case ORDER_PROBA:
            return createSort(new OrderProbaCutsComparator());
        case ORDER_PROBA_A:
            return createSort(new OrderProbaAlphaNumCutsComparator(_sizeOfIndex));
        case ORDER_FREQ:
            return createSort(new OrderFreqCutsComparator());
        case ORDER_FREQ_A:
            return createSort(new OrderFreqAlphaNumCutsComparator(_sizeOfIndex));
        // The sorters in this group are not grouped by order, so the cuts are flattened into one
        // list and handed to the AVL-based helper. Any other value gives null.
        case PROBA_ORDER: {
            List<Cut> cuts = getCuts();
            Collections.sort(cuts, new ProbaOrderCutsComparator());
            return new CutsBytesHelperAVL(this, cuts);
        }
        case PROBA_ORDER_A: {
            List<Cut> cuts = getCuts();
            Collections.sort(cuts, new ProbaOrderAlphaNumCutsComparator(_sizeOfIndex));
            return new CutsBytesHelperAVL(this, cuts);
        }
        case FREQ_ORDER: {
            List<Cut> cuts = getCuts();
            Collections.sort(cuts, new FreqOrderCutsComparator());
            return new CutsBytesHelperAVL(this, cuts);
        }
        case FREQ_ORDER_A: {
            List<Cut> cuts = getCuts();
            Collections.sort(cuts, new FreqOrderAlphaNumCutsComparator(_sizeOfIndex));
            return new CutsBytesHelperAVL(this, cuts);
        }
        default:
            return null;
        }
    }

    /**
     * Decodes each order's cuts, sorts them within that order with the comparator, and packs them
     * again. The weights are rebuilt from the sorted cuts' _freq values so they stay aligned. The
     * total count does not change, and a decoding failure leaves only the orders done before it.
     */
    private CutsBytesHelper createSort(Comparator<Cut> comparator) {
        TreeMap<Order, byte[]> cutsets = new TreeMap<>(__ASCENDING_ORDER);
        TreeMap<Order, double[]> cutsetsW = new TreeMap<>(__ASCENDING_ORDER);
        boolean withFreq = withFrequency();
        try {
            for ( Map.Entry<Order, byte[]> entry : _cutsets.entrySet() ) {
                Order o = entry.getKey();
                List<Cut> cuts = createCuts(o.cutsCount, o.order, entry.getValue(), withFreq ? _cutsetsW.get(o) : null);
                Collections.sort(cuts, comparator);
                byte[] bytes = createCutBytes(o.order, cuts);
                Order no = new Order(o);
                cutsets.put(no, bytes);
                if ( withFreq ) {
                    double[] cutsW = new double[o.cutsCount];
                    for ( int i = 0 ; i < o.cutsCount ; i++ ) {
                        cutsW[i] = cuts.get(i)._freq;
                    }
                    cutsetsW.put(no, cutsW);
                }
            }
        } catch ( IOException e ) {
        }
        return new CutsBytesHelperByOrder(this, _totalCutsCount, cutsets, cutsetsW);
    }

}
