/*
 * Gives document blocs their tooltip and info text, their drawing both in normal and "simul"
 * document mode, a shared icon cache, and an image zoom that is saved to and read from XML. Both
 * getInfo and doDraw look up the bloc's logical object through the document mediator. In simul
 * mode they also fetch per-class simulation data from the PetroManager's simulator. In the tooltip
 * text this data becomes state, condition and loss lines. In the drawing it becomes background
 * colors, a border color and overlay symbols. The zoom scales every image size this class reports,
 * so image placement follows it.
 */
package Petro.Doc;

import Cvt.Bloc.ToolBloc;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Images.DocImage;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Res.Icon.PlugIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Petro.Res.Blocs.Misc.Wrench;
import Petro.Res.ResPetro;
import Petro.Simul.Data.SimDataOComponentWithAttributs;
import Petro.Simul.Data.SimDataOComponentWithConditionsToRepear;
import Petro.Simul.Data.SimDataOComponentWithConditionsToRun;
import Petro.Simul.Data.SimDataOComponentWithContributionToLoss;
import Petro.Simul.Data.SimDataOComponentWithUtilities;
import Petro.Simul.OSimulator;

import Util.Bean.CvtNumber;
import Util.DigitsFormater;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Txt.TextWrapper;
import Util.Xml.HtmlTableUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

public abstract class OToolBloc extends ToolBloc
{
  /**
   * Scale factor applied to the base image size, set to 1.0 by initialize and kept across copy and
   * XML round trips.
   */
  protected double        _imageZoom;
  public  static final int FLAG_BACKGROUND_COLOR = 8;

  public static final Color KO_COLOR = Color.RED;

  /**
   * Calling initialize here means a new bloc always starts with a zoom of 1.0 before any XML is
   * read.
   */
  public OToolBloc() {initialize();}

  @Override
  public void copy(final ToolGraph src){
    super.copy(src);
    // The cast assumes copy is only ever given another OToolBloc.
    final OToolBloc Src = (OToolBloc)src;
    _imageZoom = Src._imageZoom;
  }

  @Override
  public void initialize(){
    super.initialize();
    _imageZoom = 1.0;
  }

  @Override
  public String getInfo(final Graphics2D g){
    return getInfo(false);
  }

  @Override
  public String getToolTip(final MouseEvent e){
    return getInfo(true);
  }

  /**
   * Builds newline-separated lines, each gated by a view-or-tooltip option, in this order: ID
   * (tooltip only), exported name, description, then simulation lines in simul mode. A missing
   * parent document or missing logical object yields "".
   */
  public String getInfo(final boolean forToolTip)
  {
    if(m_ParentDoc == null)
      return "";
    final StringBuffer sb = new StringBuffer(64);
    final Mediator mediator = getParentDoc().getMediator();
    final OLogBloc log = (OLogBloc)mediator.getLogical(this);
    if(log == null)
      return "";
    // The ID line is only ever added for tooltips, even when the option enables it for the view.
    if(forToolTip && ((ViewOrToolTipOption)getOption("Bloc", "Id")).getValue(forToolTip))
    {
      final String key = log.getProperty("ID").toString();
      if(key.length() > 0)
      {
        sb.append(key);
        sb.append("\n");
      }
    }
    if(((ViewOrToolTipOption)getOption("Bloc", "Name")).getValue(forToolTip))
    {
      final String  key = log.getExport();
      if(key.length() > 0)
      {
        // Only the on-canvas text is shortened; tooltips always show the full name.
        if(!forToolTip && isOption("Bloc", "LimitedCharactersActivate"))
        {
          // These option values are stored as Long, so they are narrowed to int before TextWrapper
          // truncates the name with "...".
          final int nbFirst = ((Long)getOption("Bloc", "LimitedCharactersNbFirst")).intValue();
          final int nbLast  = ((Long)getOption("Bloc", "LimitedCharactersNbLast" )).intValue();
          sb.append(TextWrapper.wrap(key, nbFirst, nbLast, "..."));
          sb.append("\n");
        }
        else
        {
          sb.append(key);
          sb.append("\n");
        }
      }
    }
    if(((ViewOrToolTipOption)getOption("Bloc", "Desc")).getValue(forToolTip))
    {
      final String key = log.getProperty("Desc").toString();
      if(key.length() > 0)
      {
        sb.append(key);
        sb.append("\n");
      }
    }
    // Simulation lines need both simul mode and an existing simulator; otherwise only the static
    // lines appear.
    final boolean simulMode = "simul".equals(m_ParentDoc.getDocMode());
    if(simulMode)
    {
      final PetroManager mng = (PetroManager)m_ParentDoc.getLogicalManager();
      final OSimulator sim = mng.getSimulator();
      if(sim != null)
        getInfoSimulation(sb, forToolTip, sim, log);
    }

    // Swing renders the tooltip as HTML, so each "\n" becomes "<br>". This also lets the loss
    // table HTML added in getInfoSimulation display as a table.
    if(forToolTip)
    {
      final String ret = sb.toString();
      final StringBuffer sbTooltip = new StringBuffer();
      sbTooltip.append("<html>");
      sbTooltip.append(ret.replace("\n", "<br>"));
      sbTooltip.append("</html>");
      return sbTooltip.toString();
    }
    return sb.toString();
  }

  /**
   * Appends simulation values only for tooltips. Each block applies when the logical object
   * implements the matching interface and reads that interface's data from the simulator. A line
   * is added only when the data reports the value as present and, for most lines, when its
   * SimuDisplay option is on.
   */
  public void getInfoSimulation(final StringBuffer sb, final boolean forToolTip, final OSimulator sim, final OLogBloc log)
  {
    if(forToolTip)
    {
      // One number format, taken from the Digits option, is shared by the Ak, Pk, Nk and loss
      // values below.
      DigitsFormater format = (DigitsFormater)getOption("Digits", "Format");
      //sim simple
      if(log instanceof OComponentWithAttributs)
      {
        final SimDataOComponentWithAttributs data = sim.getSimData(log, SimDataOComponentWithAttributs.class);
        //etat
        if(isOption("SimuDisplay", "simState") && data.hasState())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_STATE"));
          sb.append(" : ");
          // A present but null state prints "?" instead of a description.
          sb.append(data.getComponentState() == null ? "?" : data.getComponentState().getDesc());
          sb.append("\n");
        }
        //ak
        if(isOption("SimuDisplay", "simAk") && data.hasAk())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_AK"));
          sb.append(" : ");
          sb.append(format.format(data.getAk()));
          sb.append("\n");
        }
        //pk
        if(isOption("SimuDisplay", "simPk") && data.hasPk())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_PK"));
          sb.append(" : ");
          sb.append(format.format(data.getPk()));
          sb.append("\n");
        }
        //nk
        if(isOption("SimuDisplay", "simNk") && data.hasNk())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_NK"));
          sb.append(" : ");
          sb.append(format.format(data.getNk()));
          sb.append("\n");
        }
      }
      if(log instanceof OComponentWithConditionsToRun)
      {
        final SimDataOComponentWithConditionsToRun data = sim.getSimData(log, SimDataOComponentWithConditionsToRun.class);
        if(isOption("SimuDisplay", "simCondToStart") && data.hasConditionToStart())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_CONDTOSTART"));
          sb.append(" : ");
          sb.append(data.getConditionToStart() ? "true" : "false");
          sb.append("\n");
        }
        if(isOption("SimuDisplay", "simCondToStop") && data.hasConditionToStop())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_CONDTOSTOP"));
          sb.append(" : ");
          sb.append(data.getConditionToStop() ? "true" : "false");
          sb.append("\n");
        }
      }
      if(log instanceof OComponentWithConditionsToRepair)
      {
        final SimDataOComponentWithConditionsToRepear data = sim.getSimData(log, SimDataOComponentWithConditionsToRepear.class);
        // Unlike the other blocks, these repair-condition lines are not gated by any SimuDisplay
        // option.
        if(data.hasConditionToRepearFTS())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_CONDTOREPEAR_FTS"));
          sb.append(" : ");
          sb.append(data.getConditionToRepearFTS() ? "true" : "false");
          sb.append("\n");
        }
        if(data.hasConditionToRepearD())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_CONDTOREPEARD"));
          sb.append(" : ");
          sb.append(data.getConditionToRepearD() ? "true" : "false");
          sb.append("\n");
        }

        if(data.hasConditionToRepearC())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_CONDTOREPEARC"));
          sb.append(" : ");
          sb.append(data.getConditionToRepearC() ? "true" : "false");
          sb.append("\n");
        }
        if(data.hasConditionToRepearA())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_CONDTOREPEARA"));
          sb.append(" : ");
          sb.append(data.getConditionToRepearA() ? "true" : "false");
          sb.append("\n");
        }
      }

      if(log instanceof OComponentWithUtilities)
      {
        final SimDataOComponentWithUtilities data = sim.getSimData(log, SimDataOComponentWithUtilities.class);
        if(isOption("SimuDisplay", "simCondUtils") && data.hasConditionUtilitiesK())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_CONDUTILITIES"));
          sb.append(" : ");
          sb.append(data.getConditionUtilitiesK() ? "true" : "false");
          sb.append("\n");
        }

        //partiel
        if(data.hasConditionUtilitiesP())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_CONDUTILITIES"));
          sb.append(" (P) : ");
          sb.append(data.getConditionUtilitiesP() ? "true" : "false");
          sb.append("\n");
        }
        if(data.hasDuc())
        {
          sb.append(ResPetro.getString("DLG_SIMUL_CONDUTILITIES"));
          sb.append(" (Duc) : ");
          sb.append(data.getDuc() ? "true" : "false");
          sb.append("\n");
        }
      }
      if(log instanceof OComponentWithContributionToLoss)
      {
        if(isOption("Moca", "ContribToLossEnable"))
        {
          final SimDataOComponentWithContributionToLoss data = sim.getSimData(log, SimDataOComponentWithContributionToLoss.class);
          if(data.hasCurrentLoss() && sim.getPetroDoc().getLogicalManager().size(93) > 0)
          {
            //traitement des tables
            DigitsFormater dfPercent = DigitsFormater.getPercentDFPrecision();
            final CvtDefaultTableModel model = new CvtDefaultTableModel();
            List<CvtNumber> tabContribNb = data.getContribNb();
            //colonne instant
            List<CvtNumber> tabCurrentLoss = data.getCurrentLoss();
            //colonne total
            List<CvtNumber> tabLoss = data.getGlobalLoss();
            //pour recalcul prct contrib
            List<CvtNumber> tabTotalCurrentLoss = data.getGlobalTotalCurrentLoss();

            List<Logical>  contribs = new ArrayList<>();
            List<String> tabFormatedContrib = new ArrayList<>();
            List<String> tabFormatedGlobal  = new ArrayList<>();
            // Rows follow tabContribNb. The other lists are read at the same index, so they must
            // be at least as long.
            for(int i = 0; i < tabContribNb.size(); i++)
            {
              final Logical contrib = sim.getPetroDoc().getLogicalManager().get(93, i);
              contribs.add(contrib);

              final double contribNb = tabContribNb.get(i).Float();
              final double loss      = tabLoss.get(i).Float();
              //calcul du global
              tabFormatedGlobal.add(format.format(loss));

              //si non contributeur -> ne figure pas dans le calcul
              if(contribNb > 0)
              {
                //calcul des instants
                final double currentLoss      = tabCurrentLoss.get(i).Float();
                final double totalCurrentLoss = tabTotalCurrentLoss.get(i).Float();
                //calcul de la valeur
                final double value = totalCurrentLoss  > 0 ?  loss*currentLoss/totalCurrentLoss : 0;
                //calcul du %
                final double prct  = totalCurrentLoss  > 0 ? 100*currentLoss/totalCurrentLoss : 0;
                tabFormatedContrib.add(format.format(value) + " (" + dfPercent.formatValue(prct) + "%)");
              }
              else
              {
                // Rows with contribNb of 0 or less show a centered dash, because the table is
                // HTML.
                tabFormatedContrib.add("<center>-</center>");
              }
            }

            // The three columns share row positions: target logical object, instant share, and
            // total loss.
            model.addColumn(ResPetro.getString("DLG_SIMUL_CONTRIB_TARGETS"), contribs);
            model.addColumn(ResPetro.getString("DLG_SIMUL_CONTRIB_INSTANT"), tabFormatedContrib);
            model.addColumn(ResPetro.getString("DLG_SIMUL_CONTRIB_TOTAL"  ), tabFormatedGlobal);
            //generation
            final String htmlCode = HtmlTableUtilities.toHtmlTable(model, false);
            //ajout
            sb.append("\n");
            sb.append(htmlCode);
            sb.append("\n");
          }
        }
      }
    }
  }

  /**
   * Static cache keyed by bloc type and then by icon configuration, shared by all blocs, so each
   * pair creates and configures its icon once.
   */
  private static Map<BlocTypeWithIcon, Map<ToolIcon.IconConfiguration, ToolIcon>> iconMap = new HashMap<>();

  /**
   * Returns the cached icon, or creates one through type.createIcon, configures it and stores it.
   * A new inner map is put into iconMap only after the icon is in it.
   */
  public static ToolIcon getIcon(final BlocTypeWithIcon type, final ToolIcon.IconConfiguration cfg) {
    Map<ToolIcon.IconConfiguration, ToolIcon> map;
    boolean newMap = false;
    if ((map = iconMap.get(type)) == null) {
      map = new HashMap<>();
      newMap = true;
    }
    ToolIcon icon;
    if ((icon = map.get(cfg)) == null) {
      icon = type.createIcon();
      icon.configure(cfg);
      map.put(cfg, icon);
    }
    if (newMap) iconMap.put(type, map);
    return icon;
  }

  @Override
  protected ToolIcon getBlocsIcon(final ToolIcon.IconConfiguration cfg){return null;}

  @Override
  protected void  doDraw(final Graphics2D g, final Logical log, final DrawingInfos drawingInfo)
  {
    final PetroDoc doc = (PetroDoc)m_ParentDoc;
    final boolean simulMode = "simul".equals(doc.getDocMode());
    if(simulMode)
    {
      PetroManager mng = (PetroManager)doc.getLogicalManager();
      OSimulator sim = mng.getSimulator();

      if(sim != null)
      {
        drawForSimul(g, log, sim, drawingInfo);
        return;
      }
    }

    if(getDocImageToDisplay() != null)
    {
      // Centers the zoomed image horizontally on the alignment bounds; the top edge stays at _y.
      double cx = m_alignBounds.getCenterX() - getImageWidth()/2d;
      double cy = _y;
      g.drawImage(getBufferedImg(), null, (int)cx, (int)cy);
    }
    else
    {
      ToolIcon icon = getBlocsIcon(ToolIcon.IconConfiguration.TOOLGRAPH);
      icon.paintIcon(getView(), g, (int)_x, (int)_y, getShapePaintCfg(0));
    }
    drawInfo(g);
  }

  protected void drawForSimul(final Graphics2D g, final Logical log, final OSimulator sim, final DrawingInfos drawingInfo)
  {
    drawBlocForSimul(g, log, sim, this, getBlocsIcon(ToolIcon.IconConfiguration.TOOLGRAPH), drawingInfo);
    drawInfo(g);
  }

  /**
   * Colors a node from simulation state. The current state's color becomes the background. The
   * real state's color becomes the border only when the real state is DegradedFailure and the
   * current state is not. The node is then marked with a wrench for Reperation and with at most
   * one warning symbol at its top-right.
   */
  public static void drawBlocForSimul(final Graphics2D g, final Logical log, final OSimulator sim, final ToolNode tg, final ToolIcon icon, final DrawingInfos drawingInfo)
  {
    ShapePaintConfiguration shapeCfg  = tg.getShapePaintCfg(0);
    //var base
    Color                 bgColor        = shapeCfg.getBackgroundColor();
    Color                 simulStateColor = null;
    Color                 lineColor       = shapeCfg.getBorderColor();
    OComponentWithAttributs.ComponentState state     = null;
    OComponentWithAttributs.ComponentState realState = null;

    //etat simul
    if(log instanceof OComponentWithAttributs)
    {
      //sim
      final SimDataOComponentWithAttributs data = sim.getSimData(log, SimDataOComponentWithAttributs.class);

      //etat actuel
      if(data.hasState())
      {
        state = data.getComponentState();
        if(state != null)
        {
          simulStateColor = state.getColor();
        }
      }
      //etat reel
      if(data.hasRealState())
      {
        realState = data.getComponentRealState();
        if(realState != null)
        {
          Color stateColor = realState.getColor();
          if(stateColor != null)
            lineColor = realState.getColor();
        }
      }
    }

    final DocImage  img             = tg.getDocImageToDisplay();
    final Rectangle2D alignBounds   = tg.getAlignBounds();
    if(img == null && icon != null)
    {
      // Works on a clone so the node's own paint configuration is left unchanged by the state
      // colors.
      shapeCfg = tg.getShapePaintCfg(0).clone();
      if(realState != null && state != null && realState.equals(OComponentWithAttributs.ComponentState.DegradedFailure) && !state.equals(OComponentWithAttributs.ComponentState.DegradedFailure))
      {
        shapeCfg.setBorderColor(lineColor);
      }
      shapeCfg.setBackgroundColor( simulStateColor!=null ? simulStateColor : bgColor);
      // Falls back to the normal background color when the state has no color.
      icon.paintIcon(null, g, (int)tg.getX(), (int)tg.getY(), shapeCfg);
    }
    else
    {
      double cx = alignBounds.getCenterX();
      double cy = tg.getY();
      Color oldColor = g.getColor();
      final Color insetColor = simulStateColor;
      //fond d'etat
      if(insetColor != null)
      {
        g.setColor(insetColor);
        int marge = 3;
        // Fills a rectangle 3 pixels larger than the alignment bounds on every side, so the state
        // color shows as a frame around the drawing.
        g.fill(new Rectangle2D.Double(alignBounds.getX()-marge, alignBounds.getY()-marge, alignBounds.getWidth()+marge*2, alignBounds.getHeight()+marge*2));
      }
      //pas d'image -> icone
      if(img == null)
      {
        // Without an image the node draws itself over the frame and the method returns, so the
        // wrench and the warning symbols are not painted in this case.
        tg.doDraw(g, drawingInfo);
        return;
      }
      cx -= tg.getImageWidth()/2d;

      g.drawImage(tg.getBufferedImg(), null, (int)cx, (int)cy);
      if(insetColor != null)
      {
        // Overlays the image with the state color at alpha 125 of 255, tinting it while it stays
        // visible.
        g.setColor(new Color(insetColor.getRed(), insetColor.getGreen(), insetColor.getBlue(), 125));

        g.fill(new Rectangle2D.Double(cx-1, cy-1, tg.getImageWidth()+2, tg.getImageHeight()+2));
      }
      g.setColor(oldColor);
    }
    if(state == OComponentWithAttributs.ComponentState.Reperation)
    {
      Wrench.paint(g, alignBounds, Color.RED);
    }
    //icone additionnelle
    boolean iconAlreadyAdded = false;

    if(log instanceof OComponentWithUtilities)
    {
      //sim
      final SimDataOComponentWithUtilities data = sim.getSimData(log, SimDataOComponentWithUtilities.class);
      // The plug is shown only when the utilities condition is present and false.
      if(data.hasConditionUtilitiesK() && !data.getConditionUtilitiesK())
      {
        PlugIcon.drawSymbol(g, new Rectangle2D.Double(alignBounds.getMaxX() - 12D, tg.getY(), 12D, 16D), Color.RED, Color.BLACK);
        iconAlreadyAdded = true;
      }
    }

    if(!iconAlreadyAdded && log instanceof OComponentWithConditionsToRun)
    {
      //sim
      final SimDataOComponentWithConditionsToRun data = sim.getSimData(log, SimDataOComponentWithConditionsToRun.class);
      // An orange circle at the top-right marks a start condition that is present but false.
      if(data.hasConditionToStart() && !data.getConditionToStart())
      {
        Ellipse2D circle = new Ellipse2D.Double(alignBounds.getMaxX() - 12D, tg.getY(), 12D, 12D);
        g.setColor(Color.ORANGE);
        g.fill(circle);
        g.setColor(Color.BLACK);
        g.draw(circle);
      }
    }
  }

  public double getImageZoom()
  {
    return _imageZoom;
  }

  public void setImageZoom(final double zoom)
  {
    _imageZoom = zoom;
  }

  @Override
  public int getImageWidth()
  {
    // Truncates after scaling; for example, zoom 1.5 on a base width of 101 gives 151.
    return (int)(_imageZoom * super.getImageWidth());
  }

  @Override
  public int getImageHeight()
  {
    return (int)(_imageZoom * super.getImageHeight());
  }

  @Override
  protected void writeAttributXML(final IndentWriter out) throws IOException
  {
    super.writeAttributXML(out);
    // Written as the imgzoom attribute, which readExternalXML reads back.
    out.write(" imgzoom=\"");
    out.write(String.valueOf(_imageZoom));
    out.write("\"");
  }

  @Override
  public void  readExternalXML(final Map attMap, final XMLHelperReader helper) throws SAXParseException
  {
    // The zoom is read before super.readExternalXML processes the other attributes.
    String zoomStr = (String)attMap.get("imgzoom");
    if(zoomStr != null)
    {
      try{
        _imageZoom = Double.parseDouble(attMap.get("imgzoom").toString());
      }catch(Exception e){
        // An unparsable value is logged with the parser location and the current zoom is kept, 1.0
        // on a fresh bloc.
        Loggeur.log(Loggeur.SEVERE, helper.getLocator()+" : Invalid image zoom :"+zoomStr);
      }
    }
    super.readExternalXML(attMap, helper);
  }
}
