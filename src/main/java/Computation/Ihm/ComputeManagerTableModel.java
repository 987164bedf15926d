/*
 * Mirrors the compute manager's actions as table rows, one row per visible action, and keeps the
 * rows up to date through driver listener callbacks. setComputeManager rebuilds every row from the
 * manager's action list. statusChanged appends a row on ADDED and deletes it on REMOVED; for any
 * other status it updates the status cell and notifies the progress displayer. computesUnFrozen
 * reorders rows to match the manager's order, and actionProgress repaints one progress cell. Rows
 * are found by identity of the Action held in the name column. Column headers come from resource
 * strings and are re-read when the language changes.
 */
package Computation.Ihm;

import Computation.ComputeDriver;
import Computation.ComputeDriverListener;
import Computation.ComputeManager;

import Cvt.Res.ResCvt;

import Util.Action.Action;
import Util.Action.ActionWithRessource;
import Util.LanguageChangeListener;
import Util.Logging.Loggeur;
import Util.Swing.Table.CvtDefaultTableModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

public class ComputeManagerTableModel extends CvtDefaultTableModel implements LanguageChangeListener, ComputeDriverListener{
		
		/**
		 * These are model column indices and also the positions in the Object[] built by
		 * createNewRow; COL_COUNT must equal the number of columns.
		 */
		static public final int COL_DATE=0;
		static public final int COL_CPU=1;
		static public final int COL_DOC=2;
		static public final int COL_NAME=3;
		static public final int COL_PROGRESS=4;
		static public final int COL_STATUS=5;

		static public final int COL_COUNT=6;

		private ComputeManager _computeManager;

		/**
		 * Only the six localized columns are created here. setComputeManager must be called before
		 * initModel or computesUnFrozen run, since both read the manager.
		 */
		public ComputeManagerTableModel(){
			for (int i = 0; i < COL_COUNT; i++) {
				addColumn(getColumnName_(i), null);
			}
		}

		public void setComputeManager(ComputeManager computeManager){
			_computeManager = computeManager;
			initModel();
		}
		
		private ComputeManager getComputeManager() { return _computeManager;}
		
		/**
		 * Returns null for any index outside 0..5.
		 */
		public static String getColumnName_(int col) {
			switch (col) {
			case COL_DATE:
				return ResCvt.getString("DLG_COMPUTE_COL_DATE");

			case COL_CPU:
				return ResCvt.getString("DLG_COMPUTE_COL_CPU");

			case COL_DOC:
				return ResCvt.getString("DLG_COMPUTE_COL_DOC");

			case COL_NAME:
				return ResCvt.getString("DLG_COMPUTE_COL_NAME");

			case COL_PROGRESS:
				return ResCvt.getString("DLG_COMPUTE_COL_PROGRESS");

			case COL_STATUS:
				return ResCvt.getString("DLG_COMPUTE_COL_STATUS");

			default:
				break;
			}
			return null;
		}

		@Override
		public void refreshUI() {
			for(int col=0; col<COL_COUNT ; col++){
				setColumnIdentifier(col, getColumnName_(col));
			}
		}

		public Action getAction(int row){
			return (Action) getValueAt(row, COL_NAME);
		}

		/**
		 * Linear scan that compares with == (identity, not equals) and returns the first match, or
		 * -1. Each status or progress event pays one full pass.
		 */
		public int getRow(Action action){
			for(int i=0; i<getRowCount() ; i++){
				if(getValueAt(i, COL_NAME) == action)
					return i;
			}
			return -1;
		}

		@Override
		public void statusChanged(Action action, ComputeDriver.ActionInfo infos) {
			if( !action.isVisible() ){
				return; // actions sans interface
			}
			ComputeDriver.ActionStatus status = infos.status;
			// A new action is appended at the bottom, whatever its position in the manager;
			// computesUnFrozen later restores the manager's order.
			if( status== ComputeDriver.ActionStatus.ADDED){
				addRow(createNewRow(action, infos));
			}
			else{
				// An event other than ADDED for an action with no row is logged as severe and
				// trips the assert when assertions are enabled; otherwise it is ignored.
				int row = getRow(action);
				if( row <0 ){
					Loggeur.log(Loggeur.SEVERE, "Invalid row index (-1) for action "+action.toString());
					assert false;
					return;
				}

				if( status==ComputeDriver.ActionStatus.REMOVED){
					removeRow(row);
				}
				else{
					setValueAt(status, row, COL_STATUS);
					// The progress cell holds the ProgressingActionDisplayer placed there by
					// createNewRow from infos.progress.
					ProgressingActionDisplayer displayer = (ProgressingActionDisplayer) getValueAt(row, COL_PROGRESS);
					displayer.refreshProgress(action, status);
				}
			}
		}

		/**
		 * The time is formatted as HH:mm:ss, so an action added at 14:05:09 shows "14:05:09" with
		 * no date part. The CPU count is 0 unless the action is an ActionWithRessource.
		 */
		private Object[] createNewRow(Action action, ComputeDriver.ActionInfo infos){
			DateFormat df = new SimpleDateFormat("HH:mm:ss");	
			String date = df.format(infos.dateAdded);
			int nbCPU  = action instanceof ActionWithRessource ? ((ActionWithRessource) action).getNbCPURequired() : 0;
			Object [] row = new Object[COL_COUNT];
			row[COL_DATE] = date;
			row[COL_CPU] = nbCPU;
			row[COL_DOC] = infos._doc.getFileName();
			row[COL_NAME] = action;
			row[COL_PROGRESS] = infos.progress;
			row[COL_STATUS] = infos.status;
			return row;
		}

		@Override
		public void computesFrozen() {
		}

		@Override
		public void computesUnFrozen() {
			// Reorders rows to match the manager's list of visible actions: after each step, the
			// leading rows hold the visible actions seen so far, so each move only pulls a row up
			// from below. One data-changed event follows once all moves are done.
			List<Action> actions = getComputeManager().getActions();
			// target counts only visible actions. Example: manager order [A, hidden H, B] with
			// rows [B, A]. A moves from row 1 to row 0, giving [A, B]; H is skipped; B moves from
			// row 1 to row 1.
			int target = 0;
			for(int i=0 ; i<actions.size() ; i++){
				Action action = actions.get(i);
				if( !action.isVisible() ){
					continue;
				}
				int oldIdx = getRow(action);
				// Assumes every visible managed action already has a row.
				assert oldIdx>=0 && oldIdx < actions.size();
				// Moves raise no events, so listeners see only the single fireTableDataChanged at
				// the end.
				moveRowNoEvent(oldIdx, target++);
			}
			fireTableDataChanged();			
		}

		@Override
		public void actionProgress(Action action, ComputeDriver.ActionInfo infos) {
			// Only the progress cell is repainted; nothing is done if the action has no row.
			int row = getRow(action);
			if( row <0 ){
				return;
			}
			fireTableCellUpdated(row, COL_PROGRESS);			
		}
		/**
		 * _data is cleared directly and rows are added without events, so the rebuild produces one
		 * data-changed notification. Rows follow the manager's list order.
		 */
		private void initModel() {
			_data.clear();
			List<Action> actions = getComputeManager().getActions();
			for (Action action : actions) {
				if( !action.isVisible() ){
					continue;
				}
				Object[] row = createNewRow(action, getComputeManager().getInfo(action));
				addRowNoEvent(Arrays.asList(row));
			}
			fireTableDataChanged();
		}

}
