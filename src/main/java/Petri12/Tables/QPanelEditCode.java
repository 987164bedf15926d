/*
 * Edits a piece of code for one target type in a Swing panel: a monospaced text area sits above an
 * error list in a vertical split, and an east tool box holds syntax and semantic check buttons,
 * undo, and selectors that insert variable, constant and function names at the caret. init
 * supplies the text, document and an optional command array, doCreate builds the widgets,
 * copyToCtrl loads the text and selectors, and copyFromCtrl reads the text back and validates it.
 * Validation runs only while the edit-changed flag is set: first the simulator's syntax check,
 * then the data manager's semantic check. Commands produced by the semantic check go either into
 * the supplied command array or onto the document's undo stack, counted by _nbrDocUndo. Each
 * failing check also picks the HelpPattern used later to turn its messages into caret positions.
 */
package Petri12.Tables;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Ctrl.DataComboBoxModel;
import Cvt.Ctrl.TooltipComboBoxRenderer;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Moca.Functions.MocaFunction;
import Moca.Moca12ManagerEx;
import Moca.MocaPanelEditCode;
import Moca.ResMoca;

import Petri12.QVerifyHelper;
import Petri12.Utils.QTextCompletionProvider;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Exception.UserInterruptException;
import Util.Logging.GRIFMessage;
import Util.Logging.GRIFMessages;
import Util.Swing.ArrayListModel;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtOptionPane;
import Util.Swing.CvtSplitPane;
import Util.Swing.GBC;

import com.total.moca.MoK12HelpVerifySyntax;
import com.total.moca.MoKSimulator;
import com.total.moca.MocaException;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class QPanelEditCode extends MocaPanelEditCode
{
	//____________________________________________________________________________
	//
	//	MEMBERS
	//____________________________________________________________________________
	protected Document		_doc;
	/**
	 * Passed to both checks; in initSelectors the value 7 turns on the if/while completions.
	 */
	protected int			_targetType;
	
	/*
	 * part to edit
	 */
	protected String		_text;
	/**
	 * When false, copyFromCtrl rejects an empty text with a syntax error dialog instead of
	 * accepting it unchecked.
	 */
	protected boolean		_allowEmptycode = true;
	/**
	 * When not null, commands from semantic checks collect here and undo reverts them all at once;
	 * when null they go onto the document's own undo stack.
	 */
	protected CmdArray		_interCmds;
    /**
     * Built once in initSelectors, then only rebound with setManager when the document's data
     * manager changes.
     */
    protected DataComboBoxModel _cstCBXModel;
    protected DataComboBoxModel _varCBXModel;
    /**
     * Created only once, and only if the function combo exists, from the manager's function list.
     */
    protected DefaultComboBoxModel _functionsModel;
	public CvtJTextArea		_edit;
	/**
	 * Set by any change to the text, cleared by copyToCtrl and by a successful semantic check;
	 * validPanel skips all checks while it is false.
	 */
	protected boolean		_editChg;
	
	/*
	 * areas for error information
	 */	
	protected ArrayListModel<String>	_errorModel;
	protected JList			_errorLst;
	public JButton			_bCancel;
	public JButton			_bEval;
	/**
	 * Its divider goes to 1.0 to hide the error list and to 0.33 to show it.
	 */
	protected CvtSplitPane	_splitter;
	protected double		_dividerLocation;

	//____________________________________________________________________________
	//
	//	FOR DATA COMMAND
	//____________________________________________________________________________
	public boolean	_TU;
	//____________________________________________________________________________
	//
	//	MOCA ONLY
	//____________________________________________________________________________	
    /**
     * Helper to pick line and character for errors
     */
    protected static HelpPattern _hSyntax = new HelpPattern(Pattern.compile("^line ([0-9]+) \\(char ([0-9]+)\\) : "), 1, 2);
    protected static HelpPattern _hEval   = new HelpPattern(Pattern.compile("^line ([0-9]+) "), 1, -1);
    /**
     * Set by the check that failed last, just before its messages are shown, so clicks in the
     * error list parse with the matching message format.
     */
    protected HelpPattern _curHelp = null;
    protected JComboBox _butSelectVar;
    protected JComboBox _butSelectCst;
    protected JComboBox _butSelectFcts;
    private CvtJPanel _varSelector; // var selector in east panel
    private CvtJPanel _cstSelector; // cst selector in east panel
    
    /**
     * Syntax helper
     */
    private MoK12HelpVerifySyntax _vSyntax = null;
    
    /**
     * Created lazily; copyToCtrl nulls it so each load of new content gets a fresh helper.
     */
    protected MoK12HelpVerifySyntax getVerifySyntaxHelper() {
    	if (_vSyntax == null)
    		_vSyntax = new MoK12HelpVerifySyntax();
    	return _vSyntax;
    }

	//____________________________________________________________________________
	//
	//	CONSTRUCTORS
	//____________________________________________________________________________		
	/**
	 * Constructor
	 * @param targetType : targetType (values in MokPetri)
	 */
	public QPanelEditCode(int targetType) {
		// No widgets are built here; doCreate must run before copyToCtrl, since copyToCtrl and
		// initSelectors use _edit and the combo boxes created there.
		super();
		//Don't need to docreate at this point
		setTargetType(targetType);
	}
	
	//____________________________________________________________________________
	//
	//	NEEDED PLUG FOR PETRI
	//____________________________________________________________________________	
	@Override
	public void doCreate()
	{
		// global layout
		setLayout(new java.awt.BorderLayout());

		// center from text area (edit) and error panel
		_edit = new CvtJTextArea(5, 30);
		_edit.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
		// Fires for programmatic changes too, including setText in copyToCtrl, which is why
		// copyToCtrl clears the flag after setting the text.
		_edit.getDocument().addDocumentListener
		(
			new DocumentListener()
			{
				//.......................................................
				// document modification status
				// => reseted in save / appli
				// => activated in cut/paste/type
				//.......................................................				
				@Override
				public void insertUpdate(DocumentEvent ev)
				{
					_editChg = true;
				}

				@Override
				public void removeUpdate(DocumentEvent ev)
				{
					_editChg = true;
				}

				@Override
				public void changedUpdate(DocumentEvent ev)
				{
					_editChg = true;
				}
			}
		);
		
		_errorModel = new ArrayListModel<String>();
		_errorLst   = new JList(_errorModel);
		_errorLst.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
		_errorLst.addListSelectionListener
		(
			new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent ev)
				{
					// Ignores intermediate events while the selection is still being dragged.
					if (ev.getValueIsAdjusting())
						return;

					JList lst = (JList)ev.getSource();
					int idx = lst.getSelectedIndex();
					// -1 means nothing is selected, for example after the list content is
					// replaced.
					if (idx < 0)
						return;

					String msg = _errorModel.get(idx);
					// Clicking a message moves the caret to the position that message names.
					displayError(msg);
				}
			}
		);

		_splitter = new CvtSplitPane(JSplitPane.VERTICAL_SPLIT, new CvtJScrollPane(_edit), new CvtJScrollPane(_errorLst));
		_splitter.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		_splitter.setOneTouchExpandable(true);
		add(_splitter, java.awt.BorderLayout.CENTER);

		// on east: all acceptable tools
		CvtJPanel butBox = new CvtJPanel(new java.awt.GridBagLayout());
		butBox.setBorder( BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResCvt.getString("GLOBAL_TOOLS") ) );
		int y = 0;
		//.................................................................................
		// syntactic verification
		//.................................................................................		
		JButton syntactic = new JButton(ResCvt.getString("GLOBAL_SYNTACTICAL"));
		syntactic.addActionListener
		   (
		    new ActionListener()
		    {
		    	@Override
				public void actionPerformed(ActionEvent ev)
		    	{
		    		// A null list makes verifySyntax show its errors itself; the error area is
		    		// cleared only when the check passes.
		    		if (verifySyntax(null))
		    			clearError();
		    	}
		    }
		);
		butBox.add(syntactic, new GBC(0, y++).setFill(java.awt.GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(0, 3, 3, 3));

		//.................................................................................
		// semantic verification + auto
		//.................................................................................
		JPanel pEval = new CvtJPanel();
		_bEval = new JButton(ResCvt.getString("GLOBAL_SEMANTIC"));
		_bEval.addActionListener(   new ActionListener() {
		    	@Override
				public void actionPerformed(ActionEvent ev) {
		    		// Same pattern as the syntax button, but a pass here also clears the
		    		// edit-changed flag inside verifySemantic.
		    		if (verifySemantic(null))
		    			clearError();                            
		    	}
		    }        );
		pEval.add(_bEval, new GBC(0, 0).setFill(java.awt.GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3, 3, 3, 3));

		//.................................................................................
		// UNDO
		//.................................................................................
		_bCancel = new JButton(ResIcon.getIcon("undo.gif"));
		_bCancel.addActionListener
		   (
		    new ActionListener()
		    {
		    	@Override
				public void actionPerformed(ActionEvent ev)
		    	{
		    		undo();
		    	}
		    }
		);
		pEval.add(_bCancel, new GBC(1, 0).setFill(java.awt.GridBagConstraints.HORIZONTAL).setWeight(30, 0).setInsets(3, 3, 3, 3));

		butBox.add(pEval, new GBC(0, y++).setFill(java.awt.GridBagConstraints.HORIZONTAL).setWeight(100, 0));
		butBox.add(createVarSelector(), new GBC(0, y++).setFill(java.awt.GridBagConstraints.HORIZONTAL).setWeight(100, 0));
		butBox.add(createCstSelector(), new GBC(0, y++).setFill(java.awt.GridBagConstraints.HORIZONTAL).setWeight(100, 0));
		JPanel others = createOtherSelector();
		// A null panel leaves the function row out; initSelectors likewise skips the function
		// model when _butSelectFcts is null.
		if(others != null) butBox.add(others, new GBC(0, y++).setFill(java.awt.GridBagConstraints.HORIZONTAL).setWeight(100, 0));
		
		add(butBox, java.awt.BorderLayout.EAST);		
	}
	
	@Override
	public void copyToCtrl()
	{
		clearError();		
		// Drops the cached syntax helper so the next check builds a new one.
		_vSyntax = null;
		
		//.............................................................................
		// refill data + reset document modification status
		//.............................................................................
		_edit.setText(_text);
		_edit.requestFocus();		
		// Must follow setText, whose document events have just set the flag.
		_editChg = false;
		// Resets the count so undo can only pop commands pushed while this content is loaded,
		// never older document commands.
		_nbrDocUndo = 0;
		refreshUndo();
		initSelectors();
		revalidate();
	}
	
	@Override
	public void copyFromCtrl() throws DialogException
	{
		// _text is stored before validation, so it holds the edited text even when an exception
		// below rejects it.
		_text = _edit.getText();

		//.....................................................................
		// Authorize EMPTY CODE
		//.....................................................................
		if (_text.isEmpty())
		{
			if (!_allowEmptycode)
				throw new DialogException(ResCvt.getString("GLOBAL_SYNTAX_ERROR"), _edit);
		}
		else
		{
			GRIFMessages msgs = new GRIFMessages();				
			// validPanel reports true at once if the text is unchanged since loading or since the
			// last successful semantic check.
			if (!validPanel(msgs))
			{
				if (msgs.containsErrors())
					throw new DialogException(msgs, _edit);

				// A failure with neither errors nor warnings, such as a user interrupt in the
				// semantic check, cancels quietly.
				if (!msgs.containsWarnings())
					throw new UserInterruptException(null, _edit);
				
			    String[] buttons = new String[] { ResCvt.getString("GLOBAL_CONTINUE"), ResCvt.getString("GLOBAL_CANCEL")};
			    int res = CvtOptionPane.showOptionDialog(this, msgs.getMessages(), ResCvt.getString("GLOBAL_WARNING"),
			    										JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
			    										null, buttons, buttons[0]);
			    // Only the second button (index 1) aborts; any other result, closing the dialog
			    // included (-1), keeps the text.
			    if (res == 1)
			    	throw new UserInterruptException(null, _edit);
			}
		}
	}
	
	//____________________________________________________________________________
	//
	//	OPTION BOX CALL
	//____________________________________________________________________________	
	/**
	 * On click cancel
	 */
	@Override
	public void onCancel()
	{
		// Reverts the commands collected by this panel's semantic checks.
		undo();
	}

	@Override
	public void init(String txt, Document doc, CmdArray cmds)
	{
		// Only stores the values; nothing is shown until copyToCtrl.
		_text		= txt;
		_doc		= doc;
		_interCmds	= cmds;
	}
	
	@Override
	public void setAllowedEmptyCode(boolean allowedEmptyCode) {
		_allowEmptycode = allowedEmptyCode;
	}

	@Override
	public void setText(String text) {
		// Takes effect in the editor only at the next copyToCtrl.
		_text = text;
	}
	
	@Override
	public String getText() {
		return _text;
	}

	@Override
	public CmdArray getCommands() {
		return _interCmds;
	}

	@Override
	public void setTargetType(int targetType) {
		_targetType = targetType;
	}
	
	 /**
     * init various model for the selector/Completion
     */
    protected void initSelectors()
    {
        DataManager docMng = _doc.getLogicalManager();
        // cst
        if (_cstCBXModel == null)
        {
            _cstCBXModel = new DataComboBoxModel(docMng, 101);
            _butSelectCst.setModel(_cstCBXModel);
        }
        // Rebinding keeps the combo on the current document's data after the panel is reused with
        // another document.
        if (_cstCBXModel.getDataManager() != docMng)
            _cstCBXModel.setManager(docMng);
        // var
        if (_varCBXModel == null)
        {
            _varCBXModel = new DataComboBoxModel(docMng, 100);
            _butSelectVar.setModel(_varCBXModel);
        }
        if (_varCBXModel.getDataManager() != docMng)
            _varCBXModel.setManager(docMng);

        // functions
        if(_functionsModel == null && _butSelectFcts != null) {
            // The function list requires the logical manager to be a Moca12ManagerEx; any other
            // type makes this cast throw.
            Moca12ManagerEx mocaManager = (Moca12ManagerEx)_doc.getLogicalManager();
            List<MocaFunction> functs = mocaManager.getMocaFunctions();
            
            _functionsModel = new DefaultComboBoxModel(functs.toArray());
            _butSelectFcts.setModel(_functionsModel);
              
            // Tooltips are matched to combo items by index, so this list is built in the same
            // order as functs.
            ArrayList<String> functToolTips = new ArrayList<String>();
            for (MocaFunction mocaFunction : functs){
            	functToolTips.add(mocaFunction.getDesc());
            }

            _butSelectFcts.setRenderer(new TooltipComboBoxRenderer(functToolTips));
        }      

        // if/while functions only for condition target type
        QTextCompletionProvider provider = QTextCompletionProvider.getInstance();
        provider.setDocument(_doc);
        provider.withIfWhileFunc(7 == _targetType);
        CvtTextComponentFactory.setAutoCompletionManager(_edit, provider);
        CvtTextComponentFactory.setToolTipManager(_edit, _doc.getLogicalManager());
    }    
    
    
    /**
     * var selector
     */
    protected JPanel createVarSelector(){
        _varSelector = new CvtJPanel(new GridBagLayout());
        _varSelector.setBorder(new CompoundBorder(new TitledBorder(ResCvt.getString("GLOBAL_VARIABLES")), new EmptyBorder(0,0,0,0) ));
        JButton addButton = new JButton("<=");
        addButton.addActionListener(new ActionListener()
        {
	    	@Override
			public void actionPerformed(ActionEvent evt)
            {                
                Object selected = _butSelectVar.getSelectedItem();
                if(selected != null)
                {
                    // Replaces the current selection, or inserts at the caret, with the item's
                    // text plus a trailing space.
                    _edit.replaceSelection(selected.toString()+" ");
                    requestTextFocus();                
                }
            }	    
        });
        addButton.setBorder(new EmptyBorder(0,0,0,0));
        _varSelector.add(addButton, new GBC(0, 0).setFill(java.awt.GridBagConstraints.VERTICAL).setWeight(0, 0).setAnchor(java.awt.GridBagConstraints.SOUTHWEST));        
        
		_butSelectVar = new JComboBox();		
		_varSelector.add(_butSelectVar, new GBC(1, 0).setFill(java.awt.GridBagConstraints.HORIZONTAL).setAnchor(java.awt.GridBagConstraints.SOUTHEAST));
        return _varSelector;
    }

    /**
     * cst selector
     */
    protected JPanel createCstSelector(){          
        _cstSelector = new CvtJPanel(new GridBagLayout());
        _cstSelector.setBorder(new CompoundBorder(new TitledBorder(ResCvt.getString("GLOBAL_CONSTANTS")), new EmptyBorder(0,0,0,0) ));
        JButton addButton = new JButton("<=");
        addButton.addActionListener(new ActionListener()
        {
	    	@Override
			public void actionPerformed(ActionEvent evt)
            {                
                Object selected = _butSelectCst.getSelectedItem();
                if(selected != null)
                {
                    _edit.replaceSelection(selected.toString()+" ");
                    requestTextFocus();
                }
            }        
        });
        addButton.setBorder(new EmptyBorder(0,0,0,0));
        _cstSelector.add(addButton, new GBC(0, 0).setFill(java.awt.GridBagConstraints.VERTICAL).setWeight(0, 0).setAnchor(java.awt.GridBagConstraints.SOUTHWEST));
        
        _butSelectCst = new JComboBox();        
        _cstSelector.add(_butSelectCst, new GBC(1, 0).setFill(java.awt.GridBagConstraints.HORIZONTAL).setAnchor(java.awt.GridBagConstraints.SOUTHEAST));
        return _cstSelector;
    }    
    
    /**
     * function selector
     */
    protected JPanel createOtherSelector(){
    	JPanel panel = new CvtJPanel(new GridBagLayout());
    	panel.setBorder(new CompoundBorder(new TitledBorder(ResMoca.getString("GLOBAL_FUNCTIONS")), new EmptyBorder(0,0,0,0) ));
        JButton addButton = new JButton("<=");
        addButton.addActionListener(new ActionListener()
        {
    	    		@Override
					public void actionPerformed(ActionEvent evt)
                    {
                        Object selected = _butSelectFcts.getSelectedItem();
                        // Functions write their own call text; any other item gets "()" appended,
                        // so an item "abs" would insert "abs() ".
                        if(selected instanceof MocaFunction) {
                        	MocaFunction func = (MocaFunction) selected;
                          _edit.replaceSelection(func.writeMocaFunction() +  " ");
                          requestTextFocus(); 
                        } else if(selected != null) {
                        	_edit.replaceSelection(selected.toString() +  "() ");
                          requestTextFocus(); 
                        }
                    }        
        });
        addButton.setBorder(new EmptyBorder(0,0,0,0));
        panel.add(addButton, new GBC(0, 0).setFill(java.awt.GridBagConstraints.VERTICAL).setWeight(0, 0).setAnchor(java.awt.GridBagConstraints.SOUTHWEST));
        
        _butSelectFcts = new JComboBox();        
        panel.add(_butSelectFcts, new GBC(1, 0).setFill(java.awt.GridBagConstraints.HORIZONTAL).setAnchor(java.awt.GridBagConstraints.SOUTHEAST));
        return panel;
    }
    
    /**
     * Request focus for data edition (called externally)
     */
	@Override
	public void requestTextFocus()
    {
        // Guards calls made before doCreate has built the text area.
        if(_edit != null) _edit.requestFocus();
    }	 
	
	//____________________________________________________________________________
	//
	//	VALIDATION
	//____________________________________________________________________________
	protected boolean verifySyntax(GRIFMessages msgs) {
		// With msgs null, errors are shown in the list; otherwise they are appended to msgs.
		// Success does not touch the edit-changed flag.
		MoK12HelpVerifySyntax syntaxHelper = getVerifySyntaxHelper();
		syntaxHelper.setCode(_edit.getText());
		syntaxHelper.setTarget(_targetType);
		try {								
			MoKSimulator.verifyCode(syntaxHelper);
			return true;
		}
		catch (MocaException me)
		{
			// Set before displayErrors so the "line N (char M) : " format is used to locate the
			// messages.
			_curHelp = _hSyntax;
			GRIFMessages locmsgs = QVerifyHelper.getMessages(me.getMessage());
			if (msgs == null)
				displayErrors(locmsgs);
			else
				msgs.addMessages(locmsgs);
			return false;
		}
	}
		
	protected boolean verifySemantic(GRIFMessages msgs) {
		DataManager mng = _doc.getLogicalManager();
		FormatLogsVerifyHelper helper = mng.getSyntaxVerifyHelper();

		// Collects the commands the semantic check creates; the finally block hands them to
		// addCmds even when the check throws, and addCmds drops them if they have no effect.
		CmdArray cmds = new CmdArray(_doc);
		try
		{
			helper.verifySyntax(mng, cmds, false, _targetType, _TU, _edit.getText());
		}
		catch (GrifException me)
		{
			_curHelp = _hEval;
			GRIFMessages locMsgs = QVerifyHelper.getMessages(me.getMessage());
			if (msgs == null) {
				displayErrors(locMsgs);
				return false;
			}
			msgs.addMessages(locMsgs);
			return false;
		}
		finally {
			addCmds(cmds);
		}

		//____________________________________________________________________________
		//
		// user interrupt
		//____________________________________________________________________________
		if (helper.getUserInterrupt())
			return false;

		//__________________________________________________________________________
		//
		//	remise a false pour eviter revalidation
		//__________________________________________________________________________
		_editChg = false;
		// Cleared only after a pass without user interrupt, so the next validPanel does not repeat
		// both checks on the same text.
		return true;
	}
	
	@Override
	public boolean validPanel(GRIFMessages msgs)
	{		
		if (_editChg)
		{	
			// Syntax runs first, so the semantic check only ever sees code that parses.
			if (!verifySyntax(msgs))
				return false;
			
			return verifySemantic(msgs);
		}	
		return true;
	}

	//____________________________________________________________________________
	//
	//	UNDO
	//____________________________________________________________________________	
	private void refreshUndo()
	{
		// With a command array, undo is enabled while it holds commands; otherwise only while this
		// panel has pushed steps and the document can still undo.
		if (_interCmds != null)
			_bCancel.setEnabled(_interCmds.sizeOfCmds() > 0);
		else
			_bCancel.setEnabled(_nbrDocUndo > 0 && _doc.isCommandUndoPossible());
	}

	/**
	 * Number of commands this panel pushed onto the document's undo stack since the last
	 * copyToCtrl.
	 */
	protected int _nbrDocUndo = 0;

	protected void addCmds(Command cmd)
	{
		// Skipping no-effect commands keeps a check that changed nothing from enabling undo.
		if (cmd.noEffect())
			return;
		
		if (_interCmds != null)
			_interCmds.add(cmd);
		else
		{
			_doc.addCommandUndo(cmd);
			_nbrDocUndo++;
		}

		refreshUndo();
	}
	
	protected void undo()
	{
		if (_interCmds != null)
		{
			// One click reverts every collected command, then empties the array so they are not
			// reverted twice.
			_interCmds.undo();
			_interCmds.clear();
		}
		else if (_nbrDocUndo > 0 && _doc.isCommandUndoPossible())
		{
			
			// One click pops one document step and lowers the count, stopping once every step
			// pushed by this panel is gone.
			_doc.selectedUndo();
			_nbrDocUndo--;
		}
			
		refreshUndo();
	}

	//____________________________________________________________________________
	//
	//	GESTION ERRORS
	//____________________________________________________________________________		
	protected void clearError()
	{
		// 1.0 moves the divider to the bottom, hiding the error list.
		_splitter.setDividerLocation(1.0);
		_errorModel.clear();
	}

	protected void displayErrors(GRIFMessages msgs)
	{
		// Leaves the top third to the editor and the rest to the error list.
		_splitter.setDividerLocation(0.33);
		List<String> mocaMsgs = new ArrayList<String>();
		for (GRIFMessage msg:msgs) {
			mocaMsgs.add(msg.getMessage());
		}
		_errorModel.setList(mocaMsgs);

		//.................................................................................
		// walk errors and select the first one that can be located
		//.................................................................................		
		int selLine = -1;
		for (int i = 0; i < mocaMsgs.size(); i++)
		{
			// Only the first message that matches _curHelp moves the caret; later ones are still
			// listed. Selecting it in the list calls displayError again for the same message
			// through the selection listener.
			if (selLine == -1)
			{
				// display first error
				if (displayError(mocaMsgs.get(i)))
					selLine = i;
			}
		}

		if (selLine != -1)
			_errorLst.setSelectedIndex(selLine);
	}

	protected boolean displayError(String tok)
	{
		// Returns false when the message does not match, so displayErrors tries the next message.
		Matcher match = _curHelp._pattern.matcher(tok);
		if (!match.find())
			return false;

		if (_curHelp._charPos >= 0)
		{
			int pos = Integer.parseInt(match.group(_curHelp._charPos));
			_edit.requestFocusInWindow();
			_edit.setCaretPosition(pos);
			return true;
		}

		if (_curHelp._linePos >= 0)
		{
			int line = Integer.parseInt(match.group(_curHelp._linePos));
			_edit.requestFocusInWindow();
			// Selects from the start of the given line up to the start of the next one.
			int begin = _edit.getPositionOfLine(line);
			_edit.setCaretPosition(begin);
			int end   = _edit.getPositionOfLine(line + 1);
			_edit.moveCaretPosition(end);
			return true;			
		}
		
		return false;
	}
}
