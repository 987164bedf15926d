/*
 * Converts a PetroDoc model into a new QDoc net and shows progress while doing so. The constructor
 * builds the target QDoc, copies selected option sections into it, and clears the export data
 * shared with the source document. run() then drives a fixed sequence of steps: it builds target
 * pages and the unlimited team and spare groups, then exports variables, constants and flow data.
 * Next it pastes each component's model network into a group with renamed logicals and configures
 * those networks. It finishes by compiling, cleaning up, converting variables to constants and
 * laying out the pages. Calling setSelectedLogical before run restricts every iteration to the
 * selection and cuts run short through exportSelection. The per-model key cache filled by getModel
 * must be filled before getRdpKeys is asked for the same file.
 */
package Petro.Export;

import Cvt.Appl;
import Cvt.Att.AttConstraintEnumerate;
import Cvt.Att.Attribut;
import Cvt.Att.CmdLogChgAttVal;
import Cvt.Cmd.CmdCleanUnused;
import Cvt.Cmd.CmdCommentDynEdit;
import Cvt.Cmd.CmdCreateGroupEmpty;
import Cvt.Cmd.CmdCreateLogicalUtil;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.CopyPaste.CmdClipboardCopy;
import Cvt.Cmd.CopyPaste.CmdPasteAndRenum;
import Cvt.Courbe.CourbeControleur;
import Cvt.Evaluator.RecursiveEvaluator;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupLogicals;
import Cvt.Logical.LogComment;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogDynaField;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.OptionsTools;
import Cvt.Util.LogicalRenamer;

import Flex.Export.UExportRdpKeys;

import Petri.Doc.PLogCst;

import Petri12.Box.TrDependancies.OptimSuperviseurAlgo;
import Petri12.Cmd.CmdOptimSuperviseur;
import Petri12.Cmd.QCmdConvertVarToCst;
import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTabProfils;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolTrans;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocPiquage;
import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.Blocs.OLogBlocProcessSource;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OLogBlocUtilityInput;
import Petro.Doc.Blocs.OLogBlocUtilityOutput;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.Connector.OLogConnectSep;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OModelDataSet;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentOutput;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithContributionCountFailures;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithPM;
import Petro.Doc.OComponentWithProfile;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OComponentWithStoppedAffectation;
import Petro.Doc.OLogBloc;
import Petro.Doc.OLogBlocRessource;
import Petro.Doc.OLogBlocWithFlow;
import Petro.Doc.OLogConnect;
import Petro.Doc.OLogFlow;
import Petro.Doc.OLogLink;
import Petro.Doc.OLogVar;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Export.Blocs.OExpLogBlocRessourceSpare;
import Petro.Export.Blocs.OExpLogBlocRessourceTeam;
import Petro.Export.Blocs.OExpLogBlocWithStatistic;
import Petro.Export.Connector.OExpLogConnectSep;
import Petro.OAppl;
import Petro.Res.ResPetro;
import Petro.Util.Compiler.CompileDatasHelper;

import Util.Action.ProgressDisplayer;
import Util.Action.ProgressDisplayerHelper;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Exception.UserInterruptException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.datatransfer.Clipboard;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Progress is driven through the inherited helper: run() sizes it once with getNbSteps, then every
 * step calls startStep and incProgress, so the step estimate and the increments below should stay
 * roughly in line.
 */
public class OExportPetri12 extends ProgressDisplayerHelper
{
	public static final boolean	_DEBUG_TR_ERR_REL_			= false;
	public static final double	_DEFAULT_ERR_REL_			= 1e-4;
	public static final boolean	_DEBUG_NB_MAX_TIRS_			= false;

	/**
	 * Source of every exported logical; it also supplies the export data, options and mediator
	 * used throughout.
	 */
	protected final PetroDoc	_petroDoc;
	/**
	 * Target document; final and set only in the constructor, and null when the constructor skips
	 * creating it.
	 */
	protected final QDoc		_qDoc;
	/**
	 * Null means a whole-document export. When non-null (see setSelectedLogical), every
	 * petroManagerIterator call is limited to this set and getMyExportMode always answers
	 * SELECTION.
	 */
	private Set<Logical>		_selectedLogicals;

	/**
	 * Copied from the constructor's exportToPetriFile flag. It gates comments, connectors, source
	 * and utility comments, dynamic fields and the final layout, and adds two terms to getNbSteps.
	 */
	private boolean				_exportInformalTools		= true;

	/**
	 * Prototype key per flow key name, filled once by initMapRdpKeysToModelKeys. fillRdpKeys
	 * clones these prototypes per model and never hands out the stored instances.
	 */
	protected final Map<String, OExportRdpKeys>					_mapRdpKeysToModelKeys								= new HashMap<>();
	/**
	 * Per-model key lists, keyed by the trimmed, lower-cased model path, so " Models/Pump.JPP "
	 * and "models/pump.jpp" share one entry. An empty list is stored for a model with no keys, so
	 * the scan is not repeated.
	 */
	protected final Map<String, List< OExportRdpKeys >>			_mapClassRdpKeys									= new HashMap<>();

	/**
	 * Matched with matches(), so the whole name must be a key followed by "_" and decimal digits.
	 * For example "DPout_12" gives group 1 "DPout" and group 2 "12", while "Kin" or "Kin_2a" do
	 * not match.
	 */
	private static final Pattern								_patternKeys_Idx									= Pattern.compile("(Kin|Kout|DRin|DRout|Pin|Pout|Nin|Nout|DPin|DPout)_([0-9]+)");

	/**
	 * Names given to the two generated resources. Because they lack the "_" prefix, they go
	 * through the same renaming as any other component when their models are pasted.
	 */
	private static final String									UNLIMITED_SPARE										= "unlimited_spare_parts";
	private static final String									UNLIMITED_TEAM										= "unlimited_repair_teams";
	/**
	 * Created in createGroupsForCommonGeneratedCode before any component is configured.
	 * configureBloc passes them to every configureRdp call, and configureRessourcesforStats
	 * excludes them from statistics.
	 */
	protected OLogBlocRessourceTeam								_teamGen;
	protected OLogBlocRessourceSpare							_spareGen;

	/**
	 * copyModel's renamer leaves names that start with this prefix unchanged, so such logicals are
	 * shared by all pasted components instead of being duplicated per component.
	 */
	public static final String									PREFIX_GLOBAL_LOGICALS								= "_";

	public static final String									_ATT_STATE									= PREFIX_GLOBAL_LOGICALS + "State";

	public static final String									_ATT_COMPONENT								= PREFIX_GLOBAL_LOGICALS + "Component";

	public static final String									_ATT_KEY_NAME								= PREFIX_GLOBAL_LOGICALS + "Keyname";

	public static final String									_ATT_SEQGEN									= "SEQGEN";

	/**
	 * Correspondance entre les clef Petro et les clef QuantoProcess
	 */
	protected void initMapRdpKeysToModelKeys()
	{
		// Both branches register the same ten keys. The connector-generation branch stores
		// UExportRdpKeys instances, which fillRdpKeys later casts back and gives a branch index.
		// K, P and N keys use AVAL, while Dr and Dp use AMONT, and only the Dp pair takes 100
		// instead of 105 as second argument.
		if (OAppl.OAPPL_CONNECTOR_GEN) {
			_mapRdpKeysToModelKeys.put("Kin", new UExportRdpKeys("Kin", 105, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("Kout", new UExportRdpKeys("Kout", 105, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("Pin", new UExportRdpKeys("Pin", 105, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("Pout", new UExportRdpKeys("Pout", 105, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("Nin", new UExportRdpKeys("Nin", 105, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.N, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("Nout", new UExportRdpKeys("Nout", 105, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.N, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("DRin", new UExportRdpKeys("DRin", 105, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.Dr, OComponentWithFlow.FlowDir.AMONT));
			_mapRdpKeysToModelKeys.put("DRout", new UExportRdpKeys("DRout", 105, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.Dr, OComponentWithFlow.FlowDir.AMONT));

			_mapRdpKeysToModelKeys.put("DPin", new UExportRdpKeys("DPin", 100, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.Dp, OComponentWithFlow.FlowDir.AMONT));
			_mapRdpKeysToModelKeys.put("DPout", new UExportRdpKeys("DPout", 100, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.Dp, OComponentWithFlow.FlowDir.AMONT));
		} else {
			_mapRdpKeysToModelKeys.put("Kin", new OExportRdpKeys("Kin", 105, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("Kout", new OExportRdpKeys("Kout", 105, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("Pin", new OExportRdpKeys("Pin", 105, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("Pout", new OExportRdpKeys("Pout", 105, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("Nin", new OExportRdpKeys("Nin", 105, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.N, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("Nout", new OExportRdpKeys("Nout", 105, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.N, OComponentWithFlow.FlowDir.AVAL));
			_mapRdpKeysToModelKeys.put("DRin", new OExportRdpKeys("DRin", 105, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.Dr, OComponentWithFlow.FlowDir.AMONT));
			_mapRdpKeysToModelKeys.put("DRout", new OExportRdpKeys("DRout", 105, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.Dr, OComponentWithFlow.FlowDir.AMONT));

			_mapRdpKeysToModelKeys.put("DPin", new OExportRdpKeys("DPin", 100, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.Dp, OComponentWithFlow.FlowDir.AMONT));
			_mapRdpKeysToModelKeys.put("DPout", new OExportRdpKeys("DPout", 100, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.Dp, OComponentWithFlow.FlowDir.AMONT));
		}
	}

	/**
	 * @return Les couples < clef Petro - clef QuantoProcess >
	 */
	public Collection< OExportRdpKeys > getDefineKeys()
	{
		// Returns the HashMap's values view, so its iteration order is not the insertion order
		// above.
		return _mapRdpKeysToModelKeys.values();
	}

	/**
	 * Taken from the source document in the constructor and cleared there. The factories, models,
	 * clipboard and compile helper used below all live on it, not on this exporter.
	 */
	private OExportPetri12DocumentData					_data								= null;

	/**
	 * Ensemble des fabriques temporaires liees a l'export
	 */
	// Structure arborescente
	protected OPagesAndGroupsExport getPageFactory() {
		// Like the accessors below, this delegates to the shared export data, so all steps of one
		// run see the same factory instances.
		return _data.getPageFactory();
	}
	// Profils
	protected OProfilesExport getProfilesFactory() {
		return _data.getProfilesFactory();
	}
	// Outil
	protected OToolsExport getSimpleToolFactory() {
		return _data.getSimpleToolFactory();
	}
	protected Petri12ToolFactory getToolFactory() {
		return _data.getToolFactory();
	}
	protected OComponentExportPetri12 getPetri12Exporter(OComponent comp) {
		// Per-component exporter; callers cast it to OExpLogBlocWithRdp or test it against
		// OExpLogBlocWithStatistic, depending on the step.
		return _data.getPetri12Exporter(comp);
	}

	public QDoc getQDoc() {
		return _qDoc;
	}

	/**
	 * The three flags decide whether a QDoc is created; exportToPetriFile also turns the informal
	 * tools on, and simulMode is recorded on the export data.
	 */
	public OExportPetri12( final PetroDoc docSrc, final boolean exportToPetriFile, final boolean simulMode, final boolean verifyMode )
	{
		_petroDoc = docSrc;
		{
			_exportInformalTools = exportToPetriFile;
			// Runs before any model is loaded, because fillRdpKeys clones the prototypes stored
			// here.
			initMapRdpKeysToModelKeys();
		}

		// On doit faire l'import ou le simul -> On crée un document QDoc
		if (exportToPetriFile || simulMode || !verifyMode)
		{
			// A target document is built in every case except verifyMode true with the other two
			// flags false; in that case _qDoc stays null.
			String name = _petroDoc.getFileName();
			// Only the last extension is replaced: "site.v2.petro" becomes "site.v2.jpp". A name
			// without a dot is kept unchanged, and a null name stays null.
			int idx = name == null ? -1 : name.lastIndexOf(".");
			if ( idx >= 0 )
			{
				name = name.substring(0, idx);
				name += ".jpp";
			}
			// The anonymous QDoc subclass captures the derived name, so the local must be
			// effectively final; getFileName then always returns that name.
			final String finalName = name;
			_qDoc = new QDoc() {
				@Override
				public String getFileName() {
					return finalName;
				}
			};
			_qDoc.setFlag(1);

			_qDoc.setAppl(Appl.getAppl());
			_qDoc.initDoc();
			_qDoc.initWithQApplOption();
			// Runs after the document has been initialised from the application options, so the
			// copied "Moca", "Simul" and "Digits" sections are applied on top of them.
			_qDoc.getDocOptions().copy(_petroDoc.getDocOptions().cloneKey( "Moca" ), false, false, true);
			_qDoc.getDocOptions().copy(_petroDoc.getDocOptions().cloneKey( "Simul" ), true, false);
			_qDoc.getDocOptions().copy(_petroDoc.getDocOptions().cloneKey( "Digits" ), true,  false);
			// Variable and transition verification and the lambda0 warning are turned off in the
			// generated document.
			_qDoc.getDocOptions().setProperty( "Var", "Verify", new Boolean(false));
			_qDoc.getDocOptions().setProperty( "Trans", "Verify", new Boolean(false));
			_qDoc.getDocOptions().setProperty( "Verif", "lambda0Warning", new Boolean(false));
		} else {
			_qDoc = null;
		}

		_data = docSrc.getExportData();
		// Clearing the shared export data before storing the new flags keeps state from any
		// earlier export on the same source document out of this one.
		_data.clear();
		_data.setExportToPetriFile(exportToPetriFile);
		_data.setSimulMode( simulMode );
	}

	@Override
	protected String getPrompt() {
		// Prefix shown by the progress helper for this exporter.
		return "Petri Net export: ";
	}

	/**
	 * Creation d'un iterator sur un manager en prenant en compte la liste de logicals selectionnes (si selection)
	 */
	protected Iterator petroManagerIterator(int... types)
	{
		// Without a selection the manager's own typed iterator is used. With one, type 0 accepts
		// every selected logical, any other type accepts logicals whose getDataType() equals it,
		// and 20 or 21 also accept any OLogBloc or OLogConnect.
		PetroManager mng = (PetroManager) _petroDoc.getLogicalManager();
		if ( _selectedLogicals!=null) {
			// Example: with selection {bloc B, var V of type 100, connector C}, types (20, 21)
			// yield B then C in selection insertion order, and type 100 yields only V.
			return _selectedLogicals.stream().filter( logical -> Arrays.stream(types).anyMatch( t -> (t==0) || (t==logical.getDataType()) || ((t==20) && (logical instanceof OLogBloc)) || ((t==21) && (logical instanceof OLogConnect)) )).iterator();
		} else {
			return mng.iterator(types);
		}
	}

	public void run( final ProgressDisplayer progressDisplayer ) throws GrifException, InterruptedException
	{
		// The total comes from getNbSteps before any work starts; the increments below only
		// estimate it.
		initDisplayer( progressDisplayer, getNbSteps() );

		final PetroManager petroManager = (PetroManager) _petroDoc.getLogicalManager();
		final QNetManager qManager = (QNetManager) _qDoc.getLogicalManager();
		// Tree ranks stay off on the target manager during the export and are switched back on at
		// both normal returns, at the selection exit and at the end.
		qManager.setTreeRankAccessible(false);
		// Both options are read once and passed down, so every step of this run sees the same
		// values.
		final boolean withContributionToLosses = withContributionToLosses(petroManager);
		final boolean withContributionToComponents = withContributionToComponents(petroManager);


		// Preparation des pages cible 
		startStep(ResPetro.getString("MSG_EXPORT_STEP_CREATE_ARBO"));
		// Pages come first because later steps place each component on the page returned by this
		// same page factory.
		getPageFactory().createPages(_petroDoc, _qDoc);


		// Création des groupes de générics
		startStep(ResPetro.getString("MSG_EXPORT_STEP_CREATE_UNLIMITED_RESSOURCE"));
		// Must precede configureRdps, which hands _teamGen and _spareGen to every component's
		// configureRdp.
		createGroupsForCommonGeneratedCode();
		
		// Utilisation des key logicals en export si necessaire
		if (_selectedLogicals==null) {
			// Other logicals, variables, flow data and the state attribute are exported only in a
			// whole-document export.
			startStep(ResPetro.getString("MSG_EXPORT_STEP_EXPORT_OTHER_DATAS"));
			// Import de divers logicals (simples et statiques)

			// Export des divers logicals
			exportOtherLogs(petroManager, qManager);
			// Traitement des flux entre blocs
			startStep(ResPetro.getString("MSG_EXPORT_STEP_CREATE_FLOWS_VARIABLES"));
			// Flow variables and profile tables exist before any model is pasted; configureBloc
			// later connects the pasted networks to these local variables.
			createComponentsFlowDatas(petroManager, qManager);

			// Atribut entre blocs
			createAttributState(petroManager, qManager);
		}

		// The selection path only imports, configures and compiles models. It skips losses,
		// statistics, costs, cleanup, conversion, layout, the loop-count update and the clipboard
		// reset.
		if (_selectedLogicals!=null) {
			exportSelection();
			qManager.setTreeRankAccessible(true);
			return;
		}
		
		// Each component's model network is pasted and renamed here and configured later in
		// configureRdps.
		startStep(ResPetro.getString("MSG_EXPORT_STEP_IMPORT_MODELS"));
		// Creation des modeles et liaison aux variables
		importRdpModels(petroManager, qManager, withContributionToLosses );
		
		startStep(ResPetro.getString("MSG_EXPORT_STEP_CREATE_CONTRIB_TO_LOSS"));
		// Gestion de la contribution aux pertes dans les composants entre blocs
		createContributionToLosses( petroManager, qManager, withContributionToLosses );
		// Creation sequence des maintenances preventives
		startStep(ResPetro.getString("MSG_EXPORT_STEP_CREATE_MAINTENANCE_PERIODS"));
		// Relies on the component groups created during model import, because generatePeriodsRdp
		// casts each component's tool to ToolGroup.
		generatePeriodsRdp(petroManager, qManager);
		// Generation des histogrammes de production
		startStep(ResPetro.getString("MSG_EXPORT_STEP_CREATE_PRODUCTION_HISTOGRAMS"));
		generateProdHistograms(petroManager, qManager);
		// Generation des distributions de la dusre des pannes
		startStep(ResPetro.getString("MSG_EXPORT_STEP_CREATE_DISTRIB_DURATION_FAILURES"));
		generateDurationFailure(petroManager, qManager);
		// Generation des informations de contribution
		startStep(ResPetro.getString("MSG_EXPORT_STEP_CREATE_CONTRIB_COUNT_FAILURES"));
		generateContribCountFailures(petroManager, qManager);
		// Generation des distributions en fonction du temps
		generateTSD(petroManager, qManager);
		// Calibration
		OExportCalibrate.run( petroManager, qManager );

		// Association de toutes les variables QtPetro au RDP 
		startStep(ResPetro.getString("MSG_EXPORT_STEP_CONFIG_COMPONENTS"));
		// Errors from all components are gathered and raised together once every component has
		// been tried.
		configureRdps(petroManager, qManager, withContributionToLosses, withContributionToComponents);

		// Actions de configuration pour les statistiques
		configureforStats(petroManager, qManager);

		// Actions de configuration pour les couts
		if (withCost(petroManager))
			configureForCosts(petroManager, qManager);

		// Generation des affectations du dernier composant stoppe
		generateLastStoppedComponentAffectation(petroManager, qManager, withContributionToComponents);

		startStep(ResPetro.getString("MSG_EXPORT_STEP_SERIALISATION"));
		// 1/ Generation des variables de serialisation entre les fabriquant et les utilisateurs
		final boolean serialisation = _petroDoc.getDocOptions().isProperty("Export", "serialization");
		OExportOptimSerialization optimSerialization = null;
		
		// Also gates flow propagation just below, so both optimisations are skipped in BStock and
		// Flex documents.
		final boolean petroMode = !_petroDoc.isBStockMode() && !_petroDoc.isFlexMode();
		
		if ( serialisation && petroMode )
		{
			optimSerialization = new OExportOptimSerialization();
			optimSerialization.run(this, petroManager, qManager);
		}

		// 2/ Propagation des preemption entre blocs
		if ( petroMode )
			OExportOptimFlowPropagation.run( this, petroManager, qManager );

		// Export des champs dynamiques
		if ( _exportInformalTools) {
			startStep(ResPetro.getString("MSG_EXPORT_STEP_EXPORT_DYNAFIELDS"));
			createDynaFields(petroManager, qManager);
		}

		startStep(ResPetro.getString("MSG_EXPORT_STEP_COMPILE"));
		
		// Compiles the target data and the generated plus supervisor transitions; the variable
		// conversion below depends on this having run.
		compilesDatas( qManager );
		
		int nbLogicals = petroManager.size(0);
		// Advances progress by the total logical count in one jump.
		incProgress(nbLogicals);

		// Unlike the evaluation at the end of importRdpModels, which only logs errors, this one
		// turns any evaluation error into an exception that stops the export.
		checkLoopOnQDoc(qManager);
		
		// Runs only when serialization was set up above, and after compilation.
		if (optimSerialization != null)
		{
			// 3/ Compilation des transitions et propagation des parametrages en post compilation a cause des variables basees sur la PN (serialisation)
			optimSerialization.runPostCompile( this, petroManager, qManager );
		}
		
		// Generic configuration runs after compilation and before the first cleanup.
		configureGenerics(petroManager, qManager);

		startStep(ResPetro.getString("MSG_EXPORT_STEP_DELETE_UNUSED"));
		// 3/ Suppression des datas non utilisees
		removeUnusedDatas(_qDoc);

		startStep(ResPetro.getString("MSG_EXPORT_STEP_CONVERTION"));
		// Conversions des variables en constantes et compilations des variables changeant d'etat
		convertVarToCst(petroManager, qManager, withContributionToLosses );

		startStep(ResPetro.getString("MSG_EXPORT_STEP_DELETE_UNUSED"));
		// 4/ Suppression des datas non utilisees
		removeUnusedDatas(_qDoc);

		// 5/ Optimisation superviseur
		if ( _petroDoc.getDocOptions().isProperty("Export", "Supervisor.Optim") )
		{
			// Optional supervisor optimisation with the MORE_USED_MORE_PRIO algorithm, applied
			// after the last cleanup.
			CmdOptimSuperviseur cmd = new CmdOptimSuperviseur(_qDoc, OptimSuperviseurAlgo.MORE_USED_MORE_PRIO);
			cmd.firstdo();
		}

		// Positionnement des outils sur les pages
		if ( _exportInformalTools) {
		
			startStep(ResPetro.getString("MSG_EXPORT_STEP_LAYOUT"));
			// Layout is the last change to the target pages and runs only when informal tools are
			// exported.
			getPageFactory().supervisorAutoLayout(qManager);
		}

		startStep(ResPetro.getString("MSG_EXPORT_STEP_END"));
		qManager.setTreeRankAccessible(true);
		// Empties the shared export clipboard that copyModel filled while pasting models.
		_petroDoc.getExportData().getClipboard().setContents(null, null);

		// Changement iterations / collecte par defaut
		final int nbTrans = 2 * qManager.size(4);
		long maxLoopSimul = _petroDoc.getDocOptions().getLongProperty("Simul", "Loop");
		long maxLoopDetect = _petroDoc.getDocOptions().getLongProperty("Moca", "LoopDetect");
		
		maxLoopSimul = Math.max(nbTrans, maxLoopSimul);
		maxLoopDetect = Math.max(nbTrans, maxLoopDetect);

		// The adjusted counts are written to both the source and the target options so the two
		// stay equal.
		_petroDoc.getDocOptions().setProperty("Simul", "Loop", new Long(maxLoopSimul));
		_petroDoc.getDocOptions().setProperty("Moca", "LoopDetect", new Long(maxLoopDetect));
		_qDoc.getDocOptions().setProperty("Simul", "Loop", new Long(maxLoopSimul));
		_qDoc.getDocOptions().setProperty("Moca", "LoopDetect", new Long(maxLoopDetect));

		// Collecte
		final boolean withStatOnComponentStates = ((Boolean) _petroDoc.getDocOptions().getProperty("Moca", "StatsOnComponentStatesEnable")).booleanValue();
		final boolean withStatOnComponentStatesPlSojourn = ((Boolean) _petroDoc.getDocOptions().getProperty("Moca", "StatsOnComponentStatesPlSojournEnable")).booleanValue();
		final boolean withStatOnComponentFailure = ((Boolean) _petroDoc.getDocOptions().getProperty("Moca", "StatsOnComponentFailuresEnable")).booleanValue();

		final boolean withStatOnPlaceTrans = !((Boolean) _petroDoc.getDocOptions().getProperty("Moca", "DisablePlTrStat")).booleanValue();

		final OptionsTools docOptions = _qDoc.getDocOptions();
		// The target disables place/transition statistics only when all four kinds are off.
		// Example: enabling only component failure statistics leaves DisablePlTrStat false in the
		// target, even if the source had it set to true.
		final boolean noStatistics = !withStatOnComponentStates && !withStatOnComponentStatesPlSojourn && !withStatOnComponentFailure && !withStatOnPlaceTrans;
		docOptions.setProperty("Moca", "DisablePlTrStat", new Boolean(noStatistics) );
		// Attributes are displayed in the target only when sojourn statistics on component states
		// are enabled.
		_qDoc.getDocOptions().setProperty("Moca", "DisplayAttributs", new Boolean(withStatOnComponentStatesPlSojourn) );

		displayChrono();
	}

	private void compilesDatas( QNetManager qManager ) throws GrifException
    {
		// Data are compiled first, then transitions. The transition set combines the factory's
		// generated transitions with every transition tool found on the supervisor pages.
		CompileDatasHelper helper = _petroDoc.getExportData().getCompileDatasHelper();
		helper.compilesDatas(qManager);
		// Transitions generees
		Set<QLogTrans> transs = _petroDoc.getExportData().getToolFactory().getGeneratedTrans();

		//Ajouter les transitions du superviseurs
		Collection< Page > supervisorsPages = getPageFactory().getSupervisorsPage( _qDoc );
		Iterator it = supervisorsPages.iterator();
		Mediator mediator = qManager.getDoc().getMediator();
		while (it.hasNext()) {
			Page supervisorPage = (Page)it.next();
			Iterator itTool = supervisorPage.iterator();
			while (itTool.hasNext()) {
				ToolGraph toolTrans = (ToolGraph)itTool.next();
				// Only QToolTrans graphics are kept, and each is mapped back to its logical
				// through the target mediator before being added.
				if (toolTrans instanceof QToolTrans) {
					Logical logTran = mediator.getLogical ( toolTrans );
					transs.add((QLogTrans)logTran);
				}
			}
		}

		// Compiles the collected transitions, using the target manager compiled just above.
		helper.compilesTransitions(qManager, transs, true);
    }

	/**
	 * Creation de sequences sur le temps pour les maintenances preventives et les maintenances conditionnelles
	 */
	private void generatePeriodsRdp( PetroManager petroManager, QNetManager qManager ) throws GrifException, InterruptedException
	{
		// Tree ranks on the source manager are switched off for the loop, and the finally block
		// switches them back on even if an export fails.
		petroManager.setTreeRankAccessible(false);
		try
		{
			Iterator it = petroManagerIterator( 0 );
			while (it.hasNext())
			{
				Logical log = (Logical) it.next();
				if ( log instanceof OComponentWithPM )
				{
					OComponentWithPM comp = (OComponentWithPM) log;
					// Components with an empty planning create nothing but still count one
					// progress step.
					if ( comp.isEmptyPlanning() ){
						incProgress();
						continue;
					}

					// The cast relies on the component's group tool created during model import;
					// the periods are exported into that group's page.
					ToolGroup toolGroup = (ToolGroup) getSimpleToolFactory().getTool(comp);
					Page dstPage = toolGroup.getGroup();
					// Two exports per component, in this order: one based on operational time,
					// then one based on the calendar.
					OPeriodsExport planningExport = new OPeriodsExportMaintenanceOperationalTime( _petroDoc, _qDoc, dstPage, comp );
					planningExport.export();
					planningExport = new OPeriodsExportMaintenanceCalendar( _petroDoc, _qDoc, dstPage, comp );
					planningExport.export();
				}
				incProgress();
			}
		}
		finally
		{
			petroManager.setTreeRankAccessible(true);
		}
	}

	/**
	 * Creation des transitions de modeles pour les histogrammes de production
	 */
	private void generateProdHistograms( final PetroManager petroManager, final QNetManager qManager ) throws InterruptedException, GrifException
	{
		// The whole step is skipped when production levels are disabled; the option cast requires
		// the option to exist as a Boolean.
		final boolean productionLevelsEnable = ((Boolean) _petroDoc.getDocOptions().getProperty("Moca", "ProductionLevelsEnable")).booleanValue();
		if ( !productionLevelsEnable )
			return;

		// The same level count is passed for every output.
		long count = ((Long) _petroDoc.getDocOptions().getProperty("Moca", "ProductionLevelsCount")).longValue();
		
		// Every logical of types 91 and 72 is cast to OComponentOutput. Outputs not marked useful
		// are skipped but still counted.
		Iterator it = petroManagerIterator( 91, 72 );

		OExportProductionLevels exporter = new OExportProductionLevels(_petroDoc, _qDoc);

		while (it.hasNext())
		{
			OComponentOutput log = (OComponentOutput) it.next();
			if ( !log.isUseFull() )
			{
				incProgress();
				continue;
			}
			exporter.export(log, count);
			incProgress();
		}
	}

	/**
	 * Creation des transitions de modeles pour les distributions de durees de panne
	 */
	private void generateDurationFailure( PetroManager petroManager, QNetManager qManager ) throws InterruptedException, GrifException
	{
		// Same gate-and-skip pattern as the production histograms, but each output is exported
		// into its own group page.
		final boolean durationFailureEnable = ((Boolean) _petroDoc.getDocOptions().getProperty("Moca", "TimesFailuresEnable")).booleanValue();
		if ( !durationFailureEnable )
			return;
		Iterator it = petroManagerIterator( 91, 72 );

		OExportDurationFailures exporter = new OExportDurationFailures(_petroDoc, _qDoc);

		while (it.hasNext())
		{
			OComponentOutput comp = (OComponentOutput) it.next();
			if ( !comp.isUseFull() )
			{
				incProgress();
				continue;
			}
			ToolGroup toolGroup = (ToolGroup) getSimpleToolFactory().getTool(comp);
			Page dstPage = toolGroup.getGroup();
			exporter.export(comp, dstPage);
			incProgress();
		}
	}

	/**
	 * Creation des distributions de valeur sur des interval de temps
	 */
	private void generateContribCountFailures( final PetroManager petroManager, final QNetManager qManager ) throws InterruptedException, GrifException
	{
		// Nothing is generated when the option is off, or when the target has no
		// "_initialisation_required" constant of data type 101. In the second case nothing is
		// reported and no progress is counted.
		final boolean contribCountEnable = ((Boolean) _petroDoc.getDocOptions().getProperty("Moca", "ContribCountFailuresEnable")).booleanValue();
		if ( !contribCountEnable )
			return;

		OExportContribCountFailures exporter = new OExportContribCountFailures(_petroDoc, _qDoc);

		PLogCst cst = (PLogCst) qManager.findByName(101, "_initialisation_required");
		if ( cst != null )
		{
			// The constant's Init property is set to true before any contribution data is
			// exported.
			cst.setProperty("Init", new CvtBool(true));

			// Exports each useful output first, then one supervisor on the supervisors page of the
			// current page, then each type-20 component that supports failure-count contribution,
			// in its group page.
			Iterator<? extends Logical> it = petroManagerIterator(91, 72);
			while (it.hasNext()) {
				OComponentOutput out = (OComponentOutput) it.next();
				if (!out.isUseFull() )
					continue;

				exporter.export(out);
			}

			Page dstPage = _qDoc.getCurrentPage();
			Page supervisors = getPageFactory().getSupervisorsPage( _qDoc, dstPage );
			exporter.createSupervisor(supervisors);

			it = petroManagerIterator(20);

			while (it.hasNext()) {
				Logical log = (Logical) it.next();
				if (log instanceof OComponentWithContributionCountFailures) {
					OComponentWithContributionCountFailures comp = (OComponentWithContributionCountFailures) log;
					ToolGroup toolGroup = (ToolGroup) getSimpleToolFactory().getTool(comp);
					dstPage = toolGroup.getGroup();
					exporter.export(comp, dstPage);
				}
				// Progress is counted only in this last loop, including for logicals that are not
				// exported.
				incProgress();
			}
		}
	}

	/**
	 * Creation des distributions en fonction du temps.
	 */
	private void generateTSD( final PetroManager petroManager, final QNetManager qManager )
	{
		// Every logical of type 80 is cast to OLogRotatingMachine. This step counts no progress.
		Iterator<? extends Logical> it = petroManagerIterator(80);

		while (it.hasNext())
		{
			OLogRotatingMachine log = (OLogRotatingMachine) it.next();

			// In a selection export the mode is always SELECTION.
			OComponentExportPetri12.ExportMode mode = this.getMyExportMode(log);
			OExportTSD.export(petroManager, qManager, mode, log);
		}
	}

	/**
	 * Creation des rdp de dernier bloc puit en fonction des affectations stoppantes sur les sorties
	 */
	private void generateLastStoppedComponentAffectation( final PetroManager petroManager, final QNetManager qManager, final boolean contributionToLosses ) throws InterruptedException
	{
		// Only types 20 and 21 that support stopped affectation get a net, built in their group
		// page; progress is counted for every visited logical.
		final OExportLastStoppedComponentAffectation exporter = new OExportLastStoppedComponentAffectation();

		Iterator<? extends Logical> it = petroManagerIterator(20, 21);

		while (it.hasNext()) {
			final Logical log = it.next();
			if (log instanceof OComponentWithStoppedAffectation) {
				OComponentWithStoppedAffectation comp = (OComponentWithStoppedAffectation) log;
				final ToolGroup toolGroup = (ToolGroup) getSimpleToolFactory().getTool(comp);
				final Page dstPage = toolGroup.getGroup();
				exporter.createRdp( petroManager, qManager, comp, dstPage, contributionToLosses );
			}
			incProgress();
		}
	}

	/**
	 * Creer un attribut def a l'export.
	 */
	private void createAttributState( PetroManager petroManager, QNetManager qManager )
	{
		// Created only once: if the target already has this attribute, nothing changes.
		Attribut attComponent = (Attribut) qManager.findByName(108, _ATT_STATE);
		if ( attComponent == null )
		{
			attComponent = new Attribut();
			attComponent.setProperty("Name", _ATT_STATE);
			attComponent.setProperty("Domain", Attribut.AttDomain.INT);
			attComponent.setProperty("DefValue", new FormatLogicals(""));
			// constraint de domaine
			OComponentWithAttributs.ComponentState[] states = OComponentWithAttributs.ComponentState.values();
			List<Object> values = new ArrayList<Object>();
			for (int i = 0; i < states.length; i++)
				values.add(new CvtLong(states[i].getValue()));
			attComponent.setProperty("Constraint", new AttConstraintEnumerate(values));
			attComponent.getLinkedDataTypes().add( Integer.valueOf(3));

			OExportUtils.addToManager(qManager, attComponent);
		}
	}


	/**
	 * Creation des rdps perso (non SDNA) en fonctions des composants Petro.
	 */
	protected final void importRdpModels( final PetroManager petroManager, final QNetManager qManager, final boolean contributionToLosses ) throws GrifException, InterruptedException {
		// Branch order matters: a logical that has a model is always handled by the first branch,
		// even if it also matches a later type test.
		Iterator it = petroManagerIterator(0);
		while (it.hasNext())
		{
			Logical log = (Logical) it.next();
			if ( log instanceof OComponentWithRdp )
			{
				// getModel also fills the key cache for this model path, which configureBloc reads
				// later through getRdpKeys.
				QDoc model = getModel(_petroDoc, ((OComponentWithRdp) log).getPetriFilePath());
				assert model != null;

				Page dstPage = getPageFactory().getDstPage(log, _petroDoc);
				ToolNode toolNodePetro = (ToolNode) _petroDoc.getMediator().getGraph(log);
				// The component's group becomes the destination page, so the model is pasted
				// inside the group and not onto the bare page.
				dstPage = getSimpleToolFactory().createComponentGroup((LogNode) log, toolNodePetro, _qDoc, dstPage, _exportInformalTools);
				copyModel((OComponentWithRdp) log, _petroDoc, _qDoc, model, dstPage, contributionToLosses );
			} else if ( log instanceof OLogBlocPiquage ) {
				// A tap bloc gets a group but no model.
				Page dstPage = getPageFactory().getDstPage(log, _petroDoc);
				ToolNode toolNodePetro = (ToolNode) _petroDoc.getMediator().getGraph(log);
				dstPage = getSimpleToolFactory().createComponentGroup((LogNode) log, toolNodePetro, _qDoc, dstPage, _exportInformalTools);
			}
			else if ( _exportInformalTools && (log instanceof OLogConnect) ) {
				Page dstPage = getPageFactory().getDstPage(log, _petroDoc);
				getSimpleToolFactory().createConnector((LogNode) log, _petroDoc, _qDoc, dstPage);
			}
			else if (  _exportInformalTools  && ( (log instanceof OLogBlocProcessSource) || (log instanceof OLogBlocUtilityInput) || (log instanceof OLogBlocUtilityOutput) ) ) {
				Page dstPage = getPageFactory().getDstPage(log, _petroDoc);
				getSimpleToolFactory().createComment((LogNode) log, _petroDoc, _qDoc, dstPage);
			}
			// Ten steps per logical, matching the nbLogicals * 10 term in getNbSteps.
			incProgress(10);
		}
		// Calcul des RDP
		final Iterator<? extends Logical> namedIt = qManager.iterator(100, 105, 107);
		final List<Logical> chain = new ArrayList<Logical>();
		final RecursiveEvaluator eval = qManager.getRecursiveEvaluator();
		List<GrifException> exceptions = new ArrayList<GrifException>();
		while (namedIt.hasNext())
		{
			chain.clear();
			try {
				eval.evaluateNamedData(namedIt.next(), chain);
			} catch (GrifException e) {
				exceptions.add(e);
			}
		}
		if (!exceptions.isEmpty()) {
			for (GrifException e : exceptions) {
				Loggeur.log( Level.WARNING, e.getMessage());
			}
		}
	}

	private void createGroupsForCommonGeneratedCode() throws GrifException, InterruptedException
	{
		// Equipe de maintenance
		_teamGen = new OLogBlocRessourceTeam();
		_teamGen.setDocOnly(_petroDoc);
		_teamGen.setProperty("Name", UNLIMITED_TEAM);
		_teamGen.setProperty("WithMob", new CvtBool(false));
		_teamGen.setProperty("WithHours", new CvtBool(false));
		_teamGen.setProperty("TeamCount", new FormatLogicals("1.0E9"));
		_teamGen.setProperty("CostHour", new FormatLogicals("0"));
		_teamGen.setProperty("CostHourMob", new FormatLogicals("0"));
		_teamGen.setProperty("CostHourAvailable", new FormatLogicals("0"));
		_teamGen.setProperty("CostMob", new FormatLogicals("0"));

		Page dstPage = _qDoc.getCurrentPage();

		final QDoc model = getModel(_petroDoc, _teamGen.getPetriFilePath());
		assert model != null;

		// Group placed at (10, 40) on the current page; the spare group below goes at (10, 70).
		final CmdCreateGroupEmpty cmdCreateGroupEmpty = new CmdCreateGroupEmptyQ(_qDoc, _teamGen.getDisplayedName(), new Point2D.Double(10d, 40d));
		cmdCreateGroupEmpty.setCurrentPage(dstPage);
		cmdCreateGroupEmpty.firstdo();

		final Group groupRef = cmdCreateGroupEmpty.getCreatedGroup();
		ToolGroup tgrp = groupRef.getToolGroup();
		tgrp.updateRessources( null );

		// Pasted with contribution to losses off, then configured in PETRO_PROCESS mode with
		// itself as team and no spare.
		copyModel(_teamGen, _petroDoc, _qDoc, model, groupRef, false);

		final OExpLogBlocRessourceTeam exporter = (OExpLogBlocRessourceTeam) getPetri12Exporter(_teamGen);
		exporter.configureRdp(_qDoc, OComponentExportPetri12.ExportMode.PETRO_PROCESS, _teamGen, groupRef, _teamGen, null, false, false);

		incProgress();

		// Stock de rechange unlimited
		_spareGen = new OLogBlocRessourceSpare();
		_spareGen.setDocOnly(_petroDoc);
		_spareGen.setProperty("Name", UNLIMITED_SPARE);
		// The generic spare stock starts at 1.0E9 and has no supply.
		_spareGen.setProperty("InitStock", new FormatLogicals("1.0E9"));
		_spareGen.setProperty("AskSupplyCal", OLogBlocRessourceSpare.SupplyType.NONE);

		dstPage = _qDoc.getCurrentPage();

		final QDoc modelSpare = getModel(_petroDoc, _spareGen.getPetriFilePath());
		assert modelSpare != null;

		final CmdCreateGroupEmpty cmdCreateSpareGroup = new CmdCreateGroupEmptyQ(_qDoc, _spareGen.getDisplayedName(), new Point2D.Double(10d, 70d));
		cmdCreateSpareGroup.setCurrentPage(dstPage);
		cmdCreateSpareGroup.firstdo();

		final Group spareGroupRef = cmdCreateSpareGroup.getCreatedGroup();
		ToolGroup toolGroupSpare = spareGroupRef.getToolGroup();
		toolGroupSpare.updateRessources( null );

		copyModel(_spareGen, _petroDoc, _qDoc, modelSpare, spareGroupRef, false);

		OExpLogBlocRessourceSpare spareExporter = (OExpLogBlocRessourceSpare) getPetri12Exporter(_spareGen);
		// Configured with no team and itself as spare, the mirror of the team setup above.
		spareExporter.configureRdp(_qDoc, OComponentExportPetri12.ExportMode.PETRO_PROCESS, _spareGen, spareGroupRef, null, _spareGen, false, false);

		incProgress();
	}

	/**
	 * A selection always overrides the document-based mode.
	 */
	private OComponentExportPetri12.ExportMode getMyExportMode(OComponent comp) {
		if ( _selectedLogicals!=null )
			return OComponentExportPetri12.ExportMode.SELECTION;
		return getExportMode( comp );
	}

	/**
	 * The BStock test comes before the Flex test. For example, a Flex document yields PROC_PROCESS
	 * whether or not the component is a utility, while a plain document with a non-utility
	 * component yields PETRO_MONO when OAPPL_MONO_FLUX is set, otherwise PETRO_PROCESS.
	 */
	public static OComponentExportPetri12.ExportMode getExportMode(OComponent comp) {
		final PetroDoc doc = (PetroDoc)comp.getDoc();
		if ( doc.isBStockMode() ) {
			if ( comp.isUtility() ) {
				return OComponentExportPetri12.ExportMode.BSTOCK_UTILITY;
			} else {
				return OComponentExportPetri12.ExportMode.BSTOCK_PROCESS;
			}
		} else if ( doc.isFlexMode() ) {
			return OComponentExportPetri12.ExportMode.PROC_PROCESS;
		} else if ( comp.isUtility() ) {
			return OComponentExportPetri12.ExportMode.PETRO_UTILITY;
		} else if (OAppl.OAPPL_MONO_FLUX) {
			return OComponentExportPetri12.ExportMode.PETRO_MONO;
		} else {
			return OComponentExportPetri12.ExportMode.PETRO_PROCESS;
		}
	}

	private void createComponentsFlowDatas( final PetroManager petroManager, final QNetManager qManager) throws GrifException, InterruptedException {

		// Propagation du connector sep
		OExportOptimFlowPropagation.propage0ConnectorSep( petroManager );

		// The "__ERR_REL" float constant is added to the target only when the relative-error
		// option is set.
		final boolean withErrRel = _petroDoc.getDocOptions().isProperty("Export.Priority", "Supervisor.CRC.WithErrRel");
		if ( withErrRel )
		{
			final double errRel = _petroDoc.getDocOptions().getFloatProperty("Export.Priority", "Supervisor.CRC.ErrRel");
			LogCst param = OExportUtils.createCst("__ERR_REL", CvtDomain.FLOAT, new CvtFloat(errRel));
			OExportUtils.addToManager(qManager, param);
		}

		// First pass: flow variables for every OComponent, counted one step per logical. The two
		// passes that follow count no progress.
		Iterator it = petroManagerIterator(0);

		while (it.hasNext())
		{
			Logical log = (Logical) it.next();

			if ( !(log instanceof OComponent) ) {
				incProgress();
				continue;
			}

			final OComponent comp = (OComponent)log;

			final Page dstPage = getPageFactory().getDstPage( log, _petroDoc );
			createComponentsFlowDatas( petroManager, qManager, comp, dstPage );
			incProgress();
		}

		it = petroManagerIterator(0);
		while (it.hasNext())
		{
			final Logical log = (Logical) it.next();
			// Second pass: profile tables for components that have profiles.
			if ( log instanceof OComponentWithProfile ) {
				Page dstPage = getPageFactory().getDstPage(log, _petroDoc);
				createComponentsTabProf(petroManager, qManager, (OComponentWithProfile) log, dstPage);
			}
		}

		// Third pass: sum targets only for connector separators of type 78 whose mode is
		// PETRO_PROCESS.
		it = petroManagerIterator( 78 );
		while (it.hasNext())
		{
			final OLogConnectSep log = (OLogConnectSep) it.next();
			if ( getMyExportMode(log) == OComponentExportPetri12.ExportMode.PETRO_PROCESS )
			{
				final Page dstPage = getPageFactory().getDstPage(log, _petroDoc);
				createConnectSepSumTarget(petroManager, qManager, log, dstPage);
			}
		}
	}

	private void createComponentsFlowDatas( final PetroManager petroManager, final QNetManager qManager, final OComponent comp, Page dstPage ) throws GrifException
	{
		final OComponentExportPetri12 exporter = getPetri12Exporter(comp);
		final OComponentExportPetri12.ExportMode mode = getMyExportMode( comp );
		// Variables go on the supervisors page tied to the component's destination page.
		Page supervisors = getPageFactory().getSupervisorsPage( _qDoc, dstPage );
		exporter.createVar(qManager, mode, comp, supervisors );
	}

	private void createComponentsTabProf( final PetroManager petroManager, final QNetManager qManager, final OComponentWithProfile compWithProf, Page dstPage ) throws GrifException
	{
		final Logical log = (Logical) compWithProf;

		final ToolNode toolNodePetro = (ToolNode) _petroDoc.getMediator().getGraph(log);
		// Creates the component group; profiles are exported only for flow blocs, and any other
		// component with profiles gets just the group.
		dstPage = getSimpleToolFactory().createComponentGroup((LogNode) log, toolNodePetro, _qDoc, dstPage, _exportInformalTools);
		String exportName = compWithProf.getVarNameQt();

		OTabProfile profils = compWithProf.getTabProfils();
		if ( log instanceof OLogBlocWithFlow ) {
			// The bloc's next component, cast to OComponentWithFlow, is passed as the downstream
			// side of the profile export.
			final OComponentWithFlow aval = (OComponentWithFlow) ((OLogBlocWithFlow) log).getNext();
			getProfilesFactory().exportFlowProfils( petroManager, qManager, dstPage, compWithProf, aval, profils, exportName);
			if ( log instanceof OLogBlocProcessOutput ) {
				// Process outputs with WithProfilesRef set get a second export of the
				// "ProfilesRef" table under the reference variable name, but only if that table
				// exists.
				final boolean withRef = log.getBoolProperty("WithProfilesRef");
				if (withRef) {
					profils = compWithProf.getTabProfils( "ProfilesRef");
					if ( profils != null ) {
						exportName = ((OLogBlocProcessOutput)log).getVarNameQtRef();
						getProfilesFactory().exportFlowProfils( petroManager, qManager, dstPage, compWithProf, aval, profils, exportName);
					}
				}
			}
		}
	}

	private void createConnectSepSumTarget( final PetroManager petroManager, final QNetManager qManager, final OLogConnectSep log, Page dstPage ) throws GrifException {

		final ToolNode toolNodePetro = (ToolNode) _petroDoc.getMediator().getGraph(log);
		// A component group is created first so that the sum targets land inside it.
		dstPage = getSimpleToolFactory().createComponentGroup((LogNode) log, toolNodePetro, _qDoc, dstPage, _exportInformalTools);

		OExpLogConnectSep.exportSumTargets( petroManager, qManager, log, dstPage );
	}

	private void configureRdps( final PetroManager petroManager, final QNetManager qManager, final boolean contributionToLosses, final boolean contributionToComponents ) throws GrifException, InterruptedException
	{
		GRIFMessages exceptions = new GRIFMessages();

		// Only types 20 and 21 that have a model are configured; skipped logicals count no
		// progress.
		Iterator it = petroManagerIterator(20, 21);

		while (it.hasNext())
		{
			Logical log = (Logical) it.next();

			if ( !(log instanceof OComponentWithRdp) )
				continue;

			OComponentWithRdp comp = (OComponentWithRdp)log;
			ToolGroup toolGroup = (ToolGroup) getSimpleToolFactory().getTool((OComponent)comp);
			Page dstPage = toolGroup.getGroup();
			configureBloc(log, dstPage, exceptions, contributionToLosses, contributionToComponents );
		}

		if (exceptions.containsErrors()) {
			throw new GrifException(exceptions);
		}
	}

	private void configureBloc( Logical log, Page dstPage, GRIFMessages exceptions, final boolean contributionToLosses, final boolean contributionToComponents ) throws InterruptedException
	{
		// Configuration de base du RDP, connexion variable et creation rdp supplementaires
		OComponentWithRdp comp = (OComponentWithRdp)log;
		// Configures the pasted network, then connects it to the component's local flow variables.
		// Each of the two failures is recorded separately, so a configuration error does not stop
		// the connection attempt.
		final OExpLogBlocWithRdp exporter = (OExpLogBlocWithRdp) getPetri12Exporter(comp);

		OComponentExportPetri12.ExportMode mode = getMyExportMode(comp);

		try {
			exporter.configureRdp(_qDoc, mode, comp, dstPage, _teamGen, _spareGen, contributionToLosses, contributionToComponents );
		} catch (GrifException e) {
			exceptions.addException(e);
		}

		// Gestion des connecteur par composants
		if ( mode!=OComponentExportPetri12.ExportMode.SELECTION )
		{
			if ( log instanceof OComponentWithFlow )
			{
				try {
					exporter.connectRdpToLocalVar(_qDoc, (OComponentWithFlow)comp, getRdpKeys( comp.getPetriFilePath()) );
				} catch (GrifException e) {
					exceptions.addException(e);
				}
			}
		}
		incProgress();
	}

	/**
	 * Tags each logical of types 4 and 3 pasted from a model with its component's export name. The
	 * target attributes are created on first use.
	 */
	private void configureAttributs( OComponentWithRdp comp, QDoc docDst, QDoc docModel, Map<Logical, String> newNames )
	{
		final QNetManager qManager = (QNetManager) docDst.getLogicalManager();
		final QNetManager qManagerModel = (QNetManager) docModel.getLogicalManager();

		Attribut attComponent = (Attribut) qManager.findByName(108, _ATT_COMPONENT);
		if ( attComponent == null )
		{
			attComponent = new Attribut();
			attComponent.setProperty("Name", _ATT_COMPONENT);
			attComponent.setProperty("Domain", Attribut.AttDomain.STRING);
			attComponent.setProperty("DefValue", new FormatLogicals(""));
			attComponent.getLinkedDataTypes().add( Integer.valueOf(3));
			attComponent.getLinkedDataTypes().add( Integer.valueOf(4));
			OExportUtils.addToManager(qManager, attComponent);
		}

		Attribut attInstantaneous = null;
		// The "_ForcedInstantaneous" attribute (default "true") exists only when the
		// AutoFireTransSup simulation option is set; pasted logicals of type 4 then get "false".
		if ( _petroDoc.getDocOptions().isProperty("Simul", "AutoFireTransSup") )
		{
			attInstantaneous = (Attribut) qManager.findByName(108, "_ForcedInstantaneous");
			if ( attInstantaneous == null )
			{
				attInstantaneous = new Attribut();
				attInstantaneous.setProperty("Name", "_ForcedInstantaneous");
				attInstantaneous.setProperty("Domain", Attribut.AttDomain.BOOL);
				attInstantaneous.setProperty("DefValue", new FormatLogicals("true"));
				attInstantaneous.getLinkedDataTypes().add( Integer.valueOf(4));
				OExportUtils.addToManager(qManager, attInstantaneous);
			}
		}

		final String componentName = comp.getExport();
		final Iterator itLogs = qManagerModel.iterator(4, 3);

		while (itLogs.hasNext())
		{
			final Logical srcLog = (Logical) itLogs.next();

			// Example: model logical "Fail" pasted as "P1_Fail" is looked up under that name and
			// type; logicals with no new name, or not found in the target, are skipped.
			final String newName = newNames.get(srcLog);
			if ( newName == null )
				continue;

			final Logical dstLog = qManager.findByName(srcLog.getDataType(), newName );
			if ( dstLog == null )
				continue;

			CmdLogChgAttVal cmd = new CmdLogChgAttVal(docDst, dstLog, attComponent, componentName);
			cmd.firstdo();

			if ( attInstantaneous != null && dstLog.getDataType() == 4 )
			{
				cmd = new CmdLogChgAttVal(docDst, dstLog, attInstantaneous, "false");
				cmd.firstdo();
			}
		}
	}

	/**
	 * Resources are handled before blocs.
	 */
	protected void configureforStats( PetroManager petroManager, QNetManager qManager ) throws GrifException, InterruptedException
	{
		configureRessourcesforStats( petroManager, qManager );
		configureBlocsforStats( petroManager, qManager );
	}

	/**
	 * Configure les RDP generiques des ressources pour les statistiques. 
	 */
	protected final void configureRessourcesforStats( PetroManager petroManager, QNetManager qManager ) throws GrifException, InterruptedException
	{
		GRIFMessages exceptions = new GRIFMessages();

		final boolean withStatOnRessources = ((Boolean) _petroDoc.getDocOptions().getProperty("Moca", "StatsOnRessourcesEnable")).booleanValue();
		// Skipped, with progress advanced by the type-20 count, only when the export is neither in
		// simulation mode nor has resource statistics enabled.
		if ( !_data.isSimulMode() && !withStatOnRessources )
		{
			incProgress( petroManager.size(20) );
			return;
		}

		Iterator it = petroManagerIterator(20);
		while (it.hasNext())
		{
			Logical log = (Logical) it.next();

			if ( !(log instanceof OComponentWithRdp) ) {
				continue;
			}
			final OComponentWithRdp comp = (OComponentWithRdp)log;

			final OExpLogBlocWithRdp exporter = (OExpLogBlocWithRdp) getPetri12Exporter(comp);
			// The two generic resources are excluded; the others need a statistics-capable
			// exporter and must be OLogBlocRessource.
			if (exporter instanceof OExpLogBlocWithStatistic && log!=_teamGen && log!=_spareGen ) {
				if (log instanceof OLogBlocRessource ) {
					((OExpLogBlocWithStatistic)exporter).configureForStats(_qDoc, comp);
				}
			}
			incProgress();
		}
		if (exceptions.containsErrors()) {
			throw new GrifException(exceptions);
		}
	}

	/**
	 * Configure les RDP generiques des blocs pour les statistiques. 
	 */
	protected final void configureBlocsforStats( PetroManager petroManager, QNetManager qManager ) throws GrifException, InterruptedException
	{
		GRIFMessages exceptions = new GRIFMessages();

		final boolean withStatOnComponentStates = ((Boolean) _petroDoc.getDocOptions().getProperty("Moca", "StatsOnComponentStatesEnable")).booleanValue();
		// When component-state statistics are off, progress advances by the type-20 count even
		// though this loop would cover types 20 and 21.
		if (!withStatOnComponentStates)
		{
			incProgress(petroManager.size(20));
			return;
		}

		Iterator it = petroManagerIterator(20, 21);
		while (it.hasNext())
		{
			Logical log = (Logical) it.next();
			if (!(log instanceof OComponentWithRdp)) {
				continue;
			}

			OComponentWithRdp comp = (OComponentWithRdp) log;
			final OComponentExportPetri12 exporter = getPetri12Exporter(comp);
			// Only components with attributes whose exporter supports statistics are configured.
			if ( withStatOnComponentStates && exporter instanceof OExpLogBlocWithStatistic && log instanceof OComponentWithAttributs ) {
				((OExpLogBlocWithStatistic)exporter).configureForStats(_qDoc, comp);
			}
			incProgress();
		}
		if (exceptions.containsErrors()) {
			throw new GrifException(exceptions);
		}
	}

	private void configureGenerics( final PetroManager petroManager, final QNetManager qManager ) throws GrifException, InterruptedException
	{
		GRIFMessages exceptions = new GRIFMessages();

		// Runs after compilation; errors from every component are gathered and thrown once at the
		// end.
		Iterator it = petroManagerIterator(20, 21);
		while (it.hasNext())
		{
			Logical log = (Logical) it.next();

			if ( !(log instanceof OComponentWithRdp) )
				continue;

			OComponentWithRdp comp = (OComponentWithRdp)log;

			final OExpLogBlocWithRdp exporter = (OExpLogBlocWithRdp) getPetri12Exporter(comp);
			ToolGroup toolGroup = (ToolGroup) getSimpleToolFactory().getTool((OComponent)comp);
			Page dstPage = toolGroup.getGroup();

			try {
				exporter.configureGenerics( _qDoc, comp, dstPage );
			} catch (GrifException e) {
				exceptions.addException(e);
			}
			incProgress();
		}

		if (exceptions.containsErrors()) {
			throw new GrifException(exceptions);
		}
	}

	private void checkLoopOnQDoc(QNetManager qManager) throws GrifException
	{
		// Same evaluation as at the end of importRdpModels, rerun on the compiled target.
		final RecursiveEvaluator recEvaluate = qManager.getRecursiveEvaluator();
		final Iterator<? extends Logical> namedIt = qManager.iterator(100, 105, 107);
		final List<Logical> chain = new ArrayList<Logical>();
		GRIFMessages msgs = new GRIFMessages();
		while (namedIt.hasNext())
		{
			chain.clear();
			try {
				recEvaluate.evaluateNamedData(namedIt.next(), chain);
			} catch (GrifException e) {
				msgs.addException(e);
			}
		}
		if (msgs.containsErrors()) {
			throw new GrifException(msgs);
		}
	}

	private void convertVarToCst( PetroManager petroManager, QNetManager qManager, boolean contributionToLosses) throws GrifException, InterruptedException
	{
		final CompileDatasHelper helper = _petroDoc.getExportData().getCompileDatasHelper();

		// The command is given the affected variables recorded by the compile helper before its
		// own processing, so it only works as intended after compilesDatas has run.
		final QCmdConvertVarToCst cmd = new QCmdConvertVarToCst(_qDoc)
		{
			@Override
			public void firstdo()
			{
				final Map<QLogTrans, Set<String>> mapAlreadyCompiled = helper.getAffectedVars();
				_affectedVarsInTrans.putAll(mapAlreadyCompiled); // impose l'utilisation des tests deja realises dans le compileDatasHelper
				super.firstdo();
			}
		};
		cmd.firstdo();

		// After conversion, each type-20 component with a model gets a post-conversion pass on the
		// supervisors page of its destination page.
		final Iterator it = petroManagerIterator(20);
		while (it.hasNext())
		{
			final Logical log = (Logical) it.next();
			if ( !(log instanceof OComponentWithRdp) ) {
				continue;
			}
			final Page dstPage = getPageFactory().getDstPage( log, _petroDoc );
			final Page supervisors = getPageFactory().getSupervisorsPage( _qDoc, dstPage );
			final OComponentWithRdp comp = (OComponentWithRdp)log;

			final OExpLogBlocWithRdp exporter = (OExpLogBlocWithRdp) getPetri12Exporter(comp);
			exporter.doAfterVarConversion( _qDoc, comp, supervisors );

			incProgress();
		}
	}

	/**
	 * Read from the source document's "Moca" options; run() samples these once per export.
	 */
	protected boolean withContributionToLosses( final PetroManager petroManager )
	{
		return petroManager.getDoc().getDocOptions().isProperty("Moca", "ContribToLossEnable" );
	}

	protected boolean withContributionToComponents( final PetroManager petroManager )
	{
		return petroManager.getDoc().getDocOptions().isProperty("Moca", "ContribToComponentsEnable" );
	}

	protected boolean withCost( final PetroManager petroManager )
	{
		return petroManager.getDoc().getDocOptions().isProperty("Moca", "CostsEnable" );
	}

	private void createContributionToLosses( final PetroManager petroManager, final QNetManager qManager, final boolean computeContributionToLosses ) throws InterruptedException, GrifException
	{
		// Contribution to losses is delegated entirely to its exporter, which receives the flag
		// and counts one progress step.
		OExportContribToLoss exporter = new OExportContribToLoss(_petroDoc, _qDoc);
		exporter.export( computeContributionToLosses );
		incProgress();
	}

	private void configureForCosts( final PetroManager petroManager, QNetManager qManagers ) throws InterruptedException, GrifException
	{
		// Cost export is delegated to its exporter and counts one progress step; run() calls it
		// only when costs are enabled.
		OExportCosts exporter = new OExportCosts(_petroDoc, _qDoc);
		exporter.export();
		incProgress();
	}

	private void exportOtherLogs( PetroManager petroManager, QNetManager qManager ) throws GrifException, InterruptedException {

		// First pass: branch order decides handling. Links and curves are dropped, tables are
		// cloned uncompiled, and only time-value profile tables are cloned.
		Iterator it = petroManagerIterator(0);
		while (it.hasNext())
		{
			Logical log = (Logical) it.next();
			if ( log instanceof OLogLink ) {
				// les liens ne sont pas exportes
			} else
			if ( log instanceof QLogTab )
			{
				QLogTab tab = (QLogTab)log;
				QLogTab tabclone = (QLogTab)tab.createUncompiledClone();
				tabclone.setDoc(qManager.getDoc());
				// Each clone gets the next free ID for its type: if the last ID is 41, the clone
				// gets 42.
				tabclone.setProperty("ID", new CvtLong(qManager.getLastID(tabclone.getDataType()) + 1));
				qManager.addLogical(tabclone);
			} else if ( log instanceof QLogTabProfils ) {
				QLogTabProfils tabProfils=(QLogTabProfils)log;
				if (tabProfils.isTimeValueProfile()) {
					QLogTabProfils tabclone = (QLogTabProfils)tabProfils.createUncompiledClone();
					tabclone.setDoc(qManager.getDoc());
					tabclone.setProperty("ID", new CvtLong(qManager.getLastID(tabclone.getDataType()) + 1));
					qManager.addLogical(tabclone);
				}
			} else if ( log instanceof CourbeControleur ) {
				// les courbes ne sont pas exportees
			} else
			if ( _exportInformalTools && (log instanceof LogComment) )
			{
				// Comments are cloned as both graphic and logical and added to the target page
				// without compiling.
				Page dstPage = getPageFactory().getDstPage( log, _petroDoc );
				ToolGraph srcGrph = _petroDoc.getMediator().getGraph( log );
				ToolGraph cloneGrph = (ToolGraph)srcGrph.clone();
				cloneGrph.setParentDoc(_qDoc);
				cloneGrph.setParentPage(dstPage);

				LogComment cloneLog = (LogComment)log.clone();
				cloneLog.setDoc(_qDoc);

				_qDoc.getMediator().addLogical(cloneGrph, cloneLog);
				dstPage.add(cloneGrph);
				// on compile pas mais les formats sont deja analyses
			} else
			if ( (!_exportInformalTools || !(log instanceof LogDynaField)) && (log instanceof LogCst) )
			{
				Logical cst = new PLogCst();
				cst.copy(log);
				cst.setDoc(qManager.getDoc());
				qManager.addLogical(cst);
			}
			incProgress();
		}

		// Second pass over type-100 variables: a target variable with the same export name
		// receives the source's properties; otherwise a new QLogVar is built.
		it = petroManagerIterator(100);

		while (it.hasNext())
		{
			OLogVar varPetro = (OLogVar) it.next();
			Logical varPetri = qManager.findByName(100, varPetro.getExport());
			if (varPetri != null) {
				varPetro.copyPropsTo( (QLogVar)varPetri );
			} else {
				QLogVar var = varPetro.toQLogVar();
				var.setDoc(qManager.getDoc());
				var.setProperty("ID", new CvtLong(qManager.getLastID(var.getDataType()) + 1));
				
				// In simulation mode, a variable that is not already observed is switched to
				// observed, with TS3 on.
				if (_data.isSimulMode() && !var.getBoolProperty("Observed") )
				{
					var.setProperty("Observed", new CvtBool(true));
					var.setProperty("TS3", new CvtBool(true));
				}

				qManager.addLogical(var);

				FormatLogicals flDefine = varPetro.getFLProperty("Define");
				// The define is set only when the Define format has text and is not detached; the
				// Init text is used when the Define property itself is null.
				if (flDefine != null && flDefine.getFormatedText() != null && !flDefine.withDetach())
				{
					OExportUtils.setVarDefine( var, (CvtDomain)varPetro.getProperty("Domain"), varPetro.getProperty("Define")==null ? varPetro.getProperty("Init").toString() : varPetro.getProperty("Define").toString() );
				}

				FormatLogicals flProf = varPetro.getFLProperty("profils");
				if (flProf != null && flProf.getFirstLogical() != null && !flProf.withDetach())
				{
					Page dstPage = getPageFactory().getProfilesPage( _qDoc );
					QLogTabProfils tabProfilsPetro = (QLogTabProfils)flProf.getFirstLogical();
					// Time-value profiles are exported directly and quantity profiles are
					// rejected. Any other profile is expected to reference two logicals, the
					// second being the OLogFlow.
					if ( tabProfilsPetro.isTimeValueProfile() ) {
						getProfilesFactory().exportTimeValueProfils( petroManager, qManager, dstPage, var, varPetro, tabProfilsPetro);
					} else if ( tabProfilsPetro.isQtyProfile() ) {
						throw new GrifException("Can not export a profiled var on a quantity type profils");
					} else {
						List<Logical> logs = flProf.getLogicals();
						assert logs.size()==2;
						OLogFlow flow = (OLogFlow)logs.get(1);
						getProfilesFactory().exportFlowProfils( petroManager, qManager, dstPage, var, tabProfilsPetro, flow, (String)tabProfilsPetro.getProperty("Name") );
					}
				}

				// Gestion du champ condition
				OConditionSet condSet = (OConditionSet) varPetro.getProperty("condition");
				// A non-empty condition replaces Define, and a non-empty modeldata set, applied
				// after it, replaces it again, so modeldata wins when both are present.
				if (condSet != null && !condSet.isEmpty())
					var.setProperty("Define", new FormatLogicals(condSet.getExportText()));

				// Gestion du champ modeldata
				OModelDataSet dataSet = (OModelDataSet) varPetro.getProperty("modeldata");
				if (dataSet != null && !dataSet.isEmpty())
					var.setProperty("Define", new FormatLogicals(dataSet.getExportText()));
			}

			incProgress();
		}
	}

	/**
	 * Creation des informations en debug sur le RDP en fonction des clés Petro.
	 */
	private void createDynaFields( final PetroManager petroManager, final QNetManager qManager ) throws InterruptedException
	{
		// Export des informations dynamiques 
		final boolean inputs = _petroDoc.getDocOptions().isProperty("Export", "inputs");
		final boolean outputs = _petroDoc.getDocOptions().isProperty("Export", "outputs");
		final boolean blocs = _petroDoc.getDocOptions().isProperty("Export", "blocs");
		final boolean connectors = _petroDoc.getDocOptions().isProperty("Export", "connectors");

		final boolean dynaK = _petroDoc.getDocOptions().isProperty("Export", "dynaK");
		final boolean dynaP = _petroDoc.getDocOptions().isProperty("Export", "dynaP");
		final boolean dynaN = _petroDoc.getDocOptions().isProperty("Export", "dynaN");
		final boolean dynaDr = _petroDoc.getDocOptions().isProperty("Export", "dynaDr");
		final boolean dynaDp = _petroDoc.getDocOptions().isProperty("Export", "dynaDp");
		final boolean dynaAk = _petroDoc.getDocOptions().isProperty("Export", "dynaAk");
		final boolean dynaState = _petroDoc.getDocOptions().isProperty("Export", "dynaState");

		// Fields are created only when at least one dynamic flag is on; otherwise progress jumps
		// by the full logical count.
		if ( dynaK || dynaAk || dynaDr || dynaP || dynaN || dynaDp || dynaState)
		{
			Iterator it = petroManagerIterator(0);
			while (it.hasNext())
			{
				Logical log = (Logical) it.next();
				incProgress();

				boolean export = false;
				// Sources never get fields. Other blocs qualify as inputs (Src), outputs (Tgt) or
				// any bloc, and connectors qualify only with the connectors option.
				if (log instanceof OLogBlocProcessSource ) {
					// les sources ne sont pas exportees
				} else if ( log instanceof OLogBloc ) {
					if (inputs && log.getBoolProperty("Src"))
						export = true;
					else if (outputs && log.getBoolProperty("Tgt"))
						export = true;
					else if (blocs)
						export = true;
				} else if (connectors && log instanceof OLogConnect)
					export = true;

				if ( !export )
					continue;

				if ( log instanceof OComponentWithAttributs ) {
					// Dp and N fields are suppressed for utilities. Example: with dynaDp on, a
					// utility bloc gets dynaDpUtilities false.
					final boolean dynaDpUtilities = dynaDp && !((OComponentWithAttributs)log).isUtility();
					final boolean dynaNUtilities = dynaN && !((OComponentWithAttributs)log).isUtility();
					final Page dstPage = getPageFactory().getDstPage( log, _petroDoc );
					getSimpleToolFactory().createDynField( (LogNode) log, _petroDoc, _qDoc, dstPage, dynaK, dynaP, dynaNUtilities, dynaDr, dynaDpUtilities, dynaAk, dynaState );
				} else
				if ( log instanceof OComponentWithFlow )
				{
					// Components with flow but no attributes never get Ak or state fields.
					final boolean dynaDpUtilities = dynaDp && !((OComponentWithFlow)log).isUtility();
					final boolean dynaNUtilities = dynaN && !((OComponentWithFlow)log).isUtility();
					final Page dstPage = getPageFactory().getDstPage( log, _petroDoc );
					getSimpleToolFactory().createDynField( (LogNode) log, _petroDoc, _qDoc, dstPage, dynaK, dynaP, dynaNUtilities, dynaDr, dynaDpUtilities, false, false );
				}
			}
		}
		else
		{
			incProgress(petroManager.size(0));
		}

		// Existing dynamic fields of type 103 are always recreated, whatever the flags above. Each
		// graphic is cloned onto its target page, created through a command, and then given the
		// source's code area.
		Iterator it = petroManagerIterator(103);
		while (it.hasNext())
		{
			LogDynaField log = (LogDynaField) it.next();
			Page dstPage = getPageFactory().getDstPage( log, _petroDoc );

			ToolGraph srcGrph = _petroDoc.getMediator().getGraph(log);
			ToolGraph cloneGrph = (ToolGraph)srcGrph.clone();
			cloneGrph.setParentDoc(_qDoc);
			cloneGrph.setParentPage(dstPage);

			CmdCreateLogicalUtil cmdCreate = new CmdCreateLogicalUtil(_qDoc, cloneGrph);
			cmdCreate.setCurrentPage(dstPage);
			cmdCreate.firstdo();

			LogDynaField cloneLog = (LogDynaField) cmdCreate.getCreatedLog();
			CmdCommentDynEdit cmdEdit = new CmdCommentDynEdit(_qDoc, cloneLog, log.getCodeArea());
			cmdEdit.firstdo();
		}
	}

	private void copyModel( OComponentWithRdp comp, final PetroDoc petroDoc, final QDoc docRef, final QDoc docModel, final Page dstPage, boolean contributionToLosses) throws GrifException
	{
		LogNode logNodePetro = (LogNode)comp;

		final OExpLogBlocWithRdp exporter = (OExpLogBlocWithRdp) getPetri12Exporter(comp);
		OComponentExportPetri12.ExportMode mode = getMyExportMode(comp);
		// Tools and data are selected in the model before the copy command runs on that model; the
		// selected data are also pasted as extra logicals.
		exporter.selectTools(docModel, mode, comp, contributionToLosses );
		List<Logical> selectedDatas = exporter.selectDatas(docModel, mode, comp, contributionToLosses );

		// The destination page takes the size of the model's current page.
		dstPage.copySize(docModel.getCurrentPage());
		final Clipboard clipboard = petroDoc.getExportData().getClipboard();

		CmdClipboardCopy copy = new CmdClipboardCopy(docModel, clipboard);
		// The copy goes only to the export clipboard, without putting an image on the system
		// clipboard.
		copy.setCopyImgToSystemClipBoard(false);
		copy.firstdo();
		CmdPasteAndRenum paste = new OCmdClipboardPasteForExport(docRef, clipboard);
		
		paste.setFurtherLogicalsToPaste(selectedDatas);

		int[] types = docRef.getLogicalManager().getRenamableLogTypes();
		final String find = "(^.*)";
		final String prefix = logNodePetro.getProperty("Name") + "_";
		// quoteReplacement makes "$" or "\" in the component name literal. For component "C12",
		// the name "Kin" becomes "C12_Kin"; the "^" anchor stops a second, empty match at the end.
		final String replace = Matcher.quoteReplacement(prefix) + "$1";
		LogicalRenamer renamer = new LogicalRenamer(LogicalRenamer.RenamerType.REGEXPR, find, replace) {
			@Override
			public String getNewName(DataManager mng, Logical log, Collection<String> forbiddenNames)
			{
				final String currentName = (String)log.getProperty("Name");
				// Global names such as "_State" are returned unchanged.
				if (currentName.startsWith(PREFIX_GLOBAL_LOGICALS)) {
					return currentName;
				}
				return _pattern.matcher(currentName).replaceAll(_replaceRegExp);
			}
		};

		Map<Integer, LogicalRenamer> mapDatatypeRenamer = new HashMap<Integer, LogicalRenamer>();
		for (int i = 0; i < types.length; i++) {
			mapDatatypeRenamer.put(types[i], renamer);
		}
		// Logicals of data type 108 are never renamed, whatever the renamable-types list contains.
		mapDatatypeRenamer.put(108, LogicalRenamer.NO_RENAME);
		paste.setRenamers(mapDatatypeRenamer);

		paste.setCurrentPage(dstPage);
		paste.firstdo();

		// A paste with no effect aborts the export as an interruption that names the model file.
		if (paste.noEffect())
		{
			throw new UserInterruptException( "Une erreur est survenue lors de la copie du model " + docModel.getFileName() + ". Verifier l'intégrité du prototype", null);
		}

		// Uses the paste's old-to-new name map to tag the pasted logicals with this component.
		configureAttributs(comp, docRef, docModel, paste.getNewNames()); // gere les attributs de port en fonction de la composante d'origine
	}

	public QDoc getModel( PetroDoc pDoc, String fileName ) throws GrifException
	{
		// Besides returning the model, this fills the key cache for its path, which getRdpKeys
		// depends on.
		final  QDoc qDocModel = pDoc.getExportData().getModel( fileName );
		fillRdpKeys( fileName, qDocModel );
		return qDocModel;
	}

	protected void fillRdpKeys( final String fileName, final QDoc qDocModel )
	{
		// The scan runs once per normalised path; later calls for the same model change nothing.
		if ( !_mapClassRdpKeys.containsKey(fileName.trim().toLowerCase()) )
		{
			List<OExportRdpKeys> lstKeys = new ArrayList<OExportRdpKeys>();
			DataManager mng = qDocModel.getLogicalManager();
			if (OAppl.OAPPL_CONNECTOR_GEN)
			{
				// Example: model names "Pin_2" and "Pin_3" give two clones of the Pin prototype
				// with branch indexes 2 and 3. Names without an index are ignored in this mode.
				Iterator<? extends Logical> itLogs = mng.iterator(105, 100);
				while (itLogs.hasNext())
				{
					Logical log = itLogs.next();
					String name = log.getProperty("Name").toString();
					Matcher m = _patternKeys_Idx.matcher(name);
					if ( m.matches() )
					{
						String keyName = m.group(1);
						String branchIdx = m.group(2);

						if ( keyName==null || branchIdx==null )
							continue;

						// The cast holds because the same flag made initMapRdpKeysToModelKeys
						// store UExportRdpKeys instances; the key is always one of the ten names
						// the regex allows.
						UExportRdpKeys key = (UExportRdpKeys) _mapRdpKeysToModelKeys.get(keyName);
						UExportRdpKeys userKey = key.clone();
						userKey._branchIndex = Integer.parseInt(branchIdx);
						lstKeys.add(userKey);
					}
				}
			}
			else
			{
				// Without connector generation, a key is kept only if the model has a logical with
				// exactly that name under the prototype's data type.
				for (String keyName : _mapRdpKeysToModelKeys.keySet())
				{
					OExportRdpKeys keyRdp = _mapRdpKeysToModelKeys.get(keyName);
					Logical log = mng.findByName(keyRdp._dataType, keyName);
					if ( log!=null )
						lstKeys.add( keyRdp.clone() );
				}
			}

			_mapClassRdpKeys.put(fileName.trim().toLowerCase(), lstKeys);
		}
	}

	public List<OExportRdpKeys> getRdpKeys( final String fileName )
	{
		// Returns null for a path never passed through getModel or fillRdpKeys.
		return _mapClassRdpKeys.get(fileName.trim().toLowerCase());
	}

	/**
	 * Suppression des logicals non utilisé :
	 * <ul>
	 * <li> Logical non utilisé
	 * <li> Attribut non utilisé
	 * <li> Libellé non connecté à un bloc ou configuré
	 * </ul>
	 */
	private void removeUnusedDatas( QDoc qDoc )
	{
		// Suppression de l'attribut porteur des clef d'origines
		if ( !_data.isSimulMode() )
		{
			// Outside simulation mode, the "_Keyname" attribute is cleared on every user and then
			// deleted. The users are copied first because the commands change the attribute's user
			// set.
			Attribut attribut = (Attribut)qDoc.getLogicalManager().findByName(108, _ATT_KEY_NAME );
			if ( attribut != null )
			{
				List<Logical> users = new ArrayList<Logical>(attribut.getParentUsers());
				for (Logical log : users) {
					CmdLogChgAttVal cmd = new CmdLogChgAttVal(qDoc, log, attribut, (FormatLogicals)null);
					cmd.firstdo();
				}
				CmdLogDataDel del = new CmdLogDataDel(qDoc, qDoc.getLogicalManager(), attribut);
				del.firstdo();
			}
		}

		final QNetManager qManager = (QNetManager) qDoc.getLogicalManager();
		// Generic cleanup of unused data for the manager's cleanable types.
		final CmdCleanUnused cmd = new CmdCleanUnused(qDoc, true, qManager.getCleanableType() );
		cmd.firstdo();

		// Suppression des labels non connectors
		final Iterator itGraph = qDoc.getGraphicManager().graphicIterator();
		final List<ToolNode> toRemove = new ArrayList<ToolNode>();
		// Report tools without observers are collected first and removed afterwards, so the
		// graphic iterator is not changed while it is walked.
		while (itGraph.hasNext())
		{
			final ToolGraph tg = (ToolGraph) itGraph.next();
			if ( tg instanceof ToolReport )
			{
				final ToolReport tr = (ToolReport) tg;
				if (tr.getObservers().isEmpty())
				{
					toRemove.add(tr);
				}
			}
		}
		final Mediator qMed = qDoc.getMediator();
		for (ToolNode node : toRemove)
		{
			node.getParentPage().remove(node);
			qMed.removeLogical(node);
		}
	}

	/**
	 * Example with 3 pages, 5 variables, 10 logicals, 4 blocs, 2 outputs and 6 connectors: 3, +2,
	 * +15, +10, +1, +100, +10, +2, +2, +20, +10, +8, +10, +1 gives 194, and 210 when informal
	 * tools add 10 + 6.
	 */
	private int getNbSteps()
	{
		// Calcul des autres logicals
		final PetroManager petroManager = (PetroManager) _petroDoc.getLogicalManager();
		int nbSteps = 0;
		int nbVars = petroManager.size(100);
		int nbLogicals = petroManager.logicals(petroManager.getTypesLogical()).size();
		int nbBlocs = petroManager.size(20);

		int outputs = petroManager.size(91) + petroManager.size(72);
		int nbPages = _petroDoc.getGraphicManager().getNbrPage();
		final int nbConnectors = petroManager.size(21);

		// 1. Création des pages
		nbSteps += nbPages;

		// 1. Import additionnel de dataTyps 
		nbSteps += 2;

		// 2. Import des données simples et constantes
		nbSteps += nbLogicals + nbVars;

		// 3. edition de varFlow
		nbSteps += (nbLogicals);

		// 3b. Flow propagation or serialization
		nbSteps++;

		// 4. Creation du RDP petro + cblages des stocks / profils / ser
		nbSteps += nbLogicals * 10;

		// 5. Creation de la courbe / export des downs stop expr
		nbSteps += nbLogicals;
		nbSteps += outputs;

		// 6. Creation des periodes
		nbSteps += outputs;

		// 7. Traitements par bloc
		nbSteps += nbBlocs;
		nbSteps += nbBlocs;
		nbSteps += nbBlocs;
		nbSteps += nbBlocs;
		nbSteps += nbBlocs;

		// Calcul des complexités de statistiques pour les composants
		nbSteps += nbLogicals;

		// 12. mon process
		nbSteps += nbBlocs;
		nbSteps += nbBlocs;
		nbSteps += nbLogicals;

		// 13. layout / serialisation
		nbSteps++;

		if ( _exportInformalTools)
		{
			// 14. dynafields
			nbSteps += nbLogicals;

			// 15. layout links
			nbSteps += nbConnectors;
		}

		return nbSteps;
	}

	public void setSelectedLogical( final Logical log )
	{
		// A null argument leaves the current selection, or the whole-document mode, unchanged.
		if ( log==null )
			return;

		// The logical comes first, followed by every logical gathered while compiling its formats.
		// The linked set drops duplicates and keeps that order for petroManagerIterator.
		_selectedLogicals = new LinkedHashSet<>();
		_selectedLogicals.add(log);

		RecupLogicals usedByLog=new RecupLogicals();
		log.compilFormat(usedByLog);
		_selectedLogicals.addAll(usedByLog.getLogicals());
	}

	/**
	 * Traitement specifique a la creation d'une selection
	 */
	protected void exportSelection() throws GrifException, InterruptedException
	{
		final PetroManager petroManager = (PetroManager) _petroDoc.getLogicalManager();
		final QNetManager qManager = (QNetManager) _qDoc.getLogicalManager();

		// Contribution to losses and to components are both off in a selection export, and only
		// import, configuration and compilation run.
		importRdpModels( petroManager, qManager, false );
		configureRdps( petroManager, qManager, false, false );
		compilesDatas( qManager );
	}
}
