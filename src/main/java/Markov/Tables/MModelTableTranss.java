package Markov.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.LogLink;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogProp;
import Cvt.TableLog.Delegates.ModelTableLogPropFL;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Markov.Doc.MLogLink;
import Markov.Res.ResMarkov;

/**
 * MModelTableTranss : modele de table des transitions des graphes de Markov (type 31) : numero,
 * etat de depart, etat d'arrivee et taux (une expression).
 */
public class MModelTableTranss extends ModelTableLogWithDelegates {

	public MModelTableTranss(Appl appl) {
		super(appl, 31);
	}

	@Override
	protected void addDelegates() {
		super.addDelegates();
		addDelegate(new ModelTableLogBasic(this));
		addDelegate(new ModelTableLogLinkEnd(this, "DLG_MATRIX_HEADER_FROM", true));
		addDelegate(new ModelTableLogLinkEnd(this, "DLG_MATRIX_HEADER_TO", false));
		addDelegate(new ModelTableLogPropFL(this, ResMarkov.DLG_MARKOV_RATE, MLogLink.PROP_TRANS));
	}

	/**
	 * Read-only column of a state at one end of the transition.
	 */
	public static class ModelTableLogLinkEnd extends ModelTableLogProp {

		private final boolean _src;

		public ModelTableLogLinkEnd(ModelTableLogAbstract baseTableModel, String columnKeyName, boolean src) {
			// "@src" and "@dst" only key the column. The shown value comes from the link's ends,
			// not from a property.
			super(baseTableModel, columnKeyName, src ? "@src" : "@dst");
			_src = src;
			setEditable(false);
			setBatchable(false);
		}

		@Override
		public Class getColumnClass(int column) {
			return String.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Logical log = getLogical(rowIndex);
			// Rows that are not links, and ends not set, show an empty text rather than null.
			if (!(log instanceof LogLink))
				return "";
			Logical end = _src ? ((LogLink) log).getSrc() : ((LogLink) log).getDest();
			// The state's user name is shown, not its number.
			return end == null ? "" : end.getUserUnderstandableName();
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
			// the ends of a transition are changed on the graph, not in the table
			return null;
		}
	}
}
