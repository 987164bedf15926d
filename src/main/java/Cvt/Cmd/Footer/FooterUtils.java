package Cvt.Cmd.Footer;

import Cvt.Cmd.CmdPageResize;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolPage;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

/**
 * Outils communs aux commandes des cartouches (pieds de page).
 */
public final class FooterUtils
{
	/** Marge laissée entre le cartouche et les bords de la page agrandie. */
	private static final int MARGIN = 13;

	private FooterUtils()
	{
	}

	/**
	 * Donne la commande qui agrandit la page d'un cartouche pour qu'il y tienne entièrement. La page est celle du
	 * cartouche, ou la page donnée si le cartouche n'en a pas encore.
	 *
	 * @param doc le document.
	 * @param page la page par défaut.
	 * @param footer le cartouche.
	 * @return la commande, non exécutée, ou null si le cartouche tient déjà dans la page.
	 */
	public static Command getCmdResizePage(Document doc, Page page, ToolPage footer)
	{
		// The footer's own page takes precedence over the page given.
		Page footerPage = (footer.getParentPage() != null) ? footer.getParentPage() : page;
		if (footerPage == null)
			return null;
		Rectangle2D rect = footer.getMainRect();
		Dimension size = footerPage.getSize();
		// The page only grows. For example, width 800 and footer right edge 850.2 give ceil 851 +
		// 13 = 864; a right edge of 700 keeps 800.
		int width = Math.max(size.width, (int) Math.ceil(rect.getMaxX()) + MARGIN);
		int height = Math.max(size.height, (int) Math.ceil(rect.getMaxY()) + MARGIN);
		// Returns null when neither dimension grows, so the caller adds no resize command.
		if (width == size.width && height == size.height)
			return null;
		return new CmdPageResize(doc, footerPage, new Dimension(width, height));
	}
}
