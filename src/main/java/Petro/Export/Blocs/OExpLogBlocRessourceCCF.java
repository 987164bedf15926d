package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;

import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithRdp;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExpLogBlocWithRdp;

import Util.Exception.GrifException;

/**
 * Exporter of a common cause failure (CCF): its prototype gives the condition Condition_to_CCF,
 * read by the failures of the equipments subject to it, and is configured by the rate and the
 * ageing of the common cause.
 */
public class OExpLogBlocRessourceCCF extends OExpLogBlocWithRdp implements OExpLogBlocWithStatistic {

	/**
	 * Each name is both a property of the bloc and the name, prefixed by the component, of a datum
	 * of its model.
	 */
	private static final String[] MODEL_PROPERTIES = { OLogBlocRessourceCCF.PROP_LAMBDA_CCF, OLogBlocRessourceCCF.PROP_WITH_AGEING,
			OLogBlocRessourceCCF.PROP_AGEING_ETA, OLogBlocRessourceCCF.PROP_AGEING_BETA, OLogBlocRessourceCCF.PROP_WITH_REP_EFF,
			OLogBlocRessourceCCF.PROP_AGEING_MODE, OLogBlocRessourceCCF.PROP_AGEING_REP_EFF };

	/** A common cause has no flow. */
	@Override
	public void createVar(final DataManager dstMng, final OComponentExportPetri12.ExportMode mode, final OComponent src, final Page pageSupervisor) {
	}

	/**
	 * The rate and the ageing go to the data of the model of the same name. The team, the spare
	 * stock and the flags are ignored, and an empty property keeps the value of the model.
	 */
	@Override
	public void configureRdp(final QDoc docDst, final OComponentExportPetri12.ExportMode mode, final OComponentWithRdp comp, final Page dstPage,
			final OLogBlocRessourceTeam team, final OLogBlocRessourceSpare spare, final boolean contributionToLosses, final boolean withSupervisor)
			throws GrifException {
		OExpLogBlocWithStatistic.PropertiesExporter.assignProperties((QNetManager) docDst.getLogicalManager(), comp, MODEL_PROPERTIES);
	}

	@Override
	public void configureForStats(final QDoc dstDoc, final OComponentWithRdp comp) throws GrifException {
		// Statistics are taken on the state variables of the model only.
		configureForStatsOnStateVars(dstDoc, comp);
	}
}
