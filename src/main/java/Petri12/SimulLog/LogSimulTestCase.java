package Petri12.SimulLog;

import Computation.Batch.ModelModifiers;
import Computation.ComputeDriver;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petri.ApplSimul;

import Petri12.Simul.MocaSimulationHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Scenario de test de la simulation interactive (donnee de type 32) : une suite d'actions
 * (tirs, avances dans le temps, assertions...) jouees sur la simulation du document, apres les
 * modifications du modele ("modifiers") et le retour a l'etat initial (avec la graine "seed" si
 * "withSeed"). Chaque execution est ajoutee a l'historique ("history").
 * <p>
 * XML : {@code <simultestcase ... withSeed="true">} avec la graine ({@code propfl name="seed"}),
 * les actions ({@code simultestaction name="actions"}), l'historique
 * ({@code simulhistory name="history"}) et les modificateurs ({@code modifiers}).
 */
public class LogSimulTestCase extends Logical
{
  static final long serialVersionUID = 1L;

  /**
   * Data type identifying scenario logicals; getDataType returns it.
   */
  public static final int DATA_TYPE = 32;
  public static final String ID_XML = "simultestcase";

  public static final String PROP_ACTIONS = "actions";
  public static final String PROP_HISTORY = "history";
  public static final String PROP_MODIFIERS = "modifiers";
  public static final String PROP_WITH_SEED = "withSeed";
  public static final String PROP_SEED = "seed";

  /** Nombre maximal d'executions gardees dans l'historique */
  public static final int MAX_HISTORY = 50;

  public LogSimulTestCase()
  {
    super();
    setProperty(PROP_ACTIONS, new CvtList<SimulAction>());
    setProperty(PROP_HISTORY, new CvtList<SimulTestHistory>());
    setProperty(PROP_MODIFIERS, new ModelModifiers());
    setProperty(PROP_WITH_SEED, new CvtBool(false));
    // The seed is used only when "withSeed" is true.
    setProperty(PROP_SEED, new FormatLogicals("1"));
  }

  @Override
  public Logical clone()
  {
    LogSimulTestCase clone = new LogSimulTestCase();
    clone.copy(this);
    return clone;
  }

  @Override
  public void copy(Logical src)
  {
    // Modifiers are kept out of the plain copy and cloned below, so the copy does not share them
    // with the source. A value that is not a ModelModifiers becomes an empty one.
    copy(src, PROP_CREATE, PROP_MODIFIERS);
    Object modifiers = src.getProperty(PROP_MODIFIERS);
    setProperty(PROP_MODIFIERS, (modifiers instanceof ModelModifiers) ? ((ModelModifiers)modifiers).clone() : new ModelModifiers());
  }

  @Override
  public int getDataType()
  {
    return DATA_TYPE;
  }

  @Override
  public String getBaseName()
  {
    return "TestCase";
  }

  /**
   * Les actions et les executions lues dans un fichier arrivent une a une sous leur nom de liste :
   * elles sont ajoutees a la liste.
   */
  @Override
  public Object setProperty(String key, Object value)
  {
    // Any single action or history entry is appended, never replacing the list, and null is
    // returned instead of a previous value. A whole list still goes through super.
    if (PROP_ACTIONS.equals(key) && value instanceof SimulAction)
    {
      getLstProperty(PROP_ACTIONS).add(value);
      return null;
    }
    if (PROP_HISTORY.equals(key) && value instanceof SimulTestHistory)
    {
      getLstProperty(PROP_HISTORY).add(value);
      return null;
    }
    return super.setProperty(key, value);
  }

  public List<SimulAction> getActions()
  {
    return getLstProperty(PROP_ACTIONS);
  }

  public List<SimulTestHistory> getHistory()
  {
    return getLstProperty(PROP_HISTORY);
  }

  public ModelModifiers getModifiers()
  {
    Object modifiers = getProperty(PROP_MODIFIERS);
    // The fallback instance is not stored, so changes made to it are lost.
    return (modifiers instanceof ModelModifiers) ? (ModelModifiers)modifiers : new ModelModifiers();
  }

  @Override
  public void compilFormat(FormatLogsCompiler lfc)
  {
    super.compilFormat(lfc);
    FormatLogicals seed = getFLProperty(PROP_SEED);
    // The seed and each action's expressions are compiled along with the scenario.
    if (seed != null)
      lfc.action(seed);
    CvtList actions = getLstProperty(PROP_ACTIONS);
    if (actions != null)
      for (Object action : actions)
        if (action instanceof SimulAction)
          ((SimulAction)action).compilFormat(lfc);
  }

  // ------------------------------------------------------------------------------------------
  // Execution
  // ------------------------------------------------------------------------------------------

  /**
   * Joue le scenario : modifications du modele, lancement de la simulation (si elle ne l'est pas),
   * retour a l'etat initial, puis les actions une a une. La simulation est arretee a la fin (sauf
   * apres une pause), les modifications du modele sont defaites et l'execution est ajoutee a
   * l'historique.
   *
   * @param msgs recoit les echecs et les erreurs
   * @return le statut de l'execution (SUCCESS ou FAILED)
   */
  public ComputeDriver.ActionStatus play(final GRIFMessages msgs)
  {
    Document doc = getDoc();
    final String prefix = getUserUnderstandableName() + " : ";
    // A one-element array lets the anonymous handler mark the run FAILED. Any fail() during the
    // run does so.
    final ComputeDriver.ActionStatus[] status = { ComputeDriver.ActionStatus.SUCCESS };
    // Without a document, the global application is used.
    Appl appl = (doc == null) ? Appl.getAppl() : doc.getAppl();
    if (!(appl instanceof ApplSimul))
    {
      msgs.addError(prefix + ResCvt.getString("DLG_SIMUL_TESTCASE_NO_SIMULATION"));
      // A run without a simulation is still recorded in the history.
      addHistory(ComputeDriver.ActionStatus.FAILED);
      return ComputeDriver.ActionStatus.FAILED;
    }
    MocaSimulationHelper helper = ((ApplSimul)appl).getMocaSimulationHelper();
    MocaSimulationHelper.ErrorHandler errHandler = new MocaSimulationHelper.ErrorHandler()
    {
      @Override
      public void fail(String message)
      {
        msgs.addError(prefix + message);
        status[0] = ComputeDriver.ActionStatus.FAILED;
      }
    };
    // Installed before anything runs so helper errors reach msgs with the scenario prefix. It is
    // always restored in finally.
    helper.setErrorHandler(errHandler);

    ModelModifiers modifiers = getModifiers();
    boolean modified = false;
    boolean breaked = false;
    try
    {
      // A simulation already running is stopped, so the run restarts from the modified model.
      if (helper.isRunning())
        helper.stopSimulation();
      modifiers.modify();
      // Set only after modify() returns, so unmodify() is never called for a modify() that threw.
      modified = true;
      // goInitialState runs only if the start succeeded. A null seed keeps the simulation's own
      // seed.
      if (helper.startSimulation(doc) && helper.goInitialState(getSeed(doc, errHandler)))
      {
        for (SimulAction action : getActions())
        {
          action.play(doc, helper, errHandler);
          // A failed step does not stop the loop. Only a pause action or a stopped simulation
          // does.
          if (action.isBreak() || !helper.isRunning())
          {
            // Only a pause sets breaked. A stop ends the loop but still gets the full cleanup.
            breaked = action.isBreak();
            break;
          }
        }
      }
      else
        status[0] = ComputeDriver.ActionStatus.FAILED;
    }
    catch (RuntimeException e)
    {
      Loggeur.log(e);
      errHandler.fail(e.toString());
    }
    finally
    {
      // After a pause, the simulation and the modified model are left as they are, so the user can
      // go on from there.
      if (!breaked)
        helper.stopSimulationIfStartedHere();
      if (modified && !breaked)
        modifiers.unmodify();
      // The default handler comes back even after a pause.
      helper.setErrorHandler(MocaSimulationHelper.DEFAULT_ERR_HANDLER);
    }
    // Recorded after cleanup, with every failure reported during the run.
    addHistory(status[0]);
    return status[0];
  }

  /** @return la graine a utiliser, ou null pour garder celle de la simulation */
  protected String getSeed(Document doc, MocaSimulationHelper.ErrorHandler errHandler)
  {
    if (!isBoolProperty(PROP_WITH_SEED))
      return null;
    FormatLogicals fl = getFLProperty(PROP_SEED);
    if (fl == null)
      return null;
    try
    {
      if (doc != null && doc.getLogicalManager().getEvaluateHelper() != null)
        return String.valueOf((long)doc.getLogicalManager().getEvaluateHelper().evaluate(fl));
      return fl.getFormatedText().trim();
    }
    catch (GrifException e)
    {
      // The run is marked FAILED, and the simulation starts with its own seed.
      errHandler.fail(e.getMessage());
      return null;
    }
  }

  /** Ajoute une execution a l'historique (les plus anciennes sont oubliees au-dela de 50) */
  protected void addHistory(ComputeDriver.ActionStatus status)
  {
    CvtList history = getLstProperty(PROP_HISTORY);
    history.add(new SimulTestHistory(status));
    // The oldest entries are dropped first. A 51st run removes entry 0, leaving 50.
    while (history.size() > MAX_HISTORY)
      history.remove(0);
    if (getDoc() != null)
    {
      // History is saved with the document, so the document is flagged modified and listeners are
      // told.
      getDoc().getLogicalManager().fireLogicalModified(this, PROP_HISTORY);
      getDoc().setModified(true);
    }
  }

  // ------------------------------------------------------------------------------------------
  // XML
  // ------------------------------------------------------------------------------------------

  @Override
  public void writeExternalXML(IndentWriter out) throws IOException
  {
    out.write("<" + ID_XML + " ");
    writeAttributXML(out);
    out.write(">\n");
    out.addIndent(1);
    writeContentsXML(out);
    out.addIndent(-1);
    // No newline is written after the closing tag.
    out.write("</" + ID_XML + ">");
  }

  @Override
  public void writeAttributXML(IndentWriter out) throws IOException
  {
    super.writeAttributXML(out);
    // The false default must match the one given to readBoolPropertyXML.
    writePropertyXML(out, PROP_WITH_SEED, CvtBool.False);
  }

  protected void writeContentsXML(IndentWriter out) throws IOException
  {
    writeFLRessource(out, PROP_SEED);
    // Entries are written under their list name, so on reading setProperty appends them one by
    // one.
    for (SimulAction action : getActions())
      action.writeExternalXML(out, PROP_ACTIONS);
    for (SimulTestHistory h : getHistory())
      h.writeExternalXML(out, PROP_HISTORY);
    ModelModifiers modifiers = getModifiers();
    // The modifiers element is left out when there is none.
    if (!modifiers.getModifiers().isEmpty())
    {
      modifiers.writeExternalXML(out);
      out.write("\n");
    }
  }

  @Override
  public void readExternalXML(Map attribs, XMLHelperReader helper) throws SAXParseException
  {
    super.readExternalXML(attribs, helper);
    readBoolPropertyXML(attribs, helper, PROP_WITH_SEED, false);
  }
}
