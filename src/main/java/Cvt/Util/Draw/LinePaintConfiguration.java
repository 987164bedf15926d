package Cvt.Util.Draw;

import Cvt.Import.XMLHelperReader;

import Util.IO.IndentWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.IOException;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.SAXParseException;

/**
 * CVT : configuration for paint line in zone drawing
 * It contains:<br>
 * - stroke<br>
 * - color<br>
 * - size<br>
 * - arrow source<br>
 * - arrow destination<br>
 * - arrow width<br>
 * - arrow height<br>
 */
public class LinePaintConfiguration extends SimpleLinePaintConfiguration
{
    // Values of properties
    // Arrow source
    private boolean _arrowSrc = false;
    // Arrow destination
    private boolean _arrowDst = false;
    // Arrow width
    private int _arrowWidth;
    // Arrow height
    private int _arrowHeight;

    /**
     * Default configuration
     */
    public static final LinePaintConfiguration DEFAULT_CONFIGURATION = new LinePaintConfiguration(Color.BLACK,
                                                                                                  0,
                                                                                                  1, false, false, 10, 10);

    /**
     * Leaves the arrow flags false and the arrow sizes at 0; used by clone before copy.
     */
    public LinePaintConfiguration()
    {
    }

    public static final BasicStroke getBasicStroke(float width)
    {
		return StrokeUtils.getBasicStroke(width);
	}

	/**
     * Constructor with all properties
     * @param color
     * @param strokeStyle
     * @param width
     * @param arrowSrc
     * @param arrowDst
     * @param arrowWidth
     * @param arrowHeight
     */
    public LinePaintConfiguration(Color color, int strokeStyle, int width, boolean arrowSrc, boolean arrowDst, int arrowWidth, int arrowHeight)
    {
        // Arrow width and height are stored even when no arrow is drawn.
        setDatas(color, strokeStyle, width, arrowSrc, arrowDst, arrowWidth, arrowHeight);
    }

    /**
     * Set datas
     * @param color : line color
     * @param strokeStyle : line type
     * @param width : line width
     * @param arrowSrc : boolean to specify if start of line is an arrow
     * @param arrowDst : boolean to specify if end of line is an arrow
     * @param arrowWidth : arrow width if any (must be specified anyway)
     * @param arrowHeight : arrow height if any (must be specified anyway)
     */
    public void setDatas(Color color, int strokeStyle, int width, boolean arrowSrc, boolean arrowDst, int arrowWidth, int arrowHeight)
    {
        // The base properties are set first through the parent's setter, then the arrow
        // properties.
        setDatas(color, strokeStyle, width);
        _arrowSrc = arrowSrc;
        _arrowDst = arrowDst;
        _arrowWidth = arrowWidth;
        _arrowHeight = arrowHeight;
    }

    /**
     * Get arrow source
     * @return boolean : arrow source
     */
    public boolean getArrowSrc()
    {
        return (_arrowSrc);
    }

    /**
     * Get arrow destination
     * @return boolean : arrow destination
     */
    public boolean getArrowDst()
    {
        return (_arrowDst);
    }

    /**
     * Get arrow width
     * @return int : arrow width
     */
    public int getArrowWidth()
    {
        return (_arrowWidth);
    }

    /**
     * Get arrow height
     * @return int : arrow height
     */
    public int getArrowHeight()
    {
        return (_arrowHeight);
    }

    /**
     * Set arrow width
     */
    public void setArrowWidth(int w)
    {
        _arrowWidth = w;
    }

    /**
     * Set arrow height
     */
    public void setArrowHeight(int h)
    {
        _arrowHeight = h;
    }

    /**
     * Set arrow source
     */
    public void setArrowSrc(boolean src)
    {
        _arrowSrc = src;
    }

    /**
     * Set arrow destination
     */
    public void setArrowDst(boolean dst)
    {
        _arrowDst = dst;
    }

    /**
     * Clone
     */
    @Override
	public LinePaintConfiguration clone()
    {
        LinePaintConfiguration clone = new LinePaintConfiguration();
        // Copies all fields, base and arrow, into a fresh instance.
        clone.copy(this);
        return clone;
    }

    /**
     * Copy
     */
    public void copy(LinePaintConfiguration src)
    {
        // The parent copies color, style and width; only the arrow fields are copied here.
        super.copy(src);
        _arrowSrc = src._arrowSrc;
        _arrowDst = src._arrowDst;
        _arrowWidth = src._arrowWidth;
        _arrowHeight = src._arrowHeight;
    }

    /**
     * Overloading equals
     */
    @Override
	public boolean equals(Object obj)
    {
        // Compares color, style, width and all arrow fields; _color must not be null or this
        // throws.
        if(obj == null)
            return false;
        if(obj == this)
            return true;
        if(!(obj instanceof LinePaintConfiguration))
            return false;
        LinePaintConfiguration o = (LinePaintConfiguration) obj;
        if(!_color.equals(o._color))
            return false;
        if(_strokeStyleIdx != o._strokeStyleIdx)
            return false;
        if(_width != o._width)
            return false;
        if(_arrowSrc != o._arrowSrc)
            return false;
        if(_arrowDst != o._arrowDst)
            return false;
        if(_arrowWidth != o._arrowWidth)
            return false;
        if(_arrowHeight != o._arrowHeight)
            return false;
        return true;
    }

    @Override
	public void writeExternalXML(IndentWriter out, int id) throws IOException
    {
        out.write("<line-style id=\"");
        out.write(String.valueOf(id));
        out.write("\" style=\"");
        out.write(String.valueOf(_strokeStyleIdx));
        out.write("\" color=\"");
        // The color is written as a signed ARGB integer including alpha, matching the read with
        // hasalpha set to true.
        out.write(String.valueOf(_color.getRGB()));
        out.write("\" size=\"");
        out.write(String.valueOf(_width));
        out.write("\" src-arrow=\"");
        out.write(String.valueOf(_arrowSrc));
        out.write("\" dst-arrow=\"");
        out.write(String.valueOf(_arrowDst));
        out.write("\" w-arrow=\"");
        out.write(String.valueOf(_arrowWidth));
        out.write("\" h-arrow=\"");
        out.write(String.valueOf(_arrowHeight));
        out.write("\"/>\n");
    }

    @Override
	public void readExternalXML(Map attribMap, XMLHelperReader helper)
    throws NumberFormatException, SAXParseException
    {
        _strokeStyleIdx = helper.getIntAttribut(attribMap, "style");
        // The alpha flag keeps the transparency stored by writeExternalXML.
        _color = new Color(helper.getIntAttribut(attribMap, "color").intValue(), true);
        _width = helper.getIntAttribut(attribMap, "size");
        _arrowSrc = helper.getBoolAttribut(attribMap, "src-arrow");
        _arrowDst = helper.getBoolAttribut(attribMap, "dst-arrow");
        _arrowWidth = helper.getIntAttribut(attribMap, "w-arrow");
        _arrowHeight = helper.getIntAttribut(attribMap, "h-arrow");
    }

    @Override
    public String getOptionsTxt()
    {
        StringBuilder out = new StringBuilder();
        // The field order must match readFromOptionsTxt exactly; e.g. black, style 0, width 1, no
        // arrows, 10x10 gives "0,-16777216,1,false,false,10,10".
        out.append(String.valueOf(_strokeStyleIdx));
        out.append(",");
        out.append(String.valueOf(_color.getRGB()));
        out.append(",");
        out.append(String.valueOf(_width));
        out.append(",");
        out.append(String.valueOf(_arrowSrc));
        out.append(",");
        out.append(String.valueOf(_arrowDst));
        out.append(",");
        out.append(String.valueOf(_arrowWidth));
        out.append(",");
        out.append(String.valueOf(_arrowHeight));
        return (out.toString());
    }

    @Override
    public void readFromOptionsTxt(String txt)
    {
        StringTokenizer st = new StringTokenizer(txt, ",");
        try
        {
            // Fields are read in write order; any parse failure or missing token is swallowed,
            // leaving earlier fields updated and later ones unchanged.
            _strokeStyleIdx = new Integer(st.nextToken()).intValue();
            _color = readColor(st.nextToken());
            _width = new Integer(st.nextToken()).intValue();
            // Any token other than "true" (case ignored) reads as false.
            _arrowSrc = new Boolean(st.nextToken()).booleanValue();
            _arrowDst = new Boolean(st.nextToken()).booleanValue();
            _arrowWidth = new Integer(st.nextToken()).intValue();
            _arrowHeight = new Integer(st.nextToken()).intValue();
        }
        catch(Exception e)
        {
        }
    }
}
