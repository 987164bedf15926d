package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * colonne de description (texte long, édité dans une boîte de texte)
 * pour la propriete "Desc" du Logical, ou une autre propriete texte donnée.
 */
public class ModelTableLogPropDesc extends ModelTableLogProp {

	/**
	 * Colonne de la description "Desc" du logical.
	 */
	public ModelTableLogPropDesc(ModelTableLogAbstract baseTableModel) {
		// The default column shows the header GLOBAL_DESCRIPTION for the "Desc" property.
		this(baseTableModel, "GLOBAL_DESCRIPTION", "Desc");
	}

	/**
	 * @param columnKeyName cle de ressource de l'entete
	 * @param logPropKey propriete texte du logical
	 */
	public ModelTableLogPropDesc(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
		super(baseTableModel, columnKeyName, logPropKey);
	}

	@Override public Class getColumnClass(int column) { return String.class; }

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object val = super.getValueAt(rowIndex, columnIndex);
		// A missing text is shown as "", so this String column never holds null.
		return val == null ? "" : val.toString();
	}

	@Override
	public int getColPreferedSize(int col) {
		return 80;
	}

	@Override
	public TableCellEditor getColumnCellEditor(int column) {
		// A long text is edited in a text box rather than in the cell.
		return ModelTableLogUtils.getDescCellEditor(this, column);
	}

	/**
	 * The description may hold several lines; the default renderer shows them on one line.
	 */
	@Override
	public TableCellRenderer getColumnCellRenderer(int column) {
		return new CvtTableCellRenderer();
	}

	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
		// Only "Desc" goes through the description command of ModelTableLogUtils. Other properties
		// get a plain property change.
		if ("Desc".equals(_logPropKey)) {
			return ModelTableLogUtils.getDescModificationCommand(item, log);
		}
		// A null item stores an empty text rather than null.
		return new CmdLogChgDataProperty(getDoc(), log, _logPropKey, item == null ? "" : item.toString());
	}
}
