package Cvt.Script;

import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;
import Cvt.Util.IO.DocumentWriter;

import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.DigitsFormater;
import Util.Math.CvtUnit;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Objets pour acceder aux donnes de façon dynamique.
 *
 */

public class ScriptItemData implements ScriptItem {

	public final static String DATA = "$data";
	public final static String NAME = "name";
	public final static String ID = "id";

	// Le type de données ciblée (cable, connecteur, ...)
	private int _dataType;

	// Le type de propriété à utiliser pour filtrer. Prend comme valeur les constante de l'objet.
	private String _propKeyForFilter;

	// Le nom ou l'identifiant de la donnée cible. Si le nom vaut**"list"** alors c'est une selection de donnée. Sinon
	// c'est une unique donnée visée.
	private String _matchingText;
	// La propriété de la donnée à retourner (rmk, manu, ref, ...)
	private String _diplayedKeyWord;

	private FormatLogicals _dataFL;

	private Document _doc;

	public ScriptItemData(Document doc, int type, String keyFilter, String toBeMatch, String keyWordToDisplay, FormatLogicals fl) {
		_doc = doc;
		_dataType = type;
		_propKeyForFilter = keyFilter;
		_matchingText = toBeMatch;
		_diplayedKeyWord = keyWordToDisplay;
		_dataFL = fl;
	}

	@Override
	public ScriptItemData clone() {
		return new ScriptItemData(_doc, _dataType, _propKeyForFilter, _matchingText, _diplayedKeyWord, _dataFL == null ? null : _dataFL.clone());
	}

	public ScriptItemData(Document doc) {
		_doc = doc;
	}

	public void setDataFL(FormatLogicals fl) {
		_dataFL = fl;
	}

	// les logicals du script conteu dedans FL.
	// Test si verification ;
	// renvoie en mode simple le resultat sinon ...
	private Logical getWathedLog() {
		// Only the first logical counts; with no FormatLogicals or an empty list there is nothing
		// to resolve and callers get null.
		if (_dataFL == null) {
			return null;
		}
		// le mode classique ou le mode selectif ?
		List<Logical> logs = _dataFL.getLogicals();
		if (logs == null || logs.size() == 0) {
			return null;
		}
		return logs.get(0);
	}

	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		if (_dataFL != null) {
			lfc.action(_dataFL);
		}
	}

	@Override
	public String getResult(ScriptContext context) {
		var log = getWathedLog();
		// A detached format also yields "error", the same as a missing logical, so the two cases
		// cannot be told apart from the result.
		if (log == null || _dataFL.withDetach()) {
			return ERROR;
		}

		// la liste de traitement d'intercepteur pour effectuer les opération de classes.

		var res = ScriptItemDataResolverMng.getInstance().resolveScript(log, _diplayedKeyWord);

		if (res == null) {
			return ERROR;
		}

		// Without a "Digits"/"Format" option the raw toString of the resolved value is returned,
		// with no number formatting.
		var format = (DigitsFormater) _doc.getDocOptions().getProperty("Digits", "Format");

		// Les cas pur.
		if (format == null) {
			return res.toString();
		}
		return format(res, format);
	}

	/**
	 * Formate la valeur donné en interne suivant le format donnée.
	 *
	 * @param val
	 * @param format
	 * @return Une valeur exploitable.
	 */
	public static String format(Object val, NumberFormat format) {

		if (val == null) {
			return ERROR;
		}

		// CvtFloat and CvtLong go through their Float() value so both print with the same
		// formatter, e.g. a CvtLong 3 may come out as "3.00" with a two-decimal format.
		if (val instanceof CvtFloat || val instanceof CvtLong) {
			return format.format(((CvtNumber) val).Float());
		}

		if (val instanceof Number) {
			// La il doit y avoir un test. Si la valeur double contient NaN -> "?"
			if (val instanceof Double && Double.isNaN(((Double) val).doubleValue())) {
				return ScriptItem.NOTFOUND;
			}
			return format.format(val);

		} else if (val instanceof java.util.List valsList) {
			StringBuilder sb = new StringBuilder();
			// A single nested list is not wrapped again: [[1,2]] prints "[1,2]" because the inner
			// call already adds the brackets.
			final boolean removeB = valsList.size() == 1 && valsList.get(0) instanceof java.util.List;
			if (!removeB) {
				sb.append("[");
			}
			for (int i = 0; i < valsList.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(format(valsList.get(i), format));
			}
			if (!removeB) {
				sb.append("]");
			}
			return sb.toString();
		} else if (val instanceof CvtUnit) {
			return ((CvtUnit) val).getSymbol();
		} else {
			String valStr = val.toString();
			// On teste si c'est un chiffre pour le formater. Rmq, on ne vérifie pas la présence éventuelle
			// d'un signe de tout à la fin de la chaine. Ce cas ne nous concerne pas.
			// On vérifie aussi qu'il s'agit la d'un nombre. -> Retour du . pour les float.
			// L'objet en saisie est supposée au moins ressembler a un nombre.
			if (CvtFloat.NUMBER_PATTERN.matcher(valStr).matches()) {
				return format.format(Double.parseDouble(valStr));
			} else {
				return val.toString();
			}
		}
	}

	@Override
	public String getScript() {
		if (_doc == null || _doc.getLogicalManager() == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		sb.append(DATA);
		sb.append(ScriptItem.SEPARATOR_IN_SCRIPT);
		sb.append(_doc.getLogicalManager().getTypeShortName(_dataType));
		sb.append(ScriptItem.SEPARATOR_IN_SCRIPT);
		sb.append(_propKeyForFilter);
		sb.append("(");
		var log = getWathedLog();
		if (log != null) {
			// Refreshes the stored matching text from the current logical's Name or ID, so the
			// script follows a renamed logical instead of keeping the old text.
			_matchingText = _propKeyForFilter.equals(NAME) ? log.getProperty("Name").toString() : log.getProperty("ID").toString();
		}
		sb.append(_matchingText);
		sb.append(")");
		sb.append(ScriptItem.SEPARATOR_IN_SCRIPT);
		sb.append(_diplayedKeyWord);

		return sb.toString();
	}

	// Echappe les caracteres speciaux d'une valeur d'attribut XML.
	private static String escapeAttribute(String value) {
		if (value == null) {
			return null;
		}
		// "&" is replaced first so the entities added by later replacements are not escaped twice.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void writeExternalXML(DocumentWriter out) throws IOException {

		out.append("<script-item type=\"");
		out.append(DATA);
		out.append("\" datatype=\"");
		out.append(String.valueOf(_dataType));
		out.append("\" displayed=\"");
		out.append(escapeAttribute(_diplayedKeyWord));
		out.append("\" filterprop=\"");
		out.append(escapeAttribute(_propKeyForFilter));
		out.append("\" matching=\"");
		out.append(escapeAttribute(_matchingText));
		out.append("\">");

		// Only the attributes are read back in readExternalXML; the nested FL content written here
		// is not restored there.
		if (_dataFL != null) {
			_dataFL.writeExternalXML(out);
		}

		out.append("</script-item>");

	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		// je lis les valeurs des attributs.
		_dataType = helper.getLongAttribut(attMap, "datatype").intValue();
		_diplayedKeyWord = helper.getAttribut(attMap, "displayed");
		_propKeyForFilter = helper.getAttribut(attMap, "filterprop");
		_matchingText = helper.getAttribut(attMap, "matching");

	}

}
