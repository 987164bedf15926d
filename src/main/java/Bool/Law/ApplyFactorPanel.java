package Bool.Law;

import Bool.Res.ResAralia;

import Cvt.Cmd.CmdArray;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtJTextFieldWithButton;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Exception.UserInterruptException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * Panel of the factor of a law: the probability given by the law is multiplied by a factor (an
 * expression of the parameters of the model), written in the DAG as {@code factor(f, law)}.
 */
public class ApplyFactorPanel extends CvtJPanel
{
	private static final long serialVersionUID = 1L;

	/** Target of the expressions of the parameters (see Bool.Parsing.ParamCompiler). */
	private static final int EXPRESSION_TARGET = 347;

	private final LawManager _lawManager;
	private JCheckBox _applyCtrl;
	private CvtJTextFieldWithButton _factorCtrl;

	private DataManager _mng;
	private transient Law _law;
	private CmdArray _cmds;

	/**
	 * @param lawManager the law manager of the laws edited
	 */
	public ApplyFactorPanel(final LawManager lawManager)
	{
		super();
		_lawManager = lawManager;
	}

	/**
	 * Creates the components.
	 */
	public void doCreate()
	{
		setBorder(BorderFactory.createTitledBorder(ResAralia.getString("DLG_LAW_FACTOR")));
		_applyCtrl = new JCheckBox(ResAralia.getString("DLG_LAW_FACTOR_APPLY"));
		// Ticking or clearing the box enables or disables the field at once.
		_applyCtrl.addActionListener(e -> updateParams());
		_factorCtrl = new CvtJTextFieldWithButton(10);
		add(_applyCtrl, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(2));
		add(_factorCtrl, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
	}

	/**
	 * @param mng the data manager of the model
	 * @param law the law edited
	 * @param cmds receives the commands of the creation of the parameters
	 * @param opts the options of the document (may be null)
	 */
	public void init(final DataManager mng, final Law law, final CmdArray cmds, final OptionsToolsInterface opts)
	{
		_mng = mng;
		_law = law;
		_cmds = cmds;
		// If init runs before doCreate, the field is never bound to the manager or to the
		// commands.
		if (_factorCtrl != null && mng != null)
		{
			_factorCtrl.init(mng);
			_factorCtrl.setUndoableCmd(cmds);
		}
	}

	/**
	 * Shows the factor of the law.
	 */
	public void copyToCtrl()
	{
		final FormatLogicals factor = _law == null ? null : _law.getFactorModifier();
		// A null factor and an empty text both mean no factor, and the box starts cleared.
		final boolean withFactor = factor != null && factor.getText() != null && !factor.getText().isEmpty();
		_applyCtrl.setSelected(withFactor);
		_factorCtrl.setText(withFactor ? factor.getFormatedText() : "");
		// Run after the selection is set, so the enabled state matches what is shown.
		updateParams();
	}

	/**
	 * Checks the factor typed and gives it to the law.
	 *
	 * @throws DialogException when the factor is empty or incorrect
	 */
	public void copyFromCtrl() throws DialogException
	{
		if (_law == null)
			return;
		// A cleared box removes the factor, whatever text remains in the field.
		if (!_applyCtrl.isSelected())
		{
			_law.setFactorModifier(null);
			return;
		}
		// The text is trimmed, so a blank factor is rejected as empty, and the trimmed text is
		// what gets stored.
		final String code = _factorCtrl.getText().trim();
		if (code.isEmpty())
			throw new DialogException(ResCvt.getString("VERIFY_DEFINE_EMPTY"), _factorCtrl);
		// Without a manager, the text is stored without any syntax check.
		if (_mng != null)
		{
			final FormatLogsVerifyHelper verifier = _mng.getSyntaxVerifyHelper();
			boolean correct;
			try
			{
				// Parameters created while checking go into _cmds with the other commands of the
				// dialog.
				correct = verifier.verifySyntax(_mng, _cmds, true, EXPRESSION_TARGET, false, code);
			}
			catch (GrifException e)
			{
				throw new DialogException(e, _factorCtrl);
			}
			// An interruption during the check is reported as an interruption, not as a wrong
			// value.
			if (verifier.getUserInterrupt())
				throw new UserInterruptException(null, _factorCtrl);
			if (!correct)
				throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _factorCtrl);
		}
		_law.setFactorModifier(new FormatLogicals(code));
	}

	/**
	 * Follows the choice to apply a factor: the factor is typed only when it is applied, and only
	 * on a law of the law manager of the panel.
	 */
	public void updateParams()
	{
		// Compared by identity. A law of another manager leaves both controls disabled.
		final boolean lawOfManager = _law != null && _law.getManager() == _lawManager;
		_applyCtrl.setEnabled(lawOfManager);
		_factorCtrl.setEnabled(lawOfManager && _applyCtrl.isSelected());
	}
}
