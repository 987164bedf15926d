/*
 * Draws a report event, a node that mirrors a tool event (its source) by calling that event's
 * drawing routine. Creation is accepted only on a ToolEvent, and doDraw casts the source to
 * ToolEvent and gets its logical through the document mediator. On top of the normal drawing it
 * can paint a translucent light-gray overlay, with its opacity read from options and clamped to
 * 0..0.5. When the graphics is a print proxy, it adds a hyperlink under the text that points to
 * the source's page.
 */
package Tree.Doc;

import Cvt.Document;
import Cvt.Export.Pdf.DrawingInfosPdf;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Util.Graphics.ProxyPrintGraphics2D;
import Util.Graphics.TextPaintConfiguration;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * UI logic for a report event in a tree. <br>
 * A report event contains informations on a tool event.
 */

public class TReportEvent extends TReportNode {

    // ---------------------------
    // CONSTRUCTEURS
    // ---------------------------
    public TReportEvent() {
        // The constructor sets the default geometry, and clone depends on this before copy
        // overwrites the state.
        initialize();
    }

    // -----------------------------
    // GETION DES OPTIONS
    // -----------------------------
    @Override
    public String getOptionKey() {
        // Option lookups in doDraw, such as AlphaShorcut, use this key.
        return "Event";
    }

    @Override
    public void initialize() {
        super.initialize();
        /*
        We need to memorize all internal size before compute size. These size are
        used in computeDimenson
         */
        _x = 0;
        _y = 0;
        // Width is 100 and height becomes 70 + 5 = 75 before the link points are set.
        _width = Math.max(100,30);
        _height = 70;
        _height += 5.0;

        // With x = y = 0, the source point sits on the right edge at (100, 37.5) and the
        // destination point on the left edge at (0, 37.5).
        _pointSrc = new Point2D.Double(_x + _width,_y +_height/2);
        _pointDst = new Point2D.Double(_x,_y+_height/2);
        // The extra 10 is added after the points are set, so they stay at mid-height of 75 while
        // the total height becomes 85.
        _height += (double) Math.round(10);
    }

    @Override
    public Object clone() {
        // A new instance is created and copy(this) then overwrites its default state.
        TReportEvent clone = new TReportEvent();
        clone.copy(this);
        return clone;
    }

    @Override
    protected String getXMLType() {
        return "evti";
    }

    // --------------
    // CONNEXION
    // --------------
    @Override
    protected boolean acceptCreateOn(ToolGraph grf) {
        // Only a tool event can be the source, and the cast in doDraw relies on this.
        return grf != null && grf instanceof ToolEvent;
    }

    // --------------------
    // INFORMATIONS
    // --------------------
    @Override
    public String getInfo(Graphics2D g) {
        // Recupere les parametres
        GetInfoUtils.GetInfoParams params = createDefaultInfoParams(g);
        // The element id is left out of the displayed info.
        params.displayIdInInfo = false;

        return getInfo(params);
    }

    @Override
    public String getToolTip(MouseEvent e) {
        // No graphics context is available for a tooltip, so null is passed.
        GetInfoUtils.GetInfoParams params = createDefaultInfoParams(null);
        params.displayIdInInfo = false;
        params.forToolTip = true;
        return getInfo(params);
    }

    // -----------------
    // AFFICHAGE
    // -----------------

    @Override
    public final void doDraw(Graphics2D g, DrawingInfos drawingInfo) {

        // Options are applied before any drawing reads them.
        VerifyOptions(g);

        // Recupere le document et le mediator
        Document doc = this.getParentDoc();
        Mediator mediator = doc.getMediator();

        // Recupere l'evenement logique
        ToolEvent src = (ToolEvent) getSource();
        Logical log = mediator.getLogical(src);

        // Dessin specifique
        ToolEvent.doDrawEvent(g, this, log, drawingInfo);

        // Fonds pour le zone de raccourci si necessaire
        float alpha = ((Double) getOption(getOptionKey(),"AlphaShorcut")).floatValue();
        // For example, 0.8 becomes 0.5 and -0.2 becomes 0, and 0 turns the overlay off.
        if (alpha < 0.0f) {
            alpha = 0.0f;
        } else if (alpha > 0.5) {
            alpha = 0.5f;
        }

        if (alpha > 0.0f) {
            // The old composite is kept and restored afterwards so that later drawing is not
            // translucent.
            Composite oldComp = g.getComposite();
            g.setColor(Color.LIGHT_GRAY);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    alpha));
            // The description box is filled one pixel inside each edge, and only when a
            // description exists.
            if (getRmk().withDesc()){
                g.fillRect((int) _x + 1, (int) _y + 1, getRmk().getWidth() - 2,
                    getRmk().getHeight() - 2);
            }

            // The symbol is drawn again in light gray inside _symR, under the same translucent
            // composite.
            ToolEvent.drawSymbol(this, g, log, _symR, Color.LIGHT_GRAY, null,
                    getInsideFont().getColor(), getShapePaintCfg(0).getStroke());
            g.setComposite(oldComp);
        }

        // Lien hypertext en cas de reporting
        if (g instanceof ProxyPrintGraphics2D) {
            // For PDF output, the font configuration is passed to the drawing info before the link
            // is added.
            if (drawingInfo instanceof DrawingInfosPdf) {
                TextPaintConfiguration fontConf = getFontCfg(0);
                ((DrawingInfosPdf) drawingInfo).setFontConf(fontConf);
            }
            // The text size is computed again with this graphics so that the link rectangle
            // matches the text as printed.
            _drawTxt.computeDimension(g);            
            ((ProxyPrintGraphics2D) g).addHyperLink(drawingInfo, this.m_ParentPage,
                    new Rectangle2D.Double(_drawTxt.getX(),
                    _drawTxt.getY() + _drawTxt.getTxtHeight(),
                    _drawTxt.getWidth(), 0),src.getParentPage());
        }
    }

    @Override
    public Icon getDisplayedIcon() {
        // The icon shown is the source event's icon.
        return getSource().getDisplayedIcon();
    }

}
