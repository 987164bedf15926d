/*
 * Edits the requirement of a safety function: a combo picks the requirement type, and a text field
 * holds its value expression. The field is enabled only for non-SIL types. Text areas hold the
 * other requirement properties. copyToCtrl fills the controls from the LogSRS requirement.
 * copyFromCtrl compares the choice with the user requirement property and, when it differs, checks
 * the value and applies the change as an undoable command; the value is evaluated by the manager's
 * evaluate helper and must lie in the domain of its type.
 */
package Bool.SRS.Box;

import Bool.LogProp.Requirement;
import Bool.LogProp.Requirement.RequirementType;
import Bool.Res.ResAralia;
import Bool.SRS.LogSRS;

import Cvt.Box.Modifiers.JTALogModifier;
import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.CvtComboBox;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Tab "Requirements" of the SRS editor: the target of the safety function (a SIL, or a value of
 * PFDavg, RRF or PFHavg given by an expression of the parameters), the define plugin that may give
 * it ({@link SRSPanelModifierRefRequ}), and the requirements on shut down, energizing, reset,
 * process response, bypass, major accident and application program.
 */
public class SRSPanelModifierRequirements extends PanelLogModifierWithDelegates
{
	/**
	 * Each property gets a two-line text area row through SRSPanelModifierDescription.addRow,
	 * placed after the plugin row.
	 */
	private static final String[] PROPS = { "requirementShutDown", "requirementOnOffTension", "requirementReset",
			"requirementProcessRes", "requirementByPass", "requirementMajorAccident", "requirementApplProgramm" };

	private CvtComboBox<RequirementType> _typeCtrl;
	private CvtJTextField _valueCtrl;
	private JLabel _valueLbl;
	/**
	 * Set while copyToCtrl fills the controls, so a nested call made during that filling returns
	 * at once instead of refilling them.
	 */
	private boolean _lock = false;

	/** @return the title of the tab */
	public String getTitle()
	{
		return ResAralia.getString("SRS_TAB_REQUIREMENTS");
	}

	@Override
	public void doCreate()
	{
		int y = 0;
		_typeCtrl = new CvtComboBox<>(RequirementType.values());
		// The value field is enabled for the new type before the save, so the save sees the right
		// field state.
		_typeCtrl.addUserActionListener(e -> {
			updateValueEnabled();
			if (_saveOnFocusLoss)
				saveToLogical();
		});
		_valueCtrl = new CvtJTextField();
		_valueCtrl.setToolTipText(ResAralia.getString("SRS_REQUIREMENT_VALUE_TOOLTIP"));
		_valueLbl = new JLabel(ResAralia.getString("SRS_REQUIREMENT_VALUE"));
		add(new JLabel(ResAralia.getString("SRS_REQUIREMENT")), new GBC(0, y).setAnchor(GridBagConstraints.WEST)
				.setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_typeCtrl, new GBC(1, y++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL)
				.setWeight(100, 0).setInsets(5));
		add(_valueLbl, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_valueCtrl, new GBC(1, y++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL)
				.setWeight(100, 0).setInsets(5));

		// Registered as a modifier so it is loaded and saved with the panel; it spans both columns
		// below the value row.
		final SRSPanelModifierRefRequ plugin = new SRSPanelModifierRefRequ();
		addModifier(plugin);
		plugin.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		final GBC pluginGbc = new GBC(0, y++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL)
				.setWeight(100, 0);
		pluginGbc.gridwidth = 2;
		add(plugin, pluginGbc);

		for (final String prop : PROPS)
			SRSPanelModifierDescription.addRow(this, y++, prop, new JTALogModifier(prop, 2));
		super.doCreate();
	}

	/**
	 * The label depends on the type alone, but the field also needs a command register: with no
	 * register and a PFDavg type, the label is active over a disabled field.
	 */
	private void updateValueEnabled()
	{
		final RequirementType type = (RequirementType) _typeCtrl.getSelectedItem();
		final boolean withValue = type != null && !type.isSILType();
		_valueCtrl.setEnabled(withValue && _cmdRegister != null);
		_valueLbl.setEnabled(withValue);
	}

	@Override
	public void copyToCtrl()
	{
		super.copyToCtrl();
		if (_lock)
			return;
		_lock = true;
		try
		{
			// Anything but a LogSRS, or one without a requirement, empties the controls: no type
			// selected and an empty value.
			final Requirement req = _log instanceof LogSRS ? ((LogSRS) _log).getRequirement() : null;
			_typeCtrl.setSelectedItemCvt(req == null ? null : req.getType());
			final FormatLogicals value = req == null ? null : req.getValueFL();
			_valueCtrl.setText(value == null ? "" : value.getFormatedText());
			_typeCtrl.setEnabled(_log != null && _cmdRegister != null);
			updateValueEnabled();
		}
		finally
		{
			_lock = false;
		}
	}

	@Override
	public void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		// Without a LogSRS or a command register no command can be recorded, so nothing is saved.
		if (!(_log instanceof LogSRS) || _cmdRegister == null)
			return;
		final RequirementType type = (RequirementType) _typeCtrl.getSelectedItem();
		if (type == null)
			return;
		final String text = _valueCtrl.getText() == null ? "" : _valueCtrl.getText().trim();
		final Object oldReq = _log.getProperty(LogSRS.PROP_REQUIREMENT_USER);
		if (oldReq instanceof Requirement)
		{
			final Requirement old = (Requirement) oldReq;
			final FormatLogicals oldValue = old.getValueFL();
			final String oldText = oldValue == null ? "" : oldValue.getFormatedText().trim();
			// No command is made when nothing changed: same type, and for a SIL type any value;
			// otherwise the same trimmed text. For example, old RRF "100" and typed " 100 " give
			// no command.
			if (old.getType() == type && (type.isSILType() || oldText.equals(text)))
				return;
		}
		if (!type.isSILType())
			checkValue(type, text);
		// A SIL type always stores an empty value, whatever the field holds.
		final Requirement req = new Requirement(type, new FormatLogicals(type.isSILType() ? "" : text));
		final Document doc = _mng.getDoc();
		final CmdLogChgDataProperty<Requirement> cmd = new CmdLogChgDataProperty<>(doc, _log,
				LogSRS.PROP_REQUIREMENT_USER, req);
		// firstdo applies the change now; the registration then makes it undoable under the
		// property key.
		cmd.firstdo();
		_cmdRegister.addCommandUndo(doc, cmd, LogSRS.PROP_REQUIREMENT_USER);
	}

	/** The value must be an expression of the parameters, in the domain of the requirement. */
	private void checkValue(final RequirementType type, final String text) throws DialogException
	{
		if (text.isEmpty())
			throw new DialogException(ResAralia.getString("SRS_ERROR_REQUIREMENT_VALUE_EMPTY"), _valueCtrl);
		final double value;
		try
		{
			// A GrifException from the evaluation is rethrown as a DialogException on the value
			// field.
			value = _mng.getEvaluateHelper().evaluate(text);
		}
		catch (GrifException e)
		{
			throw new DialogException(e, _valueCtrl);
		}
		final boolean correct;
		// Domains: RRF at least 1, PFDavg in (0, 1], any other type above 0. For example, PFDavg
		// 0.005 passes, 1.5 fails, and RRF 0.5 fails.
		switch (type)
		{
			case RRF:
				correct = value >= 1;
				break;
			case PFDAVG:
				correct = value > 0 && value <= 1;
				break;
			default:
				correct = value > 0;
				break;
		}
		if (!correct)
			throw new DialogException(ResAralia.msgFormat("SRS_ERROR_REQUIREMENT_VALUE_DOMAIN_MF", type.getDesc(), text),
					_valueCtrl);
	}

	@Override
	public boolean focusLossImplemented()
	{
		return true;
	}
}
