/*
 * Draws the initiating event as a right-pointing triangle sized by the InitEvent Size option, with
 * its label centered below it. Using the creation tool does not place this object. Instead, create
 * runs an undoable new-tree command and returns null, and releasing the mouse switches the mode
 * back to the Select tool. updateRessources lays the node out only when both a logical object and
 * its column graphic exist. It then grows the bounds to include the label and pads the selection
 * bounds by half a handle width on each side. setProperties either shows the referenced element's
 * graphic or opens an undoable edit dialog.
 */
package ETree.Doc;

import Bool.BooleanReference;
import Bool.Doc.BoolGetInfoUtils;
import Bool.WithBooleanReference;

import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.Draw.ShapePaintConfiguration;

import ETree.Cmd.ECmdEditInitialEvt;
import ETree.Cmd.ECmdNewETree;
import ETree.Res.InitiatorEventIcon;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import javax.swing.Icon;

public class EToolInitEvt extends EToolNode
{
    public static final String ID_XML = "ievt";

    public EToolInitEvt()
    {
        super();
        // Resets the geometry to zero after the base construction.
        initialize();
    }

    @Override
    public String getOptionKey()
    {
        return "InitEvent";
    }


    @Override
    public void initialize()
    {
        super.initialize();
        _x = 0;
        _y = 0;
        _width = 0;
        _height = 0;
    }




    @Override
    public boolean isPropertiesModificable()
    {
        return true;
    }


    /**
     * Un noeud caché n'est jamais atteint par la souris.
     */
    @Override
    public boolean inside(double x, double y)
    {
        if (getHidden())
        {
            return false;
        }
        return super.inside(x, y);
    }

    @Override
    public boolean insideAlignBounds(double x, double y)
    {
        // Alignment hit-testing reuses inside, so hidden nodes are skipped here too.
        return inside(x, y);
    }





    @Override
    public void copy(ToolGraph src)
    {
        super.copy(src);
    }

    @Override
    public Object clone()
    {
        EToolInitEvt clone = new EToolInitEvt();
        clone.copy(this);
        return clone;
    }

    /** L'outil crée au clic n'est pas utilisé. */
    @Override
    public ToolGraph create(Document doc)
    {
        ECmdNewETree cmdNewEtree = new ECmdNewETree(doc);
        // The command is executed first and only then registered, so an undo reverts work that has
        // already happened.
        cmdNewEtree.firstdo();
        doc.addCommandUndo(cmdNewEtree);
        return null;
    }

    @Override
    public void onCreatePress(MouseEvent e, Document doc, Graphics g)
    {
        super.onCreatePress(e, doc, g);
        // A new tree is created only when the press selected nothing.
        if (_selectGraph == null)
        {
            // Rien n'est sélectionné, on le crée.
            create(doc);
        }
    }

    @Override
    public void onCreateRelease(MouseEvent e, Document doc, Graphics g)
    {

        super.onCreateRelease(e, doc, g);
        // L'initial n'est créé qu'un seule fois.
        ToolsMode mode = doc.getAppl().getCurrentMode();
        // The identity check switches tools only when this instance is the mode's registered
        // InitialEvt tool.
        if (mode.getTool("InitialEvt") == this)
        {
            mode.setCurrentTool("Select");
        }
    }


    @Override
    public Point2D getRealPtSrc(ToolLink askingLink, Point2D specPoint)
    {
        // Links start at the triangle's tip. For example, x=10, y=20 and size 16 give (26, 28).
        return new Point2D.Double(_x + getSymbolWidth(), _y + getSymbolHeight() / 2.0);
    }

    @Override
    public void updateRessources(Graphics2D g)
    {
        // Update the rectangle bonds.
        ELogInitEvt log = (ELogInitEvt) m_ParentDoc.getMediator().getLogical(this);
        // Either missing piece stops the layout before the bounds change and without notifying
        // observers.
        if (log == null || log.getColumn() == null)
        {
            return;
        }

        EToolColumn column = (EToolColumn) m_ParentDoc.getMediator().getGraph(log.getColumn());
        if (column == null)
        {
            return;
        }

        if (g == null)
        {
            g = getViewGraphics();
        }



        _width = getSymbolWidth();
        _height = getSymbolHeight();
        // The align bounds cover the symbol only, not the label.
        m_alignBounds.setRect(_x, _y, _width, _height);
        if (g != null)
        {
            _drawTxt.setBorder(1);
            _drawTxt.setInterLine(1);
            // Le texte est dessiné en dessous du symbole.
            _drawTxt.setXAlignment(2);
            _drawTxt.setYAlignment(2);

            _drawTxt.computeDimension(g);
            // Example: x=10, size 16 and a label width 40 give a center of 18, so the label starts
            // at x=-2, at the symbol's bottom edge.
            _drawTxt.setCoord(m_alignBounds.getCenterX() - _drawTxt.getWidth() / 2, m_alignBounds.getMaxY());
        }

        // On cale les dimensions que les option ont permit à ce que le texte s'y intègre s'il y a a besoin.
        _width = (int) Math.max(_drawTxt.getWidth(), _width);
        // The total height is the symbol plus the label plus a 3-pixel gap.
        _height += _drawTxt.getHeight() + 3;

        // Bounds de selection : pours les 8 poignées de rezienement
        double x = Math.min(_drawTxt.getX(), _x);
        // The left edge takes the smaller of the label x and the symbol x, because a wide centered
        // label extends left of the symbol.
        _boundsSelect.setRect(x - getWidthHeatPoint() / 2, _y - getWidthHeatPoint() / 2, _width + getWidthHeatPoint(),
                _height + getWidthHeatPoint());
        refreshHeatPoint();

        notifyObservers(1);


    }

    private long getSymbolWidth()
    {
        // The option is stored as a Long; both dimensions read the same Size option.
        return ((Long) getOption("InitEvent", "Size")).intValue();
    }

    private long getSymbolHeight()
    {
        return ((Long) getOption("InitEvent", "Size")).intValue();
    }




    @Override
    public final void doDraw(Graphics2D g, DrawingInfos drawingInfo)
    {

        VerifyOptions(g);


        Document doc = getParentDoc();
        Mediator mediator = doc.getMediator();
        Logical log = mediator.getLogical(this);


        // Dessin du triangle
        GeneralPath triangle = new GeneralPath();
        // Triangle path: top-left corner, then the right tip at mid-height, then bottom-left.
        triangle.moveTo(_x, _y);
        triangle.lineTo(_x + getSymbolWidth(), _y + getSymbolHeight() / 2.0);
        triangle.lineTo(_x, _y + getSymbolHeight());
        triangle.closePath();

        ShapePaintConfiguration paintCfg = getShapePaintCfg(0);
        paintCfg.drawAndFillShape(g, triangle, true);




        // Dessine un triangle rouge si la case a cocher est cochee.
        if (log != null && log.isBoolProperty("Initiator"))
        {
            // When the Initiator property is set, a red outline is drawn a few pixels outside the
            // triangle.
            GeneralPath redTriangle = new GeneralPath();
            redTriangle.moveTo(_x - 2, _y - 3);
            redTriangle.lineTo(_x + getSymbolWidth() + 4, _y + getSymbolHeight() / 2.0);
            redTriangle.lineTo(_x - 2, _y + getSymbolHeight() + 3);
            redTriangle.closePath();
            g.setColor(Color.RED);
            g.draw(redTriangle);
        }


        // Icone de la reference
        if (log != null && log instanceof WithBooleanReference)
        {
            BooleanReference ref = ((WithBooleanReference) log).getBooleanReference();
            // The reference must also be a Logical to show its icon.
            if (ref != null && ref instanceof Logical)
            {
                Icon icon = ref.getDisplayedIcon();
                if (icon != null)
                {
                    // The icon is vertically centered on the triangle, 1 pixel in from its left
                    // edge.
                    icon.paintIcon(getView(), g, (int) (_x + 1), (int) (_y + getSymbolHeight() / 2.0 - icon.getIconHeight() / 2.0));
                }
            }
        }

        drawInfo(g);

    }


    @Override
    public String getInfo(Graphics2D g)
    {
        return getInfo(false);
    }

    @Override
    public String getToolTip(MouseEvent e)
    {
        return getInfo(true);
    }

    public String getInfo(boolean forToolTip)
    {
        Mediator mediator = getParentDoc().getMediator();
        Logical log = mediator.getLogical(this);
        if (log == null)
        {
            return "";
        }
        GetInfoUtils.GetInfoParams params = new GetInfoUtils.GetInfoParams(this);
        params.forToolTip = forToolTip;
        // Text is built by BoolGetInfoUtils without the node ID, for both the label and the
        // tooltip.
        params.displayIdInInfo = false;
        return BoolGetInfoUtils.getInfo(params);
    }

    /**
     * -> Si une ref est renseignée à l'options de dialogue, on sélectionne l'outpur, sinon on affiche la boite de dialogue
     */
    @Override
    public void setProperties()
    {
        Document doc = getParentDoc();
        // The cast assumes the logical object implements WithBooleanReference; a missing logical
        // object fails on the next line.
        WithBooleanReference log = (WithBooleanReference) doc.getMediator().getLogical(this);
        BooleanReference ref = log.getBooleanReference();
        if (ref != null)
        {
            ToolGraph refTg = doc.getMediator().getGraph((Logical) ref);
            if (refTg != null)
            {
                doc.getAppl().displayGraphical(refTg);
            }
            // When a reference is set, the method returns here whether or not its graphic was
            // found, so the dialog is never shown.
            return;
        }

        ECmdEditInitialEvt cmd = new ECmdEditInitialEvt(doc, this);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }

    @Override
    protected String getXMLType()
    {
        return ID_XML;
    }

    @Override
    public Icon getDisplayedIcon()
    {
        // A new icon is built on each call, sized to the current tool mode size.
        return new InitiatorEventIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize());
    }
}
