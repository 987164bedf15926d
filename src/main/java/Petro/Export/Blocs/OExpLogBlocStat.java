package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OLogBlocStat;
import Petro.Doc.LogProp.OStatEvent;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OComponentWithStat;
import Petro.Doc.PetroDoc;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.Petri12ToolFactory;

import Util.Exception.GrifException;

import java.util.List;

/**
 * Exporter of a statistics bloc. Its prototype counts the periods (Count, observed) and, at each
 * period (transition Period), stops the equipments (Shutdown) for Duration; the exporter sets
 * Duration at each period to the longest of the events, each drawn between its minimal and maximal
 * delays, and defines the Condition_to_shutdown of each equipment concerned (read by its flows) by
 * the Shutdown of the bloc.
 */
public class OExpLogBlocStat extends OExpLogBlocWithStatistic.PropertiesExporter {

	public OExpLogBlocStat() {
		// The period frequency goes to the model datum of the same name, and the start condition
		// goes to Condition_to_start.
		super(new String[] { OLogBlocStat.PROP_PERIOD_FQC }, new String[] { OLogBlocStat.PROP_USER_COND_START }, new String[] { "Condition_to_start" });
	}

	@Override
	public void configureRdp(final QDoc docDst, final OComponentExportPetri12.ExportMode mode, final OComponentWithRdp comp, final Page dstPage,
			final OLogBlocRessourceTeam team, final OLogBlocRessourceSpare spare, final boolean contributionToLosses, final boolean withSupervisor)
			throws GrifException {
		super.configureRdp(docDst, mode, comp, dstPage, team, spare, contributionToLosses, withSupervisor);
		final OLogBlocStat stat = (OLogBlocStat) comp;
		final List<OStatEvent> events = stat.getStatEvents();
		// Without events, only the common properties assigned above are set.
		if (events.isEmpty())
			return;
		final QNetManager qMng = (QNetManager) docDst.getLogicalManager();
		final Logical period = qMng.findByName(4, getVarNameFromRdp(stat, "Period"));
		final String duration = getVarNameFromRdp(stat, "Duration");
		// Period must be a transition of the model and Duration a variable of it. Both are checked
		// before Period is modified.
		checkData(qMng, comp, period, 4, "Period", true);
		checkData(qMng, comp, qMng.findByName(100, duration), 100, "Duration", true);

		// the stop of a period lasts as long as the longest of the events
		final StringBuilder delays = new StringBuilder();
		// Example: events with delays 1 to 2 and 3 to 5 give Duration = max(unif(1, 2), unif(3,
		// 5)). A single event gives Duration = unif(1, 2), without max.
		for (OStatEvent evt : events) {
			if (delays.length() > 0)
				delays.append(", ");
			delays.append("unif(").append(evt.getDelayMin().getFormatedText()).append(", ").append(evt.getDelayMax().getFormatedText()).append(")");
		}
		// The Duration assignment is appended after any existing one, separated by a comma. The
		// guard MsgIn is kept as it was.
		final String previousOut = period.getFLProperty("MsgOut").getFormatedText();
		final String msgOut = (previousOut.trim().isEmpty() ? "" : previousOut + ", ") + duration + " = "
				+ (events.size() > 1 ? "max(" + delays + ")" : delays.toString());
		final Petri12ToolFactory factory = ((PetroDoc) stat.getDoc()).getExportData().getToolFactory();
		factory.initialize(docDst);
		factory.configureTrans((QLogTrans) period, null, period.getFLProperty("MsgIn").getFormatedText(), msgOut, false, null);

		// the equipments concerned are stopped while the bloc stops them (or another bloc does)
		for (OComponentWithStat equipment : stat.getConcernedComponents()) {
			final Logical var = qMng.findByName(100, equipment.getVarNameConditionToShutdown());
			// An equipment whose condition to shut down is not a variable of the network is
			// skipped.
			if (!(var instanceof QLogVar))
				continue;
			final FormatLogicals old = var.getFLProperty("Define");
			final String others = old == null ? "" : old.getFormatedText();
			// Conditions already set by other blocs are kept and joined with |, so the equipment
			// stops when any of them stops it.
			setVarDefine((QLogVar) var, CvtDomain.BOOL, others.isEmpty() ? stat.getVarNameShutdown() : others + " | " + stat.getVarNameShutdown());
		}
	}
}
