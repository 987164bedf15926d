/*
 * Defines the statistics-block table: common block columns, the mean period between events parsed
 * as a constant, the start condition, a read-only all-components flag, and two read-only text
 * columns listing the stopped components and the events. Those two columns come from the nested
 * StatContent delegate, which builds comma-separated summaries from the row's logical on each
 * read.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.Blocs.OLogBlocStat;
import Petro.Doc.LogProp.OStatEvent;
import Petro.Doc.OComponentWithStat;
import Petro.Res.ResPetro;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Tables.Delegates.OModelTableLogPropCondition;
import Petro.Util.Compiler.OCompilHelper;

import java.util.List;

/**
 * Table des blocs statistiques : période moyenne entre deux événements, conditions de démarrage,
 * équipements arrêtés (tous ou une liste) et événements (lecture seule, modifiés par le dialogue
 * du bloc).
 */
@SuppressWarnings("serial")
public class OModelTableBlocStat extends ModelTableLogWithDelegates
{
	public OModelTableBlocStat(Appl appl)
	{
		super(appl, 86);
	}

	/** Equipements arrêtés et événements du bloc (lecture seule). */
	private static class StatContent extends ModelTableLogDelegate
	{
		StatContent(ModelTableLogAbstract base)
		{
			super(base);
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return ResPetro.getString(column == 0 ? "DLG_EDIT_BLOC_STAT_COMPONENTS" : "DLG_EDIT_BLOC_STAT_EVENTS");
		}

		@Override
		public Class getColumnClass(int column)
		{
			return String.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// The cast requires every row of this table to be a statistics block.
			OLogBlocStat log = (OLogBlocStat) getLogical(rowIndex);
			StringBuilder sb = new StringBuilder();
			if (columnIndex == 0)
			{
				// When the all-components flag is set, the component list is not read at all and a
				// single translated label is shown instead.
				if (log.isBoolProperty(OLogBlocStat.PROP_ALL_COMPS))
					return ResPetro.getString("DLG_EDIT_BLOC_STAT_ALL_COMPONENTS");
				List<OComponentWithStat> comps = log.getConcernedComponents();
				for (OComponentWithStat comp : comps)
				{
					// A separator goes before every item but the first, so components A and B give
					// "A, B" and an empty list gives an empty string.
					if (sb.length() > 0)
						sb.append(", ");
					sb.append(((Logical) comp).getUserUnderstandableName());
				}
			}
			else
			{
				for (OStatEvent evt : log.getStatEvents())
				{
					if (sb.length() > 0)
						sb.append(", ");
					sb.append(evt.getName());
				}
			}
			return sb.toString();
		}

		@Override
		public boolean isCellEditable(int r, int c)
		{
			return false;
		}

		/**
		 * Returning null, together with isCellEditable always returning false, means these two
		 * columns never produce an edit command.
		 */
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
		addDelegate(new OModelTableDelegateBlocBasic.Expr(this, "DLG_EDIT_BLOC_STAT_PERIOD", OLogBlocStat.PROP_PERIOD_FQC, OCompilHelper.CSTPARSING, CmdLogChgPropertyEX.CHECK_STRICTLY_POSITIVE));
		addDelegate(new OModelTableLogPropCondition(this, "DLG_EDIT_BLOC_STAT_CONDITION_START", OLogBlocStat.PROP_USER_COND_START));
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_BLOC_STAT_ALL_COMPONENTS", OLogBlocStat.PROP_ALL_COMPS).setEditable(false));
		addDelegate(new StatContent(this));
	}
}
