package Petro.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.OLogFlow;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;
import Petro.Util.Compiler.OCompilHelper;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Panneau de choix des flux observés d'une sortie process (propriété
 * {@link OLogBlocProcessOutput#PROP_COMPUTED_FLOWS}) : pour chaque flux du bloc, une case indique
 * si sa production est calculée, avec le prix de vente associé (expression). <br>
 * La modification est faite par une commande ajoutée aux commandes du dialogue lors de la
 * validation.
 */
@SuppressWarnings("serial")
public class OPanelEditObservedFlows extends BoxDialogEXPanel
{
	/** Ligne de saisie d'un flux. */
	private static class FlowLine
	{
		/**
		 * _flow is the block flow shown by this row. The price and unit controls are enabled only
		 * while _observedCtrl is ticked.
		 */
		OLogFlow _flow;
		JCheckBox _observedCtrl;
		CvtJTextField _priceCtrl;
		JLabel _unitLbl;
	}

	private DataManager _mng;
	private OLogBlocProcessOutput _log;
	private CmdArray _cmds;

	/**
	 * One entry per non-null flow, in the block's flow order. Rebuilt by each copyToCtrl and read
	 * back by copyFromCtrl.
	 */
	private final List<FlowLine> _lines = new ArrayList<FlowLine>();

	/**
	 * Initialisation (avant copyToCtrl) : le bloc dont les flux sont édités et les commandes du
	 * dialogue.
	 */
	public void init(DataManager mng, OLogBlocProcessOutput log, CmdArray cmds)
	{
		_mng = mng;
		_log = log;
		_cmds = cmds;
	}

	@Override
	public void doCreate()
	{
	}

	/** Une ligne par flux du bloc ; cochée si le flux est observé, avec son prix. */
	@Override
	public void copyToCtrl()
	{
		// Clears both the components and the lines first, so a second call rebuilds the panel
		// instead of appending another set of rows.
		removeAll();
		_lines.clear();
		AssocValues values = (AssocValues) _log.getProperty(OLogBlocProcessOutput.PROP_COMPUTED_FLOWS);

		JLabel priceLbl = new JLabel(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_RETAILPRICE"));
		priceLbl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_RETAILPRICE_TOOLTIP"));
		// Header in row 0 spans the price and unit columns (1 and 2). Flow rows start at y = 1.
		add(priceLbl, new GBC(1, 0, 2, 1).setInsets(2, 5, 2, 5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));

		int y = 1;
		for (int i = 0; i < _log.getFlowSize(); i++)
		{
			final FlowLine line = new FlowLine();
			line._flow = _log.getFlow(i);
			// A null flow gets no row. Because y advances only for shown lines, the grid has no
			// gaps.
			if (line._flow == null)
				continue;
			AssocValue val = findValue(values, line._flow);
			// A flow counts as observed exactly when the property holds a value attached to it.
			boolean observed = val != null;

			line._observedCtrl = new JCheckBox(line._flow.getUserUnderstandableName());
			line._observedCtrl.setSelected(observed);
			line._observedCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_FLOWS_TOOLTIP"));
			line._priceCtrl = new CvtJTextField(8);
			line._priceCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_RETAILPRICE_TOOLTIP"));
			Object price = observed ? val.getValue() : null;
			// Shows the formatted text when the stored price is an expression. An unobserved flow
			// or a null price shows 0.
			line._priceCtrl.setText(price instanceof FormatLogicals ? ((FormatLogicals) price).getFormatedText() : (price == null ? "0" : price.toString()));
			line._unitLbl = new JLabel("/" + line._flow.getProperty(OLogFlow.PROP_VOL_UNIT));
			line._observedCtrl.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					updateLine(line);
				}
			});
			// Run once here so the initial enabled state matches the box before any click.
			updateLine(line);

			add(line._observedCtrl, new GBC(0, y).setInsets(2, 5, 2, 5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
			add(line._priceCtrl, new GBC(1, y).setInsets(2, 5, 2, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(0, 0));
			add(line._unitLbl, new GBC(2, y).setInsets(2, 2, 2, 5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
			_lines.add(line);
			y++;
		}
		revalidate();
		repaint();
	}

	/** Valeur associée (attachée) au flux, null si le flux n'est pas observé. */
	private static AssocValue findValue(AssocValues values, OLogFlow flow)
	{
		if (values == null)
			return null;
		for (AssocValue val : values.getAttValues())
		{
			// Compared by identity: the value must reference this very flow object.
			if (val.getAssociable(false) == (Object) flow)
				return val;
		}
		return null;
	}

	/**
	 * When the box is unticked, the price text is disabled but kept. copyFromCtrl ignores it for
	 * unticked flows.
	 */
	private void updateLine(FlowLine line)
	{
		boolean observed = line._observedCtrl.isSelected();
		line._priceCtrl.setEnabled(observed);
		line._unitLbl.setEnabled(observed);
	}

	/**
	 * Vérifie les prix saisis puis, si les flux observés ont changé, ajoute aux commandes du
	 * dialogue la commande qui les modifie.
	 */
	@Override
	public void copyFromCtrl() throws DialogException
	{
		// The new value is built from scratch. An unticked flow is simply left out, which removes
		// it from the property.
		AssocValues newValues = new AssocValues();
		OCompilHelper compil = new OCompilHelper();
		compil.init(_mng, _log);
		compil.setParsingType(OCompilHelper.EXPRPARSING);
		compil.setTarget(1);
		for (FlowLine line : _lines)
		{
			if (!line._observedCtrl.isSelected())
				continue;
			String price = line._priceCtrl.getText() == null ? "" : line._priceCtrl.getText().trim();
			// An empty price is stored as 0 without the variable check. Nothing is changed before
			// this loop ends, so a DialogException from the check leaves the property and the
			// command list untouched.
			if (price.isEmpty())
				price = "0";
			else
				ComponentCheck.checkVariable(_mng, _cmds, line._priceCtrl);
			FormatLogicals priceFL = new FormatLogicals(price);
			compil.action(priceFL);
			AssocValue val = new AssocValue();
			val.setProperty(AssocValue.PROP_ATTRIBUT, FormatLogicals.createUnAttachedFormatLogicals(line._flow, _log));
			val.setProperty(AssocValue.PROP_VALUE, priceFL);
			newValues.add(val);
		}

		Object oldValues = _log.getProperty(OLogBlocProcessOutput.PROP_COMPUTED_FLOWS);
		// No command is added when the rebuilt value equals the stored one, for example when the
		// dialog is confirmed without edits.
		if (CvtProperties.equals(oldValues, newValues))
			return;
		CmdLogChgDataProperty<AssocValues> cmd = new CmdLogChgDataProperty<AssocValues>(_mng.getDoc(), _log, OLogBlocProcessOutput.PROP_COMPUTED_FLOWS, newValues);
		// The command is executed here and kept in the dialog's commands only if it changed
		// something.
		cmd.firstdo();
		if (!cmd.noEffect())
			_cmds.add(cmd);
	}

}
