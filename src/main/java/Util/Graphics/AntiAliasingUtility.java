package Util.Graphics;

import Util.Appl.Option.OptionsToolsInterface;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Réglage du lissage (anti-aliasing) du texte et des formes d'un contexte graphique.
 */
public final class AntiAliasingUtility
{
	/** Groupe des options d'affichage */
	public static final String OPTION_DISPLAY = "Display";
	/** Option du lissage du texte */
	public static final String OPTION_AA_TEXT = "Aatext";
	/** Option du lissage des formes */
	public static final String OPTION_AA_GRAPH = "Aagraph";

	private AntiAliasingUtility()
	{
	}

	/**
	 * @param g le contexte graphique
	 * @param text vrai pour lisser le texte
	 * @param graph vrai pour lisser les formes
	 */
	public static void setAA(Graphics2D g, boolean text, boolean graph)
	{
		// A null context is ignored.
		if (g == null)
			return;
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				text ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				graph ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		// These two hints are only switched on. When smoothing is off, they keep whatever value g
		// already had.
		if (text)
			g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		if (graph)
			g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
	}

	/**
	 * Comme {@link #setAA(Graphics2D, boolean, boolean)}, une valeur absente (null) valant vrai.
	 */
	public static void setAA(Graphics2D g, Boolean text, Boolean graph)
	{
		// A null value counts as true, so an unset choice means smoothing.
		setAA(g, text == null || text.booleanValue(), graph == null || graph.booleanValue());
	}

	/**
	 * Règle le lissage selon les options d'affichage de l'application ("Display$Aatext" et
	 * "Display$Aagraph").
	 *
	 * @param g le contexte graphique
	 * @param applOptions les options de l'application, null pour tout lisser
	 */
	public static void setAA(Graphics2D g, OptionsToolsInterface applOptions)
	{
		Object text = applOptions == null ? null : applOptions.getProperty(OPTION_DISPLAY, OPTION_AA_TEXT);
		Object graph = applOptions == null ? null : applOptions.getProperty(OPTION_DISPLAY, OPTION_AA_GRAPH);
		// Only a Boolean false turns smoothing off. A missing option, or a value of another type
		// such as the text "false", leaves it on.
		setAA(g, !(text instanceof Boolean) || (Boolean) text, !(graph instanceof Boolean) || (Boolean) graph);
	}
}
