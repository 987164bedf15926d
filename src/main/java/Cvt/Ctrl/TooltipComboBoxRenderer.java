/*
 * Renders combo box rows like the basic renderer and also sets a tooltip on the list for the row
 * being drawn. With a non-empty key list, the row index picks an entry: in multi-language mode it
 * is looked up through ResCvt.getString, otherwise it is used as the text itself. The text is then
 * passed to TextWrapper.wrapToHtml with 60. Without keys, the tooltip is the value's toString.
 */
package Cvt.Ctrl;

import Cvt.Res.ResCvt;

import Util.Txt.TextWrapper;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class TooltipComboBoxRenderer extends BasicComboBoxRenderer
{
    private List<String> _toolTipsKeys;
    private boolean _multiLangue;

    public TooltipComboBoxRenderer(List<String> toolTipsKeys, boolean multiLangue) 
    {
        _toolTipsKeys = toolTipsKeys;
        _multiLangue = multiLangue;
    }
    
    public TooltipComboBoxRenderer(List<String> toolTipsKeys) 
    {
        this(toolTipsKeys, false);
    }
    
    public TooltipComboBoxRenderer(String[] toolTipsKeys) 
    {
        this(toolTipsKeys != null ? Arrays.asList(toolTipsKeys) : null, false);
    }
    
    public TooltipComboBoxRenderer(String[] toolTipsKeys, boolean multiLangue) 
    {
        this(toolTipsKeys != null ? Arrays.asList(toolTipsKeys) : null, multiLangue);
    }
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
    {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (_toolTipsKeys != null && _toolTipsKeys.size() > 0)
        {
            // An index outside the list, such as -1 for the closed combo's displayed value, leaves
            // the list's previous tooltip in place.
            if (index >= 0 && index < _toolTipsKeys.size())
            {
                String tooltip = _multiLangue ?
                                 ResCvt.getString(_toolTipsKeys.get(index)) : 
                                 _toolTipsKeys.get(index);
                list.setToolTipText(TextWrapper.wrapToHtml(tooltip, 60));
            }
        }
        else
            list.setToolTipText((value == null) ? "" : value.toString());
        
        return(this);
    }
}
