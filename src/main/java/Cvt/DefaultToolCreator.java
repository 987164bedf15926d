/*
 * Static helpers that register drawing tools on a ToolsMode. Each tool gets an id, a tool object,
 * a label key, a help key, an optional tooltip key and an icon sized by
 * ApplFrame.getToolModeSize(). addDefaultToolsToMode installs Select (made current), Group,
 * Comment, CommentDyn, Courbe, Line, Rectangle, Ellipse, Polygon, Circle and Picture in that
 * order. The two getters return fixed subsets of those ids.
 */
package Cvt;

import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolPaintIcon;
import Cvt.Res.Icon.ArrowIcon;
import Cvt.Res.Icon.ToolGroupIcon;
import Cvt.Res.Icon.TxtIconAutoFont;
import Cvt.Res.ResIcon;
import Cvt.ToolsMode.ToolsMode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Static helper holder; the private constructor blocks instantiation.
 */
public abstract class DefaultToolCreator {
	/** utility class no constructor */
	private DefaultToolCreator() {
		// no constructor
	}

	/** Ajout des outils à un mode de travail */
	public static void addDefaultToolsToMode(final ToolsMode create, final ToolGroup tgForGoup) {
		// Select goes first, and it also becomes the current tool.
		DefaultToolCreator.addToolSelectToMode(create);
		// Group uses the caller's ToolGroup instead of Appl.defineTool.
		create.addTool("Group", tgForGoup, "MENU_NET_GROUP", "Reseau.PagesGroupes", null,
				new ToolGroupIcon(ApplFrame.getToolModeSize()));

		DefaultToolCreator.addToolCommentToMode(create);
		// Draws the text, then a rounded frame whose corner arcs are a quarter of the icon size,
		// so a 16-pixel icon gets arcs of 4.
		final TxtIconAutoFont dynaFieldIcon = new TxtIconAutoFont("a=1", ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize()) {
			@Override
			public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
				super.paintIcon(c, g, x, y);
				// The frame is light grey when the component is disabled; a null component keeps
				// the icon's colour.
				g.setColor(c != null && !c.isEnabled() ? Color.LIGHT_GRAY : _color);
				g.drawRoundRect(x, y, getIconWidth() - 1, getIconHeight() - 1, getIconWidth() / 4, getIconHeight() / 4);
			}
		};
		dynaFieldIcon.setColor(Color.RED);
		dynaFieldIcon.setOutline(false);
		dynaFieldIcon.setFont("SansSerif", -1, 2);
		dynaFieldIcon.setInset(1);
		create.addTool("CommentDyn", Appl.defineTool("CommentDyn"), "MENU_NET_COMMENT_DYN", "Saisie.ChampsDynamiques", null,
				dynaFieldIcon);

		create.addTool("Courbe", Appl.defineTool("Courbe"), "MENU_NET_COURBE", "courbes.Courbes", null,
				ResIcon.getIcon("CURVE16", ApplFrame.getToolModeSize()));
		create.addTool("Line", Appl.defineTool("Line"), "MENU_NET_LINE", "AideSaisie.Line", null,
				new ToolPaintIcon(1, ApplFrame.getToolModeSize()));
		create.addTool("Rectangle", Appl.defineTool("Rectangle"), "MENU_NET_RECTANGLE", "AideSaisie.Rectangle", null,
				new ToolPaintIcon(2, ApplFrame.getToolModeSize()));
		create.addTool("Ellipse", Appl.defineTool("Ellipse"), "MENU_NET_ELLIPSE", "AideSaisie.Ellipse", null,
				new ToolPaintIcon(4, ApplFrame.getToolModeSize()));
		// Polygon is the only tool here that passes a tooltip key.
		create.addTool("Polygon", Appl.defineTool("Polygon"), "MENU_NET_POLYGON", "AideSaisie.Polygon", "MENU_NET_POLYGON_TOOLTIP",
				new ToolPaintIcon(5, ApplFrame.getToolModeSize()));
		create.addTool("Circle", Appl.defineTool("Circle"), "MENU_NET_CIRCLE", "AideSaisie.Circle", null,
				new ToolPaintIcon(3, ApplFrame.getToolModeSize()));
		create.addTool("Picture", Appl.defineTool("Picture"), "MENU_NET_PICTURE", "AideSaisie.Image", null,
				ResIcon.getIcon("PICTURE", ApplFrame.getToolModeSize()));
	}

	/**
	 * Registers the Comment tool with a blue "abc" text icon.
	 */
	public static void addToolCommentToMode(final ToolsMode create) {
		final TxtIconAutoFont cmtIcon = new TxtIconAutoFont("abc", ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize());
		cmtIcon.setColor(Color.BLUE);
		cmtIcon.setFont("SansSerif", -1, 2);
		cmtIcon.setOutline(false);
		cmtIcon.setInset(1);

		create.addTool("Comment", Appl.defineTool("Comment"), "MENU_NET_COMMENT", "Reseau.Saisie.Commentaire", null, cmtIcon);
	}

	public static void addToolSelectToMode(final ToolsMode create) {
		addToolSelectToMode(create, Appl.defineTool("Select"));
	}

	/**
	 * Binds Escape to Select and makes Select the current tool.
	 */
	public static void addToolSelectToMode(final ToolsMode create, final ToolGraph toolSelect) {
		create.addTool("Select", toolSelect, "MENU_NET_SELECT", "Presentation.Iconsbar", null,
				new ArrowIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize()), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		create.setCurrentTool("Select");
	}

	/**
	 * Ids of the two comment tools registered by addDefaultToolsToMode.
	 */
	public static String[] getDrawingCommentsID() {
		return new String[] { "Comment", "CommentDyn" };
	}

	public static String[] getDrawingToolsID() {
		// Courbe and Picture are not in this list.
		return new String[] { "Line", "Rectangle", "Polygon", "Circle", "Ellipse" };
	}

}
