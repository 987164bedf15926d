package Petro.Cmd;

import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.LogPropWithFormatLogicalsExpression;
import Petro.Util.Compiler.OCompilHelper;

/**
 * Modifie une propriété expression d'un Logical (ensemble de conditions, données de modèle) :
 * les expressions de la nouvelle valeur sont compilées pour le Logical, puis la valeur remplace
 * l'ancienne. Une valeur null retire la propriété.
 */
public class CmdLogModifierFormatLogicalsExpression extends CmdLogChgPropertyEX {

	public CmdLogModifierFormatLogicalsExpression(Document doc) {
		super(doc);
	}

	public CmdLogModifierFormatLogicalsExpression(Document doc, Logical log, String key, LogPropWithFormatLogicalsExpression newVal) {
		super(doc, log, key, newVal);
	}

	@Override
	public void firstdo() {
		// Only a LogPropWithFormatLogicalsExpression is compiled. A null value goes straight to
		// super.firstdo, which removes the property.
		if (_nVal instanceof LogPropWithFormatLogicalsExpression) {
			OCompilHelper oCompil = new OCompilHelper();
			oCompil.init(_doc.getLogicalManager(), _log);
			oCompil.setParsingType(OCompilHelper.EXPRPARSING);
			oCompil.setTarget(1);
			((LogPropWithFormatLogicalsExpression) _nVal).compilFormat((FormatLogicals fl) -> {
				if (fl != null && fl.getText() != null && !fl.getText().isEmpty()) {
					oCompil.action(fl);
				}
				return true;
			});
		}
		// Runs after compilation, so the stored value holds compiled expressions.
		super.firstdo();
	}

	@Override
	public CmdLogModifierFormatLogicalsExpression clone() {
		return new CmdLogModifierFormatLogicalsExpression(_doc, _log, _key, (LogPropWithFormatLogicalsExpression) _nVal);
	}

	@Override
	public String getXMLID() {
		return "Petro.Cmd.CmdLogModifierFormatLogicalsExpression";
	}
}
