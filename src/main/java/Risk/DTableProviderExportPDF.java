package Risk;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Export.Pdf.TableProviderExportPDF;
import Cvt.TableLog.GroupableCol.CvtJXTableLogWithGroupedCol;
import Cvt.Util.Swing.table.CvtJXTable;

import Risk.Res.ResRisk;
import Risk.Tables.DModelTableLopa;
import Risk.Tables.DModelTableVerifER;
import Risk.Tables.DPanelResBarrierSol;
import Risk.Tables.DTableLopa;

import Util.EnumWithDesc;

/**
 * Tables of a risk model that the PDF report may print: the data tables (the LOPA table with its
 * grouped barrier columns), the verification of the feared events and the solicitation of the
 * barriers.
 */
public class DTableProviderExportPDF extends TableProviderExportPDF {

    /** Tables proper to the risk models */
    public enum RiskSpecTable implements EnumWithDesc {
        /** Verification of the feared events */
        VERIF_ER(DAppl.PANEL_RES_VERIF_ER),
        /** Solicitation of the barriers */
        BARRIER_SOL(DAppl.PANEL_RES_BARRIER_SOL);

        /**
         * The panel keys double as the resource keys of the table names.
         */
        private final String _descKey;

        RiskSpecTable(String descKey) {
            _descKey = descKey;
        }

        @Override
        public String getDesc() {
            return ResRisk.getString(_descKey);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return values();
        }
    }

    @Override
    protected EnumWithDesc[] getSpecTables() {
        return RiskSpecTable.values();
    }

    @Override
    protected CvtJXTable createTable(Document doc, int dataType) {
        // Data type 303 gets its own LOPA table here only while the application has no edit tab
        // for it. Otherwise the base class builds the table.
        if (dataType == 303 && Appl.getAppl().getTabbedPanelEdit(dataType) == null) {
            DModelTableLopa model = new DModelTableLopa(Appl.getAppl());
            // The model is initialised before the table is built on it and filled with the
            // document afterwards. The two tables below follow the same order.
            model.init();
            DTableLopa table = new DTableLopa(model);
            model.refreshDoc(doc);
            return table;
        }
        return super.createTable(doc, dataType);
    }

    @Override
    protected CvtJXTable createTable(Document doc, EnumWithDesc specTable) {
        // Only the two risk tables are built here. Any other specific table goes to the base
        // class.
        if (specTable == RiskSpecTable.VERIF_ER) {
            DModelTableVerifER model = new DModelTableVerifER(Appl.getAppl());
            model.init();
            CvtJXTableLogWithGroupedCol table = new CvtJXTableLogWithGroupedCol(model);
            model.refreshDoc(doc);
            return table;
        }
        if (specTable == RiskSpecTable.BARRIER_SOL) {
            DPanelResBarrierSol.ModelTableBarrierSol model = new DPanelResBarrierSol.ModelTableBarrierSol(
                    Appl.getAppl());
            model.init();
            CvtJXTableLogWithGroupedCol table = new CvtJXTableLogWithGroupedCol(model);
            model.refreshDoc(doc);
            return table;
        }
        return super.createTable(doc, specTable);
    }
}
