package Tree.Doc;

import Bool.Doc.RmkPartRect;

import Cvt.Graphic.DescRectAbstract;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;

import Util.Graphics.UtilDrawText;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Classe utilitaires pour les elements affichant un symbole et une remarque
 */
public abstract class TToolNodeUtils {

    /**
     * Constructeur interdit
     */
    private TToolNodeUtils() {
    }

    // -------------------
    // UTILITAIRES
    // -------------------
    /**
     * Met à jour les ressources	 pour les elements
     * affichant une remarque.
     * @param g peut valoir <code>null</code>,
     * 			utilise alors le viewGraphics
     * @param tool outil à mettre à jour.
     */
    public static void updateRessource(Graphics2D g, ToolWithSymbolAndRemark tool) {

        // Source graphique, resolution specifique au reporting
        ToolNode tgSource = (ToolNode) tool;
        // For a report node the logical comes from its source; geometry is still taken from the
        // report itself.
        if (tool instanceof TReportNode) {
            tgSource = ((TReportNode)tool).getSource();
        }

        // Recupere le logique (dans le doc logique)
        Logical log = tgSource.getParentDoc().getMediator().getLogical(tgSource);

        // With no logical, nothing is resized or moved.
        if (log == null) {
            return;
        }

        ToolNode tg = (ToolNode) tool;

        // Recupere un viewGraphics si necessaire
        if (g == null) {
            g = tg.getViewGraphics();
        }

        Rectangle2D symR = tool.getSymbolRectangle();
        DescRectAbstract rmk = tool.getRmk();

        // Dimension du cadre de la gate
        double x = tg.getX();
        double y = tg.getY();
        // The frame is as wide as the wider of the remark and the symbol.
        double width = Math.max(rmk.getWidth(), tool.getSymbolWidth());
        double height = ToolWithSymbolAndRemark.getRmkPlusSymbolHeight(tool);

        // Dimension du cadre du symbole
        symR.setFrame(
                x + width / 2 - tool.getSymbolWidth() / 2,
                y + height - tool.getSymbolHeight(),
                tool.getSymbolWidth(),
                tool.getSymbolHeight());

        // Texte ----------------------------------------------------------
        // Taille de la remarque
        if (rmk.withDesc() && (rmk instanceof RmkPartRect)) {
            Rectangle2D displayRect =
                    new Rectangle2D.Double(x, y, rmk.getWidth(), rmk.getHeight());
            ((RmkPartRect) rmk).updateRessourceRmk(g, displayRect);
        }

        // Taille du texte ressource
        tg.computeDrawInfoDimension(g);

        // Position du texte ressource
        UtilDrawText drawTxt = tg.getDrawTxt();
        if (tool.isInfoOnRight()) {

            // Position du symbole
            double infoY;
            // With no remark, or a symbol taller than the text, the text is centred beside the
            // symbol; otherwise it starts 1 below the remark.
            if (!rmk.withDesc() || symR.getHeight() > drawTxt.getHeight()) {
                infoY = symR.getY() + (symR.getHeight() / 2) - (drawTxt.getHeight() / 2);
            } else {
                // Rectangle
                infoY = y + rmk.getHeight() + 1;
            }
            // The text starts 4 units to the right of the symbol.
            drawTxt.setCoord(symR.getX() + symR.getWidth() + 4, infoY);

            width = (int) Math.max(width, (symR.getX() - x) + symR.getWidth() + 4 + drawTxt.getWidth());

            // The frame grows downward only if the text reaches below the symbol.
            double diffY = drawTxt.getY() + drawTxt.getHeight() - symR.getY() - symR.getHeight();
            if (diffY > 0) {
                height += diffY;
            }

            if (rmk.withDesc() &&
                    (tool instanceof TToolWithSymbolReport)
                    && ((TToolWithSymbolReport) tool).withReportSymbol()) {
                // Leaves room for the report triangle drawn beside the remark.
                width = Math.max(width, rmk.getWidth() +
                        ((TToolWithSymbolReport) tool).getShortcutTriangleWidth());
            }

        } else {
            // Under the symbol, the text is centred 3 units below it, and the height grows by the
            // text height plus 3.
            drawTxt.setCoord(symR.getX() + symR.getWidth() / 2 - drawTxt.getWidth() / 2,
                    symR.getY() + symR.getHeight() + 3);

            width = (int) Math.max(drawTxt.getWidth(), width);

            height += drawTxt.getHeight() + 3;
        }

        // Corrige la taille de la porte dans le repere utilisateur
        tg.setWidth(width);
        tg.setHeight(height);

        // Heat point -----------------------------------------------------
        // Point d'alignement
        Rectangle2D alignBounds = tg.getAlignBounds();
        if (rmk.withDesc()) {
            alignBounds.setRect(tg.getX(), tg.getY(), rmk.getWidth(), rmk.getHeight());
        } else {
            alignBounds.setRect(tg.getX(), tg.getY(), symR.getWidth(), symR.getHeight());
        }

        // Point de selection
        UtilDrawText rmkTxt = rmk.getRmk();
        Rectangle2D boundsSelect = tg.getBoundsSelect();
        // The selection starts at the text's left edge if the text extends left of the node.
        int nx = (int) Math.min(drawTxt.getX(), tg.getX());

        // Prend tout le cadre en compte si la remarque est au dessus du trait de rattachement
        if (rmk.withDesc() && rmkTxt.getY() < tg.getY()) {
            boundsSelect.setRect(
                    nx - tg.getWidthHeatPoint() / 2.0,
                    rmkTxt.getY() - tg.getWidthHeatPoint() / 2.0,
                    tg.getWidth() + tg.getWidthHeatPoint(),
                    Math.max(tg.getHeight() + tg.getY() - rmkTxt.getY(), rmkTxt.getHeight()) +
                    tg.getWidthHeatPoint());
        } // Prend en compte la position du trait de rattachement
        else {
            boundsSelect.setRect(
                    nx - tg.getWidthHeatPoint() / 2.0,
                    tg.getY() - tg.getWidthHeatPoint() / 2.0,
                    tg.getWidth() + tg.getWidthHeatPoint(),
                    tg.getHeight() + tg.getWidthHeatPoint());
        }

        // Updates les heat points
        tg.refreshHeatPoint();
    }



	/**
	 * Récupère le nom de la page où se trouve l'élément référencé si l'option de
	 * raccourci le permet
	 * @param params paramètres qui seront lus
	 * @return le nom de la page ou une chaine vide
	 */
	static public String getShorcutInfo(GetInfoUtils.GetInfoParams params){
        StringBuilder sb = new StringBuilder(64);
        // Text is returned only when a logical is set, shortcuts are shown and the location option
        // is on; otherwise the result is empty.
        if (params.logical!=null && params.displayShorcuts && 
                params.opts.isProperty("Shortcut", "Location")) {
            ToolGraph refToolGraph = params.logical.getDoc().getMediator().getGraph(params.logical);
            boolean inSubSys = params.toolGraph.getGlue()instanceof ToolGlueSubTree;
            // Nothing is added inside a sub-tree glue or for an empty page name; the name is
            // placed on a new line.
            if (refToolGraph!=null && !inSubSys) {
                String key = refToolGraph.getParentPage().getName();
                if (key.length()>0) {
                    sb.append("\n");
                    sb.append(key);
                }
            }
            return sb.toString();
        } else {
            return "";
        }
	}
}
