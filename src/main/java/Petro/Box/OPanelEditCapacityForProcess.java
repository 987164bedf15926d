package Petro.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.OComponentWithFlow;
import Petro.Res.ResPetro;
import Petro.Util.CapacityRelativeToUtils;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;

/**
 * Capacité d'un composant de process : une capacité réelle (débit), ou une capacité relative
 * (fraction) rapportée au flux amont ou aval du composant, ou au débit d'un groupe qui le contient.
 * La direction précise le flux (amont ou aval) concerné par la capacité.
 * <p>
 * Les valeurs sont échangées par les champs publics ; {@link #init(DataManager, ToolGraph, CmdArray)}
 * doit être appelé avant {@link #copyToCtrl()}.
 */
@SuppressWarnings("serial")
public class OPanelEditCapacityForProcess extends CvtJPanel {

	/**
	 * These values are exchanged with the caller: copyToCtrl shows them and copyFromCtrl replaces
	 * them.
	 */
	public String nk = "0.0";
	public String nkRel = "1.0";
	/**
	 * This is the level of the reference for a relative capacity. CapacityRelativeToUtils converts
	 * it to and from a list item.
	 */
	public long nkRelTo = 0;
	public boolean withNkRel = false;
	public OComponentWithFlow.FlowDir specDir = OComponentWithFlow.FlowDir.AMONT;

	private final OPanelEditCapacityCalibration _calibrationPanel;
	private DataManager _mng;
	private ToolGraph _tg;
	private CmdArray _cmds;

	private JRadioButton _nkModeCtrl;
	private JRadioButton _nkRelModeCtrl;
	private CvtJTextField _nkCtrl;
	private CvtJTextField _nkRelCtrl;
	private JComboBox _nkRelToCtrl;
	private JComboBox _specDirCtrl;

	/**
	 * @param calibrationPanel plage de calibration, active seulement pour une capacité réelle (peut
	 *            être null)
	 */
	public OPanelEditCapacityForProcess(OPanelEditCapacityCalibration calibrationPanel) {
		_calibrationPanel = calibrationPanel;
	}

	/**
	 * Creates the controls. It must run before init, which sets their models and renderer.
	 */
	public void doCreate() {
		setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CAPACITY")));
		_nkModeCtrl = new JRadioButton(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CAPACITY_TRUE"), true);
		_nkRelModeCtrl = new JRadioButton(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CAPACITY_REL"));
		ButtonGroup grp = new ButtonGroup();
		grp.add(_nkModeCtrl);
		grp.add(_nkRelModeCtrl);
		_nkModeCtrl.addActionListener(e -> updateEnabled());
		_nkRelModeCtrl.addActionListener(e -> updateEnabled());
		_nkCtrl = new CvtJTextField(10);
		_nkCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CAPACITY_TRUE_DESC"));
		_nkRelCtrl = new CvtJTextField(10);
		_nkRelToCtrl = new JComboBox();
		_specDirCtrl = new JComboBoxForEnum(OComponentWithFlow.FlowDir.values());

		int y = 0;
		add(_nkModeCtrl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		add(_nkCtrl, new GBC(1, y++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
		add(_nkRelModeCtrl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		add(_nkRelCtrl, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(50, 0).setInsets(2));
		add(_nkRelToCtrl, new GBC(2, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(50, 0).setInsets(2));
		add(new JLabel(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CAPACITY_DIR")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		add(_specDirCtrl, new GBC(1, y++, 2, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
	}

	/**
	 * @param mng gestionnaire des données
	 * @param tg graphique du composant (ou du groupe) dont la capacité est éditée
	 * @param cmds commandes de la boîte
	 */
	public void init(DataManager mng, ToolGraph tg, CmdArray cmds) {
		_mng = mng;
		_tg = tg;
		_cmds = cmds;
		CvtTextComponentFactory.init(_nkCtrl, mng);
		CvtTextComponentFactory.init(_nkRelCtrl, mng);
		final ToolGraph graph = tg;
		_nkRelToCtrl.setModel(new DefaultComboBoxModel<>(createCapaRelToModel(tg)));
		// The items are flow directions, pages or null, so adaptRenderer replaces the default
		// text.
		_nkRelToCtrl.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				adaptRenderer(comp, value, graph);
				return comp;
			}
		});
	}

	public void copyToCtrl() {
		_nkCtrl.setText(nk);
		_nkRelCtrl.setText(nkRel);
		_nkModeCtrl.setSelected(!withNkRel);
		_nkRelModeCtrl.setSelected(withNkRel);
		// nkRelTo is narrowed to int for the lookup, and _tg must already be set by init.
		_nkRelToCtrl.setSelectedItem(CapacityRelativeToUtils.getGroupForLvl(_tg, (int) nkRelTo));
		// A null direction is shown as upstream (AMONT).
		_specDirCtrl.setSelectedItem(specDir == null ? OComponentWithFlow.FlowDir.AMONT : specDir);
		updateEnabled();
	}

	public void copyFromCtrl() throws DialogException {
		// Only the value of the active mode is checked, but both texts are stored, so the other
		// entry survives a later change of mode.
		boolean rel = _nkRelModeCtrl.isSelected();
		if (rel) {
			ComponentCheck.checkConstant(_mng, _cmds, _nkRelCtrl, _nkRelCtrl.getText());
		} else {
			ComponentCheck.checkConstant(_mng, _cmds, _nkCtrl, _nkCtrl.getText());
		}
		withNkRel = rel;
		nk = _nkCtrl.getText();
		nkRel = _nkRelCtrl.getText();
		nkRelTo = CapacityRelativeToUtils.getLvlForGroup(_tg, _nkRelToCtrl.getSelectedItem());
		specDir = (OComponentWithFlow.FlowDir) _specDirCtrl.getSelectedItem();
	}

	/**
	 * The calibration range only applies to a real capacity, so it is disabled in relative mode.
	 */
	private void updateEnabled() {
		boolean rel = _nkRelModeCtrl.isSelected();
		_nkCtrl.setEnabled(!rel);
		_nkRelCtrl.setEnabled(rel);
		_nkRelToCtrl.setEnabled(rel);
		if (_calibrationPanel != null) {
			_calibrationPanel.setEnabled(!rel);
		}
	}

	/**
	 * @param tg graphique du composant
	 * @return les références possibles de la capacité relative : les directions de flux du
	 *         composant puis les groupes (pages) qui le contiennent
	 */
	public static Object[] createCapaRelToModel(ToolGraph tg) {
		return CapacityRelativeToUtils.getGroups(tg);
	}

	/**
	 * Adapte le texte d'un composant de rendu (étiquette) à la référence affichée : le libellé de
	 * la direction, ou le nom du groupe avec son niveau.
	 */
	public static void adaptRenderer(Component comp, Object value, ToolGraph tg) {
		// Values other than a direction, a page or null keep the default label text.
		if (!(comp instanceof JLabel)) {
			return;
		}
		JLabel lbl = (JLabel) comp;
		if (value instanceof OComponentWithFlow.FlowDir) {
			lbl.setText(((OComponentWithFlow.FlowDir) value).getDesc());
		} else if (value instanceof Page) {
			int lvl = CapacityRelativeToUtils.getLvlForGroup(tg, value);
			// A group is shown with its level. For example, a page "Unit" at level 2 reads "Unit
			// (2)".
			lbl.setText(((Page) value).getName() + " (" + lvl + ")");
		} else if (value == null) {
			lbl.setText(ResCvt.getString("GLOBAL_NONE"));
		}
	}
}
