/*
 * Edits one component in a dialog box. doCreate builds a left column (existing component,
 * identification and configuration panels) and a right column of optional panels that subclasses
 * supply, and it records each panel in _silPanels. The caller must set _mng, _log and _cmds before
 * copyToCtrl, which points every panel at that shared data and loads it. copyFromCtrl checks all
 * panels into a fresh command array; if any check fails it undoes those commands and throws,
 * otherwise it saves the panels and appends the commands to _cmds. onCancel undoes _cmds.
 */
package SIL.Ihm.SComp.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;

import SIL.Doc.SLogComponent;
import SIL.Ihm.SComp.ExistingCompPanel;
import SIL.Ihm.SComp.IdentificationPanel;
import SIL.Ihm.UI.CmdRegisterForBoxWithResfresh;
import SIL.Ihm.UI.SILPanel;
import SIL.Ihm.UI.WithUpdateLog;
import SIL.SComponentType;

import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;

/**
 * Boite de dialogue de définition les identifier et parametre d'un composant.
 */
public abstract class SBoxEditComponent extends BoxDialogEXPanel implements WithUpdateLog {

	/**
	 * The caller must set these three before copyToCtrl, whose asserts check all of them.
	 */
	public DataManager _mng;
	public SLogComponent _log;
	public CmdArray _cmds;
	
	protected ExistingCompPanel _existingCompPanel;
	protected IdentificationPanel _identificationPanel;
	protected SILPanel _cfgPanel;	
	protected SILPanel _testPanel;
	protected SILPanel _cfgAdvandedPanel;
	private SILPanel _advancedPartialTestsPanel;
	/**
	 * Holds every panel that doCreate created; as a hash set, the loops below visit the panels in
	 * no particular order, not in layout order.
	 */
	protected Set<SILPanel> _silPanels = new HashSet<SILPanel>();	

	protected abstract SComponentType[] getInstruments();
	protected abstract SILPanel createConfigPanel();
	protected abstract SILPanel createConfigAdvancedPanel();
	protected abstract SILPanel createTestPanel();
	protected abstract SILPanel createTestPartialPanel();
	
	/** Constructeur. */
	public SBoxEditComponent() {
		
	}

	public void refreshUI() {
		for(SILPanel panel:_silPanels)
			panel.refreshUI();
	}
	
	/** Rafraichir l'affichage du panel par rapport au logique en mémoire. */
	@Override
	public void updateFromLog() {
		for(SILPanel panel:_silPanels)
			panel.updateFromLog();
	}

	/** Creer tous les panels et les champs qu'il contient. */
	@Override
	public void doCreate()
	{
		int y, y2;
		
		CvtJPanel leftPanel=new CvtJPanel();
		leftPanel.setMinimumSize(new Dimension(400,400));
		y=0;
		_existingCompPanel=new ExistingCompPanel();
		_silPanels.add(_existingCompPanel);
		leftPanel.add(_existingCompPanel, new GBC(0, y).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100.0, 0.0));
		y++;
		_identificationPanel=new IdentificationPanel(getInstruments(),this);
		_silPanels.add(_identificationPanel);
		leftPanel.add(_identificationPanel, new GBC(0, y).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100.0, 0.0));
		y++;
		_cfgPanel=createConfigPanel();
		_silPanels.add(_cfgPanel);
		leftPanel.add(_cfgPanel, new GBC(0, y).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100.0, 0.0));
		y++;
		// An empty filler row with vertical weight 100 takes the extra height, so the panels above
		// stay packed at the top.
		leftPanel.add(new CvtJPanel(), new GBC(0, y).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setInsets(0).setWeight(100.0, 100.0));


		CvtJPanel rightPanel=new CvtJPanel();
		y2=0;
		_testPanel=createTestPanel();
		// A subclass omits a panel by returning null, and y2 only advances when a panel is added,
		// so the rows stay contiguous; if all three are null, the filler sits alone at row 0.
		if(_testPanel!=null) {
			_silPanels.add(_testPanel);
			rightPanel.add(_testPanel, new GBC(0, y2).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100.0, 0.0));
			y2++;
		}
		_cfgAdvandedPanel=createConfigAdvancedPanel();
		if(_cfgAdvandedPanel!=null) {
			_silPanels.add(_cfgAdvandedPanel);
			rightPanel.add(_cfgAdvandedPanel, new GBC(0, y2).setAnchor(GBC.NORTH).setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100.0, 0.0));
			y2++;
		}
		_advancedPartialTestsPanel=createTestPartialPanel();
		if(_advancedPartialTestsPanel!=null) {
			_silPanels.add(_advancedPartialTestsPanel);
			rightPanel.add(_advancedPartialTestsPanel, new GBC(0, y2).setAnchor(GBC.NORTH).setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100.0, 0.0));
			y2++;
		}
		rightPanel.add(new CvtJPanel(), new GBC(0, y2).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setInsets(0).setWeight(100.0, 100.0));
		
		// Both columns have equal weight, so they share extra width evenly.
		add(leftPanel, new GBC(0, 0).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setWeight(100.0, 100.0));
		add(rightPanel, new GBC(1, 0).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setWeight(100.0, 100.0).setInsets(0,0,0,5));
	}

	
	// Dialog management :
	// -------------------
	
	/** Cpopie du logique vers l'affcihage. */
	@Override
	public void copyToCtrl() {
		assert _log!=null;
		assert _mng!=null;
		assert _cmds!=null;
		
		for(SILPanel panel:_silPanels) {
			// Each panel gets a register on the shared _cmds whose refresh requests go back to
			// refreshParameter, so a change made in one panel refreshes every panel.
			panel.setCmdRegister(new CmdRegisterForBoxWithResfresh(_cmds) {
				public void refreshParameter(String propKey) {
					SBoxEditComponent.this.refreshParameter(propKey);
				}
			});
			// The manager and the logical are set before refreshCompletionList and updateFromLog,
			// so those calls work on this dialog's data.
			panel.setLogicalManager(_mng);
			panel.setLogical(_log);
			panel.refreshCompletionList();
			panel.updateFromLog();
			panel.updateState();
		}
		
		_existingCompPanel.refreshListOfBrotherAndCousin();
		_identificationPanel.refreshListOfBrotherAndCousin();
		// Resizes the box, because the loaded contents may change the panel sizes.
		this.packParentBox();
	}

	/** Rafraichit le parametre precise par le parametre. */
	protected void refreshParameter(String key) {
		for(SILPanel panel:_silPanels) {
			// These four keys reload and update the state of every panel instead of refreshing a
			// single parameter; for example, a change to "Lock" reloads all the panels.
			if("Boolref".equals(key) || "IdenticalTo".equals(key) || "Lock".equals(key) || "LockedFile".equals(key)) {
				panel.updateFromLog();
				panel.updateState();
			}
			else
				panel.refreshParameter(key);
		}
		this.packParentBox();
	}

	/** Copie de l'affichage vers le logique. */
	@Override
	public void copyFromCtrl() throws DialogException {
		GRIFMessages msgs=new GRIFMessages();
		// A separate array lets a failed check be undone without touching the commands already in
		// _cmds.
		CmdArray cmds=new CmdArray(_mng.getDoc());

		boolean res=true;
		for(SILPanel panel:_silPanels) {
			// The non-short-circuit &= still checks every panel after a failure, so msgs gathers
			// all the errors.
			res&=panel.verifyParameter(true, msgs, cmds);
		}
		if(!res) {
			cmds.undo();
			throw new DialogException(msgs,this);
		}
		
		for(SILPanel panel:_silPanels) {
			panel.saveSifComponent();
		}
		// The commands are appended to _cmds so that onCancel can also undo them.
		_cmds.addAll(cmds);
	}

	/** Annule toutes les modifications faites par l'utilisateur. */
	@Override
	public void onCancel() {
		// Undoes every command registered in _cmds, both those made through the panel registers
		// and those appended by copyFromCtrl.
		_cmds.undo();
	}

}
