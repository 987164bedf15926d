package Flex.Export;

import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;

import java.util.ArrayList;
import java.util.List;

/**
 * Exporter of the identity connectors of Flex: every flow goes through unchanged. Each downstream
 * component receives the capacities (K) of all the upstream components, summed flow by flow, and
 * each upstream component receives the demands (Dr) of all the downstream components, summed flow
 * by flow (with one component on each side, the flows are copied).
 */
public class UExpLogConnectId extends OComponentExportPetri12 {

	/**
	 * Each downstream component gets one vector of n terms, n being the flow count of this
	 * connector, whose term i sums term i of every upstream capacity vector; then each upstream
	 * component gets the sums of the downstream demands in the same way.
	 */
	@Override
	public void createVar(final DataManager dstMng, final ExportMode mode, final OComponent comp, final Page pageSupervisor) {
		final OComponentWithFlow src = (OComponentWithFlow) comp;
		final LogNode node = (LogNode) comp;
		final List<OComponentWithFlow> amonts = convert(node.getPreviousNodes());
		final List<OComponentWithFlow> avals = convert(node.getNextNodes());
		final int n = src.getFlowSize();

		for (OComponentWithFlow aval : avals) {
			final List<FormatLogicals> vect = new ArrayList<>();
			// With no component on the other side, every term is "0.0"; with two, term i reads "(a
			// + b)".
			for (int i = 0; i < n; i++) {
				final List<String> terms = new ArrayList<>();
				for (OComponentWithFlow amont : amonts)
					terms.add(getTabVar(amont.getVarNameK(src), i));
				vect.add(new FormatLogicals(sum(terms)));
			}
			createTabFlow(dstMng, src.getVarNameK(aval), vect);
		}
		for (OComponentWithFlow amont : amonts) {
			final List<FormatLogicals> vect = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				final List<String> terms = new ArrayList<>();
				for (OComponentWithFlow aval : avals)
					terms.add(getTabVar(aval.getVarNameDr(src), i));
				vect.add(new FormatLogicals(sum(terms)));
			}
			createTabFlow(dstMng, src.getVarNameDr(amont), vect);
		}
	}

	/**
	 * Builds the text of a sum. An empty list gives "0.0" and one term is returned as is. Several
	 * terms are put in parentheses, so the sum can sit inside a larger expression: ["a", "b"]
	 * gives "(a + b)".
	 */
	private static String sum(final List<String> terms) {
		if (terms.isEmpty())
			return "0.0";
		if (terms.size() == 1)
			return terms.get(0);
		return "(" + String.join(" + ", terms) + ")";
	}
}
