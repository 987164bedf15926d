/*
 * A Petri-net export variant that defines four key templates, Kin, Kout, DRin and DRout, each
 * under type 105 with its own direction and flow. When keys are filled for a model file, its
 * type-105 logicals are scanned for names like "Kin_3", and a clone of the matching template is
 * stored with that branch index. The result is cached per trimmed, lower-cased file name.
 * exportSelection imports the models from the document's manager into the net manager, and loss
 * contribution is turned off.
 */
package Flex.Export;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.OComponentWithFlow;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Export.OExportPetri12;
import Petro.Export.OExportRdpKeys;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UExportPetri12 extends OExportPetri12 {

    public UExportPetri12(PetroDoc docSrc, boolean exportToPetriFile, boolean simulMode, boolean verifyMode) {
        super(docSrc, exportToPetriFile, simulMode, verifyMode);
    }

    /**
     * The whole name must match and the match is case-sensitive, e.g. "DRout_12" gives "DRout" and
     * "12", while "Kin_" or "kin_1" give no key.
     */
    private static final Pattern _patternKeys_Idx = Pattern.compile("(Kin|Kout|DRin|DRout)_([0-9]+)");

    @Override
    protected void initMapRdpKeysToModelKeys() {
        // The K keys flow downstream (AVAL) and the DR keys upstream (AMONT), each with an IN and
        // an OUT variant.
        _mapRdpKeysToModelKeys.put("Kin", new UExportRdpKeys("Kin", 105, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.FlowDir.AVAL));

        _mapRdpKeysToModelKeys.put("Kout", new UExportRdpKeys("Kout", 105, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.FlowDir.AVAL));

        _mapRdpKeysToModelKeys.put("DRin", new UExportRdpKeys("DRin", 105, OExportRdpKeys.ComponentKey.IN, OComponentWithFlow.OutputFlow.Dr, OComponentWithFlow.FlowDir.AMONT));

        _mapRdpKeysToModelKeys.put("DRout", new UExportRdpKeys("DRout", 105, OExportRdpKeys.ComponentKey.OUT, OComponentWithFlow.OutputFlow.Dr, OComponentWithFlow.FlowDir.AMONT));
    }

    @Override
    protected void fillRdpKeys(String fileName, QDoc qDocModel) {
        // Normalising the name lets " Model " and "model" share one cache entry, so a file is
        // scanned only once.
        if (_mapClassRdpKeys.containsKey(fileName.trim().toLowerCase()) == false) { //n'a pas deja ete fait
            // ajoute les cles normales
            List<OExportRdpKeys> lstKeys = new ArrayList<OExportRdpKeys>();

            // recupere un acces aux logicals
            DataManager mng = qDocModel.getLogicalManager();
            Iterator<? extends Logical> itLogs = mng.iterator(105);

            while (itLogs.hasNext()) {
                Logical log = itLogs.next();
                String name = log.getProperty("Name").toString();

                Matcher m = _patternKeys_Idx.matcher(name);
                if (m.matches()) {
                    String keyName = m.group(1);
                    String branchIdx = m.group(2);

                    if ((keyName != null) && (branchIdx != null)) {
                        // on a bien trouve une cle interne et son index
                        UExportRdpKeys key = (UExportRdpKeys) _mapRdpKeysToModelKeys.get(keyName); // recupere le modele

                        // Cloning leaves the shared template unchanged; a digit run beyond int
                        // range makes parseInt throw NumberFormatException.
                        UExportRdpKeys userKey = key.clone();
                        userKey._branchIndex = Integer.parseInt(branchIdx);

                        lstKeys.add(userKey);
                    }
                }
            }

            // The list is stored even when empty, which also marks the file as already scanned.
            _mapClassRdpKeys.put(fileName.trim().toLowerCase(), lstKeys); // memorise
        }
    }

    @Override
    protected boolean withContributionToLosses(PetroManager petroManager) {
        return false;
    }

    @Override
    protected void exportSelection() throws GrifException, InterruptedException {
        PetroManager petroManager = (PetroManager) _petroDoc.getLogicalManager();
        QNetManager qManager = (QNetManager) _qDoc.getLogicalManager();
        importRdpModels(petroManager, qManager, false);
    }
}
