package Util.Graphics;

import java.awt.Font;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Polices partagées des dessins : une seule instance par taille et par style.
 */
public final class FontManager
{
	/** Famille des polices des dessins */
	public static final String DEFAULT_FONT_NAME = "SansSerif";

	private static final ConcurrentHashMap<Long, Font> __fonts = new ConcurrentHashMap<>();

	private FontManager()
	{
	}

	/**
	 * @param size taille en points
	 * @param style style : {@link Font#PLAIN}, {@link Font#BOLD}, {@link Font#ITALIC} ou leur
	 *            combinaison
	 * @return la police de la famille {@value #DEFAULT_FONT_NAME} de cette taille et ce style
	 */
	public static Font addFont(int size, int style)
	{
		// The size sits above the low 8 style bits, e.g. size 12 with BOLD gives 12*256+1 = 3073;
		// each key maps to one Font shared by all threads.
		long key = ((long) size << 8) | (style & 0xFF);
		return __fonts.computeIfAbsent(key, k -> new Font(DEFAULT_FONT_NAME, style, size));
	}
}
