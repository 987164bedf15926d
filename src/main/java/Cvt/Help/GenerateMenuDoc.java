package Cvt.Help;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import Util.Logging.Loggeur;
import Util.Xml.XMLEscape;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Generation de la documentation DocBook des menus de l'application (argument -menuDoc) : une
 * section par menu de la barre, une entree par commande avec son raccourci et son aide (texte
 * "_HELP" de l'action en mode documentation, sinon son info-bulle). Les sous-menus donnent des
 * sous-sections.
 * DocBook documentation of the menu bar of the running application.
 */
public final class GenerateMenuDoc
{
	private static final String INDENT = "  ";

	private GenerateMenuDoc()
	{
	}

	/**
	 * Ecrit la documentation des menus de l'application courante dans le fichier ; une erreur est
	 * journalisee.
	 * @param menuDoc le fichier DocBook a ecrire
	 */
	public static void generate(File menuDoc)
	{
		Appl appl = Appl.getAppl();
		JFrame frame = appl == null ? null : appl.getFrame();
		JMenuBar bar = frame == null ? null : frame.getJMenuBar();
		// Without an application, a frame or a menu bar, nothing is written and the file is left
		// as it was.
		if (bar == null)
		{
			Loggeur.log(Loggeur.WARNING, "GenerateMenuDoc: no menu bar, " + menuDoc + " not written");
			return;
		}
		Loggeur.log(Loggeur.INFO, "GenerateMenuDoc: " + menuDoc);
		// The encoding matches the UTF-8 declaration written at the top. A write error is logged,
		// not thrown, and the writer is closed either way.
		try (Writer out = Files.newBufferedWriter(menuDoc.toPath(), StandardCharsets.UTF_8))
		{
			out.write(getDocumentation(bar));
		}
		catch (IOException e)
		{
			Loggeur.log(e);
		}
	}

	/**
	 * @param bar la barre de menus
	 * @return le texte DocBook des menus de la barre
	 */
	public static String getDocumentation(JMenuBar bar)
	{
		StringBuilder sb = new StringBuilder(8192);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// The DOCTYPE loads Define.entity so that &MODULE_SHORT_NAME; resolves. That entity is
		// therefore appended unescaped.
		sb.append("<!DOCTYPE section  [\n");
		sb.append("<!ENTITY % DefineEntity SYSTEM \"Define.entity\">\n");
		sb.append("%DefineEntity;\n");
		sb.append("]>\n\n");
		sb.append("<section id=\"Menus\" xmlns:xi=\"http://www.w3.org/2001/XInclude\">\n");
		sb.append(INDENT).append("<title>Menus ").append(XMLEscape.toXML(ResCvt.getString("GLOBAL_OF")))
				.append(" GRIF - &MODULE_SHORT_NAME;</title>\n");
		for (int i = 0; i < bar.getMenuCount(); i++)
		{
			JMenu menu = bar.getMenu(i);
			if (menu != null && menu.isVisible())
				writeMenu(menu, "Menus." + i, sb, 1);
		}
		sb.append("</section>\n");
		return sb.toString();
	}

	/**
	 * Une section par menu : ses commandes en liste, puis ses sous-menus en sous-sections.
	 */
	private static void writeMenu(JMenu menu, String id, StringBuilder sb, int depth)
	{
		String ind = INDENT.repeat(depth);
		sb.append(ind).append("<section id=\"").append(id).append("\">\n");
		sb.append(ind).append(INDENT).append("<title>").append(XMLEscape.toXML(clean(menu.getText())))
				.append("</title>\n");
		boolean listOpen = false;
		int subIndex = 0;
		// Sub-menus are buffered so that their sections come after the list of commands of this
		// section.
		StringBuilder subs = new StringBuilder();
		for (Component comp : menu.getMenuComponents())
		{
			if (!comp.isVisible())
				continue;
			if (comp instanceof JMenu)
			{
				// subIndex counts visible sub-menus only, giving ids such as Menus.0.0 and
				// Menus.0.1.
				writeMenu((JMenu) comp, id + "." + subIndex++, subs, depth + 1);
			}
			else if (comp instanceof JMenuItem)
			{
				if (!listOpen)
				{
					sb.append(ind).append(INDENT).append("<variablelist>\n");
					listOpen = true;
				}
				writeItem((JMenuItem) comp, sb, depth + 2);
			}
		}
		if (listOpen)
			sb.append(ind).append(INDENT).append("</variablelist>\n");
		else if (subs.length() == 0)
			sb.append(ind).append(INDENT).append("<para/>\n");
		sb.append(subs);
		sb.append(ind).append("</section>\n");
	}

	private static void writeItem(JMenuItem item, StringBuilder sb, int depth)
	{
		String ind = INDENT.repeat(depth);
		StringBuilder term = new StringBuilder(clean(item.getText()));
		KeyStroke key = item.getAccelerator();
		if (key != null)
			term.append(" (").append(acceleratorText(key)).append(")");
		String help = null;
		Action action = item.getAction();
		if (action != null)
		{
			Object longDesc = action.getValue(Action.LONG_DESCRIPTION);
			Object shortDesc = action.getValue(Action.SHORT_DESCRIPTION);
			// The long description is preferred, then the short one, then the item's tooltip.
			help = longDesc != null ? longDesc.toString() : (shortDesc != null ? shortDesc.toString() : null);
		}
		if (help == null)
			help = item.getToolTipText();
		sb.append(ind).append("<varlistentry>\n");
		sb.append(ind).append(INDENT).append("<term>").append(XMLEscape.toXML(term.toString())).append("</term>\n");
		sb.append(ind).append(INDENT).append("<listitem><para>")
				.append(help == null ? "" : XMLEscape.toXML(clean(help))).append("</para></listitem>\n");
		sb.append(ind).append("</varlistentry>\n");
	}

	/**
	 * @return le raccourci lisible, par exemple "ctrl S"
	 */
	private static String acceleratorText(KeyStroke key)
	{
		// A KeyStroke such as "ctrl pressed S" becomes "ctrl S".
		return key.toString().replace("pressed ", "").replace("released ", "").replace("typed ", "");
	}

	/**
	 * Retire le balisage HTML d'un texte Swing ("&lt;html&gt;...").
	 */
	private static String clean(String txt)
	{
		if (txt == null)
			return "";
		String s = txt;
		// Only text that starts with <html>, in any case, is stripped. <br> becomes a space, so
		// "<html>Open<br>file</html>" gives "Open file".
		if (s.regionMatches(true, 0, "<html>", 0, 6))
			s = s.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]*>", "");
		return s.trim();
	}
}
