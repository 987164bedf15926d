/*
 * Exports a divergence connector, where one upstream flow splits toward several downstream
 * neighbours. createVar reads the neighbours and builds K, Dr, P and Dp in turn. K and P are
 * copied unchanged from the upstream to every downstream. Dr and Dp, sent back upstream, become 1
 * when any downstream value is above 0 and 0 otherwise.
 */
package Petro.Export.Strategy.BStock;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogConnectBDiv extends OComponentExportPetri12{


	public OExpLogConnectBDiv(){}


	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor)
			throws GrifException {
		OLogConnectConvDiv div = (OLogConnectConvDiv) src;
		List<LogNode> amontNodes = div.getPreviousNodes();
		List<LogNode> avalNodes = div.getNextNodes();
		List<OComponentWithFlow> amonts = convert(amontNodes);

		// The assert only runs with assertions enabled; without them, extra upstreams are silently
		// ignored because only the first is read.
		assert(amonts.size() == 1);

		OComponentWithFlow amont = amonts.get(0);
		List<OComponentWithFlow> avals = convert(avalNodes);

		createK(dstMng, div, amont, avals);
		createDr(dstMng, div, amont, avals);
		createP(dstMng, div, amont, avals);
		createDp(dstMng, div, amont, avals);

	}

	/**
	 * Each downstream gets the full upstream K, without the weighting the separator applies.
	 */
	private void createK(DataManager dstMng, OLogConnectConvDiv src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			vect.add(new FormatLogicals(getTabVar(amont.getVarNameK(src), 0)));
			createTabFlow(dstMng, src.getVarNameK(aval), vect);
		}
	}

	private void createDr(DataManager dstMng, OLogConnectConvDiv src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		// r est fonction du r aval
		StringBuffer ite_if = new StringBuffer();
		// Example with downstreams X and Y: ite(X > 0 | Y > 0, 1, 0), using the index-0 Dr of
		// each.
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			ite_if.append(getTabVar(aval.getVarNameDr(src), 0)).append(" > 0");
			if (iAval + 1 < avals.size())
				ite_if.append(" | ");
		}
		vect.add(new FormatLogicals(ite(ite_if.toString(), "1", "0")));
		createTabFlow(dstMng, src.getVarNameDr(amont), vect);
	}

	private void createP(DataManager dstMng, OLogConnectConvDiv src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			vect.add(new FormatLogicals(getTabVar(amont.getVarNameP(src), 0)));
			createTabFlow(dstMng, src.getVarNameP(aval), vect);
		}
	}

	private void createDp(DataManager dstMng, OLogConnectConvDiv src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		// Unlike Dr, the downstream Dp names are used directly, and the result is a scalar FLOAT
		// added through addToManager.
		StringBuffer ite_if = new StringBuffer();
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			ite_if.append(aval.getVarNameDp(src)).append(" > 0");
			if (iAval + 1 < avals.size())
				ite_if.append(" | ");
		}
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, ite(ite_if.toString(), "1", "0"));
		addToManager(dstMng, log);

	}


}
