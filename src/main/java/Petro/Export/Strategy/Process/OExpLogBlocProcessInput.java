/*
 * Exports a process input block whose per-flow quantities are the Qt table. P and N publish Qt
 * directly, while K publishes Qt scaled by one common factor derived from downstream demand. Dr
 * and Dp pass downstream demand upstream unchanged. Unlike the parent, createVar builds only the
 * output flows, with no coefficients or utility variables, and none of the overrides here refer to
 * coefficients.
 */
package Petro.Export.Strategy.Process;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocProcessInput;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogBlocProcessInput extends OExpLogBlocProcess {

  @Override
  public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent comp, Page pageSupervisor) throws GrifException {

    // Les flux de sortie
    createOutputFlow(dstMng, (OComponentWithFlow) comp, OComponentWithFlow.OutputFlow.values());
  }


  @Override
  public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    OLogBlocProcessInput compSrc = (OLogBlocProcessInput) src;
    int n = src.getFlowSize();

    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    // coeff starts at 1.0, so the common factor never exceeds 1; each pass nests another min
    // around the previous expression, so the string grows with the number of flows.
    String    coeff = "1.0";
    StringBuffer scalaire = new StringBuffer();
    // Le plus petit rapport demande / quantité s'applique à tous les flux
    for (int i = 0; i < n; i++) {
      // A flow with Qt of 0 or less contributes 1.0 instead of a ratio, which avoids a zero
      // divisor and leaves the minimum unchanged. Example: Qt = [10, 20] and Dr = [5, 30] give
      // ratios 0.5 and 1.5, factor min(1.0, 0.5, 1.5) = 0.5, and K = [5, 10].
      String ncoeff = ite(
          getTabVar(compSrc.getVarNameQt(), i) + " > 0",
          getTabVar(aval.getVarNameDr(src), i) + "/" + getTabVar(compSrc.getVarNameQt(), i),
          "1.0");
      coeff = min(coeff, ncoeff);
    }
    scalaire.append(coeff);
    for (int i = 0; i < n; i++) {
      vect.add(new FormatLogicals(prodSVi(scalaire.toString(), compSrc.getVarNameQt(), i)));
    }
    createTabFlow(dstMng, src.getVarNameK(aval), vect);
  }


  @Override
  public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    OLogBlocProcessInput compSrc = (OLogBlocProcessInput) src;
    int n = src.getFlowSize();

    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    for (int i = 0; i < n; i++) {
      vect.add(new FormatLogicals(getTabVar(compSrc.getVarNameQt(), i)));
    }
    createTabFlow(dstMng, src.getVarNameP(aval), vect);
  }


  @Override
  public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    OLogBlocProcessInput compSrc = (OLogBlocProcessInput) src;
    int n = src.getFlowSize();

    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    for (int i = 0; i < n; i++) {
      vect.add(new FormatLogicals(getTabVar(compSrc.getVarNameQt(), i)));
    }
    createTabFlow(dstMng, src.getVarNameN(aval), vect);
  }


  @Override
  public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    int n = src.getFlowSize();

    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    for (int i = 0; i < n; i++) {
      // Demand received from downstream is republished entry by entry for the upstream neighbour
      // without change.
      vect.add(new FormatLogicals(getTabVar(aval.getVarNameDr(src), i)));
    }
    createTabFlow(dstMng, src.getVarNameDr(amont), vect);
  }


  @Override
  public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    Logical log;
    // The downstream scalar Dp is forwarded upstream as is, with no condition or limit.
    log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, aval.getVarNameDp(src));
    addToManager(dstMng, log);
  }
}
