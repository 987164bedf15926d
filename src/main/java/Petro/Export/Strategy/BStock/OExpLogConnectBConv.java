/*
 * Exports a convergence connector, where several upstream flows merge into one downstream. On the
 * first createVar call, AssocConnectorsUtils scans the document's logical manager, and the pairing
 * of connectors with divergences that it returns is cached in _assocConv; any reported message
 * aborts with GrifException. Each call then builds K, Dr, P and Dp for the connector. K is capped
 * by the K entering the paired divergence and filtered by the k-out-of-n setting. Only the first
 * downstream neighbour is used.
 */
package Petro.Export.Strategy.BStock;

import Cvt.Bloc.LogConnect;
import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.Connector.OLogConnectSep;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OLogConnect;
import Petro.Export.OComponentExportPetri12;
import Petro.Util.AssocConnectorsUtils;

import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OExpLogConnectBConv extends OComponentExportPetri12{

	/**
	 * Maps each convergence connector to its paired divergence connector. It stays null until the
	 * first createVar and is never cleared afterwards, so later calls on this instance reuse the
	 * first scan.
	 */
	private Map<LogConnect, LogConnect> _assocConv;


	public OExpLogConnectBConv(){
		_assocConv= null;
	}


	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor)
			throws GrifException {
		if(_assocConv == null) {
			AssocConnectorsUtils utils = new AssocConnectorsUtils(src.getDoc().getLogicalManager());
			GRIFMessages msgs = new GRIFMessages();
			utils.run(msgs, 71);
			// Any collected message stops the export before the map is cached, so the scan runs
			// again on the next call.
			if(!msgs.isEmpty()) {
				throw new GrifException(msgs);
			}

			_assocConv= utils.getAssocsConvDiv();
		}

		OLogConnectConvDiv conv = (OLogConnectConvDiv) src;
		List<LogNode> amontNodes = conv.getPreviousNodes();
		List<LogNode> avalNodes = conv.getNextNodes();

		List<OComponentWithFlow> amonts = convert(amontNodes);
		List<OComponentWithFlow> avals = convert(avalNodes);

		// An empty downstream list throws IndexOutOfBoundsException; any further downstream
		// neighbours are ignored.
		OComponentWithFlow aval = avals.get(0);

		createK(dstMng, conv, amonts, aval);
		createDr(dstMng, conv, amonts, aval);
		createP(dstMng, conv, amonts, aval);
		createDp(dstMng, conv, amonts, aval);
	}


	/**
	 * Example with upstreams A and B, a paired divergence fed by D, and koon 2: the result is
	 * ite(A!=0.0 & B!=0.0, min(A + B, D), 0.0), using the index-0 form of each K.
	 */
	private void createK(DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, OComponentWithFlow aval) {
		Map<LogConnect, LogConnect> assocConv = _assocConv;

		// recupere le flux d'entree prevu
		StringBuffer sbSum = new StringBuffer();
		for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
			OComponentWithFlow amont = amonts.get(iAmont);
			sbSum.append(getTabVar(amont.getVarNameK(src), 0));
			if (iAmont + 1 < amonts.size())
				sbSum.append(" + ");
		}
		OLogConnect div = (OLogConnect) assocConv.get(src);
		String ite_then = null;
		// A pairing with a separator, or no pairing at all, leaves the sum uncapped.
		if (div != null && !(div instanceof OLogConnectSep)) {
			List<LogNode> amontDivNodes = div.getPreviousNodes();
			OComponentWithFlow amontDiv = (OComponentWithFlow) amontDivNodes.get(0);


			ite_then = min(sbSum.toString(), getTabVar(amontDiv.getVarNameK(div), 0));
		} else
			ite_then = sbSum.toString();

		// recupere s'il y a un n parmi m
		// construit la formule en consequence
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		int koon = src.getKoon();
		// koon 1 is tested first and takes the unconditional branch; koon equal to the number of
		// upstreams requires every upstream K to be nonzero.
		if (koon == 1)
			vect.add(new FormatLogicals(ite_then));
		else if (koon == amonts.size()) {
			StringBuffer ite_if = new StringBuffer();
			for (int i = 0; i < amonts.size(); i++) {
				OComponentWithFlow amont = amonts.get(i);
				ite_if.append(getTabVar(amont.getVarNameK(src), 0)).append("!=0.0");
				if (i + 1 < amonts.size())
					ite_if.append(" & ");
			}
			vect.add(new FormatLogicals(ite(ite_if.toString(), ite_then, "0.0")));
		} else {
			// Any other koon uses the @(KofN)(...) form, with the formatted KofN property and
			// comma-separated nonzero tests.
			StringBuffer ite_if = new StringBuffer("@(");
			ite_if.append(src.getFLProperty("KofN").getFormatedText()).append(")(");
			for (int i = 0; i < amonts.size(); i++) {
				OComponentWithFlow amont = amonts.get(i);
				ite_if.append(getTabVar(amont.getVarNameK(src), 0)).append("!=0.0");
				if (i + 1 < amonts.size())
					ite_if.append(", ");
			}
			ite_if.append(")");
			vect.add(new FormatLogicals(ite(ite_if.toString(), ite_then, "0.0")));
		}

		createTabFlow(dstMng, src.getVarNameK(aval), vect);
	}

	/**
	 * Every upstream receives the same Dr, the downstream Dr at index 0.
	 */
	private void createDr(DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, OComponentWithFlow aval) {
		for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
			OComponentWithFlow amont = amonts.get(iAmont);
			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			vect.add(new FormatLogicals(getTabVar(aval.getVarNameDr(src), 0)));
			createTabFlow(dstMng, src.getVarNameDr(amont), vect);
		}
	}

	/**
	 * Each upstream's Dp is a scalar FLOAT equal to the downstream Dp name, taken without
	 * getTabVar.
	 */
	private void createDp(DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, OComponentWithFlow aval) {
		for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
			OComponentWithFlow amont = amonts.get(iAmont);
			Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, aval.getVarNameDp(src));
			addToManager(dstMng, log);
		}
	}

	/**
	 * P is 1 when any upstream P is above 0 and 0 otherwise, so the upstream P values are reduced
	 * to a flag.
	 */
	private void createP(DataManager dstMng, OLogConnectConvDiv src, List<OComponentWithFlow> amonts, OComponentWithFlow aval) {
		// recupere la propagation de chaque amont
		StringBuffer ite_if = new StringBuffer();
		for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
			OComponentWithFlow amont = amonts.get(iAmont);
			ite_if.append(getTabVar(amont.getVarNameP(src), 0)).append(" > 0");
			if (iAmont + 1 < amonts.size())
				ite_if.append(" | ");
		}

		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		vect.add(new FormatLogicals(ite(ite_if.toString(), "1", "0")));
		createTabFlow(dstMng, src.getVarNameP(aval), vect);
	}

}
