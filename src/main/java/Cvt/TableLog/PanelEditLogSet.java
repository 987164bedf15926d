/*
 * Edits an ordered list of logicals in a table with add and remove buttons. doCreate builds the
 * buttons and the table, and it must run before any init overload, because init ends in
 * createCtrl, which installs the model on that table. Each init stores the manager, the allowed
 * data types and the starting list, then fills a fresh model. The add button opens a selection
 * panel configured with those settings plus the filter and creation options, preselects the
 * current rows and appends what is chosen. Rows that the source format marks as detached are drawn
 * in bold italic, and getLogicals reads the current rows back from the model.
 */
package Cvt.TableLog;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.PanelSelectLogicals;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogSet;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PanelEditLogSet extends CvtJPanel
{
    /**
     * Manager given to init. It supplies the document and the data types for the selection dialog.
     */
    protected DataManager _mng;
	protected Logical _log;

    /**
     * Data types that the selection dialog may offer, as given to init.
     */
    protected int[] _dataTypes;	
    /**
     * Starting list from init, never null after createModel. Later edits change the model, not
     * this list.
     */
    protected List<Logical> _logicals;
    
	protected JButton _addButton;
	protected JButton _delButton;
	protected JTable _ctrlLogicals;
	protected ModelTableLogLightAbstract _modelLogicals;

	/**
	 * False by default. It is forwarded to the selection panel each time the add button is used.
	 */
	private boolean _createDataAllowed=false;
	private Function _createAction;

	/**
	 * Null by default. It is forwarded unchanged to the selection panel.
	 */
	private Predicate<Object> _allowedFilter=null;
	
	public void setAllowedFilter(Predicate<Object> filter) {
		_allowedFilter=filter;
	}

	
	
	
	public void setCreateDataAllowed(boolean createDataAllowed) {
		_createDataAllowed = createDataAllowed;
	}

	public void setCreateAction(Function action) {
		this._createAction = action;
	}

	/**
	 * Relies on doCreate having built the buttons and the table, since they are dereferenced here.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_addButton.setEnabled(enabled);
		_delButton.setEnabled(enabled);
		_ctrlLogicals.setEnabled(enabled);
	}

	public void doCreate()
	{
		setPreferredSize(new Dimension(200,150));
		
		_addButton =new JButton(ResIcon.getIcon("ADD_NEW"));
        _addButton.addActionListener(e ->
		{
			PanelSelectLogicals panel=createPanelSelectLogicals();
			panel.init(_mng.getDoc().getGraphicManager(), _mng);
			panel.setDataTypes(_mng,_dataTypes);
			panel.setAllowedFilter(_allowedFilter);
			panel.setCreateDataAllowed(_createDataAllowed);
			panel.setCreateAction(_createAction);
			// Rows already in the table are preselected in the selection panel.
			List<Logical> currentsLogs=getLogicals();
			if(currentsLogs!=null && !currentsLogs.isEmpty())
				panel.setSelectedItems(currentsLogs);
			// The dialog's owner is the window that contains getParentBox(). Closing it without
			// confirming adds nothing.
			DefaultBoxDialogEx box=new DefaultBoxDialogEx(SwingUtilities.getWindowAncestor(getParentBox()),panel);
			if(!box.DoModal())
				return;
			// Each chosen logical is appended as a new row.
			List<Logical> logs=panel.getSelectedItems();
			if(null!=logs)
			for(Logical log:logs)
				_modelLogicals.addLine(log);
			_modelLogicals.fireTableDataChanged();
		});
        _addButton.setBorder( BorderFactory.createEtchedBorder() );
		_delButton =new JButton(ResIcon.getIcon("REMOVE"));
        _delButton.addActionListener(new ActionListener()
		{
			@Override
            public void actionPerformed(ActionEvent e)
			{
				// Remove from the last selected row so earlier indices stay valid
				int[] selRow=_ctrlLogicals.getSelectedRows();
				// Example: selected rows {1,3} remove row 3 first, so row 1 still points at the
				// same entry.
				for(int i=selRow.length-1;i>=0;i--)
					_modelLogicals.removeLine(selRow[i]);
				_modelLogicals.fireTableDataChanged();
			}
		});
        _delButton.setBorder( BorderFactory.createEtchedBorder() );
		Box buts=Box.createHorizontalBox();
		buts.add(Box.createGlue());
		buts.add(_addButton);
		buts.add(Box.createRigidArea(new Dimension(10,30)));
		buts.add(_delButton);
		// Every column uses FLTableCellRenderer, with a new instance created on each request.
		_ctrlLogicals =new CvtJXTable()
		{
			@Override
			public TableCellRenderer getColumnCellRenderer(int col)
			{
				return new FLTableCellRenderer(); 
			}
		};
		_ctrlLogicals.setName("PanelEditLogSet._ctrlLogicals");
		
		_ctrlLogicals.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane scrolMatrix =new JScrollPane(_ctrlLogicals);
		_ctrlLogicals.setPreferredScrollableViewportSize(new Dimension(200,100));

		// Buttons sit right-aligned in the top row. The table fills the row below.
		add(buts,new GBC(0,0).setAnchor(GridBagConstraints.EAST).setInsets(2,2,0,2).setWeight(100.0, 0.0));
		add(scrolMatrix,new GBC(0,1).setFill(GridBagConstraints.BOTH).setInsets(2));
	}
	
	protected PanelSelectLogicals createPanelSelectLogicals() {
		return new PanelSelectLogicals();
	}
	
	public void init(DataManager mng,LogSet log,int ...dataTypes)
	{
        // Reads the set's "Logicals" format property and delegates to the format-based init.
        init(mng,((Logical)log).getFLProperty("Logicals"),dataTypes);
	}
	
	public void init(DataManager mng,FormatLogicals fl,int ...dataTypes)
	{
		createModel(mng,fl.getLogicals(),dataTypes);
		// Logicals that the format reports through withDetach are added as detached rows, which
		// the renderer then highlights.
		for(Logical logical:_logicals)
			if(fl.withDetach(logical))
				_modelLogicals.addLine(logical,true);
			else
				_modelLogicals.addLine(logical);
        createCtrl();
	}
    
    public void init(DataManager mng,List<Logical> logs,int ...dataTypes)
    {
        createModel(mng,logs,dataTypes);
        for(Logical logical:_logicals)
            _modelLogicals.addLine(logical);
        createCtrl();
    }
    
    /**
     * A null list is replaced by an empty one. A new model replaces any previous one on each init.
     */
    private void createModel(DataManager mng,List<Logical> logs,int ...dataTypes) {
    	_mng=mng;
    	assert dataTypes!=null;
        _dataTypes=dataTypes;
    	_logicals=logs;
    	if(_logicals==null)
    		_logicals=new ArrayList<Logical>();
    	_modelLogicals=createModel();
    }
    
	/**
	 * Factory that subclasses can override to supply another model.
	 */
	protected ModelTableLogLightAbstract createModel() {
		return new ModelTableLogLight();
	}

	
    /**
     * Installs the model and sets each column's preferred width from the model.
     */
    private void createCtrl()
    {
        _ctrlLogicals.setModel(_modelLogicals);

    	TableColumn column=null;
    	for(int i=0;i<_ctrlLogicals.getColumnCount();i++)
    	{
    		column=_ctrlLogicals.getColumnModel().getColumn(i);
    		column.setPreferredWidth(_modelLogicals.getPreferredWidth(i));
    	}    	
    }
    
    
    /**
     * Reads the model, so the result reflects every add and remove made since init.
     */
    public List<Logical> getLogicals()
    {
    	return _modelLogicals.getLogicals();
    }
	
	public JTable getTable() 
	{
		return _ctrlLogicals;
	}
	
	public class FLTableCellRenderer extends CvtTableCellRenderer 
	{
		public FLTableCellRenderer()
		{
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.CENTER);
		}
		
		@Override
		protected void setPersonalisedComponent(	
				JTable table, 
				Component comp, 
				Object value, 
				boolean isSelected, 
				boolean hasFocus, 
				int row, 
				int column) 
		{
			super.setPersonalisedComponent(table, comp, value, isSelected, hasFocus, row, column);
			// Assumes the table's model is a ModelTableLogLightAbstract, as set by createCtrl.
			ModelTableLogLightAbstract model=(ModelTableLogLightAbstract)table.getModel();
			// Rows detached from the format are shown in bold italic
			if(model.detachFromFl(row))
			{
				// Keeps the component's font name and size and only changes the style.
				Font newLabelFont=new Font(comp.getFont().getName(),Font.BOLD|Font.ITALIC,comp.getFont().getSize());
				comp.setFont(newLabelFont);
			}
		}
	}
    /**
     * Callback passed to the selection panel as its create action.
     */
    public interface Function {
        public void call();
    }
}
