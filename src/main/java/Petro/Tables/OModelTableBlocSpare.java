/*
 * Defines the spare-parts table, with its columns split into named groups for identification,
 * stock and resupply. addDelegates first clears the group map, then registers each group through
 * group(), so the map's insertion order follows the order of the calls and matches the column
 * order. getGroups hands that map to the grouped-column view, and getGroupName turns each key into
 * text through the resource strings. The resupply group holds a mode column and, for each mode,
 * parameter columns that can be edited only when the row's mode matches.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.GroupableCol.ModelTableLogWithDelegateWithGroupedCol;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceSpare.SupplyType;
import Petro.Res.ResPetro;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Util.Compiler.OCompilHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table des stocks de pièces de rechange, par groupes de colonnes : identification, stock
 * (initial, coûts), réapprovisionnement (mode, et les paramètres de chaque mode, modifiables
 * seulement pour le mode choisi).
 */
@SuppressWarnings("serial")
public class OModelTableBlocSpare extends ModelTableLogWithDelegates implements ModelTableLogWithDelegateWithGroupedCol
{
	/**
	 * Maps each group key to its group and keeps insertion order through the LinkedHashMap; a
	 * Group must be usable as a List of strings to be stored here, and the map is rebuilt on every
	 * addDelegates call.
	 */
	private final Map<String, List<String>> _groups = new LinkedHashMap<String, List<String>>();

	public OModelTableBlocSpare(Appl appl)
	{
		super(appl, 83);
	}

	/**
	 * Creates a group labelled by key and records it at once, so a group is listed in getGroups
	 * even if it gets no delegate; reusing a key would replace the earlier group but keep its
	 * first position in the map.
	 */
	private Group group(String key)
	{
		Group g = new Group(this, key);
		_groups.put(key, g);
		return g;
	}

	/** Expression modifiable seulement pour un mode de réapprovisionnement. */
	private OModelTableDelegateBlocBasic.Expr supplyExpr(String key, String prop, final SupplyType type, int check)
	{
		OModelTableDelegateBlocBasic.Expr expr = new OModelTableDelegateBlocBasic.Expr(this, key, prop, OCompilHelper.EXPRPARSING, check)
		{
			@Override
			public boolean isCellEditable(int r, int c)
			{
				// Editable only when the row's current supply mode is the captured type; for
				// example a row in CALENDAR mode can edit tau and theta but not the on-demand
				// minimum or delay.
				return super.isCellEditable(r, c) && getLogical(r).getProperty(OLogBlocRessourceSpare.PROPERTY_ASK_SUPPLY) == type;
			}
		};
		expr.setHideIfDesable(true);
		return expr;
	}

	@Override
	protected void addDelegates()
	{
		// Clearing first stops a second call from leaving the groups of an earlier build in the
		// map.
		_groups.clear();
		group("TABLEMODEL_GROUP_IDENTIFICATION").addDelegate(new OModelTableDelegateBlocBasic(this));

		Group stock = group("DLG_BLOC_SPARE_STOCK");
		stock.addDelegate(new OModelTableDelegateBlocBasic.Expr(this, "DLG_BLOC_SPARE_INIT_STOCK", OLogBlocRessourceSpare.PROPERTY_INIT_STOCK, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE_INTEGER));
		stock.addDelegate(new OModelTableDelegateBlocBasic.Expr(this, "DLG_BLOC_SPARE_COST", OLogBlocRessourceSpare.PROPERTY_COST, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_NONE));
		stock.addDelegate(new OModelTableDelegateBlocBasic.Expr(this, "DLG_BLOC_SPARE_STORAGE_COST", OLogBlocRessourceSpare.PROPERTY_STORAGE_COST, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_NONE));

		// The mode column comes first in its group, so it sits to the left of the parameters whose
		// editability it controls.
		Group supply = group("DLG_BLOC_SPARE_ASK_SUPPLY");
		supply.addDelegate(new ModelTableLogPropEnum(this, "DLG_BLOC_SPARE_ASK_SUPPLY", OLogBlocRessourceSpare.PROPERTY_ASK_SUPPLY, SupplyType.class));
		supply.addDelegate(supplyExpr("DLG_BLOC_SPARE_SUPPLY_PERIOD_TAU", OLogBlocRessourceSpare.PROPERTY_SUPPLY_PERIOD_TAU, SupplyType.CALENDAR, CmdLogChgPropertyEX.CHECK_STRICTLY_POSITIVE));
		supply.addDelegate(supplyExpr("DLG_BLOC_SPARE_SUPPLY_PERIOD_THETA", OLogBlocRessourceSpare.PROPERTY_SUPPLY_PERIOD_THETA, SupplyType.CALENDAR, CmdLogChgPropertyEX.CHECK_POSITIVE));
		supply.addDelegate(supplyExpr("DLG_BLOC_SPARE_MIN_PARTS", OLogBlocRessourceSpare.PROPERTY_MIN_PARTS, SupplyType.ONDEMAND, CmdLogChgPropertyEX.CHECK_POSITIVE_INTEGER));
		supply.addDelegate(supplyExpr("DLG_BLOC_SPARE_SUPPLY_DELAY", OLogBlocRessourceSpare.PROPERTY_SUPPLY_DELAY, SupplyType.ONDEMAND, CmdLogChgPropertyEX.CHECK_POSITIVE));
		// The on-stock source is chosen among other spare logicals and passes the same code as
		// this table's constructor; its mode test is written inline because it is not built by
		// supplyExpr.
		supply.addDelegate(new OModelTableDelegateBlocBasic.OneLog(this, "DLG_BLOC_SPARE_ONSTOCK_SPARE", OLogBlocRessourceSpare.PROPERTY_ONSTOCK_SPARE, OLogBlocRessourceSpare.class, 83, OCompilHelper.COMPONENTPARSING, true)
		{
			@Override
			public boolean isCellEditable(int r, int c)
			{
				return super.isCellEditable(r, c) && getLogical(r).getProperty(OLogBlocRessourceSpare.PROPERTY_ASK_SUPPLY) == SupplyType.ONSTOCK;
			}
		}.setHideIfDesable(true));
		supply.addDelegate(supplyExpr("DLG_BLOC_SPARE_ONSTOCK_MIN_PARTS", OLogBlocRessourceSpare.PROPERTY_ONSTOCK_MINPARTS, SupplyType.ONSTOCK, CmdLogChgPropertyEX.CHECK_POSITIVE_INTEGER));
		supply.addDelegate(supplyExpr("DLG_BLOC_SPARE_ONSTOCK_DELAY", OLogBlocRessourceSpare.PROPERTY_ONSTOCK_DELAY, SupplyType.ONSTOCK, CmdLogChgPropertyEX.CHECK_POSITIVE));
	}

	@Override
	public Map<String, List<String>> getGroups()
	{
		// Returns the live map, so callers see it cleared and refilled on the next addDelegates.
		return _groups;
	}

	@Override
	public String getGroupName(String groupKey)
	{
		return ResPetro.getString(groupKey);
	}
}
