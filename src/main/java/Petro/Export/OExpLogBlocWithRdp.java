/*
 * Exports a block that carries its own Petri net (Rdp) into a Petri12 document, leaving the
 * net-specific setup to subclasses through configureRdp. By default, selectTools marks everything
 * on the model's first page and selectDatas keeps the logicals of every data type.
 * connectRdpToLocalVar resolves, for each used key, the net-side name and the neighbour-side name;
 * connect then either swaps the two variables (through switchLog) or wires an array to per-element
 * scalars. The flow-variable and condition factories are overridden to create nothing. Static
 * helpers select graph tools together with their attached reports, and
 * configureForStatsOnStateVars adds observed per-state indicators when the net has a state
 * variable.
 */
package Petro.Export;

import Cvt.Appl;
import Cvt.Cmd.CmdLogCopyFromLog;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.NodeObserver;
import Cvt.Graphic.NodeReport;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petri.Doc.PToolPlace;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OComponentWithUtilities;
import Petro.Doc.OLogBlocWithFlow;
import Petro.Doc.PetroDoc;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Classe abstraite pour l'export des LogBlocPetri.
 */
public abstract class OExpLogBlocWithRdp extends OComponentBlocExportPetri12 {

    /**
     * Subclass hook that shapes the exported net for one component on dstPage, given its team and
     * spare resources and the contribution-to-losses and supervisor flags.
     */
    public abstract void configureRdp(QDoc docDst, OComponentExportPetri12.ExportMode mode, OComponentWithRdp comp, Page dstPage,
            OLogBlocRessourceTeam team, OLogBlocRessourceSpare spare, boolean contributionToLosses, boolean withSupervisor) throws GrifException;

    /**
     * Prise en compte de l'interface Graphic (taille des composants, couleurs des contours, fonds...) Par défaut, cette méthode ne fait rien
     */
    public void configureGenerics(QDoc docDst, OComponentWithRdp comp, Page dstPage) throws GrifException {
    }

    /*
     * Sélection des outils de la page et des reports. En général, on sélectionne tout.
     */
    public void selectTools(final QDoc docModel, final OComponentExportPetri12.ExportMode mode, final OComponentWithRdp comp, final boolean contributionToLosses) throws GrifException {
        // The mode, component and losses flag are ignored here, so every export selects the same
        // content.
        final GraphManager grpMng = docModel.getGraphicManager();
        // The model must have at least one page; only the first one is considered.
        final Page page = grpMng.getPages().get(0);
        // Deep selection also reaches nested graph elements of that page.
        grpMng.setSelectAllGraphDeaply(page, true);
    }

    /**
     * *******************************************************************
     * Sélection de la liste des variables à insérer dans le RDP
     */
    public List<Logical> selectDatas(final QDoc docModel, final OComponentExportPetri12.ExportMode mode, final OComponentWithRdp comp, final boolean contributionToLosses)
            throws GrifException {
        final DataManager mng = docModel.getLogicalManager();
        // Every logical type the manager knows is scanned, but only those reported as data types
        // contribute their logicals; an empty type list yields an empty result.
        final int[] types = mng.getTypesLogical();
        final List<Logical> datas = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            final int type = types[i];
            if (mng.isData(type)) {
                datas.addAll(mng.logicals(type));
            }
        }
        return datas;
    }

    /**
     * Connexion des Couples (clé, composant) - retourné par usedRdpKeys - aux composants amont et aval.
     */
    public void connectRdpToLocalVar(final QDoc docDst, final OComponentWithFlow comp, final List<OExportRdpKeys> usedRdpKeys) throws GrifException {
        // The destination manager is cast before the type check on comp, so a non-QNetManager
        // fails even when comp is later skipped.
        final QNetManager qMng = (QNetManager) docDst.getLogicalManager();

        // Components without upstream and downstream links have nothing to connect to and are left
        // untouched.
        if (!(comp instanceof OLogBlocWithFlow)) {
            return;
        }
        final OLogBlocWithFlow log = (OLogBlocWithFlow) comp;
        // Both neighbours are assumed to be flow components, since their name getters are called
        // below.
        final OComponentWithFlow amont = (OComponentWithFlow) log.getPrevious();
        final OComponentWithFlow aval = (OComponentWithFlow) log.getNext();

        for (OExportRdpKeys rdpKey : usedRdpKeys) {
            // Net-side name of the key, as declared inside this block's Rdp.
            String name_int = getVarNameFromRdp(log, rdpKey._keyName);
            String name_ext = null;
            // For K, P and N, an IN key takes the name the upstream component uses toward this
            // block, and an OUT key takes the name this block uses toward the downstream one. For
            // Dr and Dp the roles are reversed: IN reads from the downstream component, and OUT
            // reads this block's name toward upstream.
            switch (rdpKey._flow) {
                case K:
                    if (OExportRdpKeys.ComponentKey.IN.equals(rdpKey._comp)) {
                        name_ext = amont.getVarNameK(log);
                    } else {
                        name_ext = log.getVarNameK(aval);
                    }
                    break;
                case P:
                    if (OExportRdpKeys.ComponentKey.IN.equals(rdpKey._comp)) {
                        name_ext = amont.getVarNameP(log);
                    } else {
                        name_ext = log.getVarNameP(aval);
                    }
                    break;
                case N:
                    if (OExportRdpKeys.ComponentKey.IN.equals(rdpKey._comp)) {
                        name_ext = amont.getVarNameN(log);
                    } else {
                        name_ext = log.getVarNameN(aval);
                    }
                    break;
                case Dr:
                    if (OExportRdpKeys.ComponentKey.IN.equals(rdpKey._comp)) {
                        name_ext = aval.getVarNameDr(log);
                    } else {
                        name_ext = log.getVarNameDr(amont);
                    }
                    break;
                case Dp:
                    if (OExportRdpKeys.ComponentKey.IN.equals(rdpKey._comp)) {
                        name_ext = aval.getVarNameDp(log);
                    } else {
                        name_ext = log.getVarNameDp(amont);
                    }
                    break;
                // Any other flow kind reaches connect with name_ext still null.
                default:
                    break;
            }
            connect(qMng, comp, rdpKey, name_int, name_ext);
        }
    }

    /**
     * Connexion de deux variables
     */
    protected final void connect(final QNetManager qMng, final OComponentWithFlow comp, final OExportRdpKeys rdpKey, String name_int, String name_ext)
            throws GrifException {
        final int dataType = rdpKey._dataType;
        // A key whose variable the net does not define is skipped silently rather than reported.
        final Logical var_int = qMng.findByName(dataType, name_int);
        if (var_int == null) {
            return;
        }
        // In tabs-flow mode the data type is not examined: both variables must exist and are
        // swapped directly. A missing external name is reported together with the key and the net
        // file path.
        if (((PetroDoc) Appl.getAppl().getDocument()).isTabsFlow()) {
            final Logical var_ext = qMng.findByName(dataType, name_ext);
            if (var_ext == null) {
                final GRIFMessageLog msg = new GRIFMessageLog((Logical) comp, ResCvt.msgFormat("EXPORT_ERR_RDP_KEYS_UNKNOWN", rdpKey.toString(),
                        ((OComponentWithRdp) comp).getPetriFilePath(), name_ext));
                throw new GrifException(msg);
            }
            switchLog(qMng, rdpKey, var_int, var_ext);
        } else {
            // Outside tabs-flow mode, type 100 is handled like the tabs case. Type 105 is treated
            // as a QLogTab array whose elements map to type-100 scalars. Other data types are left
            // unconnected.
            if (dataType == 100) {
                final Logical var_ext = qMng.findByName(dataType, name_ext);
                if (var_ext == null) {
                    final GRIFMessageLog msg = new GRIFMessageLog((Logical) comp,
                            ResCvt.msgFormat("EXPORT_ERR_RDP_KEYS_UNKNOWN", rdpKey._keyName, comp.getExport(), name_ext));
                    throw new GrifException(msg);
                }
                switchLog(qMng, rdpKey, var_int, var_ext);
            } else if (dataType == 105) {
                // IN side: the internal array takes its arguments from the external per-element
                // scalars.
                if (OExportRdpKeys.ComponentKey.IN.equals(rdpKey._comp)) {

                    final int flowSize = comp.getFlowSize();
                    final List<FormatLogicals> vect = new ArrayList<>();
                    for (int i = 0; i < flowSize; i++) {
                        // Element names are 1-based with a trailing underscore, e.g. name_ext "Q"
                        // with flowSize 3 gives Q_1_, Q_2_ and Q_3_; each of them must exist.
                        final String nameVar = name_ext + "_" + String.valueOf(i + 1) + "_";
                        final Logical var_ext = qMng.findByName(100, nameVar);
                        if (var_ext == null) {
                            throw new GrifException(ResCvt.msgFormat("EXPORT_ERR_RDP_KEYS_UNKNOWN", rdpKey._keyName, comp.getExport(), nameVar));
                        }
                        vect.add(new FormatLogicals(nameVar));
                    }
                    final QLogTab tab = (QLogTab) var_int;
                    // Replacing Args changes the array contents, so updateInits must follow to
                    // keep the initial values consistent with them.
                    tab.setProperty("Args", vect);
                    updateInits(tab);
                } else {
                    /* Chaque variable externe est définie à partir de l'élément correspondant du tableau */
                    final int flowSize = comp.getFlowSize();
                    // OUT side: the scalars are defined from the array instead, so element i of
                    // name_int feeds external scalar i+1.
                    for (int i = 0; i < flowSize; i++) {
                        final String nameVar = name_ext + "_" + String.valueOf(i + 1) + "_";
                        final Logical var_ext = qMng.findByName(100, nameVar);

                        if (var_ext == null) {
                            throw new GrifException(ResCvt.msgFormat("EXPORT_ERR_RDP_KEYS_UNKNOWN", rdpKey._keyName, comp.getExport(), nameVar));
                        }

                        setVarDefine((QLogVar) var_ext, OExportUtils.getTabVarReal(name_int, i));
                    }
                    // If the array has fewer arguments than flows, it is reset to flowSize zeros
                    // rather than padded; e.g. 2 arguments with flowSize 3 become 0.0, 0.0, 0.0.
                    // This gives every element read above a value.
                    if (((QLogTab) var_int).getArgsCount() < flowSize) {
                        final List<FormatLogicals> vect = new ArrayList<>();
                        for (int i = 0; i < flowSize; i++) {
                            vect.add(new FormatLogicals("0.0"));
                        }
                        var_int.setProperty("Args", vect);
                        updateInits((QLogTab) var_int);
                    }
                }
            }
        }
    }

    /**
     * Inverse avec changement de nom ou non
     */
    protected final void switchLog(QNetManager qMng, OExportRdpKeys rdpKey, Logical var_int, Logical var_ext) throws GrifException {
        // An IN variable is swapped as it is. An OUT variable first receives the net variable's
        // content, so the neighbour-facing name keeps the net's behaviour.
        if (OExportRdpKeys.ComponentKey.IN.equals(rdpKey._comp)) {
            switchLogs(qMng, var_int, var_ext);
        } else {
            // The clone keeps the external variable's original properties, because removeDefine
            // and the copy below overwrite them.
            final Logical oldPetroData = var_ext.clone();
            removeDefine(qMng, var_ext);
            final CmdLogCopyFromLog cmdCpy = new CmdLogCopyFromLog(qMng.getDoc());
            cmdCpy.setReferenceLog(var_int);
            cmdCpy.setToBeModifiedLog(var_ext);
            // Copy errors are not shown to the user; they are collected and rethrown as a
            // GrifException.
            cmdCpy.setShowErrors(false);
            cmdCpy.firstdo();
            if (cmdCpy.isFailed()) {
                throw new GrifException(cmdCpy.getErrors());
            }
            if (var_ext instanceof QLogTab) {
                // If the internal array has no arguments, the copy would leave the external array
                // empty, so its previous Args are restored. This path assumes the internal
                // variable is also a QLogTab.
                if (((QLogTab) var_int).getArgsCount() == 0)
                {
                    var_ext.setProperty("Args", oldPetroData.getProperty("Args"));
                }
                updateInits((QLogTab) var_ext);
            }
            // The swap happens only after the copy has succeeded.
            switchLogs(qMng, var_int, var_ext);
        }
    }

    /**
     * Pas de condition créée : retourne null.
     */
    @Override
    public Logical createDuc(OComponentWithUtilities src, OComponentWithFlow amont, OComponentWithFlow aval) {
        return null;
    }

    /**
     * Like createDuc, no utility condition on K is created and callers receive null.
     */
    @Override
    public Logical createConditionUtilitiesK(OComponentWithUtilities src) {
        return null;
    }

    @Override
    public Logical createConditionUtilitiesP(OComponentWithUtilities src) {
        return null;
    }

    /**
     * Pas de variable de flux créée : ces méthodes ne font rien.
     */
    @Override
    public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    }

    @Override
    public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    }

    @Override
    public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    }

    @Override
    public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    }

    @Override
    public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    }

    /**
     * *******************************************************************
     * Sélectionne l'outil graphique associé à une variable, un état ou une transition
     *
     * @param qDoc doc
     * @param dataType variable, place ou transition.
     * @param logName le nom du data
     * @param select la valeur de sélection souhaitée
     * @throws GrifException si le data n'existe pas. Mais pas si le tool n'existe pas.
     */
    protected static void selectToolGraph(QDoc qDoc, int dataType, String logName, boolean select) throws GrifException {
        // Without a direction, only the data's own tool and its reports change selection.
        selectToolGraph(qDoc, dataType, logName, select, null);
    }

    /**
     * Sélectionne l'outil graphique associé à une variable, un état ou une transition
     *
     * @param qDoc doc
     * @param dataType variable, place ou transition.
     * @param logName le nom du data
     * @param select la valeur de sélection souhaitée
     * @param direction si non nul, sélectionne aussi les autres tools connexes. Si null, sélectionne l'outil graphique associé au data uniquement.
     * @throws GrifException si le data n'existe pas. Mais pas si le tool n'existe pas.
     */
    protected static void selectToolGraph(QDoc qDoc, int dataType, String logName, boolean select, final GraphManager.Direction direction) throws GrifException {
        final QNetManager qMng = (QNetManager) qDoc.getLogicalManager();
        final GraphManager grfMng = qDoc.getGraphicManager();
        // The data must exist, otherwise an error names it with the document file. A data item
        // with no graphic tool is accepted and nothing is selected.
        final Logical log = qMng.findByName(dataType, logName);
        if (log == null) {
            throw new GrifException(ResCvt.msgFormat("EXPORT_ERR_RDP_NAME_UNKNOWN", logName, qDoc.getFileName()));
        }
        final ToolGraph tg = qDoc.getMediator().getGraph(log);
        if (tg != null) {
            // With a direction, the connected tools reached from tg are gathered into changed.
            // Each of them then gets its reports selected as well, so the starting tool is handled
            // through that collection too.
            if (direction != null) {
                final Collection<ToolGraph> changed = new ArrayList<>();
                grfMng.selectConnexGraph(tg, select, direction, changed);
                for (ToolGraph connexTg : changed) {
                    selectReports(grfMng, connexTg, select);
                }
            } else {
                grfMng.setSelected(tg, select);
                selectReports(grfMng, tg, select);
            }
        }
    }

    /**
     * Sélectionne aussi tous les composants connexes de type Report
     *
     * @param grfMng mng du graphique associé au doc qdoc
     * @param tg outil de départ
     * @param select true pour sélectionner
     */
    private static void selectReports(final GraphManager grfMng, final ToolGraph tg, final boolean select) {
        // Only places are checked for reports; transitions and other tools return at once.
        if (!(tg instanceof PToolPlace)) {
            return;
        }
        // The place is handled as a ToolNode so that its observer list can be read.
        final ToolNode toolNode = (ToolNode) tg;
        final List<NodeObserver> observers = toolNode.getObservers();
        for (NodeObserver obs : observers) {
            // Only report observers follow the selection; any other observer is left as it is.
            if (obs instanceof NodeReport) {
                final ToolGraph tgObs = (ToolGraph) obs;
                grfMng.setSelected(tgObs, select);
            }
        }
    }

    /**
     * *******************************************************************
     * Traitement après conversion des variables. Par défaut, ne fait rien.
     */
    public void doAfterVarConversion(QDoc docDst, OComponentWithRdp comp, Page pageSupervisor) throws GrifException {
    }

    /**
     * Ajoute les variables stats on state si on a la var state dans le RDP
     */
    protected void configureForStatsOnStateVars(QDoc dstDoc, OComponentWithRdp comp) {
        QNetManager qMng = (QNetManager) dstDoc.getLogicalManager();
        // The state name is resolved through the net's naming, and only a type-100 variable with
        // that name enables the statistics.
        String var_state = getVarNameFromRdp((Logical) comp, "state");
        if (qMng.findByName(100, var_state) != null) {
            // One indicator is added for each of the ten states listed below, in this order.
            addStateVar(qMng, comp, OComponentWithAttributs.ComponentState.Work);
            addStateVar(qMng, comp, OComponentWithAttributs.ComponentState.ByPass);
            addStateVar(qMng, comp, OComponentWithAttributs.ComponentState.DegradedFailure);
            addStateVar(qMng, comp, OComponentWithAttributs.ComponentState.Restart);
            addStateVar(qMng, comp, OComponentWithAttributs.ComponentState.StandBy);
            addStateVar(qMng, comp, OComponentWithAttributs.ComponentState.PreventiveMaintenance);
            addStateVar(qMng, comp, OComponentWithAttributs.ComponentState.CriticalFailure);
            addStateVar(qMng, comp, OComponentWithAttributs.ComponentState.Reperation);
            addStateVar(qMng, comp, OComponentWithAttributs.ComponentState.Simops);
            addStateVar(qMng, comp, OComponentWithAttributs.ComponentState.HiddenFailure);
        }
    }

    private void addStateVar(QNetManager dstManager, OComponentWithRdp comp, OComponentWithAttributs.ComponentState state) {
        // The indicator name combines the state's value and enum name, e.g. In_State_<value>_Work
        // for Work, and is passed through the Rdp naming.
        QLogVar var = new QLogVar(getVarNameFromRdp((Logical) comp, "In_State_" + state.getValue() + "_" + state.name()), false);
        // The indicator is defined as the boolean test that the state variable equals the state's
        // value.
        setVarDefine(var, getVarNameFromRdp((Logical) comp, "state") + "==" + state.getValue());
        // Observed, TS1 and TS4 are switched on so that the indicator is reported in statistics.
        var.setProperty("Observed", new CvtBool(true));
        var.setProperty("TS1", new CvtBool(true));
        var.setProperty("TS4", new CvtBool(true));
        addToManager(dstManager, var);
    }
}
