/*
 * Shows the compute manager's actions in a read-only Swing table. The table fixes column widths
 * from the model's column constants and picks a cell renderer for each model column. It maps each
 * action status to a coloured status icon. In the status column the renderer replaces the text
 * with a square icon that fills the row height, plus a tooltip holding the status description. The
 * name column shows the action's name, taken from the Action object stored in the cell.
 * setWaitingActions keeps the given list and repaints the table.
 */
package Computation.Ihm;

import Computation.ComputeDriver;

import Cvt.Res.StatusIcon;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Action.Action;
import Util.Swing.Table.JTableWithRowOrderUtils;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ComputeManagerTable extends CvtJXTable implements JTableWithRowOrderUtils.JTableWithRowOrder{
	private List<Action> _waitings = null;

	public ComputeManagerTable(ComputeManagerTableModel model){
		super(model);
		initColumnModel();
		setEditable(false);
	}
	
	/**
	 * Date, CPU and status columns get one fixed width each (min = max = preferred), so the user
	 * cannot resize them. Document and name columns start at 100 px and can range from 0 to 500.
	 * The model constants are used as view indices, which only match while the columns are in
	 * model order, as they are right after construction.
	 */
	public void initColumnModel(){
		TableColumnModel columns  = getColumnModel();
		
		TableColumn colDate = columns.getColumn(ComputeManagerTableModel.COL_DATE);
		fixeColSize(colDate, 70);

		TableColumn colCPU = columns.getColumn(ComputeManagerTableModel.COL_CPU);
		fixeColSize(colCPU, 50);

		TableColumn colDoc = columns.getColumn(ComputeManagerTableModel.COL_DOC);
		colDoc.setMaxWidth(500);
		colDoc.setMinWidth(0);
		colDoc.setPreferredWidth(100);

		TableColumn colName = columns.getColumn(ComputeManagerTableModel.COL_NAME);
		colName.setMaxWidth(500);
		colName.setMinWidth(0);
		colName.setPreferredWidth(100);
		
		TableColumn colStatus = columns.getColumn(ComputeManagerTableModel.COL_STATUS);
		fixeColSize(colStatus, 50);
	}

	/**
	 * The view index is converted to a model index so a renderer follows its column when the user
	 * drags columns around. For example, if the status column is dragged to view position 0, col=0
	 * becomes model column 5 and gets a StatusIconRender. A new renderer instance is built on
	 * every call.
	 */
	@Override
	public TableCellRenderer getColumnCellRenderer(int col) {
		int modelCol = convertColumnIndexToModel(col);
		switch (modelCol) {
		case ComputeManagerTableModel.COL_NAME:
			return new ActionNameRenderer();
			
		case ComputeManagerTableModel.COL_PROGRESS:
			return new ProgressingActionRenderer();
			
		case ComputeManagerTableModel.COL_STATUS:
			return new StatusIconRender();
			
		default:
			return new DefaultActionRenderer();
		}
	};
	
	
	public void setWaitingActions(List<Action> waitings){
		_waitings = waitings;
		refreshRenderer(_waitings != null);
		repaint();
	}

	private void refreshRenderer(boolean alphaBG) {
	}


	/**
	 * Setting max, min and preferred to the same value leaves the column a single possible width.
	 */
	private void fixeColSize(TableColumn col, int size) {
		col.setMaxWidth(size);
		col.setMinWidth(size);
		col.setPreferredWidth(size);
	}
	

	/**
	 * These icons are static, so every table and every cell with the same status shares one
	 * instance; stopped and unknown both use white.
	 */
	private static final StatusIcon ICO_WAITING = new StatusIcon(Color.ORANGE);
	private static final StatusIcon ICO_SUSPENDED = new StatusIcon(Color.MAGENTA);
	private static final StatusIcon ICO_STARTED = new StatusIcon(Color.YELLOW);
	private static final StatusIcon ICO_FINISHED = new StatusIcon(Color.GREEN);
	private static final StatusIcon ICO_FAILED = new StatusIcon(Color.RED);
	private static final StatusIcon ICO_STOPPED = new StatusIcon(Color.WHITE);
	private static final StatusIcon ICO_UNK = new StatusIcon(Color.WHITE);
	
	/**
	 * ADDED is shown as waiting, STARTED and RESUMED share one icon, and FINISHED and SUCCESS
	 * share another. Any status not listed falls out of the switch and returns null.
	 */
	public static final StatusIcon getIcon(ComputeDriver.ActionStatus status){
		switch (status) {
		case ADDED:
			return ICO_WAITING;
			
		case SUSPENDED: 
			return ICO_SUSPENDED;

		case STARTED:
		case RESUMED:
			return ICO_STARTED;
		
		case FINISHED:
		case SUCCESS:
			return ICO_FINISHED;
			
		case FAILED:
			return ICO_FAILED;
			
		case STOPPED:
			return ICO_STOPPED;
			
		case UNKNOWN:
			return ICO_UNK;
		}
		return null;
	}

	

	/**
	 * Cells in this column carry a ComputeDriver.ActionStatus value, not text.
	 */
	class StatusIconRender extends  DefaultActionRenderer {
		@Override
		protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			return null;
		}
		
		
		@Override
		protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			assert value instanceof ComputeDriver.ActionStatus;
			ComputeDriver.ActionStatus status = (ComputeDriver.ActionStatus)value;
			return status.getDesc();
		}

		@Override
		protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.setPersonalisedComponent( table, comp, value, isSelected, hasFocus, row, column);
			assert value instanceof ComputeDriver.ActionStatus;
			ComputeDriver.ActionStatus status = (ComputeDriver.ActionStatus)value;

			// The label's text is cleared again after the base class has set up the component, and
			// the icon's side is the height of this row.
			JLabel lbl  = (JLabel) comp;
			lbl.setText(null);
			StatusIcon icon = ComputeManagerTable.getIcon(status);
			icon.setIconWidth(table.getRowHeight(row));
			icon.setIconHeight(table.getRowHeight(row));
			lbl.setIcon(icon);
			lbl.setHorizontalAlignment(SwingConstants.CENTER);
		}
	}

	/**
	 * The model stores the Action object itself in the name column, so its text comes from
	 * getActionName rather than toString.
	 */
	class ActionNameRenderer extends DefaultActionRenderer {
		@Override
		protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			assert value instanceof Action;
			Action action = (Action)value;
			return action.getActionName();
		}
		
		
		@Override
		protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.setPersonalisedComponent( table, comp, value, isSelected, hasFocus, row, column);
		}
	}
	
	class DefaultActionRenderer extends CvtTableCellRenderer {
		@Override
		protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.setPersonalisedComponent( table, comp, value, isSelected, hasFocus, row, column);
		}
	}

}
