/*
 * Adapts a Page to the Drawable interface, either as a whole page or with only its selection. Each
 * draw call wraps the graphics in a print proxy and builds fresh DrawingInfos with selection
 * bounds turned off. getBounds asks the page for bounds that match the same selection flag.
 */
package Cvt.Graphic;

import Util.Graphics.ProxyPrintGraphics2D;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class DrawablePage implements Drawable {

    private Page _page;
    private boolean _selection;

    public DrawablePage(Page page) {
        this(page,false);
    }

    public DrawablePage(Page page,boolean selection) {
        _page = page;
        _selection=selection;
    }

    @Override
    public void draw(Graphics2D g) {
        Graphics2D g2D=null;
        // The selection proxy class is used only in selection mode; otherwise the plain print
        // proxy is used.
        if (_selection)
            g2D = new ProxyPrintGraphics2DForSelection(g, null);
        else
            g2D = new ProxyPrintGraphics2D(g, null);
        DrawingInfos drawingInfo = new DrawingInfos();
        drawingInfo.setOriginalPage(_page);
        // Selection outlines are never drawn through this adapter.
        drawingInfo.setDrawSelectionBounds(false);
        drawingInfo.setSelectionOnly(_selection);
        _page.draw(g2D, drawingInfo);
    }

    @Override
    public Rectangle2D getBounds() {
        return _page.getBoundsOfPage(_selection);
    }
}
