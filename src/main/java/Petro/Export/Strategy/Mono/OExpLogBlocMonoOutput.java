/*
 * Mono-mode sink block: it passes the upstream K and P arrays through and originates demand,
 * either from its Qt profile table or, without profiles, from the upstream N array and a very
 * large scalar Dp. createVar also builds observed output variables for the flows listed as
 * computed, optionally paired with profile (_N) and reference (_Ref) variables, and links each
 * pair through OExportUtils.createVarInst.
 */
package Petro.Export.Strategy.Mono;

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

public class OExpLogBlocMonoOutput extends OExpLogBlocMono {

    @Override
    public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent comp,
            Page pageSupervisor) throws GrifException {
        createOutputFlow(dstMng, (OComponentWithFlow) comp, OComponentWithFlow.OutputFlow.values());
        // The observed variables read this block's K array by name.
        createOutputFlowObserved(dstMng, (OLogBlocProcessOutput) comp);
    }

    public static void createOutputFlowObserved(DataManager dstMng, OLogBlocProcessOutput src) {

        // Profiles exist when the table is non-null; reference profiles need both the boolean
        // property and a non-null table, so the property alone changes nothing.
        boolean withProfils = src.getTabProfils() != null;
        boolean withProfilsRef = src.getBoolProperty("WithProfilesRef")
                && src.getTabProfils("ProfilesRef") != null;

        List<? extends Logical> computedFlows = src.getComputedFlow();

        for (int i = 0; i < src.getFlowSize(); i++) {
            OLogFlow flow = src.getFlow(i);
            // Flows absent from the computed list, or every flow when that list is null, get no
            // observed variable.
            if (computedFlows != null && computedFlows.contains(flow)) {

                // Les simulé

                Logical log = createVar(src.getVarNameOutputFlow(i), CvtDomain.FLOAT,
                        getTabVar(src.getVarNameK(null), i));

                // Each observed variable takes entry i of this block's K array; the TS flags are
                // all true except TS2, and the same set is repeated on the _N and _Ref variables.
                log.setProperty("TS1", new CvtBool(true));
                log.setProperty("TS2", new CvtBool(false));
                log.setProperty("TS3", new CvtBool(true));
                log.setProperty("TS4", new CvtBool(true));
                log.setProperty("TS5", new CvtBool(true));
                log.setProperty("TS6", new CvtBool(true));
                log.setProperty("TS7", new CvtBool(true));
                log.setProperty("Observed", new CvtBool(true));

                // The histogram properties go only on the K-based variable and only when this
                // document option is set; both histogram counts are fixed at 10.
                if (dstMng.getDoc().getDocOptions().isProperty("Moca", "Hist.ProdInst")) {
                    log.setProperty("Histo", new CvtBool(true));
                    log.setProperty("HstEq", new CvtBool(true));
                    log.setProperty("HstEqNb", new CvtLong(10L));
                    log.setProperty("HstFix", new CvtBool(true));
                    log.setProperty("HstFixNb", new CvtLong(10L));
                }

                addToManager(dstMng, log);
                // The _N variable exposes Qt entry i beside the simulated value.
                if (withProfils) {
                    Logical logN = createVar(src.getVarNameOutputFlow(i) + "_N", CvtDomain.FLOAT,
                            getTabVar(src.getVarNameQt(), i));
                    logN.setProperty("TS1", new CvtBool(true));
                    logN.setProperty("TS2", new CvtBool(false));
                    logN.setProperty("TS3", new CvtBool(true));
                    logN.setProperty("TS4", new CvtBool(true));
                    logN.setProperty("TS5", new CvtBool(true));
                    logN.setProperty("TS6", new CvtBool(true));
                    logN.setProperty("TS7", new CvtBool(true));
                    logN.setProperty("Observed", new CvtBool(true));
                    addToManager(dstMng, logN);

                    // Only one pairing is made per flow: with reference profiles the simulated
                    // value is linked to _Ref below instead of _N, so createVarInst is never
                    // called twice for the same flow.
                    if (!withProfilsRef) {
                        OExportUtils.createVarInst(dstMng, src.getVarNameOutputFlow(i), log, logN);
                    }
                }

                if (withProfilsRef) {
                    Logical logRef = createVar(src.getVarNameOutputFlow(i) + "_Ref", CvtDomain.FLOAT,
                            getTabVar(src.getVarNameQtRef(), i));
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
    }

    // -------------------------------------------------------
    // ----------- Flow
    // -------------------------------------------------------

    @Override
    public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        int n = src.getFlowSize();
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
        for (int i = 0; i < n; i++) {
            // Forward values pass straight through: entry i of the upstream K array addressed to
            // this block, named towards aval like the other forward arrays.
            vect.add(new FormatLogicals(getTabVar(amont.getVarNameK(src), i)));
        }
        createTabFlow(dstMng, src.getVarNameK(aval), vect);

    }

    @Override
    public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        int n = src.getFlowSize();
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
        for (int i = 0; i < n; i++) {
            vect.add(new FormatLogicals(getTabVar(amont.getVarNameP(src), i)));
        }
        createTabFlow(dstMng, src.getVarNameP(aval), vect);
    }

    @Override
    public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        // Sans objet ici
    }

    @Override
    public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        OLogBlocProcessOutput compSrc = (OLogBlocProcessOutput) src;
        int n = src.getFlowSize();
        boolean withProfils = compSrc.getTabProfils() != null;
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
        for (int i = 0; i < n; i++) {
            String define = null;
            // With profiles the demand is the Qt table entry; without them it is entry i of the
            // upstream N array addressed to this block.
            if (withProfils) {
                define = getTabVar(compSrc.getVarNameQt(), i);
            } else {
                define = getTabVar(amont.getVarNameN(src), i);
            }
            vect.add(new FormatLogicals(define));
        }

        createTabFlow(dstMng, src.getVarNameDr(amont), vect);
    }

    @Override
    public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        OLogBlocProcessOutput compSrc = (OLogBlocProcessOutput) src;

        int n = src.getFlowSize();
        boolean withProfils = compSrc.getTabProfils() != null;
        String define = null;
        if (withProfils) {
            // Total demand is the sum of the n Qt entries.
            define = sumT(compSrc.getVarNameQt(), n);
        } else {
            // Sans profil : demande quasi illimitée
            define = "1.0E9";
        }
        // The 1.0E9 fallback acts as no limit in OExpLogBlocMono.createDp, where min(Pk,
        // downstream Dp) then yields Pk whenever Pk is below it.
        Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, define);
        addToManager(dstMng, log);
    }

}
