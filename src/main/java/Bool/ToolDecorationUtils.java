package Bool;

import Bool.Doc.LogCCF;
import Bool.Doc.WithObservable;
import Bool.Ihm.CCFIcon;

import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.WithRmk;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Logical.WithLogDelegate;
import Cvt.Res.Fonts.ResFont;
import Cvt.Res.Icon.CvtIcon;
import Cvt.Res.Icon.TxtIconAutoFont;
import Cvt.Res.ResIcon;
import Cvt.Util.Draw.StrokeUtils;

import ETree.Res.InitiatorEventIcon;

import Risk.Doc.DLogStateNode;
import Risk.Doc.StateBehavior;

import SIL.Res.IgnoreIcon;

import Tree.Doc.LogGate;

import Util.Bean.CvtColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

/**
 * Convenient static methods that draws the different symbols around the
 * different tools.
 */
public abstract class ToolDecorationUtils {

	public static final int CCF_WIDTH = 16; // maximal width of the CCF icon
	public static final int CCF_HEIGHT = 18; // height of the CCF icon
	public static final int CCF_MARGIN_X = 0; // inter-space between CCF icons

	public static final Icon FAILURE_FORCED = new IgnoreIcon(14, 2, 2);
	public static final Icon ERROR_ICON = ResIcon.getIcon("REMOVE");

	public static final TxtIconAutoFont TIMESPENT_ICON = new TxtIconAutoFont("◕", ApplFrame.getIconSize(), ApplFrame.getIconSize());
	private static final TxtIconAutoFont TIMESPENT_ICON_UNDER_TOOL = new TxtIconAutoFont("◕", 17, 17);

	public static final TxtIconAutoFont OBSERVED_ICON = new TxtIconAutoFont("\uD83D\uDC41", ApplFrame.getIconSize(), ApplFrame.getIconSize(),
			ResFont.getFontNameIcon());
	private static final TxtIconAutoFont OBSERVED_ICON_UNDER_TOOL = new TxtIconAutoFont("\uD83D\uDC41", 17, 17, ResFont.getFontNameIcon());

	public static final TxtIconAutoFont CUTS_ICON = new TxtIconAutoFont("✂", ApplFrame.getIconSize(), ApplFrame.getIconSize());
	private static final TxtIconAutoFont CUTS_ICON_UNDER_TOOL = new TxtIconAutoFont("✂", 17, 17);

	private static final TxtIconAutoFont CONFIDENTIAL_ICON_UNDER_TOOL = new TxtIconAutoFont("🔐", 16, 16);

	private static final CvtIcon RISK_INITIATEUR = new InitiatorEventIcon(10, 10);

	public static void drawIcon(Graphics2D g, Icon icon, double x, double y) {
		if (icon != null) {
			icon.paintIcon(Appl.getAppl().getView(), g, (int) x, (int) y);
		}
	}

	public static void drawCCF(Graphics2D g, Logical log, int maxCCF, double x, boolean xIsEnd, double y, boolean yIsEnd) {
		// Zero or a negative value means no limit on the number of CCF icons drawn.
		if (maxCCF <= 0) {
			maxCCF = Integer.MAX_VALUE;
		}

		if (BoolCCFUtils.hasCCF(log, null)) {
			Collection<LogCCF> ccfs = BoolCCFUtils.getCCF(log);

			// When xIsEnd or yIsEnd is set, x or y is the right or bottom edge, so the first icon
			// is shifted back by its full size.
			double xCCF = xIsEnd ? x - CCF_WIDTH : x;
			double yCCF = yIsEnd ? y - CCF_HEIGHT : y;

			// First compute the width and the height of the icons
			double width = CCF_WIDTH;
			double height = CCF_HEIGHT;
			// When the icons overflow the limit they are shrunk. The height is derived from the
			// reduced width, not from CCF_HEIGHT, for example a width of 16 gives 13.33 and a
			// height of 11.11.
			if (ccfs.size() > maxCCF) {
				// The height and the width take 5/6 of the space
				width = width * 5 / 6;
				height = width * 5 / 6;
			}

			Iterator<LogCCF> it = ccfs.iterator();
			int ccfIdx = 0;
			// At most maxCCF icons are drawn; after the loop xCCF already points at the slot after
			// the last icon, where the plus sign goes.
			while (it.hasNext() && ccfIdx < maxCCF) {
				ccfIdx++;
				LogCCF ccf = it.next();
				Rectangle2D rect = new Rectangle2D.Double(xCCF, yCCF, width, height);

				// The stroke is saved and restored around each symbol so the caller's stroke is
				// unchanged and the plus sign uses the caller's stroke.
				Stroke originalStroke = g.getStroke();
				g.setStroke(StrokeUtils.BASIC_STROKE_1);
				CCFIcon.drawSymbol(g, rect, (CvtColor) ccf.getProperty("Color"), Color.BLACK);

				g.setStroke(originalStroke);

				// With xIsEnd the icons grow leftwards from the end position, otherwise
				// rightwards.
				if (xIsEnd) {
					xCCF = xCCF - CCF_MARGIN_X - width;
				} else {
					xCCF = xCCF + CCF_MARGIN_X + width;
				}
			}

			// Draw the + symbol
			if (ccfs.size() > maxCCF) {
				g.draw(new Line2D.Double(xCCF + width / 2, yCCF + (height * 1 / 4), xCCF + width / 2, yCCF + (height * 3 / 4)));
				g.draw(new Line2D.Double(xCCF + width * 1 / 4, yCCF + height / 2, xCCF + width * 3 / 4, yCCF + height / 2));
			}

		} else if (log instanceof WithBooleanReference) {

			// A logical without its own CCF shows the CCF of its boolean reference, drawn at the
			// same place through recursion.
			BooleanReference ref = ((WithBooleanReference) log).getBooleanReference();
			if (ref != null) {
				drawCCF(g, (Logical) ref, maxCCF, x, xIsEnd, y, yIsEnd);
			}
		}
	}

	public static void drawReference(Graphics2D g, Component comp, Logical log, double x, boolean xIsEnd, double y, boolean yIsEnd) {
		if (log != null && log instanceof WithBooleanReference) {

			Icon icon = getRefIcon(log);

			if (icon != null) {
				int xStart = (int) (xIsEnd ? x - icon.getIconWidth() : x);
				int yStart = (int) (yIsEnd ? y - icon.getIconHeight() : y);

				icon.paintIcon(comp, g, xStart, yStart);
			}

		}
	}

	/**
	 * Draw the reference of a cnode follow the asked
	 * 
	 * @param g      The graphic into which we want to draw
	 * @param comp   The component into which we want to paint
	 * @param log    The logical node whose reference we want to draw
	 * @param rect   The rectangle around which we want to draw the reference
	 * @param xallign the x position on the rectangle into which we want to drat the
	 *               reference (possible values 1: left, 2: center, 3: right).
	 * @param yallign the y position on the rectangle into which we want to drat the
	 *               reference (possible values 1: top, 2: middle, 3: bottom)
	 * @param marge  The marge that must leaved around the icon
	 */
	public static void drawReference(Graphics2D g, Component comp, Logical log, Rectangle2D rect, int xallign, int yallign, int marge) {
		if (log != null && log instanceof WithBooleanReference) {
			drawIcon(g, comp, getRefIcon(log), rect, xallign, yallign, marge);
		}

	}

	private static Icon getRefIcon(Logical log) {
		FormatLogicals fl = log.getFLProperty(WithBooleanReference.PROP_BOOLREF);
		if (fl == null) {
			return null;
		}

		// A detached reference is shown with the error icon, before any referenced logical is
		// looked at.
		if (fl.withDetach()) {
			return ERROR_ICON;
		}

		List<Logical> logs = fl.getLogicals();
		// An icon is shown only when exactly one logical is referenced; none or several give no
		// icon.
		if (logs != null && logs.size() == 1) {
			BooleanReference ref = (BooleanReference) logs.get(0);
			return ref.getDisplayedIcon();
		}

		return null;
	}

	/**
	 * Method that draws an icons at a specific location in a container.
	 * 
	 * @param g      The graphic into which we want to draw
	 * @param comp   The component into which we want to paint
	 * @param icon   The icon that must be draw
	 * @param rect   The rectangle around which we want to draw the reference
	 * @param xallign the x pos into which we want to drat the reference (possible
	 *               values 1: left, 2: center, 3: right).
	 * @param yallign the y pos into which we want to drat the reference (possible
	 *               values 1: top, 2: middle, 3: bottom).
	 * @param marge  The marge that must leaved around the icon
	 */
	public static void drawIcon(Graphics2D g, Component comp, Icon icon, Rectangle2D rect, int xallign, int yallign, int marge) {
		if (icon == null) {
			return;
		}

		double xStart = 0;

		// Alignment codes are 1, 2 and 3; any other x code trips the assertion and, with
		// assertions off, draws at x 0. An unknown y code silently draws at y 0.
		if (xallign == 1) {
			xStart = rect.getMinX() + marge;
		} else if (xallign == 3) {
			xStart = rect.getMaxX() - icon.getIconWidth() - marge;
		} else if (xallign == 2) {
			xStart = (rect.getWidth() - icon.getIconWidth()) / 2 + rect.getX();
		} else {
			assert false;
		}

		double yStart = 0;

		if (yallign == 1) {
			yStart = rect.getMinY() + marge;
		} else if (yallign == 3) {
			yStart = rect.getMaxY() - icon.getIconHeight() - marge;
		} else if (yallign == 2) {
			yStart = (rect.getHeight() - icon.getIconHeight()) / 2 + rect.getY();
		}

		icon.paintIcon(comp, g, (int) xStart, (int) yStart);
	}

	/**
	 * Draw the initiateur sign around a tool only if need.
	 * 
	 * @param g          The graphic into which the draw occurs
	 * @param log       The logical of the element around which we may draw the
	 *                   initiateur sign
	 * @param innerShape The inner shape of a tool
	 */
	public static void drawInitiator(Graphics2D g, Logical log, RectangularShape innerShape) {
		if (log != null && log.getBoolProperty("Initiator")) {
			// The shape is cloned so the caller's inner shape is not modified; the outline is
			// drawn 2 pixels outside on every side.
			RectangularShape newShape = (RectangularShape) innerShape.clone();
			newShape.setFrame(innerShape.getX() - 2, innerShape.getY() - 2, innerShape.getWidth() + 4, innerShape.getHeight() + 4);

			Color old = g.getColor();
			g.setColor(Color.RED);
			g.draw(newShape);
			g.setColor(old);
		}
	}

	/**
	 * Draw the icon that shown canvas for all observed, cuts or times spent
	 * parameters.
	 * 
	 * @param g  The graphic into which we want to draw
	 * @param tg The tool for which we want to draw observed and time spent
	 *           paraameters.
	 */
	public static void drawIcons(Graphics2D g, WithRmk tg) {
		ToolNode tn = (ToolNode) tg;
		Logical log = tn.getParentDoc().getMediator().getLogical(tn.getSource());

		// If the log is a proxy, we find it's top most log.
		if (log instanceof WithLogDelegate && !(log instanceof DLogStateNode)) {
			log = ((WithLogDelegate) log).getLogDelegate();
		}

		// Icons start one pixel below the remark, at the left edge of the tool.
		double rmkH = tg.getRmk().getHeight() + 1;

		drawIcons(g, tn.getView(), log, tn.getX(), tn.getY() + rmkH);

	}

	/**
	 * Draw the icon that shows canvas for all observed, cuts or times spent
	 * parameters.
	 * 
	 * @param g      The graphic into which we want to draw
	 * @param comp   The component into which we want to draw
	 * @param log    The logical of the tree gate.
	 * @param startX the x-pos where the drawing starts (for the left most icon)
	 * @param topY   the base y-pos
	 */
	public static void drawIcons(Graphics2D g, Component comp, Logical log, double startX, double topY) {
		if (log == null) {
			return;
		}

		Logical ref = null;
		if (log instanceof DLogStateNode) {
			// the state is located at the top left of the state node under the BDD tool
			ref = ((DLogStateNode) log).getState();
		} else {
			ref = log;
		}

		if (ref == null) {
			return;
		}

		double y = topY;
		int iconDisplayedCount = 0;
		double iconDeltaX = 0;
		double iconDeltaY = 0; // When we change line, the height is the maximum

		for (String propName : WithObservable.OBSERVABLE_PROPS_LIST) {

			if (ref.isBoolProperty(propName)) {

				// Only two icons fit on the first row; the third starts a new row lowered by the
				// tallest icon so far. Later icons stay on that second row.
				if (iconDisplayedCount == 2) {
					// draw an icon then, we do an retour line
					iconDeltaX = 0;
					y += iconDeltaY;
					iconDeltaY = 0;
				}

				TxtIconAutoFont icon = getIconFromProperty(propName);
				icon.paintIcon(comp, g, startX + iconDeltaX, y);

				iconDeltaX += icon.getIconWidth();

				iconDeltaY = Math.max(iconDeltaY, icon.getIconHeight());
				iconDisplayedCount++;
			}
		}

		if (log instanceof LogGate && log.isBoolProperty("Confidentiality")) {
			if (iconDisplayedCount == 2) {
				// draw an icon then, we do an retour line
				iconDeltaX = 0;
				y += iconDeltaY;
				iconDeltaY = 0;
			}
			CONFIDENTIAL_ICON_UNDER_TOOL.paintIcon(comp, g, startX + iconDeltaX, y);
			// The advance uses the width of the observed icon, not of the confidential one, and
			// the count is not increased, so a following initiator icon is placed against that
			// width.
			iconDeltaX += OBSERVED_ICON_UNDER_TOOL.getIconWidth();
		}

		// If the ga is an initiator / forced left bottom corner
		if (log instanceof DLogStateNode) {
			DLogStateNode state = (DLogStateNode) log;
			// The initiator marker goes after the last icon on the current row, shown for CI-only
			// or forced states.
			if (state.isCIOnly() || state.getProperty("BehaviorState") == StateBehavior.FORCED) {
				RISK_INITIATEUR.paintIcon(comp, g, (int) (startX + iconDeltaX), (int) y);
			}
		}

	}

	/**
	 * {@return the icon corresponding to the asked observed property}. It must be
	 * {@code "Observed"}, {@code "ObservedTimeSpent"} or {@code "ObservedCuts"}
	 * otherwise assert is thrown.
	 * 
	 * @param propName The property that where want to obtain the icon
	 */
	private static final TxtIconAutoFont getIconFromProperty(String propName) {
		// Only the three observed properties map to an icon; anything else returns null, which the
		// drawing loop would then dereference.
		switch (propName) {
		case "Observed":
			return OBSERVED_ICON_UNDER_TOOL;
		case "ObservedTimeSpent":
			return TIMESPENT_ICON_UNDER_TOOL;
		case "ObservedCuts":
			return CUTS_ICON_UNDER_TOOL;
		default:
			assert false : "The property does not have a known icon.";
			return null;
		}

	}

	/**
	 * {@return the dimension needed to draw the icons for the given log}
	 * @param log The logical whose we want the observable icons dimension
	 */
	public static Dimension2D computeObservedIconsDimension(Logical log) {
		Logical ref = null;
		if (log instanceof DLogStateNode) {
			// the state is located at the top left of the state node under the BDD tool
			ref = ((DLogStateNode) log).getState();
		} else {
			ref = log;
		}

		if (ref == null) {
			return new Dimension(0, 0);
		}

		int w = 0;
		int h = 0;
		int iconDisplayedCount = 0;
		for (String propName : WithObservable.OBSERVABLE_PROPS_LIST) {

			if (ref.isBoolProperty(propName)) {

				TxtIconAutoFont icon = getIconFromProperty(propName);

				// This must mirror the row rule of drawIcons: the first two icons add width, the
				// third adds height. Every under-tool icon is 17 high, so height is assigned
				// rather than maximised.
				if (iconDisplayedCount == 2) {
					// draw an icon then, we do an retour line
					h += icon.getIconHeight();
				} else {

					w += icon.getIconWidth();

					h = icon.getIconHeight();// always the same

				}
				iconDisplayedCount++;
			}
		}

		// Unlike drawIcons, confidentiality here is counted for every logical, not only gates, and
		// it goes on the first row when fewer than two icons precede it.
		if (ref.isBoolProperty("Confidentiality")) {
			if (iconDisplayedCount < 2) {
				w += CONFIDENTIAL_ICON_UNDER_TOOL.getIconWidth();
			} else {
				h += CONFIDENTIAL_ICON_UNDER_TOOL.getIconHeight();
			}

		}

		if (log instanceof DLogStateNode) {
			DLogStateNode state = (DLogStateNode) log;
			if (state.isCIOnly() || state.getProperty("BehaviorState") == StateBehavior.FORCED) {
				// With no observed icon the initiator marker adds height, otherwise it adds width
				// beside the icons.
				if (iconDisplayedCount == 0) {
					h += RISK_INITIATEUR.getIconHeight();
				} else {
					w += RISK_INITIATEUR.getIconWidth();
				}
			}

		}

		return new Dimension(w, h);
	}

}
