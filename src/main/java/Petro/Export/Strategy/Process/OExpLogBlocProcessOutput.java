/*
 * Exports a process output block at the end of a chain. K and P copy the upstream tables, and N
 * does so only when failure times are enabled. The demand sent upstream comes from the Qt profile
 * table, or without profiles from upstream N together with an effectively unlimited Dp. createVar
 * also publishes observed output variables, one per computed flow and each reading this block's K
 * table, with companion _N and _Ref variables when profile tables exist.
 */
package Petro.Export.Strategy.Process;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OLogFlow;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogBlocProcessOutput extends OExpLogBlocProcess {
  
  @Override
  public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent comp, Page pageSupervisor) throws GrifException {
    // Les flux de sortie
    createOutputFlow(dstMng, (OComponentWithFlow) comp, OComponentWithFlow.OutputFlow.values());
    
    // Les flux de sortie observé
    createOutputFlowObserved(dstMng, (OLogBlocProcessOutput) comp);
  }
  

  /**
   * Flows missing from getComputedFlow are skipped, and a null list skips every flow. The
   * reference variables need both the WithProfilesRef property and a ProfilesRef table and do not
   * depend on withProfils.
   */
  public static void createOutputFlowObserved(DataManager dstMng, OLogBlocProcessOutput src) {

    boolean withProfils = src.getTabProfils() != null;
    boolean withProfilsRef = src.getBoolProperty("WithProfilesRef") && src.getTabProfils("ProfilesRef") != null;
    List<? extends Logical> computedFlows  = src.getComputedFlow();
    
    for (int i = 0; i < src.getFlowSize(); i++) {

      OLogFlow flow = src.getFlow(i);
      if ( (computedFlows == null || !computedFlows.contains(flow))) continue;

      Logical log = createVar(src.getVarNameOutputFlow(i), CvtDomain.FLOAT, getTabVar(src.getVarNameK(null), i));
      // The seven TS flags and Observed are set identically on every variable made here, with TS2
      // the only false one.
      log.setProperty("TS1", new CvtBool(true));
      log.setProperty("TS2", new CvtBool(false));
      log.setProperty("TS3", new CvtBool(true));
      log.setProperty("TS4", new CvtBool(true));
      log.setProperty("TS5", new CvtBool(true));
      log.setProperty("TS6", new CvtBool(true));
      log.setProperty("TS7", new CvtBool(true));
      log.setProperty("Observed", new CvtBool(true));

      // History settings go only on the main variable, with 10 for both counts, and only when the
      // Moca Hist.ProdInst option is on.
      if (dstMng.getDoc().getDocOptions().isProperty("Moca", "Hist.ProdInst")) {
        log.setProperty("Histo", new CvtBool(true));
        log.setProperty("HstEq", new CvtBool(true));
        log.setProperty("HstEqNb", new CvtLong(10L));
        log.setProperty("HstFix", new CvtBool(true));
        log.setProperty("HstFixNb", new CvtLong(10L));
      }
      addToManager(dstMng, log);

      if (withProfils) {
        Logical logN = createVar(src.getVarNameOutputFlow(i) + "_N", CvtDomain.FLOAT, getTabVar(src.getVarNameQt(), i));
        logN.setProperty("TS1", new CvtBool(true));
        logN.setProperty("TS2", new CvtBool(false));
        logN.setProperty("TS3", new CvtBool(true));
        logN.setProperty("TS4", new CvtBool(true));
        logN.setProperty("TS5", new CvtBool(true));
        logN.setProperty("TS6", new CvtBool(true));
        logN.setProperty("TS7", new CvtBool(true));
        logN.setProperty("Observed", new CvtBool(true));
        addToManager(dstMng, logN);

        // createVarInst gets the profile variable only when no reference exists; otherwise the
        // block below calls it with the _Ref variable instead, so it runs at most once per flow.
        if (!withProfilsRef) {
          OExportUtils.createVarInst(dstMng, src.getVarNameOutputFlow(i), log, logN);
        }
      }
      
      if (withProfilsRef) {
        Logical logRef = createVar(src.getVarNameOutputFlow(i) + "_Ref", CvtDomain.FLOAT, getTabVar(src.getVarNameQtRef(), i));
        logRef.setProperty("TS1", new CvtBool(true));
        logRef.setProperty("TS2", new CvtBool(false));
        logRef.setProperty("TS3", new CvtBool(true));
        logRef.setProperty("TS4", new CvtBool(true));
        logRef.setProperty("TS5", new CvtBool(true));
        logRef.setProperty("TS6", new CvtBool(true));
        logRef.setProperty("TS7", new CvtBool(true));
        logRef.setProperty("Observed", new CvtBool(true));
        addToManager(dstMng, logRef);

        OExportUtils.createVarInst(dstMng, src.getVarNameOutputFlow(i), log, logRef);
      }
    }
  }
  
  
  @Override
  public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    int n = src.getFlowSize();

    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    for (int i = 0; i < n; i++) {
      vect.add(new FormatLogicals(getTabVar(amont.getVarNameK(src), i)));
    }
    createTabFlow(dstMng, src.getVarNameK(aval), vect);
  }


  @Override
  public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    int n = src.getFlowSize();

    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    for (int i = 0; i < n; i++) {
      vect.add(new FormatLogicals(getTabVar(amont.getVarNameP(src), i)));
    }
    createTabFlow(dstMng, src.getVarNameP(aval), vect);
  }


  @Override
  public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    OLogBlocProcessOutput log = (OLogBlocProcessOutput) src;
    Document doc = log.getDoc();
    // Without the TimesFailuresEnable option, no N table is created for this block.
    if (!doc.getDocOptions().isProperty("Moca", "TimesFailuresEnable"))
      return;

    int n = src.getFlowSize();

    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    for (int i = 0; i < n; i++) {
      vect.add(new FormatLogicals(getTabVar(amont.getVarNameN(src), i)));
    }
    createTabFlow(dstMng, src.getVarNameN(aval), vect);
  }


  @Override
  public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    OLogBlocProcessOutput compSrc = (OLogBlocProcessOutput) src;
    int n = src.getFlowSize();

    boolean withProfils = compSrc.getTabProfils() != null;
    List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
    for (int i = 0; i < n; i++) {
      String define = null;
      // With profiles, the demand of flow i is its Qt entry; otherwise it is what arrives on
      // upstream N, so the block asks for exactly what it receives.
      if (withProfils) {
        define = getTabVar(compSrc.getVarNameQt(), i);
      } 
      else {
        define = getTabVar(amont.getVarNameN(src), i);
      }
      vect.add(new FormatLogicals(define));
    }
    createTabFlow(dstMng, src.getVarNameDr(amont), vect);
  }


  @Override
  public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
    OLogBlocProcessOutput compSrc = (OLogBlocProcessOutput) src;
    int n = src.getFlowSize();

    boolean withProfils = compSrc.getTabProfils() != null;

    String define = null;
    if (withProfils) {
      // With profiles, the scalar demand is the sum of all n Qt entries, for example 7 for Qt =
      // [3, 4].
      define = sumT(compSrc.getVarNameQt(), n);
    }
    else {
      // Sans profil, la demande est pratiquement illimitée
      define = "1.0E9";
    }
    Logical log;
    log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, define);
    addToManager(dstMng, log);
  }
}
