/*
 * Decides which blocks need flow calibration, then builds that calibration for each flagged block.
 * run must come first: it compares the propagated per-flow flags with the flows each block
 * concerns and stores the result on the block. For a flagged block, calibrate then creates a
 * coefficient variable starting at 1.0 and rescales the upstream Dp with it. It also adds a
 * supervisor transition that recomputes the coefficient from the upstream N values whenever their
 * CRC changes.
 */
package Petro.Export;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;

import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OLogBloc;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Export.Strategy.Process.OExpLogBlocProcess;

import Util.Bean.CvtLong;
import Util.Exception.GrifException;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OExportCalibrate extends OExportUtils {

    /**
     * Position passed to the page factory when the supervisors page is fetched or placed.
     */
    private static final Point2D ROTATING_MACHINE_POS = new Point2D.Double(400, 520);

    /**
     * Détermine pour chaque composant s'il doit être calibré, d'après les drapeaux
     * de flux propagés et les flux qu'il concerne
     *
     * @throws GrifException
     */
    public static void run(final PetroManager petroManager, final QNetManager qManage) throws GrifException {

        // Element i holds the propagated flag of flow index i; it is compared below with the
        // block's concerned flow indexes.
        final long[] flowFlags = OExportOptimFlowPropagation.propage0ConnectorSep(petroManager);

        Iterator it = petroManager.iterator(20);
        while (it.hasNext()) {
            final OLogBloc logBloc = (OLogBloc) it.next();
            // Elements that do not carry attributes and utilities are not calibration candidates
            // and keep their current setting.
            if (!(logBloc instanceof OLogBlocWithAttributsAndUtilities)) {
                continue;
            }
            final OLogBlocWithAttributsAndUtilities comp = (OLogBlocWithAttributsAndUtilities) logBloc;
            // Utilities are never calibrated.
            if (comp.isUtility()) {
                comp.setNeedCalibrate(false);
                continue;
            }

            final int[] calibrateFlows = comp.getComponentConcernedFlowsIdx();
            final Set<Integer> calibrateFlowsSet = new HashSet<>();
            for (int i = 0; i < calibrateFlows.length; i++) {
                calibrateFlowsSet.add(calibrateFlows[i]);
            }

            boolean calibrate = false;

            // Calibration is needed as soon as one matching flow lies outside the concerned set.
            // E.g. flows 0, 1 and 2 all match and the concerned set is {0, 2}: flow 1 sets
            // calibrate to true. If every matching flow is concerned, it stays false.
            for (int i = 0; i < flowFlags.length; i++) {
                if (logBloc.matchFlag(flowFlags[i])) {
                    if (!calibrateFlowsSet.contains(i)) {
                        calibrate = true;
                        break;
                    }
                }
            }

            comp.setNeedCalibrate(calibrate);
        }
    }

    /**
     * Création de la variable de calibrage, redéfinition du Dp amont et création du superviseur
     */
    public static void calibrate(final QNetManager qMng, final PetroManager petroMng, Page dstPage,
            final OLogBlocWithAttributsAndUtilities log) {

        // Relies on run having set the flag first.
        if (!log.getNeedCalibrate()) {
            return;
        }

        final OComponentWithFlow amont = (OComponentWithFlow) log.getPrevious();
        final OComponentWithFlow aval = (OComponentWithFlow) log.getNext();

        /* Création de la variable de calibrage */
        QLogVar var = (QLogVar) OExportUtils.createVar(log.getVarNameCoeffCalibrate(), CvtDomain.FLOAT, "1.0");
        // The coefficient starts at 1.0, so Dp is unscaled until the supervisor fires.
        OExportUtils.addToManager(qMng, var);

        /* Définition du pic à la SdP */
        var = (QLogVar) qMng.findByName(100, log.getVarNameDp(amont));
        // The upstream Dp toward this block must already exist, because it is redefined here.
        assert (var != null);
        final String si = OExpLogBlocProcess.getConditionsForDp(log);
        // Dp becomes min(Pk * coeff, downstream Dp) when the conditions hold, and 0.0 otherwise.
        // E.g. Pk 100, coeff 1.5 and downstream Dp 120 give 120.
        final String newDef = ite(si.toString(), OExportUtils.min(
                log.getVarNamePk() + " * " + log.getVarNameCoeffCalibrate(), aval.getVarNameDp(log)), "0.0");
        OExportUtils.setVarDefine(var, newDef);

        final int[] calibrateFlows = log.getComponentConcernedFlowsIdx();

        Point2D pos = ROTATING_MACHINE_POS;
        final OPagesAndGroupsExport pagesExporter = ((PetroDoc) petroMng.getDoc()).getExportData().getPageFactory();
        // The supervisor is drawn on the page returned by the factory, which replaces the caller's
        // page locally.
        dstPage = pagesExporter.getSupervisorsPage(qMng.getDoc(), dstPage, pos);
        createSupervisor(qMng, dstPage, log, calibrateFlows);
    }

    private static String getVarNameCoeffCalibrateCRC(final Logical log) {
        return OExportUtils.getVarNameFromRdp(log, "update_Calibrate_CRC");
    }

    private static void createSupervisor(final QNetManager qManager, final Page pageRef, final OLogBlocWithAttributsAndUtilities logBloc,
            final int[] calibrateFlows) {
        // The CRC variable starts at -1.0 and is compared with the freshly computed CRC in the
        // firing condition.
        QLogVar var = (QLogVar) OExportUtils.createVar(getVarNameCoeffCalibrateCRC(logBloc), CvtDomain.FLOAT, "-1.0");
        OExportUtils.addToManager(qManager, var);

        final StringBuilder msgOutDeclaration = new StringBuilder();
        final StringBuilder msgOutAffectation = new StringBuilder();

        /* Ajout variable dans l'if-then-else */
        int n = logBloc.getFlowSize();
        OComponentWithFlow amont = (OComponentWithFlow) logBloc.getPrevious();
        // Sum over all n upstream N elements, used as the numerator.
        final String sumN = sumT(amont.getVarNameN(logBloc), n);

        StringBuilder sumNCalib = new StringBuilder("(");
        // Sum of only the concerned elements, wrapped in parentheses, e.g. elements 0 and 2 for
        // the concerned flows {0, 2}.
        for (int i = 0; i < calibrateFlows.length; i++) {
            sumNCalib.append(getTabVar(amont.getVarNameN(logBloc), calibrateFlows[i]));
            if ((i + 1) < calibrateFlows.length) {
                sumNCalib.append(" + ");
            }
        }
        sumNCalib.append(")");

        /* Coefficient = somme de tous les flux / somme des flux concernés, 1.0 si cette somme est nulle */
        final String define = ite(sumNCalib + " > 0", sumN + "/" + sumNCalib, "1.0");

        // E.g. a total N of 10 with 4 on the concerned flows gives a coefficient of 2.5.
        OExportUtils.appendVarf(logBloc.getVarNameCoeffCalibrate(), define, null, msgOutAffectation);

        /* MsgCRC */
        StringBuilder msgInAffectation = new StringBuilder();
        List<String> vars = new ArrayList<>();

        for (int i = 0; i < n; i++) {
            vars.add(OExportUtils.getTabVar(amont.getVarNameN(logBloc), i));
        }

        // The CRC covers every upstream N element. The output stores it and the input fires while
        // the stored value differs, so the coefficient is recomputed only after some N value
        // changes.
        String crc = OExportUtils.crc(vars);
        OExportUtils.appendVar(getVarNameCoeffCalibrateCRC(logBloc), crc.toString(), null, msgOutAffectation);
        OExportUtils.appendCondVar(getVarNameCoeffCalibrateCRC(logBloc), "!=", crc.toString(), msgInAffectation);

        /* Condition fonction supervision */
        StringBuilder msgIn = msgInAffectation;
        StringBuilder msgOut = new StringBuilder();
        // msgOutDeclaration stays empty, so the output is a newline followed by the assignments.
        msgOut.append(msgOutDeclaration);
        msgOut.append("\n");
        msgOut.append(msgOutAffectation);

        final QLogTrans tr = OExportUtils.createSuperviseur(logBloc.getDoc(), qManager.getDoc(),
                logBloc.getExport() + "_update_Calibrate", pageRef, msgIn.toString(),
                msgOut.toString(), "Blocs.CoeffCalibrate", logBloc.isUtility(), false, true);
        // The supervisor transition's Limit property is set to 1.
        tr.setProperty("Limit", new CvtLong(1L));
    }
}
