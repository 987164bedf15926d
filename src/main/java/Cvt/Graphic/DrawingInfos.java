/*
 * Carries per-draw options for page rendering: whether only the selection is drawn, whether
 * selection bounds are shown, and which page the drawing started from. Defaults are to draw
 * everything with selection bounds and no page. The copy constructor and clone make a new options
 * object that shares the same Page reference.
 */
package Cvt.Graphic;

public class DrawingInfos {

    private boolean selectionOnly = false;
    private boolean drawSelectionBounds = true;
    private Page originalPage;
    
    public  DrawingInfos() {
        originalPage = null;
    }
    public  DrawingInfos(DrawingInfos src) {
        selectionOnly = src.selectionOnly;
        drawSelectionBounds = src.drawSelectionBounds;
        originalPage = src.originalPage;
    }
    @Override
    public DrawingInfos clone() {
        return new DrawingInfos(this);
    }

    public boolean isSelectionOnly() {
        return selectionOnly;
    }

    public void setSelectionOnly(boolean selectionOnly) {
        this.selectionOnly = selectionOnly;
    }

    public boolean isDrawSelectionBounds() {
        return drawSelectionBounds;
    }

    public void setDrawSelectionBounds(boolean drawSelectionBounds) {
        this.drawSelectionBounds = drawSelectionBounds;
    }

    public Page getOriginalPage() {
        return originalPage;
    }

    public void setOriginalPage(Page originalPage) {
        this.originalPage = originalPage;
    }
    
    
}
