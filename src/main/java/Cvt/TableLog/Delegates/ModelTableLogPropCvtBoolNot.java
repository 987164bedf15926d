package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;

import Util.Bean.CvtBool;

/**
 * colonne booleenne qui affiche l'inverse d'une propriete du Logical
 * (par exemple une colonne "active" pour une propriete "Desable").
 */
public class ModelTableLogPropCvtBoolNot extends ModelTableLogProp {

	public ModelTableLogPropCvtBoolNot(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
		super(baseTableModel, columnKeyName, logPropKey);
	}

	@Override public Class getColumnClass(int column) { return Boolean.class; }

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		// The cell shows the negation: a stored true appears unchecked.
		return !log.getBoolProperty(_logPropKey);
	}

	/**
	 * The shown value is stored negated.
	 */
	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
		// The box state is converted through CvtBool, and its negation is stored, so checking the
		// box stores false.
		boolean shown = new CvtBool(item).Bool();
		return new CmdLogChgDataProperty(getDoc(), log, _logPropKey, new CvtBool(!shown));
	}
}
