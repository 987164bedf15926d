/*
 * Lists the pages of the current document's graphic manager in a table and makes a page current
 * when the user selects or clicks its row. refreshDoc moves this panel's GraphListener
 * registration from the previous manager to the new one, then rebuilds the table. The refresh
 * button, page add/remove/modify events and document changes all end in refreshTable, which copies
 * the manager's pages into the model. Document changes only count while the parent window is
 * visible. A row-filter component lives in the top panel, and copyToCtrl switches it on.
 */
package Cvt.Box.Group;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.GraphEvent;
import Cvt.Graphic.GraphListener;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTablePanel;
import Cvt.Util.Swing.table.filter.CvtJXTableRowFilterUtils;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class GroupSearchPanel extends CvtJXTablePanel implements GraphListener {

	private Appl _appl;
	/**
	 * Gestionnaire graphique du document courant
	 */
	private GraphManager _grphMng = null;

	/**
	 * Holds the page list shown by the table; refreshTable replaces its content as a whole.
	 */
	private ListOfGroupTableModel _model;
	private CvtJXTableRowFilterUtils _filterUtil;
	private JPanel _buttons;
	private JPanel _topPanel; // searchField, buttons

	private JToggleButton _filterActivateBut;
	/**
	 * Kept as a field so copyToCtrl can fire the filter action directly.
	 */
	private CvtJXTableRowFilterUtils.GrifActionJTableWithRowFilter _filterAction;

	/**
	 * The UI is built at once, and doCreate registers on _appl.getDoc(), so appl must not be null.
	 */
	public GroupSearchPanel(Appl appl) {
		_appl = appl;
		_model = new ListOfGroupTableModel();
		doCreate();
	}

	@Override
	public void doCreate() {
		final CvtJXTable tableLog = new CvtJXTable(_model);
		// A click reapplies the selection even when it has not changed, so clicking the selected
		// row makes its page current again.
		tableLog.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				showSelection();
			}
		});
		// Selection changes, including keyboard moves, also make the selected page current.
		tableLog.getSelectionModel().addListSelectionListener(e -> showSelection());
		setTable(tableLog);

		_buttons = new CvtJPanel();

		// Listeners
		_appl.getDoc().addChangeListener(e -> {
			// Changes that arrive while the window is hidden are dropped; the table only catches
			// up at the next change received while it is visible.
			if (getParentWindow().isVisible() == false) return;

			Document currentDoc = _appl.getDocument();
			refreshDoc(currentDoc);
		});

		// -- Mise en place composant de filtrage
		_filterUtil = new CvtJXTableRowFilterUtils() {

			@Override
			protected JTableWithRowFilter getTable() {
				return GroupSearchPanel.this.getTable();
			}

			@Override
			protected Container getPanelContainer() {
				// Read when the filter utility asks for it; _topPanel is only assigned further
				// down in doCreate, after the filter action is created.
				return _topPanel;
			}
		};

		AbstractButton refreshBut = createRefreshAction().createButton();
		// Text is cleared so the button shows only its icon.
		refreshBut.setText(null);
		_buttons.add(refreshBut, new GBC(0, 0).setAnchor(GBC.WEST));

		_filterAction = _filterUtil.createFilterAction();
		_filterActivateBut = _filterAction.createToggleButton();
		_filterActivateBut.setText(null);
		_buttons.add(_filterActivateBut, new GBC(1, 0).setAnchor(GBC.WEST));

		_topPanel = new CvtJPanel();
		_topPanel.add(_buttons, new GBC(0, 0).setAnchor(GBC.WEST).setWeight(100, 0));
		// _y is the row counter used for this panel's grid: the top panel takes one row and the
		// scroll pane the next.
		add(_topPanel, new GBC(0, _y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));

		// Scrollpane
		final JScrollPane sp = new JScrollPane(tableLog);
		// Préférences sur la taille de colonnes
		int pageColWidth = 250; // TODO conversion avec police
		int tableDefaultWidth = 1024; // TODO conversion avec police
		tableLog.getColumnModel().getColumn(0).setPreferredWidth(pageColWidth);
		// The second column gets the rest of the default width: 1024 − 250 = 774, so the two
		// columns add up to the viewport width.
		tableLog.getColumnModel().getColumn(1).setPreferredWidth(tableDefaultWidth - pageColWidth);
		tableLog.setPreferredScrollableViewportSize(new Dimension(tableDefaultWidth, 300)); // TODO conversion avec police
		add(sp, new GBC(0, _y++).setFill(GBC.BOTH));
		// The superclass's creation step runs only after this panel's own components have been
		// added.
		super.doCreate();
	}

	/**
	 * Detaching from the old manager first means its page events no longer rebuild this table; a
	 * null document leaves no manager and an empty table.
	 */
	public void refreshDoc(Document currentDoc) {
		if (_grphMng != null) {
			_grphMng.removeGraphListener(this);
		}
		_grphMng = currentDoc == null ? null : currentDoc.getGraphicManager();
		if (_grphMng != null) _grphMng.addGraphListener(this);
		refreshTable();
		_filterUtil.requestFocusOnSearch();
	}

	/**
	 * Pages are added in iterator order; without a manager the model gets an empty list.
	 */
	private void refreshTable() {
		final List<Page> modelPages = new ArrayList<Page>();
		if (_grphMng != null) {
			final Iterator<Page> pages = _grphMng.pageIterator();
			while (pages.hasNext()) {
				final Page pg = pages.next();
				modelPages.add(pg);
			}
		}
		_model.setPages(modelPages);
		// Tells the table the whole data set changed so rows are redrawn after setPages.
		_model.fireTableDataChanged();
	}

	private GrifAbstractAction createRefreshAction() {
		return new GrifAbstractAction("GLOBAL_REFRESH", ResIcon.getIcon("REFRESH")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				refreshTable();
			}
		};
	}

	private void showSelection() {
		// Indices are converted from view to model, so sorting or filtering does not change which
		// page is picked; only the first selected row is used.
		final int[] rows = CvtJXTable.getSelectedRowsInModel(getTable());
		if (rows.length == 0) {
			return;
		}
		final Page pg = (Page) _model.getValueAt(rows[0], 0);
		_grphMng.getDocument().setCurrentPage(pg);
	}

	@Override
    public void copyToCtrl() {
		// setSelected alone fires no ActionEvent in Swing, so the filter action is invoked by hand
		// with an event whose source is the toggle button.
		_filterActivateBut.setSelected(true);
		_filterAction.actionPerformed(new ActionEvent(_filterActivateBut, ActionEvent.ACTION_FIRST, "")); //$NON-NLS-1$
    }

	/**
	 * Cette méthode ne fait rien
	 * 
	 * @param evt
	 *            {@inheritDoc}
	 */
	@Override
	public void addGraph(GraphEvent evt) {
	}

	/**
	 * Cette méthode ne fait rien
	 * 
	 * @param evt
	 *            {@inheritDoc}
	 */
	@Override
	public void removeGraph(GraphEvent evt) {
	}

	/**
	 * Cette méthode ne fait rien
	 * 
	 * @param evt
	 *            {@inheritDoc}
	 */
	@Override
	public void modifyGraph(GraphEvent evt) {
	}

	/**
	 * Evenement d'ajout d'une page
	 * 
	 * @param evt
	 *            {@inheritDoc}
	 */
	@Override
	public void addPage(GraphEvent evt) {
		// Every page event rebuilds the whole list rather than patching one row.
		refreshTable();
	}

	/**
	 * Evenement de suppression d'une page
	 * 
	 * @param evt
	 *            {@inheritDoc}
	 */
	@Override
	public void removePage(GraphEvent evt) {
		refreshTable();
	}

	/**
	 * Evenement de modification d'une page
	 * 
	 * @param evt
	 *            {@inheritDoc}
	 */
	@Override
	public void modifyPage(GraphEvent evt) {
		refreshTable();
	}

}
