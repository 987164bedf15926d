/*
 * Fills the selection-info panel for a repair team as name/value pairs appended in step to two
 * parallel lists. Any other kind of logical is left to the parent panel. Mobilisation and
 * working-hour rows appear only when their flags are set, followed by the availability mode, the
 * users of the team and, when there is one, its description.
 */
package Petro.Box.InfoSelect;

import Cvt.Box.SelectionInfo.DefaultCvtLogInfoPanel;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Res.ResPetro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Informations sur une équipe de réparation sélectionnée : effectif, coûts, mobilisation,
 * horaires, disponibilité et équipements qui y font appel.
 */
@SuppressWarnings("serial")
public class OTeamInfoPanel extends DefaultCvtLogInfoPanel
{
	public OTeamInfoPanel()
	{
		super();
	}

	/**
	 * An empty string stands in for a property with no formatted value, keeping names and values
	 * aligned.
	 */
	private static String text(Logical log, String prop)
	{
		FormatLogicals fl = log.getFLProperty(prop);
		return fl == null ? "" : fl.getFormatedText();
	}

	@Override
	protected void fillInfos(Logical log, List<String> names, List<Object> values)
	{
		if (!(log instanceof OLogBlocRessourceTeam))
		{
			super.fillInfos(log, names, values);
			return;
		}
		OLogBlocRessourceTeam team = (OLogBlocRessourceTeam) log;
		names.add(ResCvt.getString("GLOBAL_NAME"));
		values.add(team.getUserUnderstandableName());
		names.add(ResPetro.getString("DLG_BLOC_TEAM_COUNT"));
		values.add(text(team, OLogBlocRessourceTeam.PROP_TEAM_COUNT));
		names.add(ResPetro.getString("DLG_BLOC_TEAM_COST_HOUR"));
		values.add(text(team, OLogBlocRessourceTeam.PROP_COST_HOUR));
		names.add(ResPetro.getString("DLG_BLOC_TEAM_COST_HOUR_AVAILABLE"));
		values.add(text(team, OLogBlocRessourceTeam.PROP_COST_HOUR_AVAILABLE));
		// The four mobilisation rows appear only when mobilisation is enabled.
		if (team.isBoolProperty(OLogBlocRessourceTeam.PROP_WITH_MOB))
		{
			names.add(ResPetro.getString("DLG_BLOC_TEAM_MOB_TIME"));
			values.add(text(team, OLogBlocRessourceTeam.PROP_MOB_TIME));
			names.add(ResPetro.getString("DLG_BLOC_TEAM_NB_FAIL_TO_START"));
			values.add(text(team, OLogBlocRessourceTeam.PROP_NB_FAIL_TO_START));
			names.add(ResPetro.getString("DLG_BLOC_TEAM_COST_MOB"));
			values.add(text(team, OLogBlocRessourceTeam.PROP_COST_MOB));
			names.add(ResPetro.getString("DLG_BLOC_TEAM_COST_HOUR_MOB"));
			values.add(text(team, OLogBlocRessourceTeam.PROP_COST_HOUR_MOB));
		}
		// Start and stop hours are shown only for daily hours: with the weekly flag set they are
		// left out.
		if (team.isBoolProperty(OLogBlocRessourceTeam.PROP_WITH_HOURS) && !team.isBoolProperty(OLogBlocRessourceTeam.PROP_WITH_HOURS_WEEK))
		{
			names.add(ResPetro.getString("DLG_BLOC_TEAM_START_HOUR"));
			values.add(text(team, OLogBlocRessourceTeam.PROP_START_HOUR));
			names.add(ResPetro.getString("DLG_BLOC_TEAM_STOP_HOUR"));
			values.add(text(team, OLogBlocRessourceTeam.PROP_STOP_HOUR));
		}
		names.add(ResPetro.getString("DLG_BLOC_TEAM_AVAILABLE_MODE"));
		values.add(team.getAvailableMode().getDesc());

		// équipements qui font appel à l'équipe
		List<Logical> users = new ArrayList<Logical>(team.getUsers(Logical.class));
		// The team itself is dropped from the list of its users.
		users.remove(team);
		Collections.sort(users, new LogComparatorName());
		// Names are joined with commas in name order; with no users the row is empty.
		StringBuilder sb = new StringBuilder();
		for (Logical user : users)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(user.getUserUnderstandableName());
		}
		names.add(ResPetro.getString("DLG_INFO_RESOURCE_USERS"));
		values.add(sb.toString());

		// Unlike the other rows, the description row is added only when the text is non-empty.
		Object desc = team.getProperty("Desc");
		if (desc != null && desc.toString().length() > 0)
		{
			names.add(ResCvt.getString("GLOBAL_DESCRIPTION"));
			values.add(desc);
		}
	}
}
