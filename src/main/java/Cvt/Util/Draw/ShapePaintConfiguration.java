package Cvt.Util.Draw;

import Cvt.Import.XMLHelperReader;

import Util.IO.IndentWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.SAXParseException;

/**
 * The shape configurations.<br/>
 * It uses :
 * <ul>
    <li>stroke-style</li>
    <li>rounded rect</li>
    <li>rect width and height</li>
 * </ul>
 *
 *
 */
public class ShapePaintConfiguration extends SimpleLinePaintConfiguration{

    /** The default shape configuration.*/
    public final static ShapePaintConfiguration DEFAULT_SHAPE_CONFIGURATION=new ShapePaintConfiguration(Color.BLACK,0,1,true);

    /** The shape tag name for xml text. */
    public final static String ID_XML="rect-style";

    /** The background color. */
    protected Color _backgroundColor=null;

    /** True if the rectangle shape is rounded. */
    protected boolean _roundedRect;

    public enum ShapeEnum {
       RECTANGLE,ELIPSE,POLYGONE
    };

     /** The shape of this configuration. */
    protected ShapeEnum _shape=ShapeEnum.RECTANGLE;

    /** The default constructor.*/
    public ShapePaintConfiguration() {
    }

    /**
     * Constructs a new ShapePaintConfiguration. 
     * @param borderColor  the border color. Set null for no border.
     * @param strokeStyle The stroke style.
     * @param width       The rect width and height.
     * @param roundedRect True if the rectangle shape is rounded.
     */
    public ShapePaintConfiguration(Color borderColor,int strokeStyle,int width,boolean roundedRect) {
       setDatas(borderColor,null,strokeStyle,width,roundedRect,ShapeEnum.RECTANGLE);
    }

    /**
     * Constructs a new ShapePaintConfiguration. 
     * @param borderColor  the border color. Set null for no border.
     * @param backgroundColor The background color.
     * @param strokeStyle The stroke style.
     * @param width       The rect width and height.
     * @param roundedRect True if the rectangle shape is rounded.
     * @param shape       The shape.
     */
    public ShapePaintConfiguration(Color borderColor,Color backgroundColor,int strokeStyle,int width,boolean roundedRect,ShapePaintConfiguration.ShapeEnum shape) {
       setDatas(borderColor,backgroundColor,strokeStyle,width,roundedRect,shape);
    }

    
    /** Sets all datas.*/
    public void setDatas(Color borderColor,Color backgroundColor,int strokeStyle,int width,boolean roundedRect,ShapeEnum shape) {
        _color=borderColor;
        _backgroundColor=backgroundColor;
        _strokeStyleIdx=strokeStyle;
        _width=width;
        _roundedRect=roundedRect;
        _shape=shape;
    }

    public Color getBorderColor() {
        return getColor();
    }

     
    /**Sets the border color. Can be null.*/
    public final ShapePaintConfiguration setBorderColor(Color borderColor) {
        _color=borderColor;
        return this;
    }

    /** Returns the background color. Can be null.*/
    public Color getBackgroundColor() {
        return _backgroundColor;
    }

    /** Returns true if the rectangle shape is rounded.*/
    public boolean getRoundedRect() {
        return _roundedRect;
    }

    /** Sets true if the rectangle shape is rounded.*/
    public void setRoundedRect(boolean roundRect) {
        _roundedRect=roundRect;
    }

    /**Sets the background color. Can be null.*/
    public final ShapePaintConfiguration setBackgroundColor(Color color) {
        _backgroundColor=color;
        return this;
    }

    /** Returns the shape of this configuration. */
    public ShapeEnum getShape() {
        return _shape;
    }

    public void setShape(ShapeEnum _shape) {
        this._shape = _shape;
    }
        
  

    @Override
    protected void configure(Graphics2D g) {
        super.configure(g);
        // Sets the background used by clearRect, not the color used by the fill in
        // drawAndFillShape.
        g.setBackground(_backgroundColor);
    }

    /** Draw and fill the specified rectangle with the configuration.
     * Arc = 10.0
     */
    public void drawAndFillRectangle(Graphics2D g2d,double x, double y,
                                              double w, double h,boolean fill) {
        // The default corner arc of 10.0 only matters when the rounded flag is set.
        drawAndFillRectangle(g2d,x,y,w,h,10.0,fill);
    }

    /** Draw and fill the specified rectangle with the configuration.*/
    public void drawAndFillRectangle(Graphics2D g2d,double x, double y,
                                              double w, double h,double arc,boolean fill) {
       Shape shape=null;
        if (getRoundedRect()) {
             shape= new RoundRectangle2D.Double(x,y,w,h,arc,arc);
        }
        else {
             shape= new Rectangle2D.Double(x,y,w,h);
        }
        drawAndFillShape(g2d,shape,fill);
    }


      /** Draw and fill the specified polygon with the configuration.*/
    public void drawAndFillPolygon(Graphics2D g2d,int[] x,int[] y,boolean fill) {
        // All points come from x.length, so y needs at least as many entries as x.
        Shape shape=new Polygon(x,y,x.length);
        drawAndFillShape(g2d,shape,fill);
    }

      /** Draw and fill the specified ellipse with the configuration.*/
    public void drawAndFillEllipse(Graphics2D g2d,double x,double y,double w,double h,boolean fill) {
        Shape shape=new Ellipse2D.Double(x,y, w,h);
        drawAndFillShape(g2d,shape,fill);
    }

    public void drawAndFill(Graphics2D g2d,double x, double y,double w, double h,boolean fill) {
        if (_shape==ShapePaintConfiguration.ShapeEnum.RECTANGLE) {
            drawAndFillRectangle(g2d,x,y,w,h,fill);
        }
        else if (_shape==ShapePaintConfiguration.ShapeEnum.ELIPSE) {
            drawAndFillEllipse(g2d,x,y,w,h,fill);
        }
        else if (_shape==ShapePaintConfiguration.ShapeEnum.POLYGONE) {
            // Builds an upward-pointing isosceles triangle inside the box: base corners at the
            // bottom, apex at the top middle. For x=0,y=0,w=10,h=6 the points are
            // (0,6),(5,0),(10,6). Coordinates are truncated to int because Polygon only takes
            // ints.
            drawAndFillPolygon(g2d, new int[] {(int)x,(int)(x+w/2),(int)(x+w)}, new int[] {(int)(y+h),(int)(y),(int)(y+h)},fill);
        }
    }

    

    /** Draw thru and fill the specified shape with the configuration.*/
    public void drawAndFillShape(Graphics2D g2d,Shape shape,boolean fill) {
        // Saves the caller's color and stroke so this call leaves the Graphics2D as it found it.
        Color oldColor=g2d.getColor();
        Stroke oldStroke=g2d.getStroke();

        // Fill comes before the border so the outline is painted on top of the fill and stays
        // visible. With no background color nothing is filled even when fill is true.
        if (fill && getBackgroundColor()!=null) {
            g2d.setColor(getBackgroundColor());
            g2d.fill(shape);
        }
        // A null border color means no outline at all, and the stroke is left unchanged.
        if (getBorderColor()!=null) {
            g2d.setColor(getBorderColor());
            g2d.setStroke(getStroke());
            g2d.draw(shape);
        }
        g2d.setColor(oldColor);
        g2d.setStroke(oldStroke);
    }


    /**
     * Builds a fresh instance from the fields rather than calling Object.clone, so the result goes
     * through setDatas.
     */
    public ShapePaintConfiguration clone() {
        return new ShapePaintConfiguration(_color,_backgroundColor,_strokeStyleIdx,_width,_roundedRect,_shape);
    }


    public void copy(ShapePaintConfiguration src) {
        super.copy(src);
        _backgroundColor=src._backgroundColor;
        _roundedRect=src._roundedRect;
        _shape=src._shape;
    }


    /** Returns true if o is a ShapePaintConfiguration and
     * have the same stroke-color,stroke-style,rect-size,...
     */
    public boolean equals(Object o) {
        if (this==o) return true;
        if (!(o instanceof ShapePaintConfiguration)) return false;
        if (!super.equals(o)) return false;

        final ShapePaintConfiguration that = (ShapePaintConfiguration)o;

        if (_roundedRect!=that._roundedRect) return false;

        // Null-aware comparison: two null background colors are equal, and null never equals a set
        // color.
        if (_backgroundColor!=null ? !_backgroundColor.equals(that._backgroundColor) : that._backgroundColor != null) return false;
        if (_shape!=that._shape) return false;

        return true;
    }
    
 

    public void writeExternalXML(IndentWriter out,int id) throws IOException {
        out.write("<"+ID_XML+" ");
        writeExternalXMLDefault(out,id);
        // Closes the last attribute value left open by writeExternalXMLDefault, then ends the
        // empty element.
        out.write("\"/>");
    }

    /**
     * Every value written here ends without its closing quote, so subclasses can append further
     * attributes. Colors are written as signed ARGB ints from getRGB, and a null color is simply
     * left out.
     */
    protected void writeExternalXMLDefault(IndentWriter out,int id) throws IOException {
        //style
        out.write("id=\"");out.write(String.valueOf( id));
        out.write("\" style=\"");out.write(String.valueOf( _strokeStyleIdx));

        //pen color
        if (_color!=null){
            out.write("\" border-color=\"");out.write(String.valueOf( _color.getRGB()));
        }
        //background color
        if (_backgroundColor!=null){
            out.write("\" background-color=\"");out.write(String.valueOf( _backgroundColor.getRGB()));
        }
        //width
        out.write("\" size=\"");out.write(String.valueOf( _width));
        //rounded rect
        out.write("\" rounded=\"");out.write(String.valueOf( _roundedRect));
        //shape
        out.write("\" shape=\"");
        if (_shape!=null) {
            out.write( _shape.name());
        }
        else {
             // A null shape is written as RECTANGLE so the file always carries a readable shape
             // name.
             out.write(ShapeEnum.RECTANGLE.name());
        }
    }

    public void readExternalXML(Map attribMap,XMLHelperReader helper) throws NumberFormatException, SAXParseException {
        _strokeStyleIdx=helper.getIntAttribut(attribMap,"style");
        // Optional colors are only set when the attribute exists. Otherwise the current value is
        // kept, not reset to null. The true flag keeps the alpha byte that was written by getRGB.
        if (null!=attribMap.get("border-color")) {
            _color=new Color(helper.getIntAttribut(attribMap,"border-color"),true);
        }
        if (null!=attribMap.get("background-color")) {
             _backgroundColor=new Color(helper.getIntAttribut(attribMap,"background-color"),true);
        }
        _width=helper.getIntAttribut(attribMap,"size");
        _roundedRect=helper.getBoolAttribut(attribMap,"rounded");
        // Files without a shape attribute load as RECTANGLE, matching the writer's fallback.
        if (null!=attribMap.get("shape")) {
            _shape=(ShapeEnum) helper.getEnumAttribut(attribMap,"shape",ShapeEnum.class);
        } 
        else {
             // Default value
             _shape=ShapeEnum.RECTANGLE;
        }
    }

    /**
     * The field order here must match readFromOptionsTxtDefault: background, border, rounded,
     * stroke style, width. The shape is not part of this text. Example: "null,-16777216,true,0,1".
     */
    public String getOptionsTxt() {
        StringBuffer out=new StringBuffer();
        if (_backgroundColor==null) out.append("null");
        else out.append(String.valueOf(_backgroundColor.getRGB()));
        out.append(",");
        if (_color==null) out.append("null");
        else out.append(String.valueOf(_color.getRGB()));
        out.append(",");
        out.append(String.valueOf( _roundedRect));
        out.append(",");
        out.append(String.valueOf( _strokeStyleIdx));
        out.append(",");
        out.append(String.valueOf( _width));
        return out.toString();
    }

    /**
     * Any parse failure, including too few tokens, is swallowed. Fields read before the failure
     * keep their new values and the rest keep their old ones.
     */
    public void readFromOptionsTxt(String txt) {
         StringTokenizer st=new StringTokenizer(txt,",");
         try {
            readFromOptionsTxtDefault(st);
         }
         catch(Exception e){}
    }

    protected void readFromOptionsTxtDefault(StringTokenizer st)throws Exception {
        _backgroundColor=readColor(st.nextToken());
        _color=readColor(st.nextToken());
        _roundedRect=(new Boolean(st.nextToken())).booleanValue();
        _strokeStyleIdx=(new Integer(st.nextToken())).intValue();
        _width=(new Integer(st.nextToken())).intValue();
    }

    public String toString() {
        StringBuffer sb=new StringBuffer();
        if (_color!=null) {
            sb.append("border-color :");
            sb.append(_color.toString());
        }
        sb.append("width :");
        sb.append(String.valueOf(_width));
        return sb.toString();
    }

    public Color getPossibleTextColor(Color expectedColor) {
        Color possibleColor;
        if (_backgroundColor!=null && _backgroundColor.equals(expectedColor)) {
            //couleur de fond
            if (_backgroundColor.getRed()+_backgroundColor.getGreen()+_backgroundColor.getBlue()>150) {
                possibleColor=Color.BLACK;
            }
            else {
                possibleColor=Color.WHITE;
            }
        }
        else {
            // Only a text color that would match the background is replaced. Any other color is
            // returned as is.
            possibleColor=expectedColor;
        }
        return possibleColor;
    }

  
}
