/*
 * Defines a typed attribute logical with a domain (boolean, integer, float or string), a default
 * value held as a FormatLogicals expression, an optional AttConstraint, a multiple-lines flag and
 * the list of data types it may be attached to. AttDomain classifies a raw value by its text and
 * supplies the helper that evaluates an expression into a value of that domain. isCorrect checks
 * the attribute itself, and isCorrectValue checks a value that another logical holds through it.
 * Both go through verifyDomain, then evaluate the text and test it against the constraint. XML
 * writing and reading carry the same properties. Older DTD versions are filled in with every type
 * the DataManager allows for attributes.
 */
package Cvt.Att;

import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.Associable;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;
import Cvt.Option.NumberListOption;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CloneableLogProperty;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Collection.CvtCollections;
import Util.EnumWithDesc;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

public class Attribut extends Logical implements Associable{
	/**
	 * Property keys used with setProperty and getProperty. The constructor never sets
	 * PROP_CONSTRAINT, so getProperty on it may return null, and every reader in this class checks
	 * for null before using it.
	 */
	public final static String PROP_DOMAIN = "Domain";
	public final static String PROP_DEFAULT_VALUE = "DefValue";
	public final static String PROP_CONSTRAINT = "Constraint";
	public final static String PROP_DATATYPES = "LinkedTypes";
	public final static String PROP_MULTIPLE_LINES = "MultiplesLines";

	/** Nom de base des attributs */
	public static final String BASE_NAME = "attribut";

	/** Clé XML des attributs */
	public static final String ID_XML = "attribut";
	/**
	 * Each constant pairs a resource key for its display text with the helper that evaluates an
	 * expression into that domain. The declaration order is also the index that readExternalXML
	 * reads from the pre-11 XML format.
	 */
	public enum AttDomain implements EnumWithDesc {
		BOOL("GLOBAL_BOOLEAN", new AttEvaluateHelperBool()),
		INT("GLOBAL_INTEGER", new AttEvaluateHelperLong()),
		FLOAT("GLOBAL_FLOAT", new AttEvaluateHelperDouble()),
		STRING("GLOBAL_STRING", new AttEvaluateHelperString());

		private String _descKey;
		private AttEvaluateHelper _evaluateHelper;

		AttDomain(String descKey, AttEvaluateHelper evaluateHelper) {
			_descKey = descKey;
			_evaluateHelper = evaluateHelper;
		}

		@Override
		public String getDesc() {
			return ResCvt.getString(_descKey);
		}

		@Override
		public EnumWithDesc[] getValues() {
			return values();
		}

		public AttEvaluateHelper getEvaluateHelper() {
			return _evaluateHelper;
		}

		/**
		 * Classifies a value by its String.valueOf text. Null or blank text gives STRING, and
		 * "true" or "false" in any case gives BOOL. Text matching CvtFloat.NUMBER_PATTERN gives
		 * INT when CvtNumber.createNumber returns a CvtLong, and FLOAT otherwise. Anything else
		 * stays STRING, so for example "TRUE" yields BOOL.
		 */
		public static AttDomain getDomain(Object value) {
			AttDomain domain = STRING;
			if (value != null) {
				String strVal = String.valueOf(value);
				if (strVal.isBlank()) {
					domain = STRING;
				} else if (strVal.equalsIgnoreCase("true") || strVal.equalsIgnoreCase("false")) {
					domain = BOOL;
				} else if (CvtFloat.NUMBER_PATTERN.matcher(strVal).matches()) {
					CvtNumber num = CvtNumber.createNumber(value.toString());
					if (num instanceof CvtLong) {
						domain = INT;
					} else {
						domain = FLOAT;
					}
				}
			}
			return domain;
		}
	}
	
	/**
	 * A new attribute starts auto-named, in the STRING domain, with an empty default expression, a
	 * fresh NumberListOption for linked types and single-line input. No constraint property is
	 * set.
	 */
	public Attribut() {
		super();
		setProperty("AutoName", new CvtBool(true));
		setProperty(PROP_DOMAIN, AttDomain.STRING);
		setProperty(PROP_DEFAULT_VALUE, new FormatLogicals(""));
		setProperty(PROP_DATATYPES, new NumberListOption<Integer>());
		setProperty(PROP_MULTIPLE_LINES, new CvtBool(false));
	}

	@Override
	public int getDataType() {
		// CmdCreateAttribut passes this same number to DataManager.getLastID to number new
		// attributes.
		return 108;
	}

	@Override
	public Logical clone() {
		// Starts from the constructor defaults, then copies this instance's state onto the new
		// object.
		Attribut clone = new Attribut();
		clone.copy(this);
		return clone;
	}

	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		// Besides what the parent compiles, the default value expression is also handed to the
		// compiler.
		super.compilFormat(lfc);
		lfc.action(getFLProperty(PROP_DEFAULT_VALUE));
	}

	public List<Integer> getLinkedDataTypes() {
		// The cast assumes the property holds a NumberListOption, which both the constructor and
		// readExternalXML set.
		NumberListOption<Integer> lst = (NumberListOption<Integer>) getProperty(Attribut.PROP_DATATYPES);
		return lst.getList();
	}

	public boolean isLinkedDataType(int dataType) {
		return getLinkedDataTypes().contains(dataType);
	}

	/**
	 * Classifies the object with AttDomain.getDomain, then asks whether that domain may be stored
	 * in the given one.
	 */
	public static boolean isCompatible(Attribut.AttDomain domain, Object o) {
		AttDomain objDomain = AttDomain.getDomain(o);
		return isCompatible(objDomain, domain);
	}

	/**
	 * Answers whether a value of domainSrc fits a destination of domainDst. STRING accepts every
	 * source, FLOAT takes INT or FLOAT, and INT and BOOL need an exact match. For example, (INT,
	 * FLOAT) is true but (FLOAT, INT) is false.
	 */
	public static boolean isCompatible(Attribut.AttDomain domainSrc, Attribut.AttDomain domainDst) {
		switch (domainDst) {
		case INT:
			return domainSrc == Attribut.AttDomain.INT;
		case FLOAT:
			return domainSrc == Attribut.AttDomain.INT || domainSrc == Attribut.AttDomain.FLOAT;
		case BOOL:
			return domainSrc == Attribut.AttDomain.BOOL;
		case STRING:
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		// Results accumulate into correct, so every problem is reported in mess instead of
		// stopping at the first one. The only early exit is an interval constraint on a STRING
		// attribute.
		boolean correct = super.isCorrect(mess, opts);
		DataManager mng = _doc.getLogicalManager();
		AttDomain domain = (AttDomain) getProperty(PROP_DOMAIN);
		AttConstraint constraint = (AttConstraint) getProperty(PROP_CONSTRAINT);
		if (constraint!=null){
			correct &= constraint.isCorrect(this, mess, opts);
			// An interval constraint on a STRING domain is rejected outright, and the default
			// value is then not checked.
			if(domain==AttDomain.STRING && constraint instanceof AttConstraintInterval){
				GRIFMessageLog.addLogicalError(mess, this, ResCvt.getString("DLG_ATTRIBUT_CONSTRAINT_VERIFY_COHERENCE"));
				return false;
			}
		}
		FormatLogicals defValueFL = getFLProperty(PROP_DEFAULT_VALUE);
		correct &= FormatLogicals.isCorrect(this, mess, opts, defValueFL, ResCvt.getString("DLG_ATTRIBUT_DEFAULT_VALUE"), false, true);
		try {
			String defValueCode = defValueFL.getFormatedText();
			// The default value is checked against domain and constraint only when its formatted
			// text is non-empty, so an empty default passes these checks.
			if (defValueCode != null && defValueCode.isEmpty() == false) {
				correct &= verifyDomain(mess, opts, this, ResCvt.getString("DLG_ATTRIBUT_DEFAULT_VALUE"), defValueFL);
				if (constraint != null) {
					// The default is evaluated with the helper of the attribute's own domain
					// before matching, so the constraint sees a typed value rather than text.
					Object defValue = domain.getEvaluateHelper().evaluate(mng, defValueCode);
					boolean match = constraint.match(defValue);
					correct &= match;
					if (!match) {
						StringBuffer err = new StringBuffer();
						err.append(ResCvt.getString("DLG_ATTRIBUT_DEFAULT_VALUE"));
						err.append(" - ");
						err.append(ResCvt.msgFormat("DLG_ATTRIBUT_CONSTRAINT_VERIFY", constraint.toString(), defValue));
						GRIFMessageLog.addLogicalError(mess, this, err.toString());
					}
				}
			}
		} catch (GrifException e) {
			correct=false;
			StringBuffer err = new StringBuffer();
			err.append(ResCvt.getString("DLG_ATTRIBUT_DEFAULT_VALUE"));
			err.append(" - ");
			err.append(ResCvt.getString("GLOBAL_SYNTAX_ERROR") + "\n" + e.getMessage());
			GRIFMessageLog.addLogicalError(mess, this, err.toString());
		}
		return correct;
	}

	/**
	 * Wraps the static check, using this attribute's domain as the destination. On a mismatch it
	 * logs an error, prefixed with desc, against parent, the logical that holds the value.
	 */
	private boolean verifyDomain(GRIFMessages mess, OptionsToolsInterface opts, Logical parent, String desc, CloneableLogProperty value) {
		AttDomain domainDst = (AttDomain) getProperty(PROP_DOMAIN);
		boolean compatible = verifyDomain(_doc, domainDst, value);
		if (!compatible) {
			StringBuffer err = new StringBuffer();
			err.append(desc);
			err.append(" - ");
			err.append(ResCvt.getString("DLG_ATTRIBUT_VALUE_DOMAIN_INCOMPATIBLE") + " : " + value.toString());
			GRIFMessageLog.addLogicalError(mess, parent, err.toString());
			return false;
		} else {
			return true;
		}

	}

	/**
	 * First classifies the value's text directly. Only when that fails and the text was classified
	 * as STRING is it evaluated as an expression with the destination domain's helper and the
	 * result classified again. An empty expression counts as compatible, and evaluation errors are
	 * logged and give false. For example, destination INT with text "true" classifies as BOOL, not
	 * STRING, so no evaluation is tried and the result is false.
	 */
	public static boolean verifyDomain(Document doc, Attribut.AttDomain domainDst, CloneableLogProperty value) {
		AttDomain domainSrc = AttDomain.getDomain(value);
		boolean compatible = isCompatible(domainSrc, domainDst);
		if (!compatible && domainSrc == AttDomain.STRING) {
			try {
				DataManager mng = doc.getLogicalManager();
				String expression = value.toString();
				if (expression.isEmpty()) {
					compatible = true;
				} else {
					Object evaluateValue = domainDst.getEvaluateHelper().evaluate(mng, expression);
					domainSrc = Attribut.AttDomain.getDomain(evaluateValue);
					compatible = Attribut.isCompatible(domainSrc, domainDst);
				}
			} catch (GrifException e) {
				Loggeur.log(e);
				compatible = false;
			}
		}
		return compatible;
	}

	@Override
	public CloneableLogProperty getDefaultAssocValue(LogPropParent parent, String propKey) {
		// Values newly associated through this attribute start from its default value expression.
		return getFLProperty(Attribut.PROP_DEFAULT_VALUE);
	}
	
	@Override
	public boolean isCorrectValue(GRIFMessages mess, OptionsToolsInterface opts, Logical parent, CloneableLogProperty value) {
		List<Integer> dataTypes = getLinkedDataTypes();
		if (dataTypes.contains(parent.getDataType()) == false) {
			StringBuffer error = new StringBuffer();
			error.append(ResCvt.getString("GLOBAL_ATTRIBUT"));
			error.append(": ");
			error.append(getExport());
			error.append(" - ");
			error.append(ResCvt.msgFormat("DLG_ATTRIBUT_DATATYPES_VERIFY", parent.getDoc().getLogicalManager().getTypeName(parent.getDataType())));
			mess.addMessage(new GRIFMessageLog(parent, Loggeur.SEVERE, error.toString()));
			return false;
		} else {
			// The cast relies on the value being a FormatLogicals, which getEvaluateValue also
			// assumes.
			boolean isCorrect = FormatLogicals.isCorrect(parent, mess, opts, (FormatLogicals) value, ResCvt.getString("GLOBAL_ATTRIBUT"), false, true);
			if (!isCorrect) {
				return false;
			}
			try {
				StringBuffer err = new StringBuffer();
				err.append(ResCvt.getString("GLOBAL_ATTRIBUT"));
				err.append(": ");
				err.append(getExport());
				if (!verifyDomain(mess, opts, parent, err.toString(), value)) {
					return false;
				}
				AttConstraint constraint = (AttConstraint) getProperty(PROP_CONSTRAINT);
				if (constraint == null) {
					return true;
				}
				// This is null when the attribute has no document or the value is detached, and
				// that null is what the constraint is then matched against.
				Object evaluateValue = getEvaluateValue(value);
				boolean match = constraint.match(evaluateValue);
				if (match) {
					return true;
				} else {
					StringBuffer error = new StringBuffer();
					error.append(ResCvt.getString("GLOBAL_ATTRIBUT"));
					error.append(": ");
					error.append(getExport());
					error.append(" - ");
					error.append(ResCvt.msgFormat("DLG_ATTRIBUT_CONSTRAINT_VERIFY", constraint.toString(), ((FormatLogicals) value).getFormatedText()));
					GRIFMessageLog.addLogicalError(mess, parent, error);
					return false;
				}
			} catch (GrifException e) {
				StringBuffer error = new StringBuffer();
				error.append(ResCvt.getString("GLOBAL_ATTRIBUT"));
				error.append(": ");
				error.append(getExport());
				error.append(" - ");
				error.append(ResCvt.getString("GLOBAL_SYNTAX_ERROR") + "\n" + e.getMessage());
				GRIFMessageLog.addLogicalError(mess, parent, error);
				return false;
			}
		}
	}

	/**
	 * Evaluates the value's formatted text with the helper of this attribute's domain. It gives
	 * null when there is no document or the FormatLogicals is detached.
	 */
	public Object getEvaluateValue(CloneableLogProperty value) throws GrifException {
		Document doc = this.getDoc();
		if (doc == null) {
			return null;
		}
		if (((FormatLogicals) value).withDetach()) {
			return null;
		} else {
			DataManager mng = doc.getLogicalManager();
			Attribut.AttDomain domain = (Attribut.AttDomain) getProperty(Attribut.PROP_DOMAIN);
			AttEvaluateHelper helper = domain.getEvaluateHelper();
			return helper.evaluate(mng, ((FormatLogicals) value).getFormatedText());
		}
	}

	@Override
	public String getBaseName() {
		return BASE_NAME;
	}
	
	@Override
	public Object getKey() {
		return getProperty("Name");
	}
	
	public String getXMLKey() {
		return ID_XML;
	}

	@Override
	public final void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<");
		out.write(getXMLKey());
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
			writeContentXML(out);
		out.addIndent(-1);
		out.write("</");
		out.write(getXMLKey());
		out.write(">");
	}

	/**
	 * The content holds the default value resource and, only when one is set, the constraint's own
	 * XML.
	 */
	private void writeContentXML(IndentWriter out) throws IOException {
		writeFLRessource(out, PROP_DEFAULT_VALUE);
		AttConstraint constraint = (AttConstraint) getProperty(PROP_CONSTRAINT);
		if (constraint != null) {
			constraint.writeExternalXML(out);
		}
	}

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		writeEnumPropertyXML(out, PROP_DOMAIN);
		// The flag is written only when true, as a lower-case key with value true. readExternalXML
		// reads it with false as the default, so an absent key means false.
		if (getBoolProperty(PROP_MULTIPLE_LINES)) {
			out.append(' ');
			out.append(PROP_MULTIPLE_LINES.toLowerCase());
			out.append("=\"true\"");
			out.append(' ');
		}
		NumberListOption<Integer> lst = (NumberListOption<Integer>) getProperty(PROP_DATATYPES);
		// The NumberListOption serializes the linked types, and readFromXML reads them back in the
		// DTD 14 and later branch.
		XMLUtils.writePropertyXML(out, PROP_DATATYPES, lst.writeToXML());
	}


	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		Document doc = helper.getDoc();
		DataManager mng = doc.getLogicalManager();
		if (helper.getBaseDtdVersion() < 11) {
			int id = helper.getLongAttribut(attMap, "id").intValue();
			String name = (String) attMap.get("name");
			// dom is an index into AttDomain's declaration order, so 0 maps to BOOL and 3 to
			// STRING.
			int domain = helper.getLongAttribut(attMap, "dom").intValue();
			AttDomain attDomain = AttDomain.values()[domain];
			String valStr = (String) attMap.get("defval");
			// A missing or empty defval becomes an empty default expression.
			if (valStr == null || valStr.length() == 0) {
				valStr = "";
			}
			setProperty("ID", new CvtLong(id));
			setProperty("Name", name);
			setProperty(PROP_DOMAIN, attDomain);
			setProperty(PROP_DEFAULT_VALUE, new FormatLogicals(valStr));
			//par défaut je lie avec tous les types
			NumberListOption<Integer> opt = new NumberListOption<Integer>();
			int[] allTypes = mng.getTypesForAttributs();
			List<Integer> lst = opt.getList();
			lst.addAll(CvtCollections.toIntergerList(allTypes));
			setProperty(Attribut.PROP_DATATYPES, opt);
			setDocOnly(doc);
		} else {
			super.readExternalXML(attMap, helper);
			readEnumPropertyXML(attMap, helper, PROP_DOMAIN, AttDomain.class);
			readBoolPropertyXML(attMap, helper, PROP_MULTIPLE_LINES, false);
			if (helper.getBaseDtdVersion() < 14) {
				//par défaut je lie avec tous les types
				NumberListOption<Integer> opt = new NumberListOption<Integer>();
				int[] allTypes = mng.getTypesForAttributs();
				List<Integer> lst = opt.getList();
				lst.addAll(CvtCollections.toIntergerList(allTypes));
				setProperty(Attribut.PROP_DATATYPES, opt);
			} else {
				NumberListOption<Integer> opt = new NumberListOption<Integer>();
				String linkedDataTypes = XMLUtils.readStringPropertyXML(attMap, helper, PROP_DATATYPES, true);
				opt.readFromXML(linkedDataTypes);
				setProperty(PROP_DATATYPES, opt);
			}
		}
	}
}
