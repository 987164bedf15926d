package ETree.Doc;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Util.Draw.ShapePaintConfiguration;

import ETree.Cmd.ECmdEditInitEvtColumn;
import ETree.Res.ResETree;

import Util.Graphics.TextPaintConfiguration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Initiator event column from the E*Tree.
 */
public class EToolInitEvtColumn extends EToolColumn
{
    /** Espace to add between nodes and legend. */
    public static final int MARGE_BEFORE_LEGEND = 10;
    /** Legend size (width = height). */
    public static final int LEGENG_SIZE = 70;

    public static final TextPaintConfiguration DEFAULT_LEGEND_FONT_CFG = 
            new TextPaintConfiguration(Color.GRAY, "SansSerif", false, false, 10);
    public static final ShapePaintConfiguration DEFAULT_LEGEND_OUTLINE_CFG = new ShapePaintConfiguration(Color.DARK_GRAY, 0, 1, false);

    public static final String ID_XML = "colievt";


    @Override
    public String getOptionKey()
    {
        return "InitEventColumn";
    }

    @Override
    public Object clone()
    {
        EToolInitEvtColumn clone = new EToolInitEvtColumn();
        clone.copy(this);
        return clone;
    }

    @Override
    public void copy(ToolGraph src)
    {
        super.copy(src);
    }

    /** Affiche la description de le colonne initiator. */
    @Override
    public String getInfo(Graphics2D g)
    {
        Logical log = getParentDoc().getMediator().getLogical(this);
        if (log != null)
        {
            // toString() is called before the null check, so a null "Desc" property throws. An
            // empty description falls back to the localized label.
            String desc = log.getProperty("Desc").toString();
            if (desc != null && !desc.isEmpty())
            {
                 return desc;
            }
        }
        return ResETree.getString("DLG_INITIATOR");

    }

    @Override
    public String getToolTip(MouseEvent e)
    {
        return null;
    }

    /**
     * Affiche la boite de dialogue d'éditon de la colonne initiatrice.
     */
    @Override
    public void setProperties()
    {
        Document doc = getParentDoc();
        ECmdEditInitEvtColumn cmd = new ECmdEditInitEvtColumn(doc, this);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }



    @Override
    public void updateRessources(Graphics2D g)
    {
        // The option width is the lower bound, and the widest node raises it.
        _width = ((Long) getOption("InitEventColumn", "Width")).doubleValue();

        ELogColumn log = (ELogColumn) m_ParentDoc.getMediator().getLogical(this);
        if (log == null)
        {
            return;
        }

        // Parcourt les noeuds de la colonne pour trouver ceux qui sont le plus grand afin d'ajuster la largeur.
        double maxNodesWidth = 0;
        for (ELogNode node : log.getNodes())
        {
            EToolNode toolNode = (EToolNode) m_ParentDoc.getMediator().getGraph(node);
            // Nodes without a graphic object are ignored in the width.
            if(toolNode != null)
                maxNodesWidth = Math.max(maxNodesWidth, toolNode.getWidth());
        }
        
        _width = Math.max(_width, maxNodesWidth);
        
        boolean withLegend = isOption("InitEvent", "DisplayLegend");
        if (withLegend)
        {
            // The column is at least as wide as the legend square, so the centring offset below is
            // never negative.
            _width = Math.max(LEGENG_SIZE, _width);
        }

        // The base class widens further for the header text, so this width can still grow.
        super.updateRessources(g);
    }


    //========== Private specific drawing methods =============================


    /** Dessine la légende sous les noeuds de la colonne. */
    protected void drawOther(Graphics2D g2d, ELogColumn log, DrawingInfos drawingInfo)
    {
        super.drawOther(g2d, log, drawingInfo);

        if (isOption("InitEvent", "DisplayLegend"))
        {
            // Il n'y a pas de noeud.
            if (log.getNodes() == null || log.getNodes().isEmpty())
            {
                return;
            }

            // Récupère le premier noeud de la colone, qui peut être un noeud classique ou bien une réunion.
            EToolNode toolNode = (EToolNode) m_ParentDoc.getMediator().getGraph(log.getNodes().get(0));

            // Le carré contenant la légende est sous l'ensemble des nodes.
            double yLegend = toolNode.getY() + toolNode.getHeight() + MARGE_BEFORE_LEGEND;

            // Centré par rapport au header.
            double xLegend = getX() + (_width - LEGENG_SIZE) / 2;
            Rectangle2D legend = new Rectangle2D.Double(xLegend, yLegend, LEGENG_SIZE, LEGENG_SIZE);
            DEFAULT_LEGEND_OUTLINE_CFG.configureGraphic(g2d);
            g2d.draw(legend);


            // Petit dessin (ronds, lignes, etc.). La couleur est celle utilisé pour le bord (car plus foncé que la couleur de fond par défaut)
            boolean centered = isOption("Display", "NodeVerticalAlignement");
            double ptSize = ((Long) getOption("NodeBarrier", "Size")).doubleValue();
            // The centred layout puts the dot at mid-height with branches going up and down. The
            // other layout puts the dot near the top with branches going right and down.
            if (centered)
            {
                DEFAULT_LEGEND_OUTLINE_CFG.configureGraphic(g2d);

                // Petit rond au centre
                Ellipse2D point = new Ellipse2D.Double(legend.getX() + ptSize / 2, legend.getCenterY() - ptSize / 2, ptSize, ptSize);
                g2d.fill(point);

                // A destination du haut de la légende
                double yTop = yLegend + MARGE_BEFORE_LEGEND + 5;
                // The 46-pixel branches fit inside the 70-pixel square.
                Line2D horizontalTop = new Line2D.Double(point.getCenterX(), yTop, point.getCenterX() + 46, yTop);
                g2d.draw(horizontalTop);

                // A destination du bas de la légende
                double ybottom = legend.getMaxY() - MARGE_BEFORE_LEGEND - 5;
                Line2D vertical = new Line2D.Double(point.getCenterX(), yTop, point.getCenterX(), ybottom);
                g2d.draw(vertical);
                Line2D horizontalBottom = new Line2D.Double(point.getCenterX(), ybottom, point.getCenterX() + 46, ybottom);
                g2d.draw(horizontalBottom);

                // Le texte
                DEFAULT_LEGEND_FONT_CFG.configureGraphics(g2d);
                g2d.drawString("Success", (float) (horizontalTop.getX1() + 2), (float) (horizontalTop.getY1() - 2));
                // The baseline is 12 pixels down, so the text sits below the line, about one
                // 10-point font height.
                g2d.drawString("Failure", (float) (horizontalBottom.getX1() + 2), (float) (horizontalBottom.getY1() + 12));
            }
            else
            {
                DEFAULT_LEGEND_OUTLINE_CFG.configureGraphic(g2d);

                // Petit rond
                Ellipse2D point = new Ellipse2D.Double(legend.getX() + ptSize, legend.getY() + MARGE_BEFORE_LEGEND + 5, ptSize, ptSize);
                g2d.fill(point);

                // A destination de la droite de la légende.
                Line2D horizontalLine = new Line2D.Double(point.getCenterX(), point.getCenterY(), point.getCenterX() + 46, point.getCenterY());
                g2d.draw(horizontalLine);

                // A destination du bas de la légende
                double yBottom = point.getCenterY() + 46;
                Line2D verticalLine = new Line2D.Double(point.getCenterX(), point.getCenterY(), point.getCenterX(), yBottom);
                g2d.draw(verticalLine);
                Line2D horizontalLine2 = new Line2D.Double(point.getCenterX(), yBottom, point.getCenterX() + 46, yBottom);
                g2d.draw(horizontalLine2);

                // Le texte
                DEFAULT_LEGEND_FONT_CFG.configureGraphics(g2d);
                g2d.drawString("Success", (float) (point.getMaxX() + 1), (float) (point.getCenterY() - 2));
                g2d.drawString("Failure", (float) (point.getMaxX() + 1), (float) (yBottom - 2));
            }

        }
    }


    /** Retourne le type XML de la colonne. */
    @Override
    protected String getXMLType()
    {
        return ID_XML;
    }
}
