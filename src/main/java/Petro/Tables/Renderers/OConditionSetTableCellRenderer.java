package Petro.Tables.Renderers;

import Petro.Doc.LogProp.OConditionSet;

import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Rendu d'un ensemble de conditions ({@link OConditionSet}) dans une table : son texte formaté
 * (les conditions combinées), et en infobulle le texte lisible (noms des composants et
 * descriptions des variables).
 */
@SuppressWarnings("serial")
public class OConditionSetTableCellRenderer extends CvtTableCellRendererDisableable
{
	@Override
	protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
	{
		// A null value shows as empty text rather than going to the base renderer.
		if (value == null)
			return "";
		if (value instanceof OConditionSet)
			return ((OConditionSet) value).getFormatedText();
		return super.getText(table, value, isSelected, hasFocus, tableRow, tableColumn);
	}

	@Override
	protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
	{
		super.setPersonalisedComponent(table, comp, value, isSelected, hasFocus, tableRow, tableColumn);
		if (comp instanceof JComponent)
		{
			String tip = null;
			// Empty sets and other values get a null tooltip. This also clears a tip left by the
			// previous cell drawn with this reused renderer.
			if (value instanceof OConditionSet && !((OConditionSet) value).isEmpty())
			{
				try
				{
					tip = ((OConditionSet) value).getUserUnderstandableName();
				}
				catch (RuntimeException e)
				{
					// If the readable name cannot be built, the formatted text serves as the tip.
					tip = ((OConditionSet) value).getFormatedText();
				}
			}
			((JComponent) comp).setToolTipText(tip);
		}
	}
}
