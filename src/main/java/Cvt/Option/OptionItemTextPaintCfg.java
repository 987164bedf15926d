/*
 * Edits a text-drawing configuration as one row holding the label, a preview of sample text and a
 * "..." button. The button edits a clone of `_currentCfg`, or a new default configuration, in a
 * modal dialog. The result is stored and the preview repainted only when the dialog is confirmed.
 * `setComponentValue` keeps a clone, `getComponentValue` returns the edited object, and the
 * preview icon redraws from `_currentCfg` on every paint.
 */
package Cvt.Option;

import Cvt.Res.ResCvt;
import Cvt.Util.Draw.BoxPaintConfig;

import Util.Graphics.TextPaintConfiguration;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * <p>Description: Option de police d'un texte (police, taille, style, couleur, alignements) : un
 * apercu du texte et un bouton qui ouvre la boite de configuration.</p>
 */
public class OptionItemTextPaintCfg extends OptionItem
{
	/** Texte de l'apercu. */
	private static final String PREVIEW_TEXT = "AaBb";

	/** Configuration editee (copie de la valeur de l'option). */
	protected TextPaintConfiguration _currentCfg;
	/** Libelle de l'apercu. */
	protected JLabel _previewLbl;
	/** Bouton d'edition de la configuration. */
	protected JButton _configEditBut;

	public OptionItemTextPaintCfg(String ongletName, int optionType, String labelName, String key, String id)
	{
		super(ongletName, optionType, labelName, key, id);
	}

	@Override
	public void initPanel()
	{
		_panel = new CvtJPanel();
		JLabel lbd = new JLabel(ResCvt.getString(_labelName));
		lbd.setToolTipText(getToolTip());
		_panel.add(lbd, new GBC(0, 0).setWeight(0, 0).setInsets(0, 0, 0, 5).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE));

		// The 75x25 label leaves a small margin around the 70x22 icon.
		_previewLbl = new JLabel(new PreviewIcon());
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
				BoxPaintConfig box = BoxPaintConfig.createBoxPaintConfig(((CvtJPanel) _panel).getParentWindow());
				// When the factory gives no dialog, the click does nothing and the value stays
				// unchanged.
				if (box == null)
					return;
				// The dialog edits a copy, so cancelling leaves `_currentCfg` untouched.
				TextPaintConfiguration cfg = _currentCfg == null ? new TextPaintConfiguration() : _currentCfg.clone();
				box.setConfiguration(cfg);
				// The dialog's own preview shows the option's label text, not the `"AaBb"` sample
				// used in the row.
				box.setPreviewTxt(ResCvt.getString(_labelName));
				if (!box.DoModal())
					return;
				_currentCfg = box.getConfiguration();
				updatePreview();
			}
		});
		_panel.add(_configEditBut, new GBC(2, 0).setWeight(0, 0).setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.NONE));
		_optionComponent = _panel;
	}

	protected void updatePreview()
	{
		// This can be reached from `setComponentValue` before `initPanel` has built the label.
		if (_previewLbl != null)
			_previewLbl.repaint();
	}

	@Override
	public Object getComponentValue()
	{
		return _currentCfg;
	}

	@Override
	protected void setComponentValue(Object val)
	{
		// A clone keeps edits apart from the caller's object. With null, the preview draws
		// nothing.
		_currentCfg = val == null ? null : ((TextPaintConfiguration) val).clone();
		updatePreview();
	}

	/**
	 * Apercu du texte dessine avec la configuration editee.
	 */
	private class PreviewIcon implements Icon
	{
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			if (_currentCfg == null)
				return;
			// The stroke, font and hints go on a disposable copy, so the label's own `Graphics`
			// keeps its state.
			Graphics2D g2d = (Graphics2D) g.create();
			try
			{
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				// The clip keeps a large font from drawing outside the 70x22 icon area.
				g2d.clipRect(x, y, getIconWidth(), getIconHeight());
				_currentCfg.configureGraphics(g2d);
				// This centres the glyphs vertically: with ascent 12 and descent 3, baseLine = y +
				// (22+12-3)/2 = y+15. The text then spans y+3 to y+18, centred on y+11.
				int baseLine = y + (getIconHeight() + g2d.getFontMetrics().getAscent() - g2d.getFontMetrics().getDescent()) / 2;
				g2d.drawString(PREVIEW_TEXT, x + 2, baseLine);
			}
			finally
			{
				g2d.dispose();
			}
		}

		@Override
		public int getIconWidth()
		{
			return 70;
		}

		@Override
		public int getIconHeight()
		{
			return 22;
		}
	}
}
