package Cvt.Plugin.Box;

import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Plugin.Table.PluginLogPropsValueEditPanel;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panneau des valeurs d'un plugin qui n'est pas charge : les valeurs lues dans le document sont
 * montrees en lecture seule et gardees telles quelles.
 */
public class UnknownPluginLogPropsValueEditPanel extends PluginLogPropsValueEditPanel
{
	private static final long serialVersionUID = 1L;

	private PluginLogPropsValue _value;
	private JTextArea _text;

	public UnknownPluginLogPropsValueEditPanel()
	{
		super();
	}

	@Override
	public void setValue(PluginLogPropsValue value)
	{
		// The value is kept by reference and returned unchanged by getValue, so the plugin's data
		// is written back to the document exactly as read.
		_value = value;
	}

	@Override
	public PluginLogPropsValue getValue()
	{
		return _value;
	}

	@Override
	public void doCreate()
	{
		_text = new JTextArea(6, 30);
		_text.setEditable(false);
		add(new JLabel(ResCvt.getString("GLOBAL_INFORMATION")), new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(new JScrollPane(_text), new GBC(0, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(5));
	}

	@Override
	public void copyToCtrl()
	{
		// copyToCtrl can run before setValue. In that case the text is cleared rather than
		// failing.
		if (_value == null)
		{
			_text.setText("");
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String key : _value.getPropertiesKeys())
			sb.append(key).append(" : ").append(String.valueOf(_value.getProperty(key))).append('\n');
		_text.setText(sb.toString());
		// The caret is moved back to the start so the scroll pane shows the first line, not the
		// last.
		_text.setCaretPosition(0);
	}

	/**
	 * La valeur d'un plugin inconnu n'est pas modifiee.
	 */
	@Override
	public void copyFromCtrl() throws DialogException
	{
		// valeur en lecture seule
	}
}
