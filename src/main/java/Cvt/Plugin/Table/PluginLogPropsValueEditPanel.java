package Cvt.Plugin.Table;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Plugin.Box.IPluginLogPropsValueEditPanel;
import Cvt.Plugin.Props.PluginLogPropsValue;

import java.awt.Cursor;
import java.awt.Window;

/**
 * Base des panneaux d'edition des valeurs d'un plugin, montres dans une boite de dialogue.
 */
public abstract class PluginLogPropsValueEditPanel extends BoxDialogEXPanel implements IPluginLogPropsValueEditPanel
{
	private static final long serialVersionUID = 1L;

	public PluginLogPropsValueEditPanel()
	{
		super();
	}

	@Override
	public abstract void setValue(PluginLogPropsValue value);

	@Override
	public abstract PluginLogPropsValue getValue();

	/**
	 * Donne un curseur predefini (Cursor.WAIT_CURSOR, Cursor.DEFAULT_CURSOR...) au panneau et a sa
	 * fenetre, par exemple pendant une lecture longue.
	 */
	public void setCursor(int cursorType)
	{
		// getPredefinedCursor throws IllegalArgumentException for an unknown cursor type.
		Cursor cursor = Cursor.getPredefinedCursor(cursorType);
		setCursor(cursor);
		// With no parent window, only the panel's cursor changes.
		Window window = getParentWindow();
		if (window != null)
			window.setCursor(cursor);
	}
}
