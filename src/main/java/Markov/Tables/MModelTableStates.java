/*
 * Builds the table model of Markov states (type 30) from column delegates: the superclass
 * delegates, the basic columns, then initial probability, availability, efficiency and immediacy,
 * each bound to a property key of MLogNode. The two real-valued columns use the nested delegate,
 * which reads the raw property and wraps each edit in a CvtFloat before building a
 * CmdLogChgDataProperty on the document.
 */
package Markov.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogProp;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Markov.Doc.MLogNode;

import Util.Bean.CvtFloat;

/**
 * MModelTableStates : modele de table des etats des graphes de Markov (type 30) : numero, nom,
 * description, probabilite initiale, efficacite, disponibilite et caractere immediat.
 */
public class MModelTableStates extends ModelTableLogWithDelegates {

	public MModelTableStates(Appl appl) {
		super(appl, 30);
	}

	@Override
	protected void addDelegates() {
		super.addDelegates();
		addDelegate(new ModelTableLogBasic(this));
		// Initial probability and efficiency share the CvtFloat delegate below, while availability
		// and immediacy use the boolean delegate.
		addDelegate(new ModelTableLogPropCvtFloat(this, "DLG_MARKOV_INITIAL_PROBA", MLogNode.PROP_PROBA));
		addDelegate(new ModelTableLogPropCvtBool(this, "DLG_MARKOV_AVAILABLE", MLogNode.PROP_AVAILABLE));
		addDelegate(new ModelTableLogPropCvtFloat(this, "DLG_MARKOV_EFFICIENCY", MLogNode.PROP_EFF));
		addDelegate(new ModelTableLogPropCvtBool(this, "DLG_MARKOV_IMMEDIATE", MLogNode.PROP_IMMEDIATE));
	}

	/**
	 * Column of a real number property; the edited values are kept as CvtFloat.
	 */
	public static class ModelTableLogPropCvtFloat extends ModelTableLogProp {

		public ModelTableLogPropCvtFloat(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
			super(baseTableModel, columnKeyName, logPropKey);
		}

		@Override
		public Class getColumnClass(int column) {
			return CvtFloat.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// The stored property is returned as it is, with no conversion.
			return getLogical(rowIndex).getProperty(_logPropKey);
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
			// The edited item goes through new CvtFloat(item), so the stored value has the class
			// that getColumnClass declares.
			return new CmdLogChgDataProperty(getDoc(), log, _logPropKey, new CvtFloat(item));
		}
	}
}
