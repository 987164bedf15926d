package Petro.Export;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithUtilities;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

/**
 * Exporter of the blocs crossed by the flows: a bloc has one previous (amont) and one next (aval)
 * component, and each kind of output flow is built by its own method (createK, createP, createN,
 * createDr, createDp). The conditions on the utilities of the bloc are built by
 * createConditionUtilitiesK, createConditionUtilitiesP and createDuc.
 * <p>
 * By default the flows go through the bloc unchanged.
 */
public abstract class OComponentBlocExportPetri12 extends OComponentExportPetri12 {

	/** By default every output flow and every condition on the utilities are created. */
	@Override
	public void createVar(DataManager dstMng, ExportMode mode, OComponent src, Page pageSupervisor) throws GrifException {
		// The two checks are independent, not else-if, because a component can have both flows and
		// utilities.
		if (src instanceof OComponentWithFlow)
			createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.values());
		if (src instanceof OComponentWithUtilities)
			createVar(dstMng, (OComponentWithUtilities) src, OComponentWithUtilities.UtilityFlow.values());
	}

	/** Creates each output flow given, with the previous and the next components of the bloc. */
	@Override
	protected void createOutputFlow(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow.OutputFlow... values) {
		// asFlow gives null for a neighbour without flows. The create methods then fill the flow
		// with 0.0 instead of reading that neighbour's arrays.
		OComponentWithFlow amont = asFlow(src.getPrevious());
		OComponentWithFlow aval = asFlow(src.getNext());
		for (OComponentWithFlow.OutputFlow flow : values) {
			switch (flow) {
			case K:
				createK(dstMng, src, amont, aval);
				break;
			case P:
				createP(dstMng, src, amont, aval);
				break;
			case N:
				createN(dstMng, src, amont, aval);
				break;
			case Dr:
				createDr(dstMng, src, amont, aval);
				break;
			case Dp:
				createDp(dstMng, src, amont, aval);
				break;
			default:
				break;
			}
		}
	}

	/** Creates the conditions on the utilities given. */
	protected void createVar(DataManager dstMng, OComponentWithUtilities src, OComponentWithUtilities.UtilityFlow... flows) {
		OComponentWithFlow amont = asFlow(src.getPrevious());
		OComponentWithFlow aval = asFlow(src.getNext());
		for (OComponentWithUtilities.UtilityFlow flow : flows) {
			Logical log = null;
			switch (flow) {
			case condition_utilities_K:
				log = createConditionUtilitiesK(src);
				break;
			case condition_utilities_P:
				log = createConditionUtilitiesP(src);
				break;
			case Duc:
				log = createDuc(src, amont, aval);
				break;
			default:
				break;
			}
			// The condition is added only once per name. A data of that name already in the
			// network is kept and the new one is dropped.
			if (log != null && dstMng.findByName(log.getDataType(), (String) log.getProperty("Name")) == null)
				addToManager(dstMng, log);
		}
	}

	/** Capacity sent to aval: by default the capacity received from amont. */
	public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// The output array is named after aval. The input is the array amont sends to this bloc,
		// named after src. With no amont, every element is 0.0.
		createTabFlow(dstMng, src.getVarNameK(aval), copyOf(src, amont == null ? null : amont.getVarNameK(src)));
	}

	/** Production potential sent to aval: by default the one received from amont. */
	public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		createTabFlow(dstMng, src.getVarNameP(aval), copyOf(src, amont == null ? null : amont.getVarNameP(src)));
	}

	/** Nominal flow sent to aval: by default the one received from amont. */
	public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		createTabFlow(dstMng, src.getVarNameN(aval), copyOf(src, amont == null ? null : amont.getVarNameN(src)));
	}

	/** Demand sent to amont: by default the one received from aval. */
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Demands go the other way. The array is named after amont and copies the array aval sends
		// to this bloc.
		createTabFlow(dstMng, src.getVarNameDr(amont), copyOf(src, aval == null ? null : aval.getVarNameDr(src)));
	}

	/** Demand peak sent to amont: by default the one received from aval. */
	public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Dp is a single float, not one element per flow. It is 0.0 when there is no aval, and it
		// is added without the name check used for the conditions.
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, aval == null ? "0.0" : aval.getVarNameDp(src));
		addToManager(dstMng, log);
	}

	/** Condition "the utilities needed by the capacity are available" (from the "Utilities" set). */
	public Logical createConditionUtilitiesK(OComponentWithUtilities src) {
		return OExportConditionUtility.createConditionUtilitiesK(src);
	}

	/** Condition "the utilities needed by the production are available". */
	public Logical createConditionUtilitiesP(OComponentWithUtilities src) {
		return OExportConditionUtility.createConditionUtilitiesP(src);
	}

	/** Condition on the temperature differences of the utilities. */
	public Logical createDuc(OComponentWithUtilities src, OComponentWithFlow amont, OComponentWithFlow aval) {
		return OExportConditionUtility.createDuc(src, amont, aval);
	}

	/** Elements of an array of flows received: 0.0 when there is no neighbour. */
	protected static List<FormatLogicals> copyOf(OComponentWithFlow src, String varName) {
		List<FormatLogicals> vect = new ArrayList<>();
		// There is one element per flow of src. With no flow, the list is empty.
		int n = src.getFlowSize();
		for (int i = 0; i < n; i++)
			vect.add(new FormatLogicals(varName == null ? "0.0" : getTabVar(varName, i)));
		return vect;
	}

	/** The next node of a bloc. */
	protected static OComponentWithFlow getAval(LogNode node) {
		return asFlow(node);
	}
}
