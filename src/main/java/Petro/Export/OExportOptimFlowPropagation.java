package Petro.Export;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.Blocs.OLogBlocProcessSource;
import Petro.Doc.Connector.OLogConnectSep;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OLogBloc;
import Petro.Doc.OLogFlow;
import Petro.Doc.PetroManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Optimisation of the exported network by the propagation of the flows: a flow leaves the sources
 * supplying it and goes downstream, except through the outputs of a separator whose coefficient
 * for this flow is 0. The elements of the arrays of flows of a component which this flow never
 * reaches are then the constant 0.0 (see OComponentExportPetri12.optimFlowPropagation).
 * <p>
 * The flow i marks the components it reaches with the bit 1 &lt;&lt; i of their flag (the flows
 * beyond the 63rd are not optimised: their flag is 0, matched by every component).
 */
public final class OExportOptimFlowPropagation {

	private OExportOptimFlowPropagation() {
	}

	/**
	 * Sets to 0.0 the flows of the components of the process which cannot receive them.
	 */
	public static void run(final OExportPetri12 export, final PetroManager petroManager, final QNetManager qManager) throws InterruptedException {
		// The marks are computed once and then shared by every component exporter.
		final long[] flowFlags = propage0ConnectorSep(petroManager);
		final Iterator<? extends Logical> it = petroManager.iterator(20, 21);
		while (it.hasNext()) {
			final Logical log = it.next();
			if (!(log instanceof OComponentWithFlow))
				continue;
			final OComponentWithFlow comp = (OComponentWithFlow) log;
			final OComponentExportPetri12.ExportMode mode = OExportPetri12.getExportMode((OComponent) comp);
			// Only the components exported in the PETRO_PROCESS mode are optimised.
			if (mode != OComponentExportPetri12.ExportMode.PETRO_PROCESS)
				continue;
			final OComponentExportPetri12 exporter = export.getPetri12Exporter((OComponent) comp);
			if (exporter != null)
				exporter.optimFlowPropagation(qManager, mode, comp, flowFlags);
		}
		export.incProgress();
	}

	/**
	 * Marks each component with the flows reaching it; returns, for each flow, its mark.
	 */
	public static long[] propage0ConnectorSep(final PetroManager petroManager) {
		final int nbFlows = petroManager.size(89);
		final long[] flowFlags = new long[nbFlows];
		// Flow i gets bit 1 << i, so flow 2 gets 4. Flows from 63 onward get 0, which keeps 1L <<
		// 63, the sign bit, out of use.
		for (int i = 0; i < nbFlows; i++)
			flowFlags[i] = i < 63 ? (1L << i) : 0L;

		// every flag of the components is reset
		Iterator<? extends Logical> it = petroManager.iterator(20, 21);
		while (it.hasNext())
			it.next().changeFlag(0L, false);

		it = petroManager.iterator(20);
		while (it.hasNext()) {
			final Logical log = it.next();
			if (!(log instanceof OLogBloc) || !(log instanceof OComponentWithFlow))
				continue;
			// Only blocs whose Src property is true start a propagation.
			final Boolean src = log.getBoolProperty("Src");
			if (src == null || !src.booleanValue())
				continue;
			for (int i = 0; i < nbFlows; i++) {
				// A flow without a bit is never propagated.
				if (flowFlags[i] == 0L || !supplies(log, petroManager, i))
					continue;
				propagate((LogNode) log, i, flowFlags[i]);
			}
		}
		return flowFlags;
	}

	/** True when the source supplies the flow i (a process source supplies its flow only). */
	private static boolean supplies(final Logical source, final PetroManager petroManager, final int flowIdx) {
		if (source instanceof OLogBlocProcessSource) {
			final OLogFlow flow = ((OLogBlocProcessSource) source).getSuppliedFlow();
			// A process source with no supplied flow supplies every flow.
			return flow == null || flow == petroManager.get(89, flowIdx);
		}
		return true;
	}

	/** Marks with flag every node reached by the flow from start. */
	private static void propagate(final LogNode start, final int flowIdx, final long flag) {
		final Deque<LogNode> toVisit = new ArrayDeque<>();
		toVisit.push(start);
		while (!toVisit.isEmpty()) {
			final LogNode node = toVisit.pop();
			// A node already marked for this flow is not visited again, which ends the walk on
			// cycles.
			if (node.matchFlag(flag))
				continue;
			node.changeFlag(flag, true);
			final List<LogNode> nexts = node.getNextNodes();
			for (LogNode next : nexts) {
				if (next.matchFlag(flag))
					continue;
				// Only a separator's edge whose coefficient for this flow is the constant 0 stops
				// the flow. Every other edge lets it through.
				if (node instanceof OLogConnectSep && next instanceof OComponentWithFlow && isNullCoeff((OLogConnectSep) node, (OComponentWithFlow) next, flowIdx))
					continue;
				toVisit.push(next);
			}
		}
	}

	/** True when the coefficient of the separator for the flow towards aval is the constant 0. */
	private static boolean isNullCoeff(final OLogConnectSep sep, final OComponentWithFlow aval, final int flowIdx) {
		final List<FormatLogicals> coeffs = sep.getCoeffs(aval);
		// A missing, blank or non-numeric coefficient, such as an expression, counts as possibly
		// non-zero, so the flow passes.
		if (coeffs == null || flowIdx >= coeffs.size() || coeffs.get(flowIdx) == null)
			return false;
		final String txt = coeffs.get(flowIdx).getFormatedText();
		if (txt == null || txt.trim().isEmpty())
			return false;
		try {
			return Double.parseDouble(txt.trim()) == 0.0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
