package Bool;

import Bool.Cmd.CmdEditScriptOfTable;
import Bool.Computation.BDDCAPointTimeFull;
import Bool.Computation.BDDResultScriptUtils;
import Bool.Computation.QuantilisableResultUtil;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeWithAvgSum;
import Computation.EngineComputeHelper;
import Computation.WrongResultsComputationException;

import Cvt.Document;
import Cvt.Option.OptionItemResultDisplay;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.Script.ScriptItemResult;
import Cvt.Script.ScriptItemResultList;
import Cvt.Script.ScriptItemResultListEditBox;
import Cvt.Script.ScriptItemResultUtils;

import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * An option panel allowing to edit additional information displayed on the node.
 */
public class OptionItemResultDisplayForNodes extends OptionItemResultDisplay {

	/** The label of the option. */
	private JLabel _scriptLbl;

	/** The text area that will contain the script. */
	private JTextArea _mathCodeJTA;

	/** The button to edit other scripts. */
	private JButton _scriptsEditBut;

	/**
	 * Constructor.
	 * 
	 * @param ongletName The name of the tab in which the option is displayed
	 * @param labelName  The name of the label of the option
	 * @param key        The key in the option bundle of the option
	 * @param id         The id of the option used to retrieve its value in the
	 *                   {@link OptionsTools}
	 */
	public OptionItemResultDisplayForNodes(String ongletName, String labelName, String key, String id) {
		super(ongletName, labelName, key, id);
	}

	@Override
	public void initPanel() {
		_panel = new CvtJPanel();

		_scriptLbl = new JLabel(ResCvt.getString(getLabelName()));
		_panel.add(_scriptLbl, new GBC(0, 0).setWeight(0, 0).setInsets(0, 0, 0, 5));

		_mathCodeJTA = new CvtJTextArea();
		_mathCodeJTA.setEditable(false);
		_mathCodeJTA.setBackground(Color.LIGHT_GRAY);
		_mathCodeJTA.setMaximumSize(new Dimension(100, 100));
		_panel.add(_mathCodeJTA, new GBC(1, 0).setFill(GridBagConstraints.BOTH).setWeight(100, 0).setAnchor(GridBagConstraints.EAST)
				.setInsets(1, 60, 1, 5));

		_scriptsEditBut = new JButton("...");

		_scriptsEditBut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				Document doc = getAppl().getDocument();
				if (doc == null) {
					CvtOptionPane.showMessageDialog(_scriptsEditBut, ResCvt.getString("OPTION_NODES_ADDITIONAL_INFO_NEED_ONE_DOC"));
					return;
				}

				OptionsTools options = doc.getDocOptions();
				CAPoint ptModel = null;
				if (options.isProperty("Aralia", "Activatepropag")) {
					// The quantile count is read from the option's own settings, while the
					// propagation flag above comes from the document options.
					int nb = QuantilisableResultUtil.getNbOfItvQuantilesProba(getOptionsTools());
					ptModel = new BDDCAPointTimeFull(nb, false);
				} else {
					ptModel = new CAPointTimeWithAvgSum();
				}
				// The edit box gets a copy of the current script list, so cancelling the dialog
				// leaves _scriptList untouched.
				ScriptItemResultListEditBox box = new ScriptItemResultListEditBox(((CvtJPanel)_panel).getParentBox(),doc);
 
				box.setComputeTypes(CmdEditScriptOfTable.getScriptableTypes(getAppl()));
				box.setPointModel(ptModel);

				box.setScripts(new ArrayList<ScriptItemResult>(_scriptList.getScripts()));

				// A cancelled dialog returns before any script is rebound or recompiled, so the
				// stored list and the displayed text stay as they were.
				if (!box.DoModal()) {
					return;
				}

				List<ScriptItemResult> newScripts = box.getScripts();
				for (ScriptItemResult scriptItemResult : newScripts) {
					// Each edited script is bound to the bank's default case analysis before
					// compiling, so compilation sees a case; evaluateResult later rebinds it to
					// the displayed case.
					scriptItemResult.setCa(doc.getResultBank().getDefaultCaseAnalysis());

					scriptItemResult.compileScript();
				}
				_scriptList.setScripts(newScripts);

				// Refreshes the read-only text area so it shows the formulas of the new scripts.
				updateCtrl();
			}

		});
		_panel.add(_scriptsEditBut, new GBC(2, 0).setWeight(0, 0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE));

		_optionComponent = _panel;

	}

	@Override
	protected void updateCtrl() {
		// With no open document there is nothing to format against, so the area is cleared rather
		// than left showing stale formulas.
		Document doc = getAppl().getDocument();
		if (doc == null) {
			_mathCodeJTA.setText("");
			return;
		}
		List<ScriptItemResult> scripts = _scriptList.getScripts();

		StringBuffer math = new StringBuffer();
		// Formulas are joined by newlines with no trailing newline; an empty script list yields an
		// empty text.
		for (int i = 0; i < scripts.size(); i++) {
			ScriptItemResult scriptItemResult = scripts.get(i);
			math.append(BDDResultScriptUtils.getFormula(doc, scriptItemResult));
			if (i < scripts.size() - 1) {
				math.append("\n");
			}
		}

		_mathCodeJTA.setText(math.toString());
	}

	/**
	 * Evaluate the script for calculation saved in the document properties. For the
	 * result of each script it is added into result, one per line, with format<br>
	 * {@code <The script used>=<The script result>}<br>
	 * This method use the display case.
	 * 
	 * @param doc        The document on which we want to compute the results
	 * @param scriptList the scripts whose result must be evaluated
	 * @param dagVar     The dag variable for which the node displayed under the DAG
	 *                   node wants to be evaluate
	 * @param result     The result must be put as string.
	 * @return {@code true} This method returns true if the result string as
	 *         something added to it.
	 */
	public static boolean evaluateResult(Document doc, ScriptItemResultList scriptList, String dagVar, StringBuilder result) {
		return evaluateResult(doc, scriptList, dagVar, result, true);
	}

	/**
	 * Evaluate the script for calculation saved in the document properties. For the
	 * result of each script it is added into result, one per line, with format<br>
	 * {@code <The script used>=<The script result>}<br>
	 * This method use the display case.
	 * 
	 * @param doc         The document on which we want to compute the results
	 * @param scriptList  the scripts whose result must be evaluated
	 * @param dagVar      The dag variable for which the node displayed under the DAG
	 *                    node wants to be evaluate
	 * @param result      The result must be put as string.
	 * @param withFormula Whether the formula of each script is written before its
	 *                    result
	 * @return {@code true} This method returns true if the result string as
	 *         something added to it.
	 */
	public static boolean evaluateResult(Document doc, ScriptItemResultList scriptList, String dagVar, StringBuilder result, boolean withFormula) {

		// Every early false below means nothing was appended to result, so callers can rely on the
		// buffer being unchanged in those cases.
		if (doc == null || doc.getLogicalManager() == null) {
			return false;
		}
		EngineComputeHelper helper = doc.getLogicalManager().getComputeHelper();
		if (helper == null) {
			return false;
		}
		List<ScriptItemResult> scripts = scriptList.getScripts();

		if (scripts.isEmpty()) {
			return false;
		}

		if (dagVar == null) {
			return false;
		}

		var bank = doc.getResultBank();

		if (!bank.isDisplayedCaseDefined()) {
			return false;
		}
		CaseAnalysis defaultCA = bank.getDisplayedCase();

		boolean hideNotComputed = doc.getDocOptions().isProperty("Display", "HideNotComputedInfo");

		boolean firstInfo = true;

		for (int i = 0; i < scripts.size(); i++) {
			ScriptItemResult scriptItemResult = scripts.get(i);

			// Each script is rebound to the displayed case, overwriting whatever case it was
			// compiled against, so results follow the case currently shown.
			scriptItemResult.setCa(defaultCA);

			Object[] rPath = scriptItemResult.getResultPath();

			try {
				// The third slot of the result path is replaced with the target for dagVar; a
				// shorter or null path is left as is.
				CATarget tgt = defaultCA.getTarget(helper, dagVar);
				if (rPath != null && rPath.length > 2) {
					rPath[2] = tgt;
				}

			} catch (WrongResultsComputationException e) {
				continue;
			}

			// With HideNotComputedInfo set, scripts without a result are skipped entirely, so the
			// method may return false even with a non-empty script list.
			if (!hideNotComputed || scriptItemResult.hasResult()) {

				// The separator is written before every entry except the first, so the output has
				// no leading or trailing newline.
				if (firstInfo) {
					firstInfo = false;
				} else {
					result.append("\n");
				}
				if (withFormula) {
					result.append(BDDResultScriptUtils.getFormula(doc, scriptItemResult));
					result.append("=");
				}
				ScriptItemResultUtils.appendResultAndUnit(scriptItemResult, result, true);
			}

		}

		// firstInfo stays true only when no entry was appended, which makes it the "something was
		// added" flag.
		return !firstInfo;
	}

	@Override
	protected void refreshEnabled() {
		if (_scriptLbl != null) {
			_scriptLbl.setEnabled(_enabled);
		}

		if (_scriptsEditBut != null) {
			_scriptsEditBut.setEnabled(_enabled);
		}

		JPanel panel = getPanel();
		// Revalidating the parent lets the layout pick up the enabled state change; skipped while
		// the panel is not yet attached.
		if (panel != null && panel.getParent() != null) {
			panel.getParent().revalidate();
		}
	}

}
