/*
 * Mono-mode source block that injects the quantities of its Qt array, so it creates only output
 * flows and none of the coefficients or utility variables of OExpLogBlocMono. K scales every Qt
 * entry by one shared factor derived from downstream demand, P and N copy Qt, and Dr and Dp pass
 * the downstream values back unchanged; none of the flow methods reads the upstream block's
 * variables.
 */
package Petro.Export.Strategy.Mono;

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

public class OExpLogBlocMonoInput extends OExpLogBlocMono {

    @Override
    public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src,
            Page pageSupervisor) throws GrifException {

        // createCoeffs, which casts to OLogBlocWithAttributsAndUtilities and reads getPrevious(),
        // is skipped here, so a source block needs no previous component.
        createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.values());
    }

    @Override
    public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        OLogBlocProcessInput compSrc = (OLogBlocProcessInput) src;
        int n = src.getFlowSize();
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();

        String coeff = "1.0";
        StringBuffer scalaire = new StringBuffer();
        for (int i = 0; i < n; i++) {
            // Each flow contributes the ratio of its downstream demand to its quantity, or 1.0
            // when its quantity is not positive. Example: Qt = [100, 50] with Dr = [80, 50] gives
            // 0.8 and 1.0, so the smallest, 0.8, becomes the shared factor.
            String ncoeff = ite(getTabVar(compSrc.getVarNameQt(), i) + " > 0",
                    getTabVar(aval.getVarNameDr(src), i) + "/"
                            + getTabVar(compSrc.getVarNameQt(), i),
                    "1.0");

            // The min calls nest, so the expression grows with n: with two flows it reads
            // min(min(1.0, c0), c1); with n = 0 it stays 1.0.
            coeff = min(coeff, ncoeff);
        }
        scalaire.append(coeff);

        // The whole nested expression is repeated inside every entry, each combined with its Qt
        // entry through prodSVi, so every flow shares the same factor.
        for (int i = 0; i < n; i++) {
            // Le scalaire est une expression!!!
            vect.add(new FormatLogicals(prodSVi(scalaire.toString(), compSrc.getVarNameQt(), i)));
        }
        createTabFlow(dstMng, src.getVarNameK(aval), vect);
    }

    @Override
    public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        OLogBlocProcessInput compSrc = (OLogBlocProcessInput) src;
        int n = src.getFlowSize();
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
        for (int i = 0; i < n; i++) {
            vect.add(new FormatLogicals(getTabVar(compSrc.getVarNameQt(), i)));

        }
        createTabFlow(dstMng, src.getVarNameP(aval), vect);

    }

    @Override
    public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        OLogBlocProcessInput compSrc = (OLogBlocProcessInput) src;
        int n = src.getFlowSize();
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
        for (int i = 0; i < n; i++) {
            vect.add(new FormatLogicals(getTabVar(compSrc.getVarNameQt(), i)));

        }
        createTabFlow(dstMng, src.getVarNameN(aval), vect);
    }

    @Override
    public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        int n = src.getFlowSize();
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();

        for (int i = 0; i < n; i++) {
            // Demand is passed back one entry per flow, exactly as the downstream block addressed
            // it to this one.
            vect.add(new FormatLogicals(getTabVar(aval.getVarNameDr(src), i)));
        }
        createTabFlow(dstMng, src.getVarNameDr(amont), vect);

    }

    @Override
    public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
            OComponentWithFlow aval) {
        // Dp simply names the downstream Dp, with no cap and no condition.
        Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, aval.getVarNameDp(src));
        addToManager(dstMng, log);
    }
}
