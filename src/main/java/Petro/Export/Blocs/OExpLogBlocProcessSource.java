/*
 * Exports a process source block as a pass-through of its neighbours' flow tables plus one
 * boolean. createVar creates every output flow and then the Psp variable. Psp tests one upstream P
 * element and the downstream Dp. The create* methods copy K, P and N from upstream and Dr from
 * downstream element by element, and Dp is aliased as a scalar.
 */
package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocProcessSource;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OLogFlow;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.Strategy.Process.OExpLogBlocProcess;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogBlocProcessSource extends OExpLogBlocProcess {

	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent comp, Page pageSupervisor) throws GrifException {
		createOutputFlow(dstMng, (OComponentWithFlow) comp, OComponentWithFlow.OutputFlow.values());
		this.createPsp(dstMng, (OLogBlocProcessSource) comp);		
	}

	private void createPsp(DataManager dstMng, OLogBlocProcessSource src) {
		// Both neighbours must be flow components, or these casts throw ClassCastException.
		OComponentWithFlow amont = (OComponentWithFlow) src.getPrevious();
		OComponentWithFlow aval = (OComponentWithFlow) src.getNext();
		
		FormatLogicals fl = src.getFLProperty("Flow");
		Logical flow = fl.getFirstLogical();
		// The first logical of the "Flow" property is taken as an OLogFlow, and its index picks
		// which upstream P element Psp tests.
		int flowIdx = src.getFlowIdx((OLogFlow) flow);

		// With flowIdx 2, the formula is "(" + element 2 of upstream's P table for this block + "
		// > 0 & " + downstream Dp + " > 0 )". Psp is therefore true only when both are positive.
		StringBuffer si = new StringBuffer();
		si.append("(");
		si.append(getTabVar(amont.getVarNameP(src), flowIdx));
		si.append(" > 0 & ");
		si.append(aval.getVarNameDp(src));
		si.append(" > 0 )");
		Logical log = createVar(src.getVarNamePsp(), CvtDomain.BOOL, si.toString());
		addToManager(dstMng, log);
	}
	
	@Override
	public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		// Element i copies element i of upstream's K table named for this block, for each of
		// getFlowSize() indices.
		for (int i = 0; i < n; i++) {
			vect.add(new FormatLogicals(getTabVar(amont.getVarNameK(src), i)));
		}
		createTabFlow(dstMng, src.getVarNameK(aval), vect);
	}

	@Override
	public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		for (int i = 0; i < n; i++) {
			vect.add(new FormatLogicals(getTabVar(amont.getVarNameP(src), i)));
		}
		createTabFlow(dstMng, src.getVarNameP(aval), vect);
	}

	@Override
	public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		for (int i = 0; i < n; i++) {
			vect.add(new FormatLogicals(getTabVar(amont.getVarNameN(src), i)));
		}
		createTabFlow(dstMng, src.getVarNameN(aval), vect);
	}

	@Override
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		// The direction is reversed: values are read from downstream's Dr and stored under the Dr
		// name for upstream.
		for (int i = 0; i < n; i++) {
			vect.add(new FormatLogicals(getTabVar(aval.getVarNameDr(src), i)));
		}
		createTabFlow(dstMng, src.getVarNameDr(amont), vect);
	}

	@Override
	public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Dp is a single FLOAT aliasing downstream's Dp for this block, not a table.
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, aval.getVarNameDp(src));
		addToManager(dstMng, log);
	}
}
