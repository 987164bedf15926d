/*
 * Dialog for entering a contributor to production losses: an output, chosen among the document's
 * process outputs and torches, and a flow. copyToCtrl fills the output combo from the data
 * manager, selects _output, rebuilds the flow list with updateFlows and then selects _flow.
 * Changing the output combo rebuilds the flow list through its listener. copyFromCtrl checks that
 * both combos hold a Logical before writing them back to the public fields _output and _flow.
 */
package Petro.Box.Contrib;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameID;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Doc.Blocs.OLogBlocTorch;
import Petro.Doc.OComponentOutput;
import Petro.Doc.OComponentWithFlow;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialogue de saisie d'un contributeur aux pertes de production : la sortie (sortie process ou
 * torchère) et le flux dont les pertes sont suivies.
 */
@SuppressWarnings("serial")
public class OBoxEditContrib extends BoxEditLogNameID
{
	/** Type de données des flux. */
	private static final int FLOW_TYPE = 89;

	// Donnees
	public Logical _output;
	public Logical _flow;

	// CTRL
	private JComboBox _outputCtrl;
	private JComboBox _flowCtrl;

	/**
	 * A JFrame or JDialog becomes the parent; any other window, null included, falls back to the
	 * application's main frame.
	 */
	public static OBoxEditContrib create(Window win)
	{
		if (win instanceof JFrame || win instanceof JDialog)
			return new OBoxEditContrib(win);
		return new OBoxEditContrib(Appl.getAppl().getFrame());
	}

	protected OBoxEditContrib(Window parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Contrib";
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();

		JLabel outputLbl = new JLabel(ResPetro.getString("DLG_EDIT_CONTRIBUTION_OUTPUT"));
		_outputCtrl = new JComboBox();
		// Each action event on the output combo rebuilds the flow list, so the offered flows
		// follow the chosen output.
		_outputCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateFlows();
			}
		});
		JLabel flowLbl = new JLabel(ResPetro.getString("DLG_EDIT_CONTRIBUTION_FLOW"));
		_flowCtrl = new JComboBox();

		JPanel contribPanel = new CvtJPanel();
		contribPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_BLOC_CONTRIBUTION_TO_LOSS")));
		contribPanel.add(outputLbl, new GBC(0, 0).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		contribPanel.add(_outputCtrl, new GBC(1, 0).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		contribPanel.add(flowLbl, new GBC(0, 1).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		contribPanel.add(_flowCtrl, new GBC(1, 1).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(320, 200));
		// Row index incremented after each add, so the header goes in row 0 and the contribution
		// panel in row 1.
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(contribPanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		return pane;
	}

	/** Flux proposés : ceux de la sortie choisie, tous les flux sans sortie. */
	private void updateFlows()
	{
		// Remembers the current flow so it can be reselected if the rebuilt list still holds it.
		Object sel = _flowCtrl.getSelectedItem();
		Object output = _outputCtrl.getSelectedItem();
		List<Logical> flows = new ArrayList<Logical>();
		// An output that carries flows offers only its own distinct non-null flows, so flows A,
		// null, A give [A]. Any other selection, such as none, offers every flow of the document,
		// or an empty list if there is no manager.
		if (output instanceof OComponentWithFlow)
		{
			OComponentWithFlow comp = (OComponentWithFlow) output;
			for (int i = 0; i < comp.getFlowSize(); i++)
				if (comp.getFlow(i) != null && !flows.contains(comp.getFlow(i)))
					flows.add(comp.getFlow(i));
		}
		else if (_mng != null)
		{
			flows.addAll(_mng.logicals(FLOW_TYPE));
		}
		Collections.sort(flows, new LogComparatorName());
		// A new model built from an array selects its first item, or nothing if the array is
		// empty.
		_flowCtrl.setModel(new DefaultComboBoxModel(flows.toArray()));
		// The previous flow is kept only if it is still offered; otherwise the model's default
		// selection stays.
		if (sel != null && flows.contains(sel))
			_flowCtrl.setSelectedItem(sel);
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		List<Logical> outputs = new ArrayList<Logical>();
		// Only OComponentOutput and OLogBlocTorch logicals are kept among those the manager
		// iterates for the two given codes.
		Iterator<? extends Logical> it = _mng.iterator(20, 21);
		while (it.hasNext())
		{
			Logical log = it.next();
			if (log instanceof OComponentOutput || log instanceof OLogBlocTorch)
				outputs.add(log);
		}
		Collections.sort(outputs, new LogComparatorName());
		_outputCtrl.setModel(new DefaultComboBoxModel(outputs.toArray()));
		// A null _output clears the selection, so updateFlows then offers all the document's
		// flows.
		_outputCtrl.setSelectedItem(_output);
		// Called explicitly so the flow list matches the output even when selecting it fired no
		// event.
		updateFlows();
		// Must follow updateFlows, which replaces the flow model and would discard a selection
		// made earlier.
		_flowCtrl.setSelectedItem(_flow);
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		Object output = _outputCtrl.getSelectedItem();
		// instanceof also rejects null, so an empty selection raises an error that points at the
		// offending combo.
		if (!(output instanceof Logical))
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _outputCtrl);
		Object flow = _flowCtrl.getSelectedItem();
		if (!(flow instanceof Logical))
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _flowCtrl);
		// The fields are written only after both checks pass, so a rejected entry leaves them
		// unchanged.
		_output = (Logical) output;
		_flow = (Logical) flow;
	}
}
