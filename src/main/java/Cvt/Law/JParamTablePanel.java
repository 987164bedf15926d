/*
 * Shows a law's parameters as an editable table, with buttons to add and remove rows. setLaw
 * stores the law and logical, then doCreate rebuilds all content: the model from the subclass, the
 * buttons, and the table inside a scroll pane. The subclass's copyToCtrl then fills the table.
 * Without a logical, doCreate leaves the panel empty. Subclasses supply the model, the filling and
 * the validation.
 */
package Cvt.Law;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableDigits;

import Util.Exception.DialogException;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

@SuppressWarnings("serial")
public abstract class JParamTablePanel extends JParamsPanel {
  
  protected Law _currentLaw;
  
  protected Logical _currentLog;
  
  protected CvtJXTable _paramsCtrl;
  protected CvtDefaultTableModel _paramsModel;
  
	protected JScrollPane _scrollPane;
	
	private JButton _addButton;

	private JButton _delButton;
	
  
  
  public JParamTablePanel(LawManager lawManager, DataManager datamanager, CmdArray cmds) {
    super(lawManager, datamanager, cmds);
  }
	
  
	protected abstract CvtDefaultTableModel createTableModel();

	/**
	 * Relies on doCreate having assigned _paramsModel before it calls this method.
	 */
	protected CvtJXTableDigits createTable() {
		assert _paramsModel!=null  :"Appelé createTableModel";
	  return new CvtJXTableDigits(_paramsModel);
	}
	
  /**
   * removeAll runs first so that repeated setLaw calls don't stack components. With a null
   * logical, the panel stays empty and the table fields keep their earlier values.
   */
  protected void doCreate() {
		removeAll();
    if (_currentLog == null) {
      return;
    }
    this.setPreferredSize(new Dimension(200,150));
    this.setLayout(new GridBagLayout());
    _paramsModel = createTableModel();
  	
  	_addButton = new JButton(ResIcon.getIcon("ADD_NEW"));
		_addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// Appends a row filled with the model's default values.
				_paramsModel.addRowWithDefaultValue();
			}
		});
		_addButton.setBorder(BorderFactory.createEtchedBorder());
  		
  	_delButton = new JButton(ResIcon.getIcon("REMOVE"));
		_delButton.addActionListener(e -> doDelete());
		_delButton.setBorder(BorderFactory.createEtchedBorder());
  	
  	Box buts = Box.createHorizontalBox();
  	buts.add(Box.createGlue());
  	buts.add(_addButton);
  	buts.add(Box.createRigidArea(new Dimension(10,30)));
  	buts.add(_delButton);
  	

    _paramsCtrl = createTable();
    
    _paramsCtrl.activateClipboardPaste();
    _paramsCtrl.setPreferredScrollableViewportSize(new Dimension(200, 100));
    _paramsCtrl.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
    _scrollPane = new JScrollPane(_paramsCtrl);
    // Buttons take row 0, right-aligned; the scrolling table fills row 1.
    this.add(buts,
  		  new GBC(0,0)
  		  .setAnchor(GridBagConstraints.EAST)
  		  .setInsets(2,2,0,2)
  		  .setWeight(100, 0)
  		  );
    this.add(_scrollPane,
      	new GBC(0,1)
        .setFill(GridBagConstraints.BOTH)
        .setInsets(2)
    );   
  }
  protected abstract void copyToCtrl();
  
  /**
   * Order matters: the fields must be set before doCreate reads _currentLog, and the table must
   * exist before copyToCtrl fills it.
   */
  public final void setLaw(Law law, Logical log) {
    _currentLaw = law;
    _currentLog = log;
  	doCreate();
  	copyToCtrl();
  	doLayout();
  }
  
  
  /**
   * The whole table is the only control, so the index is ignored.
   */
  public final JComponent getCtrlAt(int idx) {
    return  _paramsCtrl;
  }

  /**
   * Flattens cells row by row. For example, 2 rows by 3 columns give 6 strings: row 0 columns 0 to
   * 2, then row 1. A null cell becomes "null" through String.valueOf.
   */
  public List<String> getCurrentParams() {
    List<String> currentParams = new ArrayList<>();
    if (_paramsCtrl == null) {
      return currentParams;
    }
    for (int i = 0; i < _paramsCtrl.getRowCount(); i++) {
      for (int j = 0; j < _paramsCtrl.getColumnCount(); j++) {
        String valStr = String.valueOf(_paramsCtrl.getValueAt(i,j));
        currentParams.add(valStr);
      }
    }
    return currentParams;
  }  
  
  public abstract void validateParamsEx() throws DialogException;

  public void setEnabled(boolean enabled){
  	super.setEnabled(enabled);
  	_paramsCtrl.setEnabled(enabled);
  	_addButton.setEnabled(enabled);
  	_delButton.setEnabled(enabled);
  }
  
	/**
	 * Selected rows are view indices, which sorting can reorder. For example, view rows {0, 2}
	 * might map to model rows {4, 1}, so they are converted before removeRows.
	 */
	protected void doDelete() {
		int[] selRow = _paramsCtrl.getSelectedRows();
		if (selRow==null || selRow.length==0) 
			return;
		
    // selected view rows may be sorted, map them back to the model
    int[] modelRows = new int[selRow.length];
    for (int i=0; i<selRow.length; ++i) {
  		modelRows[i] = _paramsCtrl.convertRowIndexToModel(selRow[i]);
    }
    _paramsModel.removeRows(modelRows);
	}
  
  
}
