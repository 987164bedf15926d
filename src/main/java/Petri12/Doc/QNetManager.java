package Petri12.Doc;

import Computation.EngineComputeHelper;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Evaluator.DefaultRecursiveEvaluator;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Evaluator.RecursiveEvaluator;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.LogTypeDefineFactory;
import Cvt.Logical.LogVar;
import Cvt.TableLog.TableModelWithDataManager;

import Moca.Computation.MocaEngineManager;
import Moca.Functions.Moca12FuncRetriever;
import Moca.Functions.MocaFunction;
import Moca.MocaCodeEditor;

import Petri.Doc.PLogCst;
import Petri.Doc.PNetManager;

import Petri12.QCodeEditor;
import Petri12.QCompilHelper;
import Petri12.QEvaluateHelper;
import Petri12.QVerifyHelper;

import Util.Math.CvtDimension;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gestionnaire des donnees d'un reseau de Petri quantitatif (Petri12) : il fournit l'evaluation,
 * la verification et la compilation du code Moca, l'ecriture du reseau pour le moteur et l'editeur
 * de code des tableaux.
 */
public class QNetManager extends PNetManager
{
  /** Mots reserves du langage Moca, refuses comme noms de donnees */
  protected static final Set<String> MOCA_KEY_WORDS = new HashSet<String>(Arrays.asList(
      "if", "else", "while", "true", "false", "bool", "int", "float", "const",
      "net", "ite", "time", "story", "random"));

  /** Types des variables (100) et des constantes (101) */
  private static final Set<Integer> VAR_NAMESPACE = new HashSet<Integer>(Arrays.asList(100, 101));

  /**
   * These helpers are created on first request and then reused. The compile helper, the recursive
   * evaluator and the code editor are new at each call.
   */
  private QEvaluateHelper _evaluateHelper = null;
  private QEvaluateHelper _evaluateSimulationHelper = null;
  private QVerifyHelper _verifyHelper = null;
  private QNetComputeHelper _computeHelper = null;

  public QNetManager(Document doc)
  {
    super(doc);
  }

  @Override
  protected LogTypeDefineFactory getFactory()
  {
    return new QNetLogDefineFactory();
  }

  @Override
  public String getModelName()
  {
    return "MENU_NET_MODEL_RDP";
  }

  // ------------------------------------------------------------------- //
  // Helpers                                                             //
  // ------------------------------------------------------------------- //

  /** Evaluation avec les valeurs initiales des donnees */
  @Override
  public EvaluateHelper getEvaluateHelper()
  {
    if (_evaluateHelper == null)
    {
      _evaluateHelper = new QEvaluateHelper();
      // The data manager is set after construction so that evaluation reads this manager's data.
      _evaluateHelper.setDataManager(this);
    }
    return _evaluateHelper;
  }

  /** Evaluation avec les valeurs courantes de la simulation */
  @Override
  public EvaluateHelper getEvaluateSimulationHelper()
  {
    if (_evaluateSimulationHelper == null)
    {
      // This is a second instance, flagged for simulation values, so current values and initial
      // values never go through the same helper.
      _evaluateSimulationHelper = new QEvaluateHelper().setSimulationValues(true);
      _evaluateSimulationHelper.setDataManager(this);
    }
    return _evaluateSimulationHelper;
  }

  @Override
  public FormatLogsVerifyHelper getSyntaxVerifyHelper()
  {
    if (_verifyHelper == null)
      _verifyHelper = new QVerifyHelper();
    return _verifyHelper;
  }

  /** Un compilateur neuf a chaque appel : l'appelant l'initialise avec la donnee a compiler */
  @Override
  public FormatLogsCompileHelper getCompileHelper()
  {
    return new QCompilHelper();
  }

  /**
   * Evalue une expression avec les valeurs initiales des donnees.
   *
   * @return la valeur de l'expression
   */
  public double evaluate(Cvt.Logical.FormatLogicals.FormatLogicals fl) throws Util.Exception.GrifException
  {
    // This always evaluates with initial values, never with simulation values.
    return getEvaluateHelper().evaluate(fl);
  }

  /** @return un recuperateur (neuf) des donnees affectees par un code d'affectation */
  public Petri12.FormatLogsRecupAffects getRecupAffectHelper()
  {
    // A new recoverer is returned on each call, already initialized with this manager.
    Petri12.FormatLogsRecupAffects helper = new Petri12.FormatLogsRecupAffects();
    helper.init(this);
    return helper;
  }

  /** Le simulateur d'un reseau quantitatif (tableaux, choix des lois de tir 1 et 40) */
  @Override
  public void createSimulator(com.total.moca.MocaSimulator T) throws com.total.moca.MocaException
  {
    // A null T clears the simulator; otherwise T is wrapped in a QSimulator bound to this manager.
    if (T == null)
      _simul = null;
    else
      _simul = new Petri12.Simul.QSimulator(this, T);
  }

  @Override
  public EngineComputeHelper getComputeHelper()
  {
    if (_computeHelper == null)
      _computeHelper = new QNetComputeHelper(this);
    return _computeHelper;
  }

  @Override
  public RecursiveEvaluator getRecursiveEvaluator()
  {
    // A new evaluator is built each call on top of the initial-value helper.
    return new DefaultRecursiveEvaluator(getEvaluateHelper(), this);
  }

  @Override
  public MocaCodeEditor getCodeEditor(int type, TableModelWithDataManager manager)
  {
    return new QCodeEditor(type, manager);
  }

  /** @return les fonctions du moteur Moca configure */
  @Override
  public List<MocaFunction> getMocaFunctions()
  {
    // The document's application is used when there is one, and the global Appl otherwise, so a
    // manager without a document still finds the Moca path.
    Appl appl = (_doc != null && _doc.getAppl() != null) ? _doc.getAppl() : Appl.getAppl();
    return Moca12FuncRetriever.getFunctions(MocaEngineManager.getMocaPath(appl));
  }

  // ------------------------------------------------------------------- //
  // Donnees                                                             //
  // ------------------------------------------------------------------- //

  /**
   * Cree une constante (PLogCst) ou une variable (QLogVar) du domaine demande.
   */
  @Override
  public LogVar createVar(String name, Double value, CvtDomain domain, CvtDimension dim, boolean cst)
  {
    // A null value means 0 and a null domain means FLOAT. As an example, 2.7 gives 2 in INT
    // (truncated) and true in BOOL, while -0.0 gives false.
    double val = (value == null) ? 0.0 : value.doubleValue();
    if (domain == null)
      domain = CvtDomain.FLOAT;
    if (cst)
    {
      switch (domain)
      {
        case BOOL: return new PLogCst(name, val != 0.0);
        case INT: return new PLogCst(name, (long)val);
        // The default branch covers FLOAT and any other domain.
        default: return new PLogCst(name, val);
      }
    }
    // Non-constants are always QLogVar, so they carry the statistical state properties.
    switch (domain)
    {
      case BOOL: return new QLogVar(name, val != 0.0);
      case INT: return new QLogVar(name, (long)val);
      default: return new QLogVar(name, val);
    }
  }

  /** Les variables et les constantes partagent leurs noms : le code les lit de la meme facon */
  @Override
  public Set<Integer> getDataTypesOfSameNamespace(int dataType)
  {
    // Types 100 and 101 both get this one shared set back, so name checks treat variables and
    // constants as one namespace. Callers must not modify it.
    if (VAR_NAMESPACE.contains(dataType))
      return VAR_NAMESPACE;
    return super.getDataTypesOfSameNamespace(dataType);
  }

  @Override
  public boolean isKeyWord(int type, String name)
  {
    // Moca words are reserved for every data type and matched case-sensitively: "if" is refused,
    // "If" is not. A null name skips the Moca check.
    return super.isKeyWord(type, name) || (name != null && MOCA_KEY_WORDS.contains(name));
  }
}
