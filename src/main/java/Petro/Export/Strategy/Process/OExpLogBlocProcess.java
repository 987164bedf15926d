/*
 * Generates the exported model variables for a logical process block. It builds four capacity
 * coefficients, then per-flow K, P and N tables that move downstream, a Dr table that moves
 * upstream and a scalar Dp. Each forward table is named after the downstream neighbour, which
 * reads it back through getVarNameX with this block as argument. Dr and Dp are named after the
 * upstream neighbour and built from what the downstream neighbour publishes, so demand travels
 * against the flow. The coefficients created in createCoeffs are referenced by name in createK,
 * createN, createP and createDr, so they must be registered for those formulas to resolve.
 */
package Petro.Export.Strategy.Process;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithSIMOPS;
import Petro.Doc.OComponentWithStat;
import Petro.Doc.OComponentWithUtilities;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Export.OComponentBlocExportPetri12;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportConditionUtility;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogBlocProcess extends OComponentBlocExportPetri12 {


  /**
   * The casts to the attribute and flow interfaces are unconditional, and createCoeffs further
   * casts to OLogBlocWithAttributsAndUtilities, so a component lacking any of them fails with
   * ClassCastException; only the utility variables are optional.
   */
  @Override
  public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor)
                        throws GrifException {

    // Les coefficients
    createCoeffs(dstMng, (OComponentWithAttributs) src);

    // Les flux de sortie
    createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.values());

    // Les utilities
    if (src instanceof OComponentWithUtilities)
      createVar(dstMng, (OComponentWithUtilities) src, OComponentWithUtilities.UtilityFlow.values());
  }


  // Les coefficients

  private void createCoeffs(DataManager dstMng, OComponentWithAttributs comp) {

    // La source
    OLogBlocWithAttributsAndUtilities src = (OLogBlocWithAttributsAndUtilities) comp;
    // Both neighbours must be flow components: amont supplies the K, N and P tables summed below
    // and aval supplies the Dr table.
    OComponentWithFlow amont = (OComponentWithFlow) src.getPrevious();
    OComponentWithFlow aval = (OComponentWithFlow) src.getNext();

    // repérage des flux concernées
    int[] flowIdx = src.getComponentConcernedFlowsIdx();
    StringBuffer K;
    StringBuffer D;
    StringBuffer P;
    StringBuffer N;
    Logical log;

    // Coefficient sur K
    K = new StringBuffer();
    // Each coefficient has the form ite(sum > 0, min(1.0, capacity / sum), 0.0), a share capped at
    // 1 that is 0.0 when nothing flows, which also keeps the division from running on a zero sum;
    // the sum covers only the indices in flowIdx. Example: Ak = 30 and upstream K of 20 + 40 on
    // the concerned flows give 30 / 60 = 0.5, while Ak = 90 gives 1.5, capped to 1.0.
    String sumTP = sumTP(amont.getVarNameK(src), flowIdx);
    K.append(ite(sumTP + " > 0", min("1.0", "(" + src.getVarNameAk() + "/" + sumTP + ")"), "0.0"));
    log = createVar(src.getVarNameCoeffK(), CvtDomain.FLOAT, K.toString());
    addToManager(dstMng, log);

    // Coefficient sur D
    D = new StringBuffer();
    // The D coefficient compares Pk with the summed demand that the downstream block publishes for
    // this one, and it scales the demand passed upstream in createDr.
    sumTP = sumTP(aval.getVarNameDr(src), flowIdx);
    D.append(ite(sumTP + " > 0", min("1.0", "(" + src.getVarNamePk() + "/" + sumTP + ")"), "0.0"));
    log = createVar(src.getVarNameCoeffD(), CvtDomain.FLOAT, D.toString());
    addToManager(dstMng, log);

    // Coefficient sur N
    N = new StringBuffer();
    // The N coefficient uses Nk against the upstream N table.
    sumTP = sumTP(amont.getVarNameN(src), flowIdx);
    N.append(ite(sumTP + " > 0", min("1.0", "(" + src.getVarNameNk() + "/" + sumTP + ")"), "0.0"));
    log = createVar(src.getVarNameCoeffN(), CvtDomain.FLOAT, N.toString());
    addToManager(dstMng, log);

    // Coefficient sur P
    P = new StringBuffer();
    // The P coefficient uses Pk against the upstream P table, the same numerator as D.
    sumTP = sumTP(amont.getVarNameP(src), flowIdx);
    P.append(ite(sumTP + " > 0", min("1.0", "(" + src.getVarNamePk() + "/" + sumTP + ")"), "0.0"));
    log = createVar(src.getVarNameCoeffP(), CvtDomain.FLOAT, P.toString());
    addToManager(dstMng, log);
  }


  // Les variables de base sur les flux

  @Override
  public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    // Entry i of the outgoing K table is prodSVi of the K coefficient and entry i of the upstream
    // K table; the result is named for aval, which reads it as its own upstream K.
    OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;

    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    for (int i = 0; i < src.getFlowSize(); i++) {
      vect.add(new FormatLogicals(prodSVi(compSrc.getVarNameCoeffK(), amont.getVarNameK(src), i)));
    }
    createTabFlow(dstMng, src.getVarNameK(aval), vect);
  }


  @Override
  public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;

    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    // The condition string is built once and wrapped around every entry, so when it is false every
    // flow gets 0.0.
    String conds = getConditionsForP(compSrc);
    for (int i = 0; i < src.getFlowSize(); i++) {
      vect.add(new FormatLogicals(ite(conds, prodSVi(compSrc.getVarNameCoeffP(), amont.getVarNameP(src), i), "0.0")));
    }
    createTabFlow(dstMng, src.getVarNameP(aval), vect);
  }

  /**
   * Joins the P utilities condition and the run condition with &, then appends a negated SIMOPS
   * term and a negated shutdown term only when the component implements those interfaces. For
   * example, a block with only OComponentWithStat yields UtilP & Run & !Shutdown.
   */
  public static String getConditionsForP(OLogBlocWithAttributsAndUtilities compSrc) {
    StringBuffer si = new StringBuffer();
    si.append(compSrc.getVarNameConditionUtilitiesP());
    si.append(" & ");
    si.append(compSrc.getVarNameConditionToRun());
    if (compSrc instanceof OComponentWithSIMOPS) {
      si.append(" & !");
      si.append(((OComponentWithSIMOPS) compSrc).getVarNameConditionToSimops());
    }
    if (compSrc instanceof OComponentWithStat) {
      si.append(" & !");
      si.append(((OComponentWithStat) compSrc).getVarNameConditionToShutdown());
    }
    return si.toString();
  }


  @Override
  public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;

    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    for (int i = 0; i < src.getFlowSize(); i++) {
      vect.add(new FormatLogicals(prodSVi(compSrc.getVarNameCoeffN(), amont.getVarNameN(src), i)));
    }
    createTabFlow(dstMng, src.getVarNameN(aval), vect);
  }


  @Override
  public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;

    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    String conds = getConditionsForDr(compSrc);
    for (int i = 0; i < src.getFlowSize(); i++) {
      // Reads the downstream block's Dr table and writes a table named for amont, so demand
      // propagates against the flow; each entry is scaled by the D coefficient and zeroed when the
      // Dr conditions fail.
      vect.add(new FormatLogicals(ite(conds, prodSVi(compSrc.getVarNameCoeffD(), aval.getVarNameDr(src), i), "0.0")));
    }
    createTabFlow(dstMng, src.getVarNameDr(amont), vect);
  }

  public static String getConditionsForDr(OLogBlocWithAttributsAndUtilities compSrc) {
    StringBuffer si = new StringBuffer();
    // When the block is not running the test is Ak > 0, otherwise Pk > 0; this is combined with
    // the K utilities condition rather than the P one used for P and Dp.
    si.append(ite("!" + compSrc.getVarNameConditionToRun(), compSrc.getVarNameAk() + " > 0", compSrc.getVarNamePk() + " > 0"));
    si.append(" & ");
    si.append(compSrc.getVarNameConditionUtilitiesK());
    if (compSrc instanceof OComponentWithSIMOPS) {
      si.append(" & !");
      si.append(((OComponentWithSIMOPS) compSrc).getVarNameConditionToSimops());
    }
    if (compSrc instanceof OComponentWithStat) {
      si.append(" & !");
      si.append(((OComponentWithStat) compSrc).getVarNameConditionToShutdown());
    }
    return si.toString();
  }

  @Override
  public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;

    Logical log;
    String conds = getConditionsForDp(compSrc);
    // Dp is a single FLOAT, not a per-flow table: the downstream Dp limited by Pk, or 0.0 when the
    // conditions fail. Example: Pk = 50 and downstream Dp = 80 give 50.
    log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, ite(conds, min(compSrc.getVarNamePk(), aval.getVarNameDp(src)), "0.0"));
    addToManager(dstMng, log);
  }

  /**
   * Builds the same expression as getConditionsForP.
   */
  public static String getConditionsForDp(OLogBlocWithAttributsAndUtilities compSrc) {
    StringBuffer si = new StringBuffer();
    si.append(compSrc.getVarNameConditionUtilitiesP());
    si.append(" & ");
    si.append(compSrc.getVarNameConditionToRun());
    if (compSrc instanceof OComponentWithSIMOPS) {
      si.append(" & !");
      si.append(((OComponentWithSIMOPS) compSrc).getVarNameConditionToSimops());
    }
    if (compSrc instanceof OComponentWithStat) {
      si.append(" & !");
      si.append(((OComponentWithStat) compSrc).getVarNameConditionToShutdown());
    }
    return si.toString();
  }

  // Les conditions sur les utilities

  @Override
  public Logical createDuc(OComponentWithUtilities src, OComponentWithFlow amont, OComponentWithFlow aval) {
    // The three utility conditions are delegated unchanged to OExportConditionUtility.
    return OExportConditionUtility.createDuc(src, amont, aval);
  }

  @Override
  public Logical createConditionUtilitiesK(OComponentWithUtilities src) {
    return OExportConditionUtility.createConditionUtilitiesK(src);
  }

  @Override
  public Logical createConditionUtilitiesP(OComponentWithUtilities src) {
    return OExportConditionUtility.createConditionUtilitiesP(src);
  }
  
  

  @Override
  public void optimFlowPropagation(DataManager qMng, OComponentExportPetri12.ExportMode mode, OComponentWithFlow comp, long[] flowFlags) {
    // The assert is checked only when assertions are enabled; otherwise any mode goes through.
    assert mode == OComponentExportPetri12.ExportMode.PETRO_PROCESS;
    Logical log = (Logical) comp;
    // Only the four per-flow tables are optimized, looked up with a null neighbour; the scalar Dp
    // is not passed.
    optimTab(qMng, log, comp.getVarNameK(null), flowFlags);
    optimTab(qMng, log, comp.getVarNameP(null), flowFlags);
    optimTab(qMng, log, comp.getVarNameN(null), flowFlags);
    optimTab(qMng, log, comp.getVarNameDr(null), flowFlags);
  }
}
