/*
 * Text field that stores its text as FormatLogicals in one property of a Logical. An optional
 * Checker picks a ComponentCheck validation that runs before the change. The check's command group
 * and the property change are put in one CmdArray, so a single undo reverts them together.
 */
package Cvt.Box.Modifiers;

import Bool.ComponentCheck;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Math.Interval;

/**
 * Composant swing sur les propriétés d'une Logical.
 * Spécialisation pour FormatLogicals
 */
@SuppressWarnings("serial")
public class JTFLogModifierFL extends JTFLogModifierString {

	/**
	 * Each constant picks one ComponentCheck call in copyFromCtrl; INTERVAL also needs _interval
	 * to be set.
	 */
	public enum Checker {
		LONG_POSITIVE,
		DOUBLE_POSITIVE,
		PRCT,
		INTERVAL,
		CST
	};
	private Checker _checker;
	private Interval _interval;

	public JTFLogModifierFL(String prop) {
		// With no checker, the text is stored without validation.
		this(prop, (Checker)null, null);
	}

	public JTFLogModifierFL(String prop, Checker checker) {
		this(prop, checker, null);
	}

	public JTFLogModifierFL(String prop, Interval interval) {
		// Giving an interval always selects the INTERVAL check.
		this(prop, Checker.INTERVAL, interval);
	}

	public JTFLogModifierFL(String prop, Checker checker, Interval interval) {
		super(prop);
		_checker = checker;
		_interval = interval;
	}

	public void setChecker(Checker checker) {
		_checker = checker;
	}

	public void setInterval(Interval interval) {
		_interval = interval;
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		if (!isModifiable()) {
			return;
		}
		String code = getText();
		Logical log = getLogical();
		String propKey = getProperty();
		// The text is compared with the stored value's string form; a null property counts as
		// empty text.
		Object prop = log.getProperty(propKey);
		// Example: a null stored value and empty text compare equal, so nothing is recorded.
		if (code.equals(prop == null ? "" : prop.toString())) {
			return;
		}

		DataManager mng = getLogicalManager();
        Document doc = mng == null ? null : mng.getDoc();

		CmdArray cmds = new CmdArray(doc);
		// The check gets the manager, the command group and this field; if it throws, no format
		// command has been built or registered yet.
		if (_checker != null) {
			switch(_checker) {
			case CST:
				ComponentCheck.checkConstant(mng, cmds, this);
				break;
			case DOUBLE_POSITIVE:
				ComponentCheck.checkPositiveDouble(mng, cmds, this);
				break;
			case INTERVAL:
				assert _interval != null;
				ComponentCheck.checkCstInterval(mng, cmds, this, _interval);
				break;
			case LONG_POSITIVE:
				ComponentCheck.checkPositiveLong(mng, cmds, this);
				break;
			case PRCT:
				ComponentCheck.checkPrct(mng, cmds, this);
				break;
			default :
				assert false;
				throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), this); //$NON-NLS-1$
			}
		}
		// Created and applied only after the check has returned normally.
		CmdLogModifierFormatLogical cmdLog = new CmdLogModifierFormatLogical(doc, log, propKey, new FormatLogicals(code));
		cmdLog.firstdo();
		cmds.add(cmdLog);
		// The whole group is registered as one undo step.
		getCmdRegister().addCommandUndo(doc, cmds);
	}
}
