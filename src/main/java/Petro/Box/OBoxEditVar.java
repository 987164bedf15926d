/*
 * A dialog for editing a variable, with a description tab holding a name field, a domain combo and
 * an initial-value panel, plus compute and history tabs built by inherited methods. Callers set
 * the variable through setLogical, and optionally the other commands. They also fill the public
 * _name, _domain and _properties fields before copyToCtrl pushes them into the controls.
 * copyFromCtrl checks the name against the document's data manager and writes the edited values
 * back into those same fields. setLogical must come first, since both copy methods reach the
 * document through _log.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Moca.ResMoca;

import Petri12.Box.QBoxEditVarCompute;

import Petro.Doc.OLogVar;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Dimension;
import java.awt.Window;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class OBoxEditVar extends QBoxEditVarCompute {

	/*****************/
	/*  Input datas  */
	/*****************/
	private OLogVar _log;
	private CmdArray _otherCmds;

	/******************/
	/*  Output datas  */
	/******************/
	public String _name;
	private JTextField _nameCtrl;
	public CvtDomain _domain;
	private JComboBox _domainCtrl;
	public Map<String, Object> _properties;
	private OPanelEditVarCode _panelEditVarCtrl;

	/*****************/
	/*  Constructor  */
	/*****************/
	public static OBoxEditVar create(Window win) {
		// Picks the constructor from the window type; any other window, null included, falls back
		// to the application's main frame as parent.
		OBoxEditVar dlg = null;
		if (win instanceof JFrame) {
			dlg = new OBoxEditVar((JFrame) win);
		} else if (win instanceof JDialog) {
			dlg = new OBoxEditVar((JDialog) win);
		} else {
			dlg = new OBoxEditVar(Appl.getAppl().getFrame());
		}
		return dlg;
	}

	protected OBoxEditVar(JFrame parent) {
		super(parent);
	}

	public OBoxEditVar(JDialog parent) {
		super(parent);
	}

	public void setLogical(OLogVar log) {
		_log = log;
	}

	@Override
	public String getJavaHelpID() {
		return "reseau.Creation.Var";
	}

	/**************/
	/*  Creation  */
	/**************/
	@Override
	protected void doCreate() {
		// Tab order is description, compute, then history; classicInit receives the whole tabbed
		// pane as the dialog content.
		_tabbedPane = new JTabbedPane();
		_tabbedPane.addTab(ResCvt.getString("GLOBAL_DESCRIPTION"), createDescPanel());
		_tabbedPane.addTab(ResMoca.getString("DLG_CONFIGBOX_COMPUTE_TAB_TITLE"), createComputeTabPanel());
		_tabbedPane.addTab(ResMoca.getString("DLG_CONFIGBOX_HISTO_TAB_TITLE"), createHistoTabPanel());
		classicInit(_tabbedPane);
	}

	protected JPanel createDescPanel() {
		final int none = GBC.NONE;
		final int both = GBC.BOTH;
		final int northWest = GBC.NORTHWEST;

		JLabel nameLbl = new JLabel(ResCvt.getString("GLOBAL_NAME"));
		_nameCtrl = new CvtJTextField(10);
		JLabel domainLbl = new JLabel(ResCvt.getString("GLOBAL_DOMAIN"));
		// The combo lists every CvtDomain constant and is pinned to 100x20 so it does not stretch
		// with the grid.
		_domainCtrl = new JComboBoxForEnum(CvtDomain.values());
		_domainCtrl.setPreferredSize(new Dimension(100, 20));
		_domainCtrl.setMinimumSize(new Dimension(100, 20));
		_panelEditVarCtrl = new OPanelEditVarCode();
		_panelEditVarCtrl.doCreate();
		_panelEditVarCtrl.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_VARS_INIT_VAL")));
		_panelEditVarCtrl.setToolTipText(ResPetro.getString("DLG_VARS_INIT_VAL_TOOLTIP"));

		JPanel pane = new CvtJPanel();
		// grdy is only incremented after the column-1 control, so each label shares a row with its
		// control: row 0 is the name, row 1 the domain, and row 2 the value panel, which spans
		// both columns and takes all spare height.
		int grdy = 0;
		pane.add(nameLbl, new GBC(0, grdy).setInsets(10, 10, 5, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(_nameCtrl, new GBC(1, grdy++).setInsets(10, 0, 5, 5).setFill(none).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(domainLbl, new GBC(0, grdy).setInsets(5, 10, 5, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(_domainCtrl, new GBC(1, grdy++).setInsets(5, 0, 5, 5).setFill(none).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(_panelEditVarCtrl, new GBC(0, grdy++, 2, 1).setInsets(0, 5, 5, 5).setFill(both).setAnchor(northWest).setWeight(100, 100));
		return pane;
	}

	/*****************************/
	/* Method for data transfert */
	/*****************************/

	public void setOtherCommands(CmdArray otherCmds) {
		_otherCmds = otherCmds;
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		Document doc = _log.getDoc();

		_nameCtrl.setText(_name);
		_domainCtrl.setSelectedItem(_domain);
		// The value panel must be initialised with the document, the variable, its properties and
		// the other commands before its own copyToCtrl fills its controls.
		_panelEditVarCtrl.init(doc, _log, _properties, _otherCmds);
		_panelEditVarCtrl.copyToCtrl();
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		DataManager mng = _log.getDoc().getLogicalManager();
		int dataType = _log.getDataType();
		String lname = _nameCtrl.getText();

		if (!mng.verifyName(dataType, lname)) {
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _nameCtrl);
		}
		// A name held by another logical of the same data type is rejected. Finding the edited
		// variable itself passes, so keeping the current name is allowed.
		Logical found = mng.findByName(dataType, lname);
		if ((found != null) && ((found != _log) || (_log == null))) {
			throw new DialogException(ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"), _nameCtrl);
		}
		// Fields are assigned only after both name checks succeed, so a DialogException leaves
		// _name and _domain at their previous values.
		_name = lname;
		_domain = (CvtDomain) _domainCtrl.getSelectedItem();

		_panelEditVarCtrl.copyFromCtrl();
		// The properties are taken from the value panel after its own copyFromCtrl; if that
		// throws, _properties keeps its old map.
		_properties = _panelEditVarCtrl._properties;
	}
}
