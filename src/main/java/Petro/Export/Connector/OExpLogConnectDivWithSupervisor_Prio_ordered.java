/*
 * Generates supervisor scripts that split an upstream connector's P, N and K flows among its
 * downstream components. Each public createSuperviseur method fills an outgoing declaration block
 * and an outgoing assignment block with coefficient computations. It then adds a CRC variable, set
 * to -1.0, to the destination manager and puts a test of that CRC into the incoming block. Both
 * texts go to the inherited createSuperviseur under the export name plus an _update suffix. K
 * coefficients are chained through a list of earlier coefficient names, so each downstream
 * component only takes what the components before it left.
 */
package Petro.Export.Connector;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OComponentWithFlow;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OExpLogConnectDivWithSupervisor_Prio_ordered
  extends OExpLogConnectDivWithSupervisor_Prio
{
  /**
   * Combines the P and K work in one supervisor: P coefficients first, then K coefficients, one
   * CRC built by the inherited createCrcKPN, and the suffix _KPN_update.
   */
  public final void createSuperviseurKPN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals, Page pageRef)
  {
    int n = src.getFlowSize();
    OLogConnectConvDiv compSrc = (OLogConnectConvDiv)src;
    
    StringBuilder msgOutDeclaration = new StringBuilder();
    StringBuilder msgOutAffectation = new StringBuilder();
    
    // sumP holds sumT of the upstream P variable over the n flow components; the P coefficient
    // expressions below refer to it by name, so it is emitted before them.
    appendVarf("sumP", sumT(amont.getVarNameP(compSrc), n), msgOutDeclaration, msgOutAffectation);
    
    // One list is shared by every createDivP_i_aval call, together with the downstream index, as
    // precCoeffKs is for K below.
    List<String> precCoeffPs = new ArrayList<>();
    for (int iAval = 0; iAval < avals.size(); iAval++)
    {
      OComponentWithFlow aval = avals.get(iAval);
      String expr = createDivP_i_aval(iAval, compSrc, avals, precCoeffPs, "sumP", 
        (x, y) -> OExpLogConnectConvDiv.getVarNameInternCoeffP(x, y));
      // When the upstream P total is not positive, the coefficient becomes 0.0 instead of the
      // computed expression.
      String define = ite("sumP > 0", expr, "0.0");
      // Stores the expression in the outgoing blocks under the downstream component's internal P
      // coefficient name.
      propageFlowIfRelError(msgOutDeclaration, msgOutAffectation, compSrc, OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval), define);
    }
    
    src.getDoc().getDocOptions().isProperty("Export.Priority", "Supervisor.DivPrio.PN.v2");
    
    // Coef_tmp is declared once, with only the declaration builder passed, because each
    // createDivK_i_aval call below reassigns it.
    appendVarf("Coef_tmp", null, msgOutDeclaration, null);
    
    List<String> precCoeffKs = new ArrayList<>();
    // The loop stops one short of avals.size(), so the last downstream component gets no K
    // coefficient here; with a single downstream component the loop does not run.
    for (int i = 0; i < avals.size() - 1; i++)
    {
      createDivK_i_aval(i, compSrc, amont, avals, precCoeffKs, msgOutDeclaration, msgOutAffectation, 0);
    }
    msgOutAffectation.append("\n");
    
    StringBuilder msgInDeclaration = new StringBuilder();
    StringBuilder msgInAffectation = new StringBuilder();
    
    // The CRC assignment is appended to the outgoing assignments after the coefficients, and its
    // != test goes to the incoming assignments.
    createCrcKPN(dstMng, compSrc, "_KPN_CRC", amont, avals, msgInAffectation, msgOutAffectation);
    // The CRC variable starts at -1.0 and is registered in dstMng.
    Logical var = createVar(compSrc.getExport() + "_KPN_CRC", CvtDomain.FLOAT, "-1.0");
    addToManager(dstMng, var);
    
    // Both texts are laid out as declarations, a newline, then assignments.
    StringBuilder msgIn = new StringBuilder();
    msgIn.append(msgInDeclaration);
    msgIn.append("\n");
    msgIn.append(msgInAffectation);
    
    StringBuilder msgOut = new StringBuilder();
    msgOut.append(msgOutDeclaration);
    msgOut.append("\n");
    msgOut.append(msgOutAffectation);
    
    // Uses the Div.KP tag, the connector's utility flag and the fixed false/true options shared by
    // all four supervisor methods.
    createSuperviseur(compSrc.getDoc(), 
      dstMng.getDoc(), compSrc
      .getExport() + "_KPN_update", 
      pageRef, msgIn.toString(), msgOut.toString(), "Div.KP", compSrc
      .isUtility(), false, true);
  }
  
  /**
   * P-only form of createSuperviseurKPN, with its own _P_CRC variable and _P_update supervisor.
   */
  public final void createSuperviseurP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals, Page pageRef)
  {
    int n = src.getFlowSize();
    OLogConnectConvDiv compSrc = (OLogConnectConvDiv)src;
    
    StringBuilder msgOutDeclaration = new StringBuilder();
    StringBuilder msgOutAffectation = new StringBuilder();
    
    appendVarf("sumP", sumT(amont.getVarNameP(compSrc), n), msgOutDeclaration, msgOutAffectation);
    
    List<String> precCoeffPs = new ArrayList<>();
    for (int iAval = 0; iAval < avals.size(); iAval++)
    {
      OComponentWithFlow aval = avals.get(iAval);
      String expr = createDivP_i_aval(iAval, compSrc, avals, precCoeffPs, "sumP", 
        (x, y) -> OExpLogConnectConvDiv.getVarNameInternCoeffP(x, y));
      String define = ite("sumP > 0", expr, "0.0");
      propageFlowIfRelError(msgOutDeclaration, msgOutAffectation, compSrc, OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval), define);
    }
    
    StringBuilder msgInDeclaration = new StringBuilder();
    StringBuilder msgInAffectation = new StringBuilder();
    // createCrcP covers the flagged upstream P components and every downstream Dp variable.
    createCrcP(dstMng, compSrc, "_P_CRC", amont, avals, msgInAffectation, msgOutAffectation);
    Logical var = createVar(compSrc.getExport() + "_P_CRC", CvtDomain.FLOAT, "-1.0");
    addToManager(dstMng, var);
    
    StringBuilder msgIn = new StringBuilder();
    msgIn.append(msgInDeclaration);
    msgIn.append("\n");
    msgIn.append(msgInAffectation);
    
    StringBuilder msgOut = new StringBuilder();
    msgOut.append(msgOutDeclaration);
    msgOut.append("\n");
    msgOut.append(msgOutAffectation);
    
    createSuperviseur(compSrc.getDoc(), 
      dstMng.getDoc(), compSrc
      .getExport() + "_P_update", 
      pageRef, msgIn.toString(), msgOut.toString(), "Div.KP", compSrc
      .isUtility(), false, true);
  }
  
  /**
   * N form of createSuperviseurP: sums the upstream N variable into sumN and names coefficients
   * with getVarNameInternCoeffN, while still using createDivP_i_aval for the expression.
   */
  public final void createSuperviseurN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals, Page pageRef)
  {
    int n = src.getFlowSize();
    OLogConnectConvDiv compSrc = (OLogConnectConvDiv)src;
    
    StringBuilder msgOutDeclaration = new StringBuilder();
    StringBuilder msgOutAffectation = new StringBuilder();
    
    appendVarf("sumN", sumT(amont.getVarNameN(compSrc), n), msgOutDeclaration, msgOutAffectation);
    
    List<String> precCoeffNs = new ArrayList<>();
    for (int iAval = 0; iAval < avals.size(); iAval++)
    {
      OComponentWithFlow aval = avals.get(iAval);
      String expr = createDivP_i_aval(iAval, compSrc, avals, precCoeffNs, "sumN", 
        (x, y) -> OExpLogConnectConvDiv.getVarNameInternCoeffN(x, y));
      // Same guard as for P: a non-positive upstream N total gives 0.0.
      String define = ite("sumN > 0", expr, "0.0");
      propageFlowIfRelError(msgOutDeclaration, msgOutAffectation, compSrc, OExpLogConnectConvDiv.getVarNameInternCoeffN(compSrc, aval), define);
    }
    
    StringBuilder msgInDeclaration = new StringBuilder();
    StringBuilder msgInAffectation = new StringBuilder();
    createCrcN(dstMng, compSrc, "_N_CRC", amont, avals, msgInAffectation, msgOutAffectation);
    Logical var = createVar(compSrc.getExport() + "_N_CRC", CvtDomain.FLOAT, "-1.0");
    addToManager(dstMng, var);
    
    StringBuilder msgIn = new StringBuilder();
    msgIn.append(msgInDeclaration);
    msgIn.append("\n");
    msgIn.append(msgInAffectation);
    
    StringBuilder msgOut = new StringBuilder();
    msgOut.append(msgOutDeclaration);
    msgOut.append("\n");
    msgOut.append(msgOutAffectation);
    
    createSuperviseur(compSrc.getDoc(), 
      dstMng.getDoc(), compSrc
      .getExport() + "_N_update", 
      pageRef, msgIn.toString(), msgOut.toString(), "Div.KP", compSrc
      .isUtility(), false, true);
  }
  
  /**
   * K-only form: no sum is built, and Coef_tmp is declared before the chained K coefficients.
   */
  public final void createSuperviseurK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals, Page pageRef)
  {
    src.getFlowSize();
    OLogConnectConvDiv compSrc = (OLogConnectConvDiv)src;
    
    StringBuilder msgOutDeclaration = new StringBuilder();
    StringBuilder msgOutAffectation = new StringBuilder();
    appendVarf("Coef_tmp", null, msgOutDeclaration, null);
    
    // Grows by one name per call, so each later downstream component is sized against the upstream
    // K minus all earlier coefficients.
    List<String> precCoeffKs = new ArrayList<>();
    for (int i = 0; i < avals.size() - 1; i++)
    {
      createDivK_i_aval(i, compSrc, amont, avals, precCoeffKs, msgOutDeclaration, msgOutAffectation, 0);
    }
    msgOutAffectation.append("\n");
    
    StringBuilder msgInDeclaration = new StringBuilder();
    StringBuilder msgInAffectation = new StringBuilder();
    createCrcK(dstMng, compSrc, "_K_CRC", amont, avals, msgInAffectation, msgOutAffectation);
    Logical var = createVar(compSrc.getExport() + "_K_CRC", CvtDomain.FLOAT, "-1.0");
    addToManager(dstMng, var);
    
    StringBuilder msgIn = new StringBuilder();
    msgIn.append(msgInDeclaration);
    msgIn.append("\n");
    msgIn.append(msgInAffectation);
    
    StringBuilder msgOut = new StringBuilder();
    msgOut.append(msgOutDeclaration);
    msgOut.append("\n");
    msgOut.append(msgOutAffectation);
    
    createSuperviseur(compSrc.getDoc(), 
      dstMng.getDoc(), compSrc
      .getExport() + "_K_update", 
      pageRef, msgIn.toString(), msgOut.toString(), "Div.KP", compSrc
      .isUtility(), false, true);
  }
  
  /**
   * Builds the CRC over the selected upstream P components and each downstream Dp variable, then
   * emits it twice against the same variable export+crcName: as an assignment in the outgoing
   * block and as a != test in the incoming block.
   */
  private void createCrcP(DataManager dstMng, OLogConnectConvDiv src, String crcName, OComponentWithFlow amont, List<OComponentWithFlow> avals, StringBuilder msgInAffectation, StringBuilder msgOutAffectation)
  {
    int n = src.getFlowSize();
    List<String> vars = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      // Bit i of the flag mask selects component i: with n = 3 and only bits 0 and 2 matching
      // (values 1 and 4), components 0 and 2 enter the list; a utility connector takes all of
      // them.
      if ((src.isUtility()) || (src.matchFlag((long)Math.pow(2.0D, i)))) {
        vars.add(getTabVar(amont.getVarNameP(src), i));
      }
    }
    // Downstream Dp variables are added whole, one per downstream component, with no flag test.
    for (int iAvals = 0; iAvals < avals.size(); iAvals++)
    {
      OComponentWithFlow aval = avals.get(iAvals);
      vars.add(aval.getVarNameDp(src));
    }
    
    String crc = crc(vars);
    
    appendVar(src.getExport() + crcName, crc.toString(), null, msgOutAffectation);
    
    appendCondVar(src.getExport() + crcName, "!=", crc.toString(), msgInAffectation);
  }
  
  /**
   * N counterpart of createCrcP; the downstream part also uses the Dp variables.
   */
  private void createCrcN(DataManager dstMng, OLogConnectConvDiv src, String crcName, OComponentWithFlow amont, List<OComponentWithFlow> avals, StringBuilder msgInAffectation, StringBuilder msgOutAffectation)
  {
    int n = src.getFlowSize();
    List<String> vars = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      // As for P and K, a utility connector gets every N component in the CRC, and other
      // connectors get only their flagged N components.
      if ((src.isUtility()) || (src.matchFlag((long)Math.pow(2.0D, i)))) {
        vars.add(getTabVar(amont.getVarNameN(src), i));
      }
    }
    for (int iAvals = 0; iAvals < avals.size(); iAvals++)
    {
      OComponentWithFlow aval = avals.get(iAvals);
      vars.add(aval.getVarNameDp(src));
    }
    
    String crc = crc(vars);
    
    appendVar(src.getExport() + crcName, crc.toString(), null, msgOutAffectation);
    
    appendCondVar(src.getExport() + crcName, "!=", crc.toString(), msgInAffectation);
  }
  
  /**
   * K counterpart; unlike P and N, the downstream Dr variables are also taken component by
   * component under the same flag test.
   */
  private void createCrcK(DataManager dstMng, OLogConnectConvDiv src, String crcName, OComponentWithFlow amont, List<OComponentWithFlow> avals, StringBuilder msgInAffectation, StringBuilder msgOutAffectation)
  {
    int n = src.getFlowSize();
    List<String> vars = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      if ((src.isUtility()) || (src.matchFlag((long)Math.pow(2.0D, i)))) {
        vars.add(getTabVar(amont.getVarNameK(src), i));
      }
    }
    for (int iAvals = 0; iAvals < avals.size(); iAvals++)
    {
      OComponentWithFlow aval = avals.get(iAvals);
      for (int i = 0; i < n; i++) {
        if ((src.isUtility()) || (src.matchFlag((long)Math.pow(2.0D, i)))) {
          vars.add(getTabVar(aval.getVarNameDr(src), i));
        }
      }
    }
    
    String crc = crc(vars);
    
    appendVar(src.getExport() + crcName, crc.toString(), null, msgOutAffectation);
    
    appendCondVar(src.getExport() + crcName, "!=", crc.toString(), msgInAffectation);
  }
  
  /**
   * Emits branch iAval of an if / else if / else chain on random_i; each branch computes the K
   * coefficients in an order rotated to start at iAval, so the branch taken decides which
   * downstream component is served first.
   */
  protected void createDivK_i(int iAval, OLogConnectConvDiv compSrc, OComponentWithFlow amont, List<OComponentWithFlow> avals, StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation)
  {
    String random_i = getVarNameFromRdp(compSrc, "random_i");

    // English symbols keep the decimal separator a dot whatever the default locale; thresholds
    // never exceed 1.0, so grouping separators do not appear.
    DecimalFormat df2 = new DecimalFormat("#,###,###,##0.00");
    df2.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("en")));
    // With 3 downstream components the thresholds are 1/3 and 2/3, printed as random_i < 0.33 and
    // random_i < 0.67, and the third branch is else.
    double val = (double)(iAval + 1) / avals.size();
    if (iAval == 0)
    {
      msgOutAffectation.append("if(");
      msgOutAffectation.append(random_i);
      msgOutAffectation.append(" < ");
      msgOutAffectation.append(df2.format(val));
      msgOutAffectation.append("){\n");
    }
    else if (iAval + 1 == avals.size())
    {
      // Reached only when iAval > 0; with one downstream component, index 0 is also the last, and
      // the chain is a single if on random_i < 1.00.
      msgOutAffectation.append(" else {\n");
    }
    else
    {
      msgOutAffectation.append(" else if(");
      msgOutAffectation.append(random_i);
      msgOutAffectation.append(" < ");
      msgOutAffectation.append(df2.format(val));
      msgOutAffectation.append("){\n");
    }
    // A fresh list per branch, so each branch restarts the chaining from the full upstream K.
    List<String> precCoeffKs = new ArrayList<>();
    
    // Rotation: with 3 downstream components, branch 0 orders 0,1, branch 1 orders 1,0 and branch
    // 2 orders 0,1; index size-1 is never passed, as in the supervisor loops.
    for (int i = iAval; i < avals.size() - 1; i++)
    {
      // Tab 1 is used for code inside a branch; the supervisor methods pass 0.
      createDivK_i_aval(i, compSrc, amont, avals, precCoeffKs, msgOutDeclaration, msgOutAffectation, 1);
    }
    
    for (int i = 0; i < iAval; i++)
    {
      createDivK_i_aval(i, compSrc, amont, avals, precCoeffKs, msgOutDeclaration, msgOutAffectation, 1);
    }
    // No newline here, so the next branch's else follows the brace; only the last branch ends the
    // line.
    msgOutAffectation.append("}");
    if (iAval + 1 == avals.size()) {
      msgOutAffectation.append("\n");
    }
  }
  
  // Emits Coef_tmp and the K coefficient of the i-th downstream component from what is left of the upstream K flow.
  private void createDivK_i_aval(int i, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals, List<String> precCoeffs, StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation, int tab)
  {
    OComponentWithFlow aval = avals.get(i);
    int n = src.getFlowSize();
    
    String sbCoefftmp = null;
    List<String> ite_k = new ArrayList<>();
    // Term for component k: if the remaining upstream K is positive, min(1.0, Dr[k]/remaining)
    // when Dr[k] > 0, else 0.0; with nothing remaining, 1.0, so that component leaves the minimum
    // unchanged.
    for (int k = 0; k < n; k++)
    {
      StringBuilder ite1_if = new StringBuilder();
      ite1_if.append(getTabVar(amont.getVarNameK(src), k));
      // Remaining flow is the upstream K[k] minus each coefficient already assigned to earlier
      // downstream components.
      for (String precCoeff : precCoeffs)
      {
        ite1_if.append(" - ");
        ite1_if.append(getTabVar(precCoeff, k));
      }
      ite1_if.append(" > 0");
      
      StringBuilder ite2_if = new StringBuilder();
      ite2_if.append(getTabVar(aval.getVarNameDr(src), k));
      ite2_if.append(" > 0");
      
      StringBuilder ite2_then_min = new StringBuilder();
      ite2_then_min.append(getTabVar(aval.getVarNameDr(src), k));
      ite2_then_min.append("/(");
      ite2_then_min.append(getTabVar(amont.getVarNameK(src), k));
      for (String precCoeff : precCoeffs)
      {
        ite2_then_min.append(" - ");
        ite2_then_min.append(getTabVar(precCoeff, k));
      }
      ite2_then_min.append(")");
      
      String ite2_then = min("1.0", ite2_then_min.toString());
      String ite1_then = ite(ite2_if.toString(), ite2_then, "0.0");
      String ite1 = ite(ite1_if.toString(), ite1_then, "1.0");
      
      ite_k.add("\n\t\t" + ite1);
    }
    
    // Coef_tmp is the smallest term. Example: remaining 6 and Dr 3 at k=0 give 0.5, and remaining
    // 0 at k=1 gives 1.0, so Coef_tmp = 0.5; a component with remaining flow and Dr 0 forces it to
    // 0.0.
    sbCoefftmp = min(ite_k.toArray(new String[0]));
    
    appendVarf("Coef_tmp", sbCoefftmp.toString(), null, msgOutAffectation, tab);
    
    List<String> coeffKs = new ArrayList<>();
    // One factor scales every component's remaining flow, keeping their proportions; in the
    // example the coefficient is 0.5*6 = 3 at k=0 and 0 at k=1.
    for (int k = 0; k < n; k++) {
      StringBuilder sbCoeff = new StringBuilder();
      sbCoeff.append("Coef_tmp");
      sbCoeff.append(" * (");
      sbCoeff.append(getTabVar(amont.getVarNameK(src), k));
      for (String precCoeff : precCoeffs)
      {
        sbCoeff.append(" - ");
        sbCoeff.append(getTabVar(precCoeff, k));
      }
      sbCoeff.append(")");
      coeffKs.add(sbCoeff.toString());
    }
    propageFlowIfRelError(msgOutDeclaration, msgOutAffectation, src, OExpLogConnectConvDiv.getVarNameInternCoeffK(src, aval), coeffKs);
    
    // Added after emission so only later downstream components subtract this coefficient; the
    // caller's list is changed in place.
    precCoeffs.add(OExpLogConnectConvDiv.getVarNameInternCoeffK(src, aval));
  }
}
