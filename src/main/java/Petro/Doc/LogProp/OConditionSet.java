package Petro.Doc.LogProp;

import Cvt.Appl;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Xml.LogXMLUtils;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithFlow;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.ConditionsUtils;
import Petro.Util.ConditionUser.LineCondition;
import Petro.Util.ConditionUser.LineConditionProcess;
import Petro.Util.ConditionUser.LineModel;
import Petro.Util.ConditionUser.OModelVarConnect;
import Petro.Util.ConditionUser.OModelVarDelta;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Txt.TextWrapper;
import Util.Xml.HTMLExportable;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Level;

import org.xml.sax.SAXParseException;

/**
 * Classe représentant un ensemble de conditions. <br>
 * Une liste d'arguments contient les conditions (chaque condition peut contenir des formules complexes entre ses symboles :
 * (,&,|,!,... mais ne peut pas contenir de parenthèses)S)
 * Il faut distinguer 2 types de conditions : celle qui sont utilisées dans les process (comme les entrées ou sorties N,K,...)
 * et celle qui sont utilisées dans les reutility (comme les etats d'une autre utility). Les fonctions permettent de connaitre le
 * "mode" de la condition (utility ou process). La méthode toHtml tient compte du type du composant. <b>Attention</b> le type doit
 * être renseigner avant de s'en servir
 *
 */
public class OConditionSet extends LogPropWithFormatLogicalsExpression {

	public static final String ID_XML = "conditions";
	public static final String PROP_MODE = "mode";

	/**
	 * mode de la condition (utilisé pour le type manuel)
	 */
	public enum ConditionMode {
		AND, OR, MANUAL
	}

	/**
	 * mode par défaut ET
	 */
	protected ConditionMode _mode = ConditionMode.AND;

	@Override
	public OConditionSet clone() {
		final OConditionSet clone = new OConditionSet();
		// copy chains to super.copy, so the inherited expression and arguments are copied before
		// the mode.
		clone.copy(this);
		return clone;
	}

	protected void copy(final OConditionSet src) {
		super.copy(src);
		_mode = src._mode;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if (!(obj instanceof final OConditionSet o)) {
			return false;
		}

		// The mode is compared before the inherited fields, so two sets that differ only in mode
		// are never equal.
		if (_mode != o._mode) {
			return false;
		}

		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), _mode);
	}

	@Override
	public Object getProperty(final String propName) {

		if (PROP_MODE.equals(propName)) {
			return _mode;
		}
		return super.getProperty(propName);
	}

	@Override
	public Object setProperty(final String propName, final Object value) {

		if (PROP_MODE.equals(propName)) {
			final ConditionMode ret = _mode;
			// The cast throws ClassCastException when the value is not a ConditionMode; the
			// previous mode is returned.
			_mode = (ConditionMode) value;
			return ret;
		}
		return super.setProperty(propName, value);
	}

	@Override
	protected String getXMLKey() {
		return ID_XML;
	}

	@Override
	protected void writeAttributtXML(final IndentWriter out, final String propName) throws IOException {
		super.writeAttributtXML(out, propName);

		XMLUtils.writeEnumPropertyXML(out, PROP_MODE, _mode);
	}

	@Override
	protected void writeContentXML(final IndentWriter out) throws IOException {
		// The free expression is written only in MANUAL mode; in AND and OR modes the text comes
		// from the arguments alone.
		if (_mode == ConditionMode.MANUAL) {
			LogXMLUtils.writeFLProperty(out, "expression", "", _expression);
		}

		LogXMLUtils.writeFLProperties(out, "args", "", _args);

	}

	@Override
	public void readAttributsXML(final Map attMap, final XMLHelperReader helper) throws SAXParseException {
		// Only the mode is read from the attributes; the expression and arguments come from the
		// content.
		_mode = (ConditionMode) XMLUtils.readEnumPropertyXML(attMap, helper, PROP_MODE, ConditionMode.class);
	}

	/**
	 * Vérifie qu'un aval s'il est non null, appartient bien à l'aval direct du composant
	 */
	private boolean isCorrectAval(final Logical log, final GRIFMessages mess, final String propertyDesc, final LogNode src, final LogNode dst) {

		if (dst == null) {
			return true;
		}

		// A missing or changed link adds a logical error and makes the check fail; a null
		// destination is accepted.
		final List<LogNode> nexts = src.getNextNodes();
		if (!nexts.contains(dst)) {
			GRIFMessageLog.addLogicalError(mess, log, propertyDesc + " : " + ResPetro.getString("VERIFY_CONDITION_REFERENCE_CHANGED"));
			return false;
		}
		return true;
	}

	@Override
	public boolean isCorrect(final Logical log, final GRIFMessages mess, final OptionsToolsInterface opts, final String propertyDesc) {

		boolean result = true;

		for (int i = 0; i < _args.size(); i++) {
			final FormatLogicals fl = _args.get(i);
			// The &= operator keeps checking every argument after a failure, so all errors are
			// reported rather than only the first.
			result &= fl.isCorrect(log, mess, opts, propertyDesc, false);
		}

		if (_mode == ConditionMode.MANUAL) {
			final FormatLogicals fl = _expression;
			result &= fl.isCorrect(log, mess, opts, propertyDesc + " (manual definition)", false);

			result &= ConditionsUtils.isCorrect(mess, log, this, propertyDesc);
		}

		// Flow references are checked only for process conditions; utility conditions skip this
		// check.
		if (!isConditionUtility()) {
			final List<LineModel> conditionLines = LineConditionProcess.computeLines(log.getDoc().getLogicalManager(), this);
			for (final LineModel lineModel : conditionLines) {
				final LineConditionProcess line = (LineConditionProcess) lineModel;
				if (line._var == null) {
					continue;
				}
				if (line._var instanceof final OModelVarConnect var) {
					final OComponentWithFlow.OutputFlow oflw = OComponentWithFlow.OutputFlow.valueOf(var.getVar());
					// For K, P and N the destination must follow the condition's component; for Dr
					// and Dp the direction is reversed and the condition's component must follow
					// the destination.
					switch (oflw) {
					case K:
					case P:
					case N:
						result &= isCorrectAval(log, mess, propertyDesc, (LogNode) line._log, var.getDestComponent());
						break;
					case Dr:
					case Dp:
						if (var.getDestComponent() != null) {
							result &= isCorrectAval(log, mess, propertyDesc, var.getDestComponent(), (LogNode) line._log);
						}
						break;
					default:
						break;
					}
					continue;
				}
				if (line._var instanceof final OModelVarDelta var) {
					result &= isCorrectAval(log, mess, propertyDesc, var.getDelta1(), var.getAvalDelta1());
					result &= isCorrectAval(log, mess, propertyDesc, var.getDelta2(), var.getAvalDelta2());
				}
			}
		}

		return result;
	}

	/**
	 *
	 * @param logParent
	 *            Logical parent, to add in messages
	 * @param utility
	 *            true if the conditions must only reference utilities
	 * @return false if a referenced component does not match the expected kind
	 */
	public boolean isCorrect(final Logical logParent, final GRIFMessages messages, final OptionsToolsInterface opts, final String propertyDesc, final boolean utility) {
		// The first component of the wrong kind adds a warning and stops the loop, so at most one
		// message is produced per call.
		for (final Logical log : this.getLogicals()) {
			if (log instanceof final OComponent comp) {
				final boolean isUtility = comp.isUtility();
				if (isUtility && !utility) {
					final StringBuilder mess = new StringBuilder();
					mess.append(propertyDesc);
					mess.append(" :");
					mess.append(ResPetro.getString("VERIFY_CONDITION_PROCESS_WITH_UTILITY"));
					mess.append("\n");
					GRIFMessageLog.addLogicalMessage(messages, logParent, mess, Level.WARNING);
					return false;
				}
				if (!isUtility && utility) {
					final StringBuilder mess = new StringBuilder();
					mess.append(propertyDesc);
					mess.append(" :");
					mess.append(ResPetro.getString("VERIFY_CONDITION_UTILITY_WITH_PROCESS"));
					mess.append("\n");
					GRIFMessageLog.addLogicalMessage(messages, logParent, mess, Level.WARNING);
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String getFormatedText() {
		return getFormatedText(fl -> fl.getFormatedText());
	}

	public String getUserUnderstandableName() {
		return getFormatedText(fl -> {
			final DataManager mng = Appl.getAppl().getDocument().getLogicalManager();
			final LineConditionProcess line = LineConditionProcess.computeLine(mng, fl, fl.getText());
			// A condition whose component cannot be resolved contributes an empty string to the
			// joined text.
			if (line._log == null) {
				return "";
			}
			final StringBuilder sb = new StringBuilder();
			sb.append(line._log.getUserUnderstandableName());
			if (line._var != null) {
				sb.append("::");
				sb.append(line._var.getDesc(line._log));
			}
			sb.append(" ");
			sb.append(line._op.getSymbol());
			sb.append(" ");
			// For the state variable the value is read as an integer code and shown as a
			// ComponentState; a non-numeric value makes parseInt throw.
			if ((line._var != null) && line._var.getVar().equals(OComponentWithAttributs.ComponentVar.state.name())) {
				sb.append(OComponentWithAttributs.ComponentState.getComponentState(Integer.parseInt(line._value)));
			} else {
				sb.append(line._value);
			}
			return sb.toString();
		});
	}

	/**
	 * Retourne la representation textuelle du conditionnel. Si le mode est manuel, la conversion est déléguée à
	 * ConditionsUtils.
	 *
	 * @param flFormatter
	 *            formateur appliqué à chaque condition
	 */
	public String getFormatedText(final Function<FormatLogicals, String> flFormatter) {

		if (_mode == ConditionMode.MANUAL) {
			return ConditionsUtils.getFormatedText(this, flFormatter);
		}

		// For example, arguments a and b give "a & b" in AND mode and "a | b" in OR mode; an empty
		// list gives "".
		final String sep = (_mode == ConditionMode.AND ? " & " : " | ");
		final StringBuilder sb = new StringBuilder();
		final int size = _args.size();
		for (int i = 0; i < size; i++) {
			final FormatLogicals fl = _args.get(i);
			sb.append(flFormatter.apply(fl));
			if (i + 1 < size) {
				sb.append(sep);
			}
		}
		return sb.toString();
	}

	/**
	 * Construit un ensemble de conditions à partir de sa représentation textuelle. Une valeur nulle ou vide donne un
	 * ensemble vide.
	 *
	 * @throws GrifException
	 */
	public static OConditionSet convertStringToConditionProcess(final String value) throws GrifException {
		final OConditionSet set = new OConditionSet();

		// A null or empty value returns an empty set in the default AND mode without parsing.
		if ((value == null) || value.isEmpty()) {
			return set;
		}
		// on converti le string deja present
		set.fromHTML(value);

		return set;
	}

	/**
	 * Construit un ensemble de conditions à partir de sa représentation textuelle. Une valeur nulle ou vide donne un
	 * ensemble vide.
	 *
	 * @throws GrifException
	 */
	public static OConditionSet convertStringToConditionUtility(final String value) throws GrifException {
		final OConditionSet set = new OConditionSet();

		if ((value == null) || value.isEmpty()) {
			return set;
		}
		// on converti le string deja present
		set.fromHTML(value);

		return set;
	}

	/**
	 * Teste si la condition est la propriété "Utilities" de son logical parent
	 */
	public boolean isConditionUtility() {
		// The expression's parent is tried first and the first argument's parent is the fallback;
		// with no parent found the set is treated as a process condition.
		assert _expression != null;
		Logical log = _expression.getParent();
		if ((log == null) && !_args.isEmpty()) {
			log = _args.get(0).getParent();
		}
		// Identity comparison: only this exact instance stored as the parent's "Utilities"
		// property counts, not an equal copy.
		if ((log != null) && (log.getProperty("Utilities") == this)) {
			return true;
		}
		return false;
	}

	@Override
	public String toHTML() {
		// The output depends on isConditionUtility, so the parent must already hold this set under
		// "Utilities" for the "U" layout to be written.
		final boolean utility = isConditionUtility();

		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(utility ? "U" : "P");
		sb.append("!-!");

		sb.append(_mode.name());
		sb.append("!-!");
		sb.append(_expression.getFormatedText());
		sb.append("!-!");
		sb.append(_args.size());
		sb.append("!-!");

		for (int i = 0; i < _args.size(); i++) {
			final FormatLogicals fl = _args.get(i);
			if (utility) {
				sb.append(fl.getFormatedText());
			} else {
				// Process conditions are split into expression, operator and value so that
				// fromHTML can read three fields per condition.
				final LineConditionProcess line = LineConditionProcess.computeLine(null, fl, fl.getText());
				sb.append(line.getExpression("§"));
				sb.append("!-!");
				sb.append(line._op.name());
				sb.append("!-!");
				sb.append(line._value);
			}
			// The separator goes only between conditions, which keeps the field count equal to the
			// formula checked in fromHTML.
			if ((i + 1) < _args.size()) {
				sb.append("!-!");
			}
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public HTMLExportable fromHTML(final String s) throws GrifException {
		try {
			// The outer braces are stripped and the text is split on "!-!" with limit -1, so empty
			// trailing fields such as a blank value stay in the array and the length check below
			// still matches.
			final String[] strs = s.substring(1, s.length() - 1).split("!-!", -1);
			if (strs != null) {
				final boolean utility = "U".equals(strs[0]);
				final int size = Integer.parseInt(strs[3]);
				// A count of zero returns at once, leaving the mode, expression and arguments
				// unchanged.
				if (size == 0) {
					return this;
				}
				_mode = ConditionMode.valueOf(strs[1]);
				// Expected layout is 4 header fields (kind, mode, expression, count) then one
				// field per utility condition or three (expression, operator, value) per process
				// condition; for 2 process conditions that is 2*3+4 = 10 fields.
				if (strs.length == (size * (utility ? 1 : 3) + 4)) {
					_expression = new FormatLogicals(strs[2]);
					_args = new ArrayList<>();
					for (int i = 0; i < size; i++) {
						final int j = i * (utility ? 1 : 3) + 4;
						if (utility) {
							_args.add(new FormatLogicals(TextWrapper.unHtml(strs[j])));
						} else {
							final StringBuilder sb = new StringBuilder();
							sb.append(TextWrapper.unHtml(strs[j]));
							sb.append(" ");
							// The operator travels as its enum name and is turned back into its
							// symbol, rebuilding text such as "left op right" that FormatLogicals
							// can parse again.
							sb.append(LineCondition.Op.valueOf(strs[j + 1]).getSymbol());
							sb.append(" ");
							sb.append(TextWrapper.unHtml(strs[j + 2]));
							_args.add(new FormatLogicals(sb.toString()));
						}
					}
					return this;
				}
			}
			throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
		} catch (final Exception e) {
			Loggeur.log(e);
			throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
		}
	}
}
