/*
 * Builds the report table with one row per state of the document, in the order the logical manager
 * iterates them. Each row gathers the state's identifier, name, description, character, law label,
 * computed frequency and source; the base class adds the cells and reads the frequency from the
 * default case analysis.
 */
package Risk.Export.Pdf;

import Bool.Computation.BDDComputeTypes;
import Bool.Law.ArlLawManager;

import Cvt.Export.Pdf.DocExport;
import Cvt.Law.Law;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Risk.Computation.DComputeHelper;
import Risk.Doc.DLogState;
import Risk.Res.ResRisk;
import Risk.Tables.DModelTableLogPropSource;

import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;

import java.util.Iterator;

/**
 * Section of the report of a risk model listing the states: identifier, name, description,
 * character, law (for the initiating causes), frequency computed (revised risk) and source.
 */
public class LayoutEvents extends LayoutRiskTable {

    public LayoutEvents(DocExport export, String title) {
        super(export, title);
    }

    @Override
    protected Element createPDFTable() throws Exception {
        PdfPTable table = new PdfPTable(7);
        // Relative widths of the seven columns; they add up to 100, so each is a percentage of the
        // table width.
        table.setWidths(new int[] { 4, 15, 25, 10, 15, 12, 19 });
        table.setWidthPercentage(100f);
        addCells(table, true, ResCvt.getString("GLOBAL_ID"), ResCvt.getString("GLOBAL_NAME"),
                ResCvt.getString("GLOBAL_DESCRIPTION"), ResRisk.getString("DLG_STATE_CHAR"),
                ResCvt.getString("GLOBAL_LAW_TYPE"), ResRisk.getString("EXPORT_REPORT_FREQUENCY"),
                ResCvt.getString("GLOBAL_SOURCE"));
        Iterator<? extends Logical> it = _cvtDoc.getLogicalManager().iterator(DLogState.DATA_TYPE);
        while (it.hasNext()) {
            DLogState state = (DLogState) it.next();
            String lawText = "";
            // A law is shown only for an initiating cause or a state forced in some node; for
            // other states the cell stays empty, and also when no law is set.
            if (state.isCIOnly() || state.isForcedSomewhere()) {
                Law law = state.getLawProperty(Logical.PROP_LAW);
                lawText = law == null ? "" : ArlLawManager.getInstance().getLawLabel(law.getID());
            }
            // String.valueOf turns a missing property into "null", so both that text and an empty
            // one fall back to the default source.
            String src = String.valueOf(state.getProperty(DLogState.PROP_DATASOURCE));
            if (src.isEmpty() || "null".equals(src)) {
                src = DModelTableLogPropSource.getDefaultSource(state);
            }
            // The frequency is the UFI result of the state's variable with an empty phase prefix;
            // it is empty when there is no case analysis or no finite value.
            addCells(table, false, String.valueOf(state.getProperty(Logical.PROP_ID)),
                    String.valueOf(state.getProperty(Logical.PROP_NAME)),
                    String.valueOf(state.getProperty(Logical.PROP_DESC)), state.getCharacter().getDesc(), lawText,
                    getResult(DComputeHelper.getVariableName("", state.getExport()), BDDComputeTypes.UFI), src);
        }
        // The table is wrapped in a paragraph to get 10 points of space after it.
        Paragraph p = new Paragraph();
        p.add(table);
        p.setSpacingAfter(10f);
        return p;
    }
}
