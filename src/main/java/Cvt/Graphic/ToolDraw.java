/*
 * A base for rectangular graphs held as a top-left point and a size. From that it derives a
 * selection rectangle, padded by half a handle width, and four corner handles. Hit tests,
 * getBounds and drawing read those derived rectangles, so updateRessources must run after any
 * change to position or size. A drag on the body or on a handle is shown as XOR feedback and then
 * becomes an undoable resize-and-move command. The class also reads and writes its position in
 * XML, and it shows the first entry of an optional image list, listening to the document's images
 * to refresh when that image changes.
 */
package Cvt.Graphic;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Images.DocImage;
import Cvt.Images.DocImagesListListener;
import Cvt.Images.ToolNodeImagesList;
import Cvt.Import.XMLHelperReader;
import Cvt.Util.Draw.StrokeUtils;
import Cvt.View;

import Util.IO.IndentWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.xml.sax.SAXParseException;

public abstract class ToolDraw extends ToolGraph implements DocImagesListListener {

  /**
   * In handle ids the first digit is the column (1 left, 2 right) and the second is the row (1
   * top, 2 bottom). Value 1 means the body and -1 means a miss.
   */
  protected static final int NODE_HEAT_POINT11 = 11;
  protected static final int NODE_HEAT_POINT12 = 12;
  protected static final int NODE_HEAT_POINT21 = 21;
  protected static final int NODE_HEAT_POINT22 = 22;

  /**
   * These hold the top-left corner and the size of the shape itself. The selection rectangle and
   * handles are derived from them.
   */
  protected double _x, _y, _width, _height;

  /**
   * _boundsSelect is the bounds showed for the selection
   */
  protected Rectangle2D _boundsSelect = new Rectangle2D.Double();

  //    --------------------------------------------------------------------------------------------
  //    -----------------------------              HEAT HPOINT          ----------------------------
  //    -------------------------------------------------------------------------------------------

  protected Rectangle2D _heatPoint11, _heatPoint12, _heatPoint21, _heatPoint22;

  /**
   * The handles start empty and get their place from the first refreshHeatPoint call.
   */
  protected ToolDraw() {
    _boundsSelect = new Rectangle2D.Double();
    _heatPoint11 = new Rectangle2D.Double();
    _heatPoint12 = new Rectangle2D.Double();
    _heatPoint21 = new Rectangle2D.Double();
    _heatPoint22 = new Rectangle2D.Double();
  }

  /**
   * The rectangles are copied through getBounds2D, so the copy gets its own rectangles. The image
   * list is shared by reference and set directly, which skips the listener registration done in
   * setImagesList.
   */
  public void copy(ToolGraph src) {
    assert (src instanceof ToolDraw);
    super.copy(src);
    ToolDraw Src = (ToolDraw) src;
    _x = Src._x;
    _y = Src._y;
    _width = Src._width;
    _height = Src._height;
    _toolImages = Src._toolImages;

    if (Src._boundsSelect != null)
      _boundsSelect = Src._boundsSelect.getBounds2D();

    if (Src._heatPoint11 != null)
      _heatPoint11 = Src._heatPoint11.getBounds2D();
    if (Src._heatPoint12 != null)
      _heatPoint12 = Src._heatPoint12.getBounds2D();
    if (Src._heatPoint21 != null)
      _heatPoint21 = Src._heatPoint21.getBounds2D();
    if (Src._heatPoint22 != null)
      _heatPoint22 = Src._heatPoint22.getBounds2D();
  }

  protected String getXMLType() {
    return "draw";
  }

  public boolean isResizable() {
    return true;
  }

  protected void writeContentXML(IndentWriter out) throws java.io.IOException {
    super.writeContentXML(out);
    // The images list is written only when it holds at least one entry.
    if (getImagesList() != null && getImagesList().size() > 0) {
      out.write("\n");
      getImagesList().writeExternalXML(out);
    }
  }

  protected void writeAttributXML(IndentWriter out) throws java.io.IOException {
    super.writeAttributXML(out);
    // Only the position is written here, as x and y attributes.
    out.write(" x=\"");
    out.write(String.valueOf(_x));
    out.write("\" y=\"");
    out.write(String.valueOf(_y));
    out.write("\"");
  }

  public void readExternalXML(java.util.Map attMap, XMLHelperReader helper)
      throws SAXParseException {
    double x, y;
    try {
      // A missing attribute (NullPointerException) or a non-numeric one is caught and reported as
      // "Invalid coord" with the parser location.
      x = Double.parseDouble(attMap.get("x").toString());
      y = Double.parseDouble(attMap.get("y").toString());
    } catch (Exception e) {
      throw new SAXParseException("Invalid coord", helper.getLocator());
    }
    
    // keep graphs lying outside (or before) the working page inside it
    Dimension dim = helper.getCurPage().getSize();
    // Coordinates are pulled back onto the current page. With a page 800 wide, x=900 becomes 750
    // and x=-5 becomes 24.
    if(x > dim.width)
      x = dim.width-50;
    if(y > dim.height)
      y = dim.height-50;
    if(x < 0)
      x = 24;
    if(y < 0)
      y = 11;    
    setCoord(x,y);
    super.readExternalXML(attMap, helper);
  }
//  --------------------------------------------------------------------------------------------
//  -----------------------------         BOUNDS AND DRAW      ---------------------------------
//  --------------------------------------------------------------------------------------------

  /**
   * getBoundsSelect() permit to know At any moment the kind of Shape dessinated<BR>
   * even if the shape haven't be drawn
   */
  public Rectangle2D getBoundsSelect() {
    return _boundsSelect;
  }

  private static final int MARGE_OUT = 5;

  @Override
  public final Rectangle2D getBounds(boolean withHP) {
    // The rectangle runs from the top-left handle to the far side of the bottom-right handle, plus
    // a 5-pixel margin all round, and withHP is not used. For a handle width of 6 and a shape at
    // (100,100) sized 50x30, the handles sit at (94,94) and (150,130), giving x=89, y=89, width 72
    // and height 48.
    return new Rectangle2D.Double(_heatPoint11.getX() - MARGE_OUT, _heatPoint11.getY()
        - MARGE_OUT, _heatPoint22.getX() - _heatPoint11.getX()
        + getWidthHeatPoint() + 2 * MARGE_OUT, _heatPoint22.getY()
        - _heatPoint11.getY() + getWidthHeatPoint() + 2 * MARGE_OUT);
  }

//  --------------------------------------------------------------------------------------------
//  -----------------------------             COORDONNEES      --------------------------------
//  --------------------------------------------------------------------------------------------
  public double getX() {
    return _x;
  }

  public double getY() {
    return _y;
  }

  /**
   * Set the position for the left-top shape.<BR>
   * The right-bottom position is only for select.
   */
  public boolean setCoord(double x, double y) {
    // This only stores the corner. Selection bounds and handles keep their old places until
    // updateRessources runs, and it always returns true.
    _x = x;
    _y = y;
    return true;
  }

  public boolean setCoord(Point2D pt) {
    _x = pt.getX();
    _y = pt.getY();
    return true;
  }

  public Point2D getCoord() {
    return new Point2D.Double(_x, _y);
  }

  final public double getWidth() {
    return _width;
  }

  public boolean setWidth(double width) {
    _width = width;
    return true;
  }

  final public double getHeight() {
    return _height;
  }

  public boolean setHeight(double height) {
    _height = height;
    return true;
  }

//  --------------------------------------------------------------------------------------------
//  ----------------------------------   Management HEAT POINT      -----------------------------
//  --------------------------------------------------------------------------------------------

  public boolean inside(double x, double y) {
    // The handles reach half a handle width past the selection rectangle, so a click on their
    // outer half still counts.
    return (_boundsSelect.contains(x, y) || _heatPoint11.contains(x, y)
        || _heatPoint12.contains(x, y) || _heatPoint21.contains(x, y) || _heatPoint22
        .contains(x, y));
  }

  /**
   * Tests whether the given rectangle intersects the align bounds.
   */
  public boolean includeIn(int x, int y, int width, int height) {
    // Partial overlap counts, since this tests intersection and not containment.
    return getAlignBounds().intersects(x, y, width, height);
  }

  /**
   * Return ID of heatPoint tested <BR>
   * NODE_HEAT_POINT11 NODE_HEAT_POINT12 NODE_HEAT_POINT21 NODE_HEAT_POINT22<BR>
   * 1 if the point is inside, -1 if the point is not inside
   */
  public final int getHeatPoint(MouseEvent event) {
    // Resetting the feedback deltas means the next XOR drag has no old outline to erase. Handles
    // are tested in the order 11, 12, 21, 22, so on a tiny shape the first overlapping handle
    // wins.
    oldDy = oldDx = 0;
    if (isSelected() && isResizable()) {
      if (_heatPoint11.contains(event.getX(), event.getY()))
        return NODE_HEAT_POINT11;
      else if (_heatPoint12.contains(event.getX(), event.getY()))
        return NODE_HEAT_POINT12;
      else if (_heatPoint21.contains(event.getX(), event.getY()))
        return NODE_HEAT_POINT21;
      else if (_heatPoint22.contains(event.getX(), event.getY()))
        return NODE_HEAT_POINT22;
    }
    if (inside(event.getX(), event.getY()))
      return 1;
    return -1;
  }

  /**
   * Draws the selection outline as it would look after moving (ID 1) or dragging one corner by dx,
   * dy, with the opposite corner fixed. For ID 11, dx=10 moves the left edge right by 10 and
   * narrows the outline by 10. Unknown ids draw nothing.
   */
  protected void drawFMHPOld(int ID, double dx, double dy, Graphics2D g) {
    switch (ID) {
    case 1:
      g.setColor(Color.black);
      g.draw(new Rectangle2D.Double(_boundsSelect.getX() + dx, _boundsSelect.getY() + dy,
          _boundsSelect.getWidth(), _boundsSelect.getHeight()));
      break;
    case NODE_HEAT_POINT11:
      g.setColor(Color.black);
      g.draw(new Rectangle2D.Double(_boundsSelect.getX() + dx, _boundsSelect.getY() + dy,
          _boundsSelect.getWidth() - dx, _boundsSelect.getHeight() - dy));
      break;
    case NODE_HEAT_POINT12:
      g.setColor(Color.black);
      g.draw(new Rectangle2D.Double(_boundsSelect.getX() + dx, _boundsSelect.getY(),
          _boundsSelect.getWidth() - dx, _boundsSelect.getHeight() + dy));
      break;
    case NODE_HEAT_POINT21:
      g.setColor(Color.black);
      g.draw(new Rectangle2D.Double(_boundsSelect.getX(), _boundsSelect.getY() + dy,
          _boundsSelect.getWidth() + dx, _boundsSelect.getHeight() - dy));
      break;
    case NODE_HEAT_POINT22:
      g.setColor(Color.black);
      g.draw(new Rectangle2D.Double(_boundsSelect.getX(), _boundsSelect.getY(),
          _boundsSelect.getWidth() + dx, _boundsSelect.getHeight() + dy));
      break;
    }
  }

  /**
   * Draw a XOR feedback for the heat point modification, erasing the previous one.<BR>
   * dx, dy are relative to the mouse click
   */
  public void drawForModifyHeatPoint(int ID, int dx, int dy, Graphics2D g) {
    // In XOR mode, drawing the same outline twice restores the pixels, so the first call erases
    // the previous feedback and the second draws the new one. Zero deltas draw nothing, leaving
    // the screen unchanged.
    g.setXORMode(Color.white);
    if (oldDx != 0 || oldDy != 0) {
      drawFMHPOld(ID, oldDx, oldDy, g);
    }

    oldDx = dx;
    oldDy = dy;
    if (oldDx != 0 || oldDy != 0) {
      drawFMHPOld(ID, oldDx, oldDy, g);
    }
    g.setPaintMode();
  }

//  --------------------------------------------------------------------------------------------
//  ::::::::::::::::::::::::::::::::::::::: PREVIEW ::::::::::::::::::::::::::::::::::::::::::::
//  --------------------------------------------------------------------------------------------

  /**
   * Undoable command that resizes (dox, doy) and moves (dtx, dty) a ToolDraw.
   */
  static class CmdDrawModifyHeatPoint extends Command {
    /**
     * _dox and _doy change the size, while _dtx and _dty move the corner.
     */
    ToolDraw _draw;
    int _dox, _doy;
    int _dtx, _dty;
    double _oldWidth, _oldHeight;

    public CmdDrawModifyHeatPoint(Document doc, ToolDraw draw, int dox,
        int doy, int dtx, int dty) {
      super(doc);
      _draw = draw;
      _dox = dox;
      _doy = doy;
      _dtx = dtx;
      _dty = dty;
    }

    @Override
    public boolean isUndoable() {
      return true;
    }

    @Override
    public void firstdo() {
      // An all-zero change marks the command as having no effect and leaves the shape untouched.
      if (_dox == 0 && _doy == 0 && _dtx == 0 && _dty == 0) {
        withoutEffect = true;
      } else {
        redo();
      }
    }

    @Override
    public void redo() {
      // The bounds are clipped both before and after the change, so both the old and the new area
      // are repainted.
      addClipArea(_draw.getBounds());
      // The size is saved before the offset and the minimum clamp, so undo can restore it exactly.
      _oldWidth = _draw.getWidth();
      _oldHeight = _draw.getHeight();
      _draw.offset(_dox, _doy);
      _draw.translate(_dtx, _dty, false);
      int wd = _draw.getWidthHeatPoint();
      // Redo clamps the size to at least one handle width; undo restores the size saved before
      // redo, so the original dimensions come back.
      if (_draw.getWidth() < wd)
        _draw.setWidth(wd);
      if (_draw.getHeight() < wd)
        _draw.setHeight(wd);
      _draw.updateRessources(null);
      addClipArea(_draw.getBounds());
      _doc.setModified(true);
      refresh();
    }

    @Override
    public void undo() {
      addClipArea(_draw.getBounds());
      _draw.offset(-_dox, -_doy);
      _draw.translate(-_dtx, -_dty, false);
      // Restoring the saved size overrides the reverse offset just above, which undoes any clamp
      // applied in redo.
      _draw.setWidth(_oldWidth);
      _draw.setHeight(_oldHeight);
      _draw.updateRessources(null);
      addClipArea(_draw.getBounds());
      _doc.setModified(true);
      refresh();
    }
  }

  public void modifyHeatPoint(int ID, int dx, int dy) {
    // A zero drag creates no command. Either way the feedback deltas are cleared.
    oldDy = oldDx = 0;
    Document doc = getParentDoc();

    if (!(dx == 0 && dy == 0)) {
      Command cmd = getCommandModifyHeatPoint(ID, dx, dy);
      if (cmd != null) {
        cmd.firstdo();
        doc.addCommandUndo(cmd);
      }
    }
  }

  /**
   * Turns a drag into {size dx, size dy, move dx, move dy}. For handle 11 with a drag of (10,5)
   * that gives {-10,-5,10,5}, so the shape moves by (10,5) and shrinks by the same amount, keeping
   * the bottom-right corner fixed. ID 1 is a pure move, and unknown ids give null.
   */
  public static int[] getCoordsModifyHeatPoint(int ID, int dx, int dy) {
    switch (ID) {
    case 1:
      return new int[] { 0, 0, dx, dy };
    case NODE_HEAT_POINT11:
      return new int[] { -dx, -dy, dx, dy };
    case NODE_HEAT_POINT12:
      return new int[] { -dx, dy, dx, 0 };
    case NODE_HEAT_POINT21:
      return new int[] { dx, -dy, 0, dy };
    case NODE_HEAT_POINT22:
      return new int[] { dx, dy, 0, 0 };
    default:
      return null;
    }
  }

  protected Command getCommandModifyHeatPoint(int ID, int dx, int dy) {
    Document doc = getParentDoc();

    int[] newPos = getCoordsModifyHeatPoint(ID, dx, dy);
    // An unknown handle id yields no command, so modifyHeatPoint records nothing.
    if (newPos == null)
      return null;

    return new CmdDrawModifyHeatPoint(doc, this, newPos[0], newPos[1],
        newPos[2], newPos[3]);
  }

  /**
   * offset modify the dimension
   */
  protected void offset(int dx, int dy) {
    // This changes only the size and does not refresh the bounds.
    _width += dx;
    _height += dy;
  }

  /**
   * Translate the coordinates for this object
   */
  public void translate(double dx, double dy, boolean force) {
    // While isInGlue() is true, translation is ignored unless force is set.
    if (isInGlue() && !force)
      return;
    oldDy = oldDx = 0;
    _x += dx;
    _y += dy;
    // Recomputes the selection rectangle and handles so they follow the new position.
    updateRessources(null);
  }

  public void refreshHeatPoint() {
    // Each handle is a square of handle width centred on one corner of _boundsSelect, so
    // _boundsSelect must be up to date first.
    double hpWidth = getWidthHeatPoint();
    if (_heatPoint11 == null) {
      _heatPoint11 = new Rectangle();
    }
    _heatPoint11.setFrame(_boundsSelect.getX() - hpWidth / 2, _boundsSelect
        .getY()
        - hpWidth / 2, hpWidth, hpWidth);

    if (_heatPoint12 == null) {
      _heatPoint12 = new Rectangle();
    }
    _heatPoint12.setFrame(_boundsSelect.getX() - hpWidth / 2, _boundsSelect
        .getY()
        + _boundsSelect.getHeight() - hpWidth / 2, hpWidth, hpWidth);

    if (_heatPoint21 == null) {
      _heatPoint21 = new Rectangle();
    }
    _heatPoint21.setFrame(_boundsSelect.getX() + _boundsSelect.getWidth()
        - hpWidth / 2, _boundsSelect.getY() - hpWidth / 2, hpWidth, hpWidth);

    if (_heatPoint22 == null) {
      _heatPoint22 = new Rectangle();
    }
    _heatPoint22.setFrame(_boundsSelect.getX() + _boundsSelect.getWidth()
        - hpWidth / 2, _boundsSelect.getY() + _boundsSelect.getHeight()
        - hpWidth / 2, hpWidth, hpWidth);
  }

//  --------------------------------------------------------------------------------------------
//  -----------------------------             FEED BACK        ---------------------------------
//  --------------------------------------------------------------------------------------------

  protected void drawRectSelect(Graphics2D g, DrawingInfos drawingInfo) {
    // Draws the dashed selection outline and filled handles, and restores the stroke but leaves
    // the colour black. The assertion keeps this feedback off printer graphics.
    assert !(g instanceof PrintGraphics);
    Stroke oldStroke = g.getStroke();
    g.setStroke(StrokeUtils.DASHED_5);
    g.setColor(Color.black);
    g.draw(_boundsSelect);
    g.fill(_heatPoint11);
    g.fill(_heatPoint12);
    g.fill(_heatPoint21);
    g.fill(_heatPoint22);
    g.setStroke(oldStroke);
  }
//-----------------------------------------------------------------------------------------  
// -----------------------------You must overide this methods----------------------------------
// -----------------------------------------------------------------------------------------  

  public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
    // The default drawing is a white box with a black outline plus the selection feedback.
    // ToolComment overrides it.
    g.setColor(Color.white);
    g.fill(new Rectangle2D.Double(_x, _y, _width, _height));
    g.setColor(Color.black);
    g.draw(new Rectangle2D.Double(_x, _y, _width, _height));
    drawRectSelect(g, drawingInfo);
  }

  public String getInfo(Graphics2D g) {
    return "";
  }

  public void updateRessources(Graphics2D g) {
    // The selection rectangle extends half a handle width past each side. With x=100, width 50 and
    // handle width 6, it spans 97 to 153, and the align bounds take the same rectangle.
    _boundsSelect.setRect(_x - getWidthHeatPoint() / 2, _y - getWidthHeatPoint() / 2,
        _width + getWidthHeatPoint(), _height + getWidthHeatPoint());
    refreshHeatPoint();
    m_alignBounds.setRect(_boundsSelect);
  }

  //  --------------------------------------------------------------------------------------------
  //  -----------------------------             Images            --------------------------------
  //  --------------------------------------------------------------------------------------------
  private ToolNodeImagesList _toolImages = null;
  public void setImagesList(ToolNodeImagesList images) {
    // The listener is added only for a non-empty list and removed only if the previous list was
    // non-empty, keeping registration paired. A non-empty list needs m_ParentDoc to be set.
    if (_toolImages != null && _toolImages.size() > 0)
      m_ParentDoc.getGenInfo().getImages().removeListener(this);
    
    _toolImages = images;
    if (_toolImages != null && _toolImages.size() > 0)
      m_ParentDoc.getGenInfo().getImages().addListener(this);
  }

  public ToolNodeImagesList getImagesList() {
    return _toolImages;
  }
  
  //DocImagesListListener
  public void fireImageAdded(DocImage img) {
    // Only the first list entry is shown, so events for other images are ignored.
    if(_toolImages == null || _toolImages.size() == 0)
      return;
    if(img.getId() == _toolImages.get(0).getId())
      updateBufferedImgFromList();
  }
  public void fireImageListChanged() {/*nothing*/}
  public void fireImageRemove(DocImage img) {
    if(_toolImages == null || _toolImages.size() == 0)
      return;
    if(img.getId() == _toolImages.get(0).getId())
      updateBufferedImgFromList();
  }
  public void fireImageChanged(DocImage img) {
    if(_toolImages == null || _toolImages.size() == 0)
      return;
    if(img.getId() == _toolImages.get(0).getId())
      updateBufferedImgFromList();
  }
  
  //////////////////////////////////////////////////////
  //Work of draw an image to display
  //////////////////////////////////////////////////////
  
  protected boolean _fixedImgSize = false;
  
  protected ImageIcon _icon1616;
  
  public BufferedImage getBufferedImg() {
    // The image is rendered over the view background at getImageWidth() by getImageHeight().
    DocImage refImg = getDocImageToDisplay();
    if (refImg == null)
      return null;
    return refImg.getBufferedImage(getViewBackGround(), getImageWidth(), getImageHeight());
  }
  
  public void setFixedImgSize(boolean fixedImgSize) {
    _fixedImgSize = fixedImgSize;
  }
  
  public void updateBufferedImgFromList() {
    // With no parent document or view, nothing is refreshed. Otherwise the graph manager is
    // notified before the layout is recomputed.
    if (m_ParentDoc == null)
      return;
    View view = m_ParentDoc.getAppl().getView();
    if (view == null)
      return;
    getParentDoc().getGraphicManager().fireGraphChange(getParentPage(), this);
    updateRessources(null);
  }

  public void initializeImage() {
    updateBufferedImgFromList();
  }

  public DocImage getDocImageToDisplay() {
    if (_toolImages == null || _toolImages.size() == 0)
      return null;
    DocImage img = _toolImages.get(0);
    // The list entry supplies only the id, and the image is looked up by that id in the document's
    // image store.
    return m_ParentDoc.getGenInfo().getImages().getWithId(img.getId());
  }
  
  public int getImageWidth() {
    DocImage docImg = getDocImageToDisplay();
    // This uses the full image width only when the size is fixed and an image exists. Otherwise it
    // uses the shape width cut to an int.
    if (_fixedImgSize && docImg != null)
      return docImg.getFullImage().getWidth(null);
    
    return (int) _width;
  }
  
  public int getImageHeight() {
    DocImage docImg = getDocImageToDisplay();
    if (_fixedImgSize && docImg != null)
      return docImg.getFullImage().getHeight(null);
    return (int) _height;
  }
  
  public Icon getDisplayedIcon() {
    DocImage docImg = getDocImageToDisplay();
    if (docImg == null)
      return null;
    return docImg.getImageIcon(null, 16, 16);
  }
  
  public boolean intersect(Rectangle rectangle){
    // The test uses the padded selection rectangle, not the bare shape.
    return rectangle.intersects(_boundsSelect);
  }
  
  public String toString(){
    // The result is the getInfo text, which for a ToolComment is its description.
    StringBuffer sb = new StringBuffer();
    sb.append(getInfo(null));
    return sb.toString();
  }
}
