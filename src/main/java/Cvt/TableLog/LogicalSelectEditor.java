/*
 * Cell editor that edits a logical's list-valued property through a dialog built around
 * PanelSelectLogicals. createBox builds the dialog. initialiseDialogBox configures its panel from
 * the table model's DataManager and preselects the logicals currently held in the property named
 * _propName. retrieveObjectFromDialogBox returns the panel's selection as the new cell value. The
 * setters only store the type arrays and the filter; they take effect the next time the dialog is
 * initialised.
 */
package Cvt.TableLog;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.IPanelSelectLogicals;
import Cvt.Box.PanelSelectLogicals;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Util.Filter;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;

/**
 * Classe versatile permettant de selectionner un (ou plusieurs) logique 
 * les choix pouvant être filtré et certains choix pouvant être non sélectionnables
 *
 */
public class LogicalSelectEditor extends DialogLogTableCellEditor {
	/**
	 * Data types handed to the panel for its tree and its tables. _typesInTree also starts as
	 * null, and both arrays are passed on unchanged.
	 */
	protected int[] _typesInTree;
	protected int[] _typesInTables = null;
	protected Filter _allowedFilter;
	/**
	 * Name of the FormatLogicals property read from the edited logical to preselect its current
	 * entries.
	 */
	private final String _propName;

	/**
	 * Same as the three-argument constructor, with no allowed-items filter.
	 */
	public LogicalSelectEditor(TableModelWithDataManager tablemodel, String propName) {
		this(tablemodel, propName, null);
	}

	public LogicalSelectEditor(TableModelWithDataManager tablemodel, String propName, Filter allowedFilter) {
		super(tablemodel);
		_propName = propName;
		_allowedFilter = allowedFilter;
	}


	public void setTypesInTree(int[] typesInTree) {
		_typesInTree = typesInTree; 
	}
	public void setTypesInTables(int[] typesInTables) { 
		_typesInTables = typesInTables;
	}
	public void setAllowedFilter(Filter filter) {
		_allowedFilter = filter;
	}

	@Override
	protected void initialiseDialogBox(Object value, Logical logical) {
		// The casts rely on _dlg being the dialog made by createBox, whose panel is a
		// PanelSelectLogicals.
		final DefaultBoxDialogEx box = (DefaultBoxDialogEx) _dlg;
		IPanelSelectLogicals panel = (IPanelSelectLogicals) box.getPanel();
		// Without a logical, the title is left as it is and nothing is preselected.
		if (logical != null)
			box.setTitle(logical.getUserUnderstandableName());

		final DataManager mng = _tablemodel.getDataManager();
		
		final Document doc = mng.getDoc();
		
		panel.setInTablesDataTypes(mng, _typesInTables); 
		panel.setInTreeDataTypes(mng, _typesInTree);
		
		panel.init(doc.getGraphicManager(), doc.getLogicalManager());
		panel.setAllowedFilter(_allowedFilter);
		if (logical != null) {
			FormatLogicals _oVal = logical.getFLProperty(_propName);
			// If the logical lacks this property, no items are preselected.
			if (_oVal != null) {
				List<Logical> oldLogEvents = _oVal.getLogicals();
				panel.setSelectedItems(oldLogEvents);
			}
		}
	}

	/**
	 * Crée la boîte de dialogue de sélection des logiques
	 */
	@Override
	protected JDialog createBox(Window win) {
		return new DefaultBoxDialogExEditor(win, new PanelSelectLogicals(), this);
	}

	/**
	 * Renvoi une valeur qui sera directement editable dans la cellule
	 */
	@Override
	protected Object retrieveObjectFromDialogBox() {
		final DefaultBoxDialogEx box = (DefaultBoxDialogEx) _dlg;
		IPanelSelectLogicals panel = (IPanelSelectLogicals) box.getPanel();
		return panel.getSelectedItems();
	}
}
