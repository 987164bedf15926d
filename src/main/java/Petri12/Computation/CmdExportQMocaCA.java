/*
 * Extends the Moca case-analysis export with five extra tables. Once the inherited worksheets are
 * written, it writes sojourn times for all places and for specified places, transition frequencies
 * for all and for specified transitions, and the full transition history, each through the same
 * TableWriter. Every extra sheet reads only the first case analysis. The list passed in must
 * therefore hold at least one element, and each element must be a QMocaCaseAnalysis because getCA
 * casts them all.
 */
package Petri12.Computation;

import Computation.Case.CaseAnalysis;

import Cvt.Document;

import Moca.Computation.CmdExportMocaCA;
import Moca.Computation.MocaComputeType;
import Moca.ResMoca;

import Petri12.Computation.Ihm.QMocaSoujournTimeTableModel;
import Petri12.Computation.Ihm.QMocaTransFreqTableModel;

import Util.Export.TableWriter;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.table.TableModel;

public class CmdExportQMocaCA extends CmdExportMocaCA {


    public CmdExportQMocaCA(Document doc, List<CaseAnalysis> ca, TableWriter writer) {
        super(doc, ca, writer);
    }
    
    @Override
    protected void createWorkSheets(TableWriter writer) throws Exception {
        // The inherited sheets are written first, so the five extra tables come after them in the
        // writer's output order.
        super.createWorkSheets(writer);        
        createWorkSheetAllPlaces(writer);
        createWorkSheetSpecPlaces(writer);
        createWorkSheetTransFreq(writer);
        createWorkSheetTransFreqSpec(writer);
        createWorkSheetTransHst(writer);
    }
    
    /**
     * Builds a new list by casting each case analysis in _cas to QMocaCaseAnalysis; an element of
     * any other type makes the cast throw ClassCastException during collection.
     */
    private List<QMocaCaseAnalysis> getCA() {
        return _cas.stream().map(ca -> (QMocaCaseAnalysis) ca).collect(Collectors.toList());
    }
    
    private void createWorkSheetAllPlaces(TableWriter writer) throws Exception {
        String title = ResMoca.getString("DLG_PLACE_SOJOURN_ALL_PLACES");
        QMocaSoujournTimeTableModel model1 = new QMocaSoujournTimeTableModel();
        // Both sojourn sheets pass the same leading argument and a null last argument to
        // getCAResult and differ only in the compute type; the frequency sheets do the same with
        // their own leading argument.
        model1.setResult(getCA().get(0).getCAResult(3, MocaComputeType.PLACE_SOUJOURN, null));
        writer.writeTable(title, model1, false);
    }
    
    private void createWorkSheetSpecPlaces(TableWriter writer) throws Exception {
        String title = ResMoca.getString("DLG_PLACE_SOJOURN_SPECIF_PLACES");
        QMocaSoujournTimeTableModel model1 = new QMocaSoujournTimeTableModel();
        model1.setResult(getCA().get(0).getCAResult(3, MocaComputeType.PLACE_SOJOURN_SPECIF, null));
        writer.writeTable(title, model1, false);
    }
    
    private void createWorkSheetTransFreq(TableWriter writer) throws Exception {
        String title = ResMoca.getString("DLG_TRANS_FREQ_TITLE");
        QMocaTransFreqTableModel model1 = new QMocaTransFreqTableModel();
        model1.setResult(getCA().get(0).getCAResult(4, MocaComputeType.TRANS_FREQ, null));
        writer.writeTable(title, model1, false);
    }
    
    private void createWorkSheetTransFreqSpec(TableWriter writer) throws Exception {
        String title = ResMoca.getString("DLG_TRANS_FREQ_SPECIF_TITLE");
        QMocaTransFreqTableModel model1 = new QMocaTransFreqTableModel();
        model1.setResult(getCA().get(0).getCAResult(4, MocaComputeType.TRANS_FREQ_SPECIF, null));
        writer.writeTable(title, model1, false);
    }
    
    private void createWorkSheetTransHst(TableWriter writer) throws Exception {
        String title = ResMoca.getString("DLG_TRANS_HST_TITLE");
        // Unlike the other sheets, the history sheet takes a ready-made table model from the case
        // analysis instead of filling a result model.
        TableModel model1 = getCA().get(0).getFullTransHSTTableModel();
        writer.writeTable(title, model1, false);
    }

}
