package Petro.Export;

import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;

import Util.Exception.GrifException;

import java.util.List;

/**
 * Exporter of one kind of component to the Petri12 network. The export first creates, for each
 * component, the variables of the flows it sends to its neighbours ({@link #createVar}); the
 * components with a Petri12 model are then pasted and connected (see OExpLogBlocWithRdp).
 * <p>
 * An exporter is shared by all the components of one class during an export: it keeps no data of
 * a component.
 */
public abstract class OComponentExportPetri12 extends OExportUtils {

	/** The ways of exporting a component. */
	public enum ExportMode {
		/** Component of the process network of Petro. */
		PETRO_PROCESS,
		/** Component of the utility network of Petro. */
		PETRO_UTILITY,
		/** Component of a network with one flow ("mono flux" strategies). */
		PETRO_MONO,
		/** Component of the process network of SelbeNex (stocks). */
		BSTOCK_PROCESS,
		/** Component of the utility network of SelbeNex (stocks). */
		BSTOCK_UTILITY,
		/** Component of a network of Flex. */
		PROC_PROCESS,
		/** Export of one component and of the data it uses only. */
		SELECTION
	}

	/**
	 * Creates in dstMng the variables sent by the component to its neighbours.
	 * @param dstMng manager of the exported network
	 * @param mode way of exporting
	 * @param src the component
	 * @param pageSupervisor page receiving the supervisors of the component
	 */
	public abstract void createVar(DataManager dstMng, ExportMode mode, OComponent src, Page pageSupervisor) throws GrifException;

	/**
	 * Creates the output variables of the flows given, for a component with flows. Nothing is
	 * created by default: the exporters of the blocs and of the connectors create them.
	 */
	protected void createOutputFlow(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow.OutputFlow... values) {
	}

	/**
	 * Propagation of the flows: the elements of the output arrays of the flows which never reach
	 * the component (flowFlags[i] not in its flag) are set to 0.0.
	 */
	public void optimFlowPropagation(DataManager qMng, ExportMode mode, OComponentWithFlow comp, long[] flowFlags) {
		// The component must also be a Logical and a LogNode, otherwise these casts throw
		// ClassCastException.
		Logical log = (Logical) comp;
		LogNode node = (LogNode) comp;
		List<LogNode> avals = node.getNextNodes();
		// A component with no next node still has output arrays, named with a null neighbour, and
		// those are the ones trimmed.
		if (avals.isEmpty()) {
			optimTab(qMng, log, comp.getVarNameK(null), flowFlags);
			optimTab(qMng, log, comp.getVarNameP(null), flowFlags);
			optimTab(qMng, log, comp.getVarNameN(null), flowFlags);
		}
		for (LogNode aval : avals) {
			// A next node without flows receives no arrays from this component and is skipped.
			if (!(aval instanceof OComponentWithFlow))
				continue;
			optimTab(qMng, log, comp.getVarNameK((OComponentWithFlow) aval), flowFlags);
			optimTab(qMng, log, comp.getVarNameP((OComponentWithFlow) aval), flowFlags);
			optimTab(qMng, log, comp.getVarNameN((OComponentWithFlow) aval), flowFlags);
		}
		// Demands go upstream, so the Dr arrays follow the previous nodes. The case with no
		// previous node again uses the null-neighbour name.
		List<LogNode> amonts = node.getPreviousNodes();
		if (amonts.isEmpty())
			optimTab(qMng, log, comp.getVarNameDr(null), flowFlags);
		for (LogNode amont : amonts) {
			if (amont instanceof OComponentWithFlow)
				optimTab(qMng, log, comp.getVarNameDr((OComponentWithFlow) amont), flowFlags);
		}
	}

	/** The neighbour of a bloc, null when it is not a component with flows. */
	protected static OComponentWithFlow asFlow(LogNode node) {
		// null means "no neighbour" for the callers, which then use 0.0.
		return (node instanceof OComponentWithFlow) ? (OComponentWithFlow) node : null;
	}
}
