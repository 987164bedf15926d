/*
 * Turns a table filter tree (Filters groups holding AbstractColumnFilter leaves) into cut-set
 * filters, then uses them to build a reduced copy of a CutsBytesHelperByOrder. createFromFilter
 * recurses through the tree: each group becomes a FilterCutsComposite whose three children sit at
 * fixed positions (order, cut, event) and share the group's association code, while each leaf is
 * mapped from its model column index to a concrete filter. The getFilter* helpers read those fixed
 * positions back. applyFilter first collects the events that pass the event filter, then walks the
 * source orders and keeps either whole orders or only the matching cuts, re-encoded. It renumbers
 * infCutsCount so that each kept order starts right after the cuts kept before it.
 */
package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.CutsBytesHelperByOrder;
import Bool.Computation.Cuts.NodeEvt;
import Bool.Computation.Cuts.Order;
import Bool.Computation.Ihm.BDDCAResultCutsTableModel;

import Cvt.Att.Attribut;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Law.ParameterMathType;
import Cvt.TableLog.Delegates.ModelTableLawParamDelegate;
import Cvt.Util.Swing.table.filter.AbstractColumnFilter;

import Util.FilterComposite;
import Util.Filters;
import Util.IO.IndexedOutputStream;
import Util.Logging.Loggeur;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeMap;

public abstract class FactoryCutFilters {
    
    /**
     * Converts one node of the filter tree. A child that yields null is skipped, and every other
     * child is routed to a composite by the filter interface it implements.
     */
    private static FilterCuts createFromFilter(CutsBytesHelperByOrder helper, FilterComposite fromFilter) {
        if(fromFilter instanceof Filters) {
            int assoc = ((Filters)fromFilter).getAssociation();
            // All three composites get the group's association code, so the group's combination
            // rule applies within each kind of filter.
            FilterCutsCompositeOrder orderFilters = new FilterCutsCompositeOrder(assoc);
            FilterCutsCompositeCut cutFilters = new FilterCutsCompositeCut(assoc);
            FilterCutsCompositeEvent evtFilters = new FilterCutsCompositeEvent(assoc);
            FilterCutsComposite retFilter = new FilterCutsComposite();
            // The add order is what the code depends on: getFilterOrder, getFilterCut and
            // getFilterEvt read children 0, 1 and 2.
            retFilter.addFilter(orderFilters);
            retFilter.addFilter(cutFilters);
            retFilter.addFilter(evtFilters);
            
            Filters filters = (Filters)fromFilter;
            for(FilterComposite filter : filters.getFilters()) {
                FilterCuts newFilter = createFromFilter(helper, filter);
                if(newFilter==null) {
                    continue;
                } else if(newFilter instanceof FilterOrder) {
                    orderFilters.addFilter(newFilter);
                } else if(newFilter instanceof FilterCut) {
                    cutFilters.addFilter(newFilter);
                } else if(newFilter instanceof FilterEvt) {
                    evtFilters.addFilter(newFilter);
                } else {
                    // A result of any other kind only trips the assertion when assertions are
                    // enabled; otherwise it is dropped.
                    assert(false);
                }
            }
            return retFilter;
        } else if(fromFilter instanceof AbstractColumnFilter) {
            AbstractColumnFilter colFilter = (AbstractColumnFilter)fromFilter;
            // The cast makes Java pick the AbstractColumnFilter overload at compile time; without
            // it this call would recurse into this same method forever.
            return createFromFilter(helper, colFilter);
        }
        // Any other FilterComposite subtype yields null (once assertions are off), which the
        // parent group then skips.
        assert(false);
        return null;
    }
    
    /**
     * Maps a leaf by model column index: 0 to 8 are fixed columns, columns from
     * IDX_ATT_VALUES_FIRST_IDX upward are attribute columns, and columns from 9 up to that bound
     * are law-parameter columns.
     */
    private static FilterCuts createFromFilter(CutsBytesHelperByOrder helper, AbstractColumnFilter fromFilter) {
        int modelColIdx = fromFilter.getColIdx();
        switch (modelColIdx) {
        case 0:
            // The order value arrives as a Double and is truncated to an int.
            return new FilterCutOrder(helper, fromFilter.getActionIdx(), ((Double)fromFilter.getMatchingValue()).intValue());
        case 1:
            return new FilterCutName(helper, fromFilter.getActionIdx(), (String)fromFilter.getMatchingValue());
        case 2:
            return new FilterCutProba(helper, fromFilter.getActionIdx(), (Double)fromFilter.getMatchingValue());
        case 3:
            return new FilterCutFreq(helper, fromFilter.getActionIdx(), (Double)fromFilter.getMatchingValue());
        case 4:
            return new FilterEvtName(helper, fromFilter.getActionIdx(), (String)fromFilter.getMatchingValue());
        case 5:
            // Columns 5, 6 and 7 share one filter class, told apart by the property key passed in.
            return new FilterEvtLogProperty(helper, fromFilter.getActionIdx(), "Desc", fromFilter.getMatchingValue());
        case 6:
            return new FilterEvtLogProperty(helper, fromFilter.getActionIdx(), "Logicals", fromFilter.getMatchingValue());
        case 7:
            return new FilterEvtLogProperty(helper, fromFilter.getActionIdx(), "Law", fromFilter.getMatchingValue());
        case 8:
            return new FilterEvtProba(helper, fromFilter.getActionIdx(), (Double)fromFilter.getMatchingValue());
        default:
            // The attribute test comes before the >=9 test, so attribute columns are never taken
            // as law-parameter columns.
            if(modelColIdx>=BDDCAResultCutsTableModel.IDX_ATT_VALUES_FIRST_IDX) {
                BDDCAResultCutsTableModel model = (BDDCAResultCutsTableModel)fromFilter.getModel();
                ModelTableAttValuesDelegate attValuesModel = model.getDelegateAttValuesModel();
                // The offset is subtracted to get the attribute's position in the delegate model.
                Attribut attribut = attValuesModel.getAttribut(modelColIdx-BDDCAResultCutsTableModel.IDX_ATT_VALUES_FIRST_IDX);
                return new FilterEvtAttribut(helper, fromFilter.getActionIdx(), attribut, fromFilter.getMatchingValue());
            } else if(modelColIdx>=9) {
                BDDCAResultCutsTableModel model = (BDDCAResultCutsTableModel)fromFilter.getModel();
                ModelTableLawParamDelegate lawModel = model.getDelegateLawModel();
                // Worked example: column 11, if it lies below the attribute range, selects law
                // parameter 11-9 = 2.
                ParameterMathType param = lawModel.getParamType(modelColIdx-9);
                return new FilterEvtLawParam(helper, fromFilter.getActionIdx(), param, fromFilter.getMatchingValue());
            }
        }
        // Only reached for negative column indices. It logs a warning and returns null, which the
        // caller skips.
        Loggeur.log(Loggeur.WARNING, "Filter not yet implemented");
        assert(false);
        return null;
    }

    /**
     * For a composite, this relies on the order composite always being child 0, as
     * createFromFilter adds it.
     */
    private static FilterOrder getFilterOrder(FilterCuts filters) {
        if(filters instanceof FilterOrder) {
            return (FilterOrder)filters;
        } else if(filters instanceof FilterCutsComposite) {
            FilterCutsComposite composite = (FilterCutsComposite)filters;
            List<FilterCuts> filterscomps = composite.getFilters();
            return (FilterOrder)(filterscomps.get(0));
        } else {
            return null;
        }
    }
    
    private static FilterCut getFilterCut(FilterCuts filters) {
        if(filters instanceof FilterCut) {
            return (FilterCut)filters;
        } else if(filters instanceof FilterCutsComposite) {
            FilterCutsComposite composite = (FilterCutsComposite)filters;
            List<FilterCuts> filterscomps = composite.getFilters();
            return (FilterCut)(filterscomps.get(1));
        } else {
            return null;
        }
    }
    
    private static FilterEvt getFilterEvt(FilterCuts filters) {
        if(filters instanceof FilterEvt) {
            return (FilterEvt)filters;
        } else if(filters instanceof FilterCutsComposite) {
            FilterCutsComposite composite = (FilterCutsComposite)filters;
            List<FilterCuts> filterscomps = composite.getFilters();
            return (FilterEvt)(filterscomps.get(2));
        } else {
            return null;
        }
    }

    /**
     * Builds and returns a new helper from src plus the surviving cuts. IOException can come from
     * writing the re-encoded cut streams.
     */
    public static CutsBytesHelperByOrder applyFilter(CutsBytesHelperByOrder src, FilterComposite filter) throws IOException {
        FilterCuts filters = createFromFilter(src, filter);
        FilterOrder orderFilter = getFilterOrder(filters);
        FilterCut cutFilters = getFilterCut(filters);
        FilterEvt evtFilters = getFilterEvt(filters);
        
        // Compute the filtering events
        Map<Integer, NodeEvt> newEvents = new HashMap<Integer, NodeEvt>();
        // Keeps every source event, by index, whose index passes the event filter. Cuts are later
        // tested against this map.
        Iterator<Map.Entry<Integer, NodeEvt>> evtIt = src.getEvtIterator();
        while(evtIt.hasNext()) {
            Map.Entry<Integer, NodeEvt> evt = evtIt.next();
            if(evtFilters.matchFilter(evt.getKey().intValue())) {
                newEvents.put(evt.getKey(), evt.getValue());
            }
        }
        
        // Both maps use the source's ascending Order comparator. The weights map is only filled
        // when src carries frequencies.
        TreeMap<Order, byte[]> newCutsets = new TreeMap<Order, byte[]>(CutsBytesHelperByOrder.__ASCENDING_ORDER);
        TreeMap<Order, double[]> newCutsetsW = new TreeMap<Order, double[]>(CutsBytesHelperByOrder.__ASCENDING_ORDER);
        int totalCutsCount = 0;
        
        boolean withFreq = src.withFrequency();
        NavigableSet<Order> orders = src.getOrders();
        for(Order o : orders) {// existing order(s)
            if(!orderFilter.matchFilter(o)) {
                continue;
            }
            // infCutsCount is the running total of cuts kept in earlier orders. Example: if order
            // 1 keeps 3 cuts and order 2 keeps 5, order 2 starts at 3 and the final total is 8.
            Order newOrder = new Order();
            newOrder.infCutsCount = totalCutsCount;
            newOrder.order = o.order;
            newOrder.cutsCount = 0;
                
            // Fast path with no cut or event filters: the whole order is copied. The arrays are
            // copied so the new helper does not share buffers with src.
            if(cutFilters.isEmpty() && evtFilters.isEmpty()) {
                newOrder.cutsCount = o.cutsCount;// All order cuts
                byte[] cutsets = src.getCuts(o);
                cutsets = Arrays.copyOf(cutsets, cutsets.length);
                byte[] old = newCutsets.put(newOrder, cutsets);
                assert(old==null);
                if(withFreq) {
                    double[] cutsetsW = src.getCutsW(o);
                    cutsetsW = Arrays.copyOf(cutsetsW, cutsetsW.length);
                    newCutsetsW.put(newOrder, cutsetsW);
                }
                
                totalCutsCount += newOrder.cutsCount;
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
                // Encodes with the source's maximum index, so the kept cuts use the same index
                // width as src.
                IndexedOutputStream os = new IndexedOutputStream(baos, src.getMaxIndex());
                
                // Records which source cut positions were kept, so the weights can be compacted to
                // match afterwards.
                boolean[] flagMatchCuts = withFreq ? new boolean[o.cutsCount] : null;
                for(int i=0;i<o.cutsCount;i++) {// Check all cuts in this order
                    if(!cutFilters.matchFilter(o, i)) {
                        continue;
                    }
                    int[] evts = src.getCut(o, i);
                    
                    // With event filters, a cut survives if at least one of its events is in
                    // newEvents. It does not need all of them.
                    if(!evtFilters.isEmpty()) {
                        int j=0;
                        for(; j<evts.length; j++) {
                            if(newEvents.containsKey(evts[j])) {
                                break;
                            }
                        }
                        // j only reaches evts.length when no event of the cut matched.
                        if(j==evts.length) {// Cut not matching any event
                            continue;
                        }
                    }
                    
                    // At least one event of this cut matches the filter - cut has to be added
                    for(int j=0; j<evts.length; j++) {// Write the dynamic array
                        os.writeIndex(evts[j]);
                    }
                    newOrder.cutsCount++;
                    
                    if(withFreq) {
                        flagMatchCuts[i] = true;
                    }
                }
                os.flush();
                os.close();
                
                // An order with no kept cut is left out of the map and adds nothing to
                // totalCutsCount.
                if(newOrder.cutsCount>0) {
                    byte[] old = newCutsets.put(newOrder, baos.toByteArray());
                    assert(old==null);
                    if(withFreq) {
                        double[] cutsetW = src.getCutsW(o);
                        double[] newCutsetW = new double[newOrder.cutsCount];
                        // k advances only on kept positions. Example: flags [true,false,true] over
                        // weights [a,b,c] give [a,c].
                        for(int j=0,k=0;j<flagMatchCuts.length;j++) {
                            if(flagMatchCuts[j]) {
                                newCutsetW[k++] = cutsetW[j];
                            }
                        }
                        newCutsetsW.put(newOrder, newCutsetW);
                    }
                    
                    totalCutsCount += newOrder.cutsCount;
                }
            }
        }
        return new CutsBytesHelperByOrder(src, totalCutsCount, newCutsets, newCutsetsW);
    }
}
