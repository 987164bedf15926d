/*
 * Application class for the "Flex" module, built on OAppl by overriding its setup hooks; main
 * passes a new instance to Appl.run. Most overrides either return module-specific values (ID,
 * licence flag, document type, DTD, file suffix) or call the superclass first and then add to or
 * remove from what it set up. Script resolvers are added for ULogConnectGeneric, and custom export
 * strategies are registered for input and output blocks in process mode. New documents get a
 * default flow. Two info panels, for equipment and identical connectors, are built here, and every
 * other panel key is left to the superclass.
 */
package Flex;

import Cvt.Action.ContextualActionsManager;
import Cvt.Appl;
import Cvt.ApplActionsCreator;
import Cvt.Bloc.ConnectorShortcutIcon;
import Cvt.CentralizedMode;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Option.OptionsTools;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Script.ScriptItemDataResolverMng;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.File.GrifDirectories;

import Flex.Doc.ULogConnectGeneric;
import Flex.Export.Strategy.UExpLogBlocCustomProcessInput;
import Flex.Export.Strategy.UExpLogBlocCustomProcessOutput;
import Flex.Export.UExportPetri12;
import Flex.Res.ResFlex;
import Flex.Tables.UPanelEditConnectorGeneric;
import Flex.Tables.UPanelEditConnectorIdentical;

import Petri12.QAppl;

import Petro.Doc.OLogFlow;
import Petro.Doc.PetroDoc;
import Petro.Export.Blocs.OExpLogBlocInput;
import Petro.Export.Blocs.OExpLogBlocOutput;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportPetri12;
import Petro.Export.Strategy.StrategyFactory;
import Petro.OAppl;
import Petro.Res.Blocs.Misc.UserBloc;
import Petro.Script.OScriptItemDataDrIn;
import Petro.Script.OScriptItemDataDrOut;
import Petro.Script.OScriptItemDataDrState;
import Petro.Script.OScriptItemDataKIn;
import Petro.Script.OScriptItemDataKOut;

import Util.Bean.CvtColor;
import Util.Bean.CvtLong;
import Util.File.FileCopyUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.swing.JComponent;

public class UAppl
   extends OAppl {
   // le main
   public static void main(String[] args) {
      Appl.run(new UAppl(), args);
   }

   /**
    * Creation des resolvers items/DataProvider pour le langage script.
    */
   @Override
   protected void createScriptItemDataResolvers() {
      // The superclass resolvers are registered first; the five below add resolvers for
      // ULogConnectGeneric items on the shared singleton manager.
      super.createScriptItemDataResolvers();

      ScriptItemDataResolverMng scriptMng = ScriptItemDataResolverMng.getInstance();

      scriptMng.addResolveur(ULogConnectGeneric.class, new OScriptItemDataDrOut());
      scriptMng.addResolveur(ULogConnectGeneric.class, new OScriptItemDataDrIn());
      scriptMng.addResolveur(ULogConnectGeneric.class, new OScriptItemDataKOut());
      scriptMng.addResolveur(ULogConnectGeneric.class, new OScriptItemDataKIn());
      scriptMng.addResolveur(ULogConnectGeneric.class, new OScriptItemDataDrState());

   }

   // -------------------------------------
   // Definition des ressources
   // -------------------------------------

   @Override
   protected void defineRessources() {
      // Adding these before super.defineRessources() puts them ahead of any paths the superclass
      // call adds to the same lists.
      _resBundlesStringPaths.add(ResFlex.RESOURCES);
      _resBundlesIconsPaths.add("Flex.Res.UIconResources");
      _resBundlesLogPropsPaths.add("Flex.Res.ULogPropResources");
      _resDocBookPaths.add("Flex.Res.UDocbookResources");

      super.defineRessources();
   }

   @Override
   public int getMaxDtdVersion(int flag) {
      // Flag 30 equals the value returned by getModuleHaspID and gives DTD version 16; every other
      // flag gives 3.
      if (flag == 30) {
         return 16;
      } else {
         return 3;
      }
   }

   @Override
   public String getDocType(int flag) {
      // The same flag 30 selects "QDoc", and any other flag selects "UDoc".
      if (flag == 30) {
         return "QDoc";
      }
      return "UDoc";
   }

   @Override
   protected void doAfterVersionUpdate() {
      super.doAfterVersionUpdate();
      // After a version update, the Team, Spare and CCF model files are copied from the install's
      // Petro/Models folder into the user's .models folder.
      File biblioDefaultInUserDir =
         new File(GrifDirectories.getModuleHomeForUser(getID()) + File.separator + ".models");
      File biblioInInstall =
         new File(GrifDirectories.getModuleExecutionPath() + File.separator + "../Petro/Models");
      String[] bstokModels = new String[] {"Team", "Spare", "CCF"};
      for (String modelID : bstokModels) {
         // Each of these Path options must be set, or toString() fails on null. Only the last
         // segment of the path is used, split on the platform separator; Pattern.quote is needed
         // because split takes a regex and "\" is a regex escape. E.g. a path ending in
         // "lib/Team.xml" on a '/' system gives "Team.xml".
         String filePath = getDocOptions().getProperty("Path", modelID).toString();
         String[] childs = filePath.split(Pattern.quote(File.separator));
         String fileName = childs[childs.length - 1];
         File model = new File(biblioInInstall, fileName);
         try {
            // An IOException for one model is printed, and the loop goes on with the next.
            FileCopyUtility.copyFile(model, biblioDefaultInUserDir, false, false);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public String getID() {
      // This ID also names the per-user module home used in doAfterVersionUpdate.
      return "Flex";
   }

   @Override
   public int getModuleHaspID() {
      return 30;
   }

   @Override
   public String getApplIconKey() {
      return "Flex.svg";
   }

   @Override
   protected String defineDocClassName() {
      return "Petro.Doc.PetroDoc";
   }

   @Override
   public String getOpenSuffix() {
      // The open filter pattern matches the extension returned by getExtNameDoc.
      return "*.jpr";
   }

   @Override
   public String getExtNameDoc() {
      return "jpr";
   }

   @Override
   public String getBaseNameDoc() {
      return "Flex";
   }

   @Override
   public String getDtdLocation() {
      return "/Dtd/UDoc.dtd";
   }

   @Override
   public String getXMLHeader() {
      return "JaGrif-Process";
   }

   // -------------------------------------
   // Options et outils
   // -------------------------------------

   @Override
   protected void createOptionsTools() {
      super.createOptionsTools();

      // The tools object returned for argument 2 receives the export, display and cost properties
      // defined below.
      OptionsTools optTools = getOptionsTools(2);

      // on supprime l'option existante
      optTools.removeProperty("Export", "process");
      // on ajoute les options
      optTools.defineProperty("Export", "process", new java.lang.Boolean(true));

      // on supprime les options indesirable
      _optionManager.removeOption("Path", "Torch");
      // Together with Torch above, these Path options are dropped from the option manager.
      _optionManager.removeOption("Path", "Rampup");
      _optionManager.removeOption("Path", "Stat");
      _optionManager.removeOption("Path", "Tank");
      _optionManager.removeOption("Path", "RotatingMachine");
      _optionManager.removeOption("Path", "Timer");

      //suppression des options d'exports
      _optionManager.removeOptions("OPTION_TAB_117_EXPORT");
      // The export options tab is removed, so these values are set here instead: a precision of
      // 1e-4 and every export flag on.
      optTools.defineProperty("Export", "prodLevel.precision", new Double(1.0E-4));
      optTools.defineProperty("Export", "dynaK", new Boolean(true));
      optTools.defineProperty("Export", "dynaDr", new Boolean(true));
      optTools.defineProperty("Export", "dynaState", new Boolean(true));
      optTools.defineProperty("Export", "inputs", new Boolean(true));
      optTools.defineProperty("Export", "outputs", new Boolean(true));
      optTools.defineProperty("Export", "blocs", new Boolean(true));
      optTools.defineProperty("Export", "connectors", new Boolean(true));

      // suppression des options d'affichage de simulation
      _optionManager.removeOptions("OPTION_TAB_040_SIMUL_DISPLAY");
      // The simulation display tab is removed, and its four display flags are set on here.
      optTools.defineProperty("SimuDisplay", "simK", new Boolean(true));
      optTools.defineProperty("SimuDisplay", "simDr", new Boolean(true));
      optTools.defineProperty("SimuDisplay", "simState", new Boolean(true));
      optTools.defineProperty("SimuDisplay", "simOutInf", new Boolean(true));

      //suppression des options de priorité des processus d'export
      _optionManager.removeOptions("OPTION_TAB_118_EXPORT_PRIORITY");

      //suppression des options de couts
      _optionManager.removeOptions("OPTION_TAB_120_COSTS");
      // The costs tab is removed, and costs are disabled.
      optTools.defineProperty("Moca", "CostsEnable", new Boolean(false));

      // suppression des options de simops
      _optionManager.removeOption("Bloc", "SimopsDisplay");
   }

   // -------------------------------------
   // Actions speciales
   // -------------------------------------

   @Override
   protected ContextualActionsManager createContextualActionManager() {
      return new UContextualActionsManager(this);
   }

   @Override
   protected void createActions() {
      // After the superclass actions, two data-panel actions are added to the same map; their keys
      // equal PanelInfoConnectGeneric and PanelInfoConnectIdentical, which createPanelInfo
      // handles.
      super.createActions();

      // creation des actions de connexion specialisees
      ApplActionsCreator.createActionsDataPanel(_actionMap, "rotatingMachines",
                                                "MENU_NET_EQUIPMENTS", "MENU_NET_EQUIPMENTS",
                                                new UserBloc().configure(ToolIcon.IconConfiguration.TREENODE));

      ApplActionsCreator.createActionsDataPanel(_actionMap, "blocrampup",
                                                "MENU_NET_CONNECTORS_IDENTICAL",
                                                "MENU_NET_CONNECTORS_IDENTICAL",
                                                new ConnectorShortcutIcon(0).
                                                   configure(ToolIcon.IconConfiguration.TREENODE));
   }

   // -------------------------------------
   // Modes
   // -------------------------------------

   @Override
   protected void createModes() {
      // This hook does not call the superclass; it adds a process tools mode filled by
      // UApplToolsModeCreator, and then the simulation mode from QAppl.
      CentralizedMode modes = getModes();

      // Modes standards
      ToolsMode createProcess = new ToolsMode(MODE_PROCESS_ID, "DLG_PAGE_TYPE_PROCESS", modes);
      // The page type is set before the mode is added and filled.
      createProcess.setPgType(MODE_PROCESS);
      modes.addMode(createProcess);
      // creation des modes generiques
      UApplToolsModeCreator.fillModesProcess(createProcess);

      // mode simulation
      QAppl.createSimulMode(modes);
   }

   /**
    * Creation d'un nouveau document vide.
    *
    * @param doc Document a initialiser.
    */
   @Override
   protected void initNewDoc(Document doc) {
      // creation du flux par defaut
      DataManager mng = doc.getLogicalManager();
      // The pre-increment gives the flow the ID just after the last one the manager reports for
      // argument 89; e.g. a last ID of 5 gives 6.
      long lastId = mng.getLastID(89);
      OLogFlow oil;

      // on cree le flux
      oil = new OLogFlow();
      // The document is set before the properties, and the flow is added to the manager only once
      // it is complete.
      oil.setDoc(doc);
      oil.setProperty("Name", "defaultFlow");
      oil.setProperty("ID", new CvtLong(++lastId));
      oil.setProperty("Type", OLogFlow.FlowType.OTHER);
      oil.setProperty("Color", new CvtColor(new Color(0x33CC00)));

      // ajout du flux
      mng.addLogical(oil);
   }

   // -------------------------------------
   // Panels info
   // -------------------------------------
   public static final String PanelInfoConnectGeneric = "MENU_NET_EQUIPMENTS";
   /**
    * These two keys appear in both panel lists and are the ones that select the custom panels in
    * createPanelInfo.
    */
   public static final String PanelInfoConnectIdentical = "MENU_NET_CONNECTORS_IDENTICAL";

   // liste des panels externes
   static final String[] allKeysExternalPanel = {
      PanelInfoConnectGeneric, PanelInfoConnectIdentical,
      "MENU_NET_BLOCPI", "MENU_NET_BLOCPO",
      "MENU_NET_TEAM", "MENU_NET_SPARE",
      "MENU_NET_CCF", "MENU_ARBO_BLOC_RESSOURCE",
      "DLG_EDIT_CST", "DLG_EDIT_VAR",
      "DLG_EDIT_TAB", "DLG_EDIT_TAB_PROFILE",
      "DLG_EDIT_ATT", "DLG_COMPUTE_TITLE",
      "GLOBAL_ASSUMPTIONS", "GLOBAL_ACTIONS",
      "DLG_EDIT_RESULT_BANK", "DLG_VIEW_SIMUL"};

   @Override
   public String[] getKeysExternalPanel() {
      // Unlike the tabbed list, this list has no null separators and no DLG_SIMUL_TESTCASES, but
      // it includes DLG_COMPUTE_TITLE.
      return allKeysExternalPanel;
   }

   // liste des panels onglets. Les null sont les separateurs pour les menus.
   static final String[] allKeysTabbedPanel = {
      "DLG_EDIT_RESULT_BANK", "DLG_VIEW_SIMUL", "DLG_SIMUL_TESTCASES", null,
      PanelInfoConnectGeneric, PanelInfoConnectIdentical,
      "MENU_NET_BLOCPI", "MENU_NET_BLOCPO",
      "MENU_NET_TEAM", "MENU_NET_SPARE",
      "MENU_NET_CCF", "MENU_ARBO_BLOC_RESSOURCE", null,
      "DLG_EDIT_CST", "DLG_EDIT_VAR", "DLG_EDIT_TAB",
      "DLG_EDIT_TAB_PROFILE", "DLG_EDIT_ATT",
      "GLOBAL_ASSUMPTIONS", "GLOBAL_ACTIONS"
   };

   @Override
   protected String[] getKeysTabbedPanel() {
      return allKeysTabbedPanel;
   }

   @Override
   protected JComponent createPanelInfo(String type) {
      PanelEditLog res;

      // Each custom panel is initialised after construction and gets a 600x400 default frame size
      // through a client property; any other key goes to the superclass.
      if (type.equals(PanelInfoConnectGeneric)) {
         res = new UPanelEditConnectorGeneric(this);
         res.init();
         res.putClientProperty("Cvt.Frame.defSize", new Dimension(600, 400));
         return res;
      } else if (type.equals(PanelInfoConnectIdentical)) {
         res = new UPanelEditConnectorIdentical(this);
         res.init();
         res.putClientProperty("Cvt.Frame.defSize", new Dimension(600, 400));
         return res;
      } else {
         return super.createPanelInfo(type);
      }
   }

   // -------------------------------------
   // Export Petri
   // -------------------------------------

   /**
    * Definit les blocs specialises.
    */
   @Override
   protected void defineExporter() {
      // Without a superclass call, custom strategies are registered on the shared factory for
      // input and output blocks, only for the PROC_PROCESS export mode.
      StrategyFactory factory = StrategyFactory.getInstance();

      factory.register(OExpLogBlocInput.class, OComponentExportPetri12.ExportMode.PROC_PROCESS,
                       new UExpLogBlocCustomProcessInput());

      factory.register(OExpLogBlocOutput.class, OComponentExportPetri12.ExportMode.PROC_PROCESS,
                       new UExpLogBlocCustomProcessOutput());
   }

   /**
    * Cree l'exporteur prevu pour le module.
    *
    * @param docSrc
    * @param exportToPetriFile
    * @param simulMode
    * @param verifyMode        Verification des actions en cours.
    * @return OExportPetri12
    */
   @Override
   public OExportPetri12 createPetri12Exporter(PetroDoc docSrc,
                                               boolean exportToPetriFile,
                                               boolean simulMode,
                                               boolean verifyMode) {
      // Returns the module's own exporter, with all four flags passed on unchanged.
      return new UExportPetri12(docSrc, exportToPetriFile, simulMode, verifyMode);
   }
}
