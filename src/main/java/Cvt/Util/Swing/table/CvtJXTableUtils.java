/*
 * Picks cell renderers by column class and builds display names for columns from richer table
 * models. getColumnCellRenderer tests classes in a fixed order: boolean types, then color, then
 * EnumWithDesc, then Logical, then a default. At each step it returns the Disableable variant when
 * the model implements PolicyRendererDisableable. getColumnName tries the grouped-column model
 * first, then the header-defines model, and falls back to the model's own getColumnName whenever a
 * step yields null.
 */
package Cvt.Util.Swing.table;

import Cvt.Logical.Logical;
import Cvt.TableLog.GroupableCol.ModelTableLogWithDelegateWithGroupedCol;

import Util.Bean.CvtBool;
import Util.Bean.CvtColor;
import Util.EnumWithDesc;
import Util.Swing.Table.Renderer.BooleanRenderer;
import Util.Swing.Table.Renderer.BooleanRendererDisableable;
import Util.Swing.Table.Renderer.CvtColorCellRenderer;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;
import Util.Swing.Table.Renderer.EnumTableCellRenderer;
import Util.Swing.Table.Renderer.EnumTableCellRendererDisableable;
import Util.Swing.Table.Renderer.PolicyRendererDisableable;
import Util.Swing.Table.TableModelWithHeaderDefines;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class CvtJXTableUtils {

    /**
     * Boolean, CvtBool and CvtColor need an exact class match, while EnumWithDesc and Logical also
     * match subtypes. A class that is both an EnumWithDesc and a Logical gets the enum renderer
     * because that test comes first. columnClass must not be null, since equals is called on it.
     */
    public static TableCellRenderer getColumnCellRenderer(TableModel model, Class columnClass) {

        if (columnClass.equals(Boolean.class) || columnClass.equals(CvtBool.class)) {
            if (model instanceof PolicyRendererDisableable) {
                return new BooleanRendererDisableable();
            }
            return new BooleanRenderer();
        }

        if (columnClass.equals(CvtColor.class)){
            return new CvtColorCellRenderer();
        }

        // EnumWithDesc
        if (EnumWithDesc.class.isAssignableFrom(columnClass)) {
            if (model instanceof PolicyRendererDisableable) {
                return new EnumTableCellRendererDisableable();
            }
            return new EnumTableCellRenderer();
        }

        // Logical: show its user understandable name
        if (Logical.class.isAssignableFrom(columnClass)) {
            // Both variants override only the text: null shows as empty and any other value is
            // cast to Logical to take its user-facing name.
            if (model instanceof PolicyRendererDisableable) {
                return  new CvtTableCellRendererDisableable() {
                    @Override
                            protected String getText(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int tableRow, final int tableColumn) {
                                if (value == null) {
                                    return "";
                                }
                                return ((Logical)value).getUserUnderstandableName();
                            }
                        };
            }

            return new CvtTableCellRenderer() {
                @Override
                protected String getText(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int tableRow, final int tableColumn) {
                    if (value == null) {
                        return "";
                    }
                    return ((Logical)value).getUserUnderstandableName();
                }
            };
        }

        // default + TimeStamp + ...
        if (model instanceof PolicyRendererDisableable) {
            return new CvtTableCellRendererDisableable();
        }
        return new CvtTableCellRenderer();
    }



    /**
     * Returns null for an ungrouped column or a null identifier, so the public method moves on to
     * the next lookup. A grouped column without a group key yields just its identifier. With a
     * key, group name "Pressure" and identifier "P1" give "Pressure / P1".
     */
    private static final String getColumnName(ModelTableLogWithDelegateWithGroupedCol m,int column)
    {
        if (!m.isGrouped(column)) return null;

        Object id = m.getColumnIdentifier(column);
        if (id==null) return null;
        String colId = id.toString();

        String grpKey = m.getGroupKey(column);
        if ( grpKey==null ) return colId;

        String grpName = m.getGroupName(grpKey);

        StringBuilder sb = new StringBuilder();
        sb.append(grpName);
        sb.append(" / ");
        sb.append(colId);
        return sb.toString();
    }

    /**
     * A null or empty identifier returns null so the caller falls back to the model's own name.
     */
    private static final String getColumnName(TableModelWithHeaderDefines m,int column)
    {
        Object id = m.getColumnIdentifier(column);
        if (id==null || id.toString().isEmpty())
            return null;
        return id.toString();
    }

    /**
     * For a model of both kinds, the header-defines lookup runs only when the grouped lookup
     * returned null, as it does for an ungrouped column.
     */
    public static final String getColumnName(TableModel m, int column) {
        String ret = null;
        if (m instanceof ModelTableLogWithDelegateWithGroupedCol)
        {
            ret = getColumnName((ModelTableLogWithDelegateWithGroupedCol) m, column);
        }
        if (ret != null) {
            return ret;
        }

        if (m instanceof TableModelWithHeaderDefines)
        {
            ret = getColumnName((TableModelWithHeaderDefines) m, column);
        }
        if (ret != null) {
            return ret;
        }

        return  m.getColumnName(column);
    }

}
