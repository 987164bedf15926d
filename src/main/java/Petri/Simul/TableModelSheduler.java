/*
 * Shows the transitions waiting in the simulator's scheduler as a read-only table of remaining
 * delay, transition name and firing time. Rows are fetched by index from the simulator and cached
 * in _cacheTransition; every simulator callback clears that cache and fires a full data change, so
 * rows are re-read after each step. A stop detaches the simulator and empties the table. The popup
 * offers a toggle for highlighting the selected transition and an XLS export, and double-clicking
 * a row fires its transition.
 */
package Petri.Simul;

import Cvt.Action.GrifAbstractAction;
import Cvt.Util.Swing.table.CvtJXTable;

import Petri.Doc.PLogTrans;
import Petri.Doc.PSimulator;
import Petri.Res.ResPetri;

import Util.Bean.CvtNumber;
import Util.Export.Excel.XlsXML2003Writer;
import Util.File.FileChooserUtility;
import Util.File.FileUtility;
import Util.Swing.CvtJPopupMenu;
import Util.Swing.CvtOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

//-----------------------------------------------------------
@SuppressWarnings("serial")
public class TableModelSheduler extends AbstractTableModel implements PSimulListener
//-----------------------------------------------------------
{
	
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
	private Map<Integer, PLogTrans>	_cacheTransition;
	private PSimulator			 	_simulator = null;
	// The associated table
	private CvtJXTable 				_table;
	// Options
	private boolean 				_displaySelection;
	
	/**
	 * Starts with no simulator and an empty cache; _displaySelection keeps its default false, so
	 * selection displays nothing until toggled on.
	 */
	public TableModelSheduler() {
		_simulator = null;
		_cacheTransition = new HashMap<Integer, PLogTrans>();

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
		// The row count comes straight from the simulator's scheduler; no local row list is kept.
		return _simulator.getNbrTransInSheduler(); 
	}
	
	/**
	 * Returns the scheduled transition at a row, caching it by row index; a null result is not
	 * cached and is asked for again next time. Cached entries hold only until the next simulator
	 * callback clears them.
	 */
	PLogTrans	getTransAt(int row) {
		PLogTrans		tr = _cacheTransition.get(row);
		if(tr==null) {
			if(_simulator==null)
				return null;
			tr = _simulator.getTransAtInSheduler(row);
			if(tr==null) 
				return null;
			_cacheTransition.put(row,tr);
		}
		return tr;
	}
	
	public Object getValueAt(int row, int column)
	//-----------------------------------------------------------
	{
		if(_simulator == null)
			return null;
		if(_simulator.getNbrTransInSheduler()==0)
			return null;
		PLogTrans tr = getTransAt(row);
		if(tr==null)
			return null;
		assert tr.getDoc()!=null;
		
		// Column 1 holds the Name property; any column outside 0 to 2, such as the -1 the string
		// renderer asks for, returns the transition itself.
		if(column==1) return (tr==null) ? "" : tr.getProperty("Name");
		if(!(column == 0 || column == 2))
			return tr;
		
		
		if(tr == null)	return 0;
		
		// The firing time comes from the Moca@FiringTime property; if it is absent, not a
		// CvtNumber or equal to -1, an Integer -1 is returned instead of a Double. Column 0 is the
		// delay from the current simulation time, e.g. firing time 12.5 at time 10 gives 2.5.
		double	firingTime = -1;
		Object obj = tr.getProperty("Moca@FiringTime");
		if(obj!=null && (obj instanceof CvtNumber))
			firingTime = ((CvtNumber)obj).Float();
		if(firingTime==-1)
			return -1;
		if(column==0)	return firingTime - _simulator.getCurrentTime();
		return firingTime;
	}
	
	
	public boolean isCellEditable(int r, int c)
	//-----------------------------------------------------------
	{
		return false;
	}
	
	public void setValueAt(Object item, int row, int column)
	//-----------------------------------------------------------
	{
	}
	 
	//-----------------------------------------------------------
	// AbstractTableModel implementation
	//-----------------------------------------------------------
	public int getColumnCount()
	//-----------------------------------------------------------
	{
		return 3;
	}
	
	public String getColumnName(int column)
	//-----------------------------------------------------------
	{
		switch(column) {
		case 0: return ResPetri.getString("SIMUL_SHEDULER_DELAY");
		case 1: return ResPetri.getString("GLOBAL_TRANSS");
		case 2: return ResPetri.getString("SIMUL_SHEDULER_FIRING_TIME");
		default: return "<Error>";
		}
	}
	
	/**
	 * Relative width hints for callers; delay and firing time share the same width.
	 */
	public int getColumnWidth(int column)
	//-----------------------------------------------------------
	{
		switch(column) {
		case 0: return 1500;
		case 1: return 5000;
		case 2: return 1500;
		default: return 1;
		}
	}
	
	@SuppressWarnings("unchecked")
	public Class getColumnClass(int column)
	//-----------------------------------------------------------
	{
		switch(column) {
		case 0: return Double.class; 
		case 1: return String.class;
		case 2: return Double.class;
		default: return String.class;
		}
	}
	
	public String getToolTipText(int row, int col)
	//-----------------------------------------------------------
	{
	    if(!(col==0 || col==2))	return "";
	    // Only Double values in columns 0 and 2 get a tooltip.
	    Object value = getValueAt(row,col);
	    return (value instanceof Double) ? Double.toString((Double)value) : "";
	}
	
	//-----------------------------------------------------------
	// PSimulListener implementation
	//-----------------------------------------------------------
	public void simulChange(PSimulator src) 
	//-----------------------------------------------------------
	{
		// The cache is cleared because row indices may now refer to other transitions; a null
		// simulator leaves zero rows.
		_simulator = src;
		_cacheTransition.clear();
		fireTableDataChanged();
	}
	
	public void simulBackward(PSimulator src, boolean initial)
	//-----------------------------------------------------------
	{
		// Backward and forward steps behave alike: a new simulator is adopted, otherwise the cache
		// is dropped and the whole table redrawn, since the scheduler contents may change at every
		// step.
		if (_simulator != src) {
			simulChange(src);
		}
		else {
			_cacheTransition.clear();
			fireTableDataChanged();
		}
	} // end simulBackward

	public void simulForward(PSimulator src)
	//-----------------------------------------------------------
	{
		if (_simulator != src) {
			simulChange(src);
		}
		else {
			_cacheTransition.clear();
			fireTableDataChanged();
		}
	}
	
	public void simulStopped(PSimulator src)
	//-----------------------------------------------------------
	{
		// Detaching the simulator empties the table.
		simulChange(null);
	}
	
	//------------------------------------------------------------------------------------------------------
	//Popup menu
	//------------------------------------------------------------------------------------------------------
	private CvtJPopupMenu _popupMenu=null;
	/**
	 * Built once and reused; the check box shows _displaySelection as it was when the menu was
	 * first built, and refreshUI runs on each call.
	 */
	CvtJPopupMenu getPopupMenu() {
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
				
				
			GrifAbstractAction	action = new GrifAbstractAction("DLG_PANEL_SAVE_AS_XLS") {
				public void actionPerformed(ActionEvent e) {
					// Writes the displayed model as an Excel XML 2003 workbook, passing the
					// document's file name, then opens the file; cancelling the chooser does
					// nothing and any exception is shown in a message dialog.
					File xlsFile = FileChooserUtility.chooserSaveAsFile(_table,"xls",null);
					if(xlsFile==null)	return;
					try {
						BufferedWriter bw = new BufferedWriter(new FileWriter(xlsFile));
						XlsXML2003Writer  xlsWriter = new XlsXML2003Writer(bw);
						xlsWriter.startWorkbook();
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

	public void connectTable(CvtJXTable table, FormatterTime formatter)
	//------------------------------------------------------------------------------------------------------
	{
		_table = table;
		JPopupMenu menu = getPopupMenu();
		_table.setComponentPopupMenu(menu);
    	// Double-clicking a row asks the simulator to fire that scheduled transition; rows without
    	// a transition are ignored.
    	_table.addMouseListener(new MouseAdapter() {
    		public void mouseClicked(MouseEvent e) {
    			if(e.getClickCount() == 2) {
    				int row = _table.rowAtPoint(e.getPoint());
    				PLogTrans	tr = getTransAt(row);
    				if(tr==null) return;
    				_simulator.fireTransition(tr);
    			}
    		}
    	});
    	_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	// With _displaySelection on, selecting a row brings its logical transition into view in
    	// the application.
    	_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
    		public void valueChanged(ListSelectionEvent e) {
    			if(!_displaySelection)	return;
    			int row = _table.getSelectedRow();
    			if(row==-1)	return;
    			PLogTrans	tr = getTransAt(row);
    			if(tr == null)	return;
 				_simulator.getDoc().getAppl().displayLogical(tr,true,false,true,true);
   			}
    	});
    	// Both Double columns use the formatter-based renderer, while the name column uses the
    	// renderer that colors it by transition kind.
    	_table.setDefaultRenderer(String.class	,new TableRendererSchdlString()); 
    	_table.setDefaultRenderer(Double.class	,new TableRendererSchdlNumber(formatter)); 
	}
	
} // end TableModelSheduler
