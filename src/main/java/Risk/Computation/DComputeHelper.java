/*
 * Generates the Boolean engine input for a risk model made of states, state nodes, barriers, links
 * and LOPA groups, extending the generic BoolComputeHelper. Before generation it checks engine
 * options, flags which DAG nodes take part, and registers each logical in the case analysis under
 * the quoted variable names the engine will use. printDag then writes equations in two passes: a
 * first phase (suffix "_P1") over nodes carrying flag 8, run only when the ComputeOnlyRevisedRisk
 * option is off, and a second phase over nodes carrying flag 4, followed by LOPA, RRF and barrier
 * solicitation equations and the common data. Printed equations build their names with the same
 * static getVariableName overloads used for the connection map. Flags are stored on the logicals
 * themselves, so flagDAGChildren must run before printDag, and the set-then-reset order of flag 8
 * inside printDag matters.
 */
package Risk.Computation;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BDDNodeWithDescTarget;
import Bool.Computation.BoolComputeHelper;
import Bool.Computation.CaseAnalysisWithDags;
import Bool.Computation.ComputationTarget;
import Bool.Doc.BooleanManagerUtils;
import Bool.Indexing.ManagerIndexor;
import Bool.Law.ArlLawManager;

import Computation.Case.CAParams;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.EngineManager;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.DocumentProvider;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogComparator.LogComparatorExport;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import ETree.Doc.ELogBarrierLaw;
import ETree.Doc.ETreeComputeHelper;
import ETree.Res.ResETree;

import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogLink;
import Risk.Doc.DLogLopaDetailed;
import Risk.Doc.DLogLopaSimplBarStudy;
import Risk.Doc.DLogLopaSimplER;
import Risk.Doc.DLogLopaWithoutIntermediate;
import Risk.Doc.DLogState;
import Risk.Doc.DLogStateNode;
import Risk.Doc.DNetManager;
import Risk.Doc.IBarrier;
import Risk.Doc.ILopa;
import Risk.Doc.StateBehavior;
import Risk.Utils.DLopaBuilder;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Compute Tools for BOOL.
 */
public class DComputeHelper extends BoolComputeHelper 
{
    /**
     * Shared array returned as-is by getTargets, so every caller receives this same single-element
     * instance.
     */
    private static final ComputationTarget[] COMPUTATION_TARGETS = new ComputationTarget[] { ComputationTarget.TARGET_ALL };
    
    /**
     * Suffixes appended after a LOPA export name; for example prefix "DETAILED_", export L1 and
     * suffix "_BARS_EXISTING" give the quoted name DETAILED_L1_BARS_EXISTING.
     */
    public static final String VARNAME_BARS_EXISTING = "_BARS_EXISTING";
    public static final String VARNAME_BARS_TOSTUDY = "_BARS_TOSTUDY";
    public static final String VARNAME_BARS = "_BARS";
    public static final String VARNAME_SCENARIO = "_SCENARIO";
    /**
     * Prefixes placed before an export name: SOL_ for barrier solicitation, RRF_ for RRF groups,
     * and one per LOPA kind. VARNAME_LOPA is empty, so plain LOPAs keep their bare export name.
     */
    public static final String VARNAME_SOL = "SOL_";
    public static final String VARNAME_RRF = "RRF_";
    public static final String VARNAME_LOPA_DETAILED = "DETAILED_";
    public static final String VARNAME_LOPA = "";
    public static final String VARNAME_LOPA_SIMPLIFIED = "SIMPL_";
    /**
     * Phase suffixes placed after the export name. The second phase adds nothing, so a phase-2
     * variable is just the quoted export, while phase 1 adds "_P1".
     */
    public static final String DAGVAR_PHASE1 = "_P1";
    public static final String DAGVAR_PHASE2 = "";
    
    
    /**
     * The manager is handed to the superclass, which keeps it as the _mng field used throughout.
     */
    public DComputeHelper(DNetManager mng)
    {
        super(mng);
    }
    
    @Override
    public boolean verifyModel(CaseAnalysis ca, GRIFMessages sb) 
    {
        // A manager that is empty and does not belong to the document passes verification without
        // any option or heuristic check.
        if (_mng.isEmptyManager() && !_mng.isManagerOfTheDoc())
            return true;
        String engineID = ca.getEngineID();
        if (engineID.equals("arnica"))
        {
            CAParams options = ca.getParams();
            boolean ufi = options.isProperty("Aralia", "Probaw");
            boolean meanProba = options.isProperty("Aralia", "Mean");
            // For arnica, both the Aralia Probaw and Mean options must be set; if either is
            // missing, an error is reported and false is returned before the heuristic or
            // superclass checks run.
            if (!ufi || !meanProba)
            {
                sb.addError(ResETree.getString("VERIFY_COMPUTE_OPTIONS"));
                return false;
            }
            
            if (!verifyHeuristic(ca, sb))
                return false;                
        }
        return super.verifyModel(ca, sb);
    }

    @Override
    public void writeDataEngine(CaseAnalysis ca, Appendable wr) throws IOException, GrifException 
    {        
        // Only arnica gets engine data from this helper; any other engine ID writes nothing.
        if (!ca.getEngineID().equals("arnica"))
            return;
        // The DAG is first printed into the case analysis parts, then merged into the full DAG,
        // and only then are the merged parts written to wr. The casts need ca to be a
        // CaseAnalysisWithDags.
        printDagOnCaseAnalysis(ca, false, true);                    
        ((CaseAnalysisWithDags)ca).mergeDagPartsToFullDag();
        ((CaseAnalysisWithDags)ca).mergeDagParts(wr);
    }
    
    @Override
    public void flagDAGChildren(long flag, boolean incr, ComputationTarget target, OptionsToolsInterface opts)
    {
        // Propagation is always non-incremental here: the incr and target arguments of this method
        // are not passed on.
        flagDagChildren(flag, false, opts, null, 44, 305);  
        
        //flag the children of the ER states
        Iterator<? extends Logical> it = getMngOfDoc().iterator(300);
        while(it.hasNext())
        {
            // Only ER states among type 300 flag their own DAG children as well; other states rely
            // on the propagation above.
            DLogState logical = (DLogState)it.next();
            if (logical.isER())
                logical.flagDAGChildren(flag, false, opts);             
        }       
        
        //add a bias on flags for specifics nodes      
        it = getMngOfDoc().iterator(306, 303, 307);
        while(it.hasNext())
        {   
            it.next().setFlag(4L);  
        }
    }
    
    @Override
    public boolean flagNegativPart(long flag, boolean incr, OptionsToolsInterface opts)
    {
        boolean withNeg = false;
        Iterator<? extends Logical> it = _mng.iterator(302);
        while(it.hasNext())
        {
            // A link counts as negative when its source is a state node with Negate set, or a
            // barrier node with Success set. In either case the flag spreads from the state or
            // barrier law behind that node, not from the link.
            DLogLink logLink = (DLogLink)it.next();
            LogNode src = logLink.getSrc();
            if (src instanceof DLogStateNode && logLink.isBoolProperty("Negate"))
            {
                DLogStateNode stateNode = (DLogStateNode)src;
                DLogState state = stateNode.getState();
                state.flagDAGChildren(flag, incr, opts);                
                withNeg = true;
            }
            else if (src instanceof DLogBarrierNode && logLink.isBoolProperty("Success"))
            {
                DLogBarrierNode bNode = (DLogBarrierNode)src;
                ELogBarrierLaw bLaw = bNode.getBarrierLaw();
                bLaw.flagDAGChildren(flag, incr, opts);                
                withNeg = true;
            }
        }
        // flagNegativeIGate is placed first in the OR so that it always runs, even when a negative
        // link was already found.
        withNeg = flagNegativeIGate(304, flag, incr, opts) || withNeg;        
        return withNeg;
    }

    @Override
    public ComputationTarget[] getTargets() 
    {
       return COMPUTATION_TARGETS;
    }

    @Override
    public void computeIndexOrder(OptionsToolsInterface opts) 
    {
        ManagerIndexor.computeRiskIndex((DNetManager)getDataManager(), opts, false, 1.0);
    }

    @Override
    public CATarget createTarget(CaseAnalysis ca, int dataType, String engineID, boolean onComputedDoc)
    {
        // For arnica the lookup is ordered: states, state nodes and barrier nodes come first and
        // get a phase-aware target.
        if (ca.getEngineID().equals("arnica"))        
        {
            Logical existingLog = ca.getLogical(Integer.valueOf(300), engineID, onComputedDoc);
            if (existingLog == null)
                existingLog = ca.getLogical(Integer.valueOf(304), engineID, onComputedDoc);
            if (existingLog == null)
                existingLog = ca.getLogical(Integer.valueOf(301), engineID, onComputedDoc);            
            if (existingLog != null)
                return new CATargetWithPhase(existingLog, engineID);
            // Links get a BDD target only for the extra name built from export + "_LAW" in
            // createConnectionMap (for example L3_LAW). Their plain phase names get a phase
            // target.
            if (existingLog == null)
                existingLog = ca.getLogical(Integer.valueOf(302), engineID, onComputedDoc);
            if (existingLog != null)            
            {
                String nameWoQuotes = AlbiziaEngineManager.unQuote(engineID);
                if (nameWoQuotes.endsWith("_LAW"))
                    return new BDDNodeWithDescTarget(existingLog, engineID);
                else
                    return new CATargetWithPhase(existingLog, engineID);
            }
            // LOPA types are tried after links. If nothing is found, the name is resolved as
            // common data; moca uses its own lookup and any other engine gets null.
            existingLog = ca.getLogical(Integer.valueOf(305), engineID, onComputedDoc);
            if (existingLog == null)
                existingLog = ca.getLogical(Integer.valueOf(303), engineID, onComputedDoc);
            if (existingLog == null)
                existingLog = ca.getLogical(Integer.valueOf(306), engineID, onComputedDoc);
            if (existingLog == null)
                existingLog = ca.getLogical(Integer.valueOf(307), engineID, onComputedDoc);
            if (existingLog != null)
                return new CATargetLopa(existingLog, engineID);
            return BooleanManagerUtils.createTargetForAlbiziaCommonData(ca, dataType, engineID, onComputedDoc);
        } 
        else if (ca.getEngineID().equals("moca"))
            return BooleanManagerUtils.createTargetForMoca(ca, dataType, engineID, onComputedDoc);
        return null;
    }
    

    /**
     * Create the connection map. Ensures that each logical is registered with
     * his quoted engine name. This name is used during printing, it avoids
     * to quote the name twice or more.
     * 
     * @param ca
     *            the case analysis
     */
    @Override
    public void createConnectionMap(CaseAnalysis ca)
    {       
        if (ca.getEngineID().equals("moca"))
        {
            // moca is only accepted for an empty manager; otherwise the operation is refused with
            // an exception.
            if (!_mng.isEmptyManager())
                throw new javax.help.UnsupportedOperationException(); //not yet impl.
            return;
        }
        // The connection map must be built on the document currently open in the application,
        // never on a computed document.
        assert(!_mng.getDoc().isComputedDocument());
        assert(_mng.getDoc() == Appl.getAppl().getDocument());
        
        //register phase2 data
        BooleanManagerUtils.createStandardDataConnectionMap(ca, _mng);
        BooleanManagerUtils.createConnectionMap(ca, _mng, 57);
        BooleanManagerUtils.createConnectionMap(ca, _mng, 48);
        BooleanManagerUtils.createWithCCFConnectionMap(ca, _mng, 48);     
       
        Iterator<? extends Logical> itCsqs = _mng.iterator(44);
        while(itCsqs.hasNext())
        {
            Logical logical = itCsqs.next();
            // Each type-44 logical is registered under both phase names; export C1 maps both C1
            // and C1_P1 to the same logical.
            ca.addConnection(logical.getDataType(), getVariableName(DAGVAR_PHASE2,logical.getExport()) , logical);
            ca.addConnection(logical.getDataType(), getVariableName(DAGVAR_PHASE1,logical.getExport()) , logical);
        }
        
        // States, state nodes and barrier nodes are taken from the document manager rather than
        // _mng, with the same two phase names.
        Iterator<? extends Logical> it = getMngOfDoc().iterator(300, 304, 301);
        while(it.hasNext())
        {
            Logical logical = it.next();
            ca.addConnection(logical.getDataType(), getVariableName(DAGVAR_PHASE1, logical.getExport()), logical);
            ca.addConnection(logical.getDataType(), getVariableName(DAGVAR_PHASE2,logical.getExport()), logical);
        }
        
        it = getMngOfDoc().iterator(48);
        while(it.hasNext())
        {
            ELogBarrierLaw logical = (ELogBarrierLaw)it.next();         
            // Barrier law names put the prefix first and the phase last, so export B1 yields
            // SOL_B1_P1 and SOL_B1, matching printEquationSolBarrier.
            ca.addConnection(logical.getDataType(), getVariableName(VARNAME_SOL,DAGVAR_PHASE1, logical.getExport()), logical);
            ca.addConnection(logical.getDataType(), getVariableName(VARNAME_SOL,DAGVAR_PHASE2, logical.getExport()), logical);
        }
        
        
        it = _mng.iterator(302);
        while(it.hasNext())
        {
            DLogLink logical = (DLogLink)it.next();            
            ca.addConnection(logical.getDataType(), getVariableName(DAGVAR_PHASE1, logical.getExport()), logical);
            ca.addConnection(logical.getDataType(), getVariableName(DAGVAR_PHASE2,logical.getExport()), logical);
            // The third name, export + "_LAW" with no phase suffix, is the one createTarget
            // recognises to return a BDD target.
            ca.addConnection(logical.getDataType(), getVariableName(DAGVAR_PHASE2,logical.getExport()+"_LAW"), logical);
        }
             
        // Each of the three LOPA types is registered with its own prefix; type 307 gets no names
        // here because its RRF variables are named by getVariableNameRRF.
        it = _mng.iterator(305);
        while(it.hasNext())
        {
            DLogLopaWithoutIntermediate logical = (DLogLopaWithoutIntermediate)it.next();
            createConnectionMap(ca, logical, VARNAME_LOPA);              
        }
        it = _mng.iterator(303);
        while(it.hasNext())
        {
            DLogLopaDetailed logical = (DLogLopaDetailed)it.next();
            createConnectionMap(ca, logical, VARNAME_LOPA_DETAILED);              
        }
        it = _mng.iterator(306);
        while(it.hasNext())
        {
            DLogLopaSimplER logical = (DLogLopaSimplER)it.next();
            createConnectionMap(ca, logical, VARNAME_LOPA_SIMPLIFIED);              
        }       
    }
    
    /**
     * Registers the five names that printEquationBARS and printEquationLopa may write for one
     * LOPA. Scenario phase 1 appends both suffixes, for example L1_SCENARIO_P1 for a plain LOPA.
     */
    private void createConnectionMap(CaseAnalysis ca, ILopa lopa, String prefix)
    {
        Logical logical = (Logical)lopa;
        ca.addConnection(logical.getDataType(), getVariableName(prefix, lopa, VARNAME_BARS_EXISTING), logical);
        ca.addConnection(logical.getDataType(), getVariableName(prefix, lopa, VARNAME_BARS_TOSTUDY), logical);
        ca.addConnection(logical.getDataType(), getVariableName(prefix, lopa, VARNAME_BARS), logical);      
        ca.addConnection(logical.getDataType(), getVariableName(prefix, lopa, VARNAME_SCENARIO+DAGVAR_PHASE1), logical);      
        ca.addConnection(logical.getDataType(), getVariableName(prefix, lopa, VARNAME_SCENARIO), logical);  
    }
    
    
    /**
     * @param scenario ordered collection of links the (upperest first)
     * @return a new ordered list where silence node are removed and each elements are ordered
     */
    public static <T extends Logical>Collection<T> getExportOrder(Collection<T> scenario)
    {
        // The TreeSet orders elements by LogComparatorExport and keeps only one of any elements
        // the comparator treats as equal, so the result does not follow the input order.
        TreeSet<T> logs = new TreeSet<T>(new LogComparatorExport());
        for (T log : scenario)
        {
            assert(log instanceof DLogLink || log instanceof DLogBarrierNode);            
            if (log instanceof DLogLink)
            {
                DLogLink lk = (DLogLink)log;
                // A link is kept only if it has Success set or carries a probability; barrier
                // nodes are always kept.
                if (lk.getBoolProperty("Success") || lk.hasProba())
                    logs.add(log);
            }
            else
                logs.add(log);
         }
        return logs;       
    }
    
    private static int getComputedDocBaseDtdVersion(Logical log)
    {
        // Each missing piece (logical, document or provider) and every non-computed document
        // defaults to 19. Only a computed document with a provider parses its base version, and a
        // non-numeric value throws NumberFormatException.
        if (log == null)
            return 19;
        Document doc = log.getDoc();        
        if (doc == null)
            return 19;        
        if (!doc.isComputedDocument())
            return 19;
        DocumentProvider provider = doc.getDocumentProvider();
        if (provider == null)
            return 19;
        return Integer.parseInt(provider.getBaseVersion());
    }
    
    public static String getExport(Logical lopa, Collection<Logical> scenario)
    {
        Collection<Logical> logs = scenario;
        // Only computed documents whose base version is below 18 have the scenario filtered and
        // re-sorted; otherwise the given order is kept.
        if (getComputedDocBaseDtdVersion(lopa) < 18)        
            logs = getExportOrder(scenario);
        Iterator<Logical> it = logs.iterator();
        StringBuilder sb = new StringBuilder();
        // Exports are joined with underscores, so A, B, C gives A_B_C; an empty scenario gives an
        // empty string.
        while(it.hasNext())
        {
            sb.append(it.next().getExport());
            if (it.hasNext())
                sb.append("_");
        }
        return sb.toString();
    }
    
    @Deprecated
    public static String getVariableName(Logical logical, String exportName) 
    {
        // A logical carrying flag 8 gets the phase-1 suffix; any other gets the bare quoted
        // export.
        if (logical.matchFlag(8L))
            return getVariableName(DAGVAR_PHASE1, exportName);
        else
            return getVariableName("", exportName);    
    }

    public static String getVariableName(String phase, String exportName)
    {
        // The phase is appended after the export before quoting; ("_P1", "S1") gives the quoted
        // S1_P1.
        return AlbiziaEngineManager.quote(exportName + phase);
    }
    
    public static String getVariableName(String pref, String phase, String exportName)
    {
        // The prefix goes in front and the phase at the end; ("SOL_", "_P1", "B1") gives the
        // quoted SOL_B1_P1.
        return AlbiziaEngineManager.quote(pref + exportName + phase);
    } 

    /**
     * Here the prefix is appended as a suffix, and only for ER states. A non-ER state keeps its
     * bare export in both phases, so a LOPA referencing a non-ER state uses the same name in both
     * scenario equations.
     */
    public static String getVariableName(String prefix, DLogState state) 
    {               
        if (!state.isER())
            return AlbiziaEngineManager.quote(state.getExport());
        else
            return AlbiziaEngineManager.quote(state.getExport() + prefix);
    }
    
    public static String getVariableName(String prefix, ILopa lopa, String suffix) 
    {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(lopa.getExport());
        sb.append(suffix);
        // For computed documents below base version 18, the extra information goes inside the
        // quotes and so becomes part of the variable name itself.
        if (getComputedDocBaseDtdVersion((Logical)lopa) < 18)
            appendAdditionalInfo(sb, lopa);
        return AlbiziaEngineManager.quote(sb.toString());
    }

    private static void appendAdditionalInfo(StringBuilder sb, ILopa lopa)
    {
        // Only detailed LOPAs get the suffix, built as " (By " + the scenario's toString + ")".
        // Other LOPA kinds are left unchanged.
        if (lopa instanceof DLogLopaDetailed)
        {
            sb.append(" (By ");
            sb.append(((DLogLopaDetailed)lopa).getScenario().toString());
            sb.append(")");
        }        
    }
    
    public static String getVariableNameRRF(ILopa lopa) 
    {
        // LOPAs sharing the same Name property and ER state export share one RRF variable; Name G
        // with ER export E gives the quoted RRF_G_E. printDag groups LOPAs by this name.
        String groupKey = ((Logical)lopa).getProperty("Name").toString();
        String er = lopa.getERState().getExport();
        return AlbiziaEngineManager.quote(VARNAME_RRF + groupKey + "_" + er);  
    }
    
    @Override
    public void prepareGeneration(DataManager mng, OptionsToolsInterface opts) throws GrifException 
    {
        // The superclass preparation runs first; the result model is then built on the document's
        // logical manager.
        super.prepareGeneration(mng, opts);
        DLopaBuilder.buildModelForResults(this.getDoc().getLogicalManager());
    }
    
    
    @Override
    public void printDag(EngineManager engine, OptionsToolsInterface computationOpts, 
                            Appendable formulaWriter, Appendable lawsAndParameterWriter,
                            boolean evaluateExpression) throws IOException
    {         
        _mng.printFlags("beforeBuilModels");
        // When ComputeOnlyRevisedRisk is set, the phase-1 DAG, the RRF equations and the phase-1
        // solicitation equations are skipped. LOPAs are then printed without their phase-1
        // scenario.
        boolean computeCurrentRisk = !computationOpts.isProperty("Bool", "ComputeOnlyRevisedRisk");
                
        EvaluateHelper evaluator = ArlLawManager.getEvaluator(_mng);
        boolean withForcedNode = false;
        lawsAndParameterWriter.append("\n/* Laws specification */\n");
        
        if (computeCurrentRisk)
        {        
            formulaWriter.append("\n/**************** Current Risk *********************/\n");            
            // Every document node carrying flag 4 also gets flag 8, and phase 1 then prints
            // exactly those nodes.
            flagDagForSilAssignment(8L);
            _mng.printFlags("Current Risk");
            //Phase1
            StringBuilder sblawsAndParameterWritePhase1 = new StringBuilder();
            // Phase-1 laws and parameters go to a local buffer that is never written out, so
            // lawsAndParameterWriter receives laws only from the phase-2 pass.
            printDag(formulaWriter, sblawsAndParameterWritePhase1, evaluator, evaluateExpression, engine, computationOpts, 8L);  
        }
        
        // Flag 8 is cleared on every document node even when phase 1 was skipped, so nothing after
        // this point matches flag 8.
        resetFlagSilAssignment();
        formulaWriter.append("\n/**************** SIL Achievment *********************/\n");       
        _mng.printFlags("SIL Achievment");
        //Phase2
        printDag(formulaWriter, lawsAndParameterWriter, evaluator, evaluateExpression, engine, computationOpts, 4L);
        
        // The LOPA header appears only if simplified or detailed LOPAs exist; type 305 gets no
        // equation here.
        boolean withLopaSimpl = _mng.size(306) > 0;
        boolean withLopaDetl = _mng.size(303) > 0;
        if (withLopaSimpl || withLopaDetl)
            formulaWriter.append("\n/**************** LOPAS *********************/\n");
        if (withLopaSimpl)
        {
            formulaWriter.append("\n/* Lopas simplified specification */\n");
            Iterator i = _mng.iterator(306);
            while (i.hasNext())
            {            
                DLogLopaSimplER log = (DLogLopaSimplER)i.next();
                if (log.matchFlag(4L))
                    printEquationLopa(log, VARNAME_LOPA_SIMPLIFIED, formulaWriter, lawsAndParameterWriter, computationOpts, withForcedNode, !computeCurrentRisk);
            }  
        }
       
        if (withLopaDetl)
        {
            formulaWriter.append("\n/* Lopas detailed specification */\n");
            Iterator i = _mng.iterator(303);
            while (i.hasNext())
            {            
                DLogLopaDetailed log = (DLogLopaDetailed)i.next();            
                // A detailed LOPA is left out entirely when any element of its scenario lacks flag
                // 4, even if the LOPA itself carries the flag.
                if (isLopaToIgnore(log))
                    continue;
                if (log.matchFlag(4L))
                    printEquationLopa(log, VARNAME_LOPA_DETAILED, formulaWriter, lawsAndParameterWriter, computationOpts, false, !computeCurrentRisk);
            }
        }
        
        if (_mng.size(307) > 0 && computeCurrentRisk)
        {
            formulaWriter.append("\n/***************** RRF phase1 specification *****************/\n");
            Iterator i = _mng.iterator(307);
            // LOPAs are grouped by their RRF variable name, and each group becomes one equation.
            // HashMap iteration order is unspecified, so the order of the groups in the output may
            // vary.
            Map<String, List<ILopa>> groups = new HashMap<String, List<ILopa>>();
            while (i.hasNext())
            {
                DLogLopaSimplBarStudy log = (DLogLopaSimplBarStudy)i.next();
                if (log.matchFlag(4L))
                {
                    String eid = getVariableNameRRF(log);
                    List<ILopa> lopas = groups.get(eid);
                    if (lopas == null)
                    {
                        lopas = new ArrayList<ILopa>();
                        groups.put(eid, lopas);
                    }
                    lopas.add(log);
                }
            }
            for(Map.Entry<String, List<ILopa>> entry : groups.entrySet())
                printEquationRRF(entry.getKey(), entry.getValue(), formulaWriter, lawsAndParameterWriter, computationOpts);
        }
        
        formulaWriter.append("\n/**************** Barrier sollicitation *********************/\n");
        Iterator i = getMngOfDoc().iterator(48);        
        // Phase-1 solicitation equations are written only for the current-risk pass; phase 2 is
        // always written. The iterator is recreated because the first loop consumes it.
        if (computeCurrentRisk)       
        {
            while (i.hasNext())
            {
                ELogBarrierLaw log = (ELogBarrierLaw)i.next();
                if (log.matchFlag(4L))
                    printEquationSolBarrier(log, DAGVAR_PHASE1, formulaWriter, lawsAndParameterWriter, computationOpts);
            }            
        }       
        i = getMngOfDoc().iterator(48);
        while (i.hasNext())
        {
            ELogBarrierLaw log = (ELogBarrierLaw)i.next();
            if (log.matchFlag(4L))
                printEquationSolBarrier(log, DAGVAR_PHASE2, formulaWriter, lawsAndParameterWriter, computationOpts);            
        }
        
        // Print the common data laws, parameters and probabilities.
        BooleanManagerUtils.printCommonData(_mng, formulaWriter, lawsAndParameterWriter, computationOpts, evaluateExpression);
    }
   
    
    private boolean isLopaToIgnore(DLogLopaDetailed lopa)
    {
        // Returns true as soon as one scenario element lacks flag 4; an empty scenario is never
        // ignored.
        for(Logical log : lopa.getScenario())
            if (!log.matchFlag(4L))
                return true;        
        return false;
    }
    
    private void flagDagForSilAssignment(long flag) 
    {
        // Works over the whole document manager and adds the flag only to nodes already carrying
        // flag 4.
        Iterator<? extends Logical> it = getMngOfDoc().iterator();
        while(it.hasNext())
        {
           Logical log = it.next();
           if (log.matchFlag(4L))
               log.incFlagBin(flag);           
        }        
    }
    
    private void resetFlagSilAssignment()
    {
        Iterator<? extends Logical> it = getMngOfDoc().iterator();
        while(it.hasNext())
        {
            Logical log = it.next();            
            // Clears flag 8 on every logical, whether or not it was set.
            log.resetFlagBin(8L);            
        }
    }
    
    private void printDag(Appendable formulaWriter, Appendable lawsAndParameterWriter, 
                          EvaluateHelper evaluator, boolean evaluate, EngineManager engine, 
                          OptionsToolsInterface computationOpts, long flagToMatch) throws IOException
    {
        // Phase 1 prints consequences and barrier laws from the document manager, while every
        // other flag reads them from _mng. States, state nodes, barrier nodes and links always
        // come from _mng.
        if (flagToMatch == 8L)
        {
           ETreeComputeHelper.printConsequence(getMngOfDoc(), formulaWriter, lawsAndParameterWriter, flagToMatch); 
           ETreeComputeHelper.printBarrierLaws(getMngOfDoc(), formulaWriter, lawsAndParameterWriter, evaluator, evaluate, engine, computationOpts, flagToMatch);
        } 
        else        
        {
            ETreeComputeHelper.printConsequence(_mng, formulaWriter, lawsAndParameterWriter, flagToMatch); 
            ETreeComputeHelper.printBarrierLaws(_mng, formulaWriter, lawsAndParameterWriter, evaluator, evaluate, engine, computationOpts, flagToMatch);
        }
        if (_mng.size(300) > 0)
        {
            // Each section header is written whenever its type has at least one logical, even if
            // none of them matches the flag.
            formulaWriter.append("\n/* States specifications */\n");
            Iterator i = _mng.iterator(300);
            while (i.hasNext())
            {
                DLogState log = (DLogState)i.next();
                if (log.matchFlag(flagToMatch))
                    log.printEquation(formulaWriter, lawsAndParameterWriter, evaluator, evaluate, engine, computationOpts);
            }
            //Lasts print state nodes that retro propagates to only print forced node one time
            i = _mng.iterator(304);
            // The last argument is true until a FORCED node of the same state has been printed.
            // After that, every later node of that state, forced or not, receives false.
            Set<DLogState> statesTreated = new HashSet<DLogState>();
            while (i.hasNext())
            {
                DLogStateNode log = (DLogStateNode)i.next();
                if (log.matchFlag(flagToMatch))                
                {
                    log.printEquation(formulaWriter, lawsAndParameterWriter, evaluator, evaluate, engine, computationOpts, 
                                      !statesTreated.contains(log.getState()));
                    if (log.getProperty("BehaviorState") == StateBehavior.FORCED)
                        statesTreated.add(log.getState());
                }
            }
        }
        if (_mng.size(301) > 0)
        {
            formulaWriter.append("\n/* Barriers specifications */\n");
            Iterator i = _mng.iterator(301);
            while (i.hasNext())
            {  
                DLogBarrierNode log = (DLogBarrierNode)i.next();
                if (log.matchFlag(flagToMatch))
                    log.printEquation(formulaWriter);
            }
        }
        if (_mng.size(302) > 0)
        {
            formulaWriter.append("\n/* Links specifications */\n");
            Iterator i = _mng.iterator(302);
            while (i.hasNext())
            {   
                DLogLink log = (DLogLink)i.next();
                if (log.matchFlag(flagToMatch))
                    log.printEquation(formulaWriter, lawsAndParameterWriter, evaluator, evaluate, engine, computationOpts);
            }
        } 
    }
    
    private void printEquationBARS(Appendable formulaWriter, String pref, ILopa lopa, String suff, List<IBarrier> barriers, OptionsToolsInterface computationOpts) throws IOException
    {
        // An empty list writes nothing, which is why the combined _BARS equation only references
        // non-empty parts. A single barrier is written without parentheses; two give NAME := (b1 &
        // b2);
        if (barriers.isEmpty())
            return;        
        formulaWriter.append(getVariableName(pref, lopa, suff));
        formulaWriter.append(" := ");        
        if (barriers.size() > 1)
            formulaWriter.append("(");
        
        Iterator<IBarrier> it = barriers.iterator();
        while (it.hasNext())
        {
           IBarrier b = it.next();
           b.printEquation(formulaWriter, computationOpts);
           if (it.hasNext())
               formulaWriter.append(" & ");
        }
        
        if (barriers.size() > 1)
            formulaWriter.append(")");        
        formulaWriter.append(";\n");
    }
    
    /**
     * When both lists are empty, no _BARS variables are defined at all. Otherwise _BARS is the AND
     * of the non-empty parts, for example (X_BARS_EXISTING) when there is nothing to study.
     */
    private void printEquationBARS(ILopa lopa, String prefixe, Appendable formulaWriter, Appendable lawsAndParamsWriter, OptionsToolsInterface computationOpts, boolean withForcedNode) throws IOException
    {
        List<IBarrier> existing = lopa.getBarriers(ELogBarrierLaw.BarrierType.EXISTING);  
        List<IBarrier> toStudy = lopa.getBarriers(ELogBarrierLaw.BarrierType.TOSTUDY);
        if (existing.isEmpty() && toStudy.isEmpty())
            return; 
        
        printEquationBARS(formulaWriter, prefixe, lopa, VARNAME_BARS_EXISTING, existing, computationOpts);
        
        printEquationBARS(formulaWriter, prefixe, lopa, VARNAME_BARS_TOSTUDY, toStudy, computationOpts);
        
        formulaWriter.append(getVariableName(prefixe, lopa, VARNAME_BARS));
        formulaWriter.append(" := (");
        
        if (!existing.isEmpty())        
            formulaWriter.append(getVariableName(prefixe, lopa, VARNAME_BARS_EXISTING));

        if (!toStudy.isEmpty())
        {
            if (!existing.isEmpty())
                formulaWriter.append(" & ");
            formulaWriter.append(getVariableName(prefixe, lopa, VARNAME_BARS_TOSTUDY));
        }
        formulaWriter.append(");\n");
    }
    
    /**
     * The phase-1 scenario uses the CI state's phase-1 name and only the existing barriers. The
     * phase-2 scenario uses the phase-2 name and the combined _BARS variable when
     * getBarriers(null) returns any barrier.
     */
    private void printEquationLopa(ILopa lopa, String prefix, Appendable formulaWriter, Appendable lawsAndParamsWriter, OptionsToolsInterface computationOpts, boolean withForcedNode, boolean phase2Only) throws IOException
    {
        printEquationBARS(lopa, prefix, formulaWriter, lawsAndParamsWriter, computationOpts, withForcedNode);
        
        List<IBarrier> all = lopa.getBarriers(null);      
        List<IBarrier> existing = lopa.getBarriers(ELogBarrierLaw.BarrierType.EXISTING);        
        
        if (!phase2Only)
        {
            formulaWriter.append(getVariableName(prefix, lopa, VARNAME_SCENARIO+DAGVAR_PHASE1));
            formulaWriter.append(" := (");  
            formulaWriter.append(getVariableName(DAGVAR_PHASE1, lopa.getCIState()));
            if (!existing.isEmpty())
            {
                formulaWriter.append(" & ");
                formulaWriter.append(getVariableName(prefix, lopa, VARNAME_BARS_EXISTING));
            }
            formulaWriter.append(");\n");
        }

        formulaWriter.append(getVariableName(prefix, lopa, VARNAME_SCENARIO));
        formulaWriter.append(" := (");
        formulaWriter.append(getVariableName(DAGVAR_PHASE2, lopa.getCIState()));
        
        if (!all.isEmpty())
        {
            formulaWriter.append(" & ");
            formulaWriter.append(getVariableName(prefix, lopa, VARNAME_BARS));
        }
        
        formulaWriter.append(");\n");
    }
    
    /**
     * The phase-1 scenario variables of the grouped LOPAs are ORed, always under the SIMPL_
     * prefix; LOPAs L1 and L2 give eid := (SIMPL_L1_SCENARIO_P1 | SIMPL_L2_SCENARIO_P1); with each
     * name quoted.
     */
    private void printEquationRRF(String eid, List<ILopa> lopas, Appendable formulaWriter, Appendable lawsAndParamsWriter, OptionsToolsInterface computationOpts) throws IOException
    {
        formulaWriter.append(eid);
        formulaWriter.append(" := (");
        
        Iterator<ILopa> it = lopas.iterator();
        while(it.hasNext())
        {
            ILopa lopa = it.next();
            formulaWriter.append(getVariableName(VARNAME_LOPA_SIMPLIFIED, lopa, VARNAME_SCENARIO+DAGVAR_PHASE1));
            if (it.hasNext())
                formulaWriter.append(" | ");            
        }
        
        formulaWriter.append(");\n");
    }
    
    private void printEquationSolBarrier(ELogBarrierLaw log, String phase, Appendable formulaWriter, Appendable lawsAndParamsWriter, OptionsToolsInterface computationOpts) throws IOException
    {
        // Users are the barrier nodes that reference this law through BarrierIntern; a law without
        // users writes nothing.
        Collection<DLogBarrierNode> users = log.getParentUsers(DLogBarrierNode.class, "BarrierIntern");
        if (users.isEmpty())
            return;
        StringBuilder sb = new StringBuilder();
        sb.append(getVariableName(VARNAME_SOL, phase, log.getExport()));
        sb.append(" := ");
        // Parentheses depend on the total number of users, counted before the flag filter. Two
        // users with only N1 flagged give SOL_B1_P1 := (N1_P1); and the equation is written only
        // if at least one user matched.
        if (users.size() > 1)
            sb.append("(");
        
        boolean appended = false;
        Iterator<DLogBarrierNode> it = users.iterator();
        while(it.hasNext())
        {
            DLogBarrierNode parent = it.next();
            if (parent.matchFlag(4L))
            {
                if (appended)
                    sb.append(" | ");
                sb.append(getVariableName(phase, parent.getExport()));
                appended = true;
            }
        }   
        
        if (users.size() > 1)
            sb.append(")");
        sb.append(";\n");     
        if (appended)
            formulaWriter.append(sb.toString());
    }
}
