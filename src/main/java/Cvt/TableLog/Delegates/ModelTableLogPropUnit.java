/*
 * Edits the unit property of a logical. A missing unit is both shown and stored as NoUnit.NO_UNIT.
 * Each row gets its own combo editor that lists NO_UNIT followed by the units possible for that
 * logical's Dimension property.
 */
package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Util.Math.CvtDimension;
import Util.Math.CvtUnit;
import Util.Math.CvtUnitUtils;
import Util.Math.NoUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableCellEditor;

/**
 * colonne de l'unite ("Unit") du Logical. Les unites proposees dependent de la dimension du Logical.
 */
public class ModelTableLogPropUnit extends ModelTableLogProp {

	public ModelTableLogPropUnit(ModelTableLogAbstract baseTableModel) {
		super(baseTableModel, "GLOBAL_UNIT", "Unit");
	}

	@Override public Class getColumnClass(int column) { return CvtUnit.class; }

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object unit = getLogical(rowIndex).getProperty(_logPropKey);
		// A null unit is shown as NO_UNIT, so the cell always holds a unit value.
		return unit == null ? NoUnit.NO_UNIT : unit;
	}

	@Override
	public int getColPreferedSize(int col) {
		return 30;
	}

	/**
	 * The column has no editor of its own: each row offers the units of its logical's dimension.
	 */
	@Override
	public TableCellEditor getColumnCellEditor(int column) {
		return null;
	}

	@Override
	public TableCellEditor getCellEditor(int row, int col) {
		Logical log = getLogical(row);
		List<Object> units = new ArrayList<>();
		// NO_UNIT is always offered first. When Dimension is not a CvtDimension, for example when
		// it is null, the combo offers only NO_UNIT.
		units.add(NoUnit.NO_UNIT);
		Object dim = log.getProperty("Dimension");
		if (dim instanceof CvtDimension) {
			units.addAll(Arrays.asList(CvtUnitUtils.getPossibleUnit((CvtDimension) dim)));
		}
		return ModelTableLogUtils.createEnumCombo(units.toArray());
	}

	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
		// A null item is stored as NO_UNIT, which matches what getValueAt shows for a missing
		// unit.
		return new CmdLogChgDataProperty(getDoc(), log, _logPropKey, item == null ? NoUnit.NO_UNIT : item);
	}
}
