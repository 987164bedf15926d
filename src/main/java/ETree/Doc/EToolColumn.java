/*
 * Draws a tree column as a header strip plus an optional body, both drawn with the shape paint
 * configuration at index 0, and labels it with the linked logical object's export ID.
 * updateRessources reads the ShowColumn display option and measures the label. It then widens the
 * column to fit the label, fits the label inside the header less the border thickness, runs the
 * base update and notifies observers. doDraw is final and ends by calling the drawOther hook.
 * Width, height and header height round-trip through the w, h and hh XML attributes.
 */
package ETree.Doc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.IO.IndentWriter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * La colonne d'un EToolNode.
 */
public abstract class EToolColumn  extends ToolNode
{
    public static int MIN_HEADER_HEIGHT = 20;

    /**
     * La colonne doit-elle être affichée. Géré à partir des options du document.
     */
    protected boolean _showColumn;

    /** Hauteur du header, dans lequel est dessine le texte de la colonne. */
    protected double _headerHeight;

    protected EToolColumn()
    {
        super();
        _x = 0;
        _y = 0;
        _width = 0;
        _headerHeight = 0;
        _height = 0;
        _showColumn = false;
    }

    @Override
    public void copy(ToolGraph src)
    {
        super.copy(src);
        // The cast assumes src is a column; any other ToolGraph throws ClassCastException.
        EToolColumn col = (EToolColumn) src;
        _showColumn = col._showColumn;
        _headerHeight = col._headerHeight;
    }


    @Override
    public String getInfo(Graphics2D g)
    {
        Logical log = getParentDoc().getMediator().getLogical(this);
        if (log != null)
        {
            return log.getExportID();
        }
        // With no linked logical object the label is empty, so toString returns an empty string
        // rather than null.
        return "";
    }

    public double getHeaderHeight()
    {
        return _headerHeight;
    }

    public void setHeaderHeight(double headerHeight)
    {
        this._headerHeight = headerHeight;
    }


    @Override
    public String toString()
    {
        return getInfo(null);
    }

    @Override
    public void initialize()
    {
        super.initialize();
    }


    @Override
    public boolean isPropertiesModificable()
    {
        return true;
    }

    @Override
    public boolean isDraggable()
    {
        return false;
    }

    @Override
    public boolean isResizable()
    {
        return false;
    }



    /**
     * @return rectangle (x, y, width, hauteur du texte plus l'épaisseur du trait).
     */
    public java.awt.geom.Rectangle2D getHeaderBounds()
    {
        // The height here is the measured text height plus the border thickness, not the stored
        // header height.
        return new java.awt.geom.Rectangle2D.Double(_x, _y, _width, _drawTxt.getTxtDrawingHeight() + getLineThickness());
    }



    public int getLineThickness()
    {
        ShapePaintConfiguration paintcfg = getShapePaintCfg(0);
        if (paintcfg == null)
        {
            // Le rectangle dessine les bord.
            return 1;
        }
        return paintcfg.getWidth();
    }

    @Override
    public void updateRessources(Graphics2D g)
    {
        // The option must hold a Boolean; a missing value fails on unboxing.
        _showColumn = ((Boolean) getOption("Display", "ShowColumn")).booleanValue();

        ELogColumn log = (ELogColumn) m_ParentDoc.getMediator().getLogical(this);
        // Without a logical object only _showColumn is refreshed: no resizing happens and
        // observers are not notified.
        if (log == null)
        {
            return;
        }

        if (g == null)
        {
            g = getViewGraphics();
        }

        if (g != null)
        {
            computeDrawInfoDimension(g);
        }

        int lineThickness = getLineThickness();
        // The width only ever grows here, up to the measured text width.
        _width = Math.max(_width, _drawTxt.getWidth());
        // Example: a width of 100 and a thickness of 2 give a 98 by (header minus 2) text box at
        // (x+1, y+1). The offset uses integer division, so a thickness of 3 shifts the text by 1.
        _drawTxt.forceWidth(_width - lineThickness);
        // Ajuste le header à la largeur.
        _drawTxt.forceHeight(_headerHeight - lineThickness);
        _drawTxt.setCoord(_x + lineThickness / 2, _y + lineThickness / 2);


        super.updateRessources(g);
        notifyObservers(1);
    }


    @Override
    public final void doDraw(Graphics2D g, DrawingInfos drawingInfo)
    {
        VerifyOptions(g);
        Document doc = getParentDoc();
        Mediator mediator = doc.getMediator();
        Logical log = mediator.getLogical(this);
        ShapePaintConfiguration rectPAintcfg = getShapePaintCfg(0);
        rectPAintcfg.configureGraphic(g);
        if (_showColumn)
        {
            // Le corps de la colonne
            rectPAintcfg.drawAndFillRectangle(g, _x, _y, _width, _height, true);
        }
        // Le header c'est à dire le rectangle dans lequel est dessiné le nom de la colonne.
        rectPAintcfg.drawAndFillRectangle(g, _x, _y, _width, _headerHeight, false);
        // Clears the background set while filling, before the label is drawn.
        g.setBackground(null);

        drawInfo(g, null);

        // Hook
        drawOther(g, (ELogColumn) log, drawingInfo);
    }

    /** Hook for subclass drawing. */
    protected void drawOther(Graphics2D g2d, ELogColumn log, DrawingInfos drawingInfo)
    {
    }

    /***** Lectures / ECritures **********************/


    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException
    {
        // Each of w, h and hh must be present and numeric, otherwise a NullPointerException or
        // NumberFormatException is raised.
        double w = Double.parseDouble(attMap.get("w").toString());
        double h = Double.parseDouble(attMap.get("h").toString());
        double hh = Double.parseDouble(attMap.get("hh").toString());
        setWidth(w);
        setHeight(h);
        setHeaderHeight(hh);
        // The sizes are applied before the base class reads its own attributes.
        super.readExternalXML(attMap, helper);
    }


    @Override
    protected void writeAttributXML(IndentWriter out) throws IOException
    {
        // These attribute names must match those parsed in readExternalXML.
        super.writeAttributXML(out);
        out.write(" w=\"");
        out.write(String.valueOf(_width));
        out.write("\" h=\"");
        out.write(String.valueOf(_height));
        out.write("\" hh=\"");
        out.write(String.valueOf(_headerHeight));
        out.write("\"");
    }



}
