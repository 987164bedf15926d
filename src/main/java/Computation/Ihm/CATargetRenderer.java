/*
 * Renders CATarget cells as their user-friendly export, with a tool tip that appends the engine ID
 * when it differs from that name; any other value falls back to the base renderer for both text
 * and tool tip.
 */
package Computation.Ihm;

import Computation.Case.CATarget;

import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.WithToolTip;

import javax.swing.JTable;

/**
 * Cell renderer of the targets of a computation: their user-friendly name, with their engine
 * identifier (or their own tool tip) as tool tip.
 */
public class CATargetRenderer extends CvtTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    public CATargetRenderer()
    {
        super();
    }

    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        if (value instanceof CATarget)
            return ((CATarget) value).getUserFriendlyExport();
        return super.getText(table, value, isSelected, hasFocus, tableRow, tableColumn);
    }

    @Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        // Checked first, so a target that supplies its own tool tip keeps it.
        if (value instanceof WithToolTip)
            return ((WithToolTip) value).getToolTip();
        if (value instanceof CATarget)
        {
            CATarget tgt = (CATarget) value;
            String eid = tgt.getEngineID();
            String name = tgt.getUserFriendlyExport();
            // E.g. name "Beam 1" with engine ID "B1" gives "Beam 1 (B1)"; a null ID, or one equal
            // to the name, gives the name alone.
            if (eid != null && !eid.equals(name))
                return name + " (" + eid + ")";
            return name;
        }
        return super.getToolTipText(table, value, isSelected, hasFocus, tableRow, tableColumn);
    }
}
