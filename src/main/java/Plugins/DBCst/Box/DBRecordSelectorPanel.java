/*
 * Lists the records of one database in a table and maps between that table's selection and a list
 * of BDDRecord objects. Callers set bdd and selectedRecords, then call copyToCtrl to load rows and
 * preselect them; copyFromCtrl rebuilds selectedRecords from the selected rows. The constructor
 * flags fix single or multiple selection and whether a clear button is shown.
 */
package Plugins.DBCst.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Util.Swing.table.CvtJXTable;

import Plugins.DBCst.BDDRecord;
import Plugins.DBCst.Database;
import Plugins.DBCst.Res.ResDBPlugin;
import Plugins.DBCst.Table.DBRecordsTableModel;

import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class DBRecordSelectorPanel extends BoxDialogEXPanel {

	public Database bdd;
	public List<BDDRecord> selectedRecords;

	private final boolean _multipleSel;
	private final boolean _withClearBtn;	

	public DBRecordSelectorPanel(boolean multipleSel, boolean withClearBtn) {
		_multipleSel = multipleSel;
		_withClearBtn = withClearBtn;
	}

	private CvtJXTable _table;
	private JButton _clearBut;

	@Override
	public void doCreate() {
		_table = new CvtJXTable();
		_clearBut = new JButton(ResDBPlugin.getString("DLG_REMOVE_CST_LINK"));
		_clearBut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing the selection makes the next copyFromCtrl return an empty list.
				ListSelectionModel selectionModel = _table.getSelectionModel();
				selectionModel.clearSelection();
			}
		});
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(10, 10, 10, 10));
		add(new JScrollPane(_table), BorderLayout.CENTER);
		add(_clearBut, BorderLayout.SOUTH);

	}

	@Override
	public void copyToCtrl() {

		// In single-selection mode at most one record may be preselected.
		assert _multipleSel || selectedRecords == null || selectedRecords.size() <= 1;

		_table.setSelectionModeCvt(_multipleSel ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);

		ListSelectionModel selectionModel = _table.getSelectionModel();
		selectionModel.clearSelection();

		_clearBut.setVisible(_withClearBtn);

		// Without a database, or with one that is not ready, the table model is left as it was and
		// nothing is selected.
		if (bdd != null && bdd.isReady()) {
			_table.setModel(new DBRecordsTableModel(bdd));
			if (selectedRecords != null) {
				GRIFMessages msgs = new GRIFMessages();
				for (BDDRecord rec : selectedRecords) {
					Object id = rec.getID();
					// Records are matched by ID; an ID not found in the database gives a negative
					// index and is skipped.
					int rowIndex = bdd.getRecords().getIndexOf(id);
					if (rowIndex >= 0) {
						selectionModel.addSelectionInterval(rowIndex, rowIndex);
					}
				}
				GRIFMessagesBox.showMessages (this, msgs, null);
			}
		}

		revalidate();
		packParentBox();

	}

	@Override
	public void copyFromCtrl() throws DialogException {
		// Always a fresh list, empty when no database is ready or no row is selected; view rows
		// are converted to model indexes before the records are fetched.
		selectedRecords = new ArrayList<BDDRecord>();
		if (bdd != null && bdd.isReady()) {
			int[] selectedRows = _table.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				selectedRecords.add(bdd.getRecords().getRecord(_table.convertRowIndexToModel(selectedRows[i])));
			}


		}
	}

	@Override
	public String getJavaHelpID() {
		return "datamanager.Data.Utilisation";
	}

}
