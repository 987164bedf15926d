/*
 * Edits a line-drawing configuration as one row holding the label, a preview icon and a "..."
 * button. The button opens a modal dialog on a copy of the current configuration, or on a new
 * default one when there is none. `_currentCfg` is replaced only when the dialog is confirmed, and
 * the preview is then repainted. `setComponentValue` stores a clone of the value it gets.
 * `getComponentValue` returns the edited object itself. The preview icon reads `_currentCfg` each
 * time it paints, so setting the field and repainting is all an update needs.
 */
package Cvt.Option;

import Cvt.Res.ResCvt;
import Cvt.Util.Draw.BoxLinePaintConfig;
import Cvt.Util.Draw.LinePaintConfiguration;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * <p>Description: Option de dessin d'un trait (couleur, style, epaisseur, fleches) : un apercu du
 * trait et un bouton qui ouvre la boite de configuration.</p>
 */
public class OptionItemLinePaintCfg extends OptionItem
{
	/** Configuration editee (copie de la valeur de l'option). */
	protected LinePaintConfiguration _currentCfg;
	/** Libelle de l'apercu. */
	protected JLabel _previewLbl;
	/** Bouton d'edition de la configuration. */
	protected JButton _configEditBut;

	public OptionItemLinePaintCfg(String ongletName, int optionType, String labelName, String key, String id)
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

		// The label is 75x25, which leaves room around the 70x20 icon.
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
				BoxLinePaintConfig box = new BoxLinePaintConfig(((CvtJPanel) _panel).getParentWindow());
				// The dialog gets a clone, so cancelling it leaves `_currentCfg` exactly as it
				// was.
				box.setConfiguration(_currentCfg == null ? new LinePaintConfiguration() : _currentCfg.clone());
				// A false result means the dialog was cancelled, so the value and the preview stay
				// unchanged.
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
		// `setComponentValue` can run before `initPanel` has created the label, hence the null
		// check.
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
		// Storing a clone keeps edits from touching the caller's object. A null value makes the
		// preview draw nothing.
		_currentCfg = val == null ? null : ((LinePaintConfiguration) val).clone();
		updatePreview();
	}

	/**
	 * Apercu du trait dessine avec la configuration editee.
	 */
	private class PreviewIcon implements Icon
	{
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			if (_currentCfg == null)
				return;
			// Drawing on a copy keeps the stroke and hints set by `configureGraphic` from leaking
			// into the label's `Graphics`. The copy is disposed in `finally`.
			Graphics2D g2d = (Graphics2D) g.create();
			try
			{
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				_currentCfg.configureGraphic(g2d);
				// With x=0 and y=0, the line runs from (4,10) to (66,10), 4 pixels in from each
				// edge.
				int yMid = y + getIconHeight() / 2;
				int x1 = x + 4;
				int x2 = x + getIconWidth() - 4;
				g2d.drawLine(x1, yMid, x2, yMid);
				// Arrows are capped to the icon: the half-width to 10 and the length to 17. For
				// example, width 15 and height 30 give aw=10 and ah=17, so the destination tip is
				// at (66,10) with its base at (49,0)-(49,20).
				int aw = Math.min(_currentCfg.getArrowWidth(), getIconHeight() / 2);
				int ah = Math.min(_currentCfg.getArrowHeight(), getIconWidth() / 4);
				// The destination arrow points right at x2. The source arrow mirrors it at x1,
				// pointing left.
				if (_currentCfg.getArrowDst())
					g2d.fillPolygon(new Polygon(new int[] { x2, x2 - ah, x2 - ah }, new int[] { yMid, yMid - aw, yMid + aw }, 3));
				if (_currentCfg.getArrowSrc())
					g2d.fillPolygon(new Polygon(new int[] { x1, x1 + ah, x1 + ah }, new int[] { yMid, yMid - aw, yMid + aw }, 3));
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
			return 20;
		}
	}
}
