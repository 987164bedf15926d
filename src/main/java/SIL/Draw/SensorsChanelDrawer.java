/*
 * Draws one channel as a vertical column: a numbered ID box at the top, an optional beta
 * percentage label beside it, child drawers stacked in the middle, and the configuration text in
 * an ellipse at the bottom with an ADD action under it. setBDDVAriable binds the channel and calls
 * updateStructure, which grows the child list through ensureCapacity and assigns sons to slots.
 * updateRessources then measures the labels and positions labels and children with the graphics
 * context, and draw paints from those stored positions, so updateRessources has to run again after
 * a rebind before draw. When the channel has more sons than slots, the first
 * nbComponentToDisplay()-2 sons and the last son are shown, and the slot between them stays empty
 * and is bridged by a dashed line. Hit testing and propagation visit only the slots that match
 * real sons.
 */
package SIL.Draw;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;

import Cvt.Res.ResGreek;

import SIL.Doc.SBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentSecActuator;
import SIL.Doc.SPart;

import Util.Bean.CvtBool;
import Util.DigitsFormater;
import Util.Graphics.CvtGraphicsState;
import Util.Graphics.FontManager;
import Util.Graphics.IRecupInfo;
import Util.Graphics.UtilDrawText;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class SensorsChanelDrawer extends DefaultBDDVariableDrawer
{
	/**
	 * Fixed size forced on the channel number box.
	 */
	public static final double CHANEL_ID_WIDTH = 10;
	public static final double CHANEL_ID_HEIGHT = 18;
	/**
	 * Vertical gap between stacked children, and between the ID box and the first child in the
	 * overflow layout.
	 */
	public static final double CHANEL_SPACE_BETWEEN_SENSORS = 4;
	private static final int SENSORS_FONT_SIZE = 10;
	private static final int BETA_FONT_SIZE = 8;

	/**
	 * Shared formatter for the beta percentages shown in _betaValue.
	 */
	private static final DigitsFormater __formater = new DigitsFormater(0, 50);

	private UtilDrawText _chanelID;
	private UtilDrawText _betaValue;
	private UtilDrawText _chanelConfig;

	/**
	 * One drawer per slot; the list only grows, so it can hold more entries than the bound channel
	 * has sons, and every loop over it is also bounded by getTrueSonsCount.
	 */
	private List<BDDVariableDrawer> _sensorDrawers;

	private SChanel _chanel;

	// Variables pour n=4.
	private static final int NB_MAX_COMPONENTS = 4;

	/**
	 * Number of child slots; the overflow layout indexes slots N-2 and N-1, so an override must
	 * return at least 2.
	 */
	protected int nbComponentToDisplay()
	{
		return NB_MAX_COMPONENTS;
	}

	/**
	 * The three text areas read _chanel lazily through IRecupInfo callbacks, so they follow
	 * whatever channel is bound later.
	 */
	public SensorsChanelDrawer()
	{
		setWidth(getDefaultWidth());
		setHeight(getDefaultHeight());

		_chanelID = new UtilDrawText(new IRecupInfo()
		{
			public String getInfo(Graphics2D g)
			{
				if (_chanel == null)
				{
					return "C";
				}
				// Shows the zero-based index in the part plus one, so index 0 shows 1.
				return String.valueOf(((SChanel.ChanelID) _chanel.getProperty("chanelid")).getIdxInPart() + 1);
			}
		});
		_chanelID.setBorder(1);
		_chanelID.setXAlignment(2);
		_chanelID.setYAlignment(2);
		_chanelID.forceWidth(CHANEL_ID_WIDTH);
		_chanelID.forceHeight(CHANEL_ID_HEIGHT);
		_chanelID.setEncadreZone(false);

		_chanelConfig = new UtilDrawText(new IRecupInfo()
		{
			public String getInfo(Graphics2D g)
			{
				if (_chanel == null)
				{
					return "";
				}
				return _chanel.getFullConfiguration();
			}
		});
		_chanelConfig.setXAlignment(2);
		_chanelConfig.setYAlignment(2);
		_chanelConfig.forceWidth(45);
		_chanelConfig.forceHeight(23);
		_chanelConfig.setEncadreZone(false);

		_sensorDrawers = new ArrayList<BDDVariableDrawer>();

		// For an actuators part, shows beta1 and adds a beta2 line only when some nested component
		// is a secondary actuator; for other parts, shows one beta value. Fractions are multiplied
		// by 100 before formatting, so 0.05 becomes 5.
		_betaValue = new UtilDrawText(new IRecupInfo()
		{
			public String getInfo(Graphics2D g)
			{
				StringBuilder sb = new StringBuilder();
				if (_chanel == null)
				{
					return "";
				}
				SPart part = _chanel.getParent();
				if (part == null)
				{
					// A channel without a parent part shows an error text with its variable name.
					return "Error:" + _chanel.getVariableName();
				}
				if (part.getProperty("partid") == SPart.PartID.ACTUATORS)
				{
					sb.append(ResGreek.getString("SYMBOL_BETA_MIN"));
					sb.append(ResGreek.getString("INDICE1"));
					sb.append(" ");
					sb.append(__formater.format(_chanel.getEffectiveBeta1(false) * 100));
					sb.append("%\n");

					boolean hasSubActuators = false;
					List<? extends SLogComponent> sons = _chanel.getAllComponentsRec();
					for (SLogComponent comp : sons)
					{
						if (comp instanceof SLogComponentSecActuator)
						{
							hasSubActuators = true;
							break;
						}
					}

					if (hasSubActuators)
					{
						sb.append(ResGreek.getString("SYMBOL_BETA_MIN"));
						sb.append(ResGreek.getString("INDICE2"));
						sb.append(" ");
						sb.append(__formater.format(_chanel.getEffectiveBeta2(false) * 100));
						sb.append("%");
					}
				}
				else
				{
					sb.append(ResGreek.getString("SYMBOL_BETA_MIN"));
					sb.append(" ");
					sb.append(__formater.format(_chanel.getEffectiveBeta1(false) * 100));
					sb.append("%");
				}
				return sb.toString();
			}
		});
		_betaValue.setXAlignment(2);
		_betaValue.setYAlignment(2);
		_betaValue.setInterLine(1);
		_betaValue.setBorder(2);
		_betaValue.forceHeight(18);
		_betaValue.setEncadreZone(false);

		addAction(new AddActionDrawable("ACTION_ADD_SENSOR"));
		addAction(new ContextualActionDrawable());
	}

	/**
	 * Shrinks the font as the configuration text grows so it fits the 45-wide box: up to 5
	 * characters give 10, exactly 6 give 9, and 7 or more give 7.
	 */
	private int getConfigFont()
	{
		if (_chanel == null)
		{
			return SENSORS_FONT_SIZE;
		}
		int cfgLenght = _chanel.getFullConfiguration().length();
		if (cfgLenght <= 5)
		{
			return SENSORS_FONT_SIZE;
		}
		if (cfgLenght <= 6)
		{
			return SENSORS_FONT_SIZE - 1;
		}
		return SENSORS_FONT_SIZE - 3;
	}

	protected double getDefaultWidth()
	{
		return 45;
	}

	protected double getDefaultHeight()
	{
		return 170;
	}

	/**
	 * Adds drawers until the list covers the smaller of the son count and nbComponentToDisplay();
	 * with 6 sons and 2 existing drawers it adds 2, reaching 4. It runs before any slot indexing
	 * so get(i) stays in range.
	 */
	public void ensureCapacity()
	{
		if (_chanel == null)
		{
			return;
		}
		int sonsCount = _chanel.getTrueSonsCount();
		for (int i = _sensorDrawers.size(); (i < sonsCount) && (i < nbComponentToDisplay()); ++i)
		{
			_sensorDrawers.add(createSonDrawer());
		}

	}

	/**
	 * Builds the 25x25 drawer used for each child slot; subclasses can override it to change the
	 * child type.
	 */
	protected BDDVariableDrawer createSonDrawer()
	{
		ComponentDrawer drawer = new ComponentDrawer(10, 2);
		drawer.setWidth(25);
		drawer.setHeight(25);
		return drawer;
	}

	/**
	 * Compares by identity, so rebinding the same channel skips updateStructure; the cast means
	 * any non-null argument must be an SChanel.
	 */
	public void setBDDVAriable(SBDDVariable chanel)
	{
		if (chanel != _chanel)
		{
			_chanel = (SChanel) chanel;
			updateStructure();
		}
	}

	/**
	 * Forces the column enabled first, then rebinds each slot to a son or to null, then disables
	 * the column and its children when the channel has a boolean reference.
	 */
	public void updateStructure()
	{
		ensureCapacity();

		super.setEnable(true, true);
		if (_chanel == null)
		{
			for (BDDVariableDrawer sensorDrawer : _sensorDrawers)
			{
				sensorDrawer.setBDDVAriable(null);
				sensorDrawer.updateStructure();
			}
			return;
		}
		int nbSons = _chanel.getTrueSonsCount();
		// When all sons fit, slot i gets son i and the leftover slots are cleared.
		if (nbSons <= nbComponentToDisplay())
		{
			for (int i = 0; i < nbSons; ++i)
			{
				BDDVariableDrawer drawer = _sensorDrawers.get(i);
				drawer.setBDDVAriable(_chanel.getTrueSonAt(i));
				drawer.updateStructure();
			}
			for (int i = nbSons; i < _sensorDrawers.size(); ++i)
			{
				BDDVariableDrawer drawer = _sensorDrawers.get(i);
				drawer.setBDDVAriable(null);
				drawer.updateStructure();
			}
		}
		else
		{
			// n=4
			for (int i = 0; i < nbComponentToDisplay() - 2; ++i)
			{
				BDDVariableDrawer drawer = _sensorDrawers.get(i);
				drawer.setBDDVAriable(_chanel.getTrueSonAt(i));
				drawer.updateStructure();
			}
			// The slot before the last one stays empty (replaced by a dashed line)
			BDDVariableDrawer drawerInvisible = _sensorDrawers.get(nbComponentToDisplay() - 2);
			drawerInvisible.setBDDVAriable(null);
			drawerInvisible.updateStructure();
			// Dernier element :
			BDDVariableDrawer lastDrawer = _sensorDrawers.get(nbComponentToDisplay() - 1);
			// With 7 sons and four slots, slots 0 and 1 get sons 0 and 1, slot 2 is cleared, and
			// slot 3 gets son 6.
			lastDrawer.setBDDVAriable(_chanel.getTrueSonAt(nbSons - 1));
			lastDrawer.updateStructure();
		}

		BooleanReference ref = BooleanReferenceUtils.getBooleanReference(_chanel);
		// Passes force as false here, unlike the forced enable at the start.
		setEnable(ref == null, false);
	}

	/**
	 * Order matters: the beta width is measured before the label is placed left of center, and
	 * _chanelConfig is measured before the ADD action and the last overflow child are placed
	 * relative to it. The caller's font is restored at the end.
	 */
	public void updateRessources(Graphics2D g)
	{
		super.updateRessources(g);
		if (_chanel == null)
		{
			return;
		}
		ensureCapacity();

		Font originalFont = g.getFont();
		g.setFont(FontManager.addFont(BETA_FONT_SIZE, Font.BOLD));
		_betaValue.computeDimension(g);
		// The right edge sits 2 units left of the center line, at the top of the column.
		_betaValue.setCoord(getCenterX() - _betaValue.getWidth() - 2, getY());

		g.setFont(FontManager.addFont(10, Font.BOLD));
		_chanelID.setCoord(getCenterX() + 3, getY() + 3);
		_chanelID.computeDimension(g);

		g.setFont(FontManager.addFont(getConfigFont(), Font.BOLD));
		_chanelConfig.computeDimension(g);

		g.setFont(FontManager.addFont(10, Font.BOLD));
		// Centers the config box horizontally, with its bottom 1 unit above the column bottom.
		_chanelConfig.setCoord(getX() + (getWidth() - _chanelConfig.getWidth()) / 2, getMaxY() - _chanelConfig.getHeight() - 1);

		// Places the ADD action 7 units left of the config box center, overlapping the box's
		// bottom by 1 unit.
		getAction("ADD").setX(_chanelConfig.getCenter().getX() - 7);
		getAction("ADD").setY(_chanelConfig.getY() + _chanelConfig.getHeight() - 1);

		double sumOfSonsHeight = 0;
		int nbSons = _chanel.getTrueSonsCount();
		if (nbSons <= nbComponentToDisplay())
		{
			for (int i = 0; i < nbSons; ++i)
			{
				BDDVariableDrawer drawer = _sensorDrawers.get(i);
				sumOfSonsHeight += drawer.getHeight() + CHANEL_SPACE_BETWEEN_SENSORS;
			}
			// Centers the children vertically: height 170 and two 25-high children give a sum of
			// 58, since each term includes the 4 gap, so the first child starts at getY() + 56.
			double sensorY = getY() + (getHeight() - sumOfSonsHeight) / 2;
			for (int i = 0; i < nbSons; ++i)
			{
				BDDVariableDrawer drawer = _sensorDrawers.get(i);
				drawer.setX(getX() + (getWidth() - drawer.getWidth()) / 2);
				drawer.setY(sensorY);
				sensorY += (drawer.getHeight() + CHANEL_SPACE_BETWEEN_SENSORS);
				drawer.updateRessources(g);
			}
		}
		else
		{
			// In overflow, the leading children stack just below the ID box and the last child is
			// anchored just above the config box, leaving the gap that the dashed line fills.
			double sensorY = _chanelID.getY() + _chanelID.getHeight() + CHANEL_SPACE_BETWEEN_SENSORS;
			for (int i = 0; i < nbComponentToDisplay() - 2; ++i)
			{
				BDDVariableDrawer drawer = _sensorDrawers.get(i);
				drawer.setX(getX() + (getWidth() - drawer.getWidth()) / 2);
				drawer.setY(sensorY);
				sensorY += (drawer.getHeight() + CHANEL_SPACE_BETWEEN_SENSORS);
				drawer.updateRessources(g);
			}
			BDDVariableDrawer lastDrawer = _sensorDrawers.get(nbComponentToDisplay() - 1);
			lastDrawer.setX(getX() + (getWidth() - lastDrawer.getWidth()) / 2);
			lastDrawer.setY(_chanelConfig.getY() - lastDrawer.getHeight() - CHANEL_SPACE_BETWEEN_SENSORS);
			lastDrawer.updateRessources(g);
		}
		g.setFont(originalFont);
	}

	/**
	 * Paints nothing for an unbound channel. Ghosts skip the labels, the ADD action and the
	 * ellipse, but children and connecting lines are always painted. ADD is painted only when not
	 * printing and when actions are enabled.
	 */
	public void draw(Component comp, Graphics2D g)
	{
		if (_chanel == null)
		{
			return;
		}
		Font originalFont = g.getFont();
		g.setFont(FontManager.addFont(10, Font.BOLD));

		Color originalColor = g.getColor();
		g.setColor(Color.black);

		boolean withRef = (_chanel.getBooleanReference() != null);

		if (!isGhost())
		{
			_chanelID.draw(g);
			drawThinRect(g, _chanelID.getRectangle2D());

			if (! printGraphics(g))
			{			
				if (enableActions(false))
				{
					CvtGraphicsState state = CvtGraphicsState.saveState(g);
					getAction("ADD").paint(comp, g);
					CvtGraphicsState.restoreState(g, state);
				}
			}
			g.setFont(FontManager.addFont(getConfigFont(), Font.BOLD));
			_chanelConfig.draw(g);
			g.setFont(FontManager.addFont(10, Font.BOLD));
			// The beta label shows only when ccfactivate is on and the channel has more than one
			// son; it gets a frame when the channel has a boolean reference.
			if ( ((CvtBool) _chanel.getTrueProperty("ccfactivate")).Bool() && _chanel.getTrueSonsCount() > 1)
			{
				g.setFont(FontManager.addFont(BETA_FONT_SIZE, Font.BOLD));
				if (withRef)
				{
					drawThinRect(g, _betaValue.getRectangle2D());
				}
				_betaValue.draw(g);
				g.setFont(FontManager.addFont(10, Font.BOLD));
			}
			// The ellipse is inset by 1 unit on each side of the config box.
			drawThinEllipse(g, new Ellipse2D.Double(_chanelConfig.getX() + 1, _chanelConfig.getY() + 1, _chanelConfig.getWidth() - 2, _chanelConfig.getHeight() - 2));
		}
		int nbSons = _chanel.getTrueSonsCount();
		if (nbSons <= nbComponentToDisplay())
		{
			// Bold segments on the center line join the column top to the first child, then each
			// child's bottom to the next child's top.
			double lastComponentBottom = getY();
			for (int i = 0; i < nbSons; ++i)
			{
				BDDVariableDrawer drawer = _sensorDrawers.get(i);

				drawer.draw(comp, g);
				drawBoldLine(g, new Line2D.Double(getCenterX(), lastComponentBottom, getCenterX(), drawer.getY()));
				lastComponentBottom = drawer.getY() + drawer.getHeight();
			}
		}
		else
		{
			double lastComponentBottom = getY();
			// first components (n=4)
			for (int i = 0; i < nbComponentToDisplay() - 2; ++i)
			{
				BDDVariableDrawer drawer = _sensorDrawers.get(i);
				drawer.draw(comp, g);
				drawBoldLine(g, new Line2D.Double(getCenterX(), lastComponentBottom, getCenterX(), drawer.getY()));
				lastComponentBottom = drawer.getY() + drawer.getHeight();
			}
			// for last element (index = N-1), linked with a dashed line
			{
				BDDVariableDrawer lastDrawer = _sensorDrawers.get(nbComponentToDisplay() - 1);
				lastDrawer.draw(comp, g);
				Stroke originalStroke = g.getStroke();
				configureDashLine(g, true);
				g.draw(new Line2D.Double(getCenterX(), lastComponentBottom, getCenterX(), lastDrawer.getY()));
				g.setStroke(originalStroke);
			}
		}

		g.setFont(originalFont);
		g.setColor(originalColor);
	}

	/**
	 * Propagates only to slots that match real sons.
	 */
	public void setGhost(boolean ghost)
	{
		super.setGhost(ghost);
		if (_chanel == null)
		{
			return;
		}
		for (int i = 0; i < _chanel.getTrueSonsCount() && i < _sensorDrawers.size(); ++i)
		{
			_sensorDrawers.get(i).setGhost(ghost);
		}
	}

	/**
	 * Same bounded propagation as setGhost, passing both flags through unchanged.
	 */
	public void setEnable(boolean enable, boolean force)
	{
		super.setEnable(enable, force);
		if (_chanel == null)
		{
			return;
		}
		for (int i = 0; i < _chanel.getTrueSonsCount() && i < _sensorDrawers.size(); ++i)
		{
			_sensorDrawers.get(i).setEnable(enable, force);
		}

	}

	/**
	 * Matches the channel itself by identity, then asks each active child drawer.
	 */
	public boolean contains(SBDDVariable contain)
	{
		if (_chanel == contain)
		{
			return true;
		}
		if (_chanel == null)
		{
			return false;
		}
		for (int i = 0; i < _chanel.getTrueSonsCount() && i < _sensorDrawers.size(); ++i)
		{
			if (_sensorDrawers.get(i).contains(contain))
			{
				return true;
			}
		}
		return false;
	}

	public BDDVariableDrawer getDrawer(SBDDVariable var)
	{
		if (_chanel == var)
		{
			return this;
		}
		if (_chanel == null)
		{
			return null;
		}
		for (int i = 0; i < _chanel.getTrueSonsCount() && i < _sensorDrawers.size(); ++i)
		{
			BDDVariableDrawer drawer = _sensorDrawers.get(i).getDrawer(var);
			if (drawer != null)
			{
				return drawer;
			}
		}
		return null;
	}

	/**
	 * Returns null unless actions are enabled and the point lies in the column. Children take
	 * precedence, then hits on the ID box, the config box or an action resolve to this drawer.
	 */
	public BDDVariableDrawer getDrawer(double x, double y, boolean alloweDesabled)
	{
		if (!this.enableActions(alloweDesabled))
		{
			return null;
		}
		if (!this.contains(x, y))
		{
			return null;
		}
		if (_chanel == null)
		{
			return null;
		}
		for (int i = 0; i < _chanel.getTrueSonsCount() && i < _sensorDrawers.size(); ++i)
		{
			BDDVariableDrawer var = _sensorDrawers.get(i).getDrawer(x, y, alloweDesabled);
			if (var != null)
			{
				return var;
			}
		}
		if (_chanelID.getRectangle2D().contains(x, y))
		{
			return this;
		}
		if (_chanelConfig.getRectangle2D().contains(x, y))
		{
			return this;
		}
		if (containsAction(x, y))
		{
			return this;
		}
		return null;
	}

	/**
	 * Unlike getDrawer(x, y), this checks neither enablement nor bounds. A child hit yields the
	 * child only when the channel has no boolean reference; otherwise it yields this drawer.
	 */
	public BDDVariableDrawer getSelection(double x, double y)
	{
		if (_chanel == null)
		{
			return null;
		}
		for (int i = 0; i < _chanel.getTrueSonsCount() && i < _sensorDrawers.size(); ++i)
		{
			BDDVariableDrawer drawer = _sensorDrawers.get(i);
			BDDVariableDrawer var = drawer.getSelection(x, y);
			if (var != null)
			{
				BooleanReference ref = BooleanReferenceUtils.getBooleanReference(_chanel);
				return (ref == null) ? var : this;
			}
		}
		if (_chanelID.getRectangle2D().contains(x, y))
		{
			return this;
		}
		if (_chanelConfig.getRectangle2D().contains(x, y))
		{
			return this;
		}
		if (containsAction(x, y))
		{
			return this;
		}
		return null;
	}

	public SBDDVariable getSBDDVariable()
	{
		return _chanel;
	}

	public String toString()
	{
		return String.valueOf(_sensorDrawers);
	}

	/**
	 * Returns the field itself, including drawers for slots beyond the current son count.
	 */
	@Override
	public Collection<? extends BDDVariableDrawer> getChildren()
	{
		return _sensorDrawers;
	}
}
