package Risk.Computation.Omega25;

import Computation.Case.Point.CAPointTimeValue;

import Cvt.Res.ResCvt;


import Util.Appl.Option.OptionsToolsInterface;

/**
 * Point of a result "Omega 25" (BDDComputeTypes.OMEGA25): at a time, the probability level of the
 * variable. Its value (index 1) is the name of the level; its numerical value is the frequency of
 * the level, per hour.
 */
public class CAPointOmega25 extends CAPointTimeValue {

    private Omega25Utils.NPOmegaType _np;

    /**
     * Point without level, used as the model of the columns.
     */
    public CAPointOmega25() {
        super();
    }

    /**
     * @param time the time (hours)
     * @param np the probability level
     */
    public CAPointOmega25(double time, Omega25Utils.NPOmegaType np) {
        // A missing level gives NaN rather than 0, so "no level" cannot be read as a zero
        // frequency.
        super(time, np == null ? Double.NaN : np.getValue());
        _np = np;
    }

    /**
     * @return the probability level, null when there is none
     */
    public Omega25Utils.NPOmegaType getNP() {
        return _np;
    }

    /**
     * @param np the probability level
     */
    public void setNP(Omega25Utils.NPOmegaType np) {
        _np = np;
        // Keeps the numeric value in step with the level. Without it, the number would keep the
        // frequency of the previous level.
        setValue(np == null ? Double.NaN : np.getValue());
    }

    @Override
    public Object getValue(int idx, OptionsToolsInterface options) {
        if (idx == VALUE_IDX) {
            // The value column shows the level name, not the frequency, which is why
            // getColumnClass reports String for it.
            return _np == null ? null : _np.name();
        }
        return super.getValue(idx, options);
    }

    @Override
    public String getColumnName(int idx, OptionsToolsInterface options) {
        if (idx == VALUE_IDX) {
            return ResCvt.getString("DLG_OMEGA25");
        }
        return super.getColumnName(idx, options);
    }

    @Override
    public Class getColumnClass(int idx) {
        if (idx == VALUE_IDX) {
            return String.class;
        }
        return super.getColumnClass(idx);
    }

    @Override
    public String toString() {
        // For example "12.0=C", or "12.0=" when there is no level.
        return getTime() + "=" + (_np == null ? "" : _np.name());
    }
}
