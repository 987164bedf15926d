/*
 * Dialog for a process source bloc: name, description and the flow the source produces. copyToCtrl
 * lists every flow of the document, sorted by name, and selects the current one. copyFromCtrl
 * requires a selected flow and stores it in the public field flow.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Affichage et saisie des blocs source process : le flux produit par la source.
 */
@SuppressWarnings("serial")
public class OBoxEditBlocProcessSource extends BoxEditLogNameIDDesc
{
	/** Type de données des flux. */
	private static final int FLOW_TYPE = 89;

	// Donnees
	public Logical flow;

	// CTRL
	private JComboBox _flowCtrl;

	// -----------------------------------------------
	// Creation
	public static OBoxEditBlocProcessSource create(Window win)
	{
		// A JFrame or JDialog becomes the parent; any other window, null included, falls back to
		// the application's main frame.
		OBoxEditBlocProcessSource dlg = null;
		if (win instanceof JFrame)
			dlg = new OBoxEditBlocProcessSource((JFrame) win);
		else if (win instanceof JDialog)
			dlg = new OBoxEditBlocProcessSource((JDialog) win);
		else
			dlg = new OBoxEditBlocProcessSource(Appl.getAppl().getFrame());
		return dlg;
	}

	protected OBoxEditBlocProcessSource(JFrame parent)
	{
		super(parent);
	}

	protected OBoxEditBlocProcessSource(JDialog parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Process.Source";
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = createDescPanel();

		JLabel flowLbl = new JLabel(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_SOURCE_FLOW"));
		flowLbl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_SOURCE_FLOW_TOOLTIP"));
		_flowCtrl = new JComboBox();
		// Not editable, so only a listed flow can be chosen and the selection is always a listed
		// item or none.
		_flowCtrl.setEditable(false);
		_flowCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_SOURCE_FLOW_TOOLTIP"));

		JPanel flowPanel = new CvtJPanel();
		flowPanel.add(flowLbl, new GBC(0, 0).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		flowPanel.add(_flowCtrl, new GBC(1, 0).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(350, 260));
		// Row index incremented after each add: header in row 0, description in row 1 taking the
		// extra space, flow in row 2.
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		pane.add(flowPanel, new GBC(0, grdy++).setInsets(0, 5, 10, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		return pane;
	}

	/** Initialisation dialogue : la liste des flux du document. */
	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		List<Logical> flows = new ArrayList<Logical>(_mng.logicals(FLOW_TYPE));
		Collections.sort(flows, new LogComparatorName());
		DefaultComboBoxModel model = new DefaultComboBoxModel(flows.toArray());
		// A model built from an array selects its first flow, if there is one.
		_flowCtrl.setModel(model);
		// A null flow clears the selection; a flow missing from the list leaves the first flow
		// selected, because a non-editable combo ignores items it does not hold.
		_flowCtrl.setSelectedItem(flow);
	}

	/** Copie des informations saisies dans les attributs : un flux doit être choisi. */
	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		Object sel = _flowCtrl.getSelectedItem();
		// instanceof also rejects null, so an empty list or a cleared selection raises an error
		// that points at the combo.
		if (!(sel instanceof Logical))
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _flowCtrl);
		// Written only once the check passes, so a rejected entry keeps the previous flow.
		flow = (Logical) sel;
	}
}
