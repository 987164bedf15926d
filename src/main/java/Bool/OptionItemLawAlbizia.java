package Bool;

import Bool.Law.ArlLawManager;
import Bool.Law.ArlLawPanel;
import Bool.Law.LawUtils;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Law.Law;
import Cvt.Option.OptionItem;
import Cvt.Option.PropertyUtility;
import Cvt.Option.PropertyUtilitySimple;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Logging.GRIFMessage;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Option holding a law of the boolean engine (the default law of the new failure modes of a kind of
 * element): the law is shown as text, and edited by the law editor opened by the button. The law
 * must be compiled by the engine to be accepted. The option value is a {@link Law}, null for no
 * law.
 */
public class OptionItemLawAlbizia extends OptionItem
{
	private CvtJTextField _preview;
	private JButton _editBut;
	private Law _currentLaw;

	/**
	 * @param ongletName the tab of the option
	 * @param optionType the type of option (application, document...)
	 * @param labelName the key of its title
	 * @param key the key of the option
	 * @param id the identifier of the option
	 */
	public OptionItemLawAlbizia(final String ongletName, final int optionType, final String labelName, final String key,
			final String id)
	{
		super(ongletName, optionType, labelName, key, id);
	}

	@Override
	public void initPanel()
	{
		_panel = new CvtJPanel();
		final JLabel lbl = new JLabel(ResCvt.getString(_labelName));
		lbl.setToolTipText(getToolTip());
		_panel.add(lbl, new GBC(0, 0).setWeight(0, 0).setInsets(0, 0, 0, 5).setFill(GridBagConstraints.NONE));
		_preview = new CvtJTextField();
		_preview.setEditable(false);
		_panel.add(_preview, new GBC(1, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0)
				.setAnchor(GridBagConstraints.WEST).setInsets(0, 5, 0, 5));
		_editBut = new JButton("...");
		_editBut.addActionListener(e -> editLaw());
		_panel.add(_editBut, new GBC(2, 0).setWeight(0, 0).setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.NONE));
		_optionComponent = _panel;
	}

	/** The law editor, on a copy of the law: the copy is kept when the editor is confirmed. */
	private void editLaw()
	{
		final ArlLawManager lawMng = ArlLawManager.getInstance();
		// The editor works on a copy, so cancelling leaves the current law unchanged. With no law
		// yet, a new one is created by the manager with 1 as argument.
		final Law law = _currentLaw != null ? _currentLaw.clone() : lawMng.createLaw(1);
		final ArlLawPanel panel = new ArlLawPanel(lawMng, false);
		panel.init(null, new CmdArray(null), law, null);
		final DefaultBoxDialogEx box = new DefaultBoxDialogEx(((CvtJPanel) _panel).getParentWindow(), panel);
		// When the dialog is cancelled, the law and its preview stay as they were.
		if (!box.DoModal())
			return;
		_currentLaw = panel.getLaw();
		updatePreview();
	}

	private void updatePreview()
	{
		// The preview does not exist before initPanel. A law with a negative ID is shown empty, as
		// no law.
		if (_preview != null)
			_preview.setText(_currentLaw == null || _currentLaw.getID() < 0 ? "" : _currentLaw.toString());
	}

	@Override
	public Object getComponentValue()
	{
		return _currentLaw;
	}

	@Override
	protected void setComponentValue(final Object val)
	{
		// The given law is copied, so editing never changes the caller's object. Any value that is
		// not a Law gives no law.
		_currentLaw = val instanceof Law ? ((Law) val).clone() : null;
		updatePreview();
	}

	/** The law must be compiled by the boolean engine. */
	@Override
	public void verify() throws DialogException
	{
		super.verify();
		// No law, or a law with a negative ID, has nothing to compile and is accepted.
		if (_currentLaw == null || _currentLaw.getID() < 0)
			return;
		final GRIFMessages msgs = new GRIFMessages();
		// Compilation problems are collected in msgs rather than thrown. Only messages counted as
		// errors reject the law.
		LawUtils.getAlbiExpression(null, _currentLaw, msgs);
		if (msgs.containsErrors())
		{
			final StringBuilder sb = new StringBuilder(ResCvt.getString("DLG_MSG_VALUE_ERROR"));
			for (final GRIFMessage msg : msgs)
				sb.append('\n').append(msg.toString());
			throw new DialogException(sb.toString(), _panel);
		}
	}

	@Override
	protected PropertyUtility createPropertyUtility()
	{
		return new PropertyUtilitySimple(this);
	}
}
