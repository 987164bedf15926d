package Cvt.Att.Tables;

import Cvt.Att.Box.PanelAttDataTypes;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Logical.Logical;
import Cvt.Option.NumberListOption;
import Cvt.TableLog.DefaultBoxDialogExEditor;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.TableLog.TableModelWithDataManager;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

/**
 * Éditeur des types de données liés à un attribut : les types se cochent dans une boîte de
 * dialogue.
 */
public class TableCellEditorAttLinkedDataTypes extends DialogLogTableCellEditor {

	/**
	 * @param tablemodel la table éditée
	 */
	public TableCellEditorAttLinkedDataTypes(TableModelWithDataManager tablemodel) {
		super(tablemodel);
	}

	/**
	 * @param value la liste des types liés ({@link NumberListOption})
	 * @param log l'attribut édité
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void initialiseDialogBox(Object value, Logical log) {
		// _dlg is the box built by createBox, which is why these casts hold.
		DefaultBoxDialogEx box = (DefaultBoxDialogEx) _dlg;
		PanelAttDataTypes panel = (PanelAttDataTypes) box.getPanel();
		// Any other value, null included, opens the dialog with no type checked.
		List<Integer> types = new ArrayList<Integer>();
		if (value instanceof NumberListOption)
			types.addAll(((NumberListOption<Integer>) value).getList());
		// The panel gets a copy, so unchecking a type in the dialog never alters the cell value.
		panel.init(_tablemodel.getDataManager(), types);
	}

	@Override
	protected JDialog createBox(Window owner) {
		return new DefaultBoxDialogExEditor(owner, new PanelAttDataTypes(), this);
	}

	/** @return la nouvelle liste des types liés */
	@Override
	protected Object retrieveObjectFromDialogBox() {
		DefaultBoxDialogEx box = (DefaultBoxDialogEx) _dlg;
		PanelAttDataTypes panel = (PanelAttDataTypes) box.getPanel();
		TableCellEditorHelper.getInstance().flagEditorUsed();
		// The list is copied from the panel, so the returned option does not share the panel's
		// list.
		return new NumberListOption<Integer>(new ArrayList<Integer>(panel.getDataTypes()));
	}
}
