package Petro.Simul;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.Logical;

import Petri12.SimulLog.Asserts.AssertAction;

import Petro.Util.Compiler.OCompilHelper;
import Petro.Util.ConditionUser.LineConditionProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Assertion of a test of simulation of a Petro document: its expression may use the variables of
 * the components ('Pump1§Ak', 'Conn1§Pump2§K[1]'), which are replaced, when the assertion is
 * checked, by the variables of the network simulated.
 */
public class OAssertAction extends AssertAction {

	/** A quoted reference to the variable of a component. */
	private static final Pattern COMPONENT_REF = Pattern.compile("'[^']*§[^']*'");

	public OAssertAction() {
		this(false);
	}

	/**
	 * @param negate true when the expression must be false
	 */
	public OAssertAction(final boolean negate) {
		super(negate);
	}

	@Override
	public OAssertAction clone() {
		// The clone starts as a non-negated assertion, and copy then takes over the properties of
		// this one.
		final OAssertAction clone = new OAssertAction();
		clone.copy(this);
		return clone;
	}

	/**
	 * The expression is compiled as the conditions of the components: the names of the
	 * components and their variables are resolved.
	 */
	@Override
	public List<FormatLogicals> compile(final Document doc, final Logical log) {
		final List<FormatLogicals> exprs = new ArrayList<>();
		final FormatLogicals fl = getFLProperty(PROP_EXPR);
		// The expression is returned even when no compile helper exists, but then it is left
		// uncompiled.
		if (fl != null)
			exprs.add(fl);
		final FormatLogsCompileHelper compiler = doc.getLogicalManager().getCompileHelper();
		if (compiler == null)
			return exprs;
		// The helper is initialised with the logical that owns the assertion before it compiles.
		compiler.init(doc.getLogicalManager(), log);
		if (compiler instanceof OCompilHelper)
			((OCompilHelper) compiler).setParsingType(OCompilHelper.COMPONENTPARSING);
		compiler.setTarget(compiler.getExpressionTarget());
		for (FormatLogicals ex : exprs)
			compiler.action(ex);
		return exprs;
	}

	/**
	 * The expression given to the simulated network: the references to the variables of the
	 * components are replaced by the names of these variables in the network.
	 */
	@Override
	protected String getExpression() {
		final FormatLogicals fl = getFLProperty(PROP_EXPR);
		// With no expression the assertion checks the constant 0.0.
		if (fl == null)
			return "0.0";
		final String text = fl.getFormatedText();
		final Logical parent = fl.getParent();
		// mng is null when the expression has no parent or no document. computeLine is then called
		// without a manager.
		final DataManager mng = (parent == null || parent.getDoc() == null) ? null : parent.getDoc().getLogicalManager();
		// The pattern matches single-quoted text containing §, for example 'Conn1§Pump2§K[1]'.
		final Matcher m = COMPONENT_REF.matcher(text);
		final StringBuffer sb = new StringBuffer();
		while (m.find()) {
			final LineConditionProcess line = LineConditionProcess.computeLine(mng, null, m.group());
			// A reference whose component or variable cannot be resolved is left as written.
			final String replacement = (line._log != null && line._var != null) ? line.getExportCondition() : m.group();
			// quoteReplacement keeps $ and backslash in the exported name from being read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
