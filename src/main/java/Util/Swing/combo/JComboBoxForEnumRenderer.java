package Util.Swing.combo;

import Util.EnumWithDesc;
import Util.Swing.WithIcon;
import Util.Swing.WithToolTip;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class JComboBoxForEnumRenderer extends BasicComboBoxRenderer {
	@Override public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		// The base renderer still sets colors and selection state; only text, tooltip and icon are
		// overridden below.
		JLabel renderedcomp = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		Enum enumValue = (Enum)value;
		String text = getText(enumValue);
		String tooltip = getToolTip(enumValue);

		
		renderedcomp.setText(text);
		// tooltip is set on both the label and the list
		renderedcomp.setToolTipText(tooltip);
		// The list tooltip is overwritten on every render, so it shows the last rendered row's
		// tooltip.
		list.setToolTipText(tooltip);
		
		if (enumValue instanceof WithIcon)
			renderedcomp.setIcon(((WithIcon)enumValue).getIcon());
		
		return renderedcomp;
	}

	/**
	 * A null value renders as an empty string, an EnumWithDesc shows its description, and any
	 * other enum shows its constant name.
	 */
	protected String getText(Enum enumValue) {
		if (enumValue == null) 
			return "";
		else if (enumValue instanceof EnumWithDesc) 
			return ((EnumWithDesc)enumValue).getDesc();
		else 
			return enumValue.name();
	}

	/**
	 * Returns the enum's own tooltip if it has one, otherwise its displayed text.
	 * 
	 * @param enumValue the value used for the renderer 
	 * @return the tooltip text
	 */
	protected String getToolTip(Enum enumValue) {
		if (enumValue != null && enumValue instanceof WithToolTip) 
			return ((WithToolTip)enumValue).getToolTip();
		else 
			return getText(enumValue);
	}
}
