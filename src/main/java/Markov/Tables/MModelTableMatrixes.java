package Markov.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogProp;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Markov.Doc.MLogMatrix;

/**
 * MModelTableMatrixes : modele de table des matrices des calculs multi-phases (type 200) : numero,
 * nom, description et nombre d'entrees. Les entrees s'editent par la boite de la matrice
 * ({@link Markov.Cmd.MCmdChgMatrix}).
 */
public class MModelTableMatrixes extends ModelTableLogWithDelegates {

	public MModelTableMatrixes(Appl appl) {
		super(appl, 200);
	}

	@Override
	protected void addDelegates() {
		super.addDelegates();
		addDelegate(new ModelTableLogBasic(this));
		addDelegate(new ModelTableLogEntries(this));
	}

	/**
	 * Read-only column of the number of entries of the matrix.
	 */
	public static class ModelTableLogEntries extends ModelTableLogProp {

		public ModelTableLogEntries(ModelTableLogAbstract baseTableModel) {
			// The column is bound to PROP_CHAIN, but it shows the entry count, not that property.
			super(baseTableModel, "DLG_PHASESMANAGER_MATRIX", MLogMatrix.PROP_CHAIN);
			setEditable(false);
			setBatchable(false);
		}

		@Override
		public Class getColumnClass(int column) {
			return Integer.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Logical log = getLogical(rowIndex);
			// Rows that are not matrices show 0 entries.
			if (!(log instanceof MLogMatrix))
				return 0;
			try {
				return ((MLogMatrix) log).getEntries().size();
			} catch (IllegalArgumentException e) {
				// A value of -1 marks entries that could not be read, which is kept apart from an
				// empty matrix (0).
				return -1;
			}
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
			// No command is built. The entries are edited in the matrix dialog.
			return null;
		}
	}
}
