/*
 * Builds the report table of the feared events: only states for which isER holds get a row. Each
 * row sets the state's name, description and consequence beside its target frequency and the UFI
 * results of its phase 1 and phase 2 variables, which fill the current and revised risk columns,
 * all read through the base class from the default case analysis.
 */
package Risk.Export.Pdf;

import Bool.Computation.BDDComputeTypes;
import Bool.Doc.LogConsequence;

import Cvt.Export.Pdf.DocExport;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Risk.Computation.DComputeHelper;
import Risk.Computation.DRequirementsDefineUtils;
import Risk.Doc.DLogState;
import Risk.Res.ResRisk;

import Util.Math.RateUnit;

import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;

import java.util.Iterator;

/**
 * Section of the report of a risk model listing the feared events (the dangerous states): their
 * consequence, their frequency objective and their frequency in the current and in the revised
 * risk, per hour.
 */
public class LayoutFinalEvents extends LayoutRiskTable {

    public LayoutFinalEvents(DocExport export, String title) {
        super(export, title);
    }

    @Override
    protected Element createPDFTable() throws Exception {
        // The hourly unit symbol appears only in the title of the target column.
        String unit = RateUnit.HOUR_1.getSymbol();
        PdfPTable table = new PdfPTable(6);
        // Relative widths of the six columns; they add up to 100, so each is a percentage of the
        // table width.
        table.setWidths(new int[] { 15, 25, 15, 15, 15, 15 });
        table.setWidthPercentage(100f);
        addCells(table, true, ResCvt.getString("GLOBAL_NAME"), ResCvt.getString("GLOBAL_DESCRIPTION"),
                ResRisk.getString("GLOBAL_RISK_CONSEQUENCE"), ResRisk.msgFormat("DLG_LOPA_RES_TARGET_MF", unit),
                ResRisk.getString("DLG_RESULT_CURRENT_RISK"), ResRisk.getString("DLG_RESULT_REVISED_RISK"));
        Iterator<? extends Logical> it = _cvtDoc.getLogicalManager().iterator(DLogState.DATA_TYPE);
        while (it.hasNext()) {
            DLogState state = (DLogState) it.next();
            // States that are not feared events get no row.
            if (!state.isER()) {
                continue;
            }
            // A state without consequence gets an empty consequence cell.
            LogConsequence csq = state.getConsequence();
            // format gives an empty cell when the target frequency is NaN or infinite, as for the
            // two results.
            addCells(table, false, String.valueOf(state.getProperty(Logical.PROP_NAME)),
                    String.valueOf(state.getProperty(Logical.PROP_DESC)), csq == null ? "" : csq.getExport(),
                    format(DRequirementsDefineUtils.getTargetFrequency(state, _cvtDoc)),
                    getResult(DComputeHelper.getVariableName(DComputeHelper.DAGVAR_PHASE1, state.getExport()),
                            BDDComputeTypes.UFI),
                    getResult(DComputeHelper.getVariableName(DComputeHelper.DAGVAR_PHASE2, state.getExport()),
                            BDDComputeTypes.UFI));
        }
        // The table is wrapped in a paragraph to get 10 points of space after it.
        Paragraph p = new Paragraph();
        p.add(table);
        p.setSpacingAfter(10f);
        return p;
    }
}
