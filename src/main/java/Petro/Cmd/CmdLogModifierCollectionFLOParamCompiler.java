package Petro.Cmd;

import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Util.Compiler.OCompilHelper;

import java.util.List;

/**
 * Modifie une propriété liste d'expressions d'un Logical (par exemple les colonnes "colnames" d'un
 * profil, qui nomment des flux) : chaque expression est compilée pour le Logical avec le type
 * d'analyse et la cible donnés, puis la liste remplace l'ancienne.
 */
public class CmdLogModifierCollectionFLOParamCompiler extends CmdLogChgPropertyEX {

	/**
	 * Defaults are expression parsing with target 1, the same pair that OPanelEditObservedFlows
	 * uses for prices.
	 */
	private int _parsingType = OCompilHelper.EXPRPARSING;
	private int _target = 1;

	public CmdLogModifierCollectionFLOParamCompiler(Document doc) {
		super(doc);
	}

	public CmdLogModifierCollectionFLOParamCompiler(Document doc, Logical log, String key, List<FormatLogicals> newVal) {
		super(doc, log, key, newVal);
	}

	/** Type d'analyse des expressions (voir {@link OCompilHelper}). */
	public void setParsingType(int parsingType) {
		_parsingType = parsingType;
	}

	/** Cible de compilation des expressions. */
	public void setType(int target) {
		// Despite its name, this sets the compilation target, not the parsing type.
		_target = target;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void firstdo() {
		// Compilation happens before super.firstdo, so the list is stored already compiled. A
		// value that is not a List is stored as is.
		if (_nVal instanceof List) {
			OCompilHelper oCompil = new OCompilHelper();
			oCompil.init(_doc.getLogicalManager(), _log);
			oCompil.setParsingType(_parsingType);
			oCompil.setTarget(_target);
			for (Object o : (List<Object>) _nVal) {
				if (o instanceof FormatLogicals) {
					FormatLogicals fl = (FormatLogicals) o;
					// Null or empty texts are not compiled. Elements that are not FormatLogicals
					// are stored untouched.
					if (fl.getText() != null && !fl.getText().isEmpty()) {
						oCompil.action(fl);
					}
				}
			}
		}
		super.firstdo();
	}

	@Override
	@SuppressWarnings("unchecked")
	public CmdLogModifierCollectionFLOParamCompiler clone() {
		CmdLogModifierCollectionFLOParamCompiler clone = new CmdLogModifierCollectionFLOParamCompiler(_doc, _log, _key,
				(List<FormatLogicals>) _nVal);
		// The parsing settings are copied as well. Otherwise a clone would compile with the
		// defaults.
		clone._parsingType = _parsingType;
		clone._target = _target;
		return clone;
	}

	@Override
	public String getXMLID() {
		return "Petro.Cmd.CmdLogModifierCollectionFLOParamCompiler";
	}
}
