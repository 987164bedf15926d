/*
 * Holds the common state of a line paint setting, a color, a stroke style index and a width, and
 * applies it to a Graphics2D. Subclasses supply cloning and the XML and options-text conversions.
 * configureGraphic is final but delegates to the overridable configure, so subclasses can add
 * settings while the public entry point stays fixed.
 */
package Cvt.Util.Draw;

import Cvt.Import.XMLHelperReader;

import Util.Bean.CvtCloneable;
import Util.IO.IndentWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

public abstract class SimpleLinePaintConfiguration implements CvtCloneable {
    protected Color _color = null;
    /**
     * Index turned into a stroke by StrokeUtils.getStroke together with the width.
     */
    protected int _strokeStyleIdx;
    protected int _width;

    /**
     * Separator for fields in the options text that subclasses read and write.
     */
    protected static final String SEPARATOR_IN_OPTIONS = ",";

    public SimpleLinePaintConfiguration(){}

    public SimpleLinePaintConfiguration(Color color, int strokeStyle, int width) {
        setDatas(color, strokeStyle, width);
    }

    public abstract SimpleLinePaintConfiguration clone();

    public final void setDatas(Color color, int strokeStyle, int width) {
        _color = color;
        _strokeStyleIdx = strokeStyle;
        _width = width;
    }

    public final void setColor(Color color) {
        _color = color;
    }

    public final Color getColor(){
        return _color;
    }

    public final int getStrokeStyle() {
        return _strokeStyleIdx;
    }

    public final int getWidth() {
        return _width;
    }

    public final BasicStroke getStroke(){
        return StrokeUtils.getStroke(_strokeStyleIdx, _width);
    }

    public final void configureGraphic(Graphics2D g) {
        configure(g);
    }

    protected void configure(Graphics2D g) {
        // The stroke is rebuilt on every call from the index and width, and the color is passed on
        // as stored, null included.
        g.setStroke(StrokeUtils.getStroke(_strokeStyleIdx, _width));
        g.setColor(_color);
    }

    public void copy(SimpleLinePaintConfiguration src){
        _color = src._color;
        _strokeStyleIdx = src._strokeStyleIdx;
        _width = src._width;
    }

    /**
     * Only the three fields declared here are compared, with two null colors counting as equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SimpleLinePaintConfiguration)) return false;

        final SimpleLinePaintConfiguration that = (SimpleLinePaintConfiguration) o;

        if (_strokeStyleIdx != that._strokeStyleIdx) return false;
        if (_width != that._width) return false;
        if (_color != null ? !_color.equals(that._color) : that._color != null) return false;

        return true;
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("color :");
        sb.append(String.valueOf(_color));
        sb.append("width :");
        sb.append(String.valueOf(_width));
        return sb.toString();
    }

    
    /**
     * Parses the text as a decimal int and builds an opaque Color from its RGB bits, since the
     * Color(int) constructor ignores alpha. Null, empty text or the literal text null give null,
     * and other non-numeric text throws NumberFormatException.
     */
    protected Color readColor(String txt) {
        if (txt != null && txt.length() != 0 && !txt.equals("null")) {
            return new Color(Integer.parseInt(txt));
        }
        return null;
    }


    //implementation of xml mtd
    public abstract void writeExternalXML(IndentWriter out, int indent) throws IOException;

    public abstract void readExternalXML(Map attributes, XMLHelperReader reader) throws NumberFormatException, SAXParseException;

    //implementation of import mtd
    public abstract String getOptionsTxt();

    public abstract void readFromOptionsTxt(String options);

}
