package Cvt.Att;

import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Contrainte d'attribut numérique : la valeur doit être dans l'intervalle [min, max], chaque borne
 * étant incluse ou non ("minInc", "maxInc").
 */
public class AttConstraintInterval extends AttConstraint {

	public static final String PROP_MIN = "min";
	public static final String PROP_MIN_INC = "minInc";
	public static final String PROP_MAX = "max";
	public static final String PROP_MAX_INC = "maxInc";

	/** Intervalle [0, 1] */
	public AttConstraintInterval() {
		// The default interval is closed, from 0 to 1 inclusive.
		this(0.0, true, 1.0, true);
	}

	/**
	 * @param min borne inférieure
	 * @param minInc true si elle est incluse
	 * @param max borne supérieure
	 * @param maxInc true si elle est incluse
	 */
	public AttConstraintInterval(double min, boolean minInc, double max, boolean maxInc) {
		super();
		setProperty(PROP_MIN, new CvtFloat(min));
		setProperty(PROP_MIN_INC, new CvtBool(minInc));
		setProperty(PROP_MAX, new CvtFloat(max));
		setProperty(PROP_MAX_INC, new CvtBool(maxInc));
	}

	public double getMin() {
		return getFloatProperty(PROP_MIN).doubleValue();
	}

	public double getMax() {
		return getFloatProperty(PROP_MAX).doubleValue();
	}

	public boolean isMinIncluded() {
		return getBoolProperty(PROP_MIN_INC).booleanValue();
	}

	public boolean isMaxIncluded() {
		return getBoolProperty(PROP_MAX_INC).booleanValue();
	}

	@Override
	public AttConstraintEnum getAttConstraintEnum() {
		return AttConstraintEnum.INTERVAL;
	}

	@Override
	public boolean match(Object value) {
		double val = toDouble(value);
		// Null, booleans and text that is not a number all give NaN, so they never match.
		if (Double.isNaN(val))
			return false;
		double min = getMin();
		double max = getMax();
		// For "]0; 1]", the value 0 fails the strict lower test, while the value 1 passes the
		// inclusive upper test.
		boolean aboveMin = isMinIncluded() ? val >= min : val > min;
		boolean belowMax = isMaxIncluded() ? val <= max : val < max;
		return aboveMin && belowMax;
	}

	@Override
	public boolean isCorrect(Attribut att, GRIFMessages mess, OptionsToolsInterface opts) {
		// Only min greater than max is reported. With min equal to max, an interval with both
		// bounds included matches that single value, and one with either bound excluded matches
		// nothing.
		if (getMin() > getMax()) {
			GRIFMessageLog.addLogicalError(mess, att, ResCvt.msgFormat(ResCvt.DLG_ATTRIBUT_CONSTRAINT_VERIFY_INTERVAL, getMin(), getMax()));
			return false;
		}
		return true;
	}

	@Override
	public AttConstraintInterval clone() {
		return new AttConstraintInterval(getMin(), isMinIncluded(), getMax(), isMaxIncluded());
	}

	/** Texte : "[min; max]", un crochet tourné vers l'extérieur pour une borne exclue ("]0; 1[") */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(isMinIncluded() ? '[' : ']');
		// Bounds are written as doubles, so a bound of 0 appears as "0.0".
		sb.append(getMin());
		sb.append("; ");
		sb.append(getMax());
		sb.append(isMaxIncluded() ? ']' : '[');
		return sb.toString();
	}

	@Override
	public void fromHTML(String text) throws GrifException {
		String txt = stripHTML(text);
		// A text shorter than two characters cannot hold both brackets.
		if (txt.length() < 2)
			throw new GrifException(ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + txt);
		char first = txt.charAt(0);
		char last = txt.charAt(txt.length() - 1);
		// Either ";" or "," separates the bounds, so "[0, 1]" is also accepted. There must be
		// exactly two parts.
		String[] bounds = txt.substring(1, txt.length() - 1).split("[;,]");
		if ((first != '[' && first != ']') || (last != '[' && last != ']') || bounds.length != 2)
			throw new GrifException(ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + txt);
		try {
			double min = Double.parseDouble(bounds[0].trim());
			double max = Double.parseDouble(bounds[1].trim());
			// Neither bound is stored until both have parsed, so a bad number leaves the
			// constraint unchanged.
			setProperty(PROP_MIN, new CvtFloat(min));
			setProperty(PROP_MAX, new CvtFloat(max));
		} catch (NumberFormatException e) {
			throw new GrifException(ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + txt, e);
		}
		// "[" at the start means the lower bound is included, and "]" at the end means the upper
		// bound is included.
		setProperty(PROP_MIN_INC, new CvtBool(first == '['));
		setProperty(PROP_MAX_INC, new CvtBool(last == ']'));
	}

	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		out.write(" min=\"");
		// The XML attribute names are lower-case, unlike the property names.
		out.write(String.valueOf(getMin()));
		out.write("\" mininc=\"");
		out.write(String.valueOf(isMinIncluded()));
		out.write("\" max=\"");
		out.write(String.valueOf(getMax()));
		out.write("\" maxinc=\"");
		out.write(String.valueOf(isMaxIncluded()));
		out.write("\"");
	}

	@Override
	protected void readAttributXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		setProperty(PROP_MIN, new CvtFloat(helper.getFloatAttribut(attMap, "min").doubleValue()));
		setProperty(PROP_MAX, new CvtFloat(helper.getFloatAttribut(attMap, "max").doubleValue()));
		// Only the exact text "false" excludes a bound, so a missing mininc or maxinc attribute
		// reads as an included bound.
		setProperty(PROP_MIN_INC, new CvtBool(!"false".equals(String.valueOf(attMap.get("mininc")))));
		setProperty(PROP_MAX_INC, new CvtBool(!"false".equals(String.valueOf(attMap.get("maxinc")))));
	}
}
