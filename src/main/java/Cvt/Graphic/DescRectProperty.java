/*
 * Shows one property of a tool's logical as a description box. withDesc is true only when that
 * property has a non-empty string form. updateRessourceRmk fits the property text into a rectangle
 * through the inherited updateTxt. _descTxt then draws whatever truncated text was stored last.
 * Font settings are looked up under the tool's option key, followed by the optional key.
 */
package Cvt.Graphic;

import Cvt.Logical.LogPage;
import Cvt.Logical.Logical;

import Util.Graphics.IRecupInfo;
import Util.Graphics.TextPaintConfiguration;
import Util.Graphics.UtilDrawText;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class DescRectProperty extends DescRectAbstract {

    public static final int MARGIN = 5;
    private String _prop;
    private String _key;
    /**
     * The callback reads _truncateTxt at draw time, so the drawn text is whatever updateTxt stored
     * most recently.
     */
    protected UtilDrawText _descTxt = new UtilDrawText(new IRecupInfo() {

        @Override
        public String getInfo(Graphics2D g) {
            return _truncateTxt;
        }
    });

    public DescRectProperty(ToolNode tool, String prop) {
        super(tool);
        _prop = prop;
    }

    /**
     * Only this constructor sets the border and line spacing to MARGIN.
     */
    public DescRectProperty(ToolNode tool, String prop, String key) {
        this(tool, prop);
        _key = key;
        _descTxt.setBorder(MARGIN);
        _descTxt.setInterLine(MARGIN);
    }

    @Override
    public UtilDrawText getRmk() {
        return _descTxt;
    }

    public String getKey() {
        return _key;
    }

    @Override
    public boolean withDesc() {
        Logical srcLog = getTool().getLogical();
        if (srcLog == null) {
            return false;
        }
        Object obj = srcLog.getProperty(_prop);
        return obj != null && obj.toString() != null && !obj.toString().isEmpty();
    }

    @Override
    public String optionWidthID() {
        return null;
    }

    @Override
    public String optionHeightID() {
        return null;
    }

    @Override
    public String exportPrefix() {
        return "descProp";
    }

    @Override
    public void draw(Graphics2D g, boolean drawRactangle) {
        if (withDesc()) {
            TextPaintConfiguration rmkFont = getDefaultFontCfg(0);
            rmkFont.configureGraphics(g);
            _descTxt.draw(g);
        }
    }

    @Override
    protected TextPaintConfiguration getDefaultFontCfg(int configID) {
        // With option key "A" and key "B", fonts are looked up under "AB"; with no key, under "A"
        // alone.
        StringBuilder sb = new StringBuilder();
        sb.append(getTool().getOptionKey());
        if (getKey() != null) {
            sb.append(getKey());
        }
        return getTool().getDefaultFontCfg(configID, sb.toString());
    }

    public void updateRessourceRmk(Graphics2D g, Rectangle2D rect) {
        // Without a graphics context nothing can be measured, so the stored truncated text stays
        // as it was.
        if (g == null) {
            return;
        }
        // The logical must be a LogPage, or the cast fails. With no tool or logical, the box is
        // fitted with empty text.
        LogPage page = getTool() != null ? (LogPage) getTool().getLogical() : null;
        String txt = "";
        if (page != null) {
            Object obj = page.getProperty(_prop);
            txt = obj != null ? obj.toString() : "";
        }
        updateTxt(g, rect, _descTxt, txt, 0);
    }

    @Override
    public void computeDrawDimension(Graphics2D g) {
        TextPaintConfiguration font= getDefaultFontCfg(0);
        font.configureGraphics(g);
        font.configureDrawText(_descTxt);
        _descTxt.computeDimension(g);
    }
}
