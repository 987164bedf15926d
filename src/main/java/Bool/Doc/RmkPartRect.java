/*
 * Draws and persists the remark box of a graphic node, which is one descriptive rectangle holding
 * up to three text blocks: the remark, the logical's ID and a probability. Each text block pulls
 * its text lazily through an IRecupInfo callback, so the text always reflects the current tool
 * state. computeDrawDimension measures the blocks and updateRessourceRmk lays them out inside a
 * display rectangle; draw then paints them. When the tool option Display/CondensateRmk is on, the
 * ID and probability are added along the bottom edge. The show flag round-trips through the
 * rmk-show XML attribute.
 */
package Bool.Doc;

import Bool.BooleanReferenceUtils;
import Bool.Computation.BDDComputeTypes;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPointTimeValue;
import Computation.WrongResultsComputationException;

import Cvt.Document;
import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.ToolNode;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.IRecupInfo;
import Util.Graphics.TextPaintConfiguration;
import Util.Graphics.UtilDrawText;
import Util.IO.IndentWriter;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

public class RmkPartRect
    extends DescRectAbstract {
  /** L'espacement entre les lignes est une fois la hauteur natuelle du texte */
  public static final int RMK_TXT_INTERLINE = 0;
  public static final int RMK_TXT_BORDER = 2;

  protected UtilDrawText _rmkTxt;

  /** Faut-il afficher la remarque. */
  protected boolean _showRmk = true;

  /**
   * Constructeur.
   *
   * @param tool le noeud graphique porteur de la remarque
   */
  public RmkPartRect(ToolNode tool) {
    super(tool);
    _rmkTxt = new UtilDrawText(
        new IRecupInfo() {
          /**
           * Retourne l'info à parser et à afficher dans les rectangles de remarques.
           *
           * @param g
           * @return
           */
          @Override
          public String getInfo(Graphics2D g) {
            // The remark text is supplied only while the tool's Desc view option reports true;
            // otherwise an empty string is returned.
            if (((ViewOrToolTipOption) getTool().getOption(getTool().getOptionKey(),
                                                           "Desc")).getValue(false)) {
              return _truncateTxt;
            }
            else {
              return "";
            }
          }
        });
    _rmkTxt.setInterLine(RMK_TXT_INTERLINE);
    _rmkTxt.setBorder(RMK_TXT_BORDER);
    // The ID block reads the "ID" property of the logical linked to this tool, giving an empty
    // string when no logical is found.
    _idTxt = new UtilDrawText(
        new IRecupInfo() {
          /**
           * Retourne l'identifiant du logique a afficher dans les rectangles de remarques.
           *
           * @param g
           * @return
           */
          @Override
          public String getInfo(Graphics2D g) {
            Logical log = RmkPartRect.this.getLogical();
            if (log == null) {
              return "";
            }
            return log.getProperty("ID").toString();
          }
        });
    _idTxt.setBorder(0);
    // The probability text is computed on each request by getProbaForCondensateDisplay, so it
    // follows whichever case is currently displayed.
    _probaTxt = new UtilDrawText(
        new IRecupInfo() {
          @Override
          public String getInfo(Graphics2D g) {
            return RmkPartRect.this.getProbaForCondensateDisplay();
          }
        });
    _probaTxt.setBorder(0);
  }

  @Override
  public void copy(DescRectAbstract rmkRect) {
    super.copy(rmkRect);
    // The argument must be a RmkPartRect, or this cast throws ClassCastException; only the show
    // flag is copied here beyond the superclass state.
    RmkPartRect cp = (RmkPartRect) rmkRect;
    _showRmk = cp._showRmk;
  }

  protected UtilDrawText _idTxt;

  protected UtilDrawText _probaTxt;

  public final UtilDrawText getIDTxt() {
    return _idTxt;
  }

  public final UtilDrawText getProbaTxt() {
    return _probaTxt;
  }

  @Override
  public boolean withDesc() {
    return _showRmk;
  }

  @Override
  public String optionWidthID() {
    return "RmkWidth";
  }

  @Override
  public String optionHeightID() {
    return "RmkHeight";
  }

  @Override
  public String exportPrefix() {
    return "rmk";
  }

  /**
   * Defini si la remarque doit etre affichee.
   *
   * @param display boolean
   */
  public void setDisplayDesc(boolean display) {
    _showRmk = display;

  }

  @Override
  public final UtilDrawText getRmk() {
    return _rmkTxt;
  }

  /**
   * Recupere le logical
   * @return Logical
   */
  protected Logical getLogical() {
    // The logical is looked up through the document mediator from the tool's source, and may be
    // null, which callers check.
    return getTool().getParentDoc().getMediator().getLogical(_tool.getSource());
  }

  @Override
  public void draw(Graphics2D g, boolean drawRactangle) {
    //le cadre
    if (withDesc()) {
      //L'encadrement
      if (drawRactangle) {
        // The frame uses shape configuration 0 at the tool's position, sized by this part's width
        // and height.
        ShapePaintConfiguration rectPAintcfg = getTool().getShapePaintCfg(0);
        rectPAintcfg.drawAndFillRectangle(g,
                                          getTool().getX(), getTool().getY(),
                                          getWidth(), getHeight(), true);
      }

      //Les annotations
      TextPaintConfiguration rmkFont = getTool().getFontCfg(1);
      rmkFont.configureGraphics(g);
      _rmkTxt.draw(g);

      if (getTool().isOption("Display", "CondensateRmk")) {
        TextPaintConfiguration insideFont = getTool().getInsideFont();
        insideFont.configureGraphics(g);
        _idTxt.draw(g);
        _probaTxt.draw(g);
      }
    }
  }

  @Override
  public void computeDrawDimension(Graphics2D g) {
    TextPaintConfiguration font = getTool().getFontCfg(1);
    font.configureGraphics(g);

    font.configureDrawText(_rmkTxt);
    _rmkTxt.computeDimension(g);

    // ID and probability are measured only in condensed mode, with the inside font, mirroring the
    // condition in draw.
    if (getTool().isOption("Display", "CondensateRmk")) {
      TextPaintConfiguration insideFont = getTool().getInsideFont();
      insideFont.configureGraphics(g);
      insideFont.configureDrawText(_idTxt);
      _idTxt.computeDimension(g);

      insideFont.configureDrawText(_probaTxt);
      _probaTxt.computeDimension(g);
    }

  }

  /**
   * Mets a jour la ressource observation du tool
   * @param g Graphics2D
   * @param displayRect Rectangle2D
   */
  public void updateRessourceRmk(Graphics2D g, Rectangle2D displayRect) {
    // Without a graphics context no font metrics are available, so layout is skipped entirely.
    if (g == null) {
      return;
    }
    //Calcul de la taille de la fenetre observation si elle n'ai pas pleine taille
    double rmkHeight = getHeight();
    boolean condensateDisplay = getTool().isOption("Display", "CondensateRmk");

    if (condensateDisplay) {
      TextPaintConfiguration insideFont = getTool().getInsideFont();
      insideFont.configureGraphics(g);
      FontMetrics metrics = g.getFontMetrics();
      // In condensed mode one line of inside-font height is reserved at the bottom; for example a
      // height of 60 with a 14-pixel font leaves 46 for the remark.
      rmkHeight -= metrics.getHeight();
    }

    Rectangle2D displayRectForRmk =
        new Rectangle2D.Double(displayRect.getX(), displayRect.getY(),
                               displayRect.getWidth(),
                               rmkHeight
        );

    String txt = BooleanReferenceUtils.getDescToDisplay((ToolNode) getTool());

    updateTxt(g, displayRectForRmk,
              getRmk(), txt,
              1);

    if (condensateDisplay) {
      TextPaintConfiguration insideFont = getTool().getInsideFont();
      insideFont.configureGraphics(g);
      insideFont.configureDrawText(_idTxt);
      _idTxt.computeDimension(g);

      // The ID sits in the bottom-left corner: with displayRect at y 0, height 60 and an ID height
      // of 14, its y is 60 - 14 - 1 = 45, and its x is 2 in from the left edge.
      _idTxt.setCoord(
          displayRect.getX() + 2,
          displayRect.getMaxY() -
          _idTxt.getHeight() - 1);

      insideFont.configureDrawText(_probaTxt);

      _probaTxt.computeDimension(g);
      // The probability is right-aligned in the bottom-right corner: with maxX 100 and a text
      // width of 30, x = 100 - 1 - 30 = 69.
      _probaTxt.setCoord(
          displayRect.getMaxX() - 1 -
          _probaTxt.getWidth(),
          displayRect.getMaxY() -
          _probaTxt.getHeight() - 1);
    }

  }

  @Override
  public void readExternalXML(Map attMap, XMLHelperReader helper) throws
      SAXParseException {
    super.readExternalXML(attMap, helper);
    String rmkShowAtt = (String) attMap.get(exportPrefix() + "-show");
    boolean showRmk;
    // A missing or empty rmk-show attribute means the remark is shown; any other value goes
    // through parseBoolean, so anything but "true" (ignoring case) hides it.
    if ( (rmkShowAtt == null) || (rmkShowAtt.isEmpty())) {
      //Par defaut on affiche la remarque
      showRmk = true;
    }
    else {
      showRmk = Boolean.parseBoolean(rmkShowAtt);
    }
    setDisplayDesc(showRmk);
  }

  @Override
  public void writeAttributXML(IndentWriter out) throws IOException {
    super.writeAttributXML(out);
    // Writes the rmk-show attribute that readExternalXML reads back, using the same exportPrefix.
    out.write(" " + exportPrefix() + "-show=\"");
    out.write(String.valueOf(withDesc()));

    out.write("\"");
  }

  private String getProbaForCondensateDisplay() {
    Document doc = getTool().getParentDoc();
    if (doc == null) {
      // With no document this returns null rather than the empty string returned for every other
      // missing piece.
      return null;
    }
    Logical log = getLogical();
    if (log == null) {
      return "";
    }
    CaseAnalysis ca = doc.getResultBank().getDisplayedCase();
    if (ca == null) {
      return "";
    }
    try {
      // The logical is cast to DagVariable to get the variable name used to find the target in the
      // displayed case analysis.
      CATarget tgt =
          ca.getTarget(doc.getLogicalManager().getComputeHelper(),
                       ( (DagVariable) log).getVariableName());
      if (tgt == null) {
        return "";
      }
      // Uses the PR result at index 0 and shows its last time point, formatted with the document's
      // number formatter.
      CAResult result = ca.getCAResult(0, BDDComputeTypes.PR, tgt);
      if (result == null) {
        return "";
      }
      CAPointTimeValue lastPt = (CAPointTimeValue) result.getLast();
      if (lastPt == null) {
        return "";
      }
      return doc.getDocOptions().getFormater().format(lastPt.getValue());
    }
    catch (WrongResultsComputationException e) {

    }
    // A WrongResultsComputationException also ends here, so the probability text is then empty.
    return "";
  }

}
