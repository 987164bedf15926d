/*
 * Property dialog for a Petri net transition, built as a tabbed panel under the name/ID panel of
 * the base editor. The public fields hold the values being edited. copyToCtrl pushes them into the
 * controls, and copyFromCtrl validates the controls and writes them back. Validation failures are
 * raised as DialogException tied to a component, and displayDialogException uses that component to
 * reveal the right tab and caret. init must run before copyToCtrl, because the manager, logical
 * and command array it stores are handed to every code editor, law panel and syntax check. One
 * code editor dialog is shared by the amnesia and priority "..." buttons, and each button reloads
 * it with its own field text.
 */
package Petri12.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameID;
import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Moca.CodeDialog;

import Petri.Res.ResPetri;

import Petri12.Doc.QLogTrans;
import Petri12.MoK12LawPanel;
import Petri12.Res.ResPetri12;
import Petri12.Tables.QPanelEditCode;

import Util.BoxDialog.BoxDialog;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Exception.UserInterruptException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.ToggleBorderLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.text.JTextComponent;

/**
 * Edits one transition; callers read and write the public fields around the dialog's copy cycle.
 */
public class QBoxPropTransition extends BoxEditLogNameID {

    // Sauvegarde
	/** state of memory checkbox */
    public boolean mem;
    /** history of transition temporal firing */
    public boolean hst;
    /** private transition state of the transition */
    public boolean priv;
    /** histogramm of the result frequency */
    public boolean specifRes;
    /** can the delay law be modified by set/AL instruction */
    public boolean dyn;
    /** Logical (msg in)*/
    public String msgIn;
    /** Logical (msg out) */
    public String msgOut;
    /** Priority value of transition in reseau */
    public String prio;
    /** amnesia expression */
    public String keepmem;
    /** Controler for equi probability in group fire selection */
    public String equi;
    /** Description of function of transition*/
    public String desc;
    /** Law used in the control scheme in the delay dialog */
    public Law delay;
    /** Law used in the control scheme in the fire dialog */	
	public Law fire;
	/** sequential evaluation of transition affectations msg out */
    public boolean seq;
    /**
     * Stored as 1 when the limit-fire box is checked and 0 otherwise; copyToCtrl treats only the
     * value 1 as checked.
     */
    public long limit;

    private CvtJTextField _prio;
    private CvtJTextField _keepMemory;
    private JTabbedPane _ctrlTab;
    private MoK12LawPanel _ctrlLaw;
    private MoK12LawPanel _ctrlFire;
    private JCheckBox _mem;
    private JCheckBox _hst;
    private JCheckBox _seq;
    private JCheckBox _limit;
    private JCheckBox _equiprob;
    private JCheckBox _dyn;
    private QPanelEditCode _msgIn;
    private QPanelEditCode _msgOut;
    /**
     * Single code editor shared by the amnesia and priority helper buttons and reset in
     * copyToCtrl; built with target type 1, the same target used when checking those two fields.
     */
    private QPanelEditCode _memAndPrioEditorPanel;
    private CvtJTextArea _descArea;
    /**
     * Modal wrapper around _memAndPrioEditorPanel; DoModal returning true means the edited text
     * should be taken back.
     */
    private CodeDialog _memAndPrioBox;
    private JCheckBox _specifResult;
    /**
     * Extra commands received in init and passed to every code editor and to the syntax checker.
     */
    private CmdArray _cmds;

    public QBoxPropTransition(javax.swing.JFrame parent) {
        super(parent);
    }

    /**
     * Init Transition panel
     *
     * @param log : reseau logical where transition is placed
     * @param mng : logical transition data manager
     */
    public void init(Logical log, DataManager mng, CmdArray otherCmds) {
        // These must be set before copyToCtrl, which passes _mng, _cmds and _log into the editors
        // and law panels.
        _log = log;
        _mng = mng;
        _cmds = otherCmds;
    }

    /**
     * Builds the six tabs in order: delay, fire, guards, affectations, description, other; the tab
     * index found by selectedTab follows this order.
     */
    protected JComponent createPanel() {
        _ctrlTab = new JTabbedPane();
        _ctrlTab.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // code editor for memory amnesia and initial priority
        _memAndPrioEditorPanel = new QPanelEditCode(1);
        // Both helper buttons open this same dialog, so each one reinitialises the panel with its
        // own field text before showing it.
        _memAndPrioBox = new CodeDialog(this, _memAndPrioEditorPanel);

        //TIMING AND RANDOM
        CvtJPanel delayPanel = new CvtJPanel();
        // The delay law panel is bound to the "Delay12" law manager; the fire panel below uses
        // "Fire12".
        _ctrlLaw = new MoK12LawPanel(LawManager.getManager("Delay12"));
        _ctrlLaw.doCreate();
        _ctrlLaw.setBorder(BorderFactory.createEtchedBorder());
        _ctrlLaw.putClientProperty("CVT_HELP_KEY", "Reseau.Parametrage.Trans.Delai");
        int yDelay = 0;
        delayPanel.add(_ctrlLaw, new GBC(0, yDelay++).setFill(GBC.BOTH));
        
        // Memory
        _mem = new JCheckBox(ResPetri12.getString("DLG_TRANS_MEMORY"), false);
        // Checked by default until copyToCtrl sets it from mem.
        _mem.setSelected(true);
        _keepMemory = new CvtJTextField();
        _keepMemory.setPreferredSize(new Dimension(80, 27));
        CvtJPanel panelAmnesia = new CvtJPanel();
        panelAmnesia.add(new CvtJLabel(ResPetri12.getString("DLG_TRANS_AMNESIA")),
        				 new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0));
        panelAmnesia.add(_keepMemory, new GBC(1, 0).setFill(GBC.BOTH).setAnchor(GBC.WEST).setWeight(100, 100).setInsets(5));
        
        JButton memHelper = new JButton("...");
        memHelper.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // configure special code editor panel
                _memAndPrioEditorPanel.init(
             		   _keepMemory.getText(),
             	   	   Appl.getAppl().getDocument(),
             	   	   _cmds);
                // Only an accepted dialog overwrites the amnesia field; cancelling leaves it
                // unchanged.
                if (_memAndPrioBox.DoModal()) {
                    _keepMemory.setText(_memAndPrioEditorPanel.getText());
                }
            }
        });
        // assemblage
        panelAmnesia.add(memHelper,
                		 new GBC(2, 0).setFill(GBC.NONE).setWeight(0, 0).setInsets(0,5,0,0));
        ToggleBorderLayout borderMem = new ToggleBorderLayout();
        JPanel panelMem = new JPanel(borderMem);
        ToggleBorderLayout.configureEX(panelMem, _mem, panelAmnesia, 1, true);
        
        delayPanel.add(panelMem, new GBC(0, yDelay++)
        								.setAnchor(GBC.WEST)
        								.setFill(GBC.HORIZONTAL)
        								.setWeight(100, 0).setInsets(2));
        // Dynamic
        _dyn = new JCheckBox(ResPetri12.getString("DLG_TRANS_DYNAMIC"), false);
        _dyn.setToolTipText(ResPetri12.getString("DLG_TRANS_DYNAMIC_TOOLTIP"));
        
        // yDelay is not incremented because this is the last row of the delay tab.
        delayPanel.add(_dyn, new GBC(0, yDelay).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0)
        								   .setInsets(5, 7, 5, 5));
        _ctrlTab.addTab(ResPetri.getString("GLOBAL_DELAY"), delayPanel);

        //FIRING               
        CvtJPanel firePanel = new CvtJPanel();
        int yFire = 0;

    	JPanel prioPanel = new CvtJPanel();
    	// Priority
        JLabel prioLbl = new JLabel(ResPetri12.getString("DLG_TRANS_PRIORITY"));
	    _prio = new CvtJTextField(6);
    	prioPanel.add(prioLbl, new GBC(0, 0).setInsets(0, 5, 0, 5).setAnchor(GBC.WEST));
    	prioPanel.add(_prio, new GBC(1, 0).setFill(GBC.HORIZONTAL).setInsets(0, 5, 0, 5));
    	// Help button
    	JButton prioHelper = new JButton("...");
    	prioHelper.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    	prioHelper.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // configure special code editor panel
                _memAndPrioEditorPanel.init(
                		   _prio.getText(),
                		   Appl.getAppl().getDocument(), 
                      	   _cmds);
                // Same flow as the amnesia button, but the accepted text goes into the priority
                // field.
                if (_memAndPrioBox.DoModal()) {
                    _prio.setText(_memAndPrioEditorPanel.getText());
                }
            }
        });
    	// assembly
    	prioPanel.add(prioHelper, new GBC(2, 0).setFill(GBC.NONE).setInsets(0, 5, 0, 5).setWeight(0, 0));
        
        // Fire tab rows are priority 0, limit 1, equiprobability 2 and fire law 3; the law panel
        // is added after the tab is registered, which works because the tab holds the same panel
        // object.
        firePanel.add(prioPanel, new GBC(0, yFire++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(10, 5, 5, 5).setFill(GBC.HORIZONTAL));
        // Limit fire
        _limit = new JCheckBox(ResPetri12.getString("DLG_TRANS_LIMIT_FIRE"), false);
        firePanel.add(_limit, new GBC(0, yFire++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(5));
        // Equiprobability
        _equiprob = new JCheckBox(ResPetri12.getString("DLG_TRANS_EQUIPROBA"), false);
        firePanel.add(_equiprob, new GBC(0, yFire++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(5));
        _ctrlTab.addTab(ResPetri.getString("GLOBAL_FIRE"), firePanel);
        // Fire law
        _ctrlFire = new MoK12LawPanel(LawManager.getManager("Fire12"));
        _ctrlFire.doCreate();
        _ctrlFire.setBorder(BorderFactory.createEtchedBorder());
        _ctrlFire.putClientProperty("CVT_HELP_KEY", "Reseau.Parametrage.Trans.Tir");
        firePanel.add(_ctrlFire, new GBC(0, yFire++).setFill(GBC.BOTH));

        // INHIBITOR GUARDS
        JPanel inPanel = new JPanel();
        inPanel.putClientProperty("CVT_HELP_KEY", "Reseau.Parametrage.Trans.Garde");
        inPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        inPanel.setLayout(new BorderLayout());
        JLabel lblGuards = BoxDialog.createLabel(ResPetri.getString("GLOBAL_GUARDS"));
        inPanel.add(lblGuards, BorderLayout.NORTH);
        // The guard editor uses code target type 2; affectations use 4, or 7 when sequential mode
        // is on.
        _msgIn = new QPanelEditCode(2);
        _msgIn.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        _msgIn.doCreate();
        inPanel.add(_msgIn, BorderLayout.CENTER);
        _ctrlTab.addTab(ResPetri.getString("GLOBAL_GUARDS"), inPanel);

        // Affectations
        JPanel outPanel = new JPanel();
        outPanel.putClientProperty("CVT_HELP_KEY", "Reseau.Parametrage.Trans.Affect");
        outPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        outPanel.setLayout(new BorderLayout());
    	
        _seq = new JCheckBox(ResPetri12.getString("DLG_TRANS_SEQUENTIAL"), false);
        outPanel.add(_seq, BorderLayout.NORTH);
        _msgOut = new QPanelEditCode(4);
        _msgOut.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        _msgOut.doCreate();
        outPanel.add(_msgOut, BorderLayout.CENTER);
        
		_ctrlTab.addTab(ResPetri.getString("GLOBAL_AFFECTS"), outPanel);
        
	    // Keeps the affectation editor's target type in step with the sequential box while the
	    // dialog is open; copyToCtrl applies the same 7/4 mapping from seq.
	    _seq.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_seq.isSelected()) {
                	_msgOut.setTargetType(7);
                } else {
                	_msgOut.setTargetType(4);
                }
            }
        });
         
        // Description
        _descArea = new CvtJTextArea();
        _ctrlTab.addTab(ResPetri12.getString("GLOBAL_DESCRIPTION"), new JScrollPane(_descArea));

        // Other
        JPanel otherPanel = new CvtJPanel();
        otherPanel.putClientProperty("CVT_HELP_KEY", "Reseau.Parametrage.Trans.Autre");
        otherPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        int y = 0;
        _hst = new JCheckBox(ResPetri12.getString("DLG_TRANS_HISTO"), false);
        otherPanel.add(_hst, new GBC(0, y++).setAnchor(GBC.NORTHWEST).setWeight(100, 0).setInsets(5));
        _specifResult = new JCheckBox(ResPetri12.getString("DLG_TRANS_SPECIF_RESULT_FREQ"));
        // A vertical weight of 100 on the last row takes the spare height, which keeps both
        // checkboxes at the top.
        otherPanel.add(_specifResult, new GBC(0, y++).setAnchor(GBC.NORTHWEST).setWeight(100, 100).setInsets(5));
        _ctrlTab.addTab(ResPetri12.getString("DLG_TRANS_OTHER"), otherPanel);

        return _ctrlTab;
    }

    @Override
    protected void doCreate() {
        // Name
        JComponent pName = super.createPanel();
        pName.setBorder(BorderFactory.createEmptyBorder(10, 15, 0, 15));
        classicInit(pName, createPanel());
    }

    @Override
    public String getJavaHelpID() {
        return "Reseau.Parametrage.Trans";
    }

    protected static int parsePos(String msg) {
        Pattern pattern = Pattern.compile("^line [0-9]+ \\(char ([0-9]+)\\) : ");
        if (pattern == null) {
            return -1;
        }
        Matcher match = pattern.matcher(msg);
        if (match.find() == false) {
            return -1;
        }
        String str = match.group(1);
        return Integer.parseInt(str);
    }

    /**
     * Selects the first tab whose content contains src; if no tab contains it, the current
     * selection stays.
     */
    protected void selectedTab(Component src) {
        for (int i = 0; i < _ctrlTab.getTabCount(); i++) {
            Component c = _ctrlTab.getComponentAt(i);
            if (SwingUtilities.isDescendingFrom(src, c) == true) {
                _ctrlTab.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * The tab is revealed and focused before anything else, so even a user interrupt leaves the
     * offending field visible. Only then is the caret moved and the message shown.
     */
    protected void displayDialogException(DialogException exc) {
        Component src = exc.getSrc();
        if (src != null) {
            selectedTab(src);
            src.requestFocus();
        }
        if (exc instanceof UserInterruptException) {
            // Interrupts come from a cancelled warning and carry no message, so no error box is
            // shown.
            return;
        }
        if (src != null && src instanceof JTextComponent) {
            int pos = parsePos(exc.getMessage());
            // The caret moves only when the message carries a parsable position and the source is
            // a text component.
            if (pos != -1) {
                ((JTextComponent) src).setCaretPosition(pos);
            }
        }        
        if (exc.getMessage() != null) {
            CvtOptionPane.showMessageDialog(this, exc.getMessage(), ResCvt.getString("GLOBAL_ERROR"), 
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    protected void copyToCtrl() {
        super.copyToCtrl();
        // The current application document is given to each code editor for its context.
        Document doc = Appl.getAppl().getDocument();
        // Inhibitors
        _msgIn.init(msgIn, doc, _cmds);
        _msgIn.copyToCtrl();
        // Affectations
        _msgOut.init(msgOut, doc, _cmds);
        // This mirrors the sequential checkbox listener so the editor starts with the target type
        // that matches the stored seq.
        _msgOut.setTargetType(seq ? 7 : 4);
        _msgOut.copyToCtrl();
        // Code editor panel
        _memAndPrioEditorPanel.init("", doc, _cmds);
        // Law
        _ctrlLaw.init(_mng, _cmds, delay, _log);
        _ctrlLaw.copyToCtrl();
        _ctrlFire.init(_mng, _cmds, fire, _log);
        _ctrlFire.copyToCtrl();
        // Other
        _hst.setSelected(hst);
        _mem.setSelected(mem);
        _dyn.setSelected(dyn);
        // Memory amnesia
    	CvtTextComponentFactory.init(_keepMemory, _mng);
        _keepMemory.setText(keepmem);
        // Priority
    	CvtTextComponentFactory.init(_prio, _mng);
        _prio.setText(prio);
        _seq.setSelected(seq);
        // Any stored value other than 1 shows the box unchecked.
        _limit.setSelected(limit == 1);
        // Any non-empty equi string checks the box; copyFromCtrl writes back only "1" or "".
        _equiprob.setSelected(equi.length() > 0);        
        _specifResult.setSelected(specifRes);
        // Description
        _descArea.setText(desc);
        CvtTextComponentFactory.setAutoCompletionManager(_descArea, _mng, 4, "Desc"); 
    }

    @Override
    protected void copyFromCtrl() throws DialogException {
        // The editors are read first so their texts are current for the semicolon check. Then the
        // laws are read, then priority and amnesia are verified, and the public fields are
        // assigned last. seq, however, is assigned before the checks, so it changes even if a
        // later step throws.
        super.copyFromCtrl();
        _msgOut.copyFromCtrl();
    	_msgIn.copyFromCtrl();        
    	seq = _seq.isSelected();
        // Check sequence code validity
        String affect = _msgOut.getText();
        // Empty or whitespace-only affectation code skips the separator check.
        if (affect.trim().length() > 0) {
	        // Determine if code is sequential or not 
	        if (seq && affect.contains(";") == false) {
	        	// No semi colon in affect code 
	        	int res = CvtOptionPane.showConfirmDialog(this,
	                    					ResPetri12.getString("DLG_MSG_TRANS_SEQ_WITHOUT_SEMICOL"), 
	                    					ResPetri.getString("GLOBAL_AFFECTS"), 
	                    					JOptionPane.YES_NO_OPTION);
	            // Answering no keeps the text as typed and lets saving continue.
	            if (res == JOptionPane.YES_OPTION) {
	                // Replace all , by ;
	              _msgOut.setText(QLogTrans.replaceCommaForCode(affect));
	            }
	        } else if (seq == false && affect.contains(";")) {
	            int res = CvtOptionPane.showConfirmDialog(this,
	                    							ResPetri12.getString("DLG_MSG_TRANS_PARA_WITH_SEMICOL"), 
	                    							ResPetri.getString("GLOBAL_AFFECTS"), 
	                    							JOptionPane.YES_NO_OPTION);
	            if (res == JOptionPane.YES_OPTION) {
	                // Replace all ; by ,
	               _msgOut.setText(QLogTrans.replaceSemiColumn(affect));
	            }
	        }
        }
        
        // Law
        _ctrlLaw.copyFromCtrl();
        _ctrlFire.copyFromCtrl();
        
        // A DialogException from either check stops the copy before any public field below is
        // changed.
        verifyPrio();       
        verifyAmnesia();
        
        msgIn = _msgIn.getText();
        msgOut = _msgOut.getText();
        delay = _ctrlLaw.getLaw();
        fire = _ctrlFire.getLaw();
        hst = _hst.isSelected();
        mem = _mem.isSelected();
        keepmem = _keepMemory.getText();
        prio = _prio.getText();
        // Encodes the checkbox as 1 or 0 for the long field.
        limit = _limit.isSelected() ? 1 : 0;
        equi = _equiprob.isSelected() ? "1" : "";
        dyn = _dyn.isSelected();
        specifRes = _specifResult.isSelected();
        desc = _descArea.getText();
    }

    /**
     * The priority must be non-empty; an empty field fails here before the syntax checker is
     * reached.
     */
    protected void verifyPrio() throws DialogException {
        String txt = _prio.getText();
        if (txt.isEmpty()) {
            throw new DialogException(ResCvt.getString("VERIFY_DEFINE_EMPTY"), _prio);
        }
        verifyComponent(_prio, txt, 1);
    }

    /**
     * Unlike the priority, an empty amnesia expression is passed straight to the syntax checker.
     */
    protected void verifyAmnesia() throws DialogException {
        String txt = _keepMemory.getText();
        verifyComponent(_keepMemory, txt, 1);
    }
    
    /**
     * Checks code against the manager's syntax helper with the given target type. Errors become a
     * DialogException on comp. Warnings ask the user to continue or cancel. Any other
     * GrifException, or an interrupt flag set on the helper, becomes a UserInterruptException on
     * comp.
     */
    private void verifyComponent(Component comp, String code, int target) throws DialogException {
    	FormatLogsVerifyHelper verifyHelper = _mng.getSyntaxVerifyHelper();
        try {
            verifyHelper.verifySyntax(_mng, _cmds, false,
            						  target, false, code);
        } catch (GrifException e) {
            if (e.containsErrors()) {
                throw new DialogException(e, comp);
            }  
            // Warnings: ask user 
            if (e.containsWarnings()) {
                String[] buttons = {ResCvt.getString("GLOBAL_CONTINUE"), ResCvt.getString("GLOBAL_CANCEL")};
                int res = CvtOptionPane.showOptionDialog(this, e.getMessage(),  
                        ResCvt.getString("GLOBAL_WARNING"),
                        javax.swing.JOptionPane.YES_NO_OPTION,
                        javax.swing.JOptionPane.WARNING_MESSAGE,
                        null,
                        buttons,
                        buttons[0]);
                // Index 1 is the Cancel button; Continue (0) or closing the box (-1) accepts the
                // warnings.
                if (res == 1) {
                    throw new UserInterruptException(null, comp);
                }
                // Returning here skips the helper's interrupt-flag check below.
                return;
            } else {
                // Should be caught before ...
                throw new UserInterruptException(null, comp);
            }
        }
        // Covers the case where the checker finished without throwing but recorded that the user
        // interrupted it.
        if (verifyHelper.getUserInterrupt()) {
            throw new UserInterruptException(null, comp);
        }
    }
}
