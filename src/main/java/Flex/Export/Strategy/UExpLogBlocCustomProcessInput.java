package Flex.Export.Strategy;

import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.Strategy.Process.OExpLogBlocProcessInput;

import Util.Exception.GrifException;

/**
 * Input of a network of Flex: the connectors of Flex exchange the capacities (K) and the demands
 * (Dr) only, so the input creates these two flows, computed as the inputs of Petro do (the
 * quantities Qt, scaled down to the demand of the downstream neighbour).
 */
public class UExpLogBlocCustomProcessInput extends OExpLogBlocProcessInput {

	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent comp, Page pageSupervisor) throws GrifException {
		// Only K and Dr are created. A component that is not an OComponentWithFlow throws
		// ClassCastException.
		createOutputFlow(dstMng, (OComponentWithFlow) comp, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.OutputFlow.Dr);
	}
}
