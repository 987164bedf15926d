/*
 * Renders table cells that hold a Law, using the DataManager of the table model given at
 * construction: plain law text in the cell and evaluated text in the tooltip. Any other value is
 * rendered by the superclass. Values in disabled cells are hidden. For PDF export, the law text is
 * encrypted with NumberCryptUtils when the document formatter has mantissa or exponent encryption
 * switched on.
 */
package Cvt.TableLog;

import Cvt.Law.Law;
import Cvt.Logical.DataManager;

import Util.DigitsFormater;
import Util.Logging.Loggeur;
import Util.NumberCryptUtils;
import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JTable;

public class CvtLawTableCellRenderer extends CvtTableCellRendererDisableable {

    private TableModelWithDataManager _tablemodel = null;

    public CvtLawTableCellRenderer(TableModelWithDataManager tablemodel) {
        super();
        _tablemodel = tablemodel;
        // The assert runs only when assertions are enabled, and getLawTxt also checks for a null
        // model.
        assert (_tablemodel != null);
    }

    @Override
    public java.awt.Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        java.awt.Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The enabled state is applied after the superclass has built the component, so it sees
        // the final component.
        comp = changeEnableState(comp, table, value, isSelected, hasFocus, row, column);

        return comp;
    }

    @Override
    protected String getText(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        if (value instanceof Law) {
            // The cell shows the law without evaluation; the tooltip passes true to show it
            // evaluated.
            return getLawTxt(value, false);
        } else {
            return super.getText(table, value, isSelected, hasFocus, row, column);
        }
    }

    @Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int tableRow, int tableColumn) {
        if (value instanceof Law) {
            return getLawTxt(value, true);
        } else {
            return super.getToolTipText(table, value, isSelected, hasFocus, tableRow, tableColumn);
        }
    }

    /**
     * Returns an empty string for a non-Law value, a missing model or a missing DataManager. After
     * an IOException, which is logged, the text written up to that point is returned.
     */
    private String getLawTxt(Object law, boolean evaluate) {
        if (law == null || !(law instanceof Law)) {
            return "";
        }
        if (_tablemodel == null) {
            return "";
        }
        DataManager mng = _tablemodel.getDataManager();
        if (mng == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        try {
            ((Law) law).writeForUser(sb, mng.getEvaluateHelper(), evaluate, null, mng.getDoc().getDocOptions());
        } catch (IOException e) {
            Loggeur.log(e);
        }
        return sb.toString();
    }

    @Override
    protected boolean hideValueIfDisable(JTable table, int row, int col) {
        // Every cell of this renderer hides its value when disabled.
        return true;
    }

    @Override
    public Object getTextExportPdf(JTable table, Object value, int tableRow, int tableColumn) {
        DataManager mng = _tablemodel.getDataManager();

        DigitsFormater df = getDF(mng);
        StringBuffer sb = new StringBuffer();
        try {
            // A null value yields empty text, which then goes through the same encryption check.
            if (value != null) {
                ((Law) value).writeForUser(sb, mng.getEvaluateHelper(),null, mng.getDoc().getDocOptions());
            }
        } catch (IOException e) {
            Loggeur.log(e);
        }
        // Encryption applies when either flag is set; both flags are passed on so that mantissa
        // and exponent are handled separately.
        if (isEncrypted(df)) {
            return NumberCryptUtils.cryptString(sb.toString(),
                    df.getCryptTable(),
                    df.isCryptActivatedMantissa(),
                    df.isCryptActivatedExp());
        } else {
            return sb.toString();
        }
    }

    /**
     * The formatter comes from the options of the DataManager's document.
     */
    private DigitsFormater getDF(DataManager log) {
        return log.getDoc().getDocOptions().getFormater();
    }

    private boolean isEncrypted(DigitsFormater df) {
        return df.isCryptActivatedExp() || df.isCryptActivatedMantissa();
    }

}
