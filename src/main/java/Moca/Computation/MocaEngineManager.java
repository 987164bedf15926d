package Moca.Computation;

import Computation.Bank.ResultBankDir;
import Computation.Batch.CmdManualBatchLaunch;
import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;
import Computation.CmdEditCAParams;
import Computation.ComputationException;
import Computation.ComputeManager;
import Computation.EngineComputeHelper;
import Computation.EngineManager;
import Computation.WrongResultsComputationException;

import Cvt.Appl;
import Cvt.Cmd.CmdCompute;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.TextFormater;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Moca.CmdsGenHelper.Moca12CmdGenerator;
import Moca.CmdChangeMoca12DataV2;
import Moca.Moca12ComputeUtility;
import Moca.MocaOptions;
import Moca.ResMoca;

import Util.Action.ActionAdapter;
import Util.Action.ActionStoppable;
import Util.Action.ThreadProcess;
import Util.Appl.Application;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.File.TemporaryFileCreator;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Time.DurationCounter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xml.sax.SAXParseException;

/**
 * Moteur de Monte Carlo Moca ("moca") : il ecrit le script du calcul (options, formats, reseau,
 * commande de simulation et d'affichage des resultats), lance le programme Moca et lit le fichier
 * XML des resultats.
 * <p>
 * Le programme est designe par l'option "Compute"/"MocaRPC" (ou la propriete systeme
 * "moca.path") ; il est lance par {@code <exe> -q --error <script>}. Avec l'option
 * "Moca"/"MultiProc", les histoires sont reparties entre plusieurs programmes qui sauvent chacun
 * leurs resultats, fusionnes ensuite par un dernier programme.
 */
public abstract class MocaEngineManager extends EngineManager
{
  /** Identifiant du moteur */
  public static final String ENGINE_ID = "moca";

  /** Propriete systeme qui impose le chemin du programme Moca */
  public static final String MOCA_PATH_PROPERTY = "moca.path";

  /** Proprietes systeme d'export du script au lieu du calcul (voir QAppl, action "exportMoca") */
  public static final String EXPORT_MOCA = "ExportMoca";
  /**
   * Read by createActionExport; when absent a fresh temporary directory is used.
   */
  public static final String EXPORT_MOCA_PATH = "ExportMocaPath";

  /** Noms de donnees ecrits sans quotes */
  private static final Pattern PARAMETER_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  /** Noms de places et de transitions : tout texte sans quote */
  private static final Pattern NODE_PATTERN = Pattern.compile("[^'`]+");

  /** Mots reserves du langage, toujours ecrits entre quotes quand ils sont des noms */
  private static final String[] KEY_WORDS = {
    "if", "else", "while", "true", "false", "bool", "int", "float", "const", "net" };

  public MocaEngineManager()
  {
    super(ENGINE_ID);
  }

  // ------------------------------------------------------------------------------------------
  // Noms et code
  // ------------------------------------------------------------------------------------------

  /**
   * @return le motif des noms de donnees (variables, constantes, tableaux) : un identifiant
   */
  public static Pattern createParameterPattern()
  {
    // Each call compiles a separate Pattern from the same expression.
    return Pattern.compile(PARAMETER_PATTERN.pattern());
  }

  /**
   * @return le motif des noms de places et de transitions : un texte sans quote
   */
  public static Pattern createNodeIdentifierPattern()
  {
    return Pattern.compile(NODE_PATTERN.pattern());
  }

  /**
   * Nom ecrit pour le moteur : tel quel si c'est un identifiant qui n'est pas un mot reserve,
   * sinon entre quotes ('nom').
   */
  public static String quote(String name)
  {
    // A null name becomes the empty quoted name ''.
    if (name == null)
      return "''";
    // A name of two or more characters already wrapped in one kind of quote is kept as it is, e.g.
    // 'a b' or `x`. A lone "'" does not count as quoted.
    if (name.length() > 1 && (name.charAt(0) == '\'' || name.charAt(0) == '`')
        && name.charAt(name.length() - 1) == name.charAt(0))
      return name;
    // A plain identifier that is not reserved is written bare: Speed stays Speed, but "if" and
    // "2x" get quotes.
    if (PARAMETER_PATTERN.matcher(name).matches() && !isKeyWord(name))
      return name;
    // Inner quotes are dropped, not escaped: "it's" becomes 'its'. Names that differ only by
    // quotes give the same text.
    return "'" + name.replace("'", "").replace("`", "") + "'";
  }

  /** @return true si le nom est un mot reserve du langage Moca */
  public static boolean isKeyWord(String name)
  {
    // Exact, case-sensitive match: "If" is not reserved.
    for (String k : KEY_WORDS)
    {
      if (k.equals(name))
        return true;
    }
    return false;
  }

  /** Ecriture des donnees d'une formule : leur nom pour le moteur */
  private static final TextFormater MOCA_FORMATER = new TextFormater()
  {
    @Override
    public void apprendLog(StringBuffer sb, Logical value)
    {
      // Each data item is written under its export name, quoted by the same rule as any other
      // name.
      sb.append(quote(value.getExport()));
    }
  };

  /**
   * Code Moca d'une formule : le texte ou chaque donnee ($n$) est remplacee par son nom pour le
   * moteur.
   */
  public static String toMocaCode(FormatLogicals fl)
  {
    if (fl == null)
      return "";
    return fl.getFormatedText(MOCA_FORMATER);
  }

  @Override
  public String toEngineCode(FormatLogicals fl)
  {
    return toMocaCode(fl);
  }

  /**
   * Texte Moca d'une loi de delai ou de tir : "nom(p1; p2; ...)".
   */
  public static String toMocaLaw(Law law, OptionsToolsInterface opts)
  {
    if (law == null)
      return "";
    StringBuilder sb = new StringBuilder();
    EngineManager engine = ComputeManager.getEngine(ENGINE_ID);
    try
    {
      // A write failure is only logged; whatever text was built so far is returned.
      law.writeForEngine(sb, null, false, engine, opts);
    }
    catch (IOException e)
    {
      Loggeur.log(e);
    }
    return sb.toString();
  }

  // ------------------------------------------------------------------------------------------
  // Programme
  // ------------------------------------------------------------------------------------------

  /**
   * Chemin du programme Moca : la propriete systeme "moca.path", sinon l'option
   * "Compute"/"MocaRPC" de l'application. Quand ce fichier n'existe pas, le programme de
   * remplacement livre avec le projet ("stubs/com/total/moca/moca", cherche depuis le repertoire
   * courant et ses parents) est pris s'il existe.
   */
  public static String getMocaPath(Application appl)
  {
    // A non-blank system property always wins, even if no file exists there.
    String path = System.getProperty(MOCA_PATH_PROPERTY);
    if (path != null && path.trim().length() > 0)
      return path;
    if (appl instanceof Appl)
    {
      try
      {
        // A failure to read the option counts as no option.
        path = ((Appl)appl).getEnginePath("MocaRPC");
      }
      catch (RuntimeException e)
      {
        // option not defined
        Loggeur.log(Loggeur.FINE, "No MocaRPC option : " + e.getMessage());
        path = null;
      }
    }
    // The configured program is used only if the file exists. Otherwise the stub is tried.
    if (path != null && new File(path).exists())
      return path;
    File stub = findStubProgram();
    if (stub != null)
      return stub.getAbsolutePath();
    // No file and no stub: the configured path is still returned, or the default when there was no
    // option.
    return path == null ? MocaOptions.DEFAULT_MOCA_PATH : path;
  }

  /** Le lanceur du moteur de remplacement, ou null */
  private static File findStubProgram()
  {
    File dir = new File(System.getProperty("user.dir", ".")).getAbsoluteFile();
    // Looks in the working directory and at most three of its parents.
    for (int i = 0; dir != null && i < 4; i++)
    {
      File f = new File(dir, "stubs/com/total/moca/moca");
      // isFile, so a directory with that name is skipped.
      if (f.isFile())
        return f;
      dir = dir.getParentFile();
    }
    return null;
  }

  // ------------------------------------------------------------------------------------------
  // Preparation et ecriture du calcul
  // ------------------------------------------------------------------------------------------

  /**
   * La duree des histoires suit les instants de calcul quand la duree automatique est choisie.
   */
  @Override
  public void prepareGeneration(EngineComputeHelper helper, OptionsToolsInterface opts) throws GrifException
  {
    // Runs before prepareComputation and before any script is written, so the written duration
    // already follows the computation times.
    MocaOptions.updateDurationFromComputeTime(opts);
  }

  /**
   * Complete les options du calcul : nom du reseau et de la banque, fichier des resultats
   * binaires.
   */
  @Override
  public void prepareComputation(CaseAnalysis ca, EngineComputeHelper helper, GRIFMessages msg) throws ComputationException
  {
    CAParams opts = ca.getParams();
    Object net = opts.getProperty("Moca", "NetName");
    // Blank names get defaults. Every script writer later calls toString on NetName and BankName
    // to build "net=>bank".
    if (net == null || net.toString().trim().length() == 0)
      opts.setProperty("Moca", "NetName", "Net");
    Object bank = opts.getProperty("Moca", "BankName");
    if (bank == null || bank.toString().trim().length() == 0)
      opts.setProperty("Moca", "BankName", Moca12CmdGenerator.DEFAULT_BANK_NAME);
    // The binary result file is named after the case BIN file only when binary results are asked
    // for.
    if (opts.isProperty("Moca", "WithBinRes"))
      opts.setProperty("Moca", "BinResName", ca.getFile(CAFiles.BIN).getAbsolutePath());
  }

  /** Verifie le modele ; les erreurs arretent le calcul, les avertissements sont montres */
  protected void verify(CaseAnalysis ca, EngineComputeHelper helper, GRIFMessages err) throws ComputationException
  {
    if (!helper.verifyModel(ca, err))
    {
      // Model errors stop the computation.
      if (err.containsErrors())
        throw new ComputationException(ca, err);
      int result = GRIFMessagesBox.showMessages(Appl.getAppl() == null ? null : Appl.getAppl().getCurrentModal(), err, null);
      // Warnings are only shown; -1 from the box cancels the computation with no messages.
      if (result == -1)
        throw new ComputationException(ca, null);
    }
  }

  /**
   * Ecrit le script du calcul dans le fichier "Data" de la case.
   */
  @Override
  protected void writeModel(CaseAnalysis ca, EngineComputeHelper helper, GRIFMessages msg) throws GrifException, IOException
  {
    File data = ca.getFile(CAFiles.DATA);
    // Written in ISO-8859-1; characters outside it are replaced by the encoder.
    try (BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(data), StandardCharsets.ISO_8859_1)))
    {
      writeScript(ca, helper, wr, ca.getParams(), true);
    }
  }

  /**
   * Ecrit le script complet : options, format des lots, donnees du modele (ecrites par
   * l'assistant du document), commande de simulation, puis affichage des resultats.
   *
   * @param withDisplay false pour ne pas ecrire l'affichage des resultats (calculs partiels)
   */
  protected void writeScript(CaseAnalysis ca, EngineComputeHelper helper, Appendable wr, OptionsToolsInterface opts,
                             boolean withDisplay) throws GrifException, IOException
  {
    // Fixed order: options, lot format, model data, then simulation or loads, then display, which
    // shows the results produced by the steps before it.
    Moca12CmdGenerator.generateOptions(wr, opts);
    wr.append(Moca.CmdsGenHelper.Moca12FormatGenerator.generateFormatLot(opts));
    helper.writeDataEngine(ca, wr);
    List<String> bins = getMergedBins(opts);
    // No MergeBins: simulate. Otherwise each binary file is loaded into the bank with no
    // simulation, e.g. load result Net=>Bank "a.bin";
    if (bins.isEmpty())
      Moca12CmdGenerator.createSimulCommand(wr, opts);
    else
    {
      // fusion de resultats binaires (voir MultiPC.MocaCmdBinMerger) : pas de simulation
      String net = opts.getProperty("Moca", "NetName").toString();
      String bank = opts.getProperty("Moca", "BankName").toString();
      for (String bin : bins)
        wr.append("load result ").append(net).append("=>").append(bank).append(" \"").append(bin).append("\";\n");
    }
    if (withDisplay)
      writeDisplayCommands(ca, helper, wr, opts);
  }

  /** Option "Moca"/"MergeBins" : fichiers de resultats binaires a fusionner, separes par ";" */
  public static final String OPTION_MERGE_BINS = "MergeBins";

  /** @return les fichiers binaires a fusionner au lieu de simuler (option "MergeBins"), ou une liste vide */
  public static List<String> getMergedBins(OptionsToolsInterface opts)
  {
    List<String> bins = new ArrayList<String>();
    Object val = opts.getProperty("Moca", OPTION_MERGE_BINS);
    // A missing option gives an empty list, which means simulate.
    if (val == null)
      return bins;
    // Parts are trimmed and blanks dropped: " a.bin; ;b.bin" gives a.bin and b.bin.
    for (String bin : val.toString().split(";"))
      if (bin.trim().length() > 0)
        bins.add(bin.trim());
    return bins;
  }

  /**
   * Commandes d'affichage des resultats : fichier XML ("Result"), rapport texte ("StdOut" du
   * moteur), attributs et chronometre.
   */
  protected void writeDisplayCommands(CaseAnalysis ca, EngineComputeHelper helper, Appendable wr,
                                      OptionsToolsInterface opts) throws IOException
  {
    // The XML goes to the case RESULT file, which parseResult reads back.
    String xml = ca.getFile(CAFiles.RESULT).getAbsolutePath();
    StringBuilder additional = new StringBuilder();
    Moca12CmdGenerator.generateResultDisplayCommandAttributs(getDataManager(helper), opts, additional, xml);
    additional.append(Moca12CmdGenerator.displayTimer("timer", ca.getName(), "case", xml));
    Moca12CmdGenerator.generateResultDisplayCommand(getDataManager(helper), wr, opts, xml, true, true,
        additional.toString(), null, true);
  }

  /** Gestionnaire des donnees du modele en cours d'ecriture, par fil de calcul */
  private static final ThreadLocal<DataManager> __currentManager = new ThreadLocal<DataManager>();

  /**
   * @return le gestionnaire des donnees du modele calcule (pour les attributs) : celui donne a
   *         {@link #createAction(DataManager, CaseAnalysis, EngineComputeHelper)}
   */
  protected DataManager getDataManager(EngineComputeHelper helper)
  {
    // Null when called outside createAction on this thread; helper is not used.
    return __currentManager.get();
  }

  // ------------------------------------------------------------------------------------------
  // Lancement
  // ------------------------------------------------------------------------------------------

  @Override
  protected ActionStoppable createAction(DataManager mng, CaseAnalysis ca, EngineComputeHelper helper)
      throws ComputationException
  {
    GRIFMessages err = new GRIFMessages();
    // Set for the whole writing step. Every script is written before createAction returns; the
    // returned action only launches programs.
    __currentManager.set(mng);
    try
    {
      return createActionWithManager(mng, ca, helper, err);
    }
    finally
    {
      // Removed even on failure, so a later computation on the same thread cannot see this
      // manager.
      __currentManager.remove();
    }
  }

  private ActionStoppable createActionWithManager(DataManager mng, CaseAnalysis ca, EngineComputeHelper helper,
                                                  GRIFMessages err) throws ComputationException
  {
    DurationCounter chrono = ca.getChrono();
    // Batch cases skip model checking and its warning box.
    if (!CaseAnalysis.BATCH.equals(ca.getCAType()))
    {
      chrono.startStep(ResCvt.getString("DLG_COMPUTATION_CHRONO_MODEL_VERIF"));
      verify(ca, helper, err);
    }
    try
    {
      chrono.startStep(ResCvt.getString("DLG_COMPUTATION_CHRONO_MODEL_WRITING"));
      // rien d'un calcul precedent n'est garde (la boite de calcul calcule un clone de la case de la
      // banque) : un calcul qui echoue ne montre que les erreurs du moteur
      ca.clearResults();
      // With the old XML gone, a failed run leaves parseResult nothing to read instead of stale
      // results.
      ca.removeFile(CAFiles.RESULT);
      // Options are completed here before any script is written.
      prepareGeneration(helper, ca.getParams());
      ca.createConnectionsMap(helper);
      prepareComputation(ca, helper, err);
      // True only when the system property ExportMoca is "true". The script is then written for
      // export; no case data file is written and no program is launched.
      if (Boolean.getBoolean(EXPORT_MOCA))
        return createActionExport(ca, helper);
      writeModel(ca, helper, err);
      chrono.startStep(ResMoca.getString("DLG_COMPUTATION_CHRONO_ENGINE_SIMUL"));
      ActionStoppable action = createActionCompute(mng, ca, helper);
      if (action == null)
      {
        err.addError(ResMoca.getString("DLG_MSG_MOCA_NOT_LAUNCHED"));
        throw new ComputationException(ca, err);
      }
      return action;
    }
    catch (IOException | GrifException e)
    {
      // A ComputationException is passed on as it is, not wrapped.
      if (e instanceof ComputationException)
        throw (ComputationException)e;
      throw new ComputationException(ca, err.addException(e));
    }
  }

  /**
   * Ecrit le script dans le repertoire d'export (propriete "ExportMocaPath") au lieu de lancer le
   * calcul. L'export est demande pour un seul calcul : la propriete "ExportMoca" est retiree.
   */
  protected ActionStoppable createActionExport(final CaseAnalysis ca, final EngineComputeHelper helper)
      throws IOException, GrifException
  {
    // Cleared first, so the next computation runs normally even if this export fails.
    System.clearProperty(EXPORT_MOCA);
    String dirName = System.getProperty(EXPORT_MOCA_PATH);
    File dir = (dirName == null) ? TemporaryFileCreator.createTempDir("ExportMoca") : new File(dirName);
    if (!dir.exists())
      dir.mkdirs();
    CAParams opts = ca.getParams();
    // The script is named after the net, e.g. Net.moca. The display commands get the bare name
    // "result.xml", not a full path.
    File script = new File(dir, opts.getProperty("Moca", "NetName") + ".moca");
    File result = new File(dir, "result.xml");
    try (BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(script), StandardCharsets.ISO_8859_1)))
    {
      Moca12CmdGenerator.generateOptions(wr, opts);
      wr.append(Moca.CmdsGenHelper.Moca12FormatGenerator.generateFormatLot(opts));
      helper.writeDataEngine(ca, wr);
      Moca12CmdGenerator.createSimulCommand(wr, opts);
      StringBuilder additional = new StringBuilder();
      Moca12CmdGenerator.generateResultDisplayCommandAttributs(getDataManager(helper), opts, additional, result.getName());
      Moca12CmdGenerator.generateResultDisplayCommand(getDataManager(helper), wr, opts, result.getName(), true, true,
          additional.toString(), null, true);
    }
    final String name = script.getAbsolutePath();
    return new ActionAdapter(ca.getName())
    {
      @Override
      protected boolean doAction()
      {
        Loggeur.log(Loggeur.INFO, "Moca script exported : " + name);
        return true;
      }
    };
  }

  /**
   * Lance le programme Moca sur le script ecrit. Avec "MultiProc", les histoires sont reparties
   * entre plusieurs programmes puis fusionnees.
   *
   * @return l'action du calcul, ou null si le modele n'est pas disponible
   */
  protected ActionStoppable createActionCompute(DataManager mng, CaseAnalysis ca, EngineComputeHelper helper)
      throws IOException
  {
    CAParams opts = ca.getParams();
    // With MultiProc, NbProc is at least 1; without it, always 1.
    long nbProc = opts.isProperty("Moca", "MultiProc") ? Math.max(1L, opts.getLongProperty("Moca", "NbProc")) : 1L;
    long nbHst = MocaOptions.getStoriesNb(opts).longValue();
    // Split only with several processes, at least one history each, no tries and no merge bins. 3
    // histories on 4 processes run as one program.
    if (nbProc > 1 && nbHst >= nbProc && !MocaOptions.isTriesActivate(opts) && getMergedBins(opts).isEmpty())
      return createActionMultiProc(ca, helper, (int)nbProc);

    ThreadProcess process = Moca12ComputeUtility.launchMocaProcess(ca.getFile(CAFiles.DATA).getAbsolutePath(),
        ca.getFile(CAFiles.STDOUT).getAbsolutePath(), ca.getName(), false);
    // The error output goes to the case STDERR file, apart from the stdout report.
    process.setSeparateErrStream(new FileOutputStream(ca.getFile(CAFiles.STDERR)));
    return new MocaProcessAction(ca, process);
  }

  /**
   * Le programme Moca d'un calcul. S'il echoue sans rien ecrire sur sa sortie d'erreur (arrete de
   * l'exterieur par exemple), l'echec y est ecrit : il est montre comme une erreur du moteur.
   */
  protected static class MocaProcessAction extends ActionAdapter
  {
    private final CaseAnalysis _ca;
    private final ThreadProcess _process;

    public MocaProcessAction(CaseAnalysis ca, ThreadProcess process)
    {
      super(process.getActionName());
      _ca = ca;
      _process = process;
    }

    @Override
    protected boolean doAction()
    {
      _process.launchAction();
      try
      {
        // An interruption is only logged; the program result is still checked below.
        _process.join();
      }
      catch (InterruptedException e)
      {
        Loggeur.log(e);
      }
      // Only when the program failed, was not stopped by the user, and the case reports no error.
      // The message is appended to what is already there.
      if (!_process.isResultOK() && !isStopped() && !_ca.withError())
      {
        try (FileWriter fw = new FileWriter(_ca.getFile(CAFiles.STDERR), true))
        {
          fw.write(ResMoca.getString("DLG_MSG_MOCA_STOPPED") + "\n");
        }
        catch (IOException e)
        {
          Loggeur.log(e);
        }
      }
      return _process.isResultOK();
    }

    /** Montre le programme du cas dans le gestionnaire des calculs, ou il peut etre arrete. */
    @Override
    public boolean isVisible()
    {
      return true;
    }

    @Override
    public void requestStop()
    {
      super.requestStop();
      // Stops the external program as well as this action.
      _process.requestStop();
    }
  }

  /**
   * Calcul reparti sur {@code nbProc} programmes : chacun simule sa part des histoires avec sa
   * propre graine et sauve ses resultats binaires ; un dernier programme les charge dans la meme
   * banque ("load result") et affiche les resultats.
   */
  protected ActionStoppable createActionMultiProc(final CaseAnalysis ca, final EngineComputeHelper helper, final int nbProc)
      throws IOException
  {
    final CAParams opts = ca.getParams();
    final long nbHst = MocaOptions.getStoriesNb(opts).longValue();
    final long seed = opts.getLongProperty("Moca", "Seed");
    final List<String[]> parts = new ArrayList<String[]>();
    final List<File> bins = new ArrayList<File>();
    try
    {
      for (int i = 0; i < nbProc; i++)
      {
        // Each part writes its settings into a clone. The merge script below is written from the
        // case options.
        OptionsToolsInterface partOpts = opts.clone();
        // The remainder goes to the first parts, so the total is nbHst: 10 histories on 3
        // processes give 4, 3, 3.
        long part = nbHst / nbProc + ((i < nbHst % nbProc) ? 1 : 0);
        partOpts.setProperty("Moca", "NbrHistory", Long.valueOf(part));
        // Each part gets its own seed; with seed 100: 100, 8019, 16038.
        partOpts.setProperty("Moca", "Seed", Long.valueOf(seed + 7919L * i));
        File bin = TemporaryFileCreator.createTempFile("MocaPart" + i + "_", ".bin");
        bins.add(bin);
        // Each part saves its results to its own temporary binary file, loaded later by the merge
        // script.
        partOpts.setProperty("Moca", "WithBinRes", Boolean.TRUE);
        partOpts.setProperty("Moca", "BinResName", bin.getAbsolutePath());
        File script = TemporaryFileCreator.createTempFile("MocaPart" + i + "_", ".moca");
        File out = TemporaryFileCreator.createTempFile("MocaPart" + i + "_", ".out");
        try (BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(script), StandardCharsets.ISO_8859_1)))
        {
          Moca12CmdGenerator.generateOptions(wr, partOpts);
          helper.writeDataEngine(ca, wr);
          Moca12CmdGenerator.createSimulCommand(wr, partOpts);
          String net = partOpts.getProperty("Moca", "NetName").toString();
          String bank = partOpts.getProperty("Moca", "BankName").toString();
          // e.g. save result Net=>Bank "/tmp/MocaPart0_1.bin";
          wr.append("save result ").append(net).append("=>").append(bank).append(" \"")
            .append(bin.getAbsolutePath()).append("\";\n");
        }
        parts.add(new String[] { script.getAbsolutePath(), out.getAbsolutePath() });
      }
      // merge script
      try (BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ca.getFile(CAFiles.DATA)), StandardCharsets.ISO_8859_1)))
      {
        Moca12CmdGenerator.generateOptions(wr, opts);
        wr.append(Moca.CmdsGenHelper.Moca12FormatGenerator.generateFormatLot(opts));
        helper.writeDataEngine(ca, wr);
        String net = opts.getProperty("Moca", "NetName").toString();
        String bank = opts.getProperty("Moca", "BankName").toString();
        for (File bin : bins)
          wr.append("load result ").append(net).append("=>").append(bank).append(" \"")
            .append(bin.getAbsolutePath()).append("\";\n");
        writeDisplayCommands(ca, helper, wr, opts);
      }
    }
    catch (GrifException e)
    {
      // Rewrapped to fit the IOException signature, keeping the message and cause.
      throw new IOException(e.getMessage(), e);
    }

    return new MocaMultiProcAction(ca, parts);
  }

  /**
   * Lance les programmes partiels en parallele, attend leur fin, puis lance la fusion.
   */
  protected class MocaMultiProcAction extends ActionAdapter
  {
    private final CaseAnalysis _ca;
    private final List<String[]> _parts;
    private final List<ThreadProcess> _running = new ArrayList<ThreadProcess>();
    /**
     * Set by requestStop from another thread and read in doAction.
     */
    private volatile boolean _stop = false;

    public MocaMultiProcAction(CaseAnalysis ca, List<String[]> parts)
    {
      super(ca.getName());
      _ca = ca;
      _parts = parts;
    }

    /** Montre le programme du cas dans le gestionnaire des calculs, ou il peut etre arrete. */
    @Override
    public boolean isVisible()
    {
      return true;
    }

    @Override
    protected boolean doAction()
    {
      try
      {
        _ca.getChrono().startStep(ResMoca.getString("DLG_COMPUTATION_CHRONO_ENGINE_BATCH_LAUNCHING"));
        for (String[] part : _parts)
        {
          ThreadProcess p = Moca12ComputeUtility.launchMocaProcess(part[0], part[1], _ca.getName(), false);
          // Added under the lock so requestStop can reach every program launched so far.
          synchronized (_running)
          {
            _running.add(p);
          }
          p.start();
        }
        boolean ok = true;
        // Waits for every part even after one fails; success needs every exit code to be 0.
        for (ThreadProcess p : _running)
        {
          p.join();
          ok &= p.getResult() == 0;
        }
        // On failure or stop, the part outputs go to the case STDERR and the merge is not started.
        if (!ok || _stop)
        {
          copyErrors();
          return false;
        }
        ThreadProcess merge = Moca12ComputeUtility.launchMocaProcess(_ca.getFile(CAFiles.DATA).getAbsolutePath(),
            _ca.getFile(CAFiles.STDOUT).getAbsolutePath(), _ca.getName(), false);
        // Opened without append, so the merge starts a new STDERR file.
        merge.setSeparateErrStream(new FileOutputStream(_ca.getFile(CAFiles.STDERR)));
        synchronized (_running)
        {
          _running.add(merge);
        }
        merge.start();
        merge.join();
        // A stop during the merge reports failure even on exit code 0.
        return merge.getResult() == 0 && !_stop;
      }
      catch (IOException | InterruptedException e)
      {
        Loggeur.log(e);
        return false;
      }
    }

    /** Les sorties des programmes partiels en erreur vont dans la sortie d'erreur du calcul */
    private void copyErrors()
    {
      try
      {
        File err = _ca.getFile(CAFiles.STDERR);
        for (String[] part : _parts)
        {
          File out = new File(part[1]);
          // Each existing part output is appended to STDERR; the file is created if missing.
          if (out.exists())
            Files.write(err.toPath(), Files.readAllBytes(out.toPath()),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        }
      }
      catch (IOException e)
      {
        Loggeur.log(e);
      }
    }

    @Override
    public void requestStop()
    {
      // The flag is set before the programs are stopped, so doAction reports failure even for a
      // program that ends normally.
      _stop = true;
      synchronized (_running)
      {
        for (ThreadProcess p : _running)
          p.requestStop();
      }
      super.requestStop();
    }
  }

  // ------------------------------------------------------------------------------------------
  // Resultats
  // ------------------------------------------------------------------------------------------

  /**
   * Cree le lecteur du fichier XML des resultats.
   */
  protected abstract MocaXMLReader createXMLReader(CaseAnalysis ca, EngineComputeHelper helper);

  /**
   * Lit le fichier XML des resultats dans la case. Les messages du lecteur sont ajoutes a la
   * sortie d'erreur.
   */
  @Override
  protected void parseResult(CaseAnalysis ca, EngineComputeHelper helper) throws WrongResultsComputationException
  {
    try
    {
      // Old results are dropped before reading, so a failed read leaves none.
      ca.clearResults();
      File result = ca.getFile(CAFiles.RESULT);
      // Missing or shorter than 4 bytes counts as no result: the case stays empty and nothing is
      // thrown.
      if (result == null || !result.exists() || result.length() < 4)
        return;
      MocaXMLReader reader = createXMLReader(ca, helper);
      reader.process(result, false);
      String msg = reader.getMessages().toString();
      if (!msg.isEmpty())
      {
        // Reader messages are appended to the case error output.
        try (FileWriter fw = new FileWriter(ca.getFile(CAFiles.STDERR), true))
        {
          fw.write(msg);
        }
      }
    }
    catch (SAXParseException e)
    {
      // XML syntax errors are only logged, not rethrown, unlike the other failures below.
      Loggeur.log(Loggeur.SEVERE, Util.Logging.GRIFMessageSaxParseException.createMessage(e));
    }
    catch (Exception e)
    {
      Loggeur.log(e);
      // Any other failure is logged and raised as a wrong-results error.
      throw new WrongResultsComputationException(ca, e.getMessage());
    }
  }

  // ------------------------------------------------------------------------------------------
  // Commandes
  // ------------------------------------------------------------------------------------------

  @Override
  public CmdEditCAParams getModificationCommand(Document doc, CaseAnalysis ca)
  {
    return new CmdChangeMoca12DataV2(doc, ca);
  }

  @Override
  public CmdCompute getCmdCompute(Document doc, CaseAnalysis ca)
  {
    return new CmdComputeMoca(doc, ca);
  }

  @Override
  public void editBatch(Document doc, ResultBankDir batchDir)
  {
    CmdManualBatchLaunch cmd = new MocaCmdBatchLaunch(doc, batchDir, true);
    // Applied, then always added to the undo stack, with no check for an empty change.
    cmd.firstdo();
    doc.addCommandUndo(cmd);
  }

  @Override
  public void computeBatch(Document doc, ResultBankDir batchDir)
  {
    CmdManualBatchLaunch cmd = new MocaCmdBatchLaunch(doc, batchDir, false);
    cmd.firstdo();
    doc.addCommandUndo(cmd);
  }

  /** Types des fichiers d'une case Moca */
  protected static final class CAFiles
  {
    /**
     * Kinds of case files for getFile, taken from DefaultCaseAnalysis.
     */
    static final String RESULT = Computation.Case.DefaultCaseAnalysis.FILE_RESULT;
    static final String BIN = Computation.Case.DefaultCaseAnalysis.FILE_BIN;
    static final String STDOUT = Computation.Case.DefaultCaseAnalysis.FILE_STDOUT;
    static final String STDERR = Computation.Case.DefaultCaseAnalysis.FILE_STDERR;
    static final String DATA = Computation.Case.DefaultCaseAnalysis.FILE_DATA;

    private CAFiles()
    {
    }
  }
}
