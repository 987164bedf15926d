package Cvt.Res.Icon;

import Cvt.ApplFrame;
import Cvt.Util.Draw.ShapePaintConfiguration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Icon of a graphical tool (a bloc, a node, a data...). The same drawing is used in several places:
 * on the page by the graph itself, in the tool bar of the creation modes, in the tree and tables,
 * and on buttons. {@link #configure(IconConfiguration)} gives the icon the size of one of these
 * uses.
 * <p>
 * Subclasses give the natural size of the drawing on the page ({@link #getPreferedSize()}) and
 * draw it with a shape configuration
 * ({@link #paintIcon(Component, Graphics2D, int, int, ShapePaintConfiguration)}). When the icon
 * is smaller than its natural size, the drawing keeps its proportions inside the icon (see
 * {@link #getDrawBounds(int, int)}).
 */
public abstract class ToolIcon extends CvtIcon {

	/**
	 * The uses of a tool icon.
	 */
	public enum IconConfiguration {
		/** In the tree and in the data tables */
		TREENODE,
		/** In the tool bar of the creation modes */
		TOOLMODE,
		/** On an action button */
		BUTTON,
		/** On the page, drawn by the graph */
		TOOLGRAPH;
	}

	/** Light grey drawing used when the component painting the icon is disabled */
	private static final ShapePaintConfiguration DISABLED_CFG = new ShapePaintConfiguration(Color.LIGHT_GRAY, null, 0, 1,
			false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);

	/** Current use of this icon */
	protected IconConfiguration _iconConfiguration = IconConfiguration.TOOLGRAPH;

	/** Shape configuration used when the icon is painted as a Swing icon */
	protected ShapePaintConfiguration _defaultCfg = ShapePaintConfiguration.DEFAULT_SHAPE_CONFIGURATION;

	/**
	 * Icon of the application icon size; call {@link #configure(IconConfiguration)} to fit a use.
	 */
	public ToolIcon() {
		super();
		// Both constructors overwrite the TOOLGRAPH field default, so page use is only reached
		// through configure().
		_iconConfiguration = IconConfiguration.TREENODE;
	}

	/**
	 * Icon of the given size.
	 */
	public ToolIcon(double w, double h) {
		super(w, h);
		// An icon given its size is a Swing icon (tool bar, table): its drawing keeps its
		// proportions.
		_iconConfiguration = IconConfiguration.TOOLMODE;
	}

	/**
	 * Gives the icon the size of the given use. The page use takes the natural size of the drawing,
	 * the tree and button uses the application icon size and the tool bar use the tool mode size.
	 * 
	 * @return this icon
	 */
	public ToolIcon configure(IconConfiguration cfg) {
		// The use is stored before the size so getDrawBounds matches the size set here; the size
		// is not recomputed later if the use or the screen sizes change.
		_iconConfiguration = cfg;
		switch (cfg) {
		case TOOLGRAPH: {
			// Asks the subclass for its natural size, so it must already be able to answer when
			// configure is called.
			final Dimension dim = getPreferedSize();
			_w = dim.getWidth();
			_h = dim.getHeight();
			break;
		}
		case TOOLMODE:
			_w = ApplFrame.getToolModeSize();
			_h = ApplFrame.getToolModeSize();
			break;
		case TREENODE:
		case BUTTON:
		// Any use not listed above gets the application icon size.
		default:
			_w = ApplFrame.getIconSize();
			_h = ApplFrame.getIconSize();
			break;
		}
		return this;
	}

	/**
	 * @return the current use of this icon
	 */
	public IconConfiguration getConfiguration() {
		return _iconConfiguration;
	}

	/**
	 * Sets the shape configuration used when this icon is painted as a Swing icon (tree, tool bar,
	 * buttons).
	 * 
	 * @return this icon
	 */
	public ToolIcon setDefaultCfg(ShapePaintConfiguration cfg) {
		// A null argument restores the default, so paintIcon can read _defaultCfg without a null
		// check.
		_defaultCfg = cfg != null ? cfg : ShapePaintConfiguration.DEFAULT_SHAPE_CONFIGURATION;
		return this;
	}

	/**
	 * @return the shape configuration used when this icon is painted as a Swing icon.
	 */
	public ShapePaintConfiguration getDefaultCfg() {
		return _defaultCfg;
	}

	/**
	 * @return the natural size of the drawing on the page, at zoom 1.
	 */
	public abstract Dimension getPreferedSize();

	/**
	 * Draws the icon at <code>x, y</code> with its current size and the given shape configuration.
	 */
	public abstract void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg);

	/**
	 * Paints the icon with the default configuration, in grey when the component is disabled.
	 */
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		ShapePaintConfiguration cfg = _defaultCfg;
		if (c != null && !c.isEnabled()) {
			// The setters below work on a clone because DISABLED_CFG is a static shared by every
			// tool icon.
			cfg = DISABLED_CFG.clone();
			cfg.setShape(_defaultCfg.getShape());
			cfg.setRoundedRect(_defaultCfg.getRoundedRect());
			// A background is kept (lightened) so filled shapes stay recognisable.
			if (_defaultCfg.getBackgroundColor() != null)
				cfg.setBackgroundColor(new Color(235, 235, 235));
		}
		// Assumes the graphics is a Graphics2D, as the Swing painting code passes.
		paintIcon(c, (Graphics2D) g, x, y, cfg);
	}

	/**
	 * Bounds where the drawing must be done for an icon painted at <code>x, y</code>. On the page
	 * the whole icon is used. For the other uses the drawing keeps the proportions of
	 * {@link #getPreferedSize()} and is centred in the icon, with a margin of one pixel.
	 */
	protected Rectangle2D getDrawBounds(int x, int y) {
		// On the page the drawing fills the whole icon, with no margin and no proportion kept.
		if (_iconConfiguration == IconConfiguration.TOOLGRAPH)
			return new Rectangle2D.Double(x, y, _w, _h);
		final Dimension pref = getPreferedSize();
		// The one pixel margin on each side leaves _w - 2; the floor of 1 keeps the size positive
		// for icons of 2 pixels or less.
		final double w = Math.max(1, _w - 2);
		final double h = Math.max(1, _h - 2);
		// A natural size of zero or less would divide by zero below, so the drawing then fills the
		// margin box.
		if (pref.getWidth() <= 0 || pref.getHeight() <= 0)
			return new Rectangle2D.Double(x + 1, y + 1, w, h);
		// Example: a 45x34 drawing in a 22x22 icon gives 20x15.1, centred vertically.
		final double scale = Math.min(w / pref.getWidth(), h / pref.getHeight());
		final double dw = pref.getWidth() * scale;
		final double dh = pref.getHeight() * scale;
		// Half of the unused width and height goes on each side, which centres the drawing.
		return new Rectangle2D.Double(x + 1 + (w - dw) / 2, y + 1 + (h - dh) / 2, dw, dh);
	}

	/**
	 * Bounds of the drawing, relative to the icon origin, used to align the graph on the page. By
	 * default the whole icon.
	 */
	public Rectangle2D getAlignBounds() {
		return new Rectangle2D.Double(0, 0, _w, _h);
	}

	/**
	 * Point, relative to the icon origin, where the outgoing links start. By default the middle of
	 * the right side.
	 */
	public Point2D getSrcRelativePoint() {
		return new Point2D.Double(_w, _h / 2.0);
	}

	/**
	 * Point, relative to the icon origin, where the incoming links arrive. By default the middle of
	 * the left side.
	 */
	public Point2D getDstRelativePoint() {
		return new Point2D.Double(0, _h / 2.0);
	}
}
