package Petro.Planning;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.xml.sax.SAXParseException;

/**
 * Période d'un planning : un nom, une description, une date de début "t0" et une durée "length"
 * (expressions évaluées dans le document, en heures).
 * <p>
 * Une période appartient à un ou plusieurs ensembles de périodes ({@link CvtPeriodSet}) ; c'est par
 * eux qu'elle sait si elle est exprimée en temps opérationnel.
 */
public class CvtPeriod extends CvtProperties implements CompilFormater, CvtProperties.WithParentRef {

	public static final String PROP_NAME = "Name";
	public static final String PROP_DESC = "Desc";
	public static final String PROP_T0 = "t0";
	public static final String PROP_LENGTH = "length";

	public static final String ID_XML = "period";

	/**
	 * Contrôle de valeur d'une expression de période (t0, durée) : la valeur doit être définie et
	 * positive ou nulle.
	 */
	public static class PeriodValueChecker {
		private final String _propKey;

		public PeriodValueChecker(String propKey) {
			_propKey = propKey;
		}

		/**
		 * @param helper évaluateur (non utilisé si la valeur est déjà fournie)
		 * @param value valeur évaluée
		 * @param log Logical propriétaire (pour les messages)
		 * @param mess messages
		 * @param propertyDesc libellé de la propriété dans les messages
		 * @return true si la valeur est correcte
		 */
		public boolean check(EvaluateHelper helper, Double value, Logical log, GRIFMessages mess, String propertyDesc) {
			// When propertyDesc is given it is followed by a space, e.g. "Team A " plus the label
			// of the property.
			String desc = (propertyDesc == null ? "" : propertyDesc + " ") + ResPetro.getString(_propKey);
			// NaN also covers an expression that failed to evaluate, since evaluate returns NaN in
			// that case.
			if (value == null || value.isNaN() || value.isInfinite()) {
				GRIFMessageLog.addLogicalError(mess, log, desc + " : " + ResCvt.getString("VERIFY_DOUBLE_CST"));
				return false;
			}
			// Only strictly negative values are rejected; zero is a valid start or length.
			if (value.doubleValue() < 0.) {
				GRIFMessageLog.addLogicalError(mess, log, desc + " : " + ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
				return false;
			}
			return true;
		}
	}

	/** Contrôle du début de période. */
	protected static final PeriodValueChecker __t0Checker = new PeriodValueChecker("DLG_EDIT_PERIOD_T0");
	/** Contrôle de la durée de période. */
	protected static final PeriodValueChecker __lengthChecker = new PeriodValueChecker("DLG_EDIT_PERIOD_LENGTH");

	/**
	 * Ensembles de périodes qui contiennent cette période (non copié, non sauvegardé). Les
	 * références sont faibles : un ensemble temporaire (regroupement pour l'affichage) ne retient
	 * pas la période.
	 */
	private transient Set<CvtPeriodSet> _periodSets = Collections.newSetFromMap(new WeakHashMap<>());

	public CvtPeriod() {
		super();
		setProperty(PROP_NAME, "");
		setProperty(PROP_DESC, "");
		// New periods start at 0 with zero length, which passes both checks.
		setProperty(PROP_T0, new FormatLogicals("0.0"));
		setProperty(PROP_LENGTH, new FormatLogicals("0.0"));
	}

	@Override
	public Object clone() {
		// A new instance is built rather than using super.clone, so the clone has its own empty
		// set membership; copy brings the properties only.
		CvtPeriod clone = new CvtPeriod();
		clone.copy(this);
		return clone;
	}

	public String getBaseName() {
		return "Period";
	}

	// Propriétés -----------------------------------------------------------------------------------

	public String getName() {
		Object name = getProperty(PROP_NAME);
		return name == null ? "" : name.toString();
	}

	public void setName(String name) {
		setProperty(PROP_NAME, name == null ? "" : name);
	}

	public String getDesc() {
		Object desc = getProperty(PROP_DESC);
		return desc == null ? "" : desc.toString();
	}

	public void setDesc(String desc) {
		setProperty(PROP_DESC, desc == null ? "" : desc);
	}

	/** Fixe le début de la période (en heures). */
	public void setT0(Double t0) {
		// A null value is stored as 0. The number becomes expression text, e.g. 12.5 gives "12.5".
		setProperty(PROP_T0, new FormatLogicals(String.valueOf(t0 == null ? 0. : t0.doubleValue())));
	}

	/** Fixe la durée de la période (en heures). */
	public void setLength(Double length) {
		setProperty(PROP_LENGTH, new FormatLogicals(String.valueOf(length == null ? 0. : length.doubleValue())));
	}

	/** @return le début de la période, NaN si l'expression ne s'évalue pas */
	public double getT0(EvaluateHelper helper) {
		return evaluate(helper, getFLProperty(PROP_T0));
	}

	/** @return la durée de la période, NaN si l'expression ne s'évalue pas */
	public double getLength(EvaluateHelper helper) {
		return evaluate(helper, getFLProperty(PROP_LENGTH));
	}

	/** @return la fin de la période (début + durée) */
	public double getT1(EvaluateHelper helper) {
		// If either part does not evaluate, the end is NaN too.
		return getT0(helper) + getLength(helper);
	}

	protected static double evaluate(EvaluateHelper helper, FormatLogicals fl) {
		// Without an evaluator the value is NaN, which the checkers report as an error and the
		// comparator refuses to order.
		if (fl == null || helper == null) {
			return Double.NaN;
		}
		try {
			return helper.evaluate(fl);
		} catch (GrifException e) {
			return Double.NaN;
		}
	}

	/**
	 * Nom affichable : le nom de la période, ou "Period" s'il est vide.
	 */
	public String getUserUnderstandableName() {
		String name = getName();
		return name.isEmpty() ? getBaseName() : name;
	}

	// Ensembles --------------------------------------------------------------------------------------

	/** @return les ensembles qui contiennent cette période */
	public Collection<CvtPeriodSet> getPeriodSets() {
		// This is a snapshot, so callers iterate a list that does not change when collected sets
		// drop out of the weak set.
		return new ArrayList<>(_periodSets);
	}

	void addPeriodSet(CvtPeriodSet set) {
		_periodSets.add(set);
	}

	void removePeriodSet(CvtPeriodSet set) {
		_periodSets.remove(set);
	}

	/**
	 * @return true si la période est exprimée en temps opérationnel (temps de fonctionnement du
	 *         composant), c'est-à-dire si l'un de ses ensembles l'est
	 */
	public boolean isOperationalTime() {
		// One operational set is enough, even if the period's other sets are not operational.
		for (CvtPeriodSet set : getPeriodSets()) {
			if (set.isOperationalTime()) {
				return true;
			}
		}
		return false;
	}

	/** Clef (catégorie "Display") de l'apparence des périodes simples (disponibilités d'équipe). */
	public static final String OPTION_DISPLAY_PERIOD = "Planning.Team";

	/**
	 * Apparence de la période dans un planning, lue dans les options du document. Les périodes
	 * simples (disponibilités d'équipe) ont l'apparence "Planning.Team" ; les sous-classes qui ne
	 * redéfinissent pas cette méthode sont dessinées de façon standard (null).
	 *
	 * @param opts options du document
	 */
	public ShapePaintConfiguration getShapeConfiguration(OptionsToolsInterface opts) {
		// The test is on the exact class, so any subclass gets null unless it overrides this
		// method. "Display" is the same category as OPTION_DISPLAY in the options panel.
		if (opts == null || getClass() != CvtPeriod.class) {
			return null;
		}
		Object conf = opts.getProperty("Display", OPTION_DISPLAY_PERIOD);
		return conf instanceof ShapePaintConfiguration ? (ShapePaintConfiguration) conf : null;
	}

	/** @return le fournisseur de l'un des ensembles de la période, ou null */
	public CvtPeriodsProvider getPeriodsProvider() {
		// Gives the first set with a provider in weak-set order, which is unspecified when the
		// period belongs to several sets.
		for (CvtPeriodSet set : getPeriodSets()) {
			if (set.getPeriodsProvider() != null) {
				return set.getPeriodsProvider();
			}
		}
		return null;
	}

	// Compilation, vérification ----------------------------------------------------------------------

	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		lfc.action(getFLProperty(PROP_T0));
		lfc.action(getFLProperty(PROP_LENGTH));
	}

	@Override
	public Consumer<LogPropParent> getParentRefUpdater() {
		return parent -> {
			// Only a Logical parent is applied; any other parent leaves the expressions as they
			// are.
			if (parent instanceof Logical) {
				for (String key : getPropertiesKeys()) {
					Object val = getProperty(key);
					if (val instanceof FormatLogicals) {
						((FormatLogicals) val).setParent((Logical) parent);
					}
				}
			}
		};
	}

	/**
	 * Vérifie la période : début et durée s'évaluent en valeurs positives ou nulles.
	 */
	public boolean isCorrect(Logical log, GRIFMessages mess, OptionsToolsInterface opts, String propertyDesc) {
		// log must not be null and must have a document; nothing here checks for null.
		EvaluateHelper helper = log.getDoc().getLogicalManager().getEvaluateHelper();
		String desc = propertyDesc + " " + getUserUnderstandableName();
		boolean result = true;
		// Non-short-circuit &= runs both checks, so an error on t0 does not hide an error on the
		// length.
		result &= __t0Checker.check(helper, Double.valueOf(getT0(helper)), log, mess, desc);
		result &= __lengthChecker.check(helper, Double.valueOf(getLength(helper)), log, mess, desc);
		return result;
	}

	// XML ------------------------------------------------------------------------------------------------

	public String getXMLId() {
		return ID_XML;
	}

	/**
	 * Écrit la période : un élément <code>getXMLId()</code> portant le nom de la propriété du
	 * propriétaire, les attributs puis le contenu.
	 */
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<");
		out.write(getXMLId());
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
		writeContentXML(out);
		out.addIndent(-1);
		out.write("</");
		out.write(getXMLId());
		out.write(">\n");
	}

	public void writeAttributXML(IndentWriter out) throws IOException {
		XMLUtils.writeStringPropertyXML(out, PROP_NAME, false, "", getName());
		XMLUtils.writeStringPropertyXML(out, PROP_DESC, true, "", getDesc());
	}

	public void writeContentXML(IndentWriter out) throws IOException {
		writeFLRessource(out, PROP_T0, "0.0");
		writeFLRessource(out, PROP_LENGTH, "0.0");
	}

	/**
	 * Lit les attributs de la période ; les expressions (contenu) sont lues par le gestionnaire
	 * XML du document.
	 */
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		readStringPropertyXML(attMap, helper, PROP_NAME, false, "");
		readStringPropertyXML(attMap, helper, PROP_DESC, true, "");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getUserUnderstandableName());
		sb.append(" [t0=");
		sb.append(getFLProperty(PROP_T0));
		sb.append(", length=");
		sb.append(getFLProperty(PROP_LENGTH));
		sb.append("]");
		return sb.toString();
	}
}
