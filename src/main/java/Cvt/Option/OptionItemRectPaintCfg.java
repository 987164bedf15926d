package Cvt.Option;

import Cvt.Ctrl.CvtJLabel;
import Cvt.Res.ResCvt;
import Cvt.Util.Draw.BoxShapePaintConfig;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.ShapePaintPreviewIcon;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * <p>Description: Option de dessin d'une forme (bord, fond, trait) : un apercu de la forme et un
 * bouton qui ouvre la boite de configuration.</p>
 */
@SuppressWarnings("serial")
public class OptionItemRectPaintCfg extends OptionItem
{
	/** Configuration editee (copie de la valeur de l'option). */
	protected ShapePaintConfiguration _currentCfg;
	/** Apercu de la forme. */
	protected ShapePaintPreviewIcon _preview;
	/** Bouton d'edition de la configuration. */
	protected JButton _configEditBut;
	/** Libelle de l'apercu. */
	protected JLabel _previewLbl;
	/** Les coins arrondis peuvent etre choisis. */
	protected boolean _canUseRoundRect = true;

	public OptionItemRectPaintCfg(String ongletName, int optionType, String labelName, String key, String id)
	{
		super(ongletName, optionType, labelName, key, id);
	}

	/**
	 * @param canUseRoundRect vrai si la boite de configuration propose les coins arrondis
	 */
	public void setCanUseRoundRect(boolean canUseRoundRect)
	{
		_canUseRoundRect = canUseRoundRect;
	}

	/**
	 * La configuration est lue avant la construction du panneau, qui peut en dependre.
	 */
	@Override
	public void createPanel()
	{
		// Any value other than a ShapePaintConfiguration leaves _currentCfg as it was.
		Object val = getPropertyValue();
		if (val instanceof ShapePaintConfiguration)
			_currentCfg = ((ShapePaintConfiguration) val).clone();
		super.createPanel();
	}

	@Override
	public void initPanel()
	{
		_panel = new CvtJPanel();
		JLabel lbd = new JLabel(ResCvt.getString(_labelName));
		lbd.setToolTipText(getToolTip());
		_panel.add(lbd, new GBC(0, 0).setWeight(0, 0).setInsets(0, 0, 0, 5).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE));

		_preview = new ShapePaintPreviewIcon();
		_preview.setMargin(1);
		// A 31 x 21 icon with a margin of 1, centred in a 75 x 25 label.
		_preview.setIconWidth(31);
		_preview.setIconHeight(21);
		_previewLbl = new CvtJLabel(_preview);
		_previewLbl.setPreferredSize(new Dimension(75, 25));
		_previewLbl.setMinimumSize(new Dimension(75, 25));
		_panel.add(_previewLbl, new GBC(1, 0).setFill(GridBagConstraints.NONE).setWeight(100, 0)
				.setAnchor(GridBagConstraints.EAST).setInsets(0, 2, 0, 5));

		_configEditBut = new JButton("...");
		_configEditBut.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				BoxShapePaintConfig cfgBox = new BoxShapePaintConfig(((CvtJPanel) _panel).getParentWindow());
				cfgBox.setConfiguration(_currentCfg == null ? new ShapePaintConfiguration() : _currentCfg.clone());
				// The flag is passed each time the box opens, so setCanUseRoundRect() still
				// applies after the panel is built.
				cfgBox.setCanUseRoundRect(_canUseRoundRect);
				if (!cfgBox.DoModal())
					return;
				// Replaced only when the box is confirmed; cancelling keeps the previous
				// configuration.
				_currentCfg = cfgBox.getConfiguration();
				updatePreview();
			}
		});
		_panel.add(_configEditBut, new GBC(2, 0).setWeight(0, 0).setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.NONE));

		_optionComponent = _panel;
		// Shows the configuration read in createPanel() as soon as the preview exists.
		if (_currentCfg != null)
			updatePreview();
	}

	/**
	 * Met a jour l'apercu avec la configuration editee.
	 */
	protected void updatePreview()
	{
		// With no preview or no configuration nothing is updated, so the preview keeps what it
		// last showed.
		if (_preview == null || _currentCfg == null)
			return;
		_preview.setConfig(_currentCfg);
		if (_panel != null)
		{
			// The panel is laid out again and repainted so the label redraws with the new
			// configuration.
			_panel.revalidate();
			_panel.repaint();
		}
	}

	@Override
	public Object getComponentValue()
	{
		// Returns the edited instance itself.
		return _currentCfg;
	}

	@Override
	protected void setComponentValue(Object val)
	{
		// Kept as a copy; any non-null value must be a ShapePaintConfiguration.
		_currentCfg = val == null ? null : ((ShapePaintConfiguration) val).clone();
		updatePreview();
	}
}
