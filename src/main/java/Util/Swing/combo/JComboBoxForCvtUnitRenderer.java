/*
 * Shows a CvtUnit value by its symbol with its description as tooltip; null gives empty strings,
 * and the casts need CvtUnit values.
 */
package Util.Swing.combo;

import Util.Math.CvtUnit;

public class JComboBoxForCvtUnitRenderer extends JComboBoxForEnumRenderer
{

    @Override
    protected String getText(Enum enumValue)
    {
        if (enumValue == null) return "";
        CvtUnit unit = (CvtUnit)enumValue;
        return unit.getSymbol();
    }

    @Override
    protected String getToolTip(Enum enumValue)
    {
        if (enumValue == null) return "";
        CvtUnit unit = (CvtUnit)enumValue;
        return unit.getDesc();
    }
}
