package Cvt.Images;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Panneau qui affiche une image, réduite si besoin pour tenir dans le panneau en gardant ses
 * proportions, et centrée. Sans image le panneau est vide.
 */
public class JImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private Image _image = null;

	public JImagePanel() {
		super();
		setBackground(Color.white);
	}

	/**
	 * Change l'image affichée ; <code>null</code> vide le panneau.
	 */
	public void setImage(Image image) {
		_image = image;
		// The preferred size depends on the image, so the layout must be redone.
		revalidate();
		repaint();
	}

	public Image getImage() {
		return _image;
	}

	/**
	 * La taille préférée est celle de l'image, bordure comprise.
	 */
	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet() || _image == null)
			return super.getPreferredSize();
		Insets ins = getInsets();
		// getWidth and getHeight return -1 while the image size is unknown, so they are clamped to
		// 0.
		int w = Math.max(0, _image.getWidth(this));
		int h = Math.max(0, _image.getHeight(this));
		return new Dimension(w + ins.left + ins.right, h + ins.top + ins.bottom);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (_image == null)
			return;
		int iw = _image.getWidth(this);
		int ih = _image.getHeight(this);
		// Nothing is drawn until the image size is known; the panel, as observer, is told when it
		// loads.
		if (iw <= 0 || ih <= 0)
			return;
		Insets ins = getInsets();
		int aw = getWidth() - ins.left - ins.right;
		int ah = getHeight() - ins.top - ins.bottom;
		if (aw <= 0 || ah <= 0)
			return;
		// Only reduced, never enlarged: for a 400x200 image in a 100x100 panel the scale is 0.25.
		double scale = Math.min(1.0, Math.min((double) aw / iw, (double) ah / ih));
		int w = (int) Math.round(iw * scale);
		int h = (int) Math.round(ih * scale);
		// Centring splits the free space with integer division, so an odd remainder goes to the
		// right or bottom.
		int x = ins.left + (aw - w) / 2;
		int y = ins.top + (ah - h) / 2;
		// A copy of the Graphics keeps the rendering hint from reaching other painting, and it is
		// disposed even if drawing throws.
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.drawImage(_image, x, y, w, h, this);
		} finally {
			g2d.dispose();
		}
	}
}
