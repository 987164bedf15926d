/*
 * Converts an older list of per-cut results into the byte-encoded cut result. It first collects
 * each distinct event found in any cut and gives it an index; in PI mode it takes two slots, the
 * odd one standing for its negation. It also builds a NodeEvt for each event, with probability and
 * frequency filled in when enabled. Cut positions are then grouped by order, and each order's cuts
 * are written as one byte array of indices. These maps and counts go to a CutsBytesHelperByOrder
 * that initialises the new result, and the cut counts and orders are then copied over for both
 * flag values.
 */
package Bool.Computation.Cuts.Old;

import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.Cuts.BDDCAResultCutsBytes;
import Bool.Computation.Cuts.CutsBytesHelperByOrder;
import Bool.Computation.Cuts.NodeEvt;
import Bool.Computation.Cuts.Order;
import Bool.Computation.Cuts.ZDisplayCutsBytesReader;

import Computation.Case.CATarget;
import Computation.EngineComputeHelper;

import Util.IO.IndexedOutputStream;
import Util.Math.TimeUnit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class BDDCAResultCutsBytesConverterForOldVersions {
	/** Converts the old cut results into the lighter byte-based result */
	public static BDDCAResultCutsBytes convert(BDDDefaultCaseAnalysis ca, EngineComputeHelper mng, BDDCAResultCutsOfSys oldCutsResults) throws IOException {
		boolean withProba = ca.getParams().isProperty("Aralia", "CutsProba"); 
		String optTimesCuts = ca.getParams().getProperty("Aralia", "CutsTime").toString();
		double timeCuts = TimeUnit.getTimeWithEpilon(optTimesCuts);
		boolean withFreq = ca.getParams().isProperty("Aralia", "CutsW");
		// Per-cut frequencies are kept only when frequency is enabled and the W cuts algorithm
		// option differs from the named value. Frequency per event depends on withFreq alone.
		boolean withFreqAlbizia = withFreq && !"ARP4761A_GRIF".equals(ca.getParams().getProperty("Aralia", "WCutsAlgo"));
		String algo = (String) ca.getParams().getProperty("Aralia", "CutsetsAlgo");
		final boolean cutsWithPI = "PI".equals(algo);

		
		// initialise events map
		Map<Integer, NodeEvt> events = new HashMap<Integer, NodeEvt>(); 
		Set<CATarget> tgts = new HashSet<CATarget>();
		int nbCuts = oldCutsResults.size();
		for (int i=0 ; i<nbCuts ; i++) {
			BDDCAPointCutOfSys cutOfSys = (BDDCAPointCutOfSys) oldCutsResults.get(i);
			Collection<CATarget> evts = cutOfSys.getEvents();
			tgts.addAll(evts);
		}
		Map<CATarget, Integer> targets = new HashMap<CATarget, Integer>();
		int idx = 0;
		for (Iterator<CATarget>itTgts = tgts.iterator() ; itTgts.hasNext() ; ) {
			CATarget tgt = itTgts.next();

			// add 2 idx by tgt in the PI case
			int indice = cutsWithPI ? idx*2 : idx;

			// in PI case, indice is for the normal event, indice + 1 for the negated one
			targets.put(tgt, indice);
			
			NodeEvt evt = new NodeEvt();
			evt.tgt = tgt; 
			evt.proba = withProba ? ZDisplayCutsBytesReader.computeNodesProba(ca, timeCuts, tgt): Double.NaN;
			evt.freq = withFreq ? ZDisplayCutsBytesReader.computeNodesFreq(ca, timeCuts, tgt): Double.NaN;
			events.put(indice, evt);
			++idx;
		}
		
		// initialise Cutsets map
		TreeMap<Integer, List<Integer>> cutOfSysByOrders = new TreeMap<Integer, List<Integer>>();
		for (int i=0 ; i<nbCuts ; i++) {
			BDDCAPointCutOfSys cutOfSys = (BDDCAPointCutOfSys) oldCutsResults.get(i);
			int order = cutOfSys.getOrder();
			List<Integer> cuts = cutOfSysByOrders.get(order);
			if (cuts == null) { cuts = new ArrayList<Integer>(); cutOfSysByOrders.put(order, cuts); }
			cuts.add(i);
		}
		
		TreeMap<Order, byte[]> cutsets = new TreeMap<Order, byte[]>(CutsBytesHelperByOrder.__ASCENDING_ORDER);
		TreeMap<Order, double[]> cutsetsW = new TreeMap<Order, double[]>(CutsBytesHelperByOrder.__ASCENDING_ORDER);
		// This upper bound on written indices sets the index width of each IndexedOutputStream.
		// sizeOfIndex stays 0 when there are no cuts, since no stream is then created.
		final int maxIndex = cutsWithPI ? idx * 2 : idx;
		int sizeOfIndex = 0;
		int totalCutsCount = 0;
		for (Map.Entry<Integer, List<Integer>> entry : cutOfSysByOrders.entrySet()) {
			int order = entry.getKey();
			List<Integer> cutsIdx = entry.getValue();
			Order o = new Order();
			o.cutsCount = cutsIdx.size();
			o.order = order;
			// Each order's offset is the number of cuts in all lower orders. Example: orders 1
			// with 3 cuts and 2 with 5 cuts get offsets 0 and 3.
			o.infCutsCount = totalCutsCount;
			totalCutsCount += o.cutsCount;
			
			double[] freqs = null;
			if (withFreqAlbizia) freqs = new double[o.cutsCount];

			ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
			IndexedOutputStream os = new IndexedOutputStream(baos, maxIndex);
			sizeOfIndex = os.sizeOfIndex();
			
			int k = 0;
			for (Integer cutId : cutsIdx) {
				BDDCAPointCutOfSys cutOfSys = (BDDCAPointCutOfSys) oldCutsResults.get(cutId);
				final List<CATarget> evts = new ArrayList<CATarget>(cutOfSys.getEvents());
				
				// get indicating if it is a negative event
				List<Boolean> neg = cutsWithPI ? cutOfSys.getNegatives() : null;
				
				// Events in a cut are sorted by target name, ignoring case, through a permutation
				// of positions. This keeps each negation flag aligned with its original event.
				List<Integer> pos = new ArrayList<Integer>();
				for (int i = 0; i < evts.size(); i++) pos.add(i);
				Collections.sort(pos, new Comparator<Integer>() {
					@Override
					public int compare(Integer o1, Integer o2) {
						return evts.get(o1).getTargetName().compareToIgnoreCase(evts.get(o2).getTargetName());
					}
				});
				for (int i = 0; i < pos.size(); i++) {
					int p = pos.get(i);
					CATarget tgt = evts.get(p);
					// add 1 if it is a negative event in PI case
					int indice = targets.get(tgt) + (neg != null && neg.get(p) ? 1 : 0);
					os.writeIndex(indice);
				}
				// Frequencies are stored in the same order the cuts are written, so slot k matches
				// the k-th cut of this order's byte array.
				if (withFreqAlbizia) freqs[k++] = cutOfSys.getFrequency();
			}
			os.flush();
			os.close();
			
			byte[] old = cutsets.put(o, baos.toByteArray());
			assert (old == null);
			
			if (withFreqAlbizia) cutsetsW.put(o, freqs);
			
		}
		
		BDDCAResultCutsBytes newCAResult = new BDDCAResultCutsBytes();
		newCAResult.setCutsXML(true);
		
		newCAResult.setComputeType(oldCutsResults.getComputeType());
		newCAResult.setTarget(oldCutsResults.getTarget());

		CutsBytesHelperByOrder helper = new CutsBytesHelperByOrder(cutsWithPI, withFreq, maxIndex, sizeOfIndex, totalCutsCount, events, cutsets, cutsetsW);
		helper.setOriginal(true);
		newCAResult.init(ca, mng, helper);
		
		// Cut counts and orders are copied for both values of the boolean flag, after the helper
		// has been attached by init.
		newCAResult.setCutCount(oldCutsResults.getCutCount(false), false);
		newCAResult.setOrders(oldCutsResults.getOrders(false), false);
		
		newCAResult.setCutCount(oldCutsResults.getCutCount(true), true);
		newCAResult.setOrders(oldCutsResults.getOrders(true), true);
		
		return newCAResult;
	}

}
