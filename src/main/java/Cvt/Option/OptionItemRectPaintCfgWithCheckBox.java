/*
 * Rectangle paint option with a checkbox that switches the shape on or off next to the preview and
 * edit button. _currentCfg is treated as a ShapePaintConfigurationActive: its flag seeds the
 * checkbox, ticking writes the flag back at once and enables or disables the edit button, and
 * _isActivated mirrors the box. getComponentValue writes _isActivated into the configuration again
 * before returning it, and setComponentValue resyncs the flag and widgets.
 */
package Cvt.Option;

import Cvt.Ctrl.CvtJLabel;
import Cvt.Res.ResCvt;
import Cvt.Util.Draw.BoxShapePaintConfig;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.ShapePaintConfigurationActive;
import Cvt.Util.Draw.ShapePaintPreviewIcon;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class OptionItemRectPaintCfgWithCheckBox extends OptionItemRectPaintCfg
	{
	private JCheckBox _checkBox;
	boolean _isActivated = false;

	public OptionItemRectPaintCfgWithCheckBox(String ongletName, int optionType, String labelName, String key, String id)
		{
		super(ongletName, optionType, labelName, key, id);
		}

	@Override
	public void initPanel()
		{
		// _currentCfg must already hold a ShapePaintConfigurationActive here, since its flag seeds
		// the checkbox.
		_isActivated = getShapePaintConfigurationActive().isAnActiveShape();
		_panel = new CvtJPanel();
		JLabel lbd = new JLabel(ResCvt.getString(_labelName));
		lbd.setToolTipText(ResCvt.getString("OPTION_DESC_NODES_RECT_CONFIG"));

		_panel.add(lbd, new GBC(0, 0).setWeight(0, 0).setInsets(0, 0, 0, 5).setAnchor(GridBagConstraints.WEST));

		_checkBox = new JCheckBox();
		_checkBox.setSelected(_isActivated);
		_panel.add(_checkBox, new GBC(1, 0).setWeight(0, 0).setFill(GridBagConstraints.NONE)
				.setAnchor(GridBagConstraints.EAST)
				.setInsets(0, 60, 0, 5));
		_checkBox.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				// The flag goes into the configuration immediately, not only when the value is
				// read.
				if (((JCheckBox)e.getSource()).isSelected())
					{	
						_configEditBut.setEnabled(true);
						getShapePaintConfigurationActive().setActiveShape(true);
						_isActivated = true;
					}
				else 
					{	
						_configEditBut.setEnabled(false);
						getShapePaintConfigurationActive().setActiveShape(false);
						_isActivated = false;
					}
				}
			});

		_preview = new ShapePaintPreviewIcon();
		_preview.setMargin(1);
		_preview.setIconWidth(31);
		_preview.setIconHeight(21);
		CvtJLabel previewLbl = new CvtJLabel(_preview);
		previewLbl.setPreferredSize(new Dimension(75, 25));
		previewLbl.setMinimumSize(new Dimension(75, 25));
		previewLbl.setMaximumSize(new Dimension(75, 25));
		_panel.add(previewLbl, new GBC(2, 0).setFill(GridBagConstraints.NONE).setWeight(100, 0)
				.setAnchor(GridBagConstraints.EAST)
				.setInsets(0, 2, 0, 5));

		_configEditBut = new JButton("...");
		_configEditBut.addActionListener(new ActionListener()
			{

			@Override
			public void actionPerformed(ActionEvent e)
				{
				// On confirm the dialog's configuration replaces _currentCfg and the preview is
				// refreshed; cancel keeps the old one.
				BoxShapePaintConfig cfgBox = new BoxShapePaintConfig((
						(CvtJPanel)_panel).getParentWindow());
				cfgBox.setConfiguration(_currentCfg);
				if (!cfgBox.DoModal())
					return;
				_currentCfg = cfgBox.getConfiguration();

				updatePreview();

				}
			});
		// Editing is possible only while the shape is active.
		_configEditBut.setEnabled(_isActivated);
		_panel.add(_configEditBut, new GBC(3, 0).setWeight(0, 0).setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.NONE));

		_optionComponent = _panel;

		
		// Before a value is set there is nothing to preview.
		if (_currentCfg != null)
			{
			updatePreview();
			}
		}

	private ShapePaintConfigurationActive getShapePaintConfigurationActive()
		{
		return ((ShapePaintConfigurationActive)_currentCfg);
		}

	@Override
	public Object getComponentValue()
		{
		// Writes the checkbox state into whatever configuration is current, so it also holds after
		// the edit dialog has replaced _currentCfg.
		getShapePaintConfigurationActive().setActiveShape(_isActivated);
		return _currentCfg;
		}

	@Override
	protected void setComponentValue(Object val)
		{
		// The parent stores the value first; then the flag is read from it, and the widgets are
		// synced only when initPanel has already created them.
		assert (val instanceof ShapePaintConfigurationActive);
		super.setComponentValue(val);
		if (val instanceof ShapePaintConfigurationActive)
			{
			_isActivated = ((ShapePaintConfigurationActive)val).isAnActiveShape();
			if (_checkBox != null)
				{
				_checkBox.setSelected(_isActivated);
				_configEditBut.setEnabled(_isActivated);
				}
			}
		}

	/**
	 * Replaces the configuration without refreshing the preview, checkbox or flag.
	 */
	public void setPreview(ShapePaintConfiguration preview)
		{
		_currentCfg = preview;
		}

	}
