package Util.Swing.textComponent;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/***
 * Décorateur affichant une indication (en gris, en italique) dans un composant texte vide.
 * L'indication peut tenir sur plusieurs lignes (séparées par '\n').
 * <p>
 * L'indication est dessinée par le surligneur du composant, appelé par le composant avant son
 * texte : le décorateur remplace le surligneur du composant et remet l'ancien quand il est retiré.
 * Le décorateur s'installe par {@link #installDecorator()} (CvtJTextArea.installDecorator le fait).
 */
public class JTextComponentHint implements JTextComponentDecorator {

	private final JTextComponent _textComponent;
	private String _hint;
	private Highlighter _previousHighlighter;
	private HintHighlighter _hintHighlighter;

	/**
	 * @param textComponent composant décoré
	 * @param hint indication à afficher quand le composant est vide (null ou vide : rien)
	 */
	public JTextComponentHint(JTextComponent textComponent, String hint) {
		_textComponent = textComponent;
		_hint = hint;
	}

	@Override
	public void installDecorator() {
		// A second install would record the hint highlighter as the previous one, and the
		// component's own highlighter could then never be restored.
		if (_hintHighlighter != null)
			return;
		_previousHighlighter = _textComponent.getHighlighter();
		_hintHighlighter = new HintHighlighter();
		_textComponent.setHighlighter(_hintHighlighter);
		_textComponent.repaint();
	}

	@Override
	public void removeDecorator() {
		if (_hintHighlighter == null)
			return;
		// The saved highlighter is put back only if ours is still installed, so a highlighter set
		// by other code in the meantime is kept.
		if (_textComponent.getHighlighter() == _hintHighlighter)
			_textComponent.setHighlighter(_previousHighlighter);
		_hintHighlighter = null;
		_textComponent.repaint();
	}

	/**
	 * Change l'indication affichée quand le composant est vide.
	 */
	public void setHint(String hint) {
		_hint = hint;
		_textComponent.repaint();
	}

	/**
	 * Surligneur standard qui dessine en plus l'indication quand le document est vide.
	 */
	private class HintHighlighter extends DefaultHighlighter {

		@Override
		public void paint(Graphics g) {
			// Selections and highlights are painted first. The hint appears only while the
			// document is empty, and only if the hint is neither null nor empty.
			super.paint(g);
			if (_hint == null || _hint.isEmpty() || _textComponent.getDocument().getLength() > 0)
				return;
			// The hint is drawn on a copy of the Graphics, disposed in finally, so its italic
			// font, color and antialiasing never reach the component's own text painting.
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2.setFont(_textComponent.getFont().deriveFont(Font.ITALIC));
				Color color = UIManager.getColor("TextField.inactiveForeground");
				g2.setColor(color != null ? color : Color.GRAY);
				FontMetrics fm = g2.getFontMetrics();
				Insets insets = _textComponent.getInsets();
				// The first baseline sits one ascent below the top inset, and each later line is
				// one font height lower.
				int y = insets.top + fm.getAscent();
				for (String line : _hint.split("\n")) {
					g2.drawString(line, insets.left, y);
					y += fm.getHeight();
				}
			} finally {
				g2.dispose();
			}
		}
	}
}
