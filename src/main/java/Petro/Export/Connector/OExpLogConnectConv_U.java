package Petro.Export.Connector;

import Cvt.Logical.DataManager;

import Petro.Doc.OComponentWithFlow;
import Petro.Export.OExportUtils;

import java.util.List;

/**
 * Computation of the demands (Dr) a convergence connector sends to its upstream components: the
 * demand of the downstream component is shared among the upstream ones. The text of the
 * computation is written into the declarations and the assignments of a supervisor (when there is
 * one), the tables of the demands being created in the network.
 * <p>
 * The internal variables of the computation (declared in the supervisor) are named after the
 * connector, the upstream component and the index of the flow.
 */
public abstract class OExpLogConnectConv_U extends OExportUtils {

	/**
	 * Creates the demands sent by the connector src to each of its upstream components.
	 *
	 * @param amonts the upstream components, in their order of priority
	 * @param aval the downstream component
	 * @param withSupervisor true when the computation is done by a supervisor
	 * @param msgOutDeclaration declarations of the supervisor
	 * @param msgOutAffectation assignments of the supervisor
	 */
	public abstract void createConvDr(DataManager dstMng, OComponentWithFlow src, List<OComponentWithFlow> amonts, OComponentWithFlow aval,
			boolean withSupervisor, StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation);

	/** Coefficient of conversion of the flow i of the upstream component. */
	public static String getVarNameInternCoeffO(final OComponentWithFlow src, final OComponentWithFlow amont, final int i) {
		// The name joins the export names with underscores. For src exported as C1, amont as B2
		// and i = 0, the name is C1_B2_CoeffO_0. Two variables get distinct names only when their
		// export names differ.
		return src.getExport() + "_" + amont.getExport() + "_CoeffO_" + i;
	}

	/** Weight of the flow i of the upstream component. */
	public static String getVarNameInternW(final OComponentWithFlow src, final OComponentWithFlow amont, final int i) {
		return src.getExport() + "_" + amont.getExport() + "_W_" + i;
	}

	/** Mean coefficient of the flows before the flow i. */
	public static String getVarNameInternV(final OComponentWithFlow src, final int i) {
		// The upstream component is not part of the name. There is one V per connector and flow
		// index, shared by all its upstream components.
		return src.getExport() + "_V_" + i;
	}
}
