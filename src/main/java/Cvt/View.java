/*
 * A Swing component that paints the current page of the application's document at a zoom factor
 * and turns mouse, key, wheel and focus input into calls on the current drawing tool and the
 * graphic manager. Every incoming mouse position goes through translateMouseEvent, which divides
 * by the zoom, clamps to the limit cursor and may snap to the grid before a tool sees it. Partial
 * repaints gather bounds with addClipArea and flush them once through updateView. The view also
 * handles drag and drop of templates and files, the shared tooltip delays, and short popup
 * messages.
 */
package Cvt;

import Cvt.Bloc.ToolGlueGroup;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdGraphicsTranslate;
import Cvt.Cmd.CmdImportDocument;
import Cvt.Cmd.Command;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGraphsTransferable;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolPolygon;
import Cvt.Res.ResCvt;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.Templates.TemplateDndReceiver;
import Cvt.Util.Templates.TemplateDndTargetHandler;
import Cvt.Util.Templates.TemplateDndTransferable;
import Cvt.Util.Templates.TemplateDocProvider;
import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;

import Util.Event.CvtEvent;
import Util.Exception.GrifException;
import Util.File.FileDropTargetHandler;
import Util.Graphics.AntiAliasingUtility;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtOptionPane;
import Util.Swing.CvtTransferHandler;
import Util.Txt.TextWrapper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;

/** View : display document content.
 * Each View displays one Document content. */
public class View extends JComponent
                    implements MouseListener, MouseMotionListener, KeyListener,
                                    MouseWheelListener, FocusListener, TemplateDndReceiver
{

    /**
     * Rectangle in document units that incoming mouse positions are clamped into while it is
     * non-null; translateMouseEvent applies it and onMouseReleased clears it.
     */
    private Rectangle2D         m_LimitCursor;
    /**
     * When true, translateMouseEvent snaps mouse positions to the grid, provided the document
     * option "Grid.Actived" is also set.
     */
    private boolean             m_ActionWithGrid;
    /**
     * Grid offsets, equal to the press position modulo the grid size, so snapping keeps a graph's
     * original distance from the grid lines; both are reset to 0 by setActionWithGrid(boolean).
     */
    private int                 m_dxGrid;
    private int                 m_dyGrid;

    /**
     * Zoom used when the application's global zoom flag is set; otherwise getZoom takes the
     * current page's own zoom and ignores this value.
     */
    private double              m_ScaleZoom = 1.0;
    
    private boolean             m_FlagPress = false;                       // Stores if the mouse was pressed

    /**
     * Application that owns this view; the document, tool, mode and options are all read through
     * it on every event, so nothing is cached here.
     */
    protected Appl              m_Appl;

    /**
     * Page fill and the colour of the area outside the page; draw uses both and getBackground
     * returns the first.
     */
    protected Color _viewBackground;
    protected Color _viewContour;

    /** Initializations for View. */
    public View(Appl appl) {
        // The zoom starts at 1 and no clip is pending, so the first updateView repaints nothing
        // until addClipArea has been called.
        m_Appl = appl;
        m_ScaleZoom = 1.0;
        m_RectClipping = null;
        
        // The view listens to its own input events, and it must be focusable or the arrow, Alt and
        // Escape handling in keyPressed and keyReleased never runs.
        setBackground(Color.white);
        setFocusable( true );
        addKeyListener( this );
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        addFocusListener(this);
        
        _viewBackground = Color.white;
        _viewContour = Color.gray;
        
        // Installs the transfer handler that both starts drags of selected graphs (see
        // mouseExited) and accepts dropped templates and files.
        initDnd();
        
        setDisplayToolTips(true);
    }
    
    /**
     * Registering with the shared ToolTipManager is what makes Swing call getToolTipText and
     * getToolTipLocation for this view.
     */
    private void setDisplayToolTips(boolean flag) {
    	if(flag) ToolTipManager.sharedInstance().registerComponent(this);
    	else     ToolTipManager.sharedInstance().unregisterComponent(this);
    }

    protected Appl getAppl() {
        return m_Appl;
    }
    /**
     * Returns null when no application is attached; every event handler checks for that and
     * returns early.
     */
    protected Document getDocument() {
        if (m_Appl != null) return m_Appl.getDocument();
        else return null;
    }

    /** Returns zoom factor. */
    public double getZoom() {
        // The global zoom flag chooses between one zoom shared by the view and a per-page zoom
        // held by the current page.
        if (m_Appl != null) {
            boolean zoomGlobal = m_Appl.getZoomGlobal().booleanValue();
            if (zoomGlobal) return m_ScaleZoom;
            else return getPageZoom();
        }
        // With no application the view is drawn unscaled.
        return 1.0;
    }
    /** Returns scale zoom factor. */
    public double getScaleZoom() {
        return m_ScaleZoom;
    }
    /** Sets scale zoom factor. */
    public void setScaleZoom(double zoom) {
        this.m_ScaleZoom = zoom;
    }

    /**
    *   returns the current tool used for mouse event
    */
    public ToolGraph getCurrentTool(){
        return m_Appl.getCurrentTool();
    }

    /**
    *   returns the current tool used for mode
    */
    public ToolsMode getCurrentMode(){
        return m_Appl.getCurrentMode();
    }

    /**
     * draw reads this getter for the page fill, so the value comes from the field and not from the
     * one passed to setBackground.
     */
    public Color getBackground() { return _viewBackground; }
    public Color getViewContour() { return _viewContour; }

    /** Return the real size of the view. */
	public Dimension getPreferredSize(){
        // The page size is scaled by the zoom and then padded; for example an 800x600 page at zoom
        // 1.5 gives 1200x900, plus 11 on each axis, 1211x911.
        Document doc = getDocument();
        if (doc == null) return new Dimension();
        Dimension size = new Dimension(doc.getCurrentSize());
        double zoom = getZoom();
        size.width = (int) (size.width * zoom);
        size.height = (int) (size.height * zoom);
        // Adds a 5-unit margin on each side and one more unit so the scroll pane can reach the
        // page's last row and column.
        size.width += 2 * 5 + 1;
        size.height += 2 * 5 + 1;
    	return size;
    }
    
    // 
    // Clipping.
    // At the end of an operation, only this Rectangle is repainted.
    private Rectangle2D         m_RectClipping;
    /**
     * Set when a rectangle has been added since the last flush; updateView repaints only when this
     * is set and a rectangle exists.
     */
    private boolean             m_ActivedClip;
    /** Adds this ToolGraph to Clip Area for future repaint.*/
    public static void addClipArea(View view, ToolGraph tg) {
        // Tolerates a missing view, so a graph can be added to the clip without checking whether a
        // view exists.
        if (view == null) return;
        Rectangle2D rect = tg.getBounds(true);
        view.addClipArea(rect);
    }
    public void addClipArea(ToolGraph tg) {
        addClipArea(tg.getBounds(true));
    }
    /** Adds this Rectangle to Clip Area for future repaint.*/
    public void addClipArea(int x, int y, int width, int height) {
        addClipArea(new Rectangle(x, y, width, height));
    }
    /** Adds this Rectangle to Clip Area for future repaint.*/
	public void addClipArea(Rectangle2D r) {
		// A null rectangle is ignored; otherwise the pending clip grows to the union of everything
		// added since the last updateView.
		if (r == null) return;
        
        // adds this to Clipping Rectangle
		if (m_RectClipping == null)
			m_RectClipping = r;
		else
			m_RectClipping = m_RectClipping.createUnion(r);
            
        // Rectangles are in document units; updateView multiplies them by the zoom before
        // repainting.
        m_ActivedClip = true;
	}
    /** Repaint View on th place of Clip Rectangle */
    public void updateView() {
        // Converts the pending document-unit clip to view pixels; for example a clip at (10,20) of
        // size 30x40 at zoom 2 repaints (20,40) with size 60x80.
        if (m_ActivedClip == true && m_RectClipping != null) {
            double zoom = getZoom();
            double x = m_RectClipping.getX()     * zoom;
            double y = m_RectClipping.getY()     * zoom;
            double w = m_RectClipping.getWidth()    * zoom;
            double h = m_RectClipping.getHeight()   * zoom;
            this.repaint((int) x, (int) y, (int) w, (int) h);
        }
        // The clip is cleared even when nothing was repainted, so each flush starts with an empty
        // area.
        m_ActivedClip = false;
        m_RectClipping = null;
    }
    
    //
    // Repaint all document rectangle, resets all clips.
    /** Repaint all Visible Area of View. */
    public void updateAllView() {
        // Drops any pending clip and revalidates so the scroll pane picks up a new preferred size,
        // for instance after a zoom change.
        m_ActivedClip = false;
        m_RectClipping = null;
        revalidate();
        repaint();
    }

    /**
    *   Standart process for graphics
    */
    
    /** Return Graphics2D for this View, without AntiAliasing options (it's set in draw() function. */
    public Graphics2D getGraphics() {
        // Tools get graphics already scaled by the zoom, so they draw in document units just as
        // paintComponent does; a component with no peer returns null unchanged.
        Graphics2D g = (Graphics2D) super.getGraphics();
        if (g==null) {} 
        else {
            double zoom = getZoom();
            g.scale(zoom, zoom); 
            }
        return g;
    }
    /** PaintComponent overloaded, to managed Zoom.
     * Scales the graphics, then calls draw(Graphics). */
    public void paintComponent( Graphics g ){
        // Scaling before draw lets the page and the grid be drawn in document units.
        double zoom = getZoom();
		Graphics2D  g2D = (Graphics2D) g;
        g2D.scale(zoom, zoom); 
        draw(g2D);
    }
    /**
    * Get the zoom of the current page
    */
    private double getPageZoom() {
        // Falls back to 1 when there is no document or no current page.
        Document doc = getDocument();
        if (doc == null) return 1.0;
        if (doc.getCurrentPage() == null) return 1.0;
        return doc.getCurrentPage().getZoom();
    }

    /** Rendering of the view, calls draw function for the current Page.
	* This is the main function of this. It paints the background and the grid,
	* then calls the draw function for the current page. */
	protected void draw(Graphics2D g) {
        // Anti-aliasing
        Boolean aatext  = (Boolean) m_Appl.getApplOptions().getProperty("Display", "Aatext");
        // Both anti-aliasing options come from the application options under "Display" and are
        // applied on each paint.
        Boolean aagraph = (Boolean) m_Appl.getApplOptions().getProperty("Display", "Aagraph");
        AntiAliasingUtility.setAA(g, aatext, aagraph);
        // Zoom, 
        double zoom = getZoom();
        
        Document doc = getDocument();
        // With no document the whole visible area is filled with the contour colour; the bounds
        // are divided by the zoom because g is already scaled.
        if (doc == null) {
            Rectangle r = getBounds();
            // Integer division by the zoom turns pixel bounds into document units; at zoom 2 a
            // 600-pixel-wide view covers 300 units.
            r.width  /= zoom;
            r.height /= zoom;
            g.setColor(_viewContour);
            g.fillRect(0, 0, r.width, r.height);
            return; 
        }

        Page pg = doc.getCurrentPage();

        // The visible area in document units, used to fill the surround and to limit the page
        // rectangle.
        Rectangle r = getBounds();
        r.width  /= zoom;
        r.height /= zoom;
        // Document rectangle
        Dimension size = pg.getSize();
        // The page rectangle is the smaller of the page size and the visible area on each axis, so
        // a page wider than the view is only filled as far as the view reaches.
        Rectangle rDoc = getBounds();
        rDoc.width = Math.min(r.width, size.width);
        rDoc.height = Math.min(r.height, size.height);
	    g.setColor(_viewContour);
        // The surround is filled first and the page area painted over it, so only the part outside
        // the page keeps the contour colour.
        g.fillRect(0, 0, r.width, r.height);
        
        //
        // Draws page background, before the grid
        g.setColor(getBackground());
        g.fillRect(0, 0, rDoc.width, rDoc.height);
        
        //
        // Draws Grid if it's necessary, and if it's not print or export
        if (doc.getDocOptions().isProperty("Display", "Grid.Draw")) {
            // Printers get no grid, so printed output shows only the page content.
            if (!(g instanceof PrintGraphics)) {
                int gSize = ((Long) doc.getDocOptions().getProperty("Display", "Grid.Size")).intValue();
                g.setColor(Color.lightGray);
                // Draws an 8-unit cross at each multiple of the grid size; crosses within 4 units
                // of the page edge are skipped so none crosses the edge.
                for (int x = gSize; x < rDoc.width - 4; x += gSize) {
                    for (int y = gSize; y < rDoc.height - 4; y += gSize){
                        g.draw(new Line2D.Double(x-4, y,   x+4, y));
                        g.draw(new Line2D.Double(x,   y-4, x,   y+4));
                    }
                }
            }
        }
        
        //
        // Draws page
        DrawingInfos drawingInfo = new DrawingInfos();
        // The page is drawn with selection bounds on and without restricting to selected graphs,
        // which is the normal on-screen rendering.
        drawingInfo.setOriginalPage(pg);
        drawingInfo.setDrawSelectionBounds(true);
        drawingInfo.setSelectionOnly(false);
        pg.draw(g, drawingInfo);
	}
    
    /**
     * Double click mouse event listener
     * @param e MouseEvent
     */
    public void mouseClicked(MouseEvent e){
        // Double-clicking button 1 without Ctrl opens the properties of the graph under the mouse
        // if the document may be modified, or leaves the current group when the click hits no
        // graph.
        Document doc = getDocument();
        if (doc == null) return;
        
        // Converted to document units before the graph lookup, so the hit test uses page
        // coordinates.
        translateMouseEvent(e);
        if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && !CvtEvent.isCtrlDown(e)) {
            ToolGraph tg = doc.getGraphicManager().findToolGraphForEditing(e);
            if (tg != null) {
                boolean canModify = canBeModify(doc, tg);
                if (canModify == true) {
                    tg.setProperties();
                }
            } else {
                selectedQuitGroup();
            }
        }
    }
    
    /**
     * Refuses any change to a read-only document, and also refuses a null graph.
     */
    protected boolean canBeModify(Document doc, ToolGraph tg) {
        if (doc.isReadOnly()) {
            return false;
        }
        return (tg != null);
    }
    
    public final void mouseEntered(MouseEvent e){
        toolTipManagerIn();
    }
    /**
     * Besides resetting the tooltip flag, leaving the view with button 1 still held and something
     * selected turns the gesture into a drag and drop of the selected graphs.
     */
    public final void mouseExited(MouseEvent e){
        toolTipManagerOut();

        if(getDocument() == null) return;
        
        translateMouseEvent(e);
        
        // DnD
        if(b1_pressed == true) {
            
            // Only a non-empty selection is exported; the transfer handler's createTransferable
            // wraps the selected graphs.
            int nbSelected = getDocument().getGraphicManager().getSelectedGraphs().size();
            
            if(nbSelected > 0) {
                javax.swing.TransferHandler th = getTransferHandler();
                // MOVE matches the only action that getSourceActions declares.
                th.exportAsDrag(this, e, TransferHandler.MOVE);
                
                // The full repaint is queued on the event thread so it runs after the drag has
                // started.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() { updateAllView(); }
                } );
            }
        }
    }

    public final void focusGained(FocusEvent e) {
        toolTipManagerIn();
    }
    public final void focusLost(FocusEvent e) {
        toolTipManagerOut();
    }

    /**
     * Sets the shared tooltip delays once per entry or focus gain; the flag keeps repeated enter
     * and focus events from setting them again.
     */
    private final void toolTipManagerIn() {
        if(_ownToolTipDelaysActive == false) {
            
            ToolTipManager ttm = ToolTipManager.sharedInstance();

            ttm.setInitialDelay(Appl.TOOLTIP_INITIAL_DELAY);
            ttm.setReshowDelay (Appl.TOOLTIP_RESHOW_DELAY);
            ttm.setDismissDelay(Appl.TOOLTIP_DISMISS_DELAY);
            
            _ownToolTipDelaysActive = true;
        }
    }
    /**
     * Clears only the flag, so the next entry or focus gain applies the application's delays
     * again.
     */
    private final void toolTipManagerOut() {
        if(_ownToolTipDelaysActive == true) {
            _ownToolTipDelaysActive = false;
        }
    }

    /**
     * Tracks whether button 1 is held; the press, release and drag-and-drop paths depend on it.
     */
    private boolean b1_pressed = false;

    /** Mouse pressed event, beginnings operations on the View.
     * It calls onCreatePress for the current tool, if necessary.
     * @param e MouseEvent  */
    public void mousePressed(MouseEvent e) {
        // A popup trigger opens the context menu and is consumed, so no tool receives the press.
        if(CvtEvent.isPopupTrigger(e) == true) {
            onMousePopupTriggered(e);
            e.consume();
            return;
        }
        
        // Other buttons leave the flag false, so onMousePressed does nothing for them.
        if(e.getButton() == MouseEvent.BUTTON1) b1_pressed = true;
            
        onMousePressed(e);
    }
    
    private void onMousePressed(MouseEvent e) {
        // Only button-1 presses reach the tool.
        if(b1_pressed == false) return;
            
        if (getCurrentTool() == null) return;
        
        Document doc = getDocument();
        if(doc == null) return;
        
        // m_FlagPress tells onMouseDragged and onMouseReleased that a tool operation is in
        // progress.
        m_FlagPress = true;
        translateMouseEvent(e);
        // The tool receives the translated event and graphics scaled to the zoom.
        getCurrentTool().onCreatePress(e, getDocument(), getGraphics());
    }
    
    /** Mouse released event, ends current operation on the View.
     * It calls onCreateRelease for the current tool, if necessary.
     * Sets also the update of the View, and erases all clips for this one.
     * @param e MouseEvent   */
    public void mouseReleased(MouseEvent e) {
        // Popup triggers are checked again on release because some platforms report them on
        // release rather than on press.
        if ( CvtEvent.isPopupTrigger(e) ) {
            onMousePopupTriggered(e);
            e.consume();
            return;
        }

        // A polygon is not completed by a mouse release; it stays in progress until keyReleased
        // finishes it on Alt or Escape.
        if (!(getCurrentTool() instanceof ToolPolygon)) {
            onMouseReleased(e);
        }
        // Cleared after any release, including polygon clicks, so the next press starts from a
        // clean state.
        if( b1_pressed == true ) {
            b1_pressed = false;
        }
    }
    
    private void onMouseReleased(MouseEvent e) {

        // Runs only for a button-1 press that this view also received.
        if(b1_pressed == false) return;
        
        ToolGraph curTool = getCurrentTool();
        if(curTool == null) return;
        
        Document doc = getDocument();
        if(doc == null) return;
        
        // A read-only document never reaches the tool's release handler; the view is only
        // repainted.
        if (m_FlagPress == true && e.getButton() == MouseEvent.BUTTON1) {
            // Adds in doc cmd, if necessary
            translateMouseEvent(e);
            // Passing the release to the tool is what may add a command to the document.
            if (!doc.isReadOnly())
                curTool.onCreateRelease(e, doc, getGraphics());
            else
                updateAllView();
            e.consume();
        }
        // After each release the press state, cursor limit and grid snapping are reset and the
        // pending clip is flushed.
        m_FlagPress  = false;

        setLimitCursor();
        setActionWithGrid(false);
        updateView();
    }
    
    /** Displays popup menu */
    private void onMousePopupTriggered(MouseEvent e) {
        // Right-clicking empty space clears the selection; right-clicking an unselected graph
        // selects it, so the menu always applies to what is shown selected.
        Document doc = getDocument();
        if (doc == null) return;
        // The untranslated point is kept because the popup must be placed in component pixels, not
        // in document units.
        Point viewPoint = e.getPoint();

        translateMouseEvent(e);
        Rectangle2D rect = null;
        Page pg = doc.getCurrentPage();
        // The hit test uses the translated event, so it works in document units.
        ToolGraph tg = doc.getGraphicManager().findToolGraphForSelection(e);
        if (tg == null) {
            // Both branches return the area to repaint; rect stays null when the graph was already
            // selected, and addClipArea ignores null.
            rect = doc.getGraphicManager().clearPage(pg);
            doc.modifEnabledCommand();
        } else {
            if (!tg.isSelected()) {
                rect = doc.getGraphicManager().setSelected(tg, true, true);
                doc.modifEnabledCommand();
            }
        }
        addClipArea(rect);
        updateView();

        if (!doc.isReadOnly()) {
            // displays the popup menu according to the selected graphs
            ArrayList<ToolGraph> tgs = doc.getGraphicManager().getSelectedGraphs();
            // The contextual action manager builds the menu for the selected graphs; it may return
            // null, in which case nothing is shown, and read-only documents never get a menu.
            JPopupMenu popup = getAppl().getContextualActionManager().getPopupMenu(tgs, e);
            if (popup != null) {
                Point pt = viewPoint;
                popup.show(this, (int) pt.getX(), (int) pt.getY());
            }
         }
    }

    /**
     * The graph the mouse is currently over, kept so mouseMoved can send matching enter, move and
     * exit calls and keyReleased can send a final exit.
     */
    private ToolGraph m_currentToolForMouseEvent = null; 

    /** Mouse moved event.
     * It updates the coordinates and sends enter/exit/move events to the ToolGraph under the mouse. */
    public final void mouseMoved(MouseEvent e) {
        
        // The status coordinates are updated before the document check, so they change even when
        // no document is open.
        if (m_Appl == null) return;
        translateMouseEvent(e);
        m_Appl.setCoord(e.getX(), e.getY());
        Document doc = getDocument();
        if (doc == null) return;
		// While a polygon is being drawn, plain moves act as drags so the edge under construction
		// follows the mouse.
		if (getCurrentTool() instanceof ToolPolygon) {
			if (getCurrentTool().getAltPress() || ((ToolPolygon) getCurrentTool()).getPointsSize() >= 1) {
				// The event was already converted to document units, so it is converted back
				// first; onMouseDragged converts it again, and without this step the zoom would be
				// applied twice.
				mouseEventFromDoc(e);
				onMouseDragged(e);
			}
			return;
		} 
        // The graph under the mouse that accepts connections, or null.
        ToolGraph tg = doc.getGraphicManager().findToolGraphForConnection(e);
        if (m_currentToolForMouseEvent != null || tg != null) {
            //  Les événements "entree/sortie" ne sont envoyés que si :
            //  . la m_currentToolForMouseEvent était entrée et devient différente de la toolgraph sur laquelle entre (dont sortie),
            //  . la m_currentToolForMouseEvent n'était pas entrée et devient "non nulle".
            if (m_currentToolForMouseEvent == null && tg != null) {
                tg.onMouseEntered(e, doc);
                m_currentToolForMouseEvent = tg;
            }
            else if (m_currentToolForMouseEvent != null && tg == null) {
                m_currentToolForMouseEvent.onMouseExit(e, doc);
                m_currentToolForMouseEvent = null;
            }
            else if (m_currentToolForMouseEvent != null && tg != null && (m_currentToolForMouseEvent != tg)) {
                m_currentToolForMouseEvent.onMouseExit(e, doc);
                tg.onMouseEntered(e, doc);
                m_currentToolForMouseEvent = tg;
            }
            else if (m_currentToolForMouseEvent != null && tg != null && (m_currentToolForMouseEvent == tg)) {
                // Same graph as on the last move, so only a move event is sent.
                tg.onMouseMove(e, doc);
            }
        }
        // Flushes any clip the enter, exit or move handlers added.
        updateView();
    }
    /** Mouse dragged event,
     * It calls onCreateDrag for the current tool. */
    public final void mouseDragged(MouseEvent e) {
        onMouseDragged(e);
    }
    private void onMouseDragged(MouseEvent e) {
        // Drags without a matching press on this view are ignored.
        if (m_FlagPress == false) return;

        if (getCurrentTool() == null) return;
        
        Document doc = getDocument();
        if (doc == null) return;
        
        // Right-button drags never reach the tool, and read-only documents ignore drags.
        if(!CvtEvent.isRightClic(e)) {
            translateMouseEvent(e);
            if (!doc.isReadOnly()) {
                getCurrentTool().onCreateDrag( e, getDocument(), getGraphics());
                }
        }
    }

    public void keyTyped( KeyEvent e ) {}
    public void keyPressed( KeyEvent e ) {
        Document doc = getDocument();
        if (doc == null) return;
        
        int keyCode = e.getKeyCode();
        switch (keyCode) {
        // Alt and Escape both set the tool's Alt flag on press; keyReleased decides what they
        // finish.
        case KeyEvent.VK_ALT:
        case KeyEvent.VK_ESCAPE:
			getCurrentTool().setAltPress(true);
            e.consume();
            break;
        // Arrow keys move the selection; Ctrl moves by a full grid step instead of a tenth.
        case KeyEvent.VK_LEFT:  case KeyEvent.VK_UP:
        case KeyEvent.VK_RIGHT:  case KeyEvent.VK_DOWN:
            translateSelection(doc, keyCode, CvtEvent.isCtrlDown(e));
            e.consume();
            break;
        }
    }
    
    /**
     * Computes the union of the selected graphs' bounds, shifts it by the step, and runs the move
     * as an undoable command only if the shifted bounds stay inside the page.
     */
    private void translateSelection(Document doc, int keyCode, boolean controlDown) {
        Rectangle2D rLim = getLimitSelectedGraphs();
        if (rLim == null) return;
        
        // With a grid size of 10, Ctrl gives a step of 10 and no Ctrl gives 1; integer division
        // means a grid size below 10 gives a step of 0 without Ctrl.
        int delta;
        if (controlDown == true)
            delta = ((Long) getDocument().getDocOptions().getProperty("Display", "Grid.Size")).intValue();
        else
            delta = ((Long) getDocument().getDocOptions().getProperty("Display", "Grid.Size")).intValue() / 10;
        int dx = 0;
        int dy = 0;
        switch (keyCode) {
        // The key codes are those of KeyEvent.VK_RIGHT, VK_LEFT, VK_UP and VK_DOWN, with y
        // increasing downward.
        case 39 :   dx =  delta;    dy =      0;    break;
        case 37 :   dx = -delta;    dy =      0;    break;
        case 38 :   dx =      0;    dy = -delta;    break;
        case 40 :   dx =      0;    dy =  delta;    break;
        }
        // Only the limit rectangle moves here; the graphs move later through the command.
        rLim.setRect(rLim.getX()+dx, rLim.getY()+dy, rLim.getWidth(), rLim.getHeight() );
        // If any edge would leave the page, the key press is dropped and nothing moves; for
        // example bounds at x=2 with a step of 10 to the left would reach x=-8.
        Dimension size = doc.getCurrentSize();
        if      (rLim.getX()   < 0)                     return;
        else if (rLim.getX() + rLim.getWidth() > size.width)    return;
        else if (rLim.getY()   < 0)                     return;
        else if (rLim.getY() + rLim.getHeight() > size.height)  return;
        
        // firstdo applies the move and addCommandUndo records it, so it can be undone.
        Command cmd = new CmdGraphicsTranslate(doc, dx, dy);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }

    public void keyReleased( KeyEvent e ) {
        Document doc = getDocument();
        if (doc == null) return;

        int keyCode = e.getKeyCode();
        switch (keyCode) {
        // Releasing Alt copies the current Alt modifier state into the tool and, for a polygon,
        // finishes the shape with a null event.
        case KeyEvent.VK_ALT:
            getCurrentTool().setAltPress( e.isAltDown() );
            if (getCurrentTool() instanceof ToolPolygon) {
                ((ToolPolygon)getCurrentTool()).onCreateRelease(null, doc, getGraphics());
            }
            break;
        // Escape ends a polygon being drawn and, in a creation mode, switches back to the Select
        // tool.
        case KeyEvent.VK_ESCAPE:
            if (getCurrentTool() instanceof ToolPolygon) {
        	    getCurrentTool().setAltPress( false );
                ((ToolPolygon)getCurrentTool()).onCreateRelease(null, doc, getGraphics());
            }
            // Reverting to the select mode.
            if (getCurrentMode().isMode(getDocument(), "create")) {
                getCurrentMode().setCurrentTool("Select");
            }
            break;
        // Alt with Down or Left moves the selection back to the graph before the first selected
        // one, wrapping from index 0 to the last graph.
        case KeyEvent.VK_DOWN: case KeyEvent.VK_LEFT:
            if (e.isAltDown()) {
                GraphManager grMng = getDocument().getGraphicManager();
                Page pg = getDocument().getCurrentPage();
                
                // After the first selected graph is found, the index is moved and the loop ends,
                // so only one graph ends up selected.
                for (int i=0; i<pg.size() ; i++) {
                    if (pg.graphAt(i).isSelected()) {
                        // For example with 5 graphs and graph 0 selected, the selection moves to
                        // graph 4.
                        if (i==0) i = pg.size()-1; else i--;
                    
                        ToolGraph grf = pg.graphAt(i);
                        addClipArea(grMng.clearPage(pg));
                        grMng.setSelected(grf, true);
                        addClipArea(grf.getBounds(true));
                        updateView();
                        getDocument().modifEnabledCommand();
                        break;
                    }
                }
            }
            break;
        case KeyEvent.VK_UP: case KeyEvent.VK_RIGHT:
            if (e.isAltDown()) {
                GraphManager grMng = getDocument().getGraphicManager();
                Page pg = getDocument().getCurrentPage();
                
                // Alt with Up or Right searches from the end and moves to the graph after the last
                // selected one, wrapping from the last graph to index 0.
                for (int i=pg.size()-1; i>=0; i--) {
                    if (pg.graphAt(i).isSelected()) {
                        // Mirrors the Down/Left case, for example graph 4 of 5 moves to graph 0.
                        if (i==pg.size()-1) i = 0; else i++;
                    
                        ToolGraph grf = pg.graphAt(i);
                        addClipArea(grMng.clearPage(pg));
                        grMng.setSelected(grf, true);
                        addClipArea(grf.getBounds(true));
                        updateView();
                        getDocument().modifEnabledCommand();
                        break;
                    }
                }
            }
            break;
        }
        // Any key release sends an exit with a null event to the graph under the mouse; the
        // reference is kept, so the next mouse move sends a move event rather than a new enter.
        if(m_currentToolForMouseEvent != null) {
            m_currentToolForMouseEvent.onMouseExit(null, doc);
        }
    }

    /**
     * True while this view's tooltip delays are set in the shared ToolTipManager.
     */
    private boolean _ownToolTipDelaysActive;

    /** Zoom process, changes the scaling zoom. */
	public void selectedZoom(double zoom){
        Document doc = getDocument();
        if (doc == null) return;
        
        //
        // Stores the current position
        Rectangle2D previousVisibleCenter = getCurrentVisibleCenter();
        
        //
        // Updates the scaling
        m_ScaleZoom *= zoom;
        // Multiplies the scale zoom by the given factor; a product of 0 resets it to 1.
        if(m_ScaleZoom == 0) m_ScaleZoom = 1.0;
        Loggeur.log(Loggeur.FINEST, "View::selectedZoom("+zoom+") - m_ScaleZoom "+ m_ScaleZoom);
        updateAllView();
        
        // For example a scale going from 1.0 to 0.5 with factor 0.5 enables both commands, while
        // 0.25 disables "smaller-zoom".
        boolean great, small;
        if (m_ScaleZoom >= 1) great = false;    else great = true;
        if (m_ScaleZoom <= 0.25) small = false; else small = true;
        
        //
        // Resets the view to the previous position 
        scrollToSelection(previousVisibleCenter);
        
        //
        // Updates the buttons of Appl
        getAppl().setEnabledCommand("greater-zoom", great);
        getAppl().setEnabledCommand("smaller-zoom", small);
	}
    
    /**
     * Assumes the parent is a JViewport; returns a 2x2 rectangle in document units centred on what
     * is currently visible, used as a fallback when there is no selection.
     */
    public Rectangle2D getCurrentVisibleCenter() {

        JViewport vport = (JViewport)getParent();

        Rectangle visiblePartOfView = vport.getViewRect(); // The currently visible (in the viewport) part of the view

        // Transforms to a centered 2x2 square
        return fromViewCoord(new Rectangle2D.Double(visiblePartOfView.getCenterX() - 1,
                visiblePartOfView.getCenterY() - 1, 2, 2));
    }

    /**
     * Centres the viewport on the bounds of the page's selection or, when there is none, on the
     * given document-unit rectangle.
     */
    public void scrollToSelection(Rectangle2D defaultCenterInPageCoord) {
        Document doc = getDocument();
        if (doc == null) return;
        
        Page pg = doc.getCurrentPage();
        if(pg != null) {
            JViewport vport = (JViewport)getParent();

            // Selected bounds are converted to view pixels because scrollRectToVisible works in
            // component coordinates.
            Rectangle2D selection = pg.getBoundsOfPage(true);
            Rectangle2D selectionRect = null;
            if(selection == null){
                selectionRect = toViewCoord(defaultCenterInPageCoord);
            }
            else{
                selectionRect = toViewCoord(selection.getBounds());
            }
            Dimension vPortSize = vport.getSize();
            // A viewport-sized rectangle centred on the target; scrollRectToVisible clamps it to
            // the view's size.
            Rectangle rectToSetVisible = new Rectangle(
                                                (int)(selectionRect.getCenterX()-(vPortSize.getWidth() /2)), 
                                                (int)(selectionRect.getCenterY()-(vPortSize.getHeight()/2)), 
                                                (int)vPortSize.getWidth(),
                                                (int)vPortSize.getHeight()
                                                );
            scrollRectToVisible(rectToSetVisible);
        }
    }
    
    /** Edit process for group. Replce the page on this group, for corresponding View. */
    public void selectedEditGroup() {
        // Opens a group for editing by making its inner page the current one.
        Document doc = getDocument();
        if (doc == null) return;
        
        ToolGroup grp = null;
        ArrayList<ToolGraph> _graphsList = doc.getGraphicManager().getSelectedGraphs();
        // A ToolGroup selected first wins; otherwise the last ToolGlueGroup in the selection
        // supplies the group.
        if ((_graphsList.size() > 0) && (_graphsList.get(0) instanceof ToolGroup))
            grp = (ToolGroup)_graphsList.get(0);
        else {
            for (ToolGraph toolGraph: _graphsList) {
            if (toolGraph instanceof ToolGlueGroup) 
                grp = ((ToolGlueGroup)toolGraph).getToolGroup();
            } 
        }
        // No usable group shows an error dialog and leaves the current page unchanged.
        if (grp == null) {
            CvtOptionPane.showMessageDialog(getAppl().getFrame(), 
                ResCvt.getString("DLG_MSG_VIEW_NO_GROUP"), ResCvt.getString("GLOBAL_WARNING"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        doc.setCurrentPage(grp.getGroup());
    }

    /** Quit operation for group. Come back on the parent page, and use it for View. */
    public void selectedQuitGroup() {
        // Returns to the parent page only while a group page is current; otherwise nothing
        // happens.
        Document doc = getDocument();
        if (doc == null) return;
        
        if (doc.getCurrentPage() instanceof Group) {
            Group grp = (Group)getDocument().getCurrentPage();
            // displayGraphical is called with the group's tool and "view" after going back up.
            doc.setCurrentPage(grp.getParentPage());
            getAppl().displayGraphical(grp.getToolGroup(), "view");
        }
    }

    /**
     * Returns the union of the selected graphs' bounds on the current page, or null when nothing
     * is selected.
     */
    private Rectangle2D getLimitSelectedGraphs() {
        Page pg = getDocument().getCurrentPage();
        Rectangle2D rLim = null;
        for( int i = pg.size()-1; i >= 0; i-- ){
            ToolGraph graf = pg.graphAt( i );
            if ( graf.isSelected() ) {
                if ( rLim == null )
                    rLim = graf.getBounds();
                else
                    rLim = rLim.createUnion(graf.getBounds());
            }
        }
        return rLim;
    }
    
    
    //
    // Limit Cursor, To manage the change of context in the handling of the mouse
    //
    
    /** Sets the cursor to Rectangle, for ToolGraph managment */
    public void setLimitCursor(int x, int y, int width, int height)			{
        // The limit is kept in document units and applied by translateMouseEvent to every later
        // mouse event.
        m_LimitCursor = new Rectangle(x, y, width, height);
    }
    /** Sets the cursor to this Rectangle, for ToolGraph managment */
	public void setLimitCursor(Rectangle2D r)	{
        this.m_LimitCursor = r;
    }
    /** Removes the cursor, for ToolGraph managment */
	public void setLimitCursor()			{
        m_LimitCursor = null;
    }
    
    /** Set ActionWithGrid variable and init this variables. */
    public void setActionWithGrid(boolean b)			{ 
        // Turning snapping on or off this way zeroes the grid offsets, so positions snap to the
        // grid lines themselves.
        this.m_ActionWithGrid = b; 
        m_dxGrid = 0;
        m_dyGrid = 0;
        }
    /** Set ActionWithGrid variable and init this variables. */
    public void setActionWithGrid(boolean b, int x, int y)		{ 
        this.m_ActionWithGrid = b; 
        // Reads the grid size from the document options; this requires a document.
        int gSize = ((Long) getDocument().getDocOptions().getProperty("Display", "Grid.Size")).intValue();
        // For example with a grid size of 10, a press at (23, 47) gives offsets (3, 7), and later
        // positions snap to 3, 13, 23 and so on.
        m_dxGrid = x % gSize;
        m_dyGrid = y % gSize;
        }
    
    /** Converts click position on view into click position on document (thanks to zoom). */
    private void mouseEventToDoc(MouseEvent e) {
        // Moves the event in place from view pixels to document units by adding the difference,
        // because MouseEvent offers only relative translation.
        double zoom = getZoom();
        // For example at zoom 2, x=101 becomes round(50.5)=51, so dx is -50.
        int dx = (int) (Math.round(e.getX() / zoom) -  e.getX());
        int dy = (int) (Math.round(e.getY() / zoom) -  e.getY());
        e.translatePoint(dx,dy);
    }
    /** Translates position of click on view on position on document (thanks to zoom). */
    public Point mousePositionToDoc(Point viewPos) {
        // Translates the given Point in place and returns that same instance, so the caller's
        // point is changed too.
        if (viewPos == null) return null;
        double zoom = getZoom();
        int dx = (int) (Math.round(viewPos.getX() / zoom) -  viewPos.getX());
        int dy = (int) (Math.round(viewPos.getY() / zoom) -  viewPos.getY());
        Point translatedPos = viewPos;
        translatedPos.translate(dx,dy);
		return translatedPos;
	}
    /** Translates Rectangle dimensions on area of View (according zoom). */
    protected Rectangle2D toViewCoord(Rectangle2D toolGraphRect) {
        // Multiplies every component by the zoom; the inverse of fromViewCoord.
        double zoom = getZoom();
        double viewX = toolGraphRect.getX() * zoom;
        double viewY = toolGraphRect.getY() * zoom;
        double viewW = toolGraphRect.getWidth() * zoom;
        double viewH = toolGraphRect.getHeight() * zoom;
        return new Rectangle2D.Double(viewX, viewY, viewW, viewH);
    }
    /** Translates Rectangle on area of View into dimensions on document (thanks to zoom). */
    protected Rectangle2D fromViewCoord(Rectangle2D viewRect) {
        // Divides by the zoom, so at zoom 2 a view rectangle at (100,60) maps to (50,30).
        double zoom = getZoom();
        double toolBoundX = viewRect.getX() / zoom;
        double toolBoundY = viewRect.getY() / zoom;
        double toolBoundW = viewRect.getWidth() / zoom;
        double toolBoundH = viewRect.getHeight() / zoom;
        return new Rectangle2D.Double(toolBoundX, toolBoundY, toolBoundW, toolBoundH);
    }
    /** Converts click position on document into click position on view (thanks to zoom). */
	public void mouseEventFromDoc(MouseEvent e){
        // Reverses mouseEventToDoc, up to rounding.
        double zoom = getZoom();
        int dx = (int) (Math.round(e.getX() * zoom) -  e.getX());
        int dy = (int) (Math.round(e.getY() * zoom) -  e.getY());
        e.translatePoint(dx,dy);
    }
    /** Manages Mouse Events: converts to document coordinates, applies the cursor limit and snaps to the grid. */
    final protected void translateMouseEvent(MouseEvent e){
        // Order matters: zoom conversion first, then the cursor limit, then grid snapping, which
        // may step back to stay inside the limit.
        mouseEventToDoc(e);
        // Clamps each axis into the limit rectangle; a negative width or height pins that axis to
        // the rectangle's origin.
        if ( m_LimitCursor != null ) {
            int x = e.getX();
            int y = e.getY();
            double dx = 0;
            if ( x < m_LimitCursor.getX() || m_LimitCursor.getWidth() < 0 )
                dx = m_LimitCursor.getX() - x;
            else if( x > m_LimitCursor.getX()+m_LimitCursor.getWidth() )
                dx = m_LimitCursor.getX() + m_LimitCursor.getWidth() - x;
            double dy = 0;
            if ( y < m_LimitCursor.getY() || m_LimitCursor.getHeight() < 0 )
                dy = m_LimitCursor.getY() - y;
            else if ( y > m_LimitCursor.getY() + m_LimitCursor.getHeight())
                dy = m_LimitCursor.getY() + m_LimitCursor.getHeight() - y;
            e.translatePoint( (int)dx, (int)dy );
        }

        // Snapping needs both this view's flag and the document option "Grid.Actived".
        if (m_ActionWithGrid && getDocument()!=null) {
            if ( getDocument().getDocOptions().isProperty("Display", "Grid.Actived")) {
                int gSize = ((Long) getDocument().getDocOptions().getProperty("Display", "Grid.Size")).intValue();
                int x = e.getX() - m_dxGrid;
                // Rounds the offset position to the nearest grid multiple; with a grid size of 10
                // and offset 3, x=27 gives 24, remainder 4, and stays at 23, while x=29 gives 26,
                // remainder 6, and moves to 33.
                int xnS = x / gSize;
                int xrS = x % gSize;
                if ( xrS > gSize/2 ) xnS ++;
                int y = e.getY() - m_dyGrid;
                int ynS = y / gSize;
                int yrS = y % gSize;
                if ( yrS > gSize/2 ) ynS ++;
                
                // If rounding up would pass the right or bottom edge of the limit, the next lower
                // grid line is used instead.
                if (m_LimitCursor!=null){
                    if( xnS * gSize + m_dxGrid > m_LimitCursor.getX() + m_LimitCursor.getWidth() )
                        xnS --;
                    if( ynS * gSize + m_dyGrid > m_LimitCursor.getY() + m_LimitCursor.getHeight() )
                        ynS --;
                }

                // Translating by the snap difference puts the event at a grid multiple plus the
                // original offset.
                double dx = xnS * gSize - x;
                double dy = ynS * gSize - y;
                e.translatePoint( (int)dx, (int)dy );
            }
        }
	}
    
    
    
    /** Managment of zoom by whell of the mouse. */
    public final void mouseWheelMoved( MouseWheelEvent e ) {
        // Ctrl with the wheel changes the application zoom by a factor of 1.1 per event; scrolling
        // up, a negative rotation, zooms in.
        if ( CvtEvent.isCtrlDown(e) ) {
            double curZoom = m_Appl.getZoom().doubleValue();
            if (e.getPreciseWheelRotation() < 0) {
                m_Appl.getZoom().setValue( curZoom * 1.1 );
            }
            else {
                m_Appl.getZoom().setValue( curZoom / 1.1 );
            }
        }
        else {
            // Retransmetre l'événement au scrollpane
            CvtJScrollPane scroll = (CvtJScrollPane)SwingUtilities.getAncestorOfClass(CvtJScrollPane.class, this);
            // Without Ctrl the event is handed to the enclosing CvtJScrollPane so normal scrolling
            // keeps working.
            scroll.processMouseWheelEvent( e );
        }
    }
    
    // DnD
    public void initDnd() {
        // The anonymous handler sends import checks and drops to this view and exports the current
        // selection as a move.
        TransferHandler trHandler = new CvtTransferHandler() {
            public boolean canImport(JComponent cp, DataFlavor[] df) {            
                return View.this.canImport(cp, df);
            }
            public boolean importData(JComponent cp, Transferable df) {
                return View.this.importData(cp, df);
            }
            public boolean importData(TransferHandler.TransferSupport support) {
                return View.this.importData(support);
            }
            protected Transferable createTransferable(JComponent c) {
                // The drag payload is the selection at the moment the drag starts.
                return new ToolGraphsTransferable(getDocument().getGraphicManager().getSelectedGraphs());
            }
            public int getSourceActions(JComponent c) {
                return TransferHandler.MOVE;
            }
        };
        setTransferHandler(trHandler);
    }
    /** Used information on flavors for DnD specific. */
    public boolean canImport(JComponent cp, DataFlavor[] df) {
        // Accepts templates, files and URI lists; dragged graphs are not listed here.
        return  TemplateDndTargetHandler.containsTemplateFlavor(df)
             || FileDropTargetHandler.containsFileFlavor(df)
             || FileDropTargetHandler.containsURIListFlavor(df);
    }
    
    /** Adds data to import accordingly on flavor, for DnD specific. */
    public boolean importData(JComponent cp, Transferable tr) {
        // Template drops without a drop point go to TemplateDndTargetHandler with a null location,
        // which receiveDocuments replaces with the mouse position.
        if (tr.isDataFlavorSupported(TemplateDndTransferable.templateFlavor)) {
            TemplateDndTargetHandler.drop(tr, this, null);
            return true;
        }
        else if (tr.isDataFlavorSupported(ToolGraphsTransferable.toolGraphFlavor)) {
            // Graphs dragged from a view are refused, so dropping them back here imports nothing.
            return false;
        }
        // Any other payload is handed to the file drop handler with the application; the method
        // still reports false.
        FileDropTargetHandler.drop(null, tr, m_Appl);
        return false;
    }

    /** Adds data to import accordingly on flavor, for DnD specific.
     *  Drop Location is also. */
    public boolean importData(TransferHandler.TransferSupport support) {
        // With a TransferSupport the drop point is available, so templates are placed at that
        // point converted to document units.
        if (support.isDataFlavorSupported(TemplateDndTransferable.templateFlavor)) {
            TransferHandler.DropLocation loc = support.getDropLocation();
            TemplateDndTargetHandler.drop(support.getTransferable(), this, mousePositionToDoc(loc.getDropPoint()));
            return true;
        }
        // Other payloads fall back to the older importData, or fail when the target is not a
        // JComponent.
        return (support.getComponent() instanceof JComponent)
                ? importData((JComponent)support.getComponent(), support.getTransferable()) : false;
    }

    /**
     * Imports each template as a document placed at the location, builds one undoable command
     * array, and records it in a single undo step.
     */
    public void receiveDocuments(GRIFMessages msgs, List<TemplateTreeNodeDoc> templates, Point location)
                throws GrifException {

        Document doc = getDocument();
        if (doc == null) return;
        
        // Each import has already run through firstdo when it is added, so the array is recorded
        // as done.
        CmdArray cmds = new CmdArray(doc);
        // Each accepted template is offset by 32 units on both axes from the previous one, so
        // stacked imports stay visible; the third lands at location plus (64, 64).
        int delta = 32;
        int cpt = 0;
        // With no drop point the mouse position is used, or the view origin when the mouse is
        // outside the view.
        if (location == null) location = mousePositionToDoc(getMousePosition());
        if (location == null) location = new Point();
        for (TemplateTreeNodeDoc template : templates) {
            // A template that is the open document itself is reported as an error and skipped, and
            // it does not advance the offset.
            if (template.getFileAbsolutePath().equals(doc.getFile().getAbsolutePath())) {
                msgs.addError(ResCvt.getString("DLG_TEMPLATE_CURRENT_NOT_ALLOWED"));
            }
            else {
                double x = location.getX() + delta * cpt;
                double y = location.getY() + delta * cpt;
                ++cpt;
                CmdImportDocument cmdImportDoc = new CmdImportDocument(doc, new Point2D.Double(x, y));
                cmdImportDoc.setModelFile(new File(template.getFileAbsolutePath()));
                cmdImportDoc.setDocProvider(TemplateDocProvider.getInstance());
                cmdImportDoc.firstdo();
                cmds.add(cmdImportDoc);
            }
        }
        // The array is added even when every template was rejected.
        doc.addCommandUndo(cmds);
    }
    
    // ToolTip Manager
    @Override
    public String getToolTipText(MouseEvent e)  {
        
        Document doc = getDocument();
        if(doc == null) return null;
            
        // Tooltips appear only when the "Tooltip" display option is on and the graph under the
        // mouse supplies non-empty text.
        if( ((Boolean) doc.getAppl().getApplOptions().getProperty("Display", "Tooltip")) == true ) {

                ToolGraph tg = doc.getGraphicManager().findToolGraphForConnection(e);
                if(tg == null) return null;
                String toolTip = tg.getToolTip(e);
                if( (toolTip == null) || toolTip.isEmpty() ) return null;

                // Long text is wrapped into HTML lines of about 80 characters.
                toolTip = TextWrapper.wrapToHtml(toolTip, 80);
                return toolTip;
            }
        else {  // ToolTip Off
            return null;
        }
    }

	/**
	 * Returns null when there is no tooltip, which leaves placement to Swing; otherwise the tip
	 * sits 10 pixels right of and 20 pixels below the zoomed mouse position.
	 */
	@Override
	public Point getToolTipLocation(MouseEvent event) {
        String text = getToolTipText(event);
		if( (text == null) || text.isEmpty()) return null;
        double zoom = getZoom();
        return new Point((int)(event.getX() * zoom) + 10, (int)(event.getY() * zoom) + 20);
	}
    
    // Popup One Shot
    
    private Timer _timer = null;
    /**
     * The timer and hider from the latest displayPopupMessage call, shared with PanelPopUp so a
     * click can close the popup early; each new message replaces them.
     */
    private ActionListener _hider = null;
    
    /**
     * Shows the message centred on the visible part of the view, converted to screen coordinates,
     * and hides it after the given time in milliseconds.
     */
    public void displayPopupMessage(String message, int time) {
        
        PanelPopUp panelPopup = new PanelPopUp(message);
        
        PopupFactory factory = PopupFactory.getSharedInstance();
        Rectangle visibleRect = getVisibleRect();
        int cx = (int) visibleRect.getCenterX();
        int cy = (int) visibleRect.getCenterY();
        Point pt = new Point(cx, cy);
        SwingUtilities.convertPointToScreen(pt, this);
        final Popup currentPopup = factory.getPopup(this, panelPopup, pt.x, pt.y);
        currentPopup.show();
        // The hider closes over this popup, so a timer or click hides only the popup it was
        // created for.
        _hider = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                currentPopup.hide();
            }
        };
        // A non-repeating timer hides the popup once, after the given time.
        _timer = new Timer(time, _hider);
        _timer.setRepeats(false);
        _timer.start();
    }
    
    /**
     * Panel holding a message label; clicking it closes the popup at once.
     */
    private class PanelPopUp extends JPanel {
    public PanelPopUp(String message) {
            add(new JLabel(message));
            
            addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) { }
                // Stopping the timer first keeps it from hiding the popup a second time after the
                // click has already hidden it.
                public void mouseClicked(MouseEvent e) {
                    _timer.stop();
                    _hider.actionPerformed(null);
                }
            });
        }
    }
}
