/*
 * Defines the separator table: the common block columns plus one read-only text column that
 * summarises the split coefficients. The nested Coeffs delegate reads the row's coefficient
 * property as nested associations, downstream component then flow, and flattens them into one
 * string on each read.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.Connector.OLogConnectSep;
import Petro.Res.ResPetro;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;

/**
 * Table des séparateurs : colonnes de base et coefficients de répartition vers chaque composant
 * aval (lecture seule, modifiés par le dialogue du séparateur ; un composant sans coefficient
 * reçoit la répartition par défaut).
 */
@SuppressWarnings("serial")
public class OModelTableConnectorSep extends ModelTableLogWithDelegates
{
	public OModelTableConnectorSep(Appl appl)
	{
		super(appl, 78);
	}

	/** Résumé des coefficients de répartition : "aval (flux = coefficient, ...)". */
	private static class Coeffs extends ModelTableLogDelegate
	{
		Coeffs(ModelTableLogAbstract base)
		{
			super(base);
		}

		@Override
		public int getColumnCount()
		{
			return 1;
		}

		@Override
		public String getColumnName(int column)
		{
			return ResPetro.getString("DLG_EDIT_CONNECTOR_SEP_COEFFS");
		}

		@Override
		public Class getColumnClass(int column)
		{
			return String.class;
		}

		/**
		 * Formatted logicals give their formatted text; null becomes an empty string and any other
		 * value uses toString.
		 */
		private static String text(Object v)
		{
			if (v instanceof FormatLogicals)
				return ((FormatLogicals) v).getFormatedText();
			return v == null ? "" : v.toString();
		}

		/**
		 * Uses the first logical's user name, falls back to the formatted text when the attribute
		 * holds no logical, and gives an empty string when there is no attribute.
		 */
		private static String name(AssocValue val)
		{
			FormatLogicals fl = val.getAttributFL();
			Logical log = fl == null ? null : fl.getFirstLogical();
			return log == null ? (fl == null ? "" : fl.getFormatedText()) : log.getUserUnderstandableName();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Object o = getLogical(rowIndex).getProperty(OLogConnectSep.PROP_COEFF_REP);
			// Any value that is not an association set, null included, shows as an empty cell.
			if (!(o instanceof AssocValues))
				return "";
			StringBuilder sb = new StringBuilder();
			for (AssocValue byComp : ((AssocValues) o).getAttValues())
			{
				if (sb.length() > 0)
					sb.append("; ");
				// For example, component P1 with oil = 0.3 and gas = 0.7 and component P2 with no
				// inner set give "P1 (oil = 0.3, gas = 0.7); P2 ()".
				sb.append(name(byComp)).append(" (");
				boolean first = true;
				if (byComp.getValue() instanceof AssocValues)
				{
					for (AssocValue byFlow : ((AssocValues) byComp.getValue()).getAttValues())
					{
						if (!first)
							sb.append(", ");
						first = false;
						sb.append(name(byFlow)).append(" = ").append(text(byFlow.getValue()));
					}
				}
				sb.append(")");
			}
			return sb.toString();
		}

		@Override
		public boolean isCellEditable(int r, int c)
		{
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
		addDelegate(new OModelTableDelegateBlocBasic(this));
		addDelegate(new Coeffs(this));
	}
}
