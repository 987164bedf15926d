package Tree.Doc;

import Bool.Doc.GateType;
import Bool.ToolDecorationUtils;

import Cvt.Export.Pdf.DrawingInfosPdf;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.ProxyPrintGraphics2D;
import Util.Graphics.TextPaintConfiguration;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * UI logic for a report gate in a tree. <br>
 * A report gate contains informations on a tool gate.
 *
 */
public class TReportGate extends TReportNode {

    // -----------------------
    // CONSTRUCTEURS
    // -----------------------
    public TReportGate() {
        initialize();
    }

    // ----------------------------
    // GESTION DES OPTIONS
    // ----------------------------
    @Override
    public String getOptionKey() {
        return "Gate";
    }

    /*
    On compute les dimentions des elements internes , 
     */
    @Override
    public void initialize() {
        super.initialize();
        /*
        We need to memorize all internal size before compute size. These size are
        used in computeDimenson
         */
        _x = 0;
        _y = 0;
        // The width resolves to 100.
        _width = Math.max(100,30);
        _height = 70;
        // The height is 75 here, so both connection points sit at y 37.5, halfway down.
        _height += 5.0;

        _pointSrc = new Point2D.Double(_x + _width,_y +_height/2);
        _pointDst = new Point2D.Double(_x,_y+_height/2);
        // The final height is 85; the 10 added here does not move the connection points.
        _height += (double) Math.round(10);
    }

    @Override
    public Object clone() {
        TReportGate clone = new TReportGate();
        clone.copy(this);
        return clone;
    }

    // -----------------
    // CREATION
    // -----------------
    @Override
    protected boolean acceptCreateOn(ToolGraph grf) {
        // Negation gates cannot be reported.
        return grf instanceof ToolGate && ((ToolGate) grf).getType()!=GateType.NEG;
    }

    // ---------------------------------
    // IFORMATION ET CALCUL DIVERS
    // ---------------------------------
    @Override
    public String getInfo(Graphics2D g) {
        // Recupere les parametres
        GetInfoUtils.GetInfoParams params = createDefaultInfoParams(g);

        return getInfo(params);
    }

    @Override
    public boolean isInfoOnRight(){
        // Gate info is drawn to the right of the symbol; updateRessource then places the text
        // beside it and widens the frame.
        return true;
    }

    /**
     * Retourne le message
     */
    @Override
    public String getToolTip(MouseEvent e) {
        GetInfoUtils.GetInfoParams params = createDefaultInfoParams(null);
        params.forToolTip = true;
        return getInfo(params);
    }

    // -----------------------
    // AFFICHAGE
    // -----------------------
    @Override
    public final void doDraw(Graphics2D g, DrawingInfos drawingInfo) {

        // On applique les options globales
        VerifyOptions(g);
        // Info is drawn right after the options are applied, before the remark and symbol.
        drawInfo(g);

        // On recupere la porte logique
        Logical log = getParentDoc().getMediator().getLogical(getSource());

        // On affiche la remarque si necessaire
        getRmk().draw(g, true);

        // Recupere la configuration graphique
        ShapePaintConfiguration rectPAintcfg = getShapePaintCfg(0);
        
        // Dessine le trait de liaison au symbole
        rectPAintcfg.drawAndFillShape(g,new Line2D.Double(_x + getRmk().getWidth()/ 2.0,
                _y + getRmk().getHeight(), (_symR.getX()
                + _symR.getWidth() / 2), _symR.getY()), true);

        // dessine le symbole
        Polygon poly = new Polygon();
        // The triangle's apex is at the top-centre of _symR and its base runs along the bottom
        // edge.
        poly.addPoint((int) (_symR.getX() + _symR.getWidth() / 2),
                (int) (_symR.getY()));
        poly.addPoint((int) (_symR.getX()),
                (int) (_symR.getY() + _symR.getHeight()));
        poly.addPoint((int) (_symR.getX() + _symR.getWidth()),
                (int) (_symR.getY() + _symR.getHeight()));
        rectPAintcfg.drawAndFillShape(g, poly, true);

        // Dessine une initiale
        ToolDecorationUtils.drawInitiator(g, log,
                new Rectangle2D.Double(_x, _y,
                getRmk().getWidth(),
                getRmk().getHeight()));

        // Dessine les icones
        ToolDecorationUtils.drawIcons(g, this);

        // Lien hypertext en cas de reporting
        if (g instanceof ProxyPrintGraphics2D) {
            // For PDF export the font is set before the text is measured, so the link matches the
            // printed text.
            if (drawingInfo instanceof DrawingInfosPdf) {
                TextPaintConfiguration fontConf = getFontCfg(0);
                ((DrawingInfosPdf) drawingInfo).setFontConf(fontConf);
            }
            // The zero-height link rectangle sits under the text and points to the source's page.
            _drawTxt.computeDimension(g);
            
            ((ProxyPrintGraphics2D) g).addHyperLink(drawingInfo, this.m_ParentPage,
                    new Rectangle2D.Double(_drawTxt.getX(),
                    _drawTxt.getY() + _drawTxt.getTxtHeight(),
                    _drawTxt.getWidth(), 0),(getSource()).getParentPage());

        }
    }

   @Override
    public Icon getDisplayedIcon() {
       return getSource().getDisplayedIcon();
   }

   



}
