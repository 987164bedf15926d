/*
 * Dialog that turns one edited period into a set of new periods, repeated if the user asks for it.
 * The subclass supplies the period editor. init wires that editor to the data manager and the
 * command array and clears the previous result. Showing the dialog resets the repeat controls from
 * the display flags. Validating it checks the editor, expands the first period through
 * createPeriodic when repetition is both visible and ticked, and stores the resulting
 * CvtPeriodSet. The count comes either from a spinner or from an end time, and both ways are
 * capped at MAX_PERIODS.
 */
package Petro.Planning.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.CvtPeriodsProvider;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Bean.CvtBool;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Math.TimeUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Boîte de création de périodes : une période (panneau {@link #createPeriodPanel()}), répétée ou
 * non. Une répétition donne un nombre de périodes décalées chacune d'un intervalle, ou, si la
 * durée d'exploitation est proposée, toutes les périodes jusqu'à une date de fin.
 * <p>
 * {@link #init(DataManager, CvtPeriodsProvider, CmdArray)} doit être appelé avant
 * {@link #DoModal()} ; {@link #getPeriodSet()} donne ensuite les périodes créées.
 */
@SuppressWarnings("serial")
public abstract class CvtBoxNewPeriods extends DefaultBoxDialogEx {

	/** Nombre maximal de périodes créées en une fois. */
	public static final int MAX_PERIODS = 5000;

	/**
	 * Null until init is called. It is used to set up completion on the interval and end fields
	 * and to evaluate their constants.
	 */
	protected DataManager _mng;
	/**
	 * Receives any data that ComponentCheck.checkConstant creates while it checks an expression.
	 */
	protected CmdArray _otherCmds;
	protected CvtPeriodsProvider _provider;

	private CvtPanelEditPeriod _periodPanel;
	/**
	 * Stays null until copyFromCtrl succeeds. init puts it back to null, so a result from an
	 * earlier run is not returned again.
	 */
	private CvtPeriodSet _periodSet = null;

	private boolean _displayPeriodic = true;
	/**
	 * When set, it shows the repeat panel even if _displayPeriodic is false, and it ticks and
	 * locks the repeat checkbox.
	 */
	private boolean _forcePeriodic = false;
	/**
	 * When false, the end-time radio button and its fields are hidden and count mode is selected.
	 */
	private boolean _displayExploitation = false;
	private boolean _displayOpTime = false;

	// contrôles de la répétition
	private JCheckBox _periodicCtrl;
	private JRadioButton _countModeCtrl;
	private JRadioButton _untilModeCtrl;
	private JSpinner _countCtrl;
	private JLabel _intervalLbl;
	private CvtJTextField _intervalCtrl;
	private JComboBoxForEnum _intervalUnitCtrl;
	private CvtJTextField _untilCtrl;
	private JComboBoxForEnum _untilUnitCtrl;
	private JCheckBox _opTimeCtrl;
	/**
	 * copyFromCtrl reads this panel's visibility when it decides whether to repeat the period.
	 */
	private CvtJPanel _periodicPanel;

	public CvtBoxNewPeriods(Window parent) {
		super(parent, null);
		setPanel(new NewPeriodsPanel());
		setTitle(ResPetro.getString("DLG_NEW_PERIODS"));
	}

	/** @return le panneau d'édition d'une période du type créé */
	protected abstract CvtPanelEditPeriod createPeriodPanel();

	/** @return le panneau d'édition de la période (après construction de la boîte) */
	protected CvtPanelEditPeriod getPeriodPanel() {
		// The editor is created only once, so init, setDefaultName and the dialog panel all work
		// on the same instance.
		if (_periodPanel == null) {
			_periodPanel = createPeriodPanel();
		}
		return _periodPanel;
	}

	/**
	 * @param mng gestionnaire des données
	 * @param provider fournisseur des périodes créées
	 * @param otherCmds commandes où ranger les données créées lors des vérifications
	 */
	public void init(DataManager mng, CvtPeriodsProvider provider, CmdArray otherCmds) {
		_mng = mng;
		_provider = provider;
		_otherCmds = otherCmds;
		// Cleared so that getPeriodSet returns null until this run is validated.
		_periodSet = null;
		getPeriodPanel().init(mng, otherCmds);
		// A null period marks a new period. The editor keeps its stored field values instead of
		// taking them from a period.
		getPeriodPanel().setPeriod(null);
	}

	/** Nom proposé pour la période créée (à appeler après init). */
	public void setDefaultName(String name) {
		// Sets the editor's stored name, which its copyToCtrl then shows in the name field.
		getPeriodPanel().setNamePeriod(name);
	}

	/** @return les périodes créées (null avant validation) */
	public CvtPeriodSet getPeriodSet() {
		return _periodSet;
	}

	/** Propose (ou non) la répétition de la période. */
	public void setDisplayPeriodic(boolean display) {
		_displayPeriodic = display;
	}

	/** Impose la répétition de la période. */
	public void setForcePeriodic(boolean force) {
		_forcePeriodic = force;
	}

	/** Propose (ou non) la répétition jusqu'à une date de fin (durée d'exploitation). */
	public void setDisplayExploitation(boolean display) {
		_displayExploitation = display;
	}

	/** Propose (ou non) le choix du temps opérationnel. */
	public void setDisplayOpTime(boolean display) {
		_displayOpTime = display;
	}

	// Panneau -----------------------------------------------------------------------------------------

	private class NewPeriodsPanel extends BoxDialogEXPanel {

		@Override
		public void doCreate() {
			CvtPanelEditPeriod periodPanel = getPeriodPanel();
			periodPanel.doCreate();

			_periodicCtrl = new JCheckBox(ResPetro.getString("DLG_NEW_PERIODS_PERIODIC"));
			// These listeners keep the enabled state of the controls in step with the checkbox and
			// the chosen mode.
			_periodicCtrl.addActionListener(e -> updateEnabled());
			_countModeCtrl = new JRadioButton(ResPetro.getString("DLG_NEW_PERIODS_COUNT"), true);
			_untilModeCtrl = new JRadioButton(ResPetro.getString("DLG_NEW_PERIODS_UNTIL"));
			ButtonGroup grp = new ButtonGroup();
			grp.add(_countModeCtrl);
			grp.add(_untilModeCtrl);
			_countModeCtrl.addActionListener(e -> updateEnabled());
			_untilModeCtrl.addActionListener(e -> updateEnabled());
			// The spinner starts at 2 and allows 1 to MAX_PERIODS in steps of 1, so count mode
			// cannot go past the cap.
			_countCtrl = new JSpinner(new SpinnerNumberModel(2, 1, MAX_PERIODS, 1));
			_intervalLbl = new JLabel(ResPetro.getString("DLG_NEW_PERIODS_INTERVAL"));
			_intervalCtrl = new CvtJTextField(10);
			_intervalUnitCtrl = new JComboBoxForEnum(TimeUnit.getUsualUnits());
			_untilCtrl = new CvtJTextField(10);
			_untilUnitCtrl = new JComboBoxForEnum(TimeUnit.getUsualUnits());
			_opTimeCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_TAB_PM_OPERATIONAL_TIME"));
			_opTimeCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_PM_OPERATIONAL_TIME_TOOLTIP"));

			_periodicPanel = new CvtJPanel();
			_periodicPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_NEW_PERIODS_REPEAT")));
			int y = 0;
			// Rows of the repeat panel: the checkbox across three columns, then interval, count,
			// and end time.
			_periodicPanel.add(_periodicCtrl, new GBC(0, y++, 3, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
			_periodicPanel.add(_intervalLbl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
			_periodicPanel.add(_intervalCtrl, new GBC(1, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
			_periodicPanel.add(_intervalUnitCtrl, new GBC(2, y++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));
			_periodicPanel.add(_countModeCtrl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
			_periodicPanel.add(_countCtrl, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
			_periodicPanel.add(_untilModeCtrl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
			_periodicPanel.add(_untilCtrl, new GBC(1, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
			_periodicPanel.add(_untilUnitCtrl, new GBC(2, y++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));

			add(periodPanel, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
			add(_periodicPanel, new GBC(0, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
			add(_opTimeCtrl, new GBC(0, 2).setAnchor(GBC.WEST).setInsets(2, 5, 2, 2).setWeight(0, 0).setFill(GBC.NONE));
		}

		@Override
		public void copyToCtrl() {
			getPeriodPanel().copyToCtrl();
			// Completion is set up only when a manager is known, so a call before init still
			// works.
			if (_mng != null) {
				CvtTextComponentFactory.init(_intervalCtrl, _mng);
				CvtTextComponentFactory.init(_untilCtrl, _mng);
			}
			// The repeat panel is shown when repetition is offered or forced.
			_periodicPanel.setVisible(_displayPeriodic || _forcePeriodic);
			_periodicCtrl.setSelected(_forcePeriodic);
			_periodicCtrl.setEnabled(!_forcePeriodic);
			_untilModeCtrl.setVisible(_displayExploitation);
			_untilCtrl.setVisible(_displayExploitation);
			_untilUnitCtrl.setVisible(_displayExploitation);
			// With end-time mode hidden, count mode is selected so the radio choice matches what
			// is on screen.
			if (!_displayExploitation) {
				_countModeCtrl.setSelected(true);
			}
			// Fields are emptied and the units set back to hours each time the controls are
			// filled, so an earlier entry does not carry over.
			_intervalCtrl.setText("");
			_intervalUnitCtrl.setSelectedItem(TimeUnit.HOUR);
			_untilCtrl.setText("");
			_untilUnitCtrl.setSelectedItem(TimeUnit.HOUR);
			_opTimeCtrl.setVisible(_displayOpTime);
			_opTimeCtrl.setSelected(false);
			// setSelected does not notify action listeners, so the enabled states are refreshed
			// here by hand.
			updateEnabled();
		}

		@Override
		public void copyFromCtrl() throws DialogException {
			CvtPanelEditPeriod periodPanel = getPeriodPanel();
			// The editor validates and stores its values first. A DialogException from it stops
			// the method before _periodSet changes.
			periodPanel.copyFromCtrl();
			CvtPeriod first = periodPanel.getNewPeriod();

			List<CvtPeriod> periods = new ArrayList<>();
			// A ticked checkbox counts only while the panel is visible.
			boolean periodic = _periodicPanel.isVisible() && _periodicCtrl.isSelected();
			if (!periodic) {
				periods.add(first);
			} else {
				periods.addAll(createPeriodic(first));
			}

			CvtPeriodSet set = new CvtPeriodSet();
			set.setPeriodsProvider(_provider);
			set.setPeriods(periods);
			// The operational-time property is set only when its checkbox is shown. Otherwise the
			// set does not carry it.
			if (_opTimeCtrl.isVisible()) {
				set.setProperty(CvtPeriodSet.PROP_OPTIME, new CvtBool(_opTimeCtrl.isSelected()));
			}
			// Assigned last, so a failed check leaves the earlier value, which is null after init.
			_periodSet = set;
		}
	}

	private void updateEnabled() {
		// Enabled states follow only the checkbox, not the visibility of the panel.
		boolean periodic = _periodicCtrl.isSelected();
		_intervalLbl.setEnabled(periodic);
		_intervalCtrl.setEnabled(periodic);
		_intervalUnitCtrl.setEnabled(periodic);
		_countModeCtrl.setEnabled(periodic);
		_untilModeCtrl.setEnabled(periodic);
		_countCtrl.setEnabled(periodic && _countModeCtrl.isSelected());
		_untilCtrl.setEnabled(periodic && _untilModeCtrl.isSelected());
		_untilUnitCtrl.setEnabled(periodic && _untilModeCtrl.isSelected());
	}

	/**
	 * Répète la période : la i-ème copie commence à t0 + i * intervalle (expressions en heures).
	 */
	private List<CvtPeriod> createPeriodic(CvtPeriod first) throws DialogException {
		String interval = _intervalCtrl.getText().trim();
		if (interval.isEmpty()) {
			throw new DialogException(ResCvt.getString("VERIFY_DEFINE_EMPTY"), _intervalCtrl);
		}
		// The text is checked as a constant before it is evaluated, and data created by the check
		// goes to _otherCmds.
		ComponentCheck.checkConstant(_mng, _otherCmds, _intervalCtrl, interval);
		double intervalValue;
		try {
			intervalValue = ((TimeUnit) _intervalUnitCtrl.getSelectedItem())
					.toStandardValue(ComponentCheck.getCstValue(_mng, interval));
		} catch (GrifException e) {
			throw new DialogException(e, _intervalCtrl);
		}
		// The negated test also rejects NaN as well as zero and negative intervals.
		if (!(intervalValue > 0.)) {
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_STRIC_POSITIVE_NUMBER_ERROR"), _intervalCtrl);
		}

		double t0;
		try {
			// t0 is read back from the first period's expression, already in hours from the
			// editor, and evaluated. An error is reported on the interval field.
			t0 = ComponentCheck.getCstValue(_mng, first.getFLProperty(CvtPeriod.PROP_T0).getFormatedText());
		} catch (GrifException e) {
			throw new DialogException(e, _intervalCtrl);
		}

		int count;
		if (_untilModeCtrl.isVisible() && _untilModeCtrl.isSelected()) {
			String until = _untilCtrl.getText().trim();
			if (until.isEmpty()) {
				throw new DialogException(ResCvt.getString("VERIFY_DEFINE_EMPTY"), _untilCtrl);
			}
			ComponentCheck.checkConstant(_mng, _otherCmds, _untilCtrl, until);
			double end;
			try {
				end = ((TimeUnit) _untilUnitCtrl.getSelectedItem()).toStandardValue(ComponentCheck.getCstValue(_mng, until));
			} catch (GrifException e) {
				throw new DialogException(e, _untilCtrl);
			}
			// Example: t0 = 0, interval = 100, end = 250 gives floor(2.5) + 1 = 3 starts, at 0,
			// 100 and 200. An end of exactly 200 also gives 3. An end before t0 gives a count
			// below 1, which is rejected.
			count = (int) Math.floor((end - t0) / intervalValue) + 1;
			if (count < 1) {
				throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _untilCtrl);
			}
		} else {
			count = ((Number) _countCtrl.getValue()).intValue();
		}
		// The cap matters mainly in end-time mode, because the spinner already limits count mode.
		if (count > MAX_PERIODS) {
			throw new DialogException(ResCvt.msgFormat("DLG_ERROR_PERIOD_NB_SUP_MAXVALUE", MAX_PERIODS), _intervalCtrl);
		}

		// The first copy keeps the original start expression, and each later copy gets a numeric
		// start.
		String t0Code = first.getFLProperty(CvtPeriod.PROP_T0).getFormatedText();
		List<CvtPeriod> periods = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Each iteration clones the first period and then changes only the start and the name
			// of the clone.
			CvtPeriod p = (CvtPeriod) first.clone();
			if (i > 0) {
				// With t0 = 0 and an interval of 100, copy i = 2 gets the start text "200.0".
				p.setProperty(CvtPeriod.PROP_T0, new FormatLogicals(String.valueOf(t0 + i * intervalValue)));
			} else {
				p.setProperty(CvtPeriod.PROP_T0, new FormatLogicals(t0Code));
			}
			// The suffix is added only when more than one period is made and the name is not
			// empty. For example, "PM" becomes "PM_1", "PM_2" and so on.
			if (count > 1 && !p.getName().isEmpty()) {
				p.setName(p.getName() + "_" + (i + 1));
			}
			periods.add(p);
		}
		return periods;
	}
}
