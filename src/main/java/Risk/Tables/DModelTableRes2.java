package Risk.Tables;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;

import Risk.Computation.CaseAnalysisRisk;
import Risk.Doc.DLogLopaSimplBarStudy;
import Risk.Doc.ILopa;
import Risk.Res.ResRisk;
import Risk.Utils.DLopaBuilder;

import Util.DigitsFormater;
import Util.Math.RateUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the tables of the results of a risk model (SIL assignment and achievement): one row per
 * logical of the document computed by a case analysis (the feared events, or the LOPAs of the
 * barriers studied), the columns read from the results of the case analysis. The frequencies are
 * shown in the preferred rate unit of the document.
 */
public abstract class DModelTableRes2 extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    protected final Appl _appl;
    protected final CaseAnalysisRisk _ca;
    private final List<Logical> _rows = new ArrayList<Logical>();

    /**
     * @param appl the application
     * @param ca the case analysis whose results are shown
     */
    protected DModelTableRes2(Appl appl, CaseAnalysisRisk ca) {
        _appl = appl;
        _ca = ca;
        refresh();
    }

    /**
     * @return the case analysis
     */
    public CaseAnalysisRisk getCaseAnalysis() {
        return _ca;
    }

    /**
     * @return the document computed by the case analysis, null when there is none
     */
    public Document getComputedDoc() {
        return _ca == null || !_ca.isWithComputedDoc() ? null : _ca.getComputedDoc();
    }

    /**
     * @param mng the manager of the document computed
     * @return the logicals of the rows, in order
     */
    protected abstract List<Logical> createRows(DataManager mng);

    /**
     * Reads the rows again. The LOPAs of the results are not kept in the file of the computed
     * document: they are built from its graph, as for the model, when it holds none yet.
     */
    public final void refresh() {
        _rows.clear();
        Document doc = getComputedDoc();
        if (doc != null) {
            DataManager mng = doc.getLogicalManager();
            if (mng.size(305) == 0) {
                DLopaBuilder.buildModelForResults(mng);
            }
            _rows.addAll(createRows(mng));
        }
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return _rows.size();
    }

    /**
     * @param row a row
     * @return its logical
     */
    public Logical getLogical(int row) {
        return row >= 0 && row < _rows.size() ? _rows.get(row) : null;
    }

    /**
     * The LOPAs of a barrier studied are grouped by barrier and feared event: the group shares its
     * risk reduction factor and its requirement.
     *
     * @param row a row
     * @param sorted true to have the LOPAs of the group in the order of the rows
     * @return the LOPAs of the group of the row, empty when the row is not a LOPA of a barrier
     *         studied
     */
    public List<ILopa> getGroupedLopas(int row, boolean sorted) {
        Logical log = getLogical(row);
        if (!(log instanceof DLogLopaSimplBarStudy)) {
            return Collections.emptyList();
        }
        String rrf = ((DLogLopaSimplBarStudy) log).getRRFVariableName();
        List<ILopa> res = new ArrayList<ILopa>();
        for (Logical other : _rows) {
            if (other instanceof DLogLopaSimplBarStudy && rrf.equals(((DLogLopaSimplBarStudy) other).getRRFVariableName())) {
                res.add((ILopa) other);
            }
        }
        return res;
    }

    // ---------------------------------------------------------------------------
    // Formats
    // ---------------------------------------------------------------------------

    private OptionsTools getOptions() {
        Document doc = getComputedDoc();
        if (doc == null && _appl != null) {
            doc = _appl.getDocument();
        }
        return doc == null ? null : doc.getDocOptions();
    }

    /**
     * @return the preferred rate unit of the document
     */
    protected RateUnit getRateUnit() {
        OptionsTools opts = getOptions();
        Object unit = opts == null ? null : opts.getProperty("Display", "PreferredUnitRate");
        RateUnit res = unit == null ? null : RateUnit.getUnit(unit.toString());
        return res == null ? RateUnit.HOUR_1 : res;
    }

    /**
     * @param titleKey the resource of a title with the unit as argument
     * @return the title of a column of frequencies
     */
    protected String getFreqTitle(String titleKey) {
        return ResRisk.msgFormat(titleKey, getRateUnit().getSymbol());
    }

    /**
     * @param freq a frequency (per hour)
     * @return its text in the preferred unit, empty when unknown
     */
    protected String formatFreq(double freq) {
        if (Double.isNaN(freq)) {
            return "";
        }
        return format(getRateUnit().fromStandardValue(freq));
    }

    /**
     * @param value a value
     * @return its text in the format of the document, empty when unknown
     */
    protected String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "";
        }
        OptionsTools opts = getOptions();
        DigitsFormater formater = opts == null ? null : opts.getFormater();
        return formater == null ? String.valueOf(value) : formater.formatValue(value);
    }

    /**
     * @param sil a SIL
     * @return its text ("-" for none)
     */
    protected static String formatSIL(int sil) {
        return sil <= 0 ? "-" : "SIL " + sil;
    }

    /**
     * @param ok true when the objective is met
     * @return the text of the conclusion
     */
    protected static String formatConclusion(boolean ok) {
        return ResRisk.getString(ok ? "DLG_LOPA_RES_OK" : "DLG_LOPA_RES_KO");
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return Object.class;
    }
}
