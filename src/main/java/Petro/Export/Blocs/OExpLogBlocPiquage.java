/*
 * Exports a tapping block whose flow tables are passed straight through from its neighbours.
 * createVar creates the output-flow variables chosen by export mode. It then creates one observed
 * FLOAT output per flow index, which reads element i of the block's own K table. When the block
 * has a profile table, each output also gets a "_Ref" variable that reads the Qt table, and the
 * two are linked as instances. createK, createP and createN copy upstream tables element by
 * element, createDr copies downstream demand upward, and createDp aliases the scalar Dp.
 * optimFlowPropagation switches off observation for outputs whose flow flag does not match the
 * block.
 */
package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocPiquage;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportUtils;
import Petro.Export.Strategy.Process.OExpLogBlocProcess;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogBlocPiquage extends OExpLogBlocProcess {

    /**
     * This suffix is appended to an output-flow name to form its profile reference variable; an
     * output "X" gets "X_Ref".
     */
    public static final String PROFILS_REF_SUFF = "_Ref";
    
    @Override
    public void optimFlowPropagation(DataManager qMng, OComponentExportPetri12.ExportMode mode, OComponentWithFlow comp, long[] flowFlags) {
        // The parent optimisation runs first. Then flag i decides output i: any output whose flag
        // fails matchFlag gets Observed set to false.
        super.optimFlowPropagation(qMng, mode, comp, flowFlags);
        OLogBlocPiquage log = (OLogBlocPiquage) comp;
        for (int i = 0; i < flowFlags.length; i++) {
            if (!log.matchFlag(flowFlags[i])) {
                Logical var = qMng.findByName(100, log.getVarNameOutputFlow(i));
                var.setProperty("Observed", new CvtBool(false));
            }
        }
    }

    @Override
    public void createVar(DataManager qMng, OComponentExportPetri12.ExportMode mode, OComponent comp, Page pageSupervisor) throws GrifException {
        // Create Output Flow
        OLogBlocPiquage src = (OLogBlocPiquage) comp;
        // PETRO_PROCESS creates every OutputFlow, PETRO_UTILITY and the BSTOCK modes create K, P,
        // Dr and Dp, and PROC_PROCESS creates only K and Dr. Any other mode creates none of these,
        // but the per-flow loop below still runs.
        switch (mode) {
            case PETRO_PROCESS:
                createOutputFlow(qMng, src, OComponentWithFlow.OutputFlow.values());
                break;
            case PETRO_UTILITY:
                createOutputFlow(qMng, src, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.OutputFlow.Dr, OComponentWithFlow.OutputFlow.Dp);
                break;
            case BSTOCK_PROCESS:
            case BSTOCK_UTILITY:
                createOutputFlow(qMng, src, OComponentWithFlow.OutputFlow.K);
                createOutputFlow(qMng, src, OComponentWithFlow.OutputFlow.Dr);
                createOutputFlow(qMng, src, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.OutputFlow.Dp);
                break;
            case PROC_PROCESS:
                createOutputFlow(qMng, src, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.OutputFlow.Dr);
                break;
        }
        
        // Set Profils output variables as instances of the real variable
        OTabProfile profilsRef = src.getTabProfils();
        for (int i = 0; i < src.getFlowSize(); i++) {
            // Output i is defined as element i of the block's own K table, which is named with a
            // null neighbour.
            Logical var = OExportUtils.createVar(src.getVarNameOutputFlow(i), CvtDomain.FLOAT, getTabVar(src.getVarNameK(null), i));

        	var.setProperty("TS1", new CvtBool( true ));
            var.setProperty("TS2", new CvtBool( false ));
            var.setProperty("TS3", new CvtBool( true ));
            var.setProperty("TS4", new CvtBool( true ));
            var.setProperty("TS5", new CvtBool( true ));
            var.setProperty("TS6", new CvtBool( true ));
            var.setProperty("TS7", new CvtBool( true ));
    		var.setProperty("Observed", new CvtBool(true));

            // History settings are added only when the document option Moca/Hist.ProdInst is set;
            // they are not applied to the _Ref variable.
            if (qMng.getDoc().getDocOptions().isProperty("Moca", "Hist.ProdInst")) {
				var.setProperty("Histo", new CvtBool(true));
				var.setProperty("HstEq", new CvtBool(true));
				var.setProperty("HstEqNb", new CvtLong((long) 10));
				var.setProperty("HstFix", new CvtBool(true));
				var.setProperty("HstFixNb", new CvtLong((long) 10));
	        }

            OExportUtils.addToManager(qMng, var);

            // The reference variable reads element i of the Qt table. Both variables are added to
            // the manager before createVarInst links the output name to them.
            if (profilsRef != null) {
                Logical varN = createVar(src.getVarNameOutputFlow(i) + PROFILS_REF_SUFF, CvtDomain.FLOAT, getTabVar(src.getVarNameQt(), i));
        		varN.setProperty("TS1", new CvtBool( true ));
                varN.setProperty("TS2", new CvtBool( false ));
                varN.setProperty("TS3", new CvtBool( true ));
                varN.setProperty("TS4", new CvtBool( true ));
                varN.setProperty("TS5", new CvtBool( true ));
                varN.setProperty("TS6", new CvtBool( true ));
                varN.setProperty("TS7", new CvtBool( true ));
        		varN.setProperty("Observed", new CvtBool(true));
                OExportUtils.addToManager(qMng, varN);
                OExportUtils.createVarInst(qMng, src.getVarNameOutputFlow(i), var, varN);
            }

        }
    }

    @Override
    public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
        // Element i is copied from element i of the upstream K table named for this block, and the
        // result is stored under this block's K name for downstream. With n = 2 the table holds
        // two such entries.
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
        int n = src.getFlowSize();
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
        for (int i = 0; i < n; i++) {
            vect.add(new FormatLogicals(getTabVar(amont.getVarNameN(src), i)));
        }
        createTabFlow(dstMng, src.getVarNameN(aval), vect);
    }

    @Override
    public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
        int n = src.getFlowSize();
        List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
        for (int i = 0; i < n; i++) {
            // Demand flows against the stream: the values are read from the downstream Dr table
            // and stored under the Dr name for upstream.
            vect.add(new FormatLogicals(getTabVar(aval.getVarNameDr(src), i)));
        }
        createTabFlow(dstMng, src.getVarNameDr(amont), vect);
    }

    @Override
    public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
        // Dp is a single scalar, not a table: it is a FLOAT equal to downstream's Dp for this
        // block.
        Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, aval.getVarNameDp(src));
        addToManager(dstMng, log);
    }
}
