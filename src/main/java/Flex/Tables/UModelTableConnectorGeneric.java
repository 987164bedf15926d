/*
 * Builds the table of the generic connectors from six column delegates whose insertion order fixes
 * the column order; the nested delegate turns each row's two ordered branch lists into
 * comma-joined display names and refuses every edit.
 */
package Flex.Tables;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Flex.Doc.ULogConnectGeneric;

import Petro.Doc.OComponentWithPM;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Res.ResPetro;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Tables.Delegates.RM.OModelTableLogPropFile;
import Petro.Util.Compiler.OCompilHelper;

/**
 * Table des équipements génériques (Flex) : colonnes de base, modèle de Petri de l'équipement,
 * ordre des branches amont et aval (lecture seule, fixé par le dialogue de l'équipement),
 * maintenance préventive et attributs.
 */
@SuppressWarnings("serial")
public class UModelTableConnectorGeneric extends ModelTableLogWithDelegates
{
	public UModelTableConnectorGeneric(Appl appl)
	{
		super(appl, 69);
	}

	/** Ordre des branches amont (colonne 0) et aval (colonne 1). */
	private static class Branches extends ModelTableLogDelegate
	{
		Branches(ModelTableLogAbstract base)
		{
			super(base);
		}

		@Override
		public int getColumnCount()
		{
			// Column 0 is the upstream order, and any other index is the downstream one, since
			// getColumnName and getValueAt both test only column == 0.
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return ResPetro.getString(column == 0 ? "DLG_EDIT_CONNECTOR_GENERIC_INPUTS" : "DLG_EDIT_CONNECTOR_GENERIC_OUTPUTS");
		}

		@Override
		public Class getColumnClass(int column)
		{
			return String.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// A missing property, or one without logicals, shows as an empty string instead of
			// failing.
			FormatLogicals fl = getLogical(rowIndex).getFLProperty(columnIndex == 0 ? ULogConnectGeneric.PROP_CONNECTOR_AMONT_ORDER : ULogConnectGeneric.PROP_CONNECTOR_AVAL_ORDER);
			if (fl == null || fl.getLogicals() == null)
				return "";
			StringBuilder sb = new StringBuilder();
			for (Logical log : fl.getLogicals())
			{
				// Nulls are skipped and the separator is added only once something has been
				// written, so no leading or doubled comma appears: entries A, null, B give "A, B".
				if (log == null)
					continue;
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(log.getUserUnderstandableName());
			}
			return sb.toString();
		}

		@Override
		public boolean isCellEditable(int r, int c)
		{
			// Never editable, and the null command below means this table never changes the branch
			// order.
			return false;
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
		{
			return null;
		}
	}

	@Override
	protected void addDelegates()
	{
		// Inserting a delegate here shifts the index of every later column.
		addDelegate(new OModelTableDelegateBlocBasic(this));
		addDelegate(new OModelTableLogPropFile(this, ULogConnectGeneric.PROP_PETRI_FILE));
		addDelegate(new Branches(this));
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_PM_WITH_PM", OComponentWithPM.PROP_WITH_PM).setDefault(false));
		addDelegate(new OModelTableDelegateBlocBasic.OneLog(this, "DLG_EDIT_TAB_PM_TEAM", OComponentWithPM.PROP_PM_TEAM, OLogBlocRessourceTeam.class, 84, OCompilHelper.COMPONENTPARSING, true).setDefault(false));
		addDelegate(new ModelTableAttValuesDelegate(this));
	}
}
