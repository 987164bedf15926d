/*
 * Presents the simulator's history as a read-only three-column table (row number, fired
 * transition, firing time), one row per HistoIterator held in _model. When instantaneous
 * transitions are masked, each history step yields a single row built from its first transition;
 * otherwise every transition of every step gets its own row. The PSimulListener callbacks rebuild
 * or patch _model, track the row of the simulator's current position in _current, fire the
 * matching table events and then move the table selection there. _displaySelection is shared by
 * the table listeners and is switched off around programmatic selection, so only user selections
 * make the application display a transition.
 */
package Petri.Simul;

import Cvt.Action.GrifAbstractAction;

import Petri.Doc.PLogTrans;
import Petri.Doc.PSimHistorical.HistoIterator;
import Petri.Doc.PSimHistorical.HistoStep;
import Petri.Doc.PSimTrans;
import Petri.Doc.PSimTransition;
import Petri.Doc.PSimulator;
import Petri.Res.ResPetri;

import Util.Export.Excel.XlsXML2003Writer;
import Util.File.FileChooserUtility;
import Util.File.FileUtility;
import Util.Swing.CvtJPopupMenu;
import Util.Swing.CvtOptionPane;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

//-----------------------------------------------------------
@SuppressWarnings("serial")
public class TableModelHistory extends AbstractTableModel implements PSimulListener
//-----------------------------------------------------------
{
	
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
	private PSimulator	_simulator 			= null;
	/**
	 * Index i is table row i; the list is rebuilt whenever the simulator or the mask setting
	 * changes.
	 */
	private ArrayList<HistoIterator>	_model 				= new ArrayList<HistoIterator>();
	/**
	 * Row of the simulator's current history position, or -1 when that position has no row, for
	 * example before any simulator is set.
	 */
	private int			_current	   		= -1;
	// The associated table
	private JTable		_table;
	
	/**
	 * When true, rows are one per history step rather than one per transition; rows start masked.
	 */
	private boolean	    _maskInstataneous = true;
    /**
     * When false, selection changes do not ask the application to display the selected transition;
     * toggled from the popup and cleared temporarily during programmatic selection.
     */
    private boolean _displaySelection = true;

	/**
	 * Setting the value it already has is a no-op, so the rows and selection are left alone.
	 */
	public	void	setMaskInstantaneous(boolean value)
	//-----------------------------------------------------------
	{
		if(_maskInstataneous == value)
			return;
		_maskInstataneous = value;
		updateTableWithMask();
	}

	/**
	 * Rebuilds the rows for the new mask while keeping the user's selected history entry in view:
	 * it remembers the selected iterator, then picks the row equal to it or, failing that, the row
	 * just before the first row that compares greater.
	 */
	private final void	updateTableWithMask()
	//-----------------------------------------------------------
	{
		HistoIterator	select = null;
		if(_table!=null) {
			int	rowSelect = _table.getSelectedRow();
			if(rowSelect != -1)
				select = _model.get(rowSelect);
		}
		refreshModel(false);
		if(select==null)
			return;
		int	selRow = -1;
		// The scan ends at the first chosen row, or with no row as soon as a row compares greater
		// than the old selection. A row is also chosen when it is not equal but the next row
		// compares greater, meaning the old entry falls between those two rows.
		for (int i=0; i<_model.size() && selRow == -1; i++) {
			HistoIterator	cur = _model.get(i);
			if(cur.equals(select))
				selRow = i;
			else if(cur.compareTo(select)>0)
				break;
			else if((i+1 <_model.size()) && _model.get(i+1).compareTo(select)>0)
				selRow = i;
		}
		
		// The selection is set with _displaySelection off, so restoring it does not re-display the
		// transition; the previous flag value is put back afterwards.
		if(selRow != -1) {
			boolean	oldDisplaySelection = _displaySelection;
			_displaySelection = false;
			_table.setRowSelectionInterval(selRow, selRow);
			_displaySelection = oldDisplaySelection;
		}
	}
	
	/**
	 * Discards all rows and rebuilds them from the simulator's history; rows stay empty when there
	 * is no simulator or it is not simulable. The deletion event is fired before rows are
	 * re-added, so the table drops the old rows before the new ones are announced. changeSelection
	 * asks for the current row to be selected afterwards.
	 */
	protected void refreshModel(boolean changeSelection)
	//-----------------------------------------------------------
	{
		int oldSize = _model.size();
		_current = -1;
		_model.clear();
		if(oldSize>0)
			fireTableRowsDeleted(0, oldSize-1);
		if(_simulator!=null && _simulator.isSimulable()) {
			List<HistoStep>	 historical = _simulator.getHistorical();
			for (int i=0; i<historical.size(); i++) {
				HistoStep step = historical.get(i);
				// Masked: one iterator per step, pointing at its first transition, index 0.
				if(_maskInstataneous)	_model.add(_simulator.createHistoIterator(i,0));
				else {
					for (int j=0; j<step.getNbrTrans(); j++)
						_model.add(_simulator.createHistoIterator(i,j));
				}
			}
			// indexOf relies on HistoIterator equality and gives -1 when the simulator's current
			// position has no row.
			_current = _model.indexOf(_simulator.getHistoCurrent(_maskInstataneous));
			int	size = _model.size();
			if(size > 0) {
				fireTableRowsInserted(0, size-1);

				if(changeSelection) {
					showLine(_current);
				}
			}
		}
	}
	
	/**
	 * Selects row idx; a negative index (no current row) or an unconnected table is ignored.
	 */
	protected void	showLine(final int idx)
	//-----------------------------------------------------------
	{
		if(idx<0)
			return;
		if(_table!=null) {
			final int	line = idx;

			// Queued on the event thread so the selection happens after the table has handled the
			// pending row events; _displaySelection is off meanwhile so this change does not
			// trigger the display of the transition.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					boolean	oldDisplaySelection = _displaySelection;
					_displaySelection = false;
					_table.changeSelection(line,-1,false,false);
					_displaySelection = oldDisplaySelection;
				}
			});
			
		} 
	}
	
	//-----------------------------------------------------------
	// AbstractTable implementation
	//-----------------------------------------------------------
	@Override
	public int getRowCount()
	//-----------------------------------------------------------
	{
		if(_simulator == null)
			return 0;
		return _model.size();
	}
	
	@Override
	public Object getValueAt(int row, int column)
	//-----------------------------------------------------------
	{
		if(_simulator == null)
			return null;
		switch(column) {
		case 0: return row+1;
		case 1:
			{
			HistoIterator	hstIter = _model.get(row);
			PSimTrans s = hstIter.getSimTrans();
			if(s!=null) {
				// Instantaneous rows are indented by four spaces. A non-instantaneous row whose
				// step fired more than one transition shows how many others there are, e.g. a step
				// with 3 transitions shows "name [2]".
				if(hstIter.isInstantaneous()) 
					return "    "+s.getExport();
				else {
					int	nbrTrans = hstIter.getHistoStep().getNbrTrans();
					if(nbrTrans>1) 
						return s.getExport()+" ["+(nbrTrans-1)+"]";
					
					return s.getExport();
				}
			}
			return "<error>";
			}
		case 2: return _model.get(row).getFiringTime();
		// Any other column index, such as -1, yields the HistoIterator itself for callers that
		// need the row's object.
		default: return _model.get(row);
		}
	}
	
	@Override
	public boolean isCellEditable(int r, int c)
	//-----------------------------------------------------------
	{
		return false;
	}
	
	@Override
	public void setValueAt(Object item, int row, int column)
	//-----------------------------------------------------------
	{
	}
	 
	public String getToolTipText(int row, int col)
	//-----------------------------------------------------------
	{
		
		// Only the time column has a tooltip, the firing time printed in full; the cast expects
		// getFiringTime to yield a Double.
		if(col==2)
	    	return Double.toString((Double)getValueAt(row,col));
		return "";
	}
	 
	 
	//-----------------------------------------------------------
	// AbstractTableModel implementation
	//-----------------------------------------------------------
	@Override
	public int getColumnCount()
	//-----------------------------------------------------------
	{
		return 3;
	}
	
	@Override
	public String getColumnName(int column)
	//-----------------------------------------------------------
	{
		switch(column) {
		case 0: return ResPetri.getString("GLOBAL_ID");
		case 1: return ResPetri.getString("GLOBAL_TRANSS");
		case 2: return ResPetri.getString("SIMUL_HISTO_TIME");
		default: return "<Error>";
		}
	}
	
	/**
	 * Relative column width hints for callers; the transition column gets the most space.
	 */
	public int getColumnWidth(int column)
	//-----------------------------------------------------------
	{
		switch(column) {
		case 0: return 600;
		case 1: return 5000;
		case 2: return 2000;
		default: return 1;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Class getColumnClass(int column)
	//-----------------------------------------------------------
	{
		switch(column) {
		case 0: return Integer.class; 
		case 1: return String.class;
		case 2: return Double.class;
		default: return String.class;
		}
	}
	
	
	//-----------------------------------------------------------
	// PSimulListener implementation
	//-----------------------------------------------------------
	public void simulChange(PSimulator src) 
	//-----------------------------------------------------------
	{
		_simulator = src;
		refreshModel(true);
	}
	
	public void simulBackward(PSimulator src,boolean initial)
	//-----------------------------------------------------------
	{
		// A different simulator or a return to the initial state needs a full rebuild.
		if(_simulator!=src || initial) {
			simulChange(src);
			return;
		}
		// Repaints the rows between the new current row and the old one: moving back from row 7 to
		// row 4 updates rows 4 to 7, and if the new position has no row, updating starts at row 0.
		int	idxLast = _current;
		_current = _model.indexOf(_simulator.getHistoCurrent(_maskInstataneous));
		int	 current = (_current<0) ? 0 : _current;
		fireTableRowsUpdated(current, idxLast);
		showLine(_current);
	} // end simulBackward

	public void simulForward(PSimulator src)
	//-----------------------------------------------------------
	{
		if(_simulator!=src) {
			simulChange(src); 
			return;
		}
		List<HistoStep>	 historical = _simulator.getHistorical();
		if(_model.size() > 0) {
			// Builds the iterator this model would hold for the simulator's last history entry:
			// its first transition if masked, else the last transition of the last step. If it
			// equals the last row, the history did not grow and only the current position moved.
			int idxLast = historical.size()-1;
			
			// Check for : fireNext() method (idxLast have change)
			HistoIterator	lastSimul = _simulator.createHistoIterator(idxLast, _maskInstataneous ? 0 : historical.get(idxLast).getNbrTrans()-1);
			HistoIterator	lastList = _model.get(_model.size()-1);
			if(lastSimul.equals(lastList)) {
				// Only current have changed
				int	idxCurrent = _current;
				_current = _model.indexOf(_simulator.getHistoCurrent(_maskInstataneous));
				// With no previous current row, only the new current row is repainted.
				if(idxCurrent==-1) idxCurrent = _current;
				fireTableRowsUpdated(idxCurrent, _current);
				showLine(_current);
				return;
			} 
		}
		
		// The history grew, so rows after the current one are dropped before new rows are
		// appended.
		if(_current+1<_model.size()) {
			int	size = _model.size();
			for(int i=size-1; i>=_current+1;i--)
				_model.remove(i);
			fireTableRowsDeleted(_current+1, size-1);
		}
		// cpt counts every row the history would produce; only rows numbered above _current are
		// appended, so rows 0 to _current are reused. Example: with _current 4 and a history that
		// now yields 8 rows, rows 5 to 7 are added, cpt ends at 8 and _current becomes 7, the last
		// row.
		int	 cpt = 0;
		for (int i=0; i<historical.size(); i++) {
			HistoStep step = historical.get(i);
			if(_maskInstataneous) {
				if(cpt++>_current) _model.add(_simulator.createHistoIterator(i,0));
			} else {
				for (int j=0; j<step.getNbrTrans(); j++) {
					if(cpt++>_current) _model.add(_simulator.createHistoIterator(i,j));
				}
			}
		}
		fireTableRowsInserted(_current+1, cpt);
		_current = cpt-1;
		showLine(_current);
	}
	
	public void simulStopped(PSimulator src)
	//-----------------------------------------------------------
	{
		// Keeps the simulator and rebuilds from its final history, selecting its current row.
		refreshModel(true);
	}
	
	//------------------------------------------------------------------------------------------------------
	//Popup menu
	//------------------------------------------------------------------------------------------------------
	private CvtJPopupMenu	_popupMenu = null;
	
	/**
	 * The menu is built once; each check box takes its flag value as it is at that moment, and
	 * refreshUI runs on every call.
	 */
	JPopupMenu	getPopupMenu() {
		if(_popupMenu==null) {
			_popupMenu = new CvtJPopupMenu();
			
			GrifAbstractAction displaySelection = new GrifAbstractAction("DLG_PANEL_DISPLAY_SELECT") {
				public void actionPerformed(ActionEvent e) {
					_displaySelection = ! _displaySelection;
				}
			};
				JCheckBoxMenuItem	item = new JCheckBoxMenuItem(displaySelection);
				item.setSelected(_displaySelection);
				_popupMenu.add(item);
				
			
			GrifAbstractAction maskInstantaneous = new GrifAbstractAction("SIMUL_HISTO_MASK_INSTANTANEOUS") {
				public void actionPerformed(ActionEvent e) {
					// Goes through setMaskInstantaneous so the rows are rebuilt and the selection
					// kept.
					setMaskInstantaneous(!_maskInstataneous);
				}
			};
				JCheckBoxMenuItem	item2 = new JCheckBoxMenuItem(maskInstantaneous);
				item2.setSelected(_maskInstataneous);
				_popupMenu.add(item2);
				
			
			GrifAbstractAction	action = new GrifAbstractAction("DLG_PANEL_SAVE_AS_XLS") {
				public void actionPerformed(ActionEvent e) {
					// Asks for a target file and writes the table as an Excel XML 2003 workbook; a
					// cancelled chooser ends the action, and any exception is shown in a message
					// dialog.
					File xlsFile = FileChooserUtility.chooserSaveAsFile(_table,"xls",null);
					if(xlsFile==null)	return;
					try {
						BufferedWriter bw = new BufferedWriter(new FileWriter(xlsFile));
						XlsXML2003Writer  xlsWriter = new XlsXML2003Writer(bw);
						xlsWriter.startWorkbook();
						// The document's file name is passed with the whole model; after the
						// writer is flushed and closed, the written file is opened.
						xlsWriter.writeTable(_simulator.getDoc().getFileName(),_table.getModel(),false);
						xlsWriter.endWorkbook();
						bw.flush();
						bw.close();
						FileUtility.open(xlsFile);
					} catch(Exception e1) {
						CvtOptionPane.showMessageDialog(_table,e1.getMessage());
					}
				}
			};
			JMenuItem item3 = new JMenuItem(action);
			_popupMenu.add(item3);
		}
		_popupMenu.refreshUI();
		return _popupMenu;
	}
	public void connectTable(JTable table, FormatterTime formatter)
	//------------------------------------------------------------------------------------------------------
	{
		_table = table;
		_table.setComponentPopupMenu(getPopupMenu());
    	// Double-clicking a row moves the simulator to that row's history position.
    	_table.addMouseListener(new MouseAdapter() {
    		public void mouseClicked(MouseEvent e) {
    			if(e.getClickCount() == 2) {
    				int row = _table.rowAtPoint(e.getPoint());
    				HistoIterator	tgt = _model.get(row);
    				_simulator.goTo(tgt);
    			}
    		}
    	});
    	_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	// Only one row can be selected; when _displaySelection is on, selecting a row whose entry
    	// is a transition brings its logical transition into view in the application.
    	_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
    		public void valueChanged(ListSelectionEvent e) {
    			if(!_displaySelection)	return;
    			int row = _table.getSelectedRow();
    			if(row==-1 || row>=_model.size())	return;
    			HistoIterator hstIter = _model.get(row);
    			PSimTrans s = hstIter.getSimTrans();
    			if(s!=null && (s instanceof PSimTransition)) {
    				PLogTrans	tr = ((PSimTransition)s).getTrans();
    				if(tr==null)	return;
    				_simulator.getDoc().getAppl().displayLogical(tr,true,false,true,true);
    			}
    		}
    	});
    	// Row numbers use a renderer without a time formatter; only the firing-time column gets
    	// the formatter.
    	_table.setDefaultRenderer(Integer.class	,new TableRendererHstNumber(null)); 
    	_table.setDefaultRenderer(String.class	,new TableRendererHstString()); 
    	_table.setDefaultRenderer(Double.class	,new TableRendererHstNumber(formatter));
	}
	
} // end TableModelHistory
