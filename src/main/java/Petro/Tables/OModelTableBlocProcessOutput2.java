/*
 * Declares the process output table with grouped columns. Each call to group creates a Group,
 * stores it under its resource key and returns it so that delegates can be added into it. The
 * nested ObservedFlows delegate rebuilds its columns from the data manager's flows on every call.
 * Column c maps to flow c / 2: even columns tell whether the flow is observed, and odd columns
 * hold its retail price.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.GroupableCol.ModelTableLogWithDelegateWithGroupedCol;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.OComponentWithProfile;
import Petro.Res.ResPetro;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Util.Compiler.OCompilHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellEditor;

/**
 * Table des sorties process, par groupes de colonnes : identification, profils de production,
 * profils de référence, flux observés (pour chaque flux du document : observé ou non, et prix de
 * vente), attributs. Les colonnes des flux suivent les flux du document (la structure est
 * reconstruite quand un flux est ajouté ou retiré).
 */
@SuppressWarnings("serial")
public class OModelTableBlocProcessOutput2 extends ModelTableLogWithDelegates implements ModelTableLogWithDelegateWithGroupedCol
{
	/** Type de données des flux. */
	private static final int FLOW_TYPE = 89;

	/**
	 * Keyed by the group resource key. The LinkedHashMap keeps groups in creation order, and
	 * getGroups returns the map as is.
	 */
	private final Map<String, List<String>> _groups = new LinkedHashMap<String, List<String>>();

	public OModelTableBlocProcessOutput2(Appl appl)
	{
		super(appl, 72);
	}

	private Group group(String key)
	{
		Group g = new Group(this, key);
		_groups.put(key, g);
		return g;
	}

	@Override
	protected void addDelegates()
	{
		// The map is cleared so that each call rebuilds the groups from scratch instead of keeping
		// groups from a previous call.
		_groups.clear();
		group("TABLEMODEL_GROUP_IDENTIFICATION").addDelegate(new OModelTableDelegateBlocBasic(this));

		Group profiles = group("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES");
		profiles.addDelegate(new OModelTableDelegateBlocBasic.Profile(this, "DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES", OComponentWithProfile.PROP_PROFILES));
		profiles.addDelegate(new OModelTableDelegateBlocBasic.ProfileCoeff(this, "DLG_PROFILS_TAB_COEFF", OComponentWithProfile.PROP_PROFILES));

		Group refs = group("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES_REF");
		refs.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES_WITH_REF", OLogBlocProcessOutput.PROP_WITH_PROFILES_REF).setDefault(false));
		refs.addDelegate(new OModelTableDelegateBlocBasic.Profile(this, "DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES_REF", OLogBlocProcessOutput.PROP_PROFILES_REF).setDefault(false));

		group("DLG_EDIT_BLOC_PROCESS_OUTPUT_FLOWS").addDelegate(new ObservedFlows(this));

		group("TABLEMODEL_GROUP_ATTRIBUTES").addDelegate(new ModelTableAttValuesDelegate(this));
	}

	@Override
	public Map<String, List<String>> getGroups()
	{
		return _groups;
	}

	@Override
	public String getGroupName(String groupKey)
	{
		// Group keys double as resource keys, so the displayed name is the ResPetro string for
		// that key.
		return ResPetro.getString(groupKey);
	}

	/**
	 * Flux observés de la sortie : deux colonnes par flux du document, "observé" et prix de vente
	 * (valeur associée au flux dans {@link OLogBlocProcessOutput#PROP_COMPUTED_FLOWS}).
	 */
	private static class ObservedFlows extends ModelTableLogDelegate
	{
		ObservedFlows(ModelTableLogAbstract base)
		{
			super(base);
		}

		/**
		 * Returns a new list on each call, empty when there is no data manager, so every count and
		 * mapping below follows the current flows.
		 */
		private List<Logical> getFlows()
		{
			List<Logical> flows = new ArrayList<Logical>();
			if (getDataManager() != null)
				flows.addAll(getDataManager().logicals(FLOW_TYPE));
			return flows;
		}

		private Logical getFlow(int column)
		{
			List<Logical> flows = getFlows();
			// Two columns per flow: with flows A and B, columns 0 and 1 map to A and columns 2 and
			// 3 map to B; column 4 or beyond gives null.
			int idx = column / 2;
			return idx < flows.size() ? flows.get(idx) : null;
		}

		private static boolean isPriceColumn(int column)
		{
			return column % 2 == 1;
		}

		@Override
		public int getColumnCount()
		{
			// With no data manager the flow list is empty, and this delegate shows zero columns.
			return 2 * getFlows().size();
		}

		@Override
		public int[] getDefaultCols()
		{
			// Only the observed columns (even indices) are default columns; with three flows this
			// returns {0, 2, 4}.
			int n = getFlows().size();
			int[] cols = new int[n];
			for (int i = 0; i < n; i++)
				cols[i] = 2 * i;
			return cols;
		}

		@Override
		public String getColumnName(int column)
		{
			Logical flow = getFlow(column);
			String name = flow == null ? "" : flow.getUserUnderstandableName();
			// For a flow named F, column 3 gives "F - " followed by the retail price text; with no
			// flow, the name part is empty.
			return name + " - " + ResPetro.getString(isPriceColumn(column) ? "DLG_EDIT_BLOC_PROCESS_OUTPUT_RETAILPRICE" : "TABLEMODEL_OBSERVED_FLOW");
		}

		@Override
		public Class getColumnClass(int column)
		{
			return isPriceColumn(column) ? String.class : Boolean.class;
		}

		/** Valeur associée au flux, null si le flux n'est pas observé. */
		private static AssocValue find(Logical log, Logical flow)
		{
			// Flows are matched by identity against each value's associable, not by equals. A
			// missing property, or one that is not AssocValues, gives null.
			Object o = log.getProperty(OLogBlocProcessOutput.PROP_COMPUTED_FLOWS);
			if (!(o instanceof AssocValues) || flow == null)
				return null;
			for (AssocValue val : ((AssocValues) o).getAttValues())
				if (val.getAssociable(false) == (Object) flow)
					return val;
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// Observed columns return TRUE exactly when a value exists for the flow. Price columns
			// show the value's formatted text, or an empty string when the flow is not observed or
			// the value is null.
			AssocValue val = find(getLogical(rowIndex), getFlow(columnIndex));
			if (!isPriceColumn(columnIndex))
				return Boolean.valueOf(val != null);
			if (val == null)
				return "";
			Object v = val.getValue();
			return v instanceof FormatLogicals ? ((FormatLogicals) v).getFormatedText() : (v == null ? "" : v.toString());
		}

		/** Le prix n'est saisi que pour un flux observé. */
		@Override
		public boolean isCellEditable(int r, int c)
		{
			// The observed checkbox is always editable; the price is editable only while the flow
			// is observed.
			if (!isPriceColumn(c))
				return true;
			return find(getLogical(r), getFlow(c)) != null;
		}

		@Override
		public boolean hideIfDisable(int row, int column)
		{
			// Price columns report hideIfDisable true, and observed columns report false.
			return isPriceColumn(column);
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
		{
			// Builds a full replacement for the flows property rather than editing it in place.
			// Every existing value except this flow's is cloned, then a new value is appended if
			// the flow ends up observed.
			Logical flow = getFlow(c);
			if (flow == null)
				return null;
			AssocValue old = find(log, flow);
			String price;
			boolean observed;
			if (isPriceColumn(c))
			{
				observed = true;
				// Editing the price implies the flow is observed, and a blank entry is stored as
				// "0"; for example, entering " 12 " yields the price "12".
				price = item == null || item.toString().trim().isEmpty() ? "0" : item.toString().trim();
			}
			else
			{
				// For the checkbox, the existing price is kept when it is a FormatLogicals,
				// otherwise "0". Unchecking sets observed to false, so this flow's value is
				// dropped.
				observed = Boolean.TRUE.equals(item);
				Object v = old == null ? null : old.getValue();
				price = v instanceof FormatLogicals ? ((FormatLogicals) v).getFormatedText() : "0";
			}
			AssocValues values = new AssocValues();
			Object o = log.getProperty(OLogBlocProcessOutput.PROP_COMPUTED_FLOWS);
			if (o instanceof AssocValues)
				for (AssocValue val : ((AssocValues) o).getAttValues())
					if (val != old)
						values.add(val.clone());
			if (observed)
			{
				// The price text is compiled as an expression against the row's logical before it
				// is stored, and the attribute is an unattached FormatLogicals pointing at the
				// flow.
				FormatLogicals priceFL = new FormatLogicals(price);
				OCompilHelper compil = new OCompilHelper();
				compil.init(getDataManager(), log);
				compil.setParsingType(OCompilHelper.EXPRPARSING);
				compil.setTarget(1);
				compil.action(priceFL);
				AssocValue val = new AssocValue();
				val.setProperty(AssocValue.PROP_ATTRIBUT, FormatLogicals.createUnAttachedFormatLogicals(flow, log));
				val.setProperty(AssocValue.PROP_VALUE, priceFL);
				values.add(val);
			}
			// A single command replaces the whole property, so each observed or price edit goes
			// through one data property change.
			return new CmdLogChgDataProperty<AssocValues>(getDoc(), log, OLogBlocProcessOutput.PROP_COMPUTED_FLOWS, values);
		}

		@Override
		public TableCellEditor getColumnCellEditor(int column)
		{
			// Price cells use the expression editor from ModelTableLogUtils, and observed cells
			// keep the base delegate's editor.
			if (isPriceColumn(column))
				return ModelTableLogUtils.createExprEditor(getDataManager(), false);
			return super.getColumnCellEditor(column);
		}

		@Override
		public String getProperty(int columnIndex)
		{
			// Every column, observed or price, reports the same key, because both are stored in
			// the computed flows property.
			return OLogBlocProcessOutput.PROP_COMPUTED_FLOWS;
		}
	}
}
