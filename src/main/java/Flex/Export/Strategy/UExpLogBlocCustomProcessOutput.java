package Flex.Export.Strategy;

import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.Strategy.Process.OExpLogBlocProcessOutput;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

/**
 * Output of a network of Flex: the connectors of Flex exchange the capacities (K) and the demands
 * (Dr) only, so the output creates these two flows and its observed production. Without profiles
 * the demand is not limited (no availability N is exchanged to take it from).
 */
public class UExpLogBlocCustomProcessOutput extends OExpLogBlocProcessOutput {

	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent comp, Page pageSupervisor) throws GrifException {
		createOutputFlow(dstMng, (OComponentWithFlow) comp, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.OutputFlow.Dr);
		// The observed production is added only for OLogBlocProcessOutput components. Other
		// components get the two flows alone.
		if (comp instanceof OLogBlocProcessOutput)
			createOutputFlowObserved(dstMng, (OLogBlocProcessOutput) comp);
	}

	@Override
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// This cast is unchecked, so any other source throws ClassCastException.
		OLogBlocProcessOutput compSrc = (OLogBlocProcessOutput) src;
		boolean withProfils = compSrc.getTabProfils() != null;
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<>();
		// There is one entry per flow rank, and none when the flow size is 0. With profiles, rank
		// i reads entry i of the Qt variable. Without profiles, every rank gets the constant
		// 1.0E9.
		for (int i = 0; i < n; i++)
			vect.add(new FormatLogicals(withProfils ? getTabVar(compSrc.getVarNameQt(), i) : "1.0E9"));
		// The table is named after the demand toward the upstream neighbour.
		createTabFlow(dstMng, src.getVarNameDr(amont), vect);
	}
}
