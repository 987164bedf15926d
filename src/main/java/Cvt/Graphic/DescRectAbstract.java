/*
 * Holds the sizing and truncated text for a description box attached to a ToolNode. Subclasses
 * decide whether a description exists, which option IDs hold default sizes and which XML attribute
 * prefix to use. getWidth and getHeight resolve the box size: zero without a description, a
 * positive user size if set, otherwise the tool's option value. updateTxt fits the text into a
 * rectangle and stores the truncated result, which subclasses then draw. User sizes are written to
 * and read from XML as prefix-width and prefix-height attributes.
 */
package Cvt.Graphic;

import Cvt.Import.XMLHelperReader;

import Util.Graphics.TextPaintConfiguration;
import Util.Graphics.UtilDrawText;
import Util.IO.IndentWriter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

public abstract class DescRectAbstract {

    protected ToolNode _tool = null;
    /**
     * -1 means no user size. Any value not above 0 falls back to the tool default.
     */
    protected int _rmkUserWidth = -1;
    protected int _rmkUserHeight = -1;
    protected String _truncateTxt = "";

    public DescRectAbstract(ToolNode tool) {
        _tool = tool;
    }

   /**
    * Copies sizes and truncated text only; the tool stays the one given to this object's
    * constructor.
    */
   public void copy(DescRectAbstract rmkRect) {
        _rmkUserHeight = rmkRect._rmkUserHeight;
        _rmkUserWidth = rmkRect._rmkUserWidth;
        _truncateTxt = rmkRect._truncateTxt;
}   
    public abstract UtilDrawText getRmk();

    protected ToolDraw getTool() {
        return _tool;
    }

    public abstract boolean withDesc();

    public abstract String optionWidthID();

    public abstract String optionHeightID();

    public abstract String exportPrefix();

    public abstract void draw(Graphics2D g, boolean drawRactangle);

    public abstract void computeDrawDimension(Graphics2D g);
    /**
     * The option stored under the tool's option key and optionKey must be a Long, or the cast
     * fails. getDefaultHeight reads the same way.
     */
    public int getDefaultWidth(String optionKey) {
        return ((Long) getTool().getOption(getTool().getOptionKey(), optionKey)).intValue();
    }

    public int getDefaultHeight(String optionKey) {
        return ((Long) getTool().getOption(getTool().getOptionKey(), optionKey)).intValue();
    }

    public final void setWidthUser(int userWidth) {
        _rmkUserWidth = userWidth;
    }

    public final void setHeighUser(int userHeight) {
        _rmkUserHeight = userHeight;
    }

    public final int getWidthUser() {
        return _rmkUserWidth;
    }

    public final int getHeightUser() {
        return _rmkUserHeight;
    }

    public final int getWidth() {
        if (!withDesc()) {
            return 0;
        }
        // For example, user width -1 with an option value of 120 returns 120; a user width of 80
        // returns 80.
        if (_rmkUserWidth > 0) {
            return _rmkUserWidth;
        }
        return getDefaultWidth(optionWidthID());
    }

    public final int getHeight() {
        if (!withDesc()) {
            return 0;
        }
        if (_rmkUserHeight > 0) {
            return _rmkUserHeight;
        }
        return getDefaultHeight(optionHeightID());
    }

    public void setTruncatedText(String text) {
        _truncateTxt = text;
    }

    public String getTruncatedText() {
        return _truncateTxt;
    }

    protected TextPaintConfiguration getDefaultFontCfg(int configID) {
        return getTool().getFontCfg(configID);
    }

    /**
     * Font setup must come before computeTxtReturn so the text is measured with the font that will
     * draw it.
     */
    protected void updateTxt(Graphics2D g, Rectangle2D displayRectForRmk, UtilDrawText drawTxt, String txt,int configID) {
            TextPaintConfiguration rmkFontcfg = getDefaultFontCfg(configID);
            rmkFontcfg.configureGraphics(g);
            rmkFontcfg.configureDrawText(drawTxt);
        // update text
            String truncateTxt = drawTxt.computeTxtReturn(g, txt, displayRectForRmk.getWidth(), displayRectForRmk.getHeight());
            // If a non-empty text leaves only whitespace after fitting, for example in a box too
            // small for one word, "..." is shown instead of nothing.
            if (txt.length()>0 && truncateTxt.trim().length() == 0) {
                truncateTxt = "...";
            }
            setTruncatedText(truncateTxt);
        // The measured size is then overridden with the rectangle's size, so the box always fills
        // displayRectForRmk.
        drawTxt.computeDimension(g);
        drawTxt.forceWidth(displayRectForRmk.getWidth());
        drawTxt.forceHeight(displayRectForRmk.getHeight());
        drawTxt.setCoord(displayRectForRmk.getX(), displayRectForRmk.getY());
    }

   public void writeAttributXML(IndentWriter out) throws IOException {
        out.write(" " + exportPrefix() + "-width" + "=\"");
        // Writes the raw user values, so an unset size is saved as -1 and read back as unset.
        out.write(String.valueOf(getWidthUser()));
        out.write("\"");
        out.write(" " + exportPrefix() + "-height" + "=\"");
        out.write(String.valueOf(getHeightUser()));
        out.write("\"");
    }
    

    /**
     * Missing attributes leave the current sizes unchanged. A non-numeric value becomes a
     * SAXParseException at the reader's current location.
     */
    public void readExternalXML(Map attMap,XMLHelperReader helper) throws SAXParseException {
        try {
        String width = (String) attMap.get(exportPrefix()+ "-width");
        if (width != null) {
            setWidthUser(Integer.parseInt(width));
        }
        String height = (String) attMap.get(exportPrefix()+ "-height");
        if (height != null) {
            setHeighUser(Integer.parseInt(height));
        }
        }catch(NumberFormatException e){
            throw new SAXParseException(e.getMessage(),helper.getLocator(),e);
        }
    }

    
}
