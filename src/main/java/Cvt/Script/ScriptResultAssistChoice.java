/*
 * Provides a "target()" assist choice whose code is built by opening a modal result selector on
 * the case that was set, and wrapping the chosen path in target(...).
 */
package Cvt.Script;

import Computation.Case.CaseAnalysis;
import Computation.Ihm.CAResultSelectorBox;

import Cvt.Appl;
import Cvt.Logical.DataManager;

public class ScriptResultAssistChoice extends ScriptTextAssistChoice {
	
	CaseAnalysis _case = null;
	DataManager _mng = null;
	
	public ScriptResultAssistChoice() {
		_text = "target()";
	}
	
	public void setCase (CaseAnalysis ca) {
		_case = ca;
	}
	public void setMng (DataManager mng) {
		_mng = mng;
	}
	
	@Override
	public String getCode() {
		StringBuffer sb = new StringBuffer ();
		sb.append("target");
		sb.append("(");
		CAResultSelectorBox box = new CAResultSelectorBox (Appl.getAppl().getCurrentModal(), false);
		box.setCase(_case);
		// If the dialog is cancelled, the code returned is just "target()".
		if (box.DoModal()) {
			sb.append (box.getPath());
		}
		sb.append (")");
		return sb.toString();
	}

}
