/*
 * Edits a tank block in a dialog: the stored flow, chosen among the manager's flow objects,
 * absolute or relative capacity, packing mode, stock levels with their coefficients, update step,
 * over-capacity and start conditions. copyToCtrl initialises every text field with _mng, fills the
 * flow combo sorted by name, loads the public fields and hands _condStart to the condition panel.
 * copyFromCtrl requires a flow, validates the capacity in use and the over-capacity as constants
 * and the level fields as expressions, then writes everything back. The relative-capacity check
 * box switches which of the two capacity fields is editable and which one is validated.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.Blocs.OLogBlocTank;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Affichage et saisie des blocs réservoir (stockage) : flux stocké, capacité (absolue ou
 * relative), mode de restitution, niveaux du stock (maximum, initial, nominal, haut et bas avec
 * leurs coefficients), pas de mise à jour, surcapacité et conditions de démarrage.
 */
@SuppressWarnings("serial")
public class OBoxEditBlocTank extends BoxEditLogNameIDDesc
{
	/** Type de données des flux. */
	private static final int FLOW_TYPE = 89;

	/**
	 * Command list passed to each ComponentCheck call and to the condition panel; it stays null
	 * unless setOtherCommands is called.
	 */
	private CmdArray _otherCmds;

	// Donnees
	public Logical _flow;
	public String _nk;
	public String _nkRel;
	public boolean _withNkRel;
	/**
	 * A null value is shown as MIXED in the combo, so after copyFromCtrl it holds whatever the
	 * combo selects.
	 */
	public OLogBlocTank.Packing _packing;
	public String _stockMax;
	public String _stockInit;
	public String _stockNominal;
	public String _nh;
	public String _nb;
	public String _coeffNh;
	public String _coeffNb;
	public String _stepUpdate;
	public String _overCapacity;
	public OConditionSet _condStart;

	// CTRL
	private JComboBox _flowCtrl;
	private CvtJTextField _nkCtrl;
	private JCheckBox _withNkRelCtrl;
	private CvtJTextField _nkRelCtrl;
	private JComboBoxForEnum _packingCtrl;
	private CvtJTextField _stockMaxCtrl;
	private CvtJTextField _stockInitCtrl;
	private CvtJTextField _stockNominalCtrl;
	private CvtJTextField _nhCtrl;
	private CvtJTextField _nbCtrl;
	private CvtJTextField _coeffNhCtrl;
	private CvtJTextField _coeffNbCtrl;
	private CvtJTextField _stepUpdateCtrl;
	private CvtJTextField _overCapacityCtrl;
	private OPanelEditConditions _condPanel;

	// -----------------------------------------------
	// Creation
	public static OBoxEditBlocTank create(Window win)
	{
		OBoxEditBlocTank dlg = null;
		if (win instanceof JFrame)
			dlg = new OBoxEditBlocTank((JFrame) win);
		else if (win instanceof JDialog)
			dlg = new OBoxEditBlocTank((JDialog) win);
		else
			dlg = new OBoxEditBlocTank(Appl.getAppl().getFrame());
		return dlg;
	}

	protected OBoxEditBlocTank(JFrame parent)
	{
		super(parent);
	}

	protected OBoxEditBlocTank(JDialog parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Tank";
	}

	/** Commandes annexes (création de variables). */
	public void setOtherCommands(CmdArray cmds)
	{
		_otherCmds = cmds;
	}

	private static void addLine(JPanel pane, int y, String key, JComponent ctrl)
	{
		// The tooltip key is the label key plus _TOOLTIP; for example, DLG_EDIT_BLOC_TANK_NK uses
		// DLG_EDIT_BLOC_TANK_NK_TOOLTIP. A new line therefore needs both resource keys.
		JLabel lbl = new JLabel(ResPetro.getString(key));
		lbl.setToolTipText(ResPetro.getString(key + "_TOOLTIP"));
		ctrl.setToolTipText(ResPetro.getString(key + "_TOOLTIP"));
		pane.add(lbl, new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		pane.add(ctrl, new GBC(1, y).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = createDescPanel();

		_flowCtrl = new JComboBox();
		_nkCtrl = new CvtJTextField(8);
		_withNkRelCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_BLOC_TANK_WITH_NKREL"));
		_withNkRelCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_TANK_WITH_NKREL_TOOLTIP"));
		_withNkRelCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateNkRel();
			}
		});
		_nkRelCtrl = new CvtJTextField(8);
		_packingCtrl = new JComboBoxForEnum(OLogBlocTank.Packing.values());
		_stockMaxCtrl = new CvtJTextField(8);
		_stockInitCtrl = new CvtJTextField(8);
		_stockNominalCtrl = new CvtJTextField(8);
		_nhCtrl = new CvtJTextField(8);
		_nbCtrl = new CvtJTextField(8);
		_coeffNhCtrl = new CvtJTextField(8);
		_coeffNbCtrl = new CvtJTextField(8);
		_stepUpdateCtrl = new CvtJTextField(8);
		_overCapacityCtrl = new CvtJTextField(8);

		// flux et capacites
		JPanel capaPanel = new CvtJPanel();
		int y = 0;
		addLine(capaPanel, y++, "DLG_EDIT_BLOC_TANK_FLOW", _flowCtrl);
		addLine(capaPanel, y++, "DLG_EDIT_BLOC_TANK_NK", _nkCtrl);
		// The check box spans both grid columns on its own row, between the absolute and the
		// relative capacity lines.
		capaPanel.add(_withNkRelCtrl, new GBC(0, y++, 2, 1).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
		addLine(capaPanel, y++, "DLG_EDIT_BLOC_TANK_NKREL", _nkRelCtrl);
		addLine(capaPanel, y++, "DLG_EDIT_BLOC_TANK_PACKING", _packingCtrl);
		addLine(capaPanel, y++, "DLG_EDIT_BLOC_TANK_OVER_CAPACITY", _overCapacityCtrl);
		// An empty panel with full weight absorbs the spare height, so the lines above stay packed
		// at the top of the tab.
		capaPanel.add(new CvtJPanel(), new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));

		// niveaux
		JPanel stockPanel = new CvtJPanel();
		y = 0;
		addLine(stockPanel, y++, "DLG_EDIT_BLOC_TANK_STOCK_MAX", _stockMaxCtrl);
		addLine(stockPanel, y++, "DLG_EDIT_BLOC_TANK_STOCK_INIT", _stockInitCtrl);
		addLine(stockPanel, y++, "DLG_EDIT_BLOC_TANK_STOCK_NOMINAL", _stockNominalCtrl);
		addLine(stockPanel, y++, "DLG_EDIT_BLOC_TANK_NH", _nhCtrl);
		addLine(stockPanel, y++, "DLG_EDIT_BLOC_TANK_COEFF_NH", _coeffNhCtrl);
		addLine(stockPanel, y++, "DLG_EDIT_BLOC_TANK_NB", _nbCtrl);
		addLine(stockPanel, y++, "DLG_EDIT_BLOC_TANK_COEFF_NB", _coeffNbCtrl);
		addLine(stockPanel, y++, "DLG_EDIT_BLOC_TANK_UPDATE_STEP", _stepUpdateCtrl);
		stockPanel.add(new CvtJPanel(), new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));

		_condPanel = new OPanelEditConditions();

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_TANK_CAPACITY"), capaPanel);
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_TANK_STOCK"), stockPanel);
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_TANK_CONDITION_START"), _condPanel);

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(450, 500));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 10));
		pane.add(tabs, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 90));
		return pane;
	}

	/** La capacité relative remplace la capacité absolue. */
	private void updateNkRel()
	{
		// Exactly one capacity field is enabled at a time: the relative one when ticked, the
		// absolute one otherwise.
		boolean rel = _withNkRelCtrl.isSelected();
		_nkRelCtrl.setEnabled(rel);
		_nkCtrl.setEnabled(!rel);
	}

	private CvtJTextField[] getTextCtrls()
	{
		// Used only to initialise the text fields with _mng. The flow combo, the check box and the
		// packing combo are not text fields and are left out.
		return new CvtJTextField[] { _nkCtrl, _nkRelCtrl, _stockMaxCtrl, _stockInitCtrl, _stockNominalCtrl, _nhCtrl, _nbCtrl, _coeffNhCtrl, _coeffNbCtrl, _stepUpdateCtrl, _overCapacityCtrl };
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		for (CvtJTextField ctrl : getTextCtrls())
			CvtTextComponentFactory.init(ctrl, _mng);

		// Copies the manager's collection of flow objects into a new list, so sorting it leaves
		// the manager's collection as it is.
		List<Logical> flows = new ArrayList<Logical>(_mng.logicals(FLOW_TYPE));
		Collections.sort(flows, new LogComparatorName());
		_flowCtrl.setModel(new DefaultComboBoxModel(flows.toArray()));
		// A null _flow clears the selection, which copyFromCtrl then rejects.
		_flowCtrl.setSelectedItem(_flow);

		_nkCtrl.setText(_nk);
		_nkRelCtrl.setText(_nkRel);
		_withNkRelCtrl.setSelected(_withNkRel);
		// A block with no packing yet is shown as MIXED.
		_packingCtrl.setSelectedItemCvt(_packing == null ? OLogBlocTank.Packing.MIXED : _packing);
		_stockMaxCtrl.setText(_stockMax);
		_stockInitCtrl.setText(_stockInit);
		_stockNominalCtrl.setText(_stockNominal);
		_nhCtrl.setText(_nh);
		_nbCtrl.setText(_nb);
		_coeffNhCtrl.setText(_coeffNh);
		_coeffNbCtrl.setText(_coeffNb);
		_stepUpdateCtrl.setText(_stepUpdate);
		_overCapacityCtrl.setText(_overCapacity);
		// Called after the check box is set, because setSelected does not fire the action
		// listener.
		updateNkRel();

		_condPanel.init(_mng, _log, _condStart, _otherCmds);
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();

		Object flow = _flowCtrl.getSelectedItem();
		// A null selection, from nothing chosen or an empty flow list, fails this test and aborts
		// the save on the flow combo.
		if (!(flow instanceof Logical))
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _flowCtrl);

		// This flag is stored before the checks, so it is already updated if one of them throws.
		// Only the capacity in use is checked as a constant; the other one is still stored below
		// as typed. The over-capacity must be a constant, while the eight level fields accept
		// expressions.
		_withNkRel = _withNkRelCtrl.isSelected();
		// capacites : constantes
		if (_withNkRel)
			ComponentCheck.checkConstant(_mng, _otherCmds, _nkRelCtrl, _nkRelCtrl.getText());
		else
			ComponentCheck.checkConstant(_mng, _otherCmds, _nkCtrl, _nkCtrl.getText());
		ComponentCheck.checkConstant(_mng, _otherCmds, _overCapacityCtrl, _overCapacityCtrl.getText());
		// niveaux : expressions
		CvtJTextField[] exprs = { _stockMaxCtrl, _stockInitCtrl, _stockNominalCtrl, _nhCtrl, _nbCtrl, _coeffNhCtrl, _coeffNbCtrl, _stepUpdateCtrl };
		for (CvtJTextField ctrl : exprs)
			ComponentCheck.checkVariable(_mng, _otherCmds, ctrl);

		// The conditions are fetched before any data field below is assigned, so if this call
		// throws, those fields are unchanged.
		OConditionSet cond = _condPanel.getOConditionSet();

		_flow = (Logical) flow;
		_nk = _nkCtrl.getText();
		_nkRel = _nkRelCtrl.getText();
		// The combo is built from OLogBlocTank.Packing.values(), which is what this cast relies
		// on.
		_packing = (OLogBlocTank.Packing) _packingCtrl.getSelectedItem();
		_stockMax = _stockMaxCtrl.getText();
		_stockInit = _stockInitCtrl.getText();
		_stockNominal = _stockNominalCtrl.getText();
		_nh = _nhCtrl.getText();
		_nb = _nbCtrl.getText();
		_coeffNh = _coeffNhCtrl.getText();
		_coeffNb = _coeffNbCtrl.getText();
		_stepUpdate = _stepUpdateCtrl.getText();
		_overCapacity = _overCapacityCtrl.getText();
		_condStart = cond;
	}
}
