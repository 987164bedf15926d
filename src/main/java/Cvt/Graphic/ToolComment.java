/*
 * A rectangle graph that shows the "Desc" text of its logical object and can also show an image
 * above that text. New instances are made by cloning this prototype and attaching the clone to the
 * document's current page. Text comments get their text from a modal dialog, and pictures get an
 * image-change command. In both cases the creation command and the follow-up command run at once
 * and are stored as one undo entry. The updateRessources method grows the rectangle to fit the
 * text and, when an image is shown, moves the text to the bottom edge.
 */
package Cvt.Graphic;

import Cvt.Appl;
import Cvt.Box.CommentDialog;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCommentChangeImage;
import Cvt.Cmd.CmdCommentEdit;
import Cvt.Cmd.CmdCreateLogicalUtil;
import Cvt.Document;
import Cvt.Logical.LogComment;
import Cvt.Logical.Logical;
import Cvt.View;

import Util.Graphics.TextPaintConfiguration;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

@SuppressWarnings("serial")
public class ToolComment extends ToolRectangleAbstract implements ToolUtil {
  public static final String OPTION_KEY = "Comment";
  public String _tmpdescription;
  
  @Override
  public String getOptionKey() {
    return OPTION_KEY;
  }
  
  /**
   * Chooses which creation path create() takes. It is final and set only in the constructor.
   */
  public final boolean _isPicture;


  public ToolComment(boolean isPicture) {
    super();
    _isPicture = isPicture;
  }
  
  public ToolComment() {
    this(false);
  }

  @Override
  public Object clone() {
    // The clone is built with the no-argument constructor, so its _isPicture is false, and copy()
    // then transfers the geometry and image list.
    ToolComment clone = new ToolComment();
    clone.copy(this);
    return clone;
  }

  @Override
  public String getXMLType() {
    return "cmt";
  }

  @Override
  public void setProperties() {
    // Runs the edit command at once and then registers it, so that a single undo reverses the
    // property change.
    LogComment log = (LogComment) getParentDoc().getMediator()
        .getLogical(this);
    CmdCommentEdit cmd = new CmdCommentEdit(m_ParentDoc, log);
    cmd.firstdo();
    m_ParentDoc.addCommandUndo(cmd);
  }  
  
  @Override
  protected boolean displayReticule() {
    return true;
  }
  @Override
  public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
    super.onCreatePress(e, doc, g);
    // Only when _selectGraph is null do the press point and document become the new rectangle's
    // origin and parent.
    if (_selectGraph == null) {
      m_ParentDoc = doc;
      _x = e.getX();
      _y = e.getY();
    }
  }

  @Override
  public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
    // The image is painted first at the top-left corner, then the rectangle from shape
    // configuration 0, then the text through drawInfo.
    VerifyOptions(g);
    if (getBufferedImg() != null) {
      g.drawImage(getBufferedImg(), null, (int) _x, (int) _y);
    }
    getShapePaintCfg(0).drawAndFillRectangle(g, _x, _y, _width, _height, true);
    drawInfo(g);
  }

  @Override
  public void setFontCfg(TextPaintConfiguration config, int cfgID) {
    // Font slot 1 is folded onto slot 0, so setFontCfg(c, 1) and setFontCfg(c, 0) change the same
    // configuration.
    if (cfgID == 1)
      super.setFontCfg(config, 0);
    else
      super.setFontCfg(config, cfgID);
  }

  @Override
  public TextPaintConfiguration getFontCfg(int cfgID) {
    if (cfgID == 1)
      return super.getFontCfg(0);
    else {
      return super.getFontCfg(cfgID);
    }
  }

  @Override
  public String getInfo(Graphics2D g) {
    Logical log = getParentDoc().getMediator().getLogical(this);
    // When assertions are disabled, a missing logical object falls through to the empty-string
    // return instead of failing.
    assert log != null;
    if (log == null) {
      return "";
    }
    // Tabs are expanded to three spaces for display, for example "a\tb" becomes "a   b".
    return log.getProperty("Desc").toString().replace("\t", "   ");
  }

  @Override
  public void updateRessources(Graphics2D g) {
    _drawTxt.setBorder(getPreferedTxtBorder());
    _drawTxt.setInterLine(1.0);
    // Without a passed or view Graphics2D, the text is not measured again and the earlier
    // measurements are used below.
    if (g == null)
      g = getViewGraphics();
    if (g != null) {
      getFontCfg(0).configureGraphics(g);
      getFontCfg(0).configureDrawText(_drawTxt);
      _drawTxt.computeDimension(g);
    }

    // the rectangle keeps at least the size indicated by the user
    _height = (int) Math.max(_drawTxt.getTxtDrawingHeight(), _height);
    _width = (int) Math.max(_drawTxt.getTxtDrawingWidth(), _width);

    // The text block always spans the full rectangle width.
    _drawTxt.forceWidth(getWidth());
    // With an image, the text keeps its own height and is set so its bottom meets the rectangle's
    // bottom edge (_y + _height - text height). Without one, it fills the whole rectangle.
    if (getDocImageToDisplay() != null) {
      _drawTxt.forceHeight(_drawTxt.getTxtDrawingHeight());
      _drawTxt.setCoord(_x, _y + _height - _drawTxt.getHeight());
    } else {
      _drawTxt.forceHeight(getHeight());
      _drawTxt.setCoord(_x, _y);
    }

    // Unlike the base class, the align bounds are the exact rectangle, while the selection bounds
    // add half a handle width on each side.
    m_alignBounds.setRect(_x, _y, _width, _height);
    _boundsSelect.setRect(_x - getWidthHeatPoint() / 2, _y - getWidthHeatPoint() / 2,
        _width + getWidthHeatPoint(), _height + getWidthHeatPoint());
    refreshHeatPoint();
  }

  public boolean isPropertiesModificable() {
    return true;
  }
  // ////////////////////////////////////////////////////////////////////
  // //////////// Creation functions /////////////////////////
  // ////////////////////////////////////////////////////////////////////
  public ToolGraph create(Document doc) {
    assert (doc != null);
    View view = m_ParentDoc.getAppl().getView();
    // Marks for repaint the area from the origin sized by the last feedback deltas plus one pixel,
    // before either creation path runs.
    view.addClipArea((int) _x, (int) _y, oldDx + 1, oldDy + 1);
    if (_isPicture) {
      return createToolPicture(doc);
    } else {
      return createToolComment(doc);
    }
  }

  protected ToolComment createToolComment(Document doc) {
    Appl appl = doc.getAppl();
    CommentDialog dlg = new CommentDialog(appl.getFrame());
    // A cancelled dialog, or an empty comment just below, returns null with no command run and no
    // undo entry.
    if (!dlg.DoModal())
      return null;

    String comment = dlg.getComment();
    if (comment == null || comment.length() == 0)
      return null;

    ToolComment create = (ToolComment) clone();
    create.setParentDoc(doc);
    create.setParentPage(doc.getCurrentPage());

    // Creation must run first so the logical object exists. The edit then stores the text in it,
    // and the grouped CmdArray lets one undo remove both.
    CmdCreateLogicalUtil cmdCreate = new CmdCreateLogicalUtil(doc, create);
    cmdCreate.firstdo();
    LogComment log = (LogComment) cmdCreate.getCreatedLog();
    CmdCommentEdit cmdEdit = new CmdCommentEdit(doc, log, comment);
    cmdEdit.firstdo();

    CmdArray cmds = new CmdArray(doc);
    cmds.add(cmdCreate);
    cmds.add(cmdEdit);
    doc.addCommandUndo(cmds);
    return create;
  }

  protected ToolComment createToolPicture(Document doc) {
    ToolComment create = (ToolComment) clone();
    create.setParentDoc(doc);
    create.setParentPage(doc.getCurrentPage());

    CmdCreateLogicalUtil cmdCreate = new CmdCreateLogicalUtil(doc, create);
    cmdCreate.firstdo();

    CmdCommentChangeImage chImg = new CmdCommentChangeImage(doc);
    chImg.setCurrentPage(doc.getCurrentPage());
    chImg.setSelected(create);
    chImg.firstdo();
    // If the image change did nothing, the creation is undone so no empty picture stays, and
    // nothing is added to the undo history.
    if (chImg.noEffect()) {
      cmdCreate.undo();
      return null;
    }

    CmdArray cmds = new CmdArray(doc);
    cmds.add(cmdCreate);
    cmds.add(chImg);
    doc.addCommandUndo(cmds);
    return create;
  }

  @Override
  public String getDisplayedName() {
    // Before creation there is no parent document, and so no logical object to read.
    if (getParentDoc() == null)
      return ""; //Return empty name if not created yet
    String info = getInfo(null);
    if (info == null)
      return "";
    // Only the first line is kept and cut to 15 characters, so "Meeting notes today\nx" gives
    // "Meeting notes t", while a line of 15 or fewer is returned whole.
    int cr = info.indexOf('\n');
    if (cr != -1)
      info = info.substring(0, cr);
    if (info.length() < 16)
      return info;
    return info.substring(0, 15);
  }
}
