/*
 * Draws an SSIF logical object as a diagram tool, using two SIFDrawer2010 instances: one for the
 * screen and one for report images. Layout is done in updateRessources, which puts the screen
 * drawer at the tool origin, centres the name text under it and derives the tool size and its
 * selection and alignment bounds. refreshSIFImg loads a new SSIF into the screen drawer, lays it
 * out again and then updates every view. Mouse coordinates are mapped to variable drawers for
 * tooltips, selection and click actions. Creation, editing and deletion run through command
 * objects that are recorded for undo.
 */
package SIL.Doc;

import Bool.Doc.BoolDocument;
import Bool.Res.ResAralia;
import Bool.SRS.LogSRS;
import Bool.ViewOneLogSelection;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolDraw;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.ToolsMode.ToolsMode;

import SIL.Cmd.SCmdBDDVarsRemove;
import SIL.Cmd.SCmdCreateSSIF;
import SIL.Cmd.SCmdEditComponent;
import SIL.Cmd.SCmdEditSIF;
import SIL.Draw.BDDVariableDrawer;
import SIL.Draw.SIFDrawer2010;
import SIL.Res.ToolSIFIcon;

import Util.Graphics.AntiAliasingUtility;
import Util.Graphics.ProxyPrintGraphics2D;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtOptionPane;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

public class ToolSIF extends ToolDraw {
    public static final String OPTION_KEY = "SIF";
    
    // border around the name text
    private static final int BORDERSIZE = 5;
    
    /**
     * Screen drawer. Its position and size set this tool's bounds and the hit testing for
     * variables.
     */
    private final SIFDrawer2010 _sifDrawer = new SIFDrawer2010(4, 4);
    /**
     * Report drawer, kept apart so that rendering an image does not move or resize the screen
     * drawer. It only gets the current SIF when getImage or getImageWithWidth copies it over.
     */
    private final SIFDrawer2010 _sifDrawerForReport = new SIFDrawer2010(4, 16);
    
    /**
     * Icons are built lazily and shared by every ToolSIF instance.
     */
    private static Icon _iconImg;
    private static Icon _iconImgWithFlag;
    
    public ToolSIF() {
        super();        
        // Initial size comes from the drawer before any SIF is set. updateRessources recomputes it
        // later.
        _width = (int) _sifDrawer.getWidth();
        _height = (int) _sifDrawer.getHeight();
    }
    
    public String getOptionKey() {
        return OPTION_KEY;
    }
    
    // ====================================================================
    // Related with Image Display
    // ====================================================================
    
    public void setSif(SSIF sif) {
        // Only the drawer changes here. Layout is recomputed when updateRessources runs, as
        // refreshSIFImg does.
        _sifDrawer.setBDDVAriable(sif);
    }
    
    // ====================================================================
    // Related with ToolGraph
    // ====================================================================
    
    public Icon getDisplayedIcon() {
        if (_iconImg == null) {
            _iconImg = new ToolSIFIcon(false);            
        }
        if (_iconImgWithFlag == null) {
            _iconImgWithFlag = new ToolSIFIcon(true);
        }
        
        BoolDocument doc = (BoolDocument)getParentDoc();
        // In a single-application document, the icon carrying the flag shows an SSIF marked
        // invalidate. Multi-application documents always get the plain icon.
        if (doc != null && !doc.isBoolMultiAppl()) {
            SSIF log = (SSIF)doc.getMediator().getLogical(this);
            return log.isInvalidate() ? _iconImgWithFlag : _iconImg;
        }
        return _iconImg;
    }
    
    public String getDisplayedName() {
        return getInfo(null);
    }
    
    /**
     * Builds the label from the Name property, with the export ID in parentheses when the two
     * differ. For example, name "SIF1" with ID "SIF_2" gives "SIF1 (SIF_2)", and equal values give
     * just "SIF1". Returns an empty string when no logical object is mapped to this tool.
     */
    public String getInfo(Graphics2D g) {
        Logical log = getParentDoc().getMediator().getLogical(this);
        if (log == null) {
            return "";
        }
        
        final StringBuilder sb = new StringBuilder();
        final String name = (String)log.getProperty("Name");
        sb.append(name);
        final String baseAndID = log.getExportID();
        // The Name property must be non-null, because equals is called on it.
        if (!name.equals(baseAndID)) {
            sb.append(" (");
            sb.append(baseAndID);
            sb.append(')');
        }
        return sb.toString();
    }
    
    /**
     * A tooltip from the variable under the mouse takes priority, but only if its drawer returns
     * one. Otherwise the label text is used. Returns null when no logical object is mapped.
     */
    public String getToolTip(MouseEvent e) {
        Logical log = getParentDoc().getMediator().getLogical(this);
        if (log == null) {
            return null;
        }

        if (e != null) {
            final SBDDVariable logSelected = getSelection(e.getX(), e.getY());
            if (logSelected != null) {
                final String tip = _sifDrawer.getToolTip(logSelected, e);
                if (tip != null) {
                    return tip;
                }
            }
        }
        
        return getInfo(null);
    }
    
    public String toString() {
        return getInfo(null);
    }

    // ====================================================================
    // Low level display
    // ====================================================================

    public BufferedImage getImage(double zoom) {
        // Copies the current SIF into the report drawer and lays it out with the view graphics, so
        // its bounds are known before the image is sized. For example, bounds of 200x100 at zoom
        // 1.5 give a 300x150 image.
        _sifDrawerForReport.setBDDVAriable(_sifDrawer.getSIF());
        _sifDrawerForReport.updateStructure();
        _sifDrawerForReport.updateRessources(getViewGraphics());
        
        final Rectangle2D clip = _sifDrawerForReport.getBounds();
        final BufferedImage image = new BufferedImage(
                (int)(clip.getWidth() * zoom),
                (int)(clip.getHeight() * zoom),
                BufferedImage.TYPE_INT_RGB);

        final Graphics2D g2D = new ProxyPrintGraphics2D(image.createGraphics(), null);
        AntiAliasingUtility.setAA(g2D, true, true);
        g2D.scale(zoom, zoom);
        final Color old = g2D.getColor();
        // A new TYPE_INT_RGB image starts black, so the drawing area is painted white first.
        g2D.setColor(Color.WHITE);
        g2D.setBackground(null);
        g2D.fill(clip);
        g2D.setColor(old);
        // Resources are recomputed against the image graphics, so that measurement uses the
        // context that will actually draw.
        _sifDrawerForReport.updateRessources(g2D);
        _sifDrawerForReport.draw(null, g2D);
        
        return image;        
    }

    public BufferedImage getImageWithWidth(double width) {
        _sifDrawerForReport.setBDDVAriable(_sifDrawer.getSIF());
        _sifDrawerForReport.updateStructure();
        _sifDrawerForReport.updateRessources(getViewGraphics());
        
        // Picks the zoom that makes the image exactly the requested width. For example, width 600
        // over bounds width 200 gives zoom 3. getImage then repeats the layout steps.
        double zoom = width / _sifDrawerForReport.getBounds().getWidth();
        return getImage(zoom);
    }
    
    public SIFDrawer2010 getSIFDrawerForReport() {
        return _sifDrawerForReport;
    }
    
    /**
     * Not Possible
     */
    public boolean setWidth(double width) {
        // Size is always derived from the drawer in updateRessources. The request is ignored but
        // still reported as true.
        return true;
    }
    
    /**
     * Not Possible
     */
    public boolean setHeight(double height) {
        // Same as setWidth: height follows the drawer and the name text.
        return true;
    }

    public Object clone() {
        ToolSIF clone = new ToolSIF();
        clone.copy(this);
        return clone;
    }
    
    // ================ Dessin associe a la creation de l'outil
    
    protected boolean drawName(Graphics2D g) {
        drawInfo(g);        
        return true;
    }
    
    public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
        VerifyOptions(g);
        // The "Export"/"ExportImgOnSil" option must be present, because the Boolean cast is
        // unboxed. When it is on and a document image exists, the image replaces the drawn
        // diagram.
        final boolean displayImg = (Boolean)getParentDoc().getDocOptions()
                .getProperty("Export", "ExportImgOnSil");
        if (getDocImageToDisplay() != null && displayImg) {
            g.drawImage(getBufferedImg(), (int) _x, (int) _y, null);
        } else {
            final Font originalFont = g.getFont();
            final Color originalColor = g.getColor();
            
            _sifDrawer.draw(getView(), g);
            
            // Draw one border

            g.setColor(Color.BLACK);
            // The border covers the full tool area, including the name text placed under the
            // drawer.
            g.draw(new Rectangle2D.Double(_x, _y, _width, _height));

            drawName(g);
            
            // Restores the caller's font and colour after the drawer and the name text changed
            // them, so later drawing is unaffected.
            g.setFont(originalFont);
            g.setColor(originalColor);
        }
    }
    
    /**
     * Static, so it is shared by all instances. Each refresh passes a distinct, increasing value
     * to setCount.
     */
    private static long __counter = 0;
    
    public void refreshSIFImg(SSIF sif) {
        _sifDrawer.setCount(__counter++);
        setSif(sif);

        // Passing null makes updateRessources fall back to the view graphics.
        updateRessources(null);
        
        // Force view updates
        getParentDoc().getAppl().updateAllView();        
    }

    /**
     * Recompute the bounding box of this object
     * @param g if null, the view graphics are used
     */
    public void updateRessources(Graphics2D g) {
        super.updateRessources(g);
        
        if (g == null) {
            g = getViewGraphics();
        }
        
        // The border and line spacing must be set before computeDrawInfoDimension measures the
        // text, so the measured size includes them.
        _drawTxt.setBorder(BORDERSIZE);
        _drawTxt.setInterLine(1.0);
        
        if(g == null) g = getViewGraphics();
        if (g != null) computeDrawInfoDimension(g);

        /*** Left Margin ***/
        _sifDrawer.setX(_x);
        /*** Top Margin ***/
        _sifDrawer.setY(_y);
        
        // The structure is rebuilt before resources are computed, so the drawer's size reflects
        // the current SIF.
        _sifDrawer.updateStructure();
        _sifDrawer.updateRessources(g);
        
        // Drawer and text are stacked vertically, and the width follows the drawer only. For
        // example, a 120x80 drawer with 60x20 text gives a 120x100 tool, with the text at (x+30,
        // y+80).
        _height = (int) (_sifDrawer.getHeight() + _drawTxt.getHeight());
        _width = (int) (_sifDrawer.getWidth());
        
        // SIF with box under
        int xText = (int) ((_width - _drawTxt.getWidth()) / 2.0 + _x);
        // This equals _y plus the drawer height, placing the text directly under the diagram.
        int yText = (int) (_height - _drawTxt.getHeight() + _y);
        
        _drawTxt.setCoord(xText, yText);
        // Select
        _boundsSelect.setRect(_x - getWidthHeatPoint() / 2,
                _y - getWidthHeatPoint() / 2, _width + getWidthHeatPoint(),
                _height + getWidthHeatPoint());
        // Handle points and alignment bounds follow the selection rectangle just computed, so they
        // must come after it.
        refreshHeatPoint();
        m_alignBounds.setRect(_boundsSelect);
    }
    
    /**
     * This function returns either the variable at this mouse position or
     * null if it is over the background.
     */
    public SBDDVariable getSelection(double x, double y, boolean allowedRef) {
        // When the document image is displayed, no variable is hit-tested. allowedRef is passed
        // straight to the drawer lookup.
        final boolean displayImg = (Boolean)m_ParentDoc.getDocOptions()
                .getProperty("Export", "ExportImgOnSil");
        if (getBufferedImg() != null && displayImg) {
            return null;
        }
        
        final BDDVariableDrawer drawer = _sifDrawer.getDrawer(x, y, allowedRef);
        if (drawer != null)
            return drawer.getSBDDVariable();
        else
            return null;
    }
    
    /**
     * This function returns either the variable at this mouse position or
     * null if it is over the background.
     */
    public SBDDVariable getSelection(double x, double y) {
        final boolean displayImg = (Boolean)m_ParentDoc.getDocOptions()
                .getProperty("Export", "ExportImgOnSil");
        if (getBufferedImg() != null && displayImg) {
            return null;
        }
        
        // Unlike the three-argument version, this uses the drawer's own getSelection lookup
        // instead of getDrawer.
        final BDDVariableDrawer drawer = _sifDrawer.getSelection(x, y);
        if (drawer != null)
            return drawer.getSBDDVariable();
        else
            return null;
    }

    public void setSelection(SBDDVariable selection, boolean isSelected) {
        // Variables that have no drawer in this SIF are silently ignored.
        final BDDVariableDrawer drawer = _sifDrawer.getDrawer(selection);
        if (drawer == null)
            return;
        drawer.setSelected(isSelected);
    } 
    
    public void setSelection(double x, double y, boolean isSelected) {
        // Passes true for allowedRef, matching the widest lookup of the three-argument
        // getSelection.
        final BDDVariableDrawer drawer = _sifDrawer.getDrawer(x, y, true);
        if (drawer == null)
            return;
        drawer.setSelected(isSelected);
    } 
    
    // ====================================================================
    // ENREGISTREMENT - CHARGEMENT
    // ====================================================================
    /**
     * Give xml type representing this object
     * Must be redefined for each tool
     */
    protected String getXMLType() {
    	return "sif";
    }
    
    // ====================================================================
    // Related with Creation/deletion
    // ====================================================================
    public ToolGraph create(Document doc) {
        // Runs the creation command, records it for undo, then returns the graph that the mediator
        // maps to the new logical object.
        final SCmdCreateSSIF cmd = new SCmdCreateSSIF(doc);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
        return doc.getMediator().getGraph(cmd.getCreatedLog());
    }

    public boolean isDraggable() {
        return false;
    }

    public boolean isResizable() {
        return false;
    }
 
    public void onCreatePress(final MouseEvent e, final Document doc, final Graphics g) {
        super.onCreatePress(e, doc, g);
        // A new SIF is created only when the press did not leave a graph selected.
        if (_selectGraph == null) {
            create(doc);
        }
    }

    public void onCreateRelease(final MouseEvent e, final Document doc, final Graphics g) {
        super.onCreateRelease(e, doc, g);
        final ToolsMode mode = doc.getAppl().getCurrentMode();
        // After one creation, the mode returns to Select, but only if this instance is the tool
        // registered as "ToolSif".
        if (mode.getTool("ToolSif") == this) {
            mode.setCurrentTool("Select");
        }
    }

    public void onCreateClick(MouseEvent e, Document doc) {
        super.onCreateClick(e, doc);
        final ViewOneLogSelection view = (ViewOneLogSelection) doc.getAppl()
                .getView();
        final LogSILBDDVariable var = (LogSILBDDVariable) view.getSelection();
        // Dispatch depends on the view's selection. No selection, or the SIF itself, opens the SIF
        // properties. A component opens the component editor. Any other variable is handed to its
        // drawer, but only if that drawer is enabled.
        if (var == null || var instanceof SSIF) {
            setProperties();
        } else {
            if (var instanceof SLogComponent) {
                // The variable is a component: we start its edition
                final SCmdEditComponent cmd = new SCmdEditComponent(doc,
                        (SLogComponent) var);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            } else {
                // Otherwise the variable's drawer handles the action
                final BDDVariableDrawer drawer = _sifDrawer.getDrawer(var);

                if (drawer != null && drawer.isEnable()) {
                    drawer.actionPerformed(doc, e);
                }
            }
        }
    }
    
    public boolean canBeDeleted(List<ToolGlue> selectedGlues, GRIFMessages msg) {
        boolean canBeDeleted = super.canBeDeleted(selectedGlues, msg);

        // The cast assumes the mediator maps this tool to an SSIF.
        SSIF sif = (SSIF) getParentDoc().getMediator().getLogical(this);

        // Collect the variables that would be deleted with this SIF
        Set<LogSILBDDVariable> varsToBeDelete = new HashSet<LogSILBDDVariable>();
        SCmdBDDVarsRemove.getAllDeletable(sif, varsToBeDelete);
        // The &= keeps a refusal from the base check. Both checks still run, so each can add its
        // own messages to msg.
        canBeDeleted &= sif.canBeDeleted(varsToBeDelete, msg);
        
        return canBeDeleted;
    } 
    
    public boolean isPropertiesModificable() {
        return true;
    }
    
    public void setProperties() {
        final Document doc = getParentDoc();
        SSIF selectedSIF = (SSIF)doc.getMediator()
                .getLogical(this);
        
        LogSRS srs = selectedSIF.getSRS();
        // Editing needs an SRS. Without one, an error dialog is shown and nothing is changed.
        if (srs == null) {
            CvtOptionPane.showErrorDialog(getView(), ResAralia
                    .getString("MENU_TOOLS_EDIT_SRS_ERROR"));
            return;
        }
        
        final SCmdEditSIF cmd = new SCmdEditSIF(getParentDoc(), selectedSIF);
        cmd.firstdo();
        // Only record the command if it changed something
        if (!cmd.noEffect()) {
            doc.addCommandUndo(cmd);
        }
    }
    
    public void onMouseMove(MouseEvent e, Document doc) {
        // A null document is ignored. Hover handling is delegated to the screen drawer, together
        // with the application's current view.
        if (doc == null) return;
        final ViewOneLogSelection view = (ViewOneLogSelection) doc.getAppl()
                .getView();
        _sifDrawer.onMouseMove(view, doc, e);
    }
}
