/*
 * Exports a separator connector with one upstream and several downstream neighbours. It follows
 * the divergence pattern, building K, Dr, P and Dp in that order. Each downstream K, however, is
 * the upstream K multiplied by the coefficient the separator holds for that neighbour. Dr and Dp
 * sent upstream are 1 when any downstream value is above 0, and P is copied to every downstream.
 */
package Petro.Export.Strategy.BStock;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectSep;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogConnectBSep extends OComponentExportPetri12 {

	public OExpLogConnectBSep(){}


	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor)
			throws GrifException {
		OLogConnectSep sep = (OLogConnectSep) src;
		List<LogNode> amontNodes = sep.getPreviousNodes();
		List<LogNode> avalNodes = sep.getNextNodes();

		List<OComponentWithFlow> amonts = convert(amontNodes);

		// Checked only with assertions enabled; otherwise only the first upstream is used.
		assert(amonts.size() == 1);

		OComponentWithFlow amont = amonts.get(0);
		List<OComponentWithFlow> avals = convert(avalNodes);

		createK(dstMng, sep, amont, avals);
		createDr(dstMng, sep, amont, avals);
		createP(dstMng, sep, amont, avals);
		createDp(dstMng, sep, amont, avals);
	}

	/**
	 * Cree le flux amont entrant dans chacun des avals, pondere par son coefficient
	 */
	private void createK(DataManager dstMng, OLogConnectSep src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {

		for(int iAval=0; iAval < avals.size(); ++iAval) {
			OComponentWithFlow aval = avals.get(iAval);
			List<FormatLogicals> coeffs = src.getCoeffs(aval);
			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			// Only the first coefficient is read, wrapped in parentheses so that a compound
			// expression stays grouped. A coefficient of 0.3 gives K * (0.3), with K the upstream
			// K at index 0. An empty coefficient list throws here.
			vect.add(new FormatLogicals(getTabVar(amont.getVarNameK(src), 0) + " * (" + coeffs.get(0).toString() + ")"));
			createTabFlow(dstMng, src.getVarNameK(aval), vect);
		}
	}

	private void createDr(DataManager dstMng, OLogConnectSep src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();

		StringBuffer ite_if = new StringBuffer();
		// Dr is 1 when any downstream Dr at index 0 is above 0, and 0 otherwise.
		for(int iAval=0; iAval < avals.size(); ++iAval) {
			OComponentWithFlow aval = avals.get(iAval);
			ite_if.append(getTabVar(aval.getVarNameDr(src), 0)).append(" > 0");
			if(iAval + 1 < avals.size()) {
				ite_if.append(" | ");
			}
		}

		vect.add(new FormatLogicals(ite(ite_if.toString(), "1","0")));
		createTabFlow(dstMng, src.getVarNameDr(amont), vect);
	}

	private void createDp(DataManager dstMng, OLogConnectSep src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		StringBuffer ite_if = new StringBuffer();
		// This is the same OR test over the downstream Dp names, used without getTabVar and giving
		// a scalar FLOAT.
		for(int iAval=0; iAval < avals.size(); ++iAval) {
			OComponentWithFlow aval = avals.get(iAval);
			ite_if.append(aval.getVarNameDp(src)).append(" > 0");
			if(iAval + 1 < avals.size()) {
				ite_if.append(" | ");
			}
		}

		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, ite(ite_if.toString(), "1", "0"));
		addToManager(dstMng, log);
	}

	private void createP(DataManager dstMng, OLogConnectSep src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		// P is passed unweighted to every downstream, unlike K.
		for(int iAval=0; iAval < avals.size(); ++iAval) {
			OComponentWithFlow aval = avals.get(iAval);
			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			vect.add(new FormatLogicals( getTabVar(amont.getVarNameP(src), 0)));
			createTabFlow(dstMng, src.getVarNameP(aval), vect);
		}
	}

}
