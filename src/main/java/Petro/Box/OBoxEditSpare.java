/*
 * Edits a spare-parts stock: initial stock, part and storage costs, and a replenishment mode whose
 * parameters depend on the mode. Text fields hold expressions, checked by
 * ComponentCheck.checkVariable against the document manager _mng and the side commands given to
 * setOtherCommands. copyToCtrl loads the public fields and fills the source-stock list with the
 * document's other stocks. It then shows only the chosen mode's panel through updateSupply, which
 * the mode combo's listener calls again on each change. copyFromCtrl validates the common fields
 * plus those of the selected mode, then writes every field back.
 */
package Petro.Box;

import Cvt.Box.BoxEditLogNameID;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceSpare.SupplyType;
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

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialogue de saisie d'un stock de pièces de rechange : stock initial, coûts (pièce et stockage)
 * et mode de réapprovisionnement : aucun, calendaire (période et date du premier
 * réapprovisionnement), à la demande (seuil et délai) ou depuis un autre stock (stock source,
 * seuil et délai).
 */
@SuppressWarnings("serial")
public class OBoxEditSpare extends BoxEditLogNameID
{
	/** Type de données des stocks de pièces. */
	private static final int SPARE_TYPE = 83;
	/** Entrée "aucun stock" de la liste des stocks sources. */
	private static final String NO_SPARE = " ";

	/**
	 * Null until setOtherCommands is called; passed unchanged to every checkVariable call.
	 */
	private CmdArray _otherCmds;

	// Donnees
	public String initStock;
	public String cost;
	public String storageCost;
	public SupplyType askSupply;
	public String minParts;
	public String supplyDelay;
	public String supplyPeriodTau;
	public String supplyPeriodTheta;
	public String onStockMinParts;
	public String onStockDelay;
	/**
	 * Source stock for ONSTOCK mode; null when no source is chosen.
	 */
	public Logical onStockSpare;

	// CTRL
	private CvtJTextField _initStockCtrl;
	private CvtJTextField _costCtrl;
	private CvtJTextField _storageCostCtrl;
	private JComboBoxForEnum _askSupplyCtrl;
	private CvtJTextField _minPartsCtrl;
	private CvtJTextField _supplyDelayCtrl;
	private CvtJTextField _supplyPeriodTauCtrl;
	private CvtJTextField _supplyPeriodThetaCtrl;
	private CvtJTextField _onStockMinPartsCtrl;
	private CvtJTextField _onStockDelayCtrl;
	private JComboBox _onStockSpareCtrl;
	private JPanel _onDemandPanel;
	private JPanel _calendarPanel;
	private JPanel _onStockPanel;

	public OBoxEditSpare(Window parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Resources.Spare";
	}

	/** Commandes annexes (création de variables). */
	public void setOtherCommands(CmdArray cmds)
	{
		_otherCmds = cmds;
	}

	/**
	 * Builds the label from the key and uses the key + "_TOOLTIP" resource as tooltip for both
	 * label and control. The label sits in column 0 at its natural width, and the control fills
	 * column 1.
	 */
	private static void addLine(JPanel pane, int y, String key, JComponent ctrl)
	{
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

		_initStockCtrl = new CvtJTextField(8);
		_costCtrl = new CvtJTextField(8);
		_storageCostCtrl = new CvtJTextField(8);
		_askSupplyCtrl = new JComboBoxForEnum(SupplyType.values());
		_askSupplyCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateSupply();
			}
		});
		_minPartsCtrl = new CvtJTextField(8);
		_supplyDelayCtrl = new CvtJTextField(8);
		_supplyPeriodTauCtrl = new CvtJTextField(8);
		_supplyPeriodThetaCtrl = new CvtJTextField(8);
		_onStockMinPartsCtrl = new CvtJTextField(8);
		_onStockDelayCtrl = new CvtJTextField(8);
		_onStockSpareCtrl = new JComboBox();

		JPanel stockPanel = new CvtJPanel();
		stockPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_BLOC_SPARE_STOCK")));
		int y = 0;
		addLine(stockPanel, y++, "DLG_BLOC_SPARE_INIT_STOCK", _initStockCtrl);
		addLine(stockPanel, y++, "DLG_BLOC_SPARE_COST", _costCtrl);
		addLine(stockPanel, y++, "DLG_BLOC_SPARE_STORAGE_COST", _storageCostCtrl);

		// The three mode panels are built separately and all added to supplyPanel; updateSupply
		// later hides all but the one matching the mode.
		_calendarPanel = new CvtJPanel();
		y = 0;
		addLine(_calendarPanel, y++, "DLG_BLOC_SPARE_SUPPLY_PERIOD_TAU", _supplyPeriodTauCtrl);
		addLine(_calendarPanel, y++, "DLG_BLOC_SPARE_SUPPLY_PERIOD_THETA", _supplyPeriodThetaCtrl);

		_onDemandPanel = new CvtJPanel();
		y = 0;
		addLine(_onDemandPanel, y++, "DLG_BLOC_SPARE_MIN_PARTS", _minPartsCtrl);
		addLine(_onDemandPanel, y++, "DLG_BLOC_SPARE_SUPPLY_DELAY", _supplyDelayCtrl);

		_onStockPanel = new CvtJPanel();
		y = 0;
		addLine(_onStockPanel, y++, "DLG_BLOC_SPARE_ONSTOCK_SPARE", _onStockSpareCtrl);
		addLine(_onStockPanel, y++, "DLG_BLOC_SPARE_ONSTOCK_MIN_PARTS", _onStockMinPartsCtrl);
		addLine(_onStockPanel, y++, "DLG_BLOC_SPARE_ONSTOCK_DELAY", _onStockDelayCtrl);

		JPanel supplyPanel = new CvtJPanel();
		supplyPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_BLOC_SPARE_ASK_SUPPLY")));
		y = 0;
		supplyPanel.add(_askSupplyCtrl, new GBC(0, y++).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		supplyPanel.add(_calendarPanel, new GBC(0, y++).setInsets(0).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		supplyPanel.add(_onDemandPanel, new GBC(0, y++).setInsets(0).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		supplyPanel.add(_onStockPanel, new GBC(0, y++).setInsets(0).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		// Empty filler holding all the vertical weight, which pushes the mode controls to the top
		// of the bordered panel.
		supplyPanel.add(new CvtJPanel(), new GBC(0, y++).setFill(GBC.BOTH).setWeight(100, 100));

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(380, 460));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(stockPanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(supplyPanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		return pane;
	}

	/**
	 * Falls back to NONE when the selection is not a SupplyType, for example when nothing is
	 * selected.
	 */
	private SupplyType getSupply()
	{
		Object o = _askSupplyCtrl.getSelectedItem();
		return o instanceof SupplyType ? (SupplyType) o : SupplyType.NONE;
	}

	/** N'affiche que les paramètres du mode de réapprovisionnement choisi. */
	private void updateSupply()
	{
		SupplyType type = getSupply();
		_calendarPanel.setVisible(type == SupplyType.CALENDAR);
		_onDemandPanel.setVisible(type == SupplyType.ONDEMAND);
		_onStockPanel.setVisible(type == SupplyType.ONSTOCK);
		// revalidate recomputes the layout after the visibility changes; with NONE all three
		// panels are hidden and only the combo remains.
		revalidate();
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// All nine fields are initialised and filled, even those of modes not selected, because
		// switching mode later shows their panels.
		CvtJTextField[] ctrls = { _initStockCtrl, _costCtrl, _storageCostCtrl, _minPartsCtrl, _supplyDelayCtrl, _supplyPeriodTauCtrl, _supplyPeriodThetaCtrl, _onStockMinPartsCtrl, _onStockDelayCtrl };
		for (CvtJTextField ctrl : ctrls)
			CvtTextComponentFactory.init(ctrl, _mng);

		_initStockCtrl.setText(initStock);
		_costCtrl.setText(cost);
		_storageCostCtrl.setText(storageCost);
		_minPartsCtrl.setText(minParts);
		_supplyDelayCtrl.setText(supplyDelay);
		_supplyPeriodTauCtrl.setText(supplyPeriodTau);
		_supplyPeriodThetaCtrl.setText(supplyPeriodTheta);
		_onStockMinPartsCtrl.setText(onStockMinParts);
		_onStockDelayCtrl.setText(onStockDelay);

		// les autres stocks du document
		List<Logical> spares = new ArrayList<Logical>();
		// Only OLogBlocRessourceSpare objects other than the stock being edited (_log) are
		// offered, so a stock cannot be chosen as its own source; the list is then sorted by name.
		for (Object o : _mng.logicals(SPARE_TYPE))
			if (o != _log && o instanceof OLogBlocRessourceSpare)
				spares.add((Logical) o);
		Collections.sort(spares, new LogComparatorName());
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// NO_SPARE heads the list and is selected when onStockSpare is null; it is a String, not a
		// Logical, which copyFromCtrl uses to tell "no source" from a real stock.
		model.addElement(NO_SPARE);
		for (Logical spare : spares)
			model.addElement(spare);
		_onStockSpareCtrl.setModel(model);
		_onStockSpareCtrl.setSelectedItem(onStockSpare == null ? NO_SPARE : onStockSpare);

		// A null mode shows NONE. updateSupply is called directly, so the panels match the loaded
		// mode without relying on the combo's listener.
		_askSupplyCtrl.setSelectedItemCvt(askSupply == null ? SupplyType.NONE : askSupply);
		updateSupply();
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		// The three stock fields are checked in every mode, and the mode fields only in the switch
		// below, so text in the panels of other modes is not checked here.
		ComponentCheck.checkVariable(_mng, _otherCmds, _initStockCtrl);
		ComponentCheck.checkVariable(_mng, _otherCmds, _costCtrl);
		ComponentCheck.checkVariable(_mng, _otherCmds, _storageCostCtrl);
		SupplyType type = getSupply();
		Object spare = _onStockSpareCtrl.getSelectedItem();
		switch (type)
		{
		case CALENDAR:
			ComponentCheck.checkVariable(_mng, _otherCmds, _supplyPeriodTauCtrl);
			ComponentCheck.checkVariable(_mng, _otherCmds, _supplyPeriodThetaCtrl);
			break;
		case ONDEMAND:
			ComponentCheck.checkVariable(_mng, _otherCmds, _minPartsCtrl);
			ComponentCheck.checkVariable(_mng, _otherCmds, _supplyDelayCtrl);
			break;
		case ONSTOCK:
			// In ONSTOCK mode the NO_SPARE entry, or no selection, is rejected, so an ONSTOCK save
			// always carries a source stock.
			if (!(spare instanceof Logical))
				throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _onStockSpareCtrl);
			ComponentCheck.checkVariable(_mng, _otherCmds, _onStockMinPartsCtrl);
			ComponentCheck.checkVariable(_mng, _otherCmds, _onStockDelayCtrl);
			break;
		default:
			break;
		}

		// All texts are stored whatever the mode, including unchecked ones from inactive modes, so
		// they are kept as typed.
		initStock = _initStockCtrl.getText();
		cost = _costCtrl.getText();
		storageCost = _storageCostCtrl.getText();
		askSupply = type;
		minParts = _minPartsCtrl.getText();
		supplyDelay = _supplyDelayCtrl.getText();
		supplyPeriodTau = _supplyPeriodTauCtrl.getText();
		supplyPeriodTheta = _supplyPeriodThetaCtrl.getText();
		onStockMinParts = _onStockMinPartsCtrl.getText();
		onStockDelay = _onStockDelayCtrl.getText();
		// The NO_SPARE string maps back to null.
		onStockSpare = spare instanceof Logical ? (Logical) spare : null;
	}
}
