package Petro.Doc.Blocs;

import Cvt.Appl;
import Cvt.Bloc.ToolBloc;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Petro.Doc.OToolBloc;

import Util.Graphics.AntiAliasingUtility;
import Util.IO.IndentWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Graphic of the rotating machines (OLogRotatingMachine). It is drawn with the icon of the kind of
 * the machine ({@link OLogRotatingMachine.EngineType}); a new machine gets the kind of the tool
 * that created it.
 */
public class OToolRotatingMachine extends OToolBloc
{
  /** Kind given to the machines created by this tool. */
  private OLogRotatingMachine.EngineType _engineType = OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD;

  /**
   * The kind stays ROTATING_GENERIC_STD until a constructor, setter, copy or XML read changes it.
   */
  public OToolRotatingMachine()
  {
    super();
  }

  /**
   * A null kind keeps the default, so a tool built here always has a kind to give.
   */
  public OToolRotatingMachine(final OLogRotatingMachine.EngineType engineType)
  {
    super();
    if (engineType != null)
      _engineType = engineType;
  }

  public OLogRotatingMachine.EngineType getEngineType()
  {
    return _engineType;
  }

  public void setEngineType(final OLogRotatingMachine.EngineType engineType)
  {
    _engineType = engineType;
  }

  /** The kind drawn: the one of the machine, or the one of the tool before the machine exists. */
  private OLogRotatingMachine.EngineType getDisplayedType()
  {
    final Logical log = getLogical();
    // Once a machine is linked, its own kind is drawn rather than the tool's.
    if (log instanceof OLogRotatingMachine)
      return ((OLogRotatingMachine) log).getEngineType();
    // the bloc constructor sizes the tool before the fields of this class are set
    return _engineType != null ? _engineType : OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD;
  }

  @Override
  protected ToolIcon getBlocsIcon(final ToolIcon.IconConfiguration cfg)
  {
    return OToolBloc.getIcon(getDisplayedType(), cfg);
  }

  @Override
  public void copy(final ToolGraph src)
  {
    // The base state is copied first; a source of another class leaves the kind unchanged.
    super.copy(src);
    if (src instanceof OToolRotatingMachine)
      _engineType = ((OToolRotatingMachine) src)._engineType;
  }

  @Override
  public Object clone()
  {
    final OToolRotatingMachine clone = new OToolRotatingMachine(_engineType);
    clone.copy(this);
    return clone;
  }

  @Override
  public String getXMLType()
  {
    return "bloc-rotating";
  }

  /** The machines are edited in the table of the rotating machines. */
  @Override
  public void setProperties()
  {
    final Document doc = getParentDoc();
    // A tool not placed in a document has nothing to edit.
    if (doc == null)
      return;
    final Logical log = doc.getMediator().getLogical(this);
    // Nothing is shown when no logical is linked to this tool.
    if (log != null)
      Appl.getAppl().displayLogical(log, false, true, false, false);
  }

  @Override
  protected void writeAttributXML(final IndentWriter out) throws IOException
  {
    super.writeAttributXML(out);
    out.write(" engine=\"");
    // Written as the enum constant name, which readExternalXML reads back with valueOf.
    out.write(_engineType.name());
    out.write("\"");
  }

  @Override
  public void readExternalXML(final Map attMap, final XMLHelperReader helper) throws SAXParseException
  {
    // The kind is read before the base class reads the other attributes. A missing attribute keeps
    // the current kind; an unknown name falls back to ROTATING_GENERIC_STD instead of failing the
    // load.
    final Object engine = attMap.get("engine");
    if (engine != null)
    {
      try
      {
        _engineType = OLogRotatingMachine.EngineType.valueOf(engine.toString());
      }
      catch (final IllegalArgumentException e)
      {
        _engineType = OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD;
      }
    }
    super.readExternalXML(attMap, helper);
  }

  /**
   * Icon of a kind of rotating machine: a circle with a blade (rotating machines, with a double
   * circle for the standard ones) or a rounded vessel (static equipments).
   */
  public static class MachineIcon extends ToolIcon
  {
    private static final ShapePaintConfiguration ICON_CFG = new ShapePaintConfiguration(Color.BLACK, new Color(168, 141, 123), 0, 1,
        false, ShapePaintConfiguration.ShapeEnum.ELIPSE);

    private final OLogRotatingMachine.EngineType _type;

    public MachineIcon(final OLogRotatingMachine.EngineType type)
    {
      super();
      // A null kind is drawn as the standard generic machine.
      _type = type == null ? OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD : type;
      _defaultCfg = ICON_CFG;
    }

    @Override
    public Dimension getPreferedSize()
    {
      return new Dimension(ToolBloc.WIDTH, ToolBloc.HEIGHT);
    }

    @Override
    public void paintIcon(final Component c, final Graphics2D g, final int x, final int y, final ShapePaintConfiguration cfg)
    {
      // The drawing works on a copy, so the anti-aliasing, colour and stroke set below never reach
      // the caller's graphics. The copy is released in finally.
      final Graphics2D g2d = (Graphics2D) g.create();
      try
      {
        AntiAliasingUtility.setAA(g2d, true, true);
        final Rectangle2D r = getDrawBounds(x, y);
        // This is the side of the largest square in the bounds, which keeps the circle round: a
        // 40x30 area gives a circle 30 across.
        final double s = Math.min(r.getWidth(), r.getHeight());
        final double cx = r.getCenterX();
        final double cy = r.getCenterY();
        if (_type.isRotating())
        {
          final Ellipse2D circle = new Ellipse2D.Double(cx - s / 2, cy - s / 2, s, s);
          cfg.drawAndFillShape(g2d, circle, true);
          g2d.setColor(cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK);
          // The stroke grows with the icon but is never under 1: s=50 gives 2.0, and s=20 gives
          // 0.8, raised to 1.0.
          g2d.setStroke(new BasicStroke((float) Math.max(1.0, s / 25.0)));
          // Only the standard kind gets the inner circle, with diameter s/1.3: s=26 gives 20.
          if (_type == OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD)
            g2d.draw(new Ellipse2D.Double(cx - s / 2.6, cy - s / 2.6, s / 1.3, s / 1.3));
          // L'aube : un triangle tourné vers la sortie (à droite).
          final GeneralPath blade = new GeneralPath();
          // The triangle spans from cx - s/4 to its tip at cx + s/3 on the centre line. For s=24
          // that is from cx-6 to cx+8, and 12 high.
          blade.moveTo(cx - s / 4, cy - s / 4);
          blade.lineTo(cx + s / 3, cy);
          blade.lineTo(cx - s / 4, cy + s / 4);
          blade.closePath();
          g2d.draw(blade);
        }
        else
        {
          final double w = r.getWidth() * 0.8;
          // The vessel is 80% of the width. Its arcs are as large as the full height, so its ends
          // are half circles whenever the width is at least the height.
          final RoundRectangle2D vessel = new RoundRectangle2D.Double(cx - w / 2, r.getY(), w, r.getHeight(), r.getHeight(), r.getHeight());
          cfg.drawAndFillShape(g2d, vessel, true);
        }
      }
      finally
      {
        g2d.dispose();
      }
    }
  }
}
