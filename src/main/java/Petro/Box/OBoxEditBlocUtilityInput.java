/*
 * Dialog for choosing which process source feeds a utility input, added below the name, ID and
 * description fields of BoxEditLogNameIDDesc. create picks the owner window and createPanel builds
 * the controls. copyToCtrl fills the combo from the document and selects _pspSrc, and copyFromCtrl
 * writes the selection back into _pspSrc. The combo only exists after createPanel, so createPanel
 * has to run before copyToCtrl or copyFromCtrl.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocProcessSource;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Affichage et saisie des entrées utility : la source process qui alimente l'utility (aucune :
 * l'utility est toujours disponible).
 */
@SuppressWarnings("serial")
public class OBoxEditBlocUtilityInput extends BoxEditLogNameIDDesc
{
	/** Entrée "aucune source" de la liste. */
	private static final String NO_SOURCE = " ";

	// Donnees
	public Logical _pspSrc;

	// CTRL
	private JComboBox _pspCtrl;

	// -----------------------------------------------
	// Creation
	public static OBoxEditBlocUtilityInput create(Window win)
	{
		// A JFrame or JDialog owner goes to the matching constructor. Any other window, null
		// included, falls back to the application's main frame.
		OBoxEditBlocUtilityInput dlg = null;
		if (win instanceof JFrame)
			dlg = new OBoxEditBlocUtilityInput((JFrame) win);
		else if (win instanceof JDialog)
			dlg = new OBoxEditBlocUtilityInput((JDialog) win);
		else
			dlg = new OBoxEditBlocUtilityInput(Appl.getAppl().getFrame());
		return dlg;
	}

	protected OBoxEditBlocUtilityInput(JFrame parent)
	{
		super(parent);
	}

	protected OBoxEditBlocUtilityInput(JDialog parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Utility.Input";
	}

	@Override
	protected JComponent createPanel()
	{
		// The header and description panels come from the base class, and the process source row
		// is stacked under them.
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = createDescPanel();

		JLabel pspLbl = new JLabel(ResPetro.getString("DLG_EDIT_BLOC_UTILITY_INPUT_PSP"));
		pspLbl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_UTILITY_INPUT_PSP_TOOLTIP"));
		// The combo is not editable, so only the listed entries can be chosen: the blank entry or
		// one of the sources.
		_pspCtrl = new JComboBox();
		_pspCtrl.setEditable(false);
		_pspCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_UTILITY_INPUT_PSP_TOOLTIP"));

		JPanel pspPanel = new CvtJPanel();
		pspPanel.add(pspLbl, new GBC(0, 0).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		pspPanel.add(_pspCtrl, new GBC(1, 0).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(350, 260));
		int grdy = 0;
		// Rows are stacked in order. Only the description row has vertical weight, so it takes any
		// extra height when the dialog grows.
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		pane.add(pspPanel, new GBC(0, grdy++).setInsets(0, 5, 10, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		return pane;
	}

	/** Initialisation dialogue : les sources process du document, précédées de "aucune". */
	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// Keeps only the OLogBlocProcessSource instances among the logicals returned by
		// _mng.iterator(20, 21) and skips every other logical.
		List<Logical> srcs = new ArrayList<Logical>();
		Iterator<? extends Logical> it = _mng.iterator(20, 21);
		while (it.hasNext())
		{
			Logical log = it.next();
			if (log instanceof OLogBlocProcessSource)
				srcs.add(log);
		}
		// Sorted with LogComparatorName so the sources appear in name order after the blank entry.
		Collections.sort(srcs, new LogComparatorName());
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// The blank entry goes first so that a null _pspSrc has an item to select.
		model.addElement(NO_SOURCE);
		for (Logical src : srcs)
			model.addElement(src);
		_pspCtrl.setModel(model);
		// A null source maps to the blank entry; otherwise the stored Logical itself is selected.
		_pspCtrl.setSelectedItem(_pspSrc == null ? NO_SOURCE : _pspSrc);
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		Object sel = _pspCtrl.getSelectedItem();
		// A selection that is not a Logical (here only the blank entry) clears the source to null.
		_pspSrc = sel instanceof Logical ? (Logical) sel : null;
	}
}
