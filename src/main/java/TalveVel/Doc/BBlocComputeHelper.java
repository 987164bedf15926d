/*
 * A Boolean computation helper for the bloc data manager, where type 20 objects are handled as
 * LogBloc blocs and type 21 objects as BLogConnect connects. printDag writes selected blocs and
 * connects as DAG formulas and writes laws to a second writer. printPrevious and hasOutVar share
 * one rule: sources and single-input non-negated connects get no output variable of their own.
 * createConnectionMap registers engine variable names for the "arnica" and "moca" engines under
 * keys 20, 21 and 100. createTarget turns an engine name back into a result target by looking it
 * up under those same keys. The flag methods mark DAG parts for computation targets and negated
 * parts.
 */
package TalveVel.Doc;

import TalveVel.Computation.BTargetBloc;
import TalveVel.Computation.BTargetBlocForMoca;

import Bool.BooleanReference;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BoolComputeHelper;
import Bool.Computation.CaseAnalysisWithDags;
import Bool.Computation.ComputationTarget;
import Bool.Doc.BooleanManagerUtils;
import Bool.Doc.DagVariable;
import Bool.Doc.GateType;
import Bool.Doc.WithOutVarNode;
import Bool.Indexing.ManagerIndexor;
import Bool.Law.ArlLawManager;
import Bool.LogNodeUtils;
import Bool.WithBooleanReference;

import Computation.Case.CATarget;
import Computation.Case.CATargetNotConnected;
import Computation.Case.CaseAnalysis;
import Computation.EngineManager;

import Cvt.Bloc.LogBloc;
import Cvt.Bloc.LogBlocRef;
import Cvt.Bloc.LogBlocRep;
import Cvt.Bloc.LogConnect;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogNode;
import Cvt.Logical.LogNodeReport;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BBlocComputeHelper extends BoolComputeHelper {

  public BBlocComputeHelper(BBlocManager mng) {
    super(mng);
  }
  @Override
  public BBlocManager getDataManager(){
    return (BBlocManager)_mng;
  }
  
  
  @Override
  public void printDag(EngineManager engine, OptionsToolsInterface opts, Appendable formulaWriter,
                       Appendable lawsAndParameterWriter, boolean evaluateExpression) throws IOException {
    // Target blocs are collected during the first pass, so their isroot_GRIF attribute is written
    // only after all bloc formulas.
    ArrayList<LogBloc> tgts = new ArrayList<>();
    formulaWriter.append("\n/* Blocs specification */\n");
    Iterator bit = _mng.iterator(20);
    while (bit.hasNext()) {
      LogBloc log = (LogBloc)bit.next();
      if(log.matchFlag(SELECTED_FOR_DAG_PRINTING)) {
        boolean src = log.getProperty("Src").equals(CvtBool.True);
        boolean tgt = log.getProperty("Tgt").equals(CvtBool.True);
        if (tgt){
          tgts.add(log);
        }
        // The line takes the form "OUT := (A | B);", where A is printLogical's term and B is the
        // previous chain. A target gives "OUT := (0 | B);", and a source gives "OUT := (0);"
        // because printLogical writes nothing for it.
        formulaWriter.append(((WithOutVarNode)log).getOutVariableName()).append(" := (");
        printLogical(formulaWriter, log, opts);
        if (!src){
          formulaWriter.append(" | ");
          printPrevious(formulaWriter, log.getPrevious());
        }else{
          formulaWriter.append("0");
        }
        formulaWriter.append(");\n");
        BooleanManagerUtils.printObservedAttributs(formulaWriter, log);
      }
    }
    
    for(LogBloc logBloc : tgts) {
      BooleanManagerUtils.printAttribut(lawsAndParameterWriter, ((DagVariable)logBloc).getVariableName(), "isroot_GRIF", "true");
    }
    // The connects section and its heading are only written when at least one connect exists.
    if (_mng.size(21) > 0) {
      formulaWriter.append("\n/* Connects specification */\n");
      Iterator cit = _mng.iterator(21);
      while (cit.hasNext()) {
        BLogConnect log = (BLogConnect)cit.next();
        if(log.matchFlag(SELECTED_FOR_DAG_PRINTING)){
          List<LogNode> args = log.getPreviousNodes();
          // a single non-negated input is inlined by printPrevious, no gate is written for it
          if (args.size() > 1 || (args.size() == 1 && log.getGateType() == GateType.NEG)) {
            formulaWriter.append(log.getOutVariableName()).append(" := ");
            LogNodeUtils.printForGateType(formulaWriter, log, i -> i.getChildren(), i -> printPrevious((LogNode)i), true);
            formulaWriter.append(";\n");
            
            // Observed attributes for connects go to the laws writer, whereas bloc attributes are
            // written to the formula writer.
            BooleanManagerUtils.printObservedAttributs(lawsAndParameterWriter, log);
          }
        }
      }
    }

    EvaluateHelper evaluator = ArlLawManager.getEvaluator(_mng);
    lawsAndParameterWriter.append("\n/* Laws specification */\n");
    Iterator lit = _mng.iterator(20);
    while (lit.hasNext()) {
      Logical log = (Logical)lit.next();
      if (!log.matchFlag(SELECTED_FOR_DAG_PRINTING)) continue;
      // Law equations are printed only for LogBlocRef blocs that are neither source nor target.
      // These are the same blocs that hasStateVar gives a state variable, when they are
      // BLogBlocRef.
      if ((log instanceof LogBlocRef) && 
          (!log.getProperty("Src").equals(CvtBool.True)) &&
          (!log.getProperty("Tgt").equals(CvtBool.True))) {
        BooleanManagerUtils.printEquation(log, formulaWriter, lawsAndParameterWriter, evaluator, evaluateExpression,
                                          engine, opts, false);       
      } 
      
      
    }
    BooleanManagerUtils.printCommonData(_mng, formulaWriter, lawsAndParameterWriter, opts, evaluateExpression);
  }
  
  /**
   * A target contributes the constant 0, and a source contributes nothing because printDag appends
   * 0 after it. Any other bloc contributes the variable of the bloc it refers to, written as
   * "(-name)" when Neg is set. A LogBlocRep uses its reference's variable, so repeated blocs share
   * one variable.
   */
  protected void printLogical(Appendable out, LogBloc log, OptionsToolsInterface opts) throws IOException {
    if (log.isBoolProperty("Tgt")){
      out.append("0");
      return;
    }
    if (log.isBoolProperty("Src"))
      return;
    boolean neg = log.isBoolProperty("Neg");
    LogBloc ref = log;
    if(ref instanceof LogBlocRep)
      ref = ((LogBlocRep)ref).getRef();

    String trueRefName = LogNodeUtils.getDagVariable(ref, opts).getVariableName();
    if (neg) {
      out.append("(-").append(trueRefName).append(")");
    } else {
      out.append(trueRefName);
    }
  }
  
  private void printPrevious(Appendable out,LogNode log) throws IOException {
    out.append(printPrevious(log));
  }
  
  /**
   * A bloc resolves to its output variable, or to 0 when it is a source or target. A connect with
   * exactly one input and a gate type other than NEG is skipped by recursing into that input, so
   * bloc A feeding two single-input AND connects in a row resolves to A's output variable. Any
   * other connect resolves to its own output variable.
   */
  protected String printPrevious(LogNode log) {
    if (log instanceof LogBloc) { 
      if(log.isBoolProperty("Src") || log.isBoolProperty("Tgt")){
        return "0";
      }
      return ((WithOutVarNode)log).getOutVariableName();
    } else {
      assert(log instanceof BLogConnect);
      List previous = ((LogConnect)log).getPreviousNodes();
      if(previous.size() == 1 && (((BLogConnect)log).getGateType() != GateType.NEG))
        return printPrevious((LogNode)previous.get(0));
      else
        return ((WithOutVarNode)log).getOutVariableName();
    }
  }
  
  private static final String OUT_PREFIX="Out.";
  /**
   * For example, a logical named P1 with prefix "UnAvail." and out=true gives 'UnAvail.Out.P1',
   * quotes included.
   */
  public static String getMocaVariableName(Logical log,String mocaPreffix, boolean out) {
    StringBuilder sb = new StringBuilder();
    sb.append("'").append(mocaPreffix);
    if(out)
      sb.append(OUT_PREFIX);
    sb.append(log.getProperty("Name")).append("'");
    return sb.toString();
  }
  
  /**
   * Sources and non-negated single-input connects have no output variable of their own, matching what printDag
   * writes.
   */
  private boolean hasOutVar(WithOutVarNode node) {
    if(((Logical)node).getBoolProperty("Src"))
      return false;
    // The connect test uses getCountPrev, the same count printDag uses to decide whether a connect
    // gets its own gate line.
    if(node instanceof LogConnect && ((LogConnect)node).getCountPrev() == 1
        && !(node instanceof BLogConnect && ((BLogConnect)node).getGateType() == GateType.NEG))
      return false;
    return true;
  }
  
  /**
   * Only BLogBlocRef blocs that are neither source nor target carry a state variable.
   */
  private boolean hasStateVar(WithOutVarNode node) {
    if(!(node instanceof BLogBlocRef))
      return false;
    if(((Logical)node).getBoolProperty("Src"))
      return false;
    if(((Logical)node).getBoolProperty("Tgt"))
      return false;
    return true;
  }
  @Override
  public void createConnectionMap(CaseAnalysis ca) {
    // The shared data mappings and the CCF mappings for blocs are registered first, for every
    // engine.
    BooleanManagerUtils.createStandardDataConnectionMap(ca, _mng);
    BooleanManagerUtils.createWithCCFConnectionMap(ca, _mng, 20);
    
    // For arnica, each bloc may register both a state name and an output name under key 20.
    // Connects register only output names, under key 21, and only where hasOutVar says the
    // variable was printed.
    if(ca.getEngineID().equals("arnica")){
      Iterator it = _mng.iterator(20);
      while (it.hasNext()) {
        WithOutVarNode logical = (WithOutVarNode) it.next();
        if(hasStateVar(logical))
          ca.addConnection(20, logical.getVariableName(), (Logical)logical);
        if(hasOutVar(logical)){
          ca.addConnection(20, logical.getOutVariableName(), (Logical)logical);
        }
      }
      it = _mng.iterator(21);
      while (it.hasNext()) {
        WithOutVarNode logical = (WithOutVarNode) it.next();
        if(hasOutVar(logical)){
          ca.addConnection(21, logical.getOutVariableName(), (Logical)logical);
        }
      }
    }
    else if(ca.getEngineID().equals("moca")){
      // For moca, each bloc with no next node gets four names under key 100: unavailability and
      // unreliability, each as state and as Out. With the Moca/CompAllNodes option, every bloc
      // gets them, and connects add their two Out names too.
      boolean allNodes = ca.getParams().isProperty("Moca", "CompAllNodes");
      Iterator it = _mng.iterator(20);
      while (it.hasNext()) {
        Logical logical = (Logical)it.next();
        if(((LogBloc)logical).getCountNext() == 0 || allNodes){
          ca.addConnection(100, 
              getMocaVariableName(logical, "UnAvail.", false), logical);
          ca.addConnection(100, 
              getMocaVariableName(logical, "UnReliab.", false), logical);
          ca.addConnection(100, 
              getMocaVariableName(logical, "UnAvail.", true), logical);
          ca.addConnection(100, 
              getMocaVariableName(logical, "UnReliab.", true), logical);
        }
      }
      if(allNodes){
        it = _mng.iterator(21);
        while (it.hasNext()) {
          Logical logical = (Logical)it.next();
          ca.addConnection(100, 
              getMocaVariableName(logical, "UnAvail.", true), logical);
          ca.addConnection(100, 
              getMocaVariableName(logical, "UnReliab.", true), logical);
        }
      }
    }
  }
  
  @Override
  public CATarget createTarget(CaseAnalysis ca, int dataType, String engineID, boolean onComputedDoc) {
    // The engine name is unquoted to test for the Out. prefix, but the lookup uses the quoted name
    // as it was registered. Blocs are searched first, then connects, and if neither matches,
    // common data is tried.
    if(ca.getEngineID().equals("arnica")){
      String nameInGrif = AlbiziaEngineManager.unQuote(engineID);
      boolean outVar = nameInGrif.startsWith(OUT_PREFIX);
      
      Logical log;
      log= ca.getLogical(Integer.valueOf(20), engineID, onComputedDoc);
      if (log == null)
        log = ca.getLogical(Integer.valueOf(21), engineID, onComputedDoc);
      
      if(log != null){
        return (new BTargetBloc(log, engineID, 
            (outVar ? BTargetBloc.TargetType.OUT : BTargetBloc.TargetType.STATE)));
      }else{
        return BooleanManagerUtils.createTargetForAlbiziaCommonData(ca, dataType, engineID, onComputedDoc);
      }
      
    }else if(ca.getEngineID().equals("moca")){
      // For example, 'UnAvail.Out.P1' unquotes to UnAvail.Out.P1, the prefix is stripped to
      // Out.P1, and this gives an OUT target of type UNAVAIL.
      String unQuotedName = DataManager.unQuote(engineID);
      boolean unavail = unQuotedName.startsWith("UnAvail.");
      boolean unreliab = unQuotedName.startsWith("UnReliab.");
      if(!unavail && !unreliab){
        Loggeur.log(Loggeur.FINEST,"Name not recognized "+unQuotedName);
      }
      String nameInGrif = null;
      if(unavail)
        nameInGrif = unQuotedName.substring("UnAvail.".length());
      else
        nameInGrif = unQuotedName.substring("UnReliab.".length());
      boolean outVar = nameInGrif.startsWith(OUT_PREFIX);
      
      Logical existingLog;
      // The full quoted name is looked up under key 100, and a name that was never registered
      // yields a not-connected target.
      existingLog = ca.getLogical(Integer.valueOf(100), engineID, onComputedDoc);
      if (existingLog == null)
        return (new CATargetNotConnected(engineID));
      else
        return new BTargetBlocForMoca(existingLog, engineID, 
            (outVar ? BTargetBloc.TargetType.OUT : BTargetBloc.TargetType.STATE),
                unavail ? BTargetBlocForMoca.MocaVarType.UNAVAIL : BTargetBlocForMoca.MocaVarType.UNRELIAB);
    }
    // Engines other than arnica and moca get no target.
    return null;
    
  }
  @Override
  public boolean verifyModel(CaseAnalysis ca, GRIFMessages sb){
    // An empty manager that does not belong to the document passes without any checks.
    if(_mng.isEmptyManager() && !_mng.isManagerOfTheDoc())
      return true;
    ca.getEngineID();
    // The bloc checks run first, and if they fail, the inherited model checks are skipped.
    if (!((BBlocManager) _mng).verifyBlocs(_mng.collect(20).iterator(), sb))
        return false;      
    return super.verifyModel(ca, sb);

  }
  @Override
  public void writeDataEngine(CaseAnalysis ca, Appendable wr) throws IOException, GrifException {
    String engineID = ca.getEngineID();
    // The two engines differ only in the first flag passed to printDagOnCaseAnalysis. In both
    // cases the DAG parts are merged into the full DAG before being written.
    if(engineID.equals("arnica")){
      printDagOnCaseAnalysis(ca, false, true);
      ((CaseAnalysisWithDags) ca).mergeDagPartsToFullDag();
      ((CaseAnalysisWithDags) ca).mergeDagParts(wr);
    } if (engineID.equals("moca")) {
      printDagOnCaseAnalysis(ca, true, true);
      ((CaseAnalysisWithDags) ca).mergeDagPartsToFullDag();
      ((CaseAnalysisWithDags) ca).mergeDagParts(wr);
    }
  }

  private static final ComputationTarget[] COMPUTATION_TARGETS = { 
    ComputationTarget.TARGET_ALL, 
    ComputationTarget.TARGET_ROOT, 
    ComputationTarget.TARGET_OBSERVED,
    ComputationTarget.TARGET_OBSERVED_TIME_SPENT, 
    ComputationTarget.TARGET_OBSERVED_CUTS,
    ComputationTarget.TARGET_SELECTED};

  @Override
  public ComputationTarget[] getTargets() { return COMPUTATION_TARGETS; }
  @Override
  public void flagDAGChildren(long flag, boolean incr, ComputationTarget target,
                                     OptionsToolsInterface opts) {
    // The selected target flags from the current selection. All and root targets flag the whole
    // DAG with no property filter. Observed targets pass the target's property name, so only nodes
    // carrying it are flagged from.
    switch(target) {
    case TARGET_SELECTED:
      flagDAGChildrenForSelection(flag, incr, opts, 20, 21);
    break;
    case TARGET_ALL :
    case TARGET_ROOT:
    case TARGET_ROOT_2 :
      flagDagChildren(flag, incr, opts, null, 20, 21);
    break;
    case TARGET_OBSERVED: 
    case TARGET_OBSERVED_TIME_SPENT: 
    case TARGET_OBSERVED_CUTS: 
      flagDagChildren(flag, incr, opts, target.getPropertyName(), 20, 21);
    break;
    default : break;
    }
  }
  @Override
  public boolean flagNegativPart(long flag, boolean incr, OptionsToolsInterface opts)  {
    // Negated connects are flagged through flagNegativeIGate. Every bloc with Neg set then has its
    // state part flagged, and the result is true if either step found a negation.
    boolean withNeg = flagNegativeIGate(21, flag, incr, opts);
    Iterator<? extends Logical> blocs = _mng.iterator(20);
    while(blocs.hasNext()) {
      Logical logical = blocs.next();
      if(logical.isBoolProperty("Neg")){
        flagStatePart(logical, flag,incr,opts);
        if(!withNeg)
          withNeg=true;
      }
    }
    return withNeg;
  }
  
  /**
   * The bloc itself is flagged, then any report reference is followed recursively, and finally the
   * DAG children of its Boolean reference are flagged when one exists.
   */
  public void flagStatePart(Logical bloc, long flag, boolean incr, OptionsToolsInterface opts) {
    bloc.changeFlag(flag, incr);
    if(bloc instanceof LogNodeReport)
      flagStatePart(((LogNodeReport)bloc).getRef(), flag, incr, opts);
    if (bloc instanceof WithBooleanReference) {
      BooleanReference ref = ((WithBooleanReference)bloc).getBooleanReference();
      if(ref != null) {
        ((DagVariable)ref).flagDAGChildren(flag, incr, opts);
      }
    }
  }
  @Override
  protected String getVariableNameForParentInitPart(DagVariable var){
    // Objects carrying INITIATOR_FLAG that have an output variable use it instead of the default name.
    if(((Logical)var).matchFlag(INITIATOR_FLAG) && var instanceof WithOutVarNode)
      return ((WithOutVarNode)var).getOutVariableName();
    else
      return super.getVariableNameForParentInitPart(var);
  }
  @Override
  public void computeIndexOrder(OptionsToolsInterface opts) {
    ManagerIndexor.computeTalveVelIndex(getDataManager(), opts, false, 1.0);
  }
}
