/*
 * Builds, for a separator connector, the variables and supervisor scripts that describe how flows
 * split from one previous component onto several next components in the exported model. createVar
 * chooses the work by export mode. PETRO_PROCESS and PETRO_MONO build one table per next node for
 * K, P, N or Dr, plus a coefficient table, through createOutputFlow, and BSTOCK_PROCESS hands
 * everything to a separate exporter. In PETRO_PROCESS the connector's Dp is not a fixed sum: a
 * generated supervisor recomputes it, and createSupervisor_Dp assembles that supervisor as script
 * text, optionally guarded by a stack of recent CRC values. optimFlowPropagation then visits the
 * same table names to apply optimTab.
 */
package Petro.Export.Connector;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.Connector.OLogConnectSep;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.PetroManager;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Export.Strategy.BStock.OExpLogConnectBSep;
import Petro.Util.OTabProfilsUtils;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogConnectSep extends OComponentExportPetri12
{

  /**
   * Delegate used only for BSTOCK_PROCESS; each exporter object holds its own instance.
   */
  private OComponentExportPetri12 _petri12ExporterSepBStock = new OExpLogConnectBSep();



  /**
   * Needs an OLogConnectSep with at least one previous node, because only element 0 of the
   * converted previous list is used and get(0) on an empty list throws. PETRO_PROCESS requests N
   * and leaves Dp to the supervisor. PETRO_MONO skips N and defines Dp directly as the sum of the
   * next nodes' Dp.
   */
  @Override
  public void createVar(DataManager dstMng, ExportMode mode, OComponent src, Page pageSupervisor)
          throws GrifException
  {

 
    // With assertions disabled, any other mode matches no branch below and nothing is created.
    assert (mode == ExportMode.PETRO_PROCESS || mode == ExportMode.BSTOCK_PROCESS
            || mode == ExportMode.PETRO_MONO);
    if (mode == ExportMode.PETRO_PROCESS) {

      // Previous and next nodes are converted to OComponentWithFlow lists before any table is
      // built, since every name getter below works on those.
      List<LogNode> amontNodes = ((OLogConnectSep) src).getPreviousNodes();
      List<LogNode> avalNodes = ((OLogConnectSep) src).getNextNodes();

      List<OComponentWithFlow> amonts = convert(amontNodes);
      List<OComponentWithFlow> avals = convert(avalNodes);
      createOutputFlow(dstMng, (OComponentWithFlow) src, amonts.get(0), avals, OComponentWithFlow.OutputFlow.Dr,
              OComponentWithFlow.OutputFlow.K, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.OutputFlow.N);

      // Dp is left out of the flows requested above, so in this mode its variable and its update
      // script are created only here.
      createSupervisor_Dp(dstMng, (OComponentWithFlow) src, amonts.get(0), avals, pageSupervisor);

    }
    else if (mode == ExportMode.BSTOCK_PROCESS) {
      _petri12ExporterSepBStock.createVar(dstMng, mode, src, pageSupervisor);
    }
    else if (mode == ExportMode.PETRO_MONO) {

      List<LogNode> amontNodes = ((OLogConnectSep) src).getPreviousNodes();
      List<LogNode> avalNodes = ((OLogConnectSep) src).getNextNodes();

      List<OComponentWithFlow> amonts = convert(amontNodes);
      List<OComponentWithFlow> avals = convert(avalNodes);
      createOutputFlow(dstMng, (OComponentWithFlow) src, amonts.get(0), avals, OComponentWithFlow.OutputFlow.Dr,
              OComponentWithFlow.OutputFlow.K, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.OutputFlow.Dp);
    }
  }

  /**
   * Exporte les champs _sum_targets_<connector> dans le manager.
   * 
   * Les valeurs sont les sommes des profils de sortie des composants aval.
   * 
   * @throws GrifException
   */
  public static void exportSumTargets(PetroManager petroMng, QNetManager dstMng, OLogConnectSep log,
          Page dstPage) throws GrifException
  {
    // Names come from getVarNameInternSumTargets, the same getter used in the else branch of the
    // supervisor script, so these variables back the SumTargets test there. With no next nodes
    // nothing is added.
    List<LogNode> avalNodes = log.getNextNodes();
    List<OComponentWithFlow> avals = convert(avalNodes);

    for (int i = 0; i < avals.size(); i++) {

      OComponentWithFlow aval = avals.get(i);

      String varName = log.getVarNameInternSumTargets(aval);
      // The sum arrives as expression text and becomes the initial value of the FLOAT variable.
      String sum = OTabProfilsUtils.getSumOutputsProfiles(petroMng, aval);

      OExportUtils.addVarIfNotDefined(dstMng, varName, CvtDomain.FLOAT, sum);
    }

  }

  @Override
  public void optimFlowPropagation(DataManager qMng, ExportMode mode,
          OComponentWithFlow comp, long[] flowFlags)
  {

    // Only PETRO_PROCESS tables are expected here, matching the names built by createSepK,
    // createSepP, createSepN, createCoeffS and createSepDr.
    assert (mode == ExportMode.PETRO_PROCESS);
    List<LogNode> amontNodes = ((OLogConnectSep) comp).getPreviousNodes();
    List<LogNode> avalNodes = ((OLogConnectSep) comp).getNextNodes();

    List<OComponentWithFlow> amonts = convert(amontNodes);
    List<OComponentWithFlow> avals = convert(avalNodes);

    OLogConnectSep log = (OLogConnectSep) comp;

    // Each next node owns its own K, P, N and internal S tables, so each one is passed to optimTab
    // by name.
    for (OComponentWithFlow aval : avals) {

      optimTab(qMng, log, comp.getVarNameK(aval), flowFlags);
      optimTab(qMng, log, comp.getVarNameP(aval), flowFlags);
      // Utility connectors get no N table visit.
      if (!log.isUtility()) {
        optimTab(qMng, log, comp.getVarNameN(aval), flowFlags);
      }
      optimTab(qMng, log, log.getVarNameInternCoeffS(aval), flowFlags);
    }
    // Dr tables are keyed by the previous node, so they are visited in a separate loop over the
    // previous nodes.
    for (OComponentWithFlow amont : amonts) {

      optimTab(qMng, log, comp.getVarNameDr(amont), flowFlags);
    }

  }

  private void createOutputFlow(DataManager dstMng, OComponentWithFlow src,
          OComponentWithFlow amont, List<OComponentWithFlow> avals,
          OComponentWithFlow.OutputFlow... values)
  {
    // Creation des flux demandes (K, P, N, Dr, Dp)...
    for (OComponentWithFlow.OutputFlow ioProcessFlow : values) {
      // Tables are created in the order the varargs list the flows.
      createVar(dstMng, src, amont, avals, ioProcessFlow);
    }
    // The S coefficient tables are added after the flow tables, even though the K, P, N and Dr
    // expressions already refer to them by name.
    createCoeffS(dstMng, src, amont, avals);
  }

  /**
   * Requires getCoeffs(aval) to hold at least getFlowSize() entries, otherwise get(i) throws.
   */
  private void createCoeffS(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
          List<OComponentWithFlow> avals)
  {
    OLogConnectSep compSrc = (OLogConnectSep) src;
    int n = src.getFlowSize();

    for (int iAval = 0; iAval < avals.size(); iAval++) {
      OComponentWithFlow aval = avals.get(iAval);
      List<FormatLogicals> coeffsForComp = compSrc.getCoeffs(aval);
      List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
      for (int i = 0; i < n; i++) {
        // Cloning gives the exported table its own FormatLogicals objects rather than the
        // component's.
        vect.add(coeffsForComp.get(i).clone());
      }
      createTabFlow(dstMng, compSrc.getVarNameInternCoeffS(aval), vect);
    }
  }

  /**
   * Maps one OutputFlow to its builder; any value not listed produces nothing.
   */
  private void createVar(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
          List<OComponentWithFlow> avals, OComponentWithFlow.OutputFlow value)
  {
    switch (value) {
    case K:
      createSepK(dstMng, src, amont, avals);
      break;
    case P:
      createSepP(dstMng, src, amont, avals);
      break;
    case N:
      createSepN(dstMng, src, amont, avals);
      break;
    case Dr:
      createSepDr(dstMng, src, amont, avals);
      break;
    case Dp:
      createSepDp(dstMng, src, amont, avals);
      break;
    default:
      break;
    }
  }

  /**
   * Builds one K table of getFlowSize() entries per next node. Entry i is built by prodV from that
   * node's S table and the previous node's K table for this connector, so all next nodes share the
   * same previous table.
   */
  private void createSepK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
          List<OComponentWithFlow> avals)
  {
    OLogConnectSep compSrc = (OLogConnectSep) src;
    int n = src.getFlowSize();

    for (int iAval = 0; iAval < avals.size(); iAval++) {
      OComponentWithFlow aval = avals.get(iAval);
      List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
      for (int i = 0; i < n; i++) {
        // K[t,si] = S[t,si] *Kapp[t,d] => définit / composant aval mais
        // commun aux composants amont.
        vect.add(new FormatLogicals(prodV(compSrc.getVarNameInternCoeffS(aval), amont
                .getVarNameK(src), i)));
      }
      createTabFlow(dstMng, src.getVarNameK(aval), vect);
    }
  }

  private void createSepP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
          List<OComponentWithFlow> avals)
  {
    OLogConnectSep compSrc = (OLogConnectSep) src;
    int n = src.getFlowSize();

    // Created once per connector with value 1.0. Every P entry of every next node multiplies by
    // it, so when the PETRO_PROCESS supervisor reassigns it, all P tables are scaled at once.
    Logical log = createVar(compSrc.getVarNameInternPotentielCoeff(), CvtDomain.FLOAT, "1.0");
    addToManager(dstMng, log);

    for (int iAval = 0; iAval < avals.size(); iAval++) {
      OComponentWithFlow aval = avals.get(iAval);
      List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
      for (int i = 0; i < n; i++) {
        // PofCx[t,si] = S[t,si] * Pd[t,d] * PcoeffS
        vect.add(new FormatLogicals(prodV(compSrc.getVarNameInternCoeffS(aval),
                amont.getVarNameP(src), i)
                + " * " + compSrc.getVarNameInternPotentielCoeff()));
      }
      createTabFlow(dstMng, src.getVarNameP(aval), vect);
    }
  }

  /**
   * Same shape as K, but it scales the previous node's N table.
   */
  private void createSepN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
          List<OComponentWithFlow> avals)
  {
    int n = src.getFlowSize();

    OLogConnectSep compSrc = (OLogConnectSep) src;

    for (int iAval = 0; iAval < avals.size(); iAval++) {
      OComponentWithFlow aval = avals.get(iAval);
      List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
      for (int i = 0; i < n; i++) {
        // N[t,si] = S[t,si] *Nimp[t,d] => définit / composant aval mais
        // commun aux composants amont
        vect.add(new FormatLogicals(prodV(compSrc.getVarNameInternCoeffS(aval), amont
                .getVarNameN(src), i)));
      }
      createTabFlow(dstMng, src.getVarNameN(aval), vect);
    }
  }

  private void createSepDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
          List<OComponentWithFlow> avals)
  {
    // Calcul tableau sCoeffSC
    // calcul des Dr reel:

    int n = src.getFlowSize();
    // k is the number of next nodes. One SC table is built per flow index i, and each holds k
    // entries.
    int k = avals.size();
    OLogConnectSep compSrc = (OLogConnectSep) src;

    // SC(i)[iAval] is the next node's Dr at flow i divided by (previous P at i times this node's S
    // at i). When that product is not positive the entry is 1, so no division by zero is emitted.
    for (int i = 0; i < n; i++) {
      List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
      for (int iAval = 0; iAval < k; iAval++) {
        OComponentWithFlow aval = avals.get(iAval);
        // ( T[k,si,t].Pd[k,'d',t])
        StringBuilder prodPCoeffS = new StringBuilder("(");
        prodPCoeffS.append(getTabVar(amont.getVarNameP(src), i));
        prodPCoeffS.append(" * ");
        prodPCoeffS.append(getTabVar(compSrc.getVarNameInternCoeffS(aval), i));
        prodPCoeffS.append(")");

        // (Dr[k,si,t]/(T[k,si,t].Pd[k,'d',t])) => contient
        // division par
        // 0.
        String alors = getTabVar(aval.getVarNameDr(src), i) + " / " + prodPCoeffS.toString();
        // Condiftionnelle: on divise seulement si
        // T[k,si,t].Pd[k,'d',t] > 0
        vect.add(new FormatLogicals(ite(prodPCoeffS.toString() + " > 0", alors, "1")));
      }
      // For example, n = 2 flows and k = 3 next nodes give two SC tables of three entries each.
      createTabFlow(dstMng, compSrc.getVarNameInternCoeffSC(i), vect);
    }

    // Calcul de Dr_amont * Prod 1<=s<=k, min(Tcoeff[0 .. k-s,
    // s+1..k]),/Tcoeff[s]
    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    for (int i = 0; i < n; i++) {
      StringBuilder sumDrProdMin = new StringBuilder();
      sumDrProdMin.append("(");
      // For each next node, its Dr at flow i is multiplied by a chain of min over the ratios
      // SC[other]/SC[this], capped at 1. With k = 3 and iAmont = 0 the factor reads (min(SC1 /
      // SC0, min(SC2 / SC0, 1))).
      for (int iAmont = 0; iAmont < k; iAmont++) {
        OComponentWithFlow amontSi = avals.get(iAmont);
        StringBuilder sbMin = new StringBuilder("(");
        for (int iAmont2 = 0; iAmont2 < k; iAmont2++) {
          if (iAmont2 != (iAmont)) {
            sbMin.append("min(");
            sbMin.append(getTabVar(compSrc.getVarNameInternCoeffSC(i), iAmont2));
            sbMin.append(" / ");
            sbMin.append(getTabVar(compSrc.getVarNameInternCoeffSC(i), iAmont));
            sbMin.append(", ");
          }
        }
        // The literal 1 closes the innermost min, and the k-1 parentheses close the k-1 mins that
        // were opened. With k = 1 the factor is just (1), so a single next node passes its Dr
        // through unchanged.
        sbMin.append("1");
        for (int iAmont2 = 0; iAmont2 < k - 1; iAmont2++) {
          sbMin.append(")");
        }
        sbMin.append(")");
        sumDrProdMin.append(getTabVar(amontSi.getVarNameDr(src), i));
        sumDrProdMin.append(" * ");
        sumDrProdMin.append(sbMin.toString());
        // A plus sign goes only between terms, never after the last.
        if (iAmont + 1 < k) {
          sumDrProdMin.append(" + ");
        }
      }
      sumDrProdMin.append(")");
      // Le Dr est egal a le somme des produits precedent si (Prod1<=s<=k
      // Tcoeff[s]) > 0, sinon 0
      vect.add(new FormatLogicals(ite(prodT(compSrc.getVarNameInternCoeffSC(i), k) + " > 0",
              sumDrProdMin.toString(), "0.0")));
    }

    // One Dr table with one entry per flow index, named for the first previous node only.
    createTabFlow(dstMng, src.getVarNameDr(amont), vect);

  }

  /**
   * Used only in PETRO_MONO. It emits one scalar, not a table: the parenthesised sum of the next
   * nodes' Dp names, so nodes A and B give (A + B).
   */
  private void createSepDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
          List<OComponentWithFlow> avals)
  {
    StringBuilder sumDp = new StringBuilder();
    sumDp.append("(");
    for (int iAmont = 0; iAmont < avals.size(); iAmont++) {

      OComponentWithFlow amontSi = avals.get(iAmont);
      sumDp.append(amontSi.getVarNameDp(src));
      if (iAmont + 1 < avals.size()) {
        sumDp.append(" + ");
      }
    }
    sumDp.append(")");
    Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, sumDp.toString());
    addToManager(dstMng, log);
  }

  /**
   * Assembles an input script and an output script and hands both to createSuperviseur. The output
   * script recomputes Dp for the previous node and the potentiel coefficient from the current P
   * and Dp values.
   */
  private void createSupervisor_Dp(DataManager dstMng, OComponentWithFlow src,
          OComponentWithFlow amont, List<OComponentWithFlow> avals, Page pageRef)
  {
    OLogConnectSep compSrc = (OLogConnectSep) src;
    int n = src.getFlowSize();

    // The Export/ConnectorSep.Stack option turns on CRC de-duplication. It also changes where the
    // CRC assignment sits in the output script.
    boolean withStack = compSrc.getDoc().getDocOptions()
            .isProperty("Export", "ConnectorSep.Stack");

    // variable de sommes de sortie
    Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, "0.0");
    // Dp starts at 0.0 until the supervisor first assigns it.
    addToManager(dstMng, log);

    // These stay null without the stack; the code that dereferences them runs only under the same
    // flag.
    Logical stack_size = null;
    Logical stack = null;
    Logical stack_time = null;

    if (withStack) {

      // Pile.
      stack_size = createVar(src.getVarNameDp(amont) + "_Stack_size", CvtDomain.FLOAT, "0.0");
      addToManager(dstMng, stack_size);

      stack_time = createVar(src.getVarNameDp(amont) + "_Stack_time", CvtDomain.FLOAT, "0.0");
      addToManager(dstMng, stack_time);

      // The table starts empty, and the generated script writes it from index 1 upward.
      stack = createTab(src.getVarNameDp(amont) + "_Stack", new ArrayList<>(),
              CvtDomain.FLOAT);
      addToManager(dstMng, stack);
    }

    // Declarations are placed before affectations in the final output script, while
    // msgInAffectation collects the input condition.
    StringBuilder msgOutDeclaration = new StringBuilder();
    StringBuilder msgOutAffectation = new StringBuilder();
    StringBuilder msgInAffectation = new StringBuilder();

    // *************************** AFFECTATION DES CRC INPUTS
    // **********************************
    if (withStack) {
      // With the stack, the CRC assignment must come first, because the stack search below
      // compares stored entries with the CRC variable.
      createCrc(dstMng, compSrc, amont, avals, msgInAffectation, msgOutAffectation);
    }

    if (withStack) {
      // *************************** STACK
      // *************************************************
      double maxSize = compSrc.getDoc().getDocOptions()
              .getFloatProperty("Export", "ConnectorSep.Stack.Max");
      // tab is the indent depth passed to append. Each ++ or -- follows a brace opened or closed
      // in the generated text.
      int tab = 0;

      // int i;
      appendVari("i", null, msgOutDeclaration, null);

      // bool affect = true;
      appendVarb("affect", "true", msgOutDeclaration, msgOutAffectation);

      // float t;
      appendVarf("t", "time()", msgOutDeclaration, msgOutAffectation);

      // If the stack was last reset at the current time t, the script scans up to min(size, max)
      // entries for the current CRC and sets affect to false when it finds it. Otherwise it resets
      // size to 0 and stores t. If affect is still true, it writes the CRC at slot i+1 and
      // increments size, where i is size, wrapped modulo max once size reaches max. With max 10
      // and size 10, it writes slot 1 and size becomes 11. The final if(affect){ stays open so the
      // update below runs only for a CRC not yet seen at this time.
      append(msgOutAffectation, "if(" + stack_time.getExport() + " == t){", tab++);

      // i=1;
      append(msgOutAffectation, "i=1;", tab);
      // while ((i <= pileOut_size)&(i <= maxPileOut)) {
      append(msgOutAffectation, "while(i<=" + stack_size.getExport() + " & i<=" + maxSize + "){",
              tab++);

      // if (tabPileOut[i]==crc_out) {
      append(msgOutAffectation, "if(" + getTabVarReal(stack.getExport(), "i") + " == "
              + compSrc.getVarNameCrc() + "){", tab++);

      // affect=false;
      append(msgOutAffectation, "affect = false;", tab);

      // i=pileOut_size+1;
      append(msgOutAffectation, "i = " + stack_size.getExport() + "+1;", tab--);

      // } else {
      append(msgOutAffectation, "} else {", tab++);

      // i=i+1;
      append(msgOutAffectation, "i = i+1;", tab--);

      // }
      append(msgOutAffectation, "}", tab--);

      // }
      append(msgOutAffectation, "}", tab--);
      // }else{
      append(msgOutAffectation, "} else {", tab++);

      // pileOut_size=0;
      append(msgOutAffectation, stack_size.getExport() + " = 0;", tab);

      // pileOut_time=t;
      append(msgOutAffectation, stack_time.getExport() + " = t;", tab--);

      // }
      append(msgOutAffectation, "}", tab);

      // if(affect){
      append(msgOutAffectation, "if(affect){", tab++);
      // i=pileOut_size;
      append(msgOutAffectation, "i = " + stack_size.getExport() + ";", tab);

      // if(i>=maxPileOut){
      append(msgOutAffectation, "if(i >= " + maxSize + "){", tab++);

      // i=i%maxPileOut;
      append(msgOutAffectation, "i = i%" + maxSize + ";", tab--);

      // }
      append(msgOutAffectation, "}", tab);

      // tabPileOut[i+1]=crc_out;
      append(msgOutAffectation, getTabVarReal(stack.getExport(), "i+1") + " = "
              + compSrc.getVarNameCrc() + ";", tab);

      // pileOut_size=pileOut_size+1;
      append(msgOutAffectation, stack_size.getExport() + " = " + stack_size.getExport() + "+1;",
              tab--);

      // }
      append(msgOutAffectation, "}", tab--);

      // if (affect) {

      append(msgOutAffectation, "if(affect){", tab++);

    }

    // Mise a jour des valeurs de SProdP
    for (int iAval = 0; iAval < avals.size(); iAval++) {
      OComponentWithFlow aval = avals.get(iAval);
      StringBuilder sumP = new StringBuilder();

      // SProdP for a next node is the sum over all flows of its S entry times the previous node's
      // P entry. The newline and tab only lay out the script text.
      for (int i = 0; i < n; i++) {
        // sumSi = sumSi + T[k,si,t].Pd[k,'d',t]
        String value = prodV(compSrc.getVarNameInternCoeffS(aval), amont.getVarNameP(src), i);
        sumP.append(value);

        if (i + 1 < n) {
          sumP.append("\n\t+ ");
        }
      }

      appendVarf(compSrc.getVarNameInternSProdP(aval), sumP.toString(), msgOutDeclaration,
              msgOutAffectation);
    }

    // if(Sum1<=s<=k Pin[s]>0){
    StringBuilder sumPin = new StringBuilder();
    // This sums all n entries of the previous node's P table for this connector. The brace opened
    // here is closed by the else written further down.
    for (int i = 0; i < n; i++) {
      sumPin.append(getTabVar(amont.getVarNameP(src), i));
      if (i + 1 < n) {
        sumPin.append(" + ");
      }
    }
    msgOutAffectation.append("if(");
    msgOutAffectation.append(sumPin.toString());
    msgOutAffectation.append(">0){\n");

    // Calcul des coeffSmin
    for (int iAval = 0; iAval < avals.size(); iAval++) {
      // The sentinel 1.0E9 for a zero SProdP keeps that node from being the smallest in the min
      // below. For example, SProdP of 4 and 2 with Dp of 2 and 3 gives coefficients 0.5 and 1.5.
      OComponentWithFlow aval = avals.get(iAval);

      // SC[k] = if SProdP[k]=0 then 1.0E9 else Dp[k]/SProdP[k]
      String value = ite(compSrc.getVarNameInternSProdP(aval) + " == 0.0", "1.0E9", aval
              .getVarNameDp(src)
              + "/" + compSrc.getVarNameInternSProdP(aval));
      appendVarf(compSrc.getVarNameInternCoeff(aval), value, msgOutDeclaration, msgOutAffectation,
              1);
    }

    // Calcul du CoeffSpotentiel, racine du defi...
    // sepCoeff_tmp = min(SC[k] .. SC[n]);
    StringBuilder sepCoeffTmp = new StringBuilder("min(");
    // The temporary is the smallest coefficient over the next nodes, which is 0.5 in the example
    // above.
    for (int iAval = 0; iAval < avals.size(); iAval++) {
      OComponentWithFlow aval = avals.get(iAval);
      sepCoeffTmp.append(compSrc.getVarNameInternCoeff(aval));
      if (iAval + 1 < avals.size()) {
        sepCoeffTmp.append(", ");
      }
    }
    sepCoeffTmp.append(")");
    appendVarf(compSrc.getVarNameInternPotentielCoeff() + "_tmp", sepCoeffTmp.toString(),
            msgOutDeclaration, msgOutAffectation, 1);

    // Calcul du Dp donc le Cf est le potentielCoeff..

    StringBuilder dpOut_then = new StringBuilder();
    // piCoeff * Sum Dp[k]/siCoeff[k]
    dpOut_then.append(compSrc.getVarNameInternPotentielCoeff() + "_tmp");
    // In the example, Dp_out = 0.5 * (2/0.5 + 3/1.5) = 0.5 * 6 = 3.
    dpOut_then.append(" * (");
    for (int iAval = 0; iAval < avals.size(); iAval++) {
      OComponentWithFlow aval = avals.get(iAval);
      dpOut_then.append("(");
      dpOut_then.append(aval.getVarNameDp(compSrc));
      dpOut_then.append("/");
      dpOut_then.append((compSrc.getVarNameInternCoeff(aval)));
      dpOut_then.append(")");
      if (iAval + 1 < avals.size()) {
        dpOut_then.append(" + ");
      }
    }
    dpOut_then.append(")");

    // if(PtentielCoeff_tmp >0){
    // Dp_out = prod Sum (Dp[k]/siCoeff[k])
    // PotentielCoeff = min( 1, SCmin)
    // }else{
    // Dp_out = 0
    // PotentielCoeff = 0 ou 1
    // }
    // Dp_out
    String value = ite(compSrc.getVarNameInternPotentielCoeff() + "_tmp > 0", dpOut_then
            .toString(), "0.0");
    // Because _tmp is the smallest coefficient, testing _tmp > 0 also rules out dividing by a zero
    // coefficient in the then branch.
    appendVarf(compSrc.getVarNameDp(amont), value, null, msgOutAffectation, 1);

    // PotentielCoeff = min(1, PotentielCoeff_tmp)
    appendVarf(compSrc.getVarNameInternPotentielCoeff(), min("1.0",
            compSrc.getVarNameInternPotentielCoeff() + "_tmp"), null, msgOutAffectation, 1);

    // This branch runs when the previous node offers no P at all.
    msgOutAffectation.append("\n}else{\n");

    // sepCoeff = Prod k=1..n (Dp[k]==0 & SumTargets[k]>0 ? 0 : 1)
    StringBuilder sepCoeff = new StringBuilder("(");
    // The coefficient becomes 0 if any next node has Dp 0 while its SumTargets is above 0, and 1
    // otherwise. For example, Dp 0 with targets 5 gives 0, so the Dp written below is 0.
    for (int iAval = 0; iAval < avals.size(); iAval++) {

      OComponentWithFlow aval = avals.get(iAval);

      // condition : Dp[k]==0 & SumTargets[k]>0
      StringBuilder sepCoeffIf = new StringBuilder();
      sepCoeffIf.append(aval.getVarNameDp(compSrc));
      sepCoeffIf.append(" == 0.0");
      sepCoeffIf.append(" & ");
      sepCoeffIf.append(compSrc.getVarNameInternSumTargets(aval));
      sepCoeffIf.append(" > 0.0");

      sepCoeff.append(ite(sepCoeffIf.toString(), "0.0", "1.0"));
      if (iAval + 1 < avals.size()) {
        sepCoeff.append(" * ");
      }
    }
    sepCoeff.append(")");

    // PotentielCoeff =in [0;1]
    appendVarf(compSrc.getVarNameInternPotentielCoeff(), sepCoeff.toString(), null,
            msgOutAffectation, 1);

    // Dp en sortie = sepCoeff * Sum Dp pour alpha
    // Dp_out= CF * Sum k=[1..n] Dp[k].
    StringBuilder sumDp = new StringBuilder("(");

    for (int iAval = 0; iAval < avals.size(); iAval++) {
      OComponentWithFlow aval = avals.get(iAval);
      sumDp.append(aval.getVarNameDp(compSrc));
      if (iAval + 1 < avals.size()) {
        sumDp.append(" + ");
      }
    }

    sumDp.append(")");

    // Here Dp is the coefficient times the plain sum of the next nodes' Dp, with no per-node
    // division.
    String value1 = compSrc.getVarNameInternPotentielCoeff() + " * " + sumDp.toString();
    appendVarf(compSrc.getVarNameDp(amont), value1, null, msgOutAffectation, 1);

    msgOutAffectation.append("\n}\n");
    // This closes the if(affect){ block left open by the stack code.
    if (withStack) {
      // }
      append(msgOutAffectation, "}", 0);
    }
    // The CRC variable is created only now, since the scripts above needed just its name.
    Logical var = createVar(compSrc.getVarNameCrc(), CvtDomain.FLOAT, "-1.0");
    addToManager(dstMng, var);

    // Si pas de pile Sortie, on calcule le CRC en entree et en sortie...
    if (!withStack) {
      // Without the stack, the CRC assignment goes after the Dp update, at the end of the output
      // script.
      createCrc(dstMng, compSrc, amont, avals, msgInAffectation, msgOutAffectation);
    }

    StringBuilder msgIn = msgInAffectation;

    // The output script is the declarations, a newline, then the affectations, in that order.
    StringBuilder msgOut = new StringBuilder();
    msgOut.append(msgOutDeclaration);
    msgOut.append("\n");
    msgOut.append(msgOutAffectation);

    // creation du superviseur...
    createSuperviseur(compSrc.getDoc(), dstMng.getDoc(), src.getExport()
            + "_P_Dp_update", pageRef, msgIn.toString(),
            msgOut.toString(), "Sep.Dp",
            compSrc.isUtility(), false, true);

  }



  /**
   * The CRC expression covers each next node's Dp, then the n entries of the previous node's P
   * table, through crcTruncate. The same expression is assigned to the CRC variable in the output
   * script and compared with != against it in the input script.
   */
  private void createCrc(DataManager dstMng, OLogConnectSep src, OComponentWithFlow amont,
          List<OComponentWithFlow> avals, StringBuilder msgInAffectation,
          StringBuilder msgOutAffectation)
  {

    int n = src.getFlowSize();

    // Calcul du crc en fonction des entree...
    List<String> vars = new ArrayList<String>();
    for (int iAval = 0; iAval < avals.size(); iAval++) {
      OComponentWithFlow aval = avals.get(iAval);
      vars.add(aval.getVarNameDp(src));
    }

    for (int i = 0; i < n; i++) {
      vars.add(getTabVar(amont.getVarNameP(src), i));
    }

    String crc = crcTruncate(vars);

    appendVar(src.getVarNameCrc(), crc.toString(), null, msgOutAffectation);

    // On teste le crc en entree...
    appendCondVar(src.getVarNameCrc(), "!=", crc.toString(), msgInAffectation);
  }

}
