/*
 * Configures the Aralia application on top of the generic Appl base by overriding its setup hooks:
 * script data resolvers, the command-line reader, panel key lists and panel creation, options,
 * resources, compute engines, use modes and the engine version check. Opening a file routes it by
 * type and lowercase extension, mostly to the Albizia importer with a matching AlbiStore format,
 * and KB3 files to a two-pass XML import. Subclasses supply only the application-specific panel
 * keys, which are merged with the shared keys for both external and tabbed panels.
 */
package Bool;

import Aladdin.CvtHasp;

import Bool.Cmd.CmdCreateDefaultMatrix;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BoolMocaEngineManager;
import Bool.Computation.Ihm.BoolBoxComputationResults;
import Bool.Doc.BoolDocument;
import Bool.Doc.FailureMode;
import Bool.Doc.WithAllocation;
import Bool.Doc.WithLawBehavior;
import Bool.Ihm.CCFIcon;
import Bool.Options.BoolOptionsCreator;
import Bool.Res.ResAralia;
import Bool.Tables.BoolPanelEditCst;
import Bool.Tables.PanelEditCCF;
import Bool.Tables.PanelEditSysComp;

import Computation.Bank.BankTree;
import Computation.Bank.BankTreeModel;
import Computation.Bank.ResultBankPanel;
import Computation.Ihm.ComputeManagerPanel;

import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.ArgumentReader;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Res.ResCvt;
import Cvt.Script.ScriptItemDataResolver;
import Cvt.Script.ScriptItemDataResolverMng;
import Cvt.Script.ScriptItemLogProp;
import Cvt.TableLog.PanelEditLog;
import Cvt.UseMode.UseMode;
import Cvt.UseMode.UseModeDefaultBoolTotal;

import ETree.Doc.ELogBarrierLaw;

import Moca.MocaOptions;

import Risk.Doc.DLogState;

import SIL.Doc.SLogComponent;
import SIL.Doc.SSIF;

import Tree.Doc.LogGate;
import Tree.Import.TImportFileWithAlbizia;
import Tree.Import.TXMLKB3ConnectHandler;
import Tree.Import.TXMLKB3CreateHandler;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import com.total.albizia.api.AlbiStore;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * Application Aralia. 
 */
public abstract class ApplAralia extends Appl 
{
   // Version du parser Albizia (parser DAG) attendue.
   private final static int ALBIZIA_PARSER_VERSION = 50;

   // Panels.
   public final static String PanelInfoCCF                 = "MENU_NET_CCF";
   /**
    * Panel keys are compared with equals in createPanelInfo and placed in the external and tabbed
    * key lists, so changing a value changes which panel a key builds.
    */
   public final static String PanelInfoSysComps            = "MENU_NET_SYS_COMPS";
   public final static String PanelInfoLaws                = "DLG_EDIT_LAWS";
   public final static String PanelInfoCost                = "GLOBAL_COSTS";
   public final static String PANEL_INFO_DEGRADED_OPERATION= "MENU_NET_DEGRADED_OPERATION";

   // Option: cacher les données complémentaires.
   public final static String OPTION_ADD_INFO_HIDE_NOT_COMPUTED = "HideNotComputedInfo";

   //////////////////
   // Script items //
   //////////////////

   private final static String SCRIPT_LAW        = "law";
   /**
    * Script codes are paired with a log class by the resolvers registered in
    * createScriptItemDataResolvers.
    */
   private final static String SCRIPT_BEHAVIOR   = "behavior";
   public final static String SCRIPT_TARGET_VALUE= "target";
   public final static String SCRIPT_ALLOCATION  = "allocation";

   /**
    * Each resolver pairs a log class with a script code; most read a named log property through
    * ScriptItemLogProp, and only FailureMode uses a hand-written resolver.
    */
   @Override
   protected void createScriptItemDataResolvers()
   {
      // The base resolvers are registered first, and the Aralia ones are then added to the same
      // singleton manager.
      super.createScriptItemDataResolvers();
      ScriptItemDataResolverMng scriptMng= ScriptItemDataResolverMng.getInstance();

      // For a FailureMode the resolver returns its law; any other object gives null.
      scriptMng.addResolveur(FailureMode.class, new ScriptItemDataResolver()
                             {
                                @Override
                                public Object resolveScript(Object log)
                                {
                                   if (log instanceof FailureMode)
                                      return ((FailureMode)log).getLaw();
                                   return null;
                                }

                                @Override
                                public String getScriptCode() { return SCRIPT_LAW; }
                             });
      // WithAllocation is registered twice, under the codes target and allocation, which read
      // TgtValue and AllocValue.
      scriptMng.addResolveur(WithAllocation.class,  new ScriptItemLogProp(SCRIPT_TARGET_VALUE,   "TgtValue"));
      scriptMng.addResolveur(WithLawBehavior.class, new ScriptItemLogProp(SCRIPT_BEHAVIOR,       "Behavior"));
      scriptMng.addResolveur(WithAllocation.class,  new ScriptItemLogProp(SCRIPT_ALLOCATION,     "AllocValue"));
      scriptMng.addResolveur(LogGate.class,         new ScriptItemLogProp("koon",                "KofN"));
      // DLogState gets four codes, and ELogBarrierLaw reuses the remark and datasource codes for
      // its own properties of the same names.
      scriptMng.addResolveur(DLogState.class,       new ScriptItemLogProp("cce",                 "CCEDescription"));
      scriptMng.addResolveur(DLogState.class,       new ScriptItemLogProp("type",                "Character"));
      scriptMng.addResolveur(DLogState.class,       new ScriptItemLogProp("remark",              "remark"));
      scriptMng.addResolveur(DLogState.class,       new ScriptItemLogProp("datasource",          "datasource"));
      scriptMng.addResolveur(ELogBarrierLaw.class,  new ScriptItemLogProp("remark",              "remark"));
      scriptMng.addResolveur(ELogBarrierLaw.class,  new ScriptItemLogProp("datasource",          "datasource"));
      // SSIF maps sil, rrf, pfh and pfd to its acquired values, and SLogComponent maps each
      // period, test date and MTTR value to a separate unit code.
      scriptMng.addResolveur(SSIF.class,            new ScriptItemLogProp("sil",                 "acquiredSil"));
      scriptMng.addResolveur(SSIF.class,            new ScriptItemLogProp("rrf",                 "acquiredRRF"));
      scriptMng.addResolveur(SSIF.class,            new ScriptItemLogProp("pfh",                 "acquiredPFH"));
      scriptMng.addResolveur(SSIF.class,            new ScriptItemLogProp("pfd",                 "acquiredPFD"));
      scriptMng.addResolveur(SLogComponent.class,   new ScriptItemLogProp("lambda",              "Lambda"));
      scriptMng.addResolveur(SLogComponent.class,   new ScriptItemLogProp("period",              "T1"));
      scriptMng.addResolveur(SLogComponent.class,   new ScriptItemLogProp("period-unit",         "T1Unit"));
      scriptMng.addResolveur(SLogComponent.class,   new ScriptItemLogProp("first-test-date",     "T0"));
      scriptMng.addResolveur(SLogComponent.class,   new ScriptItemLogProp("first-testdate-unit", "T0Unit"));
      scriptMng.addResolveur(SLogComponent.class,   new ScriptItemLogProp("mttr",                "MTTR"));
      scriptMng.addResolveur(SLogComponent.class,   new ScriptItemLogProp("mttr-unit",           "MTTRUnit"));
   }

                                                   /////////////////////
                                                   // COMMAND READER. //
                                                   /////////////////////

   protected ArgumentReader createArgsReader(String args[]) {   return new BoolArgumentReader(this, args);}

                                                   //////////////////////
                                                   // EXTERNAL PANELS. //
                                                   //////////////////////

   /** Les panels externes. */
   final static String allKeysExternalPanel[]=
   {  "DLG_EDIT_CST",
      PanelInfoCCF,
      PanelInfoSysComps,
      PanelInfoLaws,
      PANEL_INFO_DEGRADED_OPERATION,
      "DLG_EDIT_ATT",
      "DLG_EDIT_FILE",
      "GLOBAL_ASSUMPTIONS",
      "GLOBAL_ACTIONS",
      "DLG_COMPUTE_TITLE",
      "DLG_EDIT_RESULT_BANK"};

   /**
    * Specific keys come first and common keys follow, so a subclass's own panels come before the
    * shared ones.
    */
   @Override public String[] getKeysExternalPanel()
   {
      // With tabbedPanel false, getCommonKeysPanel returns allKeysExternalPanel.
      List<String> keys= new ArrayList<String>();
      keys.addAll(Arrays.asList(getSpecificKeysPanel(false)));
      keys.addAll(Arrays.asList(getCommonKeysPanel(false)));
      return keys.toArray(new String[0]);
   }

   /** Les panels en onglets. */
   final static String allKeysTabbedPanel[]=
   {  "DLG_EDIT_CST",
      PanelInfoCCF,
      PanelInfoSysComps,
      PANEL_INFO_DEGRADED_OPERATION,
      "DLG_EDIT_ATT",
      "GLOBAL_ASSUMPTIONS",
      "GLOBAL_ACTIONS"};

   /**
    * The order is the result bank key, null, the specific keys, null, then the shared tabbed keys,
    * so two null entries split the list into three groups.
    */
   protected String[] getKeysTabbedPanel() 
   {
      List<String> keys= new ArrayList<String>();
      keys.add("DLG_EDIT_RESULT_BANK");
      keys.add(null);
      keys.addAll(Arrays.asList(getSpecificKeysPanel(true)));
      keys.add(null);
      keys.addAll(Arrays.asList(getCommonKeysPanel(true)));
      return keys.toArray(new String[0]);
   }

   /** Panels spécifiques à l'application.
    * @param tabbedPanel vrai en cas de panel tabulé, faux si panel externe. */
   protected abstract String[] getSpecificKeysPanel(boolean tabbedPanel);
   /** Panels communs entre Aralia et SelbeNex.
    * @param tabbedPanel vrai en cas de panel tabulé, faux si panel externe. */
   protected String[] getCommonKeysPanel(boolean tabbedPanel) { return tabbedPanel?allKeysTabbedPanel:allKeysExternalPanel;}

   /** Création du composant de consultation des données. */
   protected JComponent createPanelInfo(String type)
   {
      // Type is compared with equals on the receiver, so a null type throws NullPointerException;
      // unknown types fall through to the superclass.
      if (type.equals("DLG_EDIT_CST"))
      {  BoolPanelEditCst res= new BoolPanelEditCst(this);
         res.init();
         // Each built panel carries a Cvt.Frame.defSize client property; this one is 300 by 300,
         // the CCF and system component panels 550 by 300, the compute panel 700 by 300.
         res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
         return res;
      }
      if (type.equals(PanelInfoCCF))
      {  PanelEditLog res= new PanelEditCCF(this);
         // The CCF icon is sized from ApplFrame.getIconSize for both width and height before init
         // runs.
         res.setIcon(new CCFIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()));
         res.init();
         res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
         return res;
         }
      if (type.equals(PanelInfoSysComps))
      {  PanelEditLog res= new PanelEditSysComp(this);
         res.init();
         res.putClientProperty("Cvt.Frame.defSize", new Dimension(550, 300));
         return res;
         }
      if (type.equals("DLG_COMPUTE_TITLE"))
      {  ComputeManagerPanel res= new ComputeManagerPanel(this);
         // The compute panel is created, its order button is hidden, and it is then registered.
         res.doCreate();
         res.setVisibleOrderButton(false);
         res.register();
         res.putClientProperty("Cvt.Frame.defSize", new Dimension(700, 300));
         return res;
         }
      if (type.equals("DLG_EDIT_RESULT_BANK"))
      {  ResultBankPanel res= new ResultBankPanel(this, new BankTree(new BankTreeModel(), this));
         res.registerDocumentChanging();
         res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
         return res;
      }

      return super.createPanelInfo(type);
   }

                                                      ////////////////
                                                      // OPTIONS. //
                                                      ////////////////


   /** Lecture des propriétés d'application. */
   @Override protected boolean readProperties() 
   { 
      // The superclass loads the options first, and only then does MocaOptions post-process both
      // the application and document option sets.
      boolean res= super.readProperties();
      MocaOptions.postThreatment(getApplOptions());
      MocaOptions.postThreatment(getDocOptions());
      return res;
   }

   /** Mise en place des actions. */
   @Override protected void createActions() 
   { 
      super.createActions();
      // Bool actions are created into the same _actionMap the superclass has just filled.
      BoolApplActionsCreator creator= new BoolApplActionsCreator(_actionMap);
      creator.createBoolApplActions(this);
   }

   /** Mise en place des onglets de préférences.    */
   protected void createOptionsTools()
   {
      super.createOptionsTools();

      // Moca path, computation and history options are added before the Bool, Aralia, global law,
      // matrix and result options.
      MocaOptions.addMocaPathOptions(_optionManager, _optTools);
      MocaOptions.addComputationOptions(_optTools);
      MocaOptions.addOptionsHistoOpts(_optionManager, false);

      BoolModelOptions.addOptions(_optionManager, _optTools);
      AraliaOptions.addOptions(_optionManager, _optTools);
      BoolOptionsCreator.createGlobalLawOptions(_optionManager);
      CmdCreateDefaultMatrix.createTotal56Option(_optionManager);
      BoolBoxComputationResults.createOptionsResult(_optTools);

      // The Compute CPUAllowed property is defined as 1, the same value getMaxCPUNb returns.
      _optAppl.defineProperty("Compute", "CPUAllowed", new Integer(1));

      // Option: cacher les données complémentaires.
      OptionItem hideAddInfoNotComputed= new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 2, 
            "OPTION_NODE_ADD_INFO_HIDE_NOT_COMPUTED",
            "Display", OPTION_ADD_INFO_HIDE_NOT_COMPUTED);
      hideAddInfoNotComputed.setDocDescription("OPTION_NODE_ADD_INFO_HIDE_NOT_COMPUTED_DESC");
      // The hide-not-computed option is added with a default of true, under the Display group key
      // OPTION_ADD_INFO_HIDE_NOT_COMPUTED.
      _optionManager.addOption(hideAddInfoNotComputed, new Boolean(true), true);
   }

   /** Définition des ressources. */ 
   @Override protected void defineRessources()
   {
      // Aralia string, icon and DocBook resource paths are appended before the superclass method
      // runs.
      _resBundlesStringPaths.add(ResAralia.RESOURCES);
      _resBundlesIconsPaths.add("Bool.Res.BoolIconResources");
      _resDocBookPaths.add("Bool.Res.BoolDocbookResources");
      super.defineRessources();
   }
                                                      ///////////////////////////
                                                      // CREATIONS DERIVEES.   //
                                                      ///////////////////////////
   @Override public int getMaxCPUNb() { return 1;}

                                                      //////////////
                                                      // Moteurs. //
                                                      //////////////

   /** Mise en place du gestionnaire des moteurs de calculs. */
   @Override
   protected void createComputeManager()
   {
      super.createComputeManager();
      // Two engine managers are added after the base ones: Albizia first, then the Bool Moca
      // manager.
      _computeManager.addEngineManager(new AlbiziaEngineManager());
      _computeManager.addEngineManager(new BoolMocaEngineManager());
   }

   /////////////////
   // OPEN UTILS. //
   /////////////////

   /** Ouverture d'un document sur le chemin {@link File}.
    * @param openFile le {@link File} du fichier à ouvrir. 
    * @param type le type du fichier (extension). 
    * @param displayError vrai si affichage des erreurs. */
   public boolean selectedOpen(File openFile, String type, boolean displayError) 
   {  
      // The extension tests use the lowercase absolute path, so for example MODEL.DAG matches
      // .dag.
      String lowerCaseName= openFile.getAbsolutePath().toLowerCase();
      // Si extension connue.
      if (type.equals("dag") || lowerCaseName.endsWith(".dag") 
            || lowerCaseName.endsWith(".ara") || lowerCaseName.endsWith(".txt"))
         // Format DAG de Aralia (pur ou Simtree).
         if (TImportFileWithAlbizia.isSimTree21(openFile))
            return selectedOpenWithAlbizia(openFile, displayError, AlbiStore.Format.SIMTREE21);
         else
            return selectedOpenWithAlbizia(openFile, displayError, AlbiStore.Format.ARALIA);
      else if (type.equals("kb3") || lowerCaseName.endsWith("kb3"))
         // Format KB3.
         return selectedOpenKB3(openFile, displayError);
      else if (type.equals("opsa-mef"))
         // Mef OpenPSA.
         return selectedOpenWithAlbizia(openFile, displayError, AlbiStore.Format.OPENPSA);
      else if (lowerCaseName.endsWith(".ft9x"))
         // Mef FT9x.
         return selectedOpenWithAlbizia(openFile, displayError, AlbiStore.Format.FT9);
      else if (lowerCaseName.endsWith("fta.mdb") )
         // BdD Ramco.
         return selectedOpenWithAlbizia(openFile, displayError, AlbiStore.Format.RAMCO);
      else if ( (lowerCaseName.endsWith(".xml") ||lowerCaseName.endsWith(".opsa"))
            && TImportFileWithAlbizia.isOpenPSAFormat(openFile))
         // MEF OPSA (au format xml et/ou xml plat).
         return selectedOpenWithAlbizia(openFile, displayError, TImportFileWithAlbizia.getDialect(openFile));
      else if (lowerCaseName.endsWith(".xml") && TImportFileWithAlbizia.isCeciliaXMLFormat(openFile))
         // MEF CECILIA's format.
         return selectedOpenWithAlbizia(openFile, displayError, AlbiStore.Format.CECILIA_XML);
      else if (lowerCaseName.endsWith(".zip"))
         // CAFTA zip's format.
         return selectedOpenWithAlbizia(openFile, displayError, AlbiStore.Format.CAFTA);
      else if (lowerCaseName.endsWith(".arb"))
         // MEF CECILIA's format.
         return selectedOpenWithAlbizia(openFile, displayError, AlbiStore.Format.CECILIA_ARB);
      else if (lowerCaseName.endsWith(".mdb"))
         // MEF FT10 format.
         return selectedOpenWithAlbizia(openFile, displayError, AlbiStore.Format.FT10);
      // Si on a un autre format.
      else return super.selectedOpen(openFile, type, displayError);
   }

   /** Ouvre le fichier passé en paramètre, dans Aralia, en utilisant Albizia.
    * @param openFile le {@link File} du fichier à ouvrir.
    * @param displayError si doit afficher les erreurs.
    * @param format le format du MEF à importer.
    */
   public boolean selectedOpenWithAlbizia(File openFile, boolean displayError, AlbiStore.Format format) 
   {  
      // The format is passed to the constructor and set again before import; the file is imported
      // into a new document.
      TImportFileWithAlbizia importAlbi= new TImportFileWithAlbizia(this, format);
      importAlbi.setFormat(format);
      GRIFMessages msgs= new GRIFMessages();
      importAlbi.importInNewDoc(openFile, msgs, displayError);
      // Success means the collected messages hold no errors, whether or not they were displayed.
      return !msgs.containsErrors();
   }

   // ---------------- Ajout du format KB3 à Aralia -------------
   public boolean selectedOpenKB3(File openFile, boolean displayError) 
   {
      // A null file opens a chooser for xml and kb3 files; cancelling it returns false.
      if (openFile== null) openFile= chooserOpenFile("*.xml;*.kb3");
      if (openFile== null) return false;

      setApplCursor(Cursor.WAIT_CURSOR);
      // A new document is created and bound to the file path before parsing, so both handlers fill
      // the same document.
      Document doc= createDocument();
      doc.createDocumentFile(openFile.getAbsolutePath());
      Loggeur.log(Loggeur.FINEST, "Import KB3 : "+openFile.getAbsolutePath());

      GRIFMessages msgs= new GRIFMessages();
      try
      {  // import des noeuds.
         // Nodes are created in a first pass and connected in a second pass over the same file, so
         // every node exists before links refer to it; a document that is not a BoolDocument fails
         // the cast and is caught below.
         TXMLKB3CreateHandler importKB3Create= new TXMLKB3CreateHandler((BoolDocument) doc);
         importKB3Create.process(openFile, false);
         msgs.addMessages(importKB3Create.getMessages());
         // Connection des noeuds.
         TXMLKB3ConnectHandler importKB3Connect= new TXMLKB3ConnectHandler((BoolDocument) doc);
         importKB3Connect.process(openFile, false);
         msgs.addMessages(importKB3Connect.getMessages());

      }
      catch (Exception e)
      { msgs.addException(e);
         // Any exception from either pass is added to the messages and logged, and the finally
         // block restores the cursor.
         Loggeur.log(e);
      }
      finally
      { setApplCursor(Cursor.DEFAULT_CURSOR);
      }

      // The document is opened only when no error was collected; warnings alone do not block it.
      boolean error= msgs.containsErrors();

      // Affichage de l'arbre.
      if (!error)
         openNewDocument(doc, false);

      // With displayError set, the collected messages are shown under the file-open error title,
      // whether the import succeeded or not.
      setApplCursor(Cursor.DEFAULT_CURSOR);
      if (displayError)
         GRIFMessagesBox.showMessages(getFrame(), msgs, ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR"), null);

      return true;
   }
   // ------------------------------------------------------------

   //////////////////////
   // INSTANCE CHECK.
   ///////////////////

   /** Vérifie la validité de l'instance.
    * */
   @Override
   protected void verifyEngines()
   {
      super.verifyEngines();

      // The expected parser version is checked against AlbiStore.DAG_PARSER_VERSION after the base
      // checks.
      Loggeur.log(Loggeur.CONFIG, "Albizia version=1.2b");
      // Contrôles et aides de mise à jour, lors d'une mise à jour du kit de dev Albizia.
      if (AlbiStore.DAG_PARSER_VERSION != ApplAralia.ALBIZIA_PARSER_VERSION)
      {
         // With assertions enabled a mismatch stops here with an AssertionError; otherwise the
         // version is recorded as a launching error.
         assert(false);
         _launchingErrors.addError("Albizia parser version not handled "+AlbiStore.DAG_PARSER_VERSION);
      }
   }

   //////////////////////////////////
   // CREATIONS DERIVEES DE BOOL.
   ///////////////////////////////

   /** Initialisation d'un document.*/
   public void initDocWithMatrixe(Document doc)
   {
      // The Matrix Total56 application option chooses which default matrix the command builds.
      boolean total56Matrix= doc.getAppl().getApplOptions().isProperty("Matrix", "Total56");	  	  
      CmdCreateDefaultMatrix cmd= new CmdCreateDefaultMatrix(doc, total56Matrix);
      // The matrix is built with firstdo, then the document is marked unmodified, so a new
      // document does not count as having changes to save.
      cmd.firstdo();
      doc.setModified(false);
   }

   //////////////////////////////////
   // OPTIONS DE DELAI DE CALCUL.
   ///////////////////////////////

   @Override protected boolean withDelayCombo()    { return true; }
   /**
    * Delay options are stored under the Aralia key, with Times for the value and TimesUnit for the
    * unit.
    */
   @Override protected String  getDelayOptionKey() { return "Aralia"; }
   @Override protected String  getDelayOptionID()  { return "Times"; }
   @Override protected String  getDelayUnitOptionID() { return "TimesUnit"; }
   /**
    * The value is "auto " followed by the years, so 2.5 gives "auto 2.5".
    */
   @Override protected String  getDelayOptionValue(double years) { return "auto "+String.valueOf(years); }

   //////////////
   // USE MODE //
   //////////////

   @Override
   protected UseMode[] getAvailableUseModes()
   {
      // A full Total version offers only the default Bool Total use mode; any other version gets
      // the superclass modes.
      if (CvtHasp.getInstance().isVersionFullTotal())
         return new UseMode[]{ UseModeDefaultBoolTotal.get()};
      return super.getAvailableUseModes();
   }

   ///////////
   // HASP  //
   ///////////

   /** Renvoi L'ID du package utilisé */
   @Override
   public int getPackageHaspID() { return 1; }
}
