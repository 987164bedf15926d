/*
 * Shows a document number format as a one-line preview of two sample numbers beside a "..."
 * button. The button edits a copy of the current format in a modal dialog. On confirmation it
 * replaces _currentDf and refreshes the preview. The whole panel is the option component. The
 * value exchanged with the base class is the DigitsFormater held in _currentDf, which is cloned
 * when loaded so the dialog never edits the object passed in.
 */
package Cvt.Option;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Res.ResCvt;

import Util.DigitsFormater;
import Util.Swing.CvtJPanel;
import Util.Swing.DigitsFormaterPanel;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * <p>Description: Format d'affichage des nombres du document ({@link DigitsFormater}) : un apercu
 * de nombres formates et un bouton qui ouvre la configuration du format.</p>
 */
public class OptionItemDigitsFormat extends OptionItem
{
	/** Nombres montres dans l'apercu. */
	private static final double[] PREVIEW_VALUES = { 1234.56789, 0.000123456789 };

	/** Format edite (copie de la valeur de l'option). */
	protected DigitsFormater _currentDf;
	/** Apercu des nombres formates. */
	protected JLabel _previewLbl;

	/**
	 * Option de document (type 2).
	 */
	public OptionItemDigitsFormat(String ongletName, String labelName, String key, String id)
	{
		// The type is fixed at 2, so the item always edits document options.
		super(ongletName, 2, labelName, key, id);
	}

	@Override
	public void initPanel()
	{
		_panel = new CvtJPanel();
		JLabel lbd = new JLabel(ResCvt.getString(_labelName));
		lbd.setToolTipText(getToolTip());
		_panel.add(lbd, new GBC(0, 0).setWeight(0, 0).setInsets(0, 0, 0, 5).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE));
		_previewLbl = new JLabel();
		_panel.add(_previewLbl, new GBC(1, 0).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL)
				.setAnchor(GridBagConstraints.EAST).setInsets(0, 5, 0, 5));
		JButton edit = new JButton("...");
		edit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DigitsFormaterPanel panel = new DigitsFormaterPanel();
				// The dialog works on a clone, or on a new default format when none is loaded, so
				// cancelling leaves _currentDf untouched.
				panel.setDigitFormater(_currentDf == null ? new DigitsFormater() : _currentDf.clone());
				// The cast relies on _panel being the CvtJPanel created at the start of initPanel.
				DefaultBoxDialogEx box = new DefaultBoxDialogEx(((CvtJPanel) _panel).getParentWindow(), panel);
				// A false return means the dialog was cancelled, so the format and preview are
				// kept.
				if (!box.DoModal())
					return;
				_currentDf = panel.getDigitFormater();
				updatePreview();
			}
		});
		_panel.add(edit, new GBC(2, 0).setWeight(0, 0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE));
		// The panel itself is the option component, so the base tooltip refresh applies to the
		// whole panel.
		_optionComponent = _panel;
		// The preview stays empty here until a format is loaded, because updatePreview returns
		// early while _currentDf is null.
		updatePreview();
	}

	protected void updatePreview()
	{
		if (_previewLbl == null || _currentDf == null)
			return;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < PREVIEW_VALUES.length; i++)
		{
			// The formatted samples are separated by three spaces, giving "first   second".
			if (i > 0)
				sb.append("   ");
			sb.append(String.valueOf(_currentDf.format(PREVIEW_VALUES[i])));
		}
		_previewLbl.setText(sb.toString());
	}

	@Override
	public Object getComponentValue()
	{
		return _currentDf;
	}

	@Override
	protected void setComponentValue(Object val)
	{
		_currentDf = val == null ? null : ((DigitsFormater) val).clone();
		updatePreview();
	}
}
