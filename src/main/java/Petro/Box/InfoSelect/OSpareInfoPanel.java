/*
 * Fills the selection-info panel for a spare-parts stock as name/value pairs appended in step to
 * two parallel lists. Any other kind of logical is left to the parent panel. The rows shown for
 * the supply mode depend on its value, and a final row lists the equipment that uses the stock.
 */
package Petro.Box.InfoSelect;

import Cvt.Box.SelectionInfo.DefaultCvtLogInfoPanel;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Res.ResPetro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Informations sur un stock de pièces de rechange sélectionné : stock initial, coûts, mode de
 * réapprovisionnement et ses paramètres, et équipements qui y font appel.
 */
@SuppressWarnings("serial")
public class OSpareInfoPanel extends DefaultCvtLogInfoPanel
{
	public OSpareInfoPanel()
	{
		super();
	}

	/**
	 * An empty string stands in for a property with no formatted value, so each name still gets a
	 * value and the two lists stay aligned.
	 */
	private static String text(Logical log, String prop)
	{
		FormatLogicals fl = log.getFLProperty(prop);
		return fl == null ? "" : fl.getFormatedText();
	}

	@Override
	protected void fillInfos(Logical log, List<String> names, List<Object> values)
	{
		if (!(log instanceof OLogBlocRessourceSpare))
		{
			super.fillInfos(log, names, values);
			return;
		}
		OLogBlocRessourceSpare spare = (OLogBlocRessourceSpare) log;
		names.add(ResCvt.getString("GLOBAL_NAME"));
		values.add(spare.getUserUnderstandableName());
		names.add(ResPetro.getString("DLG_BLOC_SPARE_INIT_STOCK"));
		values.add(text(spare, OLogBlocRessourceSpare.PROPERTY_INIT_STOCK));
		names.add(ResPetro.getString("DLG_BLOC_SPARE_COST"));
		values.add(text(spare, OLogBlocRessourceSpare.PROPERTY_COST));
		names.add(ResPetro.getString("DLG_BLOC_SPARE_STORAGE_COST"));
		values.add(text(spare, OLogBlocRessourceSpare.PROPERTY_STORAGE_COST));

		// A value that is not a SupplyType shows an empty description and, matching none of the
		// three modes, adds no parameter rows.
		Object supply = spare.getProperty(OLogBlocRessourceSpare.PROPERTY_ASK_SUPPLY);
		names.add(ResPetro.getString("DLG_BLOC_SPARE_ASK_SUPPLY"));
		values.add(supply instanceof OLogBlocRessourceSpare.SupplyType ? ((OLogBlocRessourceSpare.SupplyType) supply).getDesc() : "");
		// Calendar supply shows its two period parameters, on demand shows the minimum parts and
		// delay, and on stock shows its source stock, minimum parts and delay.
		if (supply == OLogBlocRessourceSpare.SupplyType.CALENDAR)
		{
			names.add(ResPetro.getString("DLG_BLOC_SPARE_SUPPLY_PERIOD_TAU"));
			values.add(text(spare, OLogBlocRessourceSpare.PROPERTY_SUPPLY_PERIOD_TAU));
			names.add(ResPetro.getString("DLG_BLOC_SPARE_SUPPLY_PERIOD_THETA"));
			values.add(text(spare, OLogBlocRessourceSpare.PROPERTY_SUPPLY_PERIOD_THETA));
		}
		else if (supply == OLogBlocRessourceSpare.SupplyType.ONDEMAND)
		{
			names.add(ResPetro.getString("DLG_BLOC_SPARE_MIN_PARTS"));
			values.add(text(spare, OLogBlocRessourceSpare.PROPERTY_MIN_PARTS));
			names.add(ResPetro.getString("DLG_BLOC_SPARE_SUPPLY_DELAY"));
			values.add(text(spare, OLogBlocRessourceSpare.PROPERTY_SUPPLY_DELAY));
		}
		else if (supply == OLogBlocRessourceSpare.SupplyType.ONSTOCK)
		{
			names.add(ResPetro.getString("DLG_BLOC_SPARE_ONSTOCK_SPARE"));
			values.add(text(spare, OLogBlocRessourceSpare.PROPERTY_ONSTOCK_SPARE));
			names.add(ResPetro.getString("DLG_BLOC_SPARE_ONSTOCK_MIN_PARTS"));
			values.add(text(spare, OLogBlocRessourceSpare.PROPERTY_ONSTOCK_MINPARTS));
			names.add(ResPetro.getString("DLG_BLOC_SPARE_ONSTOCK_DELAY"));
			values.add(text(spare, OLogBlocRessourceSpare.PROPERTY_ONSTOCK_DELAY));
		}

		// équipements qui font appel au stock
		List<Logical> users = new ArrayList<Logical>(spare.getUsers(Logical.class));
		// The stock itself is dropped from the list of its users.
		users.remove(spare);
		Collections.sort(users, new LogComparatorName());
		// Names are joined with commas in name order, so users B and A give "A, B"; with no users
		// the row is empty.
		StringBuilder sb = new StringBuilder();
		for (Logical user : users)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(user.getUserUnderstandableName());
		}
		names.add(ResPetro.getString("DLG_INFO_RESOURCE_USERS"));
		values.add(sb.toString());
	}
}
