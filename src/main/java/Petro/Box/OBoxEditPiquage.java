package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Doc.LogProp.OTabProfile;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Boite de dialogue de saisie d'un LogPiqueage
 */
public class OBoxEditPiquage extends BoxEditLogNameIDDesc {

	// l'ensemble des commandes saisies
	private CmdArray _otherCmds;
	  
	// gestion de l'association log et profil
	public OTabProfile _profiles;
	private OPanelEditTabProfile _profilesPanel;
	
	/**
	 * Cré la boite de dialogue adéquat en fonction du type de la fenêtre parent
	 * @param win la fenêtre parent
	 * @return la boite de dialogue
	 */
	public static OBoxEditPiquage create(Window win) {
		// Chooses the constructor matching the parent type; any other Window uses the application
		// frame as owner.
		OBoxEditPiquage dlg = null;
		if (win instanceof JFrame) {
			dlg = new OBoxEditPiquage((JFrame) win);
		} else if (win instanceof JDialog) {
			dlg = new OBoxEditPiquage((JDialog) win);
		} else {
			dlg = new OBoxEditPiquage(Appl.getAppl().getFrame());
		}
		return dlg;
	}

	/**
	 * Constructeur
	 * @param parent le frame parent
	 */
	protected OBoxEditPiquage(JFrame parent) {
		super(parent);
	}

	/**
	 * Constructeur
	 * @param parent le dialog parent
	 */
	public OBoxEditPiquage(JDialog parent) {
		super(parent);
	}

	/** {@inheritDoc} */
	@Override
	public String getJavaHelpID() {
		return "Diagramme.Saisie.Link";
	}

	/** {@inheritDoc} */
	@Override
	protected JComponent createPanel() {
		// The header is built here instead of by the base class, so the name field is created and
		// assigned to _ctrlName here.
		JPanel headerPanel = new JPanel(new GridLayout(1, 2));
		headerPanel.add(new JLabel(ResCvt.getString("GLOBAL_NAME")), new GBC(0, 0).setFill(GBC.HORIZONTAL)
				.setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		headerPanel.add(_ctrlName = new CvtJTextField(), new GBC(1, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST)
				.setWeight(100, 0));

		JPanel panelDesc = createDescPanel();
		_profilesPanel = new OPanelEditTabProfile();
		_profilesPanel.setBorder(BorderFactory.createTitledBorder(ResPetro
				.getString("DLG_EDIT_BLOC_TAPPINGPOINT_PROFILES_REF")));
		_profilesPanel.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_TAPPINGPOINT_PROFILES_REF_TOOLTIP"));
		_profilesPanel.doCreate();
		// The description and the profile table share the space through a vertical split the user
		// can resize.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelDesc, _profilesPanel);

		
		// disposition des lignes
		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(350, 400));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST)
				.setWeight(100, 0));
		pane.add(split, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTH)
				.setWeight(100, 100));
		return pane;
	}

	/**
	 * Initialisation
	 * @param mng le gestionaire de données
	 * @param log le lien logique
	 * @param cmds le CmdArray stockant l'ensemble des commandes effectuées
	 */
	public void init(DataManager mng, Logical log, CmdArray cmds) {
		// Must be called before the dialog is shown: copyToCtrl passes these values on to the
		// profile panel.
		_mng = mng;
		_log = log;
		_otherCmds = cmds;
	}
	
	/**
	 * Copie les données dans le panneau de saisie
	 */
	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		_profilesPanel.init(_mng, _log, _profiles, _otherCmds);
		_profilesPanel.copyToCtrl();
	}

	/**
	 * Copie les données depuis le panneau de saisie
	 * @throws DialogException
	 */
	@Override
	protected void copyFromCtrl() throws DialogException {
		// The base copyFromCtrl is not called; the name is checked here against the manager for
		// the logical's data type.
		int dataType = _log.getDataType();
		String lname = _ctrlName.getText();
		// An empty name, or one the manager refuses, raises an error on the name field and nothing
		// else is read back.
		if ((lname != null) && !lname.isEmpty() && _mng.verifyName(dataType, lname)) {
		  _name = lname;		
		} else throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _ctrlName);
		// As in the base box, a name already given to another logical of the type is refused when
		// the no-name-conflict option is on.
		if (((Boolean)_mng.getDoc().getAppl().getApplOptions().getProperty("Paste", "Nonameconflict")).booleanValue()) {
			Logical found = _mng.findByNamespace(dataType, lname);
			if (found != null && found != _log)
				throw new DialogException(ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"), _ctrlName);
		}
		_profilesPanel.copyFromCtrl();
		// The profile table is taken from the panel after its copyFromCtrl has validated the
		// input.
		_profiles = _profilesPanel.getNewTabProfile();
	}

}
