package Petro.Planning.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Moca.MocaOptions;

import Petro.Planning.CvtPeriod;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Math.TimeUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.Date.PanelDateWithCalendar;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;
import Util.Time.DateUtility;

import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panneau d'édition d'une période : nom, début (t0), durée et description. Le début et la durée
 * sont des expressions saisies dans l'unité de temps choisie et enregistrées en heures ; en mode
 * calendrier, le début peut aussi être donné par une date.
 * <p>
 * {@link #init(DataManager, CmdArray)} doit être appelé avant l'affichage.
 */
@SuppressWarnings("serial")
public abstract class CvtPanelEditPeriod extends BoxDialogEXPanel {

	protected DataManager _mng = null;
	protected CmdArray _otherCmds = null;

	/** Période éditée (null pour une nouvelle période). */
	protected CvtPeriod _period = null;

	// propriétés
	private String _name = "";
	private String _desc = "";
	/**
	 * A new period starts at 0 with a length of 0, both in hours.
	 */
	private String _t0 = "0";
	private String _length = "0";
	private boolean _t0ToTranslate = false;

	// contrôles
	protected JLabel _nameLbl;
	protected CvtJTextField _nameCtrl;
	protected JLabel _t0Lbl;
	protected CvtJTextField _t0Ctrl;
	protected JComboBoxForEnum _t0UnitCtrl;
	protected JLabel _beginDateLBL;
	protected PanelDateWithCalendar _panelT0;
	protected JLabel _lengthLbl;
	protected CvtJTextField _lengthCtrl;
	protected JComboBoxForEnum _lengthUnitCtrl;
	protected JTextArea _descCtrl;

	/**
	 * @param mng gestionnaire des données (vérification des expressions)
	 * @param otherCmds commandes où ranger les données créées lors des vérifications
	 */
	public void init(DataManager mng, CmdArray otherCmds) {
		_mng = mng;
		_otherCmds = otherCmds;
	}

	/** Fixe la période éditée ; null garde les valeurs courantes. */
	public void setPeriod(CvtPeriod period) {
		_period = period;
		// With null, the current field values stay in place. setNamePeriod can therefore preset a
		// new period after init.
		if (period == null) {
			return;
		}
		_name = period.getName();
		_desc = period.getDesc();
		_t0 = text(period.getFLProperty(CvtPeriod.PROP_T0));
		_length = text(period.getFLProperty(CvtPeriod.PROP_LENGTH));
	}

	private static String text(FormatLogicals fl) {
		return fl == null || fl.getFormatedText() == null ? "" : fl.getFormatedText();
	}

	// Accès aux valeurs ------------------------------------------------------------------------------

	public String getNamePeriod() {
		return _name;
	}

	public void setNamePeriod(String name) {
		// Null becomes an empty string, so the controls never receive null text.
		_name = name == null ? "" : name;
	}

	public String getDesc() {
		return _desc;
	}

	public void setDesc(String desc) {
		_desc = desc == null ? "" : desc;
	}

	/** @return le début (ou le décalage du début, voir {@link #setT0toTranslateLbl()}), en heures */
	public String getT0() {
		return _t0;
	}

	public void setT0(String t0) {
		_t0 = t0 == null ? "" : t0;
	}

	/** @return la durée, en heures */
	public String getLength() {
		return _length;
	}

	public void setLength(String length) {
		_length = length == null ? "" : length;
	}

	/**
	 * Le début saisi devient un décalage appliqué aux débuts des périodes (édition de plusieurs
	 * périodes) : le libellé change en conséquence. A appeler après {@link #doCreate()}.
	 */
	public void setT0toTranslateLbl() {
		_t0ToTranslate = true;
		// Before doCreate the controls are null: only the flag is set, and the label keeps its
		// default text.
		if (_t0Lbl != null) {
			_t0Lbl.setText(ResPetro.getString("DLG_EDIT_PERIOD_T0_TRANSLATE"));
			_t0Lbl.setToolTipText(ResPetro.getString("DLG_EDIT_PERIOD_T0_TRANSLATE_TOOLTIP"));
		}
		if (_beginDateLBL != null) {
			_beginDateLBL.setVisible(false);
		}
		if (_panelT0 != null) {
			_panelT0.setVisible(false);
		}
	}

	// Construction ---------------------------------------------------------------------------------

	/**
	 * Crée les contrôles du nom, du début et de la durée, et les dispose dans un panneau.
	 */
	protected JPanel createHeaderPanel() {
		_nameLbl = new JLabel(ResCvt.getString("GLOBAL_NAME"));
		_nameCtrl = new CvtJTextField(15);

		_t0Lbl = new JLabel(ResPetro.getString("DLG_EDIT_PERIOD_T0"));
		_t0Lbl.setToolTipText(ResPetro.getString("DLG_EDIT_PERIOD_T0_TOOLTIP"));
		_t0Ctrl = new CvtJTextField(10);
		_t0UnitCtrl = new JComboBoxForEnum(TimeUnit.getUsualUnits());
		_t0UnitCtrl.setSelectedItem(TimeUnit.HOUR);

		_beginDateLBL = new JLabel(ResPetro.getString("DLG_EDIT_PERIOD_T0_DATE"));
		// This is the pattern in which the calendar date is shown and typed.
		_panelT0 = new PanelDateWithCalendar("yyyy/MM/dd");
		_panelT0.doCreate();

		_lengthLbl = new JLabel(ResPetro.getString("DLG_EDIT_PERIOD_LENGTH"));
		_lengthLbl.setToolTipText(ResPetro.getString("DLG_EDIT_PERIOD_LENGTH_TOOLTIP"));
		_lengthCtrl = new CvtJTextField(10);
		_lengthUnitCtrl = new JComboBoxForEnum(TimeUnit.getUsualUnits());
		_lengthUnitCtrl.setSelectedItem(TimeUnit.HOUR);

		CvtJPanel panel = new CvtJPanel();
		int y = 0;
		panel.add(_nameLbl, new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(5, 0, 5, 5));
		panel.add(_nameCtrl, new GBC(1, y++, 2, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(5, 0, 5, 0));

		panel.add(_t0Lbl, new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 5));
		panel.add(_t0Ctrl, new GBC(1, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 5));
		panel.add(_t0UnitCtrl, new GBC(2, y++).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 0));

		panel.add(_beginDateLBL, new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 5));
		panel.add(_panelT0, new GBC(1, y++, 2, 1).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 0));

		panel.add(_lengthLbl, new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 5));
		panel.add(_lengthCtrl, new GBC(1, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 5));
		panel.add(_lengthUnitCtrl, new GBC(2, y++).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 0));
		return panel;
	}

	/** Crée le panneau de la description. */
	protected JPanel createDescPanel() {
		_descCtrl = new JTextArea(3, 20);
		_descCtrl.setLineWrap(true);
		_descCtrl.setWrapStyleWord(true);
		CvtJPanel panel = new CvtJPanel();
		panel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_DESCRIPTION")));
		panel.add(new JScrollPane(_descCtrl), new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
		return panel;
	}

	@Override
	public void doCreate() {
		JPanel header = createHeaderPanel();
		JPanel desc = createDescPanel();
		add(header, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		add(desc, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
	}

	// Echanges -------------------------------------------------------------------------------------------

	private boolean isCalendarMode() {
		// With no manager or document there is no calendar mode, so the date field stays hidden.
		if (_mng == null || _mng.getDoc() == null) {
			return false;
		}
		return MocaOptions.isCalendarMode(_mng.getDoc().getDocOptions());
	}

	private Date getBeginDate() {
		OptionsToolsInterface opts = _mng.getDoc().getDocOptions();
		List<String> values = MocaOptions.getCalendarValues(opts);
		// The first calendar value is the reference start. If it is missing or null, no date is
		// converted and the typed start is used.
		if (values == null || values.isEmpty() || values.get(0) == null) {
			return null;
		}
		return DateUtility.getDateFromStr(values.get(0));
	}

	@Override
	public void copyToCtrl() {
		if (_mng != null) {
			CvtTextComponentFactory.init(_t0Ctrl, _mng);
			CvtTextComponentFactory.init(_lengthCtrl, _mng);
		}
		_nameCtrl.setText(_name);
		_t0Ctrl.setText(_t0);
		// Stored values are in hours, so the unit selectors are reset to hours whenever the values
		// are shown.
		_t0UnitCtrl.setSelectedItem(TimeUnit.HOUR);
		_lengthCtrl.setText(_length);
		_lengthUnitCtrl.setSelectedItem(TimeUnit.HOUR);
		if (_descCtrl != null) {
			_descCtrl.setText(_desc);
		}

		// La date de début n'est proposée qu'en mode calendrier, et pas pour un décalage ; un
		// panneau qui masque la durée (périodes ponctuelles) garde aussi la date masquée.
		boolean withDate = !_t0ToTranslate && isCalendarMode() && _panelT0 != null && _beginDateLBL != null;
		if (_panelT0 != null && _beginDateLBL != null && _lengthCtrl.isVisible()) {
			_panelT0.setVisible(withDate);
			_beginDateLBL.setVisible(withDate);
			if (withDate) {
				// The date is cleared on each display, so an unset date leaves the typed start in
				// use.
				_panelT0.setDate(null);
				_panelT0.copyToCtrl();
			}
		}
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		String name = _nameCtrl.getText().trim();

		String t0 = _t0Ctrl.getText().trim();
		// Une date saisie en mode calendrier donne le début, en heures depuis le début du calcul.
		if (_panelT0 != null && _panelT0.isVisible()) {
			_panelT0.copyFromCtrl();
			Date date = _panelT0.getDate();
			Date begin = date == null ? null : getBeginDate();
			if (date != null && begin != null) {
				// Milliseconds to hours. For example, a date 2 days after the reference start
				// gives 172800000 / 3600000 = 48.0.
				double hours = (date.getTime() - begin.getTime()) / (1000. * 60 * 60);
				t0 = String.valueOf(hours);
				// The computed start is already in hours, so the unit is forced to hours before
				// the conversion below.
				_t0UnitCtrl.setSelectedItem(TimeUnit.HOUR);
			}
		}
		// This check still applies after a date conversion: with no date picked, the typed text
		// must not be empty.
		if (t0.isEmpty()) {
			throw new DialogException(ResCvt.getString("VERIFY_DEFINE_EMPTY"), _t0Ctrl);
		}
		ComponentCheck.checkConstant(_mng, _otherCmds, _t0Ctrl, t0);

		String length = _lengthCtrl.getText().trim();
		// A hidden length field is not checked. If it is empty, the previously stored length is
		// kept.
		if (_lengthCtrl.isVisible()) {
			if (length.isEmpty()) {
				throw new DialogException(ResCvt.getString("VERIFY_DEFINE_EMPTY"), _lengthCtrl);
			}
			ComponentCheck.checkConstant(_mng, _otherCmds, _lengthCtrl, length);
		} else if (length.isEmpty()) {
			length = _length;
		}

		// The fields are written only after every check has passed, so rejected input leaves the
		// previous values untouched.
		_name = name;
		_t0 = toHours(t0, (TimeUnit) _t0UnitCtrl.getSelectedItem());
		_length = toHours(length, (TimeUnit) _lengthUnitCtrl.getSelectedItem());
		if (_descCtrl != null) {
			_desc = _descCtrl.getText();
		}
	}

	/** Expression en heures de l'expression saisie dans l'unité donnée. */
	private static String toHours(String code, TimeUnit unit) {
		// Text already in hours, and empty text, are kept as typed. Other units convert the
		// expression text to hours.
		if (unit == null || unit == TimeUnit.HOUR || code.isEmpty()) {
			return code;
		}
		return unit.toStandardValue(code);
	}

	// Période -----------------------------------------------------------------------------------------------

	/** @return une période vide du type édité */
	protected abstract CvtPeriod createNewPeriod();

	/**
	 * @return une nouvelle période portant les valeurs saisies (et les autres propriétés de la
	 *         période éditée, s'il y en a une)
	 */
	public CvtPeriod getNewPeriod() {
		CvtPeriod p = createNewPeriod();
		// Other properties are copied only when the edited period has exactly the same class, so
		// an instance of a subclass or superclass is not copied.
		if (_period != null && _period.getClass() == p.getClass()) {
			p.copy(_period);
		}
		// The four edited values always override whatever copy brought in.
		p.setProperty(CvtPeriod.PROP_NAME, _name);
		p.setProperty(CvtPeriod.PROP_DESC, _desc);
		p.setProperty(CvtPeriod.PROP_T0, new FormatLogicals(_t0));
		p.setProperty(CvtPeriod.PROP_LENGTH, new FormatLogicals(_length));
		return p;
	}
}
