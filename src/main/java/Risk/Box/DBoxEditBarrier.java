/*
 * Edits a barrier variable by extending the Aralia variable dialog with a mode combo, a barrier
 * type combo, an advanced tab for the compute behavior, and a single probability field. The
 * selected mode drives the layout. In BARRIER mode the type panel and the law tabs are visible. In
 * any other mode only the Q field shows, and copyFromCtrl replaces the law with a simple barrier
 * law built from Q with W set to 0, and forces the type to EXISTING. copyToCtrl pushes the public
 * _type, _mode and _behavior fields into the controls, and copyFromCtrl reads them back. The
 * behavior combo enables the law editors only for ComputeBehavior.DEFAULT.
 */
package Risk.Box;

import Bool.ComponentCheck;
import Bool.Doc.ComputeBehavior;
import Bool.Res.ResAralia;

import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParamValue;
import Cvt.Logical.LogCst;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtJTextFieldWithButton;

import ETree.Doc.BarrierMode;
import ETree.Doc.ELogBarrierLaw;

import Risk.Res.ResRisk;

import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Math.Interval;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DBoxEditBarrier extends DBoxEditVarAralia {
	protected JComboBoxForEnum _typeCtrl; // combo selection du type
	/**
	 * Public fields _type, _mode and _behavior are the values that copyToCtrl loads into the
	 * combos and copyFromCtrl reads back from them.
	 */
	public ELogBarrierLaw.BarrierType _type;

	protected JComboBoxForEnum _modeCtrl; // combo selection du mode
	public BarrierMode _mode;

	/**
	 * Holds the law, attribute and advanced tabs; updatePanelVisibility hides it as a whole
	 * outside BARRIER mode.
	 */
	private JTabbedPane _allTabs = new JTabbedPane ();

	// Advanced
	private JComboBoxForEnum _ctrlBehavior;
	public ComputeBehavior _behavior;

	private JPanel _typePanel;

	// Simplified law
	private CvtJTextFieldWithButton _qValueCtrl;
	private JComponent _probaPanel;

	public DBoxEditBarrier (Window parent) {
		super (parent);
	}

	public String getJavaHelpID () {return "EDIT_BARRIER";}

	// redefinition de la creation de nom automatique
	@Override
	protected String generateAutoName () {
		// The automatic name joins the selected mode's base name with the text of the ID field, so
		// changing the mode changes the generated name.
		return ((BarrierMode) _modeCtrl.getSelectedItem ()).getBaseName () + _ctrlID.getText ();
	}

	@Override
	protected final JComponent createPanel () {
		// createHeader calls the inherited createPanel, so the parent's controls exist before the
		// mode and type combos are added around them.
		JComponent headerPanel = createHeader ();
		JComponent descPanel = createInfoPanel ();

		// _probaPanel, _typePanel, _allTabs and the law tabs must all exist before
		// updatePanelVisibility runs from copyToCtrl or the mode listener.
		_probaPanel = createProba ();

		JPanel info = new JPanel (new BorderLayout ());
		info.add (headerPanel, BorderLayout.NORTH);
		info.add (descPanel, BorderLayout.CENTER);

		createLawPanel ();
		createAttributTab ();

		JPanel panel = new CvtJPanel ();
		panel.add (info,         new GBC (0, 0).setFill (GBC.BOTH).setWeight (100, 100).setInsets (5));
		panel.add (_probaPanel,  new GBC (0, 1).setFill (GBC.BOTH).setWeight (100, 100).setInsets (5));

		// These tabs are added only after createLawPanel and createAttributTab have built
		// _lawPanel and _attributsPanel.
		_allTabs.add (ResCvt.getString ("GLOBAL_LAW"), _lawPanel);
		_allTabs.add (ResCvt.getString ("GLOBAL_ATTRIBUTS"), _attributsPanel);
		_allTabs.add (ResCvt.getString ("GLOBAL_ADVANCED"), createAdvancedTab ());
		panel.add (_allTabs, new GBC (0, 1).setFill (GBC.BOTH).setWeight (100, 100).setInsets (5));

		return panel;
	}

	protected JComponent createAdvancedTab () {
		// behavior
		JLabel behaviorLbl = new JLabel (ResAralia.getString ("DLG_BEHAVIOR"));
		_ctrlBehavior = new JComboBoxForEnum (ComputeBehavior.values ());
		_ctrlBehavior.addUserActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent arg0) {
				updateLawVisibility ();
			}
		});

		CvtJPanel advancedTab = new CvtJPanel ();

		int gridy = 0;
		advancedTab.add (behaviorLbl, new GBC (0, gridy).setAnchor (GBC.WEST)  .setFill (GBC.NONE).setWeight (100, 0).setInsets (5));
		advancedTab.add (_ctrlBehavior, new GBC (1, gridy++).setAnchor (GBC.EAST) .setFill (GBC.HORIZONTAL).setWeight (100, 0).setInsets (5));
		advancedTab.add (new JPanel (), new GBC (0, gridy++).setFill (GBC.BOTH));

		return advancedTab;
	}

	/**
	 * the law can only be edited with the default computation behavior
	 */
	private void updateLawVisibility () {
		// Both law editors follow the same rule, so a non-default behavior locks the detailed and
		// the simplified law alike.
		_lawDetailedCtrl.setEnabled (_ctrlBehavior.getSelectedItem () == ComputeBehavior.DEFAULT);
		_lawSimplifiedCtrl.setEnabled (_ctrlBehavior.getSelectedItem () == ComputeBehavior.DEFAULT);
	}

	protected JComponent createHeader () {
		JComponent header = super.createPanel ();

		_typeCtrl = new JComboBoxForEnum (ELogBarrierLaw.BarrierType.values ());
		_typeCtrl.setToolTipText (ResRisk.getString ("DLG_BARRIER_TYPE_TOOLTIP"));
		_typePanel = new JPanel (new GridLayout (1, 2));
		_typePanel.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
		JLabel lblbType = new JLabel (ResRisk.getString ("DLG_BARRIER_TYPE"));
		lblbType.setToolTipText (ResRisk.getString ("DLG_BARRIER_TYPE_TOOLTIP"));

		_typePanel.add (lblbType);
		_typePanel.add (_typeCtrl);

		_modeCtrl = new JComboBoxForEnum (BarrierMode.values ());
		// On a mode change the panels are shown or hidden. In automatic name mode _mode is updated
		// before updateName, and then pack resizes the dialog to fit the new set of visible
		// panels.
		_modeCtrl.addUserActionListener (e -> {
            updatePanelVisibility ();
            if (_ctrlAutomaticName.isSelected ()) {
                _mode = (BarrierMode)_modeCtrl.getSelectedItem ();
                updateName ();
            }
            pack ();
        });
		_modeCtrl.setToolTipText (ResRisk.getString ("DLG_BARRIER_MODE_TOOLTIP"));

		JPanel modePanel = new JPanel (new GridLayout (1, 2));
		modePanel.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
		JLabel lblMode = new JLabel (ResRisk.getString ("DLG_BARRIER_MODE"));
		lblMode.setToolTipText (ResRisk.getString ("DLG_BARRIER_MODE_TOOLTIP"));

		modePanel.add (lblMode);
		modePanel.add (_modeCtrl);

		JPanel info = new CvtJPanel ();
		info.add (header,         new GBC (0, 0).setFill (GBC.HORIZONTAL).setWeight (100, 0));
		info.add (modePanel,      new GBC (0, 1).setFill (GBC.HORIZONTAL).setWeight (100, 0));
		info.add (_typePanel,     new GBC (0, 2).setFill (GBC.HORIZONTAL).setWeight (100, 0));
		return info;
	}

	protected JComponent createProba () {
		JPanel proba = new JPanel ();

		JPanel probaPanel = new JPanel (new GridLayout (1, 2));
		probaPanel.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
		JLabel lblProba = new JLabel (ResAralia.getString ("DLG_INITIATOR_Q_SIMPLE"));
		lblProba.setToolTipText (ResAralia.getString ("DLG_INITIATOR_Q_TOOLTIP"));

		_qValueCtrl = new CvtJTextFieldWithButton (15);
		// Each insert, removal or attribute change in the Q field calls updateSrcJTF.
		_qValueCtrl.getDocument ().addDocumentListener (new DocumentListener () {
			@Override
			public void removeUpdate (DocumentEvent e) {doUpdate ();}
			@Override
			public void insertUpdate (DocumentEvent e) {doUpdate ();}
			@Override
			public void changedUpdate (DocumentEvent e) {doUpdate ();}
			private void doUpdate () {updateSrcJTF ();}
		});
		_qValueCtrl.setToolTipText (ResAralia.getString ("DLG_INITIATOR_Q_TOOLTIP"));
		_qValueCtrl.setEditable (true);
		probaPanel.add (lblProba);
		probaPanel.add (_qValueCtrl);

		proba.add (probaPanel, new GBC (0, 0).setFill (GBC.HORIZONTAL).setWeight (100, 0));

		return proba;
	}

	@Override
	protected void copyToCtrl () {
		// The previous mode is kept so that pack runs only when loading the fields actually
		// changes the mode.
		Object oldMode = _modeCtrl.getSelectedItem ();
		_typeCtrl.setSelectedItemCvt (_type);
		_modeCtrl.setSelectedItemCvt (_mode);
		// Visibility is set from the new mode before the inherited controls are filled.
		updatePanelVisibility ();
		super.copyToCtrl ();

		// advanced tab
		_ctrlBehavior.setSelectedItemCvt (_behavior);
		updateLawVisibility ();

		// 23 : loi simple de barriere
		boolean withProba = _law.getID () == 23;

		// The Q field is bound to the current manager and the dialog's undoable commands on every
		// load.
		_qValueCtrl.init (_mng);
		_qValueCtrl.setUndoableCmd (_innerCmds);

        DigitsFormater df = _mng.getDoc ().getDocOptions ().getFormater ();
		if (withProba) {
			// A numeric Q is shown through the document's digit formatter; a named parameter is
			// shown through its toString.
			Param q = _law.getParamWithID (65);
			if (q instanceof ParamValue)
				_qValueCtrl.setText (df.formatValue (q.getDoubleValue(null)));
			else
				_qValueCtrl.setText (q.toString ());
			updateSrcJTF ();
		}
		// re-check taille de l'ihm si mode modifie
		if (oldMode != _mode)
		    pack ();
	}

	@Override
	protected void copyFromCtrl () throws DialogException {
		super.copyFromCtrl ();
		_type   = (ELogBarrierLaw.BarrierType)_typeCtrl.getSelectedItem ();
		_mode   = (BarrierMode)_modeCtrl.getSelectedItem ();
		_behavior = (ComputeBehavior)_ctrlBehavior.getSelectedItem ();
		// In BARRIER mode the law read by the inherited copyFromCtrl is kept as is, and the code
		// below is skipped.
		if (_mode.equals (BarrierMode.BARRIER)) return;
		// Outside BARRIER mode the type is EXISTING no matter what the type combo shows.
		_type = ELogBarrierLaw.BarrierType.EXISTING;

		LawManager lawMng = LawManager.getManager ("Aralia");

		String qCode = _qValueCtrl.getText ();
		// check if it is a constant
        ComponentCheck.checkConstant (_mng, _innerCmds, _qValueCtrl, _qValueCtrl.getText ());

		Object q = ComponentCheck.checkDoubleOrParam (_mng, _qValueCtrl, qCode, Interval.PROBABILITY);

        // The new law replaces whatever law the inherited copyFromCtrl produced.
        _law = lawMng.createLaw (23);

        // 65 : parametre Q, 66 : parametre W
        Param paramQ;
        // A text such as 0.01 becomes a Double and gives a ParamValue of 0.01; a constant's name
        // gives a ParamNamed that holds the constant's export name.
        if (q instanceof Double)
            paramQ = new ParamValue (65, lawMng, ((Double)q).doubleValue ());
        else
            paramQ = new ParamNamed (65, lawMng, ((LogCst)q).getExport ());
        // W is always 0 for this simplified barrier law.
        ParamValue paramW = new ParamValue (66, lawMng, 0.0);

        _law.setParamWithID (65, paramQ);
        _law.setParamWithID (66, paramW);
	}

	@Override
	protected PanelEditLawSimplified createSimpliedLawPanel () {
		return new PanelEditLawSimplifiedQ ();
	}

	/**
	 * Get le contenu des var courante, pour le test d'interval ou de distribution
	 */
	@Override
	public List<String> getCurrentParams () {
		// Outside BARRIER mode the interval or distribution test sees only the Q field's text, as
		// a one-element list.
		if (_modeCtrl.getSelectedItem () != BarrierMode.BARRIER) {
			List<String> currentParams = new ArrayList<String> ();
			currentParams.add (_qValueCtrl.getText ());
			return currentParams;
		}
		return super.getCurrentParams ();
	}

	// used by the above mode
	private void updatePanelVisibility () {
		// BARRIER mode shows the type panel and law tabs and hides the Q field; every other mode
		// does the reverse.
		if (!_modeCtrl.getSelectedItem ().equals (BarrierMode.BARRIER)) {
			_typePanel.setVisible (false);
			_allTabs.setVisible (false);
			_lawTabbedPane.setVisible (false);
			_probaPanel.setVisible (true);
		} else {
			_typePanel.setVisible (true);
			_allTabs.setVisible (true);
			_lawTabbedPane.setVisible (true);
			_probaPanel.setVisible (false);
		}
	}
}
