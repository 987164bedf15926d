package Cvt.Att;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.CvtProperties;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtNumber;
import Util.EnumWithDesc;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Contrainte sur les valeurs d'un attribut ({@link Attribut#PROP_CONSTRAINT}) : une liste de
 * valeurs permises ({@link AttConstraintEnumerate}) ou un intervalle ({@link AttConstraintInterval}).
 * Les valeurs testées sont celles que donne l'évaluation dans le domaine de l'attribut
 * ({@link AttEvaluateHelper}) ou le texte saisi.
 * <p>
 * Une contrainte s'écrit {@code <constraint type="ENUMERATE" .../>} dans l'élément de son
 * attribut; son texte ({@link #toString()}) se relit par {@link #createInstancefromHTML(String)}
 * puis {@link #fromHTML(String)}.
 */
public abstract class AttConstraint extends CvtProperties {

	/** Nom de l'élément XML */
	public static final String ID_XML = "constraint";

	/** Sortes de contraintes */
	public enum AttConstraintEnum implements EnumWithDesc {
		ENUMERATE(ResCvt.DLG_ATTRIBUT_CONSTRAINT_ENUM),
		INTERVAL(ResCvt.DLG_ATTRIBUT_CONSTRAINT_INTERVAL);

		private final String _descKey;

		private AttConstraintEnum(String descKey) {
			_descKey = descKey;
		}

		@Override
		public String getDesc() {
			return ResCvt.getString(_descKey);
		}

		@Override
		public EnumWithDesc[] getValues() {
			return values();
		}

		@Override
		public String toString() {
			return getDesc();
		}
	}

	/** Contrainte des attributs booléens : vrai ou faux */
	public static final AttConstraint BOOL_CONSTRAINT = new AttConstraintEnumerate(Arrays.<Object> asList(new CvtBool(true), new CvtBool(false)));

	protected AttConstraint() {
		super();
	}

	/** @return la sorte de contrainte */
	public abstract AttConstraintEnum getAttConstraintEnum();

	/**
	 * @param value une valeur évaluée (Boolean, nombre, texte) ou saisie
	 * @return true si la valeur respecte la contrainte (une valeur nulle ne la respecte pas)
	 */
	public abstract boolean match(Object value);

	/**
	 * Vérifie la contrainte elle-même, pour son attribut
	 * @return true si elle est correcte
	 */
	public abstract boolean isCorrect(Attribut att, GRIFMessages mess, OptionsToolsInterface opts);

	@Override
	public abstract AttConstraint clone();

	/** Lit le texte de la contrainte ({@link #toString()}), éventuellement entouré de balises HTML */
	public abstract void fromHTML(String text) throws GrifException;

	/** Écrit les attributs propres à la sorte de contrainte */
	protected abstract void writeAttributXML(IndentWriter out) throws IOException;

	/** Lit les attributs propres à la sorte de contrainte */
	protected abstract void readAttributXML(Map attMap, XMLHelperReader helper) throws SAXParseException;

	/** Écrit l'élément {@code <constraint type=".." .../>} */
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<");
		out.write(ID_XML);
		out.write(" type=\"");
		out.write(getAttConstraintEnum().name());
		out.write("\"");
		writeAttributXML(out);
		out.write("/>\n");
	}

	/**
	 * Lit un élément {@code <constraint>}
	 * @return la contrainte, ou null si sa sorte est inconnue
	 */
	public static AttConstraint readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		// A missing type reads as "" and gives null, like an unknown type, so the caller must
		// handle null.
		String type = helper.getAttribut(attMap, "type", "");
		AttConstraint constraint;
		if (AttConstraintEnum.ENUMERATE.name().equals(type))
			constraint = new AttConstraintEnumerate();
		else if (AttConstraintEnum.INTERVAL.name().equals(type))
			constraint = new AttConstraintInterval();
		else
			return null;
		// The new constraint starts with its default values, which are then replaced by the
		// attributes of its sort.
		constraint.readAttributXML(attMap, helper);
		return constraint;
	}

	/**
	 * @param text le texte d'une contrainte ({@link #toString()}), éventuellement en HTML
	 * @return une contrainte vide de la sorte que désigne le texte ("{...}" : liste, "[...]" :
	 *         intervalle)
	 * @throws GrifException si le texte ne désigne pas une contrainte
	 */
	public static AttConstraint createInstancefromHTML(String text) throws GrifException {
		String txt = stripHTML(text);
		if (txt.startsWith("{"))
			return new AttConstraintEnumerate();
		// An interval text opens with "]" when its lower bound is excluded, as in "]0; 1]".
		if (txt.startsWith("[") || txt.startsWith("]"))
			return new AttConstraintInterval();
		throw new GrifException(ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + txt);
	}

	/** @return le texte sans ses balises HTML ni ses entités usuelles, sans blancs aux extrémités */
	protected static String stripHTML(String text) {
		if (text == null)
			return "";
		// Tags are removed before entities are decoded, so "&lt;b&gt;" stays as the text "<b>".
		// "&amp;" is decoded last, so "&amp;lt;" gives "&lt;" and not "<".
		String txt = text.replaceAll("<[^>]*>", "");
		txt = txt.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
		return txt.trim();
	}

	/**
	 * @param value une valeur (nombre, booléen, texte)
	 * @return sa valeur réelle, ou NaN si ce n'est pas un nombre
	 */
	protected static double toDouble(Object value) {
		// Booleans give NaN, so they never match a number or an interval.
		if (value instanceof CvtBool || value instanceof Boolean)
			return Double.NaN;
		if (value instanceof CvtNumber)
			return ((CvtNumber) value).Float();
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value != null) {
			try {
				// Text is parsed, so " 2.5 " counts as 2.5. Text that does not parse gives NaN.
				return Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}
		return Double.NaN;
	}

	/** @return la valeur booléenne d'une valeur, ou null si ce n'est pas un booléen */
	protected static Boolean toBoolean(Object value) {
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof CvtBool)
			return Boolean.valueOf(((CvtBool) value).Bool());
		if (value != null) {
			String txt = value.toString().trim();
			// Only "true" or "false", in any case, are booleans; "1" or "yes" give null.
			if ("true".equalsIgnoreCase(txt))
				return Boolean.TRUE;
			if ("false".equalsIgnoreCase(txt))
				return Boolean.FALSE;
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		// Constraints are equal when they are of the same class and have the same text. For
		// intervals the bounds compare as written, so "[0.0; 1.0]" differs from "[0.0; 1.5]".
		// hashCode uses the same text.
		if (obj == null || obj.getClass() != getClass())
			return false;
		return toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
