package Flex.Export;

import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Flex.Doc.ULogConnectGeneric;

import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OComponentWithStoppedAffectation;
import Petro.Doc.PetroManager;
import Petro.Export.Blocs.OExpLogBlocGeneric;
import Petro.Export.Blocs.OExpLogBlocWithStatistic;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExpLogBlocWithRdp;
import Petro.Export.OExportRdpKeys;

import Util.Exception.GrifException;

import java.util.List;

/**
 * Exporter of the generic connectors of Flex: the connector is a Petri12 model chosen by the
 * user, whose data "Kin_i", "Kout_i", "DRin_i" and "DRout_i" are the flows exchanged with the i-th
 * upstream or downstream component of the connector (in the orders of the connector). The
 * properties published by the model are set as for the generic blocs.
 */
public class UExpLogConnectGeneric extends OExpLogBlocWithRdp implements OExpLogBlocWithStatistic {

	/**
	 * Creates the flows sent by the connector to its neighbours (0 until the model is connected to
	 * them).
	 */
	@Override
	public void createVar(final DataManager dstMng, final OComponentExportPetri12.ExportMode mode, final OComponent comp, final Page pageSupervisor) {
		OExpLogBlocWithStatistic.PropertiesExporter.createPlaceHolderFlows(dstMng, (OComponentWithFlow) comp);
	}

	@Override
	public void configureRdp(final QDoc docDst, final OComponentExportPetri12.ExportMode mode, final OComponentWithRdp comp, final Page dstPage,
			final OLogBlocRessourceTeam team, final OLogBlocRessourceSpare spare, final boolean contributionToLosses, final boolean withSupervisor) {
		// Only components with stopped affectation get an identifier here.
		if (comp instanceof OComponentWithStoppedAffectation)
			((OComponentWithStoppedAffectation) comp).defineID(docDst.getLogicalManager());
	}

	@Override
	public void configureGenerics(final QDoc docDst, final OComponentWithRdp comp, final Page dstPage) throws GrifException {
		OExpLogBlocGeneric.configureGenerics((QNetManager) docDst.getLogicalManager(), (PetroManager) comp.getDoc().getLogicalManager(), comp);
	}

	/**
	 * Connects each key of a branch of the model to the flow exchanged with the component of this
	 * branch: Kin_i and DRout_i with the i-th upstream component, Kout_i and DRin_i with the i-th
	 * downstream one.
	 */
	@Override
	public void connectRdpToLocalVar(final QDoc docDst, final OComponentWithFlow comp, final List<OExportRdpKeys> usedRdpKeys) throws GrifException {
		// Any other component, or a null key list, leaves the model unconnected.
		if (!(comp instanceof ULogConnectGeneric) || usedRdpKeys == null)
			return;
		final QNetManager qMng = (QNetManager) docDst.getLogicalManager();
		final ULogConnectGeneric log = (ULogConnectGeneric) comp;
		// In these ordered lists, index i-1 is the i-th neighbour: upstream for Kin_i and DRout_i,
		// downstream for Kout_i and DRin_i.
		final List<OComponentWithFlow> amonts = log.getPreviousOrdered();
		final List<OComponentWithFlow> avals = log.getNextOrdered();

		for (OExportRdpKeys key : usedRdpKeys) {
			// Branch numbers start at 1, and a plain key counts as branch 1.
			final int branch = (key instanceof UExportRdpKeys) ? ((UExportRdpKeys) key)._branchIndex : 1;
			// IN with AVAL picks the upstream list, and so does not IN with not AVAL. The two
			// mixed cases pick the downstream list.
			final boolean amontSide = (key._direction == OComponentWithFlow.FlowDir.AVAL) == (key._comp == OExportRdpKeys.ComponentKey.IN);
			final List<OComponentWithFlow> side = amontSide ? amonts : avals;
			// A branch past the neighbours present is skipped without error, for example Kin_3
			// with two upstream components.
			if (branch < 1 || branch > side.size())
				continue;
			final OComponentWithFlow other = side.get(branch - 1);
			final String nameInt = getVarNameFromRdp((Logical) log, (key instanceof UExportRdpKeys) ? ((UExportRdpKeys) key).getBranchKeyName() : key._keyName);
			final String nameExt;
			// An IN key uses the variable the neighbour names for its flow toward the connector.
			// An OUT key uses the connector's own variable toward the neighbour.
			if (key._comp == OExportRdpKeys.ComponentKey.IN)
				nameExt = other.getVarName(key._flow, log);
			else
				nameExt = log.getVarName(key._flow, other);
			connect(qMng, comp, key, nameInt, nameExt);
		}
	}

	@Override
	public void configureForStats(final QDoc dstDoc, final OComponentWithRdp comp) throws GrifException {
		configureForStatsOnStateVars(dstDoc, comp);
	}
}
