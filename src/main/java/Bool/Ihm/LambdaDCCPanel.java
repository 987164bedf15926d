/*
 * Shows a radio-button panel for picking one LambdaComputationMethod, with one button per enum
 * value in a single group under a label. The chosen method is kept in _method, which changes when
 * a button fires, when setMethod is called and when copyFromCtrl reads the buttons. setMethod maps
 * null to MAX and selects the matching button only once doCreate has built the buttons, so a
 * method set earlier is applied at the end of doCreate.
 */
package Bool.Ihm;

import Bool.Doc.LambdaComputationMethod;
import Bool.Res.ResAralia;

import Cvt.Box.BoxDialogEXPanel;

import Util.Exception.DialogException;
import Util.Swing.GBC;
import Util.Txt.TextWrapper;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Choice of the method that computes the failure rate of a common cause failure from the failure
 * rates of the events it impacts (minimum, maximum, mean, geometric mean, quadratic mean).
 */
public class LambdaDCCPanel extends BoxDialogEXPanel
{
	private static final long serialVersionUID = 1L;

	private final Map<LambdaComputationMethod, JRadioButton> _buttons = new EnumMap<>(LambdaComputationMethod.class);
	private LambdaComputationMethod _method = LambdaComputationMethod.MAX;

	public LambdaDCCPanel()
	{
		super();
	}

	@Override
	public void doCreate()
	{
		// doCreate builds the buttons only once, since a second pass would add duplicate rows to
		// the panel and to the map.
		if (!_buttons.isEmpty())
			return;
		final ButtonGroup group = new ButtonGroup();
		int y = 0;
		add(new JLabel(ResAralia.getString("DLG_DCC_LAMBDA_COMPUTATION_OPTION_LABEL")),
				new GBC(0, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
		for (LambdaComputationMethod method : LambdaComputationMethod.values())
		{
			final JRadioButton button = new JRadioButton(method.getDesc());
			button.setToolTipText(TextWrapper.wrapToHtml(method.getToolTip()));
			button.addActionListener(e -> _method = method);
			group.add(button);
			_buttons.put(method, button);
			add(button, new GBC(0, y++).setAnchor(GBC.WEST).setInsets(2, 15, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
		}
		// Applies the method stored before the buttons existed, which is MAX unless setMethod was
		// called.
		setMethod(_method);
	}

	/**
	 * @param method the method shown chosen (MAX when null)
	 */
	public void setMethod(final LambdaComputationMethod method)
	{
		_method = method == null ? LambdaComputationMethod.MAX : method;
		final JRadioButton button = _buttons.get(_method);
		// Before doCreate the map is empty, so setMethod only stores the value.
		if (button != null)
			button.setSelected(true);
	}

	/** @return the method chosen */
	public LambdaComputationMethod getMethod()
	{
		return _method;
	}

	@Override
	public String getTitle()
	{
		return ResAralia.getString("DLG_DCC_LAMBDA_COMPUTATION_OPTION_LABEL");
	}

	@Override
	public void copyToCtrl()
	{
		setMethod(_method);
	}

	@Override
	public void copyFromCtrl() throws DialogException
	{
		// The group lets at most one button be selected, and if none is, _method keeps its last
		// value.
		for (Map.Entry<LambdaComputationMethod, JRadioButton> entry : _buttons.entrySet())
		{
			if (entry.getValue().isSelected())
				_method = entry.getKey();
		}
	}
}
