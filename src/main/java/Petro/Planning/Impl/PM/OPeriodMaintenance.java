/*
 * Preventive maintenance period stored as properties: a type, a cost expression, an efficiency
 * expression and an efficiency model, on top of the start and length handled by CvtPeriod. The
 * constructor sets defaults, and the accessors fall back to the same defaults when a property
 * holds something unexpected. The XML read and write helpers are given these same values. The
 * period's appearance in the planning is looked up in the document options by type. compilFormat
 * and isCorrect extend the base behaviour with the cost and, only when the efficiency model uses
 * efficiency, the AganPM probability.
 */
package Petro.Planning.Impl.PM;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Petro.Doc.EfficiencyModel;
import Petro.Planning.CvtPeriod;
import Petro.Res.ResPetro;
import Petro.Util.OComponentUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLEscape;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Période de maintenance préventive d'un composant : un type de maintenance (5 types, chacun avec
 * son apparence dans le planning), un coût, et pour un composant vieillissant l'efficacité de la
 * maintenance ("AganPM") et son modèle ("efficiencymodel").
 */
public class OPeriodMaintenance extends CvtPeriod {

	public static final String PROP_TYPE = "Type";
	public static final String PROP_COST = "Cost";
	public static final String PROP_AGAN_PM = "AganPM";
	public static final String PROP_EFFICIENCY_MODEL = "efficiencymodel";

	public static final String ID_XML = "periodmaintenance";

	/**
	 * Type de maintenance. L'apparence de chaque type est une option du document
	 * ("Display", "PM.Type1" à "PM.Type5").
	 */
	public enum MaintenanceType implements EnumWithDesc {
		/**
		 * The ordinal plus one gives the numbers 1 to 5 used in option keys, resource keys and
		 * getValue; for example TYPE_2 gives "PM.Type3" and value 3. Reordering or inserting a
		 * constant therefore changes stored option keys and exported numbers.
		 */
		TYPE_0, TYPE_1, TYPE_2, TYPE_3, TYPE_4;

		/** @return la clef d'option ("Display") de l'apparence du type */
		public String getOptionKey() {
			return "PM.Type" + (ordinal() + 1);
		}

		/** @return le numéro du type (1 à 5), utilisé dans les modèles exportés */
		public int getValue() {
			return ordinal() + 1;
		}

		@Override
		public String getDesc() {
			return ResPetro.getString("PERIOD_MAINTENANCE_TYPE_" + (ordinal() + 1));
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

	public OPeriodMaintenance() {
		super();
		// These defaults are the same values the XML writers and readers are given for each
		// property.
		setProperty(PROP_TYPE, MaintenanceType.TYPE_0);
		setProperty(PROP_COST, new FormatLogicals("0.0"));
		setProperty(PROP_AGAN_PM, new FormatLogicals("1.0"));
		setProperty(PROP_EFFICIENCY_MODEL, EfficiencyModel.DEFAULT_MODEL);
	}

	@Override
	public Object clone() {
		// A fresh instance is built first so it starts with the defaults, which copy(this) then
		// overwrites with this period's properties.
		OPeriodMaintenance clone = new OPeriodMaintenance();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getBaseName() {
		return "PM";
	}

	public MaintenanceType getType() {
		Object type = getProperty(PROP_TYPE);
		// Null or any non-MaintenanceType value reads as TYPE_0, and setType maps null to TYPE_0
		// as well, so callers never receive null.
		return type instanceof MaintenanceType ? (MaintenanceType) type : MaintenanceType.TYPE_0;
	}

	public void setType(MaintenanceType type) {
		setProperty(PROP_TYPE, type == null ? MaintenanceType.TYPE_0 : type);
	}

	public EfficiencyModel getEfficiencyModel() {
		Object model = getProperty(PROP_EFFICIENCY_MODEL);
		return model instanceof EfficiencyModel ? (EfficiencyModel) model : EfficiencyModel.DEFAULT_MODEL;
	}

	/** L'apparence est celle du type de maintenance (options du document). */
	@Override
	public ShapePaintConfiguration getShapeConfiguration(OptionsToolsInterface opts) {
		// Returns null when there are no options or when the "Display" entry for this type is not
		// a ShapePaintConfiguration.
		if (opts == null) {
			return null;
		}
		Object conf = opts.getProperty("Display", getType().getOptionKey());
		return conf instanceof ShapePaintConfiguration ? (ShapePaintConfiguration) conf : null;
	}

	/**
	 * Texte d'information (bulle d'aide du planning) : nom, type, début, durée, coût et
	 * description, en HTML.
	 */
	public String getInfo(Document doc) {
		// Without a document the evaluation helper is null, and it is passed to getT0 as such.
		EvaluateHelper helper = doc == null ? null : doc.getLogicalManager().getEvaluateHelper();
		StringBuilder sb = new StringBuilder("<html>");
		sb.append("<b>").append(XMLEscape.toXML(getUserUnderstandableName(), false)).append("</b>");
		sb.append("<br>").append(ResPetro.getString("DLG_EDIT_PERIOD_MAINTENANCE_TYPE")).append(" ")
				.append(XMLEscape.toXML(getType().getDesc(), false));
		sb.append("<br>t0 = ").append(XMLEscape.toXML(String.valueOf(getFLProperty(PROP_T0)), false));
		double t0 = getT0(helper);
		// The evaluated start is added in parentheses only when it is a number and its text
		// differs from the expression's string form.
		if (!Double.isNaN(t0) && !String.valueOf(getFLProperty(PROP_T0)).equals(String.valueOf(t0))) {
			sb.append(" (").append(t0).append(")");
		}
		sb.append("<br>").append(ResPetro.getString("DLG_EDIT_PERIOD_LENGTH")).append(" = ")
				.append(XMLEscape.toXML(String.valueOf(getFLProperty(PROP_LENGTH)), false));
		if (isOperationalTime()) {
			sb.append(" (").append(ResPetro.getString("DLG_EDIT_TAB_PM_OPERATIONAL_TIME")).append(")");
		}
		// The cost line appears only for a PetroDoc whose withCosts() returns true.
		if (doc instanceof Petro.Doc.PetroDoc && ((Petro.Doc.PetroDoc) doc).withCosts()) {
			sb.append("<br>").append(ResPetro.getString("DLG_EDIT_PERIOD_MAINTENANCE_COST")).append(" ")
					.append(XMLEscape.toXML(String.valueOf(getFLProperty(PROP_COST)), false));
		}
		String desc = getDesc();
		if (!desc.isEmpty()) {
			sb.append("<br><i>").append(XMLEscape.toXML(desc, false)).append("</i>");
		}
		sb.append("</html>");
		return sb.toString();
	}

	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		// The base expressions come first, then the cost and AganPM, so any compiler or collector
		// run over the period also sees these two.
		super.compilFormat(lfc);
		lfc.action(getFLProperty(PROP_COST));
		lfc.action(getFLProperty(PROP_AGAN_PM));
	}

	@Override
	public boolean isCorrect(Logical log, GRIFMessages mess, OptionsToolsInterface opts, String propertyDesc) {
		// Using &= runs every check and lets each one report its message even after an earlier one
		// has failed.
		boolean result = super.isCorrect(log, mess, opts, propertyDesc);
		String desc = propertyDesc + " " + getUserUnderstandableName();
		result &= OComponentUtils.isCorrectExpression(log, mess, opts, getFLProperty(PROP_COST),
				desc + " " + ResPetro.getString("DLG_EDIT_TAB_PM_COST"), true);
		// AganPM is validated as a probability only when the efficiency model uses efficiency,
		// while the cost expression is always checked.
		if (getEfficiencyModel().withEfficiency()) {
			result &= OComponentUtils.isCorrectProba(log, mess, getFLProperty(PROP_AGAN_PM),
					desc + " " + ResPetro.getString("DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF"));
		}
		return result;
	}

	@Override
	public String toString() {
		return getUserUnderstandableName() + " [" + getType().getDesc() + ", t0=" + getFLProperty(PROP_T0)
				+ ", length=" + getFLProperty(PROP_LENGTH) + "]";
	}

	// XML -------------------------------------------------------------------------------------------

	@Override
	public String getXMLId() {
		return ID_XML;
	}

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		// Type and efficiency model are written as attributes, after the base attributes, while
		// the cost and AganPM expressions go into the content.
		writeEnumPropertyXML(out, PROP_TYPE, MaintenanceType.TYPE_0);
		writeEnumPropertyXML(out, PROP_EFFICIENCY_MODEL, EfficiencyModel.DEFAULT_MODEL);
	}

	@Override
	public void writeContentXML(IndentWriter out) throws IOException {
		super.writeContentXML(out);
		writeFLRessource(out, PROP_COST, "0.0");
		writeFLRessource(out, PROP_AGAN_PM, "1.0");
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		// The enum attributes are read back with the same defaults the constructor sets.
		readEnumPropertyXML(attMap, helper, PROP_TYPE, MaintenanceType.class, MaintenanceType.TYPE_0);
		readEnumPropertyXML(attMap, helper, PROP_EFFICIENCY_MODEL, EfficiencyModel.class, EfficiencyModel.DEFAULT_MODEL);
	}
}
