/*
 * Models a common-cause-failure (CCF) event whose members are the non-forced, CCF-allowed
 * failure-mode children returned by getImpactedEvents. The event keeps its type, colour and lethal
 * and non-lethal laws as generic properties, and its ordered factor list in _factors. isCorrect
 * checks factor ranges, the PHI sum, the lethal law, the member count, the factor count,
 * BETA_TOTAL law compatibility and parameter uncertainties. The same members, laws and factors are
 * then written to XML, flagged through the DAG and printed as a "ccf" definition or a single
 * transformed law. Static helpers combine member lambdas into one CCF lambda, either as a number
 * or as formula text.
 */
package Bool.Doc;

import Bool.BoolCCFUtils;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Law.ArlLawManager;
import Bool.Law.LambdaRetriever;
import Bool.Law.LawCheckerUtils;
import Bool.Law.ParameterMathTypeArl;
import Bool.Res.ResAralia;

import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Appl;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogSet;
import Cvt.Logical.LogSetUtils;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Xml.LogXMLUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtColor;
import Util.Bean.CvtFloat;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.CvtMath;
import Util.Xml.XMLUtils;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.xml.sax.SAXParseException;

/**
 * Un evenement CCF.
 */
public class LogCCF extends Logical implements DagVariable, LogSet, WithFailureMode {
	
	/** Tag XML d'un evenement CCF. */
	public static final String ID_XML = "ccf";
	/**
	 * Attribute name printed after the definition of a BFR-type CCF; its value is the name of the
	 * "BFRAlgo" option of "Aralia".
	 */
	private static final String ATTRIBUT_BFR = "BFR";

	/** Propriete du lambda total el effectif. **/
	public final static String EFFECTIVE_FULL_LAMBDA = "fulllambda";

	/** Propriete. Type d'evenement CCF. */
	public static final String PROP_TYPE        = "Type";
	/** Propriete. Couleur du losange */
	public static final String PROP_COLOR       = "Color";
	/** Propriete. Loi non letale. */
	public static final String PROP_LAW2		= "Law2";
	/** List of {@link Factor}. */
	public static final String PROP_FACTORS    = "Factors";

	/**
	 * When true, isNotUseful always returns false, so the event is kept even if it is otherwise
	 * empty. It is written and read as an attribute defaulting to false.
	 */
	public static final String PROP_GENERATED = "Generated";
	/**
	 * Read and written with a null default and exposed through getCCFGroupTypes.
	 */
	public static final String PROP_GROUP_TYPE = "GroupType";
	/**
	 * When true, isCorrect keeps only the base checks and flagDAGParent stops before the members.
	 * printCCFDefinition then either skips the event or prints it with a "Desable" attribute.
	 */
	public static final String PROP_DESABLE_CCF = "Desable";
	
	/**
	 * Holds for every CCF whose disable property is not set, so it can filter out disabled events.
	 */
	public static final Predicate<LogCCF> __enableCondition = log -> !log.isBoolProperty(PROP_DESABLE_CCF);

	/* List de Factor */
	protected List<Factor> _factors;

	/**
	 * Returned by getBaseName.
	 */
	public static final String BASE_NAME = "CCF";

	//---------------------------------------------------------------------------
	//--
	//-- CONSTRUCTEURS
	//--	
	//---------------------------------------------------------------------------
	/** Constructeur par defaut */
	public LogCCF() {
		// Defaults: automatic naming, an empty member formula, BETA_TOTAL type and a yellow
		// diamond colour.
		super();
		setProperty("AutoName",  new CvtBool(true));
		setProperty("Logicals",  new FormatLogicals(""));
		setProperty("Type",     CCFType.BETA_TOTAL);
		setProperty("Color",    new CvtColor(Color.yellow));
		// A law from the Aralia manager is stored under "Law" from the start, so getParamLaw and
		// the lethal-law check find one on a new event.
		Law law = LawManager.getManager("Aralia").createLaw(-1);
		setProperty("Law", law);

		// Starts empty, so isCorrect reports a factor-count error until factors are added.
		_factors = new ArrayList<Factor>();
	}
	
	@Override
  public void copy(Logical src) {
		// Properties are copied by the base class first; a source that is not a LogCCF leaves this
		// event's factor list untouched.
		super.copy(src, "$Create");
		if (!(src instanceof LogCCF)) return;
		
		// A new list of cloned factors is built, so editing the copy's factors never changes the
		// source's list.
		_factors = new ArrayList<Factor>();
		for (Factor factor : ((LogCCF)src)._factors) {
			_factors.add(factor.clone());
		}
	}
	@Override
  public Logical clone() {
		// Builds a default event and then overwrites it from this one, so the clone's factors are
		// clones too.
		LogCCF clone = new LogCCF();
		clone.copy(this);
		return clone;
	}
	

	//---------------------------------------------------------------------------
	//--
	//-- ACCESSEURS / ACTION
	//--	
	//---------------------------------------------------------------------------
	public List<Factor> getFactors() {
		// Returns the live list; callers that add or remove factors change this event directly.
		return _factors;
	}
	/**
	 * Stores the given list as it is, without copying. The null assertion only runs when
	 * assertions are enabled.
	 */
	public void setFactor(List<Factor> factors) {
		_factors = factors;
		assert(_factors != null);
	} 
	public CCFType getCCFType() {
		return (CCFType)getProperty(PROP_TYPE);
	}
	public CCFGroupTypes getCCFGroupTypes() {
		return (CCFGroupTypes)getProperty(PROP_GROUP_TYPE);
	}
	@Override
  public Object setProperty(String key, Object value) {
		// The factors bypass generic property storage and live in _factors; the previous list is
		// returned as the old value.
		if (key.equals(PROP_FACTORS)) {
			Object oldFactors = _factors;
			setFactor((List<Factor>)value);
			return oldFactors;
		}
		return super.setProperty(key, value);
	}
	@Override
  public Object getProperty(String key) {
		// Mirrors setProperty, so generic property access reads the same list as getFactors.
		if (key.equals(PROP_FACTORS)) {
			return getFactors();
		}
		return super.getProperty(key);
	}
	@Override
  public int getDataType() {
		return 51;
	}

	@Override
  public String getBaseName() {
		return BASE_NAME;
	}
	@Override
  public void compilFormat(FormatLogsCompiler lfc) {
		super.compilFormat(lfc);
		lfc.action(getFLProperty("Logicals"));
		// Loi.
		Law law = (Law)getProperty("Law");
		if (law != null)
			law.compilFormat(lfc);
		// Facteurs
		for (Factor factor : _factors)
			factor.compilFormat(lfc);
	}
	//---------------------------------------------------------------------------
	//--
	//-- VERIFICATION.
	//--
	//---------------------------------------------------------------------------

	/** Verifie qu'un evt de CCF soit correct */
	@Override
  public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		// The base checks always run; a disabled CCF returns only their result.
		boolean r = super.isCorrect(mess, opts);
		if (isBoolProperty("Desable"))
			return r;
		// The check is placed before "&& r" so it still runs, and adds its messages, when r is
		// already false.
		r = LogSetUtils.isCorrect(mess, opts, this, "Logicals") && r;

		EvaluateHelper evaluator = getDoc().getLogicalManager().getEvaluateHelper();

		// verification des Facteurs
		double sum = 0;
		try {
			// Each factor is checked and then evaluated, and the values are summed for the PHI
			// check. An evaluation error ends the loop, so later factors go unchecked and the sum
			// is partial.
			for (Factor factor : _factors) {
				if (!factor.isCorrect(mess, opts, this)) 
					r = false;

				double factorValue = evaluator.evaluate(factor.getExpression());
				sum += factorValue;
				// Le facteur doit etre compris entre 0 et 1
				CCFType rType = (CCFType)getProperty(PROP_TYPE);
				// SHOCK_MODEL accepts values in [0, 1]; every other type accepts (0, 1]. For
				// example, 0 passes for SHOCK_MODEL but fails for BETA_TOTAL, and 1.2 fails for
				// all types.
				if (rType == CCFType.SHOCK_MODEL && factorValue < 0 //Cas particulier, on aurait pu avoir des factor valant 0 pour le 1-
					|| rType != CCFType.SHOCK_MODEL && factorValue <= 0 //Cas des modeles qui operent sur la repartition, soit le parametre total. Le zero est un cas absurde. 
					|| factorValue > 1) {
					GRIFMessageLog.addLogicalError(mess, this, ResCvt.msgFormat("VERIFY_CCF_FACTORS_0_1", factor.getExpression().getFormatedText()));
					r = false;
				}
			}
		}
		catch (GrifException exc) {
			// Erreur d'evaluation d'une entree.
			GRIFMessageLog.addLogicalError(mess, this, exc);
			r = false;
		}
		
		// La somme des facteurs doit valoir un
		CCFType rType = (CCFType)getProperty(PROP_TYPE);
		// The comparison with 1.0 allows a rounding error, so PHI factors such as 0.7, 0.2 and 0.1,
		// whose floating-point sum is slightly off 1.0, are accepted.
		if (rType == CCFType.PHI_FACTOR && !CvtMath.equalsDouble(sum, 1.0)) {
			GRIFMessageLog.addLogicalError(mess, this, ResCvt.msgFormat("VERIFY_CCF_PHI_SUM", sum));
			r = false;
		}		

		// verification de la loi lethal
		if (rType.hasLethalLaw()) {
			Law law = (Law)getProperty("Law");
			if (law == null) {
				GRIFMessageLog.addLogicalError(mess, this, ResCvt.getString("VERIFY_LAW_BAD_PARAM"));
				r = false;
			}
			else if (!law.isCorrect(this, mess, "", opts)) 
				r = false;
		}

		// Members are the non-forced, CCF-allowed failure-mode children.
		List<FailureMode> logs = getImpactedEvents();

		// Fewer than two members is reported as a warning but still fails the check.
		if (logs == null || logs.size() < 2) {
			GRIFMessageLog.addLogicalWarning(mess, this, ResAralia.getString("VERIFY_CCF_MORE_THAN_ONE_ELEMENT"));
			r = false;
		} else {
			// A member is valid when its lambda is absent or non-zero; at least two valid members
			// are required.
			List<FailureMode> withValidFailureMode = logs.stream().filter(log -> isAValidFailureMode(log)).collect(Collectors.toList());
			if (withValidFailureMode.size() < 2) {
				GRIFMessageLog.addLogicalError(mess, this, ResAralia.getString("VERIFY_CCF_MORE_THAN_ONE_VALID_ELEMENT"));
				r = false;	
			}
		}
		
		// Each invalid member gets its own warning, and each one fails the check.
		List<FailureMode> notVaslidFailureMODE = logs.stream().filter(log -> !isAValidFailureMode(log)).collect(Collectors.toList());
		for (FailureMode fm : notVaslidFailureMODE) {
			GRIFMessageLog.addLogicalWarning(mess, this, ResCvt.msgFormat("VERIFY_CCF_NOT_VALID_ELEMENT_WARNING_MF", fm.getProperty("Name")));
			r = false;
		}

		// Le nombre de facteurs doit etre coherent avec le nombre de composants affectes.
		int nbFactors = _factors.size();
		// The expected count comes from the type and the number of members, counting invalid
		// members as well.
		int expected = rType.getExpectedNbOfFactors(logs.size());
		if (nbFactors != expected) {
			GRIFMessageLog.addLogicalError(mess, this, ResCvt.msgFormat("VERIFY_CCF_FACTORS_COUNT", nbFactors, expected));
			r = false;
		}
		
		// Only BETA_TOTAL requires the member laws to be mutually compatible.
		if (rType == CCFType.BETA_TOTAL) {
			r = verifyBetaTotalLawCompatibility(mess, logs) && r;
		}
		// The uncertainty check is evaluated before "&& r", so its warnings are always collected.
		r = verifyUncertainties(mess, logs) && r;
		return r;
	}

	/**
	 * For each member, warns when its lambda or proba parameter contains a macro uncertainty, as
	 * reported by UncertaintyChecker. A null list passes.
	 */
	private boolean verifyUncertainties(GRIFMessages mess, List<FailureMode> impactedLogs) {
		boolean r = true;
		if (impactedLogs == null) return true;

		for (FailureMode fm : impactedLogs) {
			Law compLaw = fm.getLaw();

			Param lambda = compLaw.getParamWithID(ParameterMathTypeArl.LAMBDA);
			if (lambda != null && UncertaintyChecker.CHECKER.containdMacroUncert(lambda)) {
				GRIFMessageLog.addLogicalWarning(mess, this, ResCvt.msgFormat("VERIFY_CCF_LAW_INCOMPATIBLE_UNCERTAINTY_MF", lambda, ((Logical)fm).getUserUnderstandableName()));
				r = false;
			}
			Param proba = compLaw.getParamWithID(ParameterMathTypeArl.PROBA);
			if (proba != null && UncertaintyChecker.CHECKER.containdMacroUncert(proba)) {
				GRIFMessageLog.addLogicalWarning(mess, this, ResCvt.msgFormat("VERIFY_CCF_LAW_INCOMPATIBLE_UNCERTAINTY_MF", proba, ((Logical)fm).getUserUnderstandableName()));
				r = false;
			}
		}
		return r;
	}
	
	/**
	 * Takes the first member's law ID as the reference and tests every later law against it with
	 * BoolCCFUtils.isCompatible; a member with no law fails at once. On failure, one error lists
	 * every member with its exported law name (or "null") and false is returned without the
	 * parameter checks.
	 */
	private boolean verifyBetaTotalLawCompatibility(GRIFMessages mess, List<FailureMode> impactedLogs) {
		// La CCF est du type BETA_TOTAL, on verifie que les lois sont toutes compatibles
		// entre elles dans le cas des lams.
		boolean r = true;
		int idLaw = -1;
		boolean lawCompatibles = true;
		for (FailureMode fm : impactedLogs) {
			Law compLaw = fm.getLaw();
			if (compLaw == null) {
				lawCompatibles = false;
				break;
			}
			// Members are compared only with the first law, not with each other. With law IDs A, B
			// and C, the pairs tested are (A, B) and (A, C).
			if (idLaw < 0) {
				idLaw = compLaw.getID();
				continue;
			}
			if (!BoolCCFUtils.isCompatible(idLaw, compLaw.getID())) {
				lawCompatibles = false;
				break;
			}
		}

		if (!lawCompatibles) {
			StringBuilder msg = new StringBuilder();
			msg.append(ResAralia.getString("VERIFY_CCF_LAW_INCOMPATIBLE"));
			msg.append("\n");
			for (FailureMode fm : impactedLogs) {
				msg.append(fm.getVariableName());
				msg.append(" -> ");

				Law law = fm.getLaw();
				if (law == null)
					msg.append("null");
				else	
					msg.append(law.getManager().getLawExport(law.getID()));
				msg.append("\n");
			}
			GRIFMessageLog.addLogicalError(mess, this, msg);
			return false;
		}

		// Verification des parametres
		if (idLaw == 2) {
			//En fonction de la loi, il peut exister des contraintes sur les paramètres.
			r = LawCheckerUtils.containSameParameter(this, 4, mess) && r;
			r = LawCheckerUtils.containSameParameter(this, 2, mess) && r;
		} else if (idLaw == 7) {
			r = LawCheckerUtils.containSameParameter(this, 59, mess) && r;
		}
		// For a reference ID other than the two tested above, no parameter-equality check runs and
		// r stays true.
		return r;
	}
	
	//---------------------------------------------------------------------------
	//--
	//-- ENREGISTREMENT / CHARGEMENT
	//--
	//---------------------------------------------------------------------------
	// Balise XML d'un evenement CCF.
  public String getXMLKey() {
		// The tag is used for both the opening and closing element in writeExternalXML.
		return ID_XML;
	}
	/** Enregistre un evenement CCF in un fichier XML. */
	@Override
  public void writeExternalXML(IndentWriter out) throws IOException {
		// Writes the opening tag with its attributes, then the content one indent level deeper,
		// then the closing tag.
		out.write("<");
		out.write(getXMLKey());
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
		writeContentXML(out);
		out.write("\n");
		out.addIndent(-1);
		out.write("</");
		out.write(getXMLKey());
		out.write(">\n");
	}

	/** Enregistre le contenu du tag "ccf" */
	public void writeContentXML(IndentWriter out) throws IOException {
		// Evenements logiques
		LogSetUtils.writeContentXML(out, this, "Logicals");
		// Loi.
		if (getCCFType().hasLethalLaw())
			LogXMLUtils.writeLawProperty(out, "Law", getLawProperty("Law"));
		// Loi non letale.
		if (getCCFType().hasNonLethalLaw())
			LogXMLUtils.writeLawProperty(out, "Law2", getLawProperty("Law2"));
		// Facteurs
		for (Factor factor : _factors) {
			// Factors are written after the laws, in list order, each followed by a newline. A law
			// is written only when the type declares it, so a "Law2" on a type without a
			// non-lethal law is not saved.
			factor.writeExternalXML(out);
			out.write("\n");
		}
	}
	/** Enregistre les attributs d'un evenement CCF. */
	@Override
  public void writeAttributXML(IndentWriter out) throws IOException {
		// Base attributes come first, then the CCF attributes, each given with its default value.
		super.writeAttributXML(out);
		writePropertyXML(out, PROP_DESABLE_CCF, CvtBool.False);

		writeEnumPropertyXML(out, PROP_TYPE);

		writeColorPropertyXML(out, PROP_COLOR);

		CCFType ccfType = getCCFType();
		// Beta types also record the evaluated effective full lambda. If beta evaluates to 0.1 and
		// CCFUtils.getLambda yields the text "2e-5", the string "0.1*2e-5" is evaluated to 2e-6.
		// Any failure is logged and the attribute is skipped, but saving goes on.
		if (ccfType == CCFType.BETA_FACTOR || ccfType == CCFType.BETA_TOTAL) {
			try {
				EvaluateHelper evaluator = getDoc().getLogicalManager().getEvaluateHelper();
				StringBuilder sb = new StringBuilder();
				// With a non-null evaluator, this returns the evaluated beta as a decimal string,
				// unless evaluation fails.
				sb.append(getParamBetaString(evaluator));
				sb.append("*");
				// Only members with default behaviour and a non-zero lambda are counted, and
				// transformable laws are transformed first.
				sb.append(CCFUtils.getLambda(toTransformedLawList(filterElements(getImpactedEvents()), evaluator), getDoc().getDocOptions(), ParameterMathTypeArl.LAMBDA));
				double lambdaTotal = evaluator.evaluate(sb.toString());
				XMLUtils.writePropertyXML(out, EFFECTIVE_FULL_LAMBDA, new CvtFloat(0.0), lambdaTotal);
			} catch (Exception e) {
				Loggeur.log(e);
			}
		}
		writePropertyXML(out, PROP_GENERATED, CvtBool.False);
		writeEnumPropertyXML(out, PROP_GROUP_TYPE, null);
	}
	

	@Override
  public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		// Attributes missing from the file fall back to: not disabled, yellow, not generated and
		// no group type. The type is read without a default.
		super.readExternalXML(attMap, helper);

		readBoolPropertyXML(attMap, helper, PROP_DESABLE_CCF, false);

		readEnumPropertyXML(attMap, helper, PROP_TYPE, CCFType.class);
		
 		readColorPropertyXML(attMap, helper, PROP_COLOR, new CvtColor(Color.yellow));
 		
 		readBoolPropertyXML(attMap, helper, PROP_GENERATED, false);
 		
 		readEnumPropertyXML(attMap, helper, PROP_GROUP_TYPE, CCFGroupTypes.class, null);
	}

	//---------------------------------------------------------------------------
	//--
	//-- Fonctionalites avancees
	//--
	//---------------------------------------------------------------------------
	
  public void printEquation(Appendable out, Appendable laws, EvaluateHelper evaluator, boolean evaluate, EngineManager engine, OptionsToolsInterface opts) throws IOException {
		// BETA_TOTAL with the "EvtCCFTransform" option prints one transformed law into the laws
		// output; a convertible type is printed as its classic shock-model conversion; any other
		// type prints its own definition.
		if (getCCFType() == CCFType.BETA_TOTAL
				&& opts.isProperty("Bool", "EvtCCFTransform")) {
			// Nouvelle fonction de transformation pour les modeles de CCF.
			printEquationWithTransformation(laws, evaluator, evaluate, engine, opts);
		} else if (getCCFType().isAConvertibleCCF()) {
			// The converted event, not this one, writes the definition, so its members, factors
			// and laws are what appear.
			LogCCF convertedCCF = CCFUtils.convertIntoClassicShockModel(this, evaluator, opts);
			convertedCCF.printCCFDefinition(out, evaluator, opts);
		} else {
			printCCFDefinition(out, evaluator, opts);
		}
	}
	
	/**
	 * Writes "ccf name { members ... model id( factors ) law ... };" followed by optional
	 * attributes. Members are the events that can be DAG leaves and carry flag 4.
	 */
	private void printCCFDefinition(Appendable out, EvaluateHelper evaluator, OptionsToolsInterface opts) throws IOException {
		List<FailureMode> events = getImpactedEvents();
		List<Logical> members = new ArrayList<>();
		for (FailureMode evt : events) {
			if (!evt.canBeLeafInDag()) continue;
			if (!((Logical)evt).matchFlag(4L)) continue;
			members.add((Logical)evt);
		}
		// With "RemoveUnusedCCF", nothing is printed for a disabled CCF or one with no members;
		// without it, a disabled CCF is printed and tagged.
		if (opts.isProperty("Bool", "RemoveUnusedCCF") 
				&& (members.isEmpty() || isBoolProperty(PROP_DESABLE_CCF))) return;
		
		String varNAme = getVariableName();
		out.append("ccf ");
		out.append(varNAme);
		out.append(" {");
		out.append(BooleanManagerUtils.__CR);
		// membre
		out.append(" members ");
		// Member names are joined with commas, for example "A,B,C"; an empty member set prints
		// "{}".
		if (!members.isEmpty()) {
			int nbImpacted = members.size();
			// Liste des logiques.
			for (int i = 0; i < nbImpacted; i++) {
				out.append(((DagVariable)members.get(i)).getVariableName());
				if (i < nbImpacted - 1)
					out.append(",");
			}
		}
		else {
			out.append("{}");
		}
		out.append(BooleanManagerUtils.__CR);

		// Facteurs
		out.append(" model ");
		// The model identifier comes from the type's Albizia type, and the factors follow in list
		// order.
		out.append(this.getCCFType().getAlbiType().getID());
		out.append("( ");
		Iterator<Factor> iFactors = _factors.iterator();
		while (iFactors.hasNext()) {
			Factor factor = iFactors.next();
			factor.printDag(out);
			if (iFactors.hasNext()) 
				out.append(", ");
		}
		out.append(")");
		out.append(BooleanManagerUtils.__CR);

		// Loi
		CCFType type = (CCFType)getProperty(PROP_TYPE);
		// A type without a lethal law still gets a complete law line, fixed at exponential 0.1.
		if (!type.hasLethalLaw()) {
			out.append(" law exponential 0.1");
		} else {
			ArlLawManager lawmng = (ArlLawManager)LawManager.getManager("Aralia");
			Law lethalLaw = (Law)getProperty("Law");
			// A missing lethal law is replaced by a constant 0.1 law, so the law line is never
			// left empty.
			if (lethalLaw == null) 
				lethalLaw = lawmng.createCstLaw(0.1);
			// The "lethal" keyword is added only when a non-lethal law line follows.
			if (type.hasNonLethalLaw())
				out.append(" law lethal ");
			else
				out.append(" law ");
			StringBuilder ccfLaw = new StringBuilder();
			// The law text is always formatted for the engine named "arnica", whatever engine the
			// caller chose.
			lethalLaw.writeForEngine(ccfLaw, evaluator, false, ComputeManager.getEngine("arnica"), opts);
			out.append(ccfLaw.toString());

			// Loi non-Lethale.
			if (type.hasNonLethalLaw()) {
				out.append(BooleanManagerUtils.__CR);
				out.append(" law nonlethal ");
				Law law2 = (Law)getProperty("Law2");
				if (law2 == null)
					law2 = lawmng.createCstLaw(0.1);
				StringBuilder ccfLaw2 = new StringBuilder();
				// law2 falls back to the same constant law as the lethal law when unset.
				law2.writeForEngine(ccfLaw2, evaluator, false, ComputeManager.getEngine("arnica"), opts);
				out.append(ccfLaw2.toString());
			}	
		}
		out.append(BooleanManagerUtils.__CR);
		out.append("};");
		out.append(BooleanManagerUtils.__CR);
		// BFR CCFs get an attribute naming the enum value of the "BFRAlgo" option.
		if (type == CCFType.BFR)
			BooleanManagerUtils.printAttribut(out, varNAme, ATTRIBUT_BFR, ((BFRCCFType)opts.getProperty("Aralia", "BFRAlgo")).name());
		if (isBoolProperty(PROP_DESABLE_CCF))
			BooleanManagerUtils.printAttribut(out, varNAme, PROP_DESABLE_CCF, "true");
		out.append(BooleanManagerUtils.__CR);
	}
	
	private void printEquationWithTransformation(Appendable out, EvaluateHelper evaluator, boolean evaluate, EngineManager engine, OptionsToolsInterface opts) throws IOException {
		// CCFUtils turns the whole CCF into one law, which is printed under this event's variable
		// name. A null law prints nothing.
		Law ccfLaw = CCFUtils.createLawOfCCF(this, evaluator, opts, false);
		if (ccfLaw == null) return;
		
		BooleanManagerUtils.printLaw(ccfLaw, getVariableName(), out, evaluator, evaluate, engine, opts);	
	}
	
	/** Retourne la liste des elements au comportement par defaut et dont le lambda n'est pas nul.*/
	private List<FailureMode> filterElements(List<FailureMode> logs) {
		// Members implementing WithLawBehavior are dropped when their "Behavior" is set to
		// anything other than DEFAULT; the rest are kept only if valid. Input order is preserved.
		final List<FailureMode> failures = new ArrayList<FailureMode>();
		for(FailureMode logical : logs) {
			if (logical instanceof WithLawBehavior) {
				ComputeBehavior computeBehavior = (ComputeBehavior) logical.getProperty("Behavior");
				//Exclus les comportements non par défaut
				if (computeBehavior != null && computeBehavior != ComputeBehavior.DEFAULT) 
					continue;
			}
			
			if (isAValidFailureMode(logical))
				failures.add(logical);
		}
		return failures;
	}
	
	private final boolean isAValidFailureMode(FailureMode log) {
		// Only an exact zero lambda is rejected: 0.0 gives false, while 1e-9 or an absent lambda
		// gives true.
		EvaluateHelper helper = getDoc().getLogicalManager().getEvaluateHelper(); 
		Law law = log.getLaw();
		Param lambda = ArlLawManager.getLambda(law);
		// Exclure les cas lambda = 0 (trou noir). Valable pour les cas independants.
		return lambda == null || lambda.getDoubleValue(helper) != 0;
	}

	/** Retourne les lois impactees a partir d'une liste d'evenements defaillances. 
	 *  Les lois sont transformees si leur type le permet.*/
	private List<Law> toTransformedLawList(List<FailureMode> failureMode, EvaluateHelper evaluator) {
		// Output order matches input order; a transformable law is replaced by a transformed copy
		// built with the evaluator.
		List<Law> laws = new ArrayList<Law>();
		LawManager lawManager = ArlLawManager.getInstance();
		for (FailureMode logical : failureMode) {
			Law law = logical.getLaw();
			//Transformee si necessaire
			if (lawManager.isTransformableLaw(law.getID())) {
				//Transformee
				laws.add(lawManager.createTransformedLaw(law, evaluator));
			} else {
				//Loi inchangee.
				laws.add(law);
			}
		}
		return laws;
	}
	
	
	public String getParamBetaString(EvaluateHelper evaluator) {
		// The first factor holds beta, so an empty factor list makes get(0) throw. When evaluation
		// fails, a message box is shown and the parenthesised formula text is returned instead,
		// which is also the result when there is no evaluator.
		assert(getCCFType() == CCFType.BETA_TOTAL || getCCFType() == CCFType.BETA_FACTOR);
		FormatLogicals betaExpr = _factors.get(0).getExpression();
		if (evaluator != null) {
			try {	
				double val = evaluator.evaluate(betaExpr);
				return String.valueOf(val);
			} catch (GrifException e) {
				GRIFMessagesBox.showMessages(Appl.getAppl().getFrame(),e);
			}
		}
		return AlbiziaEngineManager.parenthesis(betaExpr.getFormatedText());
	}
	/** Retourne le parametre beta du CCF ou NaN si erreur. */
	public double getParamBeta(EvaluateHelper evaluator) {
		// NaN is returned, after a message box, when the first factor cannot be evaluated.
		double val = Double.NaN;
		try {	
			val = evaluator.evaluate(_factors.get(0).getExpression());
		} catch (GrifException e) {
			GRIFMessagesBox.showMessages(Appl.getAppl().getFrame(),e);
		}
		return val;
	}
	
	/** Retourne la loi du CCF ou null si aucune definie. **/
	public Law getParamLaw() {
		// Loi. 
		return (Law)getProperty("Law");
	}
	/**
	 * Retourne la loi de reference exportee du cas de CCF, null si aucune.
	 */
	public String getParamLawExportName() {
		// Returns null when no lethal law is set; otherwise returns the Aralia export name of its
		// ID.
		Law law = getParamLaw();
		if (law == null) return null;

		ArlLawManager lawMng = (ArlLawManager)LawManager.getManager("Aralia");
		return lawMng.getLawExport(law.getID());
	}
	/**
	 * Appends without checking the count; isCorrect compares the count with what the type expects.
	 */
	public void addFactor(int level, FormatLogicals fl) {
		_factors.add(new Factor(level, fl));
	}
	public void addFactor(Factor f) {
		_factors.add(f);
	}

	// -----------END DAG --------------
	@Override
  public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
		// A CCF is never reported as a Boolean son of any variable.
		return false;
	}

	@Override
  public void flagDAGChildren(final long flag, final boolean incr, OptionsToolsInterface opts) {
		// Only this event's own flag is changed; the members are not visited downward.
		changeFlag(flag, incr);
	}
	@Override
  public void flagDAGParent(long flag, boolean incr, boolean parentOnly) {
		// Propagation happens when parentOnly is set or changeFlag returns true. A disabled CCF
		// stops here; otherwise each member is flagged with parentOnly false.
		if (parentOnly || changeFlag(flag, incr)) {
			// S'il n'y a pas lieu de traiter cet evenement
			if (getBoolProperty(PROP_DESABLE_CCF)) return;
			// marquer les entrees pour eviter de le traiter cet elt h.
			List<FailureMode> impactedEvts = getImpactedEvents();
			for (FailureMode logical : impactedEvts)
				logical.flagDAGParent(flag, incr, false);
		}
	}
	
	public final List<FailureMode> getImpactedEvents() {
    	// Builds a new list on every call from the FailureMode children, skipping forced events
    	// and those that do not allow CCF.
    	List<FailureMode> events = getLogChildren(FailureMode.class);
    	//Prise en compte que les evenement "non force" 
    	List<FailureMode> members = new ArrayList<FailureMode>();
		for (FailureMode failureMode : events) {
			if (((failureMode instanceof WithLawBehavior) && ((WithLawBehavior)failureMode).isForced()) 
					|| !failureMode.isCCFAllowed() ) 
				continue;
			members.add(failureMode);
		}
		return members;
    }
	/**
	 * The laws used for computation: filtered members, with transformable laws transformed.
	 */
	public final List<Law> getImpactedEventsLaws(EvaluateHelper evaluator) {
		return toTransformedLawList(filterElements(getImpactedEvents()), evaluator);
	}
	
	@Override
	public boolean isNotUseful() {
		// Requires the base condition, no children and no generated flag, so a generated CCF is
		// never treated as useless.
		return super.isNotUseful() && isEmpty() && !isBoolProperty(PROP_GENERATED);
	}

	public boolean withNullFactors() {
		// Returns false when there is no document or the type is a shock CCF. Otherwise returns
		// true as soon as a factor evaluates to exactly 0, or when any evaluation fails.
		if (getDoc() == null) {
			return false;
		}
		CCFType type = (CCFType)getProperty(PROP_TYPE);
		if (type.isShockCCF()) {
			return false;
		}
		try {
			EvaluateHelper helper = getDoc().getLogicalManager().getEvaluateHelper();
			for (Factor factor : getFactors()) {
				if (helper.evaluate(factor.getExpression()) == 0.) {
					return true;
				}
			}
		} catch (GrifException err) {
			return true;
		}
		return false;
	}

	/**
	 * Calcul la Valeur du parametre Lambda pour un evenement generique d'une CCF.
	 * @param method methode de calcul du lambda total de la CCF.
	 * @return le parametre lambda correspondant au groupe d'evenement en parametre.
	 */
	public static double computeLambdaOfCCF(LambdaComputationMethod method ,Collection<? extends Logical> compsImpacted, LambdaRetriever retriever) {
		// Lambdas are gathered through the retriever in collection order and then combined by the
		// numeric version.
		Collection<Double> lambdas = new ArrayList<>();
		for (Logical logical : compsImpacted) {
			lambdas.add(retriever.getLambda(logical));
		}
		return computeDoubleLambdaOfCCF(method, lambdas);
	}
	/**
	 * Calcul le lambda d'une ccf par rapport a une methode choisie a partir de la liste de lambda des evenements impactes par la ccf.
	 */
	public static double computeDoubleLambdaOfCCF(LambdaComputationMethod method ,Collection<Double> lambdasImpacted) {
		// Each method maps to one CvtMath helper; a null method makes the enum switch throw a
		// NullPointerException.
		switch (method) {
		case MIN:
			return CvtMath.min(lambdasImpacted);
		case MAX:
			return CvtMath.max(lambdasImpacted);
		case AVG:
			return CvtMath.avg(lambdasImpacted);
		case AVGGEOM:
			return CvtMath.avgGeom(lambdasImpacted);
		case AVGQUAD: 
			return CvtMath.avgQuadra(lambdasImpacted);
		}
		// Reached only for a method with no case above.
		return Double.NaN;
	}
	/**
	 * Calcul le lambda d'une ccf par rapport a une methode choisie a partir de la liste de lambda des evenements impactes par la ccf.
	 */
	public static String computeLambdaOfCCF(LambdaComputationMethod method ,Collection<String> lambdasImpacted) {
		// Builds the combining formula as text from the members' lambda expressions instead of
		// computing a number; an unhandled method yields the text of NaN.
		switch (method) {
		case MIN:
			return CvtMath.minFctString(lambdasImpacted);
		case MAX:
			return CvtMath.maxFctString(lambdasImpacted);
		case AVG:
			return CvtMath.avgFctString(lambdasImpacted);
		case AVGGEOM:
			return CvtMath.avgGeomFctString(lambdasImpacted);
		case AVGQUAD: 
			return CvtMath.avgQuadraFctString(lambdasImpacted);
		}
		return String.valueOf(Double.NaN);
	}

	@Override
	public double setIndexing(OptionsToolsInterface opts, double startingIdx,
			boolean overwriteIfExisting) {
		// Fails when assertions are enabled; otherwise returns NaN and assigns no index.
		assert (false);
		return Double.NaN;
	}

}
