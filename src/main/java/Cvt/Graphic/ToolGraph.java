package Cvt.Graphic;

import Cvt.Appl;
import Cvt.Arbo.CvtTreeNode;
import Cvt.Cmd.CmdCreateGraph;
import Cvt.Cmd.CmdGraphicsTranslate;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Res.ResCvt;
import Cvt.Script.ScriptContext;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.View;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtCloneable;
import Util.Bean.CvtCloneableUtils;
import Util.Bean.CvtLong;
import Util.CvtDesktop;
import Util.Event.CvtEvent;
import Util.Graphics.AntiAliasingUtility;
import Util.Graphics.DummyGraphics2D;
import Util.Graphics.IRecupInfo;
import Util.Graphics.ProxyPrintGraphics2D;
import Util.Graphics.TextPaintConfiguration;
import Util.Graphics.UtilDrawText;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

import org.xml.sax.SAXParseException;

/**
 * This class is the superclass of all graphical representation in CVTool(R).
 * <p>
 * This class has a generic interface for external use and for internal purpose it splits steps
 * subclass have to implement:
 * <ul>
 * <li>initialize phase {@link #initialize()}</li>
 * <li>
 * XML save {@link #getXMLType()}, {@link #writeAttributXML(IndentWriter)} and
 * {@link #writeContentXML(IndentWriter)}</li>
 * <li>
 * Draw {@link #doDraw(Graphics2D, DrawingInfos)}</li>
 * <li>
 * Intersection {@link #intersect(Rectangle)}</li>
 * <li>
 * Translation {@link #translate(double, double, boolean)}</li>
 * </ul>
 */
public abstract class ToolGraph implements IRecupInfo, CvtCloneable, CvtTreeNode {
  public static final int RectSelect = -2;

  public static final int NoSelect = -1;

  public static final int Selected = 1;

  protected static final int NODE_WIDTH_HEAT_POINT_NO_POINT = 1;

  protected static final int NODE_WIDTH_HEAT_POINT = 4;

  protected static final int NODE_WIDTH_HEAT_POINT_RESIZABLE = 8;

  /**
   * The current parent page
   */
  protected Page m_ParentPage = null;

  /**
   * All the appartenance classes should use the same document !
   */
  protected Document m_ParentDoc;

  /**
   * Creation identifier
   */
  private CvtLong _createIdx = null;

  /**
   * This rectangle helps to define the point where is the best align of this figure on an other
   * figure.
   */
  protected final Rectangle2D m_alignBounds = new Rectangle2D.Double();

  /**
   * To know if this figure has been selected
   */
  private boolean m_Select = false;

  /**
   * Indice of the document options last applied to this figure.
   */
  protected long m_indiceOption = -1;

  /**
   * Util class to handle information box for this figure.
   */
  protected UtilDrawText _drawTxt;

  /**
   * The previous x-coordinate on mouse clic to compute differential movement on mouse drag
   */
  protected int oldDx = 0;

  /**
   * The previous y-coordinate on mouse clic to compute differential movement on mouse drag
   */
  protected int oldDy = 0;

  /**
   * This graph flag : used for many semantic things
   */
  protected long _flag = 0;

  /* ********************* Initialization ********************* */

  /**
   * An anchor is a graph which can't be moved graphically at all (outside translation)
   */
  protected boolean _isAnchor = false;

  /**
   * Basic constructor from scratch
   */
  protected ToolGraph() {
    m_ParentDoc = null;
    _createIdx = null;
    m_Select = false;
    m_indiceOption = -1;
    _drawTxt = new UtilDrawText(this);
  }

  /**
   * Basic copy mechanism as a method (please call it). This sets up the options indice.
   * 
   * @see #clone()
   */
  public void copy(final ToolGraph src) {
    // Parent page and document are shared, not copied, so the copy belongs to the same page and
    // document as the source.
    m_ParentPage = src.m_ParentPage;
    m_ParentDoc = src.m_ParentDoc;
    m_indiceOption = src.m_indiceOption;
    m_Select = src.m_Select;
    _isAnchor = src._isAnchor;
    m_alignBounds.setRect(src.m_alignBounds);
    _drawTxt.copy(src._drawTxt);
    // The maps are cloned so the copy and the source do not share changes; with null the copy also
    // falls back to default configurations.
    _fontMap = src._fontMap == null ? null : CvtCloneableUtils.clone(src._fontMap);
    _shapePaintMap = src._shapePaintMap == null ? null : CvtCloneableUtils.clone(src._shapePaintMap);
  }

  /**
   * Identity based hash code.
   */
  @Override
  final public int hashCode() {
    // Hash code and equality are final and identity based, so two graphs with the same content
    // stay separate in maps and sets.
    return super.hashCode();
  }

  /**
   * Identity based equality.
   */
  @Override
  final public boolean equals(final Object obj) {
    return super.equals(obj);
  }

  /**
   * Compute if this graph is correct. Subclasses may override this method and must be sure to call
   * their super-class before any other state for this method.
   * 
   * @return <code>true</code> if this graph can be considered correct
   */
  public boolean isCorrect(final GRIFMessages mess, final OptionsToolsInterface opts) {
    return true;
  }

  /* ********************* XML SAVE part ********************* */
  public final void writeExternalXML(final IndentWriter out) throws IOException {
    out.write("<");
    out.write(getXMLKey());
    writeAttributXML(out);
    out.write(">");
    out.addIndent(1);
    writeContentXML(out);
    out.addIndent(-1);
    out.write("</");
    out.write(getXMLKey());
    out.write(">");
  }

  protected final String getXMLKey() {
    return "grf";
  }

  protected abstract String getXMLType();

  protected void writeAttributXML(final IndentWriter out) throws IOException {
    out.write(" id=\"");
    out.write(String.valueOf(getCreateIdx()));
    out.write("\" idx=\"");
    // The idx attribute is the graph's position in its page, so a parent page must be set before
    // saving.
    out.write(String.valueOf(getParentPage().indexOf(this)));
    out.write("\" t=\"");
    out.write(getXMLType());
    out.write("\"");
  }

  /**
   * Save all the custom fonts and shape configurations.
   */
  protected void writeContentXML(final IndentWriter out) throws IOException {
    if (_fontMap != null) {
      final Set<Map.Entry<Integer, TextPaintConfiguration>> entries = _fontMap.entrySet();
      for (final Map.Entry<Integer, TextPaintConfiguration> entry : entries) {
        out.write("\n");
        entry.getValue().writeXML(out, entry.getKey().intValue());
      }
    }
    if (_shapePaintMap != null) {
      final Set<Map.Entry<Integer, ShapePaintConfiguration>> entries = _shapePaintMap.entrySet();
      for (final Map.Entry<Integer, ShapePaintConfiguration> entry : entries) {
        out.write("\n");
        entry.getValue().writeExternalXML(out, entry.getKey().intValue());
      }
    }
  }

  public void readExternalXML(final Map map, final XMLHelperReader helper) throws SAXParseException {
    // When the file is appended to an open document, saved ids could clash with existing ones, so
    // a fresh index is taken from the graphic manager.
    if (helper.appendDoc()) {
      _createIdx = new CvtLong(helper.getDoc().getGraphicManager().nextIdx());
    } else {
      _createIdx = new CvtLong(helper.getLongAttribut(map, "id").longValue());
    }
    // _createIdx is set before setParentDoc, so setParentDoc keeps it and does not draw a new
    // index.
    setParentDoc(helper.getDoc());
    final Page curPage = helper.getCurPage();
    setParentPage(curPage);
    // A graph is placed in its page only when the starting state is 0; with no idx attribute it is
    // appended, otherwise it is stored at that index.
    if (helper.getStartingState() == 0) {
      final Object oidx = map.get("idx");
      if (oidx == null) {
        curPage.add(this);
      } else {
        final long idx = helper.getLongAttribut(map, "idx");
        curPage.set((int) idx, this);
      }
    }
  }

  /* ********************* Drawing part ********************* */

  /**
   * Get image of this tool-graph, restrained to its bounds. The zoom value specify ratio between
   * this graph drawing and the returned image.
   */
  public BufferedImage getImage(final double zoom) {
    // compute image bounds and create image
    final Rectangle2D clip = getBounds(true);
    // The image size is rounded down to whole pixels. Example: bounds 120.7 x 40.2 at zoom 2 give
    // a 241 x 80 image.
    final BufferedImage image = new BufferedImage((int) (clip.getWidth() * zoom), (int) (clip.getHeight() * zoom), BufferedImage.TYPE_INT_RGB);
    // prepare graphics to look like namely a canvas
    final Graphics2D g2D = new ProxyPrintGraphics2D(image.createGraphics(), null);
    AntiAliasingUtility.setAA(g2D, true, true);
    // The scale is set before the fill and translate, so both use graph units; the translate moves
    // the graph's top left corner to the image origin.
    g2D.scale(zoom, zoom);
    g2D.setColor(Color.white);
    g2D.fill(new Rectangle2D.Double(0, 0, clip.getWidth(), clip.getHeight()));
    g2D.translate(-clip.getX(), -clip.getY());
    // draw
    final DrawingInfos infos = new DrawingInfos();
    infos.setOriginalPage(m_ParentPage);
    // Selection marks are left out so the image shows the graph as it would be printed.
    infos.setDrawSelectionBounds(false);
    draw(g2D, infos);
    return image;
  }

  /**
   * Get image of this graph restricted to a specified width. The zoom is
   * <code>width / bounds.getWidth()</code>.
   */
  public BufferedImage getImageWithWidth(final double width) {
    // Example: width 300 with bounds 150 wide gives zoom 2. The zoom uses bounds without info but
    // getImage sizes the image with info, so the image can be wider than width.
    final double zoom = width / getBounds(false).getWidth();
    return getImage(zoom);
  }

  /**
   * Every time we draw anything in graphics context, we should make sure that the graphics is the
   * one displayed on the screen. For example, if exporting a page on PNG, we could be tempted to
   * use the graphics context to compute text bounds. It is a bad idea, because we could receive
   * graphics for "exporting", with a higher resolution than the real one. Here's the rules of th
   * Java2D thumb:
   * <ul>
   * <li><code>g instanceof PrintGraphics</code>if exporting or printing</li>
   * <li><code>g instanceof Graphics2D and g not instanceof PrintGraphics</code>if displaying on
   * screen</li>
   * <li><code>g instanceof Graphics but g not instanceof Graphics2D</code> : Oouepsss, not possible
   * in Java2D (unless if very very old Java version 1.0...)</li>
   * </ul>
   * This method is only here for controlling the options when we are on screen drawing. So every
   * PrintGraphics is skipped.
   * 
   * @param g
   *          is the graphics current graphics parameter.
   */
  public void VerifyOptions(final Graphics2D g) {
    // Printing or export graphics skip the check, so option changes are only picked up while
    // drawing on screen.
    if (g instanceof PrintGraphics || m_ParentDoc == null) {
      return;
    }
    final long indiceDoc = m_ParentDoc.getDocOptions().getIndice();
    // The document option indice changes whenever the options change, so comparing it with the
    // last value applied tells whether resources must be rebuilt.
    if (m_indiceOption != indiceDoc) {
      m_indiceOption = indiceDoc;
      actionOnOptionsChange(indiceDoc);
      updateRessources(null);
    }
  }

  protected void actionOnOptionsChange(final long newIndice) {
    // intentionally empty
  }

  /**
   * Set indice options for this graph
   */
  public void setIndiceOption(final long indiceOptionDoc) {
    m_indiceOption = indiceOptionDoc;
  }

  /**
   * Get options for this doc
   */
  public Object getOption(final String type, final String key) {
    return m_ParentDoc.getDocOptions().getProperty(type, key);
  }

  /**
   * Test if this option is true in the document options.
   */
  public boolean isOption(final String type, final String key) {
    return m_ParentDoc.getDocOptions().isProperty(type, key);
  }

  /**
   * Test if this option is true for view or tooltip. This method is used for
   * {@link ViewOrToolTipOption}.
   */
  public boolean isOption(final String type, final String key, final boolean forToolTip) {
    // The option must be a ViewOrToolTipOption, or the cast fails; a missing option counts as
    // false.
    final ViewOrToolTipOption opt = (ViewOrToolTipOption) getOption(type, key);
    if (opt != null) {
      return opt.getValue(forToolTip);
    }
    return false;
  }

  /**
   * Get view on this graph, if <code>null</code> the current document does not display this page
   * on the view.
   */
  public View getView() {
    // A view is returned only when this graph's page is the document's current page and that
    // document is the one shown by the application.
    final Document doc = getParentDoc();
    if (doc == null) {
      return null;
    }
    if (doc.getCurrentPage() != getParentPage()) {
      return null;
    }
    final Appl appl = doc.getAppl();
    if (appl.getDocument() != doc) {
      return null;
    }
    return appl.getView();
  }

  protected Color getViewBackGround() {
    final Appl appl = Appl.getAppl();
    if (appl != null) {
      final View view = appl.getView();
      if (view != null) {
        return view.getBackground();
      }
    }
    return Color.WHITE;
  }

  /* ********************* Accessors ********************* */
  public Page getParentPage() {
    return m_ParentPage;
  }

  public void setParentPage(final Page page) {
    m_ParentPage = page;
  }

  public Document getParentDoc() {
    return m_ParentDoc;
  }

  public void setParentDoc(final Document doc) {
    m_ParentDoc = doc;
    // A create index is drawn only once, the first time a document is set; later document changes
    // keep it.
    if (_createIdx == null) {
      assert doc != null;
      final CvtLong newCreateIdx = new CvtLong(doc.getGraphicManager().nextIdx());
      _createIdx = newCreateIdx;
    }
  }

  protected ScriptContext getScriptContext() {
    final ScriptContext context = new ScriptContext();
    context.setPage(getParentPage());
    context.setDoc(getParentDoc());
    return context;
  }

  protected Logical getLogical() {
    final Document doc = getParentDoc();
    if (doc == null) {
      return null;
    }
    final Mediator mediator = doc.getMediator();
    return mediator.getLogical(this);
  }

  /**
   * Get create index for this graph, or -1 if no index has been set yet.
   */
  public long getCreateIdx() {
    if (_createIdx == null) {
      return -1L;
    }
    return _createIdx.Long();
  }

  public void setCreateIdx(final long createIdx) {
    _createIdx = new CvtLong(createIdx);
  }

  /**
   * Searching if this graphic is currently selected.
   */
  public boolean isSelected() {
    return m_Select;
  }

  /**
   * Setting select state for this graphic.
   */
  protected void setSelected(final boolean select) {
    m_Select = select;
  }

  /**
   * Return the drawtext handled by this {@link ToolGraph}.
   */
  public UtilDrawText getDrawTxt() {
    return _drawTxt;
  }

  public int getPreferedTxtBorder() {
    return 1;
  }

  public final Rectangle2D getAlignBounds() {
    return m_alignBounds;
  }

  public final boolean isNode() {
    return this instanceof ToolNode;
  }

  public final boolean isLink() {
    return this instanceof ToolLink;
  }

  public long getFlag() {
    return _flag;
  }

  public long setFlag(final long val) {
    final long res = _flag;
    _flag = val;
    return res;
  }

  public void propageFlag(final long val, final Object src) {
    _flag = val;
  }

  /**
   * A part of a glue can only be deleted together with its glue.
   */
  public boolean canBeDeleted(final List<ToolGlue> selectedGlues, final GRIFMessages msgs) {
    // A part of a glue can be deleted only when its glue is in the selected list; otherwise an
    // error is added and false is returned.
    if (isInGlue()) {
      if (selectedGlues.contains(getGlue())) {
        return true;
      } else {
        msgs.addError(ResCvt.getString("DLG_MSG_GLUE_CAN_NOT_DELETE_PART"));
        return false;
      }
    }
    return true;
  }

  /**
   * Set the flag of this graph and return its bounds
   */
  final public Rectangle2D propageFlagGraphic(final long val,
      final Object src,
      final GraphManager.Direction bidir) {
    return propageFlagGraphic(val, src, bidir, false);
  }

  /**
   * Set the flag of this graph (only if selected when <code>selectedOnly</code>) and return its
   * bounds
   */
  public Rectangle2D propageFlagGraphic(final long val,
      final Object src,
      final GraphManager.Direction bidir,
      final boolean selectedOnly) {
    // With selectedOnly false the flag is always set; the bounds are returned either way,
    // including the info text.
    if (!selectedOnly || isSelected()) {
      _flag = val;
    }
    return getBounds(true);
  }

  /**
   * For cleaning purpose
   */
  public void clear() {
  }

  /*
   * *********************************************************** Init part
   * ***********************************************************
   */

  /**
   * This method should test if there's any sense to call {@link #setProperties()}. In a new node
   * (dropped by scratch) here we could ask to set some text to alter the creation but for a attach
   * we should disabled this.
   */
  abstract public boolean isPropertiesModificable();

  /**
   * Drop / Create event : we could set some properties to this {@link ToolGraph}.
   */
  public void setProperties() {
  }

  /**
   * Initialize graph
   */
  public void initialize() {
  }

  /* *********************************************************** Drawing part *********************************************************** */

  /**
   * Update all internal ressources according to the information drawn object
   */
  public void updateRessources(final Graphics2D g) {
  }

  /**
   * Draw this selected rectangle, may be overriden.
   */
  protected void drawRectSelect(final Graphics2D g, final DrawingInfos drawingInfo) {
  }

  /**
   * Drawing function : the subclasses must implement this method
   * 
   * @param drawingOptions
   *          : an object which could tel me what to draw.
   */
  abstract public void doDraw(Graphics2D g, DrawingInfos drawingOptions);

  /**
   * Whether this graph intersects the given clip.
   */
  public abstract boolean intersect(Rectangle clip);

  /**
   * Do not override this method, override {@link #doDraw(Graphics2D, DrawingInfos)} instead.
   * 
   * @param drawingInfo
   *          an object which could tel me what to draw.
   */
  protected final void draw(final Graphics2D g, final DrawingInfos drawingInfo) {
    // optimize
    final Rectangle clip = g.getClipBounds();
    // When no clip is set, every graph is drawn; otherwise graphs outside the clip are skipped.
    if (clip != null && !intersect(clip)) {
      return;
    }
    // don't draw if it is a part of a glued graph
    if (isInGlue()) {
      return;
    }
    // good, draw
    doDraw(g, drawingInfo);
    // draw rectangle selected
    if (drawingInfo.isDrawSelectionBounds() && isSelected()) {
      drawRectSelect(g, drawingInfo);
    }
  }

  /* *********************************************************** Using part *********************************************************** */

  /**
   * Get information for this graph, and also draw any information for the user (like help point).
   * <p>
   * If <code>g</code> is set to <code>null</code> only the information is returned.
   */
  @Override
  public abstract String getInfo(Graphics2D g);

  /**
   * The tooltip is the information of this graph.
   */
  @Override
  public String getToolTip(final MouseEvent e) {
    return getInfo(null);
  }

  /*
   * *********************************************************** Use and modify figure
   * TOOL BAR ***********************************************************
   */

  /**
   * Translate graph with <code>x</code> and <code>y</code> value.
   */
  public abstract void translate(double x, double y, boolean displayInGrid);

  /**
   * The heat points are drawn as a square of dimension <code>2*width x 2*width</code> where
   * <code>width</code> is {@link #getWidthHeatPoint()}. The parameter <code>x</code> and
   * <code>y</code> precise where is the center of this heat point.
   * 
   * @param x
   *          is the x center position
   * @param y
   *          is the y center position
   */
  protected void drawHeatPoint(final Graphics g, final int x, final int y) {
    final int width = getWidthHeatPoint();
    final Color oldColor = g.getColor();
    g.setColor(Color.gray);
    // Example: width 4 at center 10,10 fills a square from 6,6 sized 8x8.
    g.fillRect(x - width, y - width, 2 * width, 2 * width);
    g.setColor(oldColor);
  }

  /**
   * Resizable graphs get larger heat points, 8 against 4, so they are easier to grab.
   */
  public final int getWidthHeatPoint() {
    if (isResizable()) {
      return NODE_WIDTH_HEAT_POINT_RESIZABLE;
    }
    return NODE_WIDTH_HEAT_POINT;
  }

  /* ********************* Cloning mode ********************* */
  /**
   * Clone all. Returned clone must be an entire independant copy. The subclass must override this
   * method and respect the {@link Cloneable} contract.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (final CloneNotSupportedException e) {
      // Cloneable must be implemented, since super.clone() runs on this class; if not, this is
      // reported as an internal error.
      throw new InternalError();
    }
  }

  /**
   * Get a cloned {@link ToolGraph} for the input document
   */
  public ToolGraph create(final Document doc) {
    // The clone goes to the document's current page; it is added by the create command, which is
    // then put on the undo stack.
    final ToolGraph create = (ToolGraph) clone();
    create.m_ParentDoc = doc;
    create.m_ParentPage = doc.getCurrentPage();
    final CmdCreateGraph cmd = new CmdCreateGraph(doc, create);
    cmd.firstdo();
    doc.addCommandUndo(cmd);
    return create;
  }

  /**
   * Heat point for this object. The effect of this method must not stay, this method must not alter
   * graph. Can return <code>NoSelect</code> if no heat point is found at this mouse coordinates.
   */
  abstract public int getHeatPoint(final MouseEvent e);

  /**
   * Draw for modifying a heat point. When the user modify a {@link ToolGraph} pressing a mouse
   * heat point, dragging and releasing the mouse, we should draw elastic live lines on screen to
   * give him an interractive update about what he is doing. The effect of this method must not
   * stay, this method must not alter graph.
   * 
   * @param heatPointID
   *          must be the value returned by {@link #getHeatPoint(MouseEvent)} method for the
   *          corresponding {@link MouseEvent}
   * @param x
   *          is the x-offset
   * @param y
   *          ie is the y-offset
   * @param g
   *          is drawing graphic context
   */
  abstract public void drawForModifyHeatPoint(int heatPointID, int x, int y, Graphics2D g);

  /**
   * Modification on graph for the given heat point.
   */
  abstract public void modifyHeatPoint(int heatPointID, int x, int y);

  /*
   * *********************************************************** Semantic part
   * ***********************************************************
   */
  /**
   * Return weither the point <code>x,y</code> is inside the align bounds of this
   * {@link ToolGraph}.
   * <p>
   * Warning : this method understant only rectangle bounds.
   */
  public boolean insideAlignBounds(final double x, final double y) {
    if (m_alignBounds == null) {
      return false;
    }
    return m_alignBounds.contains(x, y);
  }

  /**
   * Weather this point is inside this graph.
   */
  abstract public boolean inside(double x, double y);

  /**
   * Weather this graph is included in the given area.
   */
  abstract public boolean includeIn(int sx, int sy, int ex, int ey);

  /**
   * Compute a rectangle which contains this graph.
   * 
   * @param withInfo
   *          specify if we must take in account eventual secondary text in dimension.
   */
  abstract public Rectangle2D getBounds(boolean withInfo);

  /**
   * The bounds without the information text
   */
  public final Rectangle2D getBounds() {
    return getBounds(false);
  }

  /**
   * The coord of this ToolGraph, may be <code>null</code>
   */
  abstract public Point2D getCoord();

  /**
   * Sets the coodonate of the graphic. The boolean returns if the graph has really been translated
   * : a graph is not considered to be translated if the parameters x and y are NaN or equal to the
   * current coord.
   */
  abstract public boolean setCoord(double x, double y);

  abstract public boolean setCoord(Point2D pt);

  /* *********************************************************** Moving part *********************************************************** */

  /**
   * Whether a reticule is displayed in the view while dragging this graph.
   */
  protected boolean displayReticule() {
    return false;
  }// ToolGraph.displayReticule()

  private static int __oldDragDx = 0;

  private static int __oldDragDy = 0;

  protected static ToolGraph _selectGraph = null;

  /*
   * ******************************************************* Create mode
   * *******************************************************
   */

  /**
   * Drawing reticule in XOR mode: the previous lines are erased before the new ones are drawn.
   */
  protected final static void drawReticule(final int dx, final int dy, final Graphics g) {
    // The assert only fires with assertions enabled; otherwise the null check below makes the call
    // a no-op.
    assert _selectGraph != null;
    if (_selectGraph == null) {
      return;
    }
    final View view = _selectGraph.getView();
    if (view == null) {
      return;
    }
    final Document doc = _selectGraph.getParentDoc();
    final Rectangle2D r = _selectGraph.getAlignBounds();
    final Dimension d = doc.getCurrentSize();
    final int x = (int) r.getCenterX();
    final int y = (int) r.getCenterY();
    // initialisation time
    g.setXORMode(view.getBackground());
    g.setColor(Color.black);
    // remove old line
    if (__oldDragDx != 0 || __oldDragDy != 0) {
      g.drawLine(0, y + __oldDragDy, d.width, y + __oldDragDy);
      g.drawLine(x + __oldDragDx, 0, x + __oldDragDx, d.height);
    }
    // These statics are shared by every graph, so the lines erased here are the ones drawn for
    // whichever graph was selected on the previous call.
    __oldDragDx = dx;
    __oldDragDy = dy;
    // draw new additional line
    if (__oldDragDx != 0 || __oldDragDy != 0) {
      g.drawLine(0, y + __oldDragDy, d.width, y + __oldDragDy);
      g.drawLine(x + __oldDragDx, 0, x + __oldDragDx, d.height);
    }
    // finalisation time
    g.setPaintMode();
  }// ToolGraph.drawReticule(int, int, Graphics)

  /**
   * On mouse press : create the selection
   */
  public void onCreatePress(final MouseEvent e, final Document doc, final Graphics g) {
    refreshSelectionGraph(e, doc);
  }// ToolGraph.onCreatePress(MouseEvent, Document, Graphics)

  public void onMouseMove(final MouseEvent e, final Document doc, final Graphics g) {
    // intentionally empty
  }// ToolGraph.onMouseMove(MouseEvent, Document, Graphics)

  // *********************************************************
  public final static int BASE_CONFIG_ID = 0;

  public final static int RMK_CONFIG_ID = 1;

  public final static int RMK2_CONFIG_ID = 2;

  /**
   * Alt press variable identifier : help to know if alt is pressed at the moment of the command
   */
  private boolean _altPressed;

  public void setAltPress(final boolean pressed) {
    _altPressed = pressed;
  }// ToolGraph.setAltPress(boolean)

  public boolean getAltPress() {
    return _altPressed;
  }// ToolGraph.getAltPress()

  /**
   * Refresh and set selected corresponding {@link ToolGraph}
   */
  protected final void refreshSelectionGraph(final MouseEvent e, final Document doc) {
    final View vw = doc.getAppl().getView();
    // be sure that the view has got the focus
    if (!vw.hasFocus()) {
      vw.requestFocus();
    }
    final Page pg = doc.getCurrentPage();
    final GraphManager grMng = doc.getGraphicManager();
    // remove before all selection
    final Rectangle2D rect = grMng.setSelectAllGraph(pg, false);
    vw.addClipArea(rect);
    // compute the new one
    _selectGraph = selectToConnect() ?
            grMng.findToolGraphForConnection(e)
            : grMng.findToolGraphForSelection(e);
    // for dnd operation
    if (_selectGraph != null) {
      oldDx = e.getX();
      oldDy = e.getY();
      grMng.setSelected(_selectGraph, true);
      vw.addClipArea(_selectGraph);
      // set the bounds of motion
      if (!CvtEvent.isRightClic(e)) {
        vw.setLimitCursor(getPossibleLimit(e, doc, _selectGraph));
        vw.setActionWithGrid(true, e.getX(), e.getY());
      }
    } else {
      oldDx = 0;
      oldDy = 0;
    }
  }// ToolGraph.refreshSelectionGraph(MouseEvent, Document)

  /**
   * Whether the selection on mouse press searches a graph for connection instead of a graph for
   * selection.
   * 
   * @return a boolean that says if we can connect it or not
   */
  protected boolean selectToConnect() {
    return false;
  }// ToolGraph.selectToConnect()

  /**
   * The reticule is shown only when the document option is set, the application is in create mode
   * and the selected graph asks for it.
   */
  private boolean displayReticule(final Document doc) {
    if (!doc.getDocOptions().isProperty("Display", "Reticule")) {
      return false;
    }
    if (!doc.getAppl().getCurrentMode().isCreateMode()) {
      return false;
    }
    if (_selectGraph == null) {
      return false;
    }
    return _selectGraph.displayReticule();
  }

  public void displayReticule(final Document doc, final MouseEvent e, final Graphics g) {
    if (displayReticule(doc)) {
      final int dx = e.getX() - oldDx;
      final int dy = e.getY() - oldDy;
      drawReticule(dx, dy, g);
    }
  }

  /**
   * Help method to remove the advertise reticule.
   */
  public static void clearReticule(final Graphics g) {
    // already clean
    if (_selectGraph == null) {
      return;
    }
    final View view = _selectGraph.getView();
    if (view == null) {
      return;
    }
    // Passing 0,0 erases the previous lines and records a zero offset, so the following drag
    // starts with no line on screen.
    drawReticule(0, 0, g);
    view.updateAllView();
  }// ToolGraph.clearReticule(Graphics)

  /**
   * Here we have a minimum bounds for the drag operation of this {@link ToolGraph} when moving.
   * 
   * @param grf
   *          is the {@link ToolGraph} obtained by searching a {@link ToolGraph}, given the
   *          MouseEvent e.
   */
  protected Rectangle2D getPossibleLimit(final MouseEvent e, final Document doc, final ToolGraph grf) {
    // This uses the static selected graph, not the grf parameter. Example: bounds at 50,30 sized
    // 100x40, press at 70,45, page 800x600, gives a limit of 20,15 sized 700x560.
    final Rectangle2D rLim = _selectGraph.getBounds();
    final Dimension s = doc.getCurrentSize();
    final Rectangle2D r = new Rectangle2D.Double(
            e.getX() - rLim.getX(), e.getY() - rLim.getY(),
            s.width - rLim.getWidth(), s.height - rLim.getHeight());
    return r;
  }// ToolGraph.getPossibleLimit(MouseEvent, Document, ToolGraph)

  /**
   * Default call for Create drag : it is the drag for search graphs.
   */
  public void onCreateDrag(final MouseEvent e, final Document doc, final Graphics g) {
    drawForDrag(e, doc, g, Selected);
  }// ToolGraph.onCreateDrag(MouseEvent, Document, Graphics)

  public void onCreateRelease(final MouseEvent e, final Document doc, final Graphics g) {
    performDrag(e, doc, g, Selected);
  }// ToolGraph.onCreateRelease(MouseEvent, Document, Graphics)

  /**
   * Draw generic drag. This method must be called if we want to redraw in mode "drag and drop".
   */
  protected final void drawForDrag(final MouseEvent e, final Document doc, final Graphics g, final int heatPointID) {
    // The offsets are taken from the press position stored in refreshSelectionGraph, so every drag
    // event gives the total movement since the press, not the change since the last event.
    final int dx = e.getX() - oldDx;
    final int dy = e.getY() - oldDy;
    final Page pg = doc.getCurrentPage();
    for (int i = 0; i < pg.size(); i++) {
      final ToolGraph graf = pg.graphAt(i);
      // Graphs inside a glue are skipped here, as they are in draw(), so only their glue gives
      // live feedback.
      if (graf.isSelected() && !graf.isInGlue() && (graf.isResizable() || graf.isDraggable())) {
        graf.drawForModifyHeatPoint(heatPointID, dx, dy, (Graphics2D) g);
      }
    }
    displayReticule(doc, e, g);
  }// ToolGraph.drawForDrag(MouseEvent, Document, Graphics, int)

  /**
   * Perform translation or modification. <code>heatPointID</code> must be a valid return value
   * returned by {@link #getHeatPoint(MouseEvent)}.
   */
  protected final void performDrag(final MouseEvent e, final Document doc, final Graphics g, final int heatPointID) {
    // Release only acts if the press found a graph and it is still selected; a release after a
    // press on empty space does nothing.
    if (_selectGraph == null || !_selectGraph.isSelected()) {
      return;
    }
    // super clean reticule
    clearReticule(g);
    // translate or modifying
    final int dx = e.getX() - oldDx;
    final int dy = e.getY() - oldDy;
    // don't do anything it no differential movement
    if (dx == 0 && dy == 0) {
      return;
    }
    // Selected means move the whole selection as one undoable command; any other id is a heat
    // point of the single graph found on press.
    if (heatPointID == Selected) {
      // translate the selection
      final CmdGraphicsTranslate cmd = new CmdGraphicsTranslate(doc, dx, dy);
      cmd.firstdo();
      doc.addCommandUndo(cmd);
    } else {
      // obviously _selectGraph as been found during press e.
      assert _selectGraph.isResizable();
      // The check is repeated because the assert above is inactive at run time; a graph that is
      // not resizable is never modified.
      if (_selectGraph != null && _selectGraph.isSelected() && _selectGraph.isResizable()) {
        _selectGraph.modifyHeatPoint(heatPointID, dx, dy);
      }
    }
  }// ToolGraph.performDrag(MouseEvent, Document, Graphics, int)

  public void onCreateClick(final MouseEvent e, final Document doc) {
  }// ToolGraph.onCreateClick(MouseEvent,Document)

  public void onMouseEntered(final MouseEvent e, final Document doc) {
  }// ToolGraph.onMouseEntered(MouseEvent,Document)

  public void onMouseExit(final MouseEvent e, final Document doc) {
  }// ToolGraph.onMouseExit(MouseEvent,Document)

  public void onMouseMove(final MouseEvent e, final Document doc) {
  }// ToolGraph.onMouseMove(MouseEvent,Document)

  public boolean canBeEnable() {
    return true;
  }// ToolGraph.canBeEnable()

  public boolean isDraggable() {
    return true;
  }// ToolGraph.isDraggable()

  public boolean isResizable() {
    return false;
  }// ToolGraph.isResizable()

  public void dump(final IndentWriter wr) throws IOException {
    wr.write(getClass().getSimpleName());
    wr.write(":");
    wr.write(String.valueOf(hashCode()));
    wr.write(" doc=");
    wr.write(m_ParentDoc != null ? String.valueOf(m_ParentDoc.hashCode()) : "null");
    wr.write(" page=");
    wr.write(m_ParentPage != null ? String.valueOf(m_ParentPage.hashCode()) : "null");
  }

  @Override
  public String toString() {
    // With no document an empty string is returned, because getInfo may need document options.
    if (m_ParentDoc == null) {
      return "";
    }
    return getInfo(null);
  }

  // -----------------------------------------------------------------------------
  // TreeNode implementation
  // -----------------------------------------------------------------------------
  @Override
  public TreeNode getChildAt(final int childIndex) {
    return null;
  }

  @Override
  public int getChildCount() {
    return 0;
  }

  @Override
  public TreeNode getParent() {
    return getParentPage();
  }

  @Override
  public int getIndex(final TreeNode node) {
    return 0;
  }

  @Override
  public boolean getAllowsChildren() {
    return false;
  }

  @Override
  public boolean isLeaf() {
    return true;
  }

  @Override
  public Enumeration children() {
    // A graph is always a leaf, so the enumeration is always empty.
    return new Enumeration() {
      @Override
      public boolean hasMoreElements() {
        return false;
      }

      @Override
      public Object nextElement() {
        return null;
      }
    };
  }

  @Override
  public Icon getDisplayedIcon() {
    return null;
  }

  @Override
  public String getDisplayedName() {
    final Document doc = getParentDoc();
    if (doc == null) {
      return "";
    }
    final Logical log = doc.getMediator().getLogical(this);
    if (log != null) {
      return log.getUserUnderstandableName();
    }
    return "";
  }

  /* ********************* Font SECTION ********************* */
  public abstract String getOptionKey();

  /**
   * Basic information font
   */
  public static final TextPaintConfiguration DEFAULT_INFO_FONT_CFG = new TextPaintConfiguration(Color.BLACK, "SansSerif", false, false, 10);

  /**
   * Basic inside font
   */
  public static final TextPaintConfiguration DEFAULT_INSIDE_FONT_CFG = new TextPaintConfiguration(Color.BLACK, "SansSerif", false, false, 10);

  /**
   * The map which where we store the font.
   */
  protected Map<Integer, TextPaintConfiguration> _fontMap;

  /**
   * The map which where we could store specific shape configuration
   */
  protected Map<Integer, ShapePaintConfiguration> _shapePaintMap;

  /**
   * Get fontMap. May return <code>null</code>.
   */
  public Map<Integer, TextPaintConfiguration> getFontMap() {
    return _fontMap;
  }

  /**
   * Warning, no checking is done about the effective value of the map.
   */
  public void setFontMap(final Map<Integer, TextPaintConfiguration> fontMap) {
    _fontMap = fontMap;
  }

  /**
   * Modify information font
   */
  public void setFontCfg(final TextPaintConfiguration config, final int cfgID) {
    if (_fontMap == null) {
      _fontMap = new HashMap<Integer, TextPaintConfiguration>();
    }
    // A second put with the same id replaces the previous configuration.
    _fontMap.put(cfgID, config);
  }

  /**
   * Reset font map
   */
  public final Map<Integer, TextPaintConfiguration> resetFontCfg() {
    // The old map is returned so the caller can restore it, for example when undoing.
    final Map<Integer, TextPaintConfiguration> oldCfg = _fontMap;
    _fontMap = null;
    return oldCfg;
  }

  /**
   * Allows custom information font management. The basis font is {@link #DEFAULT_INFO_FONT_CFG},
   * however the document options may provide a better default font.
   */
  public TextPaintConfiguration getFontCfg(final int cfgID) {
    // Lookup order: the custom map entry for this id, then the document option for this graph's
    // key, then DEFAULT_INFO_FONT_CFG.
    if (_fontMap == null) {
      return getDefaultFontCfg(cfgID);
    }
    final TextPaintConfiguration fontCfg = _fontMap.get(cfgID);
    if (fontCfg != null) {
      return fontCfg;
    }
    return getDefaultFontCfg(cfgID);
  }

  /**
   * For the moment this is the same information font
   */
  protected TextPaintConfiguration getDefaultFontCfg(final int cfgID) {
    return getDefaultFontCfg(cfgID, getOptionKey());
  }

  /**
   * Helper method to get default data from input <code>optionKey</code>
   */
  public TextPaintConfiguration getDefaultFontCfg(final int cfgID, final String key) {
    // cfgID is not used here; every id gets the same default font, and this needs a parent
    // document.
    final TextPaintConfiguration cfg = (TextPaintConfiguration) getParentDoc().getDocOptions().getProperty(
            key,
            "TxtPaintCfg");
    if (cfg != null) {
      return cfg;
    }
    return DEFAULT_INFO_FONT_CFG;
  }

  /**
   * Allows custom inside font management, not possible to modify this font.
   */
  public final TextPaintConfiguration getInsideFont() {
    return DEFAULT_INSIDE_FONT_CFG;
  }

  /* ********************* Rectangle SECTION ********************* */
  /**
   * Get rectPaintMap. May return <code>null</code>.
   */
  public Map<Integer, ShapePaintConfiguration> getShapePaintMap() {
    return _shapePaintMap;
  }

  /**
   * Warning, no checking is done about the effective value of the map.
   */
  public void setShapePaintMap(final Map<Integer, ShapePaintConfiguration> rectPaintMap) {
    _shapePaintMap = rectPaintMap;
  }

  /**
   * Modify shape configuration
   */
  public final void setShapePaintCfg(final ShapePaintConfiguration config, final int cfgID) {
    if (_shapePaintMap == null) {
      _shapePaintMap = new HashMap<Integer, ShapePaintConfiguration>();
    }
    _shapePaintMap.put(cfgID, config);
  }

  /**
   * Reset shape paint configuration
   */
  public final Map<Integer, ShapePaintConfiguration> resetShapePaintCfg() {
    final Map<Integer, ShapePaintConfiguration> oldCfg = _shapePaintMap;
    _shapePaintMap = null;
    return oldCfg;
  }

  /**
   * Allows custom shape flat management.
   */
  public ShapePaintConfiguration getShapePaintCfg(final int cfgID) {
    if (_shapePaintMap == null) {
      return getDefaultShapePainCfg(cfgID);
    }
    final ShapePaintConfiguration fontCfg = _shapePaintMap.get(cfgID);
    if (fontCfg != null) {
      return fontCfg;
    }
    return getDefaultShapePainCfg(cfgID);
  }

  /**
   * Default shape configuration from the document options, falling back to
   * {@link ShapePaintConfiguration#DEFAULT_SHAPE_CONFIGURATION}.
   */
  protected ShapePaintConfiguration getDefaultShapePainCfg(final int cfgID) {
    // Only RMK2_CONFIG_ID has its own option; when it is not set, it falls back to the general
    // shape option as the other ids do.
    if (cfgID == RMK2_CONFIG_ID) {
      final ShapePaintConfiguration cfg = (ShapePaintConfiguration) getParentDoc().getDocOptions().getProperty(
              getOptionKey(),
              "RectRmk2PaintCfg");
      if (cfg != null) {
        return cfg;
      }
    }
    final ShapePaintConfiguration cfg = (ShapePaintConfiguration) getParentDoc().getDocOptions().getProperty(
            getOptionKey(),
            "RectPaintCfg");
    if (cfg != null) {
      return cfg;
    }
    return ShapePaintConfiguration.DEFAULT_SHAPE_CONFIGURATION;
  }

  /* ********************* GLUE SECTION ********************* */
  // can be non null or <code>null</code>
  private ToolGlue _parentGlue;

  public void setInGlue(final ToolGlue glue) {
    _parentGlue = glue;
  }

  public ToolGlue getGlue() {
    return _parentGlue;
  }

  public ToolGlue getTopGlue() {
    if (_parentGlue == null) {
      return null;
    }
    return _parentGlue.getTopGlue();
  }

  public boolean isInGlue() {
    return _parentGlue != null;
  }

  /**
   * Can this graph be an anchor. Very few {@link ToolGraph} may be anchored. Anchors will be
   * sufficient to fix all free move of other {@link ToolGraph} of a page.
   */
  public boolean isAnchorable() {
    return false;
  }

  public boolean isAnchor() {
    return _isAnchor;
  }

  public void setAnchor(final boolean isAnchor) {
    _isAnchor = isAnchor;
  }

  /* ********************* Semantic text information SECTION ********************* */
  /**
   * Drawing information
   */
  protected void drawInfo(final Graphics2D g, final Color forcedBackGround) {
    // custom font adaptation
    final TextPaintConfiguration font = getFontCfg(BASE_CONFIG_ID);
    font.configureGraphics(g);
    // draw ...
    if (forcedBackGround != null) {
      _drawTxt.draw(g, forcedBackGround, font.getColor());
    } else {
      _drawTxt.draw(g);
    }
  }

  /**
   * We don't use to give a forceBackGround when drawing information.
   */
  public void drawInfo(final Graphics2D g) {
    drawInfo(g, null);
  }

  /**
   * Compute information box and help dimension for these texts
   */
  protected final void computeDrawTxtDimension(final Graphics2D g, final TextPaintConfiguration font, final UtilDrawText txt) {
    font.configureGraphics(g);
    font.configureDrawText(txt);
    txt.computeDimension(g);
  }

  /**
   * Compute information box and help dimension for these texts
   */
  public final void computeDrawInfoDimension(final Graphics2D g) {
    computeDrawTxtDimension(g, getFontCfg(BASE_CONFIG_ID), _drawTxt);
  }

  /** For any re-computation we must have a view */
  public final Graphics2D getViewGraphics() {
    final View view = getParentDoc().getAppl().getView();
    // In console mode, or when the view has no graphics, a dummy context is returned, so text
    // measuring still works without a screen.
    if (view != null && view.getGraphics() != null && !CvtDesktop.isConsoleMode()) {
      return view.getGraphics();
    }
    return new DummyGraphics2D();
  }
}// class ToolGraph
