/*
 * Shared base for the convergence and divergence connector dialogs. createPanel builds the base
 * header and description, a capacity row, the subclass panel from createTypePanel, and an ordered
 * list of connected components with up and down buttons. createTypePanel and getComponentsTitle
 * are called during createPanel, so anything they create is ready before copyToCtrl. copyToCtrl
 * loads _components and the capacity into the controls and hides the capacity row for utility
 * connectors. copyFromCtrl checks the capacity as a constant when it applies and rebuilds
 * _components from the list in its current order. The list model holds the LogNode references
 * themselves, so reordering changes only their order.
 */
package Petro.Box;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.LogNode;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * Base des dialogues de saisie des connecteurs de convergence et de divergence : ordre des
 * composants connectés (entrées d'une convergence, sorties d'une divergence) et capacité maximale
 * du connecteur. Les sous-classes ajoutent leurs paramètres propres par
 * {@link #createTypePanel()}.
 */
@SuppressWarnings("serial")
public abstract class OBoxEditConnectorConvDiv extends BoxEditLogNameIDDesc
{
	/**
	 * Protected so subclasses can pass it to their own checks; null until setOtherCommands sets
	 * it.
	 */
	protected CmdArray _otherCmds;

	// Donnees
	/** Connecteur du réseau utility (pas de capacité). */
	public boolean _utility;
	/** L'ordre enregistré ne correspond plus aux liens du connecteur. */
	public boolean _withDetach;
	/** Composants connectés, dans l'ordre du connecteur. */
	public List<LogNode> _components = new ArrayList<LogNode>();
	/**
	 * Saved as false for utility connectors, whatever the hidden checkbox shows.
	 */
	public boolean _withNkMax;
	/**
	 * Capacity text; it is checked as a constant only when the capacity applies, and kept even
	 * when unticked.
	 */
	public String _nkMax;

	// CTRL
	private JList _componentsCtrl;
	/**
	 * Working copy of the order, edited by moveSelected. _components is replaced from it only in
	 * copyFromCtrl.
	 */
	private DefaultListModel _componentsModel;
	/**
	 * Warning shown only when _withDetach is true.
	 */
	private JLabel _detachLbl;
	/**
	 * Whole capacity row, hidden for utility connectors.
	 */
	private JPanel _nkMaxPanel;
	private JCheckBox _withNkMaxCtrl;
	private CvtJTextField _nkMaxCtrl;

	protected OBoxEditConnectorConvDiv(Window parent)
	{
		super(parent);
	}

	/** Commandes annexes (création de variables). */
	public void setOtherCommands(CmdArray cmds)
	{
		_otherCmds = cmds;
	}

	/** Panneau des paramètres propres au type de connecteur (null si aucun). */
	protected abstract JPanel createTypePanel();

	/** Titre de la liste des composants ordonnés. */
	protected abstract String getComponentsTitle();

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = createDescPanel();

		// ordre des composants
		_componentsModel = new DefaultListModel();
		_componentsCtrl = new JList(_componentsModel);
		// Single selection, so moveSelected always moves exactly one item.
		_componentsCtrl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JButton upButton = new JButton(ResIcon.getIcon("SORT_UP"));
		upButton.setToolTipText(ResPetro.getString("DLG_EDIT_CONNECTOR_ORDER_UP"));
		upButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moveSelected(-1);
			}
		});
		JButton downButton = new JButton(ResIcon.getIcon("SORT_DOWN"));
		downButton.setToolTipText(ResPetro.getString("DLG_EDIT_CONNECTOR_ORDER_DOWN"));
		downButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				moveSelected(1);
			}
		});
		_detachLbl = new JLabel(ResPetro.getString("DLG_EDIT_CONNECTOR_ORDER_CHANGED"));
		_detachLbl.setForeground(Color.RED);

		JPanel orderPanel = new CvtJPanel();
		orderPanel.setBorder(BorderFactory.createTitledBorder(getComponentsTitle()));
		CvtJScrollPane scroll = new CvtJScrollPane(_componentsCtrl);
		scroll.setPreferredSize(new Dimension(200, 100));
		// The list spans three rows beside the two buttons, so it grows with the dialog while the
		// buttons stay at the top. The warning label takes the fourth row under both columns.
		orderPanel.add(scroll, new GBC(0, 0, 1, 3).setInsets(5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		orderPanel.add(upButton, new GBC(1, 0).setInsets(5, 0, 0, 5).setFill(GBC.NONE).setAnchor(GBC.NORTH).setWeight(0, 0));
		orderPanel.add(downButton, new GBC(1, 1).setInsets(5, 0, 0, 5).setFill(GBC.NONE).setAnchor(GBC.NORTH).setWeight(0, 0));
		orderPanel.add(_detachLbl, new GBC(0, 3, 2, 1).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));

		// capacite maximale
		_withNkMaxCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_CONNECTOR_WITH_NKMAX"));
		_withNkMaxCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_CONNECTOR_WITH_NKMAX_TOOLTIP"));
		_withNkMaxCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				_nkMaxCtrl.setEnabled(_withNkMaxCtrl.isSelected());
			}
		});
		_nkMaxCtrl = new CvtJTextField(8);
		_nkMaxCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_CONNECTOR_NKMAX_TOOLTIP"));
		_nkMaxPanel = new CvtJPanel();
		_nkMaxPanel.add(_withNkMaxCtrl, new GBC(0, 0).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		_nkMaxPanel.add(_nkMaxCtrl, new GBC(1, 0).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));

		// If a subclass returns null, its row is left out and the rows below move up.
		JPanel typePanel = createTypePanel();

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(400, 480));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		// Vertical weights of 20 for the description and 80 for the order list split extra height
		// about one to four between them.
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 20));
		if (typePanel != null)
			pane.add(typePanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(_nkMaxPanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(orderPanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 80));
		return pane;
	}

	/** Déplace le composant sélectionné de delta places dans l'ordre. */
	private void moveSelected(int delta)
	{
		// Example with five items and the third one selected (idx 2): moving up gives dst 1.
		// Nothing happens with no selection (idx -1), with the first item moved up (dst -1), or
		// with the last item moved down (dst 5).
		int idx = _componentsCtrl.getSelectedIndex();
		int dst = idx + delta;
		if (idx < 0 || dst < 0 || dst >= _componentsModel.getSize())
			return;
		// Removing and re-inserting at dst swaps the item with its neighbour. The item is then
		// selected again so repeated clicks keep moving it.
		Object o = _componentsModel.remove(idx);
		_componentsModel.add(dst, o);
		_componentsCtrl.setSelectedIndex(dst);
		_componentsCtrl.ensureIndexIsVisible(dst);
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// The model is cleared first so repeated calls do not duplicate entries; a null
		// _components leaves the list empty.
		_componentsModel.clear();
		if (_components != null)
			for (LogNode node : _components)
				_componentsModel.addElement(node);
		_detachLbl.setVisible(_withDetach);

		CvtTextComponentFactory.init(_nkMaxCtrl, _mng);
		_withNkMaxCtrl.setSelected(_withNkMax);
		_nkMaxCtrl.setText(_nkMax);
		// setSelected does not fire the action listener, so the field's enabled state is set here
		// from the flag.
		_nkMaxCtrl.setEnabled(_withNkMax);
		// le réseau utility ne transporte pas de quantités
		_nkMaxPanel.setVisible(!_utility);
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		// Utility connectors never get a capacity: the flag is forced to false and the text goes
		// unchecked even if the hidden box is ticked.
		boolean withNkMax = !_utility && _withNkMaxCtrl.isSelected();
		if (withNkMax)
			ComponentCheck.checkConstant(_mng, _otherCmds, _nkMaxCtrl, _nkMaxCtrl.getText());
		// A new list is built and assigned, so the previous _components list object is left
		// untouched.
		List<LogNode> comps = new ArrayList<LogNode>();
		for (int i = 0; i < _componentsModel.getSize(); i++)
			comps.add((LogNode) _componentsModel.getElementAt(i));
		_components = comps;
		_withNkMax = withNkMax;
		// The capacity text is stored even when the capacity is off.
		_nkMax = _nkMaxCtrl.getText();
	}
}
