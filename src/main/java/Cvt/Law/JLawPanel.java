/*
 * Lets the user pick a law from a combo box and edit its parameters in a sub-panel supplied by a
 * subclass. The panel must be set up in order: init stores the managers and the working law,
 * doCreate builds the label, combo and description area, and only then can copyToCtrl run.
 * copyToCtrl recomputes the allowed law ids, refills the combo and calls applyLaw, which selects
 * the law and has updateParams rebuild the parameter panels. When the user picks another entry,
 * the law already cached for that id in _hashLaws is reused, or a new one is created, so switching
 * back to a type brings back its earlier edits.
 */
package Cvt.Law;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Help.CvtHelp;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Option.OptionItemLawList;
import Cvt.Option.StringListOption;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextArea;
import Util.Swing.GBC;
import Util.Swing.combo.CvtComboBox;
import Util.Txt.TextWrapper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
abstract public class JLawPanel extends BoxDialogEXPanel {

	/**
	 * LAW_PANEL_POSITION is the grid column and PARAM_PANEL_POSITION the grid row of the parameter
	 * panel; the description block sits in row 0 and the specific panel in the row below the
	 * parameters.
	 */
	private static final int LAW_PANEL_POSITION = 0;
	protected static final int PARAM_PANEL_POSITION = 1;

	protected LawManager _lawManager;
	protected DataManager _dataManager;
	protected CmdArray _otherCmds;
 	protected Law _law;

	protected Logical _log; 

	protected JTextArea _lawDesc;
	
	protected CvtComboBox _ctrlTypes; 
	
	protected JParamsPanel _ctrlParams; 
	
	protected JParamsPanel _specLawPanel; 
  
	/**
	 * Maps a law id, autoboxed to Integer, to the Law instance last used for that id in this
	 * panel.
	 */
	protected HashMap _hashLaws;
	
	/**
	 * Ids fixed by the constructor; null means every law the manager offers.
	 */
	protected int[] _idLaws;
	
	/**
	 * Ids read from the document's "Law.List" option; when non-null they take precedence over
	 * _idLaws.
	 */
	protected int[] _idLawsFiltered;
	
	private JLabel _lawLbl;
	ChangeListener _paramListener;

	public JLawPanel(LawManager mng) {
	  this(mng, null);
  }

	public JLawPanel(LawManager mng, int[] ids) {
	  CvtHelp.setHelpID(this, "Lois.Lois");
	  
	  _lawManager = mng;
	  _hashLaws = new HashMap();
	  _idLaws = ids;
  }

	protected CmdArray _undoableCmds = null; 

	public JLawPanel(
	  LawManager mng, 
	  int[] ids, 
	  CmdArray undoableCmds
	  ) 
	{
	  this(mng, ids);
	  _undoableCmds = undoableCmds;
  }

  public final void init(
		DataManager dataManager, 
		CmdArray cmds,
		Law law, 
		Logical log)
  {
	  _dataManager = dataManager;
	  _otherCmds = cmds; 
	  // A law attached to the model is swapped for the result of createUncompiledClone before the
	  // panel works on it.
	  if (law != null   &&   law.isAttachedToModel())
	  	_law = law.createUncompiledClone();
	  else
	  	_law = law;
		_log = log;
  }
  
  
  /**
   * Resets the filter first, so a missing param manager, logical, option key or an empty parsed
   * list all leave the unfiltered ids in effect. For example, an option that parses to [3, 7]
   * limits the combo to laws 3 and 7.
   */
  private void refreshLawFiler() {
		_idLawsFiltered = null;
	  if (_lawManager.getParamManager() == null)
	    return;
	  if (_log == null) {
	    return;
    }
	  String optKey = _log.getOptionKey();
	  if (optKey == null)
	    return;
	  StringListOption opt = 
	    (StringListOption)_dataManager.getDoc().getDocOptions().getProperty(
	      optKey,
	      "Law.List"
	    );
	  List inLst = OptionItemLawList.parseLaws(opt);
	  if (inLst==null   ||   inLst.isEmpty()) {
	    _idLawsFiltered = null;
	    return;
	  }
	  _idLawsFiltered = new int[inLst.size()];
	  for (int i=0;i<inLst.size();++i) {
	    _idLawsFiltered[i] = ((Integer)inLst.get(i)).intValue();
	  }
  }

  
	/**
	 * Combo entries follow the order of getLaws(), so combo index i stands for getLaws()[i]; the
	 * combo listener and getLawIdx depend on this.
	 */
	private void refreshLawCombo() {
	  _ctrlTypes.removeAllItems();
		int[] laws = getLaws();
		for (int i=0; i<laws.length; ++i) {
			_ctrlTypes.addItem(_lawManager.getLawLabel(laws[i]));
		}
		
  }
	
	public Law getLaw() {
		return _law.clone();
	}
	
	/**
	 * Falls back from the current law to the default law created with id -1, then to the first
	 * allowed id. Example: current id 5 with allowed ids {3, 7} and a default whose id is not in
	 * that list gives createLaw(3) at index 0. The chosen law is cached before the parameter
	 * panels are rebuilt.
	 */
	final private void applyLaw() {
		if (_law == null)
			_law = _lawManager.createLaw(-1);
		assert _law != null;
		if (_law == null)
			return;
		
		// fall back to the default law, then to the first available one
		int lawIdx = getLawIdx(_law);
		if (lawIdx==-1) {
			_law = _lawManager.createLaw(-1);
			lawIdx = getLawIdx(_law);
		}
		if (lawIdx==-1) {
			int id = getLaws()[0];
			_law = _lawManager.createLaw(id);
			lawIdx = 0;
		}
		_ctrlTypes.setSelectedIndex(lawIdx);
		_hashLaws.put(_law.getID(), _law);
		updateParams();
  }
	
	protected int getLawIdx(Law law) {
		int idLaw = law.getID();
		int[] laws = getLaws();
		for (int i=0; i<laws.length; ++i) {
			if (laws[i] == idLaw)
				return i;
		}
		return -1;
  }	
	
	/**
	 * Each call discards the previous parameter panel and adds a new one in the same grid cell, so
	 * the listener and the law are attached again each time.
	 */
	protected void updateParams() {
		if (_ctrlParams != null)
			remove(_ctrlParams);
		_ctrlParams = getJParamsPanel(_lawManager, _law);
		_ctrlParams.init(_dataManager, _otherCmds);
		if (_paramListener!=null) {
		  _ctrlParams.addListener(_paramListener);
		}
		_ctrlParams.setLaw(_law, _log); 
		
		int lawID = _law != null  ?  _law.getID()  :  -1;
		String keyDesc = _lawManager.getLawDesc(lawID);
		if (keyDesc != null) {
			// A 200-character description shows its first 150 characters plus " ...", while the
			// tooltip keeps the full text wrapped at 70.
			int charLimit = 150;
			if (keyDesc.length() > charLimit) {
				_lawDesc.setText(keyDesc.substring(0, charLimit) + " ...");
			} else {
				_lawDesc.setText(keyDesc);
			}
			_lawDesc.setToolTipText(TextWrapper.wrapToHtml(keyDesc, 70));
		} else {
			_lawDesc.setText("");
			_lawDesc.setToolTipText(null);
		}
		
		String helpID = _lawManager.getLawHelp(lawID);
		CvtHelp.setHelpID(this, helpID);
		
    	_ctrlParams.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_PARAMETER_S")));
    	add(_ctrlParams,
    		new GBC(LAW_PANEL_POSITION, PARAM_PANEL_POSITION)
    			.setAnchor(GridBagConstraints.NORTHWEST)
    			.setFill(GridBagConstraints.BOTH)
    			.setWeight(100.0, 100.0)
    		);
		
		// The optional specific panel has zero vertical weight, so extra height goes to the
		// parameter panel above it.
		if (_specLawPanel != null)
			remove(_specLawPanel);
		_specLawPanel = getSpecLawPanel(_lawManager, _law);
		if (_specLawPanel != null) {
			_specLawPanel.init(_dataManager, _otherCmds);
			_specLawPanel.setLaw(_law, _log); 
    	add(_specLawPanel,
    		new GBC(LAW_PANEL_POSITION, PARAM_PANEL_POSITION+1)
    			.setAnchor(GridBagConstraints.NORTHWEST)
    			.setFill(GridBagConstraints.BOTH)
    			.setWeight(100.0, 0.0)
    			.setInsets(5)
    		);
		}
		
		validate();
		repaint();
		packParentBox();
  }
	
	protected void setLawFromCombo(Law law) {
		_law = law;
		if (law != null)
			_hashLaws.put(law.getID(), law);
		updateParams();
  }
	
	
	

	/**
	 * Priority order: filtered ids, then constructor ids, then all of the manager's laws.
	 */
	protected int[] getLaws() {
	  if (_idLawsFiltered != null)
	    return _idLawsFiltered;
	  else if(_idLaws != null)
	  	return _idLaws;
	  else 
	  	return _lawManager.getLaws();
  }

  public void setEnabled(boolean enabled){
  	super.setEnabled(enabled);
  	_lawLbl.setEnabled(enabled);
  	_ctrlTypes.setEnabled(enabled);
  	_ctrlParams.setEnabled(enabled);
  	_lawDesc.setEnabled(enabled);
  }

	public void validateParamsEx() throws DialogException 
	{
		if (_law == null)
	  	throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _ctrlTypes);			

	  _ctrlParams.validateParamsEx();
  }
	
	public void doCreate() {
		_lawLbl = new JLabel(ResCvt.getString("GLOBAL_LAW"));
		_lawLbl.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		_ctrlTypes = new CvtComboBox();	
    // Turns the combo index into a law id. Choosing the law already shown returns early and
    // rebuilds nothing.
    _ctrlTypes.addUserActionListener(
    	new ActionListener() { 
    		public void actionPerformed(ActionEvent e) {
    			int id = _ctrlTypes.getSelectedIndex();
    			if (id != -1) {
    				id = getLaws()[id];
    				if ( _law != null  &&  id == _law.getID() )
    					return;
    				Law select = (Law)_hashLaws.get(id);
    				if (select == null)
    					select = _lawManager.createLaw(id);
    				setLawFromCombo(select);
    			}
    		}
    	}
    );
		JPanel lawNorth = new JPanel(new GridBagLayout());
		lawNorth.add(_lawLbl, 
			new GBC(0,0)
				.setFill(GridBagConstraints.NONE)
				.setWeight(0.0, 0.0)
				.setAnchor(GridBagConstraints.WEST)
				.setInsets(5, 5, 0, 5)
			);
		lawNorth.add(_ctrlTypes,
			new GBC(1,0)
				.setFill(GridBagConstraints.HORIZONTAL)
				.setWeight(100.0, 0.0)
				.setInsets(5, 0, 0, 5)
				.setAnchor(GridBagConstraints.WEST)
			);


		_lawDesc = new CvtJTextArea();
		_lawDesc.setLineWrap(true);
		_lawDesc.setWrapStyleWord(true);
		_lawDesc.setEditable(false);
		_lawDesc.setBackground(lawNorth.getBackground());
		lawNorth.add(_lawDesc,
			new GBC(0,1,2,2)
				.setFill(GridBagConstraints.HORIZONTAL)
				.setInsets(5, 5, 10, 5)
			);
		add(lawNorth,
				new GBC(LAW_PANEL_POSITION, 0)
					.setAnchor(GridBagConstraints.NORTHWEST)
					.setFill(GridBagConstraints.HORIZONTAL)
					.setWeight(100.0, 0.0)
			);
	}
	
	protected abstract JParamsPanel getJParamsPanel(LawManager manager, Law law);

	protected JParamsPanel getSpecLawPanel(LawManager manager, Law law) {
		return null;
	}

	public JComponent getCtrlAt(int i) {
		return _ctrlParams.getCtrlAt(i);
  }

	/**
	 * The filter must be computed before the combo is filled, and the combo filled before applyLaw
	 * selects an index in it.
	 */
	public void copyToCtrl() {
		refreshLawFiler();
		refreshLawCombo();
		applyLaw();
  }

	public void copyFromCtrl() throws DialogException {
		validateParamsEx();
  }

	/**
	 * Rebuilds the selection and the parameter panels from whatever _law currently holds.
	 */
	public void onCancel() {
		applyLaw();				
	}

	public void refreshUndoCmd(CmdArray todoCmd) {} 
	
	 

	public List<String> getCurrentParams() {
	  // Returns an empty list until updateParams has created a parameter panel.
	  return _ctrlParams != null ? _ctrlParams.getCurrentParams() : new ArrayList<>();
  }


	/**
	 * The listener is attached only in updateParams, so panels built before this call don't
	 * receive it.
	 */
	public void setParamListener(ChangeListener listener) {
	  _paramListener = listener;
  }
}
