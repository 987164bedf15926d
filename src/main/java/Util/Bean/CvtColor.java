/*
 * Wraps java.awt.Color as a value that can be cloned, compared and ordered by its packed RGB int.
 * It is written to and read from log-property XML as a long, and converted to and from #rrggbb
 * HTML strings. Static helpers compute a contrasting color and do the hex conversion that toHTML
 * and fromHTML use.
 */
package Util.Bean;

import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Xml.HTMLExportable;
import Util.Xml.XMLAttributHelper;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**Wrapper class for Color
 *
 */
public class CvtColor extends  Color implements CvtCloneable, Comparable,CloneableLogProperty,HTMLExportable {
  
  public static CvtColor CVT_WHITE = new CvtColor(Color.WHITE);
  public static CvtColor CVT_BLACK = new CvtColor(Color.BLACK);
  /** create a CvtColor with a value : black
   */

  public CvtColor() {
    this(BLACK);
  }

  /** create a CvtColor with a value
   * @param rgb
   */
  public CvtColor(int rgb) {
    // Color(int) treats the value as opaque RGB and ignores the top byte, so every CvtColor built
    // this way has alpha 255.
    super(rgb);
  }
  
  public CvtColor(Color color) {
    // A null color becomes opaque black instead of throwing.
    this(color==null?Color.BLACK.getRGB():color.getRGB());
  }
  
  @Override
  public CvtColor clone()  {
    return new CvtColor(this.getRGB());
  }

  @Override
  public void writeLogPropertyXML(IndentWriter out, String propName) throws IOException {
    // Delegates to CvtLong, so the XML holds the packed int widened to long; for example, opaque
    // white is stored as -1.
    new CvtLong(getRGB()).writeLogPropertyXML(out, propName);
  }

  @Override
  public CloneableLogProperty readLogPropertyXML(Map atts, XMLAttributHelper helper) throws SAXParseException {
    Long rgdLong =helper.getLongAttribut(atts, "value");
    // Truncates the long back to int and returns a new object, leaving this one unchanged, so
    // callers must use the returned value.
    return new CvtColor(rgdLong.intValue());
  }

  @Override
  public String toHTML() {
    return toHTMLString(this);
  }

  @Override
  public HTMLExportable fromHTML(String s) throws GrifException {
    return new CvtColor(fromHTMLString(s));
  }

  @Override
  public boolean isComplexProperty() {
    return false;
  }

  @Override
  public int compareTo(Object o) {
    // Orders by the signed packed int; any object that is not a CvtColor compares as equal (0).
    if(o instanceof CvtColor) {
      return Integer.compare(getRGB(),((CvtColor)o).getRGB());
    }
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    // Only another CvtColor can be equal; a plain Color with the same RGB is not.
    if(obj instanceof CvtColor) {
      return getRGB() == ((CvtColor)obj).getRGB();
    }
    return false;
  }

 

  @Override
  public String toString() {
    // Lists only the red, green and blue channels; alpha is not shown.
    StringBuffer sb = new StringBuffer();
    sb.append("[r=");
    sb.append(getRed());
    sb.append(",g=");
    sb.append(getGreen());
    sb.append(",b=");
    sb.append(getBlue());
    sb.append("]");
    return sb.toString();
  }
  
  
  /** retruns the opposite color
   * 
   * @param col color
   * @return the opposite color
   */
  public static Color getOpposite(Color col) {
		int r = col.getRed();
		int g = col.getGreen();
		int b = col.getBlue();
		float[] hsb = new float[3];
		Color.RGBtoHSB(r, g, b, hsb);
		float h = hsb[0];
		float s = hsb[1];
		float v = hsb[2];
                // Grays, including black and white, have hue and saturation 0 and so no opposite
                // hue; red is returned for them.
                if (h == 0 && s == 0) {
                  return Color.RED;
                }
		// Rotates the hue half a turn; for example, hue 0.7 becomes 0.2.
		h = (h + 0.5F) % 1.0F;
		// Brightens dark colors so the result contrasts; for example, brightness 0.3 becomes 0.7.
		if (v < 0.5D) {
			v = 1.0F - v;
                }
		int c = Color.HSBtoRGB(h, s, v);
		return new Color(c);
	}
  
  /** Get the string representaion of the color
   * 
   * @param color color
   * @return string representaion of the color
   */
  public static String toHTMLString(Color color) {
                String redPart =  Integer.toHexString(color.getRed());
                String greenPart =  Integer.toHexString(color.getGreen());
                String bluePart =  Integer.toHexString(color.getBlue());

		// Pads each channel to two hex digits; for example, red 10, green 255 and blue 0 give
		// #0aff00.
		String htmlstring = "#" +
                    (redPart.length() == 1 ? ("0" + redPart) : redPart) +
                    (greenPart.length() == 1 ? ("0" + greenPart) : greenPart) +
                    (bluePart.length() == 1 ? ("0" + bluePart) : bluePart);
                    
		return htmlstring;
	}
         
  /**
   * Returns a color from its HTML representation
   * @param color HTML color representation
   * @return The color, or Black if null, empty or not six digits long
   */
  public static Color fromHTMLString(String color)
  {
    if (color == null || color.isEmpty()) {
	return Color.BLACK;
    }
    
    if (color.startsWith("#"))
      color = color.substring(1);
    
    // After an optional leading # is stripped, any length other than six yields black; six
    // characters that are not hex make parseInt throw NumberFormatException.
    if (color.length() != 6)
      return Color.BLACK;
    
    int r = Integer.parseInt(color.substring(0, 2), 16);
    int g = Integer.parseInt(color.substring(2, 4), 16);
    int b = Integer.parseInt(color.substring(4, 6), 16);
    return new Color(r, g, b);

  }
      
}
