/*
 * Text field that shows the median time of a cumulative distribution held in the values model, in
 * a chosen time unit. On notify it scans the rows for the first value strictly above 0.5 and
 * interpolates between that row and the row before it. It then converts the result from the
 * standard unit and formats it. If no row passes 0.5 it shows a "not reached" message instead.
 */
package Moca.Util.CDFCalc.Swing;

import Moca.ResMoca;
import Moca.Util.CDFCalc.Tables.ComputeCDFTableModel;
import Moca.Util.CDFCalc.Utils.ComputeCDFUtils;

import Util.DigitsFormater;
import Util.Math.TimeUnit;
import Util.Swing.CvtJTextField;

public class ComputeCDFP50 extends CvtJTextField implements ComputeCDFListener {

    private final DigitsFormater    _formater;
    /**
     * A new unit takes effect only at the next notify; the shown text is not recomputed.
     */
    private TimeUnit _timeUnit;

    public ComputeCDFP50(int col, DigitsFormater formater) {
        super(col);
        _formater = formater;
        _timeUnit = TimeUnit.HOUR;
    }

    @Override
    public void notify(ComputeCDFTableModel model) {

        // An empty model leaves the previous text untouched.
        if(model.getRowCount() ==  0)
            return;

        double pAtT, xA, xB, yA, yB, value;
        for(int i = 0; i < model.getRowCount(); i++){
            pAtT = (double) model.getValueAt(i, 1);
            // A value of exactly 0.5 does not count, so the interpolation uses the next row that
            // is above it.
            if(pAtT > 0.5){
                // Interpolates between the previous row and the first row above 0.5. If row 0
                // already exceeds 0.5, its time is used directly.
                if(i == 0){
                    value = (double) model.getValueAt(0, 0);
                } else {
                    xA = (double) model.getValueAt(i - 1, 0);
                    yA = (double) model.getValueAt(i - 1, 1);
                    xB = (double) model.getValueAt(i, 0);
                    yB = (double) model.getValueAt(i, 1);
                    value = ComputeCDFUtils.getTimeP50(xA, yA, xB, yB);
                }
                // Times in the model are in the standard unit and are converted here to the
                // selected unit.
                value = _timeUnit.fromStandardValue(value);
                setText(_formater.format(value));
                return;
            }
        }
        // Reached only when no row's value exceeds 0.5.
        setText(ResMoca.getString("COMPUTE_CDF_P50_NOT_REACHED"));
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        _timeUnit = timeUnit;
    }

}
