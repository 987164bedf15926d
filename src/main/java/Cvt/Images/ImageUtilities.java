package Cvt.Images;

import Cvt.Graphic.Drawable;
import Cvt.Util.File.GrifDirectories;

import Util.Base64;
import Util.Logging.Loggeur;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.CachedImageHandlerBase64Encoder;
import org.apache.batik.svggen.GenericImageHandler;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.TranscodingHints;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers converting between image files, Base64 text, SVG documents and AWT images.
 */
public class ImageUtilities {

  /**
   * Renvoi un tableau de byte lu du fichier image passe en parametre
   */
  private static byte[] readImageFile(String filename) throws IOException {
    File file = new File(filename);
    // The file length is cast to int, which caps the buffer for files over 2 GB; a single read
    // call may return fewer bytes than requested, leaving the rest of the buffer zero.
    int bytes = (int) file.length();
    byte[] buffer = new byte[bytes];
    try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
        bis.read(buffer);
    } 
    return buffer;
  }
  
      /**
     * Ecrit une image contenue dans un tableau de byte encode en base 64 dans un fichier
     */
    public static void writeImageFile(String encodedImage, File file) throws IOException {
        byte[] bytes = Base64.decode(encodedImage);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
        }
    }
  
  /**
   * Renvoi un tableau de byte lu dans l'image passee en parametre
   */
  private static byte[] readBufferedImage(BufferedImage bufferedImage) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
    ImageIO.write(bufferedImage, "png", baos); 
    return baos.toByteArray();
  }

  /**
   * Renvoi le contenu du fichier image encode en base de 64
   */
  public static String encodeImageFile(String filename) {
    try {
      byte[] buffer = readImageFile(filename);
      return Base64.encode(buffer);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Ecrit le SVG d'un Drawable dans le writer
   */
  public static boolean toSVG(Drawable drawable, Writer out) {
    // Create an SVG document to work with.
    DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
    // The SVG namespace is required for Batik to build an SVG DOM.
    String svgNS = "http://www.w3.org/2000/svg"; //NOI18N
    Document document = domImpl.createDocument(svgNS, "svg", null); //NOI18N
    
    SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(document);
    ctx.setEmbeddedFontsOn(true);
    
    // Raster images drawn onto the generator are embedded inline as Base64 instead of being
    // written to separate files.
    GenericImageHandler ihandler = new CachedImageHandlerBase64Encoder();
    ctx.setGenericImageHandler(ihandler);
    
    SVGGraphics2D svgGenerator = new SVGGraphics2D(ctx, true);
    
    // Ask the test to render into the SVG Graphics2D implementation.
    drawable.draw(svgGenerator);
    
    // Calcul de la zone de dessin
    Rectangle2D bounds = drawable.getBounds();
    Element root = svgGenerator.getRoot();
    // The viewBox is taken from the drawable's bounds, truncated to int: bounds of 0.7, 1.9, 10.6,
    // 5.2 give "0 1 10 5".
    root.setAttributeNS(null, "viewBox", String.format("%d %d %d %d", (int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight())); 
    boolean useCSS = true; // we want to use CSS style attribute
    try {
      svgGenerator.stream(root, out, useCSS, false);
    } catch (SVGGraphics2DIOException e) {
      Loggeur.log(e);
      return false;
    }
    return true;
}
  
  /**
   * Renvoie le SVG d'un Drawable encode en base 64
   */
  public static String toSVG64(Drawable drawable) {
    // Flux de bytes
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    Writer out;
    try {
      out = new OutputStreamWriter(bos, "UTF-8"); // NOI18N
    } catch (UnsupportedEncodingException e) {
      Loggeur.log(e);
      return null;
    }
    // Base64 is taken before close, so the result depends on stream() having flushed the writer;
    // closing twice is avoided by closing once on each path.
    if (toSVG(drawable, out)) {
      String s = Base64.encode(bos.toByteArray());
      try {
        out.close();
      } catch (IOException e) {}
      return s;
    }
    try {
      out.close();
    } catch (IOException e) {}
    return null;
  }

  /**
   * Cree un fichier SVG depuis un Drawable
   * @return false si le fichier n'a pas pu etre ecrit
   */
  public static boolean toSVG(Drawable drawable, File file) {
    FileWriter out;
    try {
      // FileWriter uses the platform default charset, unlike toSVG64 which writes UTF-8.
      out = new FileWriter(file);
      boolean written = toSVG(drawable, out);
      //closing
      out.close();
      return written;
    } catch (IOException e) {
      Loggeur.log(e);
      return false;
    }
  }
  
  /**
   * Renvoie le document SVG construit à partir de la chaine imageData, encodée en Base64
   */
  public static Document fromSVG64(String imageData) {
    byte[] buffer = Base64.decode(imageData);
    ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
    String parser = XMLResourceDescriptor.getXMLParserClassName();
    SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parser);
    // Validation is off, so malformed but parseable SVG is still accepted; a null URI means
    // relative references cannot be resolved.
    factory.setValidating(false);
    Document doc = null;
    try {
      doc = factory.createDocument(null, bis);
    } catch (IOException e) {
      Loggeur.log(e);
      return null;
    }
    return doc;
  }

  /**
   * Renvoie une image de taille width*height construite à partir de celle contenue dans une URL
   */
  public static Image getImageFromSVG(URL url, int width, int height) {
    // On utilise le transcodeur
    DefaultTranscoder transcoder = new DefaultTranscoder();
    // La taille de l'image à générer est précisée par les hints de transcodage
    TranscodingHints hints = transcoder.getTranscodingHints();
    // Width and height hints make Batik scale the SVG to exactly this size.
    hints.put(SVGAbstractTranscoder.KEY_WIDTH, new Float(width));
    hints.put(SVGAbstractTranscoder.KEY_HEIGHT, new Float(height));
    transcoder.setTranscodingHints(hints);
    // Pas de writer car la méthode writeImage fixe l'image
    try {
      // On transforme la donnée SVG via un InputStream, lu depuis l'URL.
      TranscoderInput input = new TranscoderInput(url.openStream());
      // The document URI lets relative references inside the SVG resolve against the source URL.
      input.setURI(url.toURI().toString());
      transcoder.transcode(input, null);
    } catch (Exception e) {
      Loggeur.log(e);
      return null;
    }
    return transcoder.getImage();
  }

  /**
   * Transcodeur qui conserve en memoire l'image produite a partir d'un SVG.
   */
  static class DefaultTranscoder extends ImageTranscoder {
    private BufferedImage image = null;
    public BufferedImage createImage(int w, int h) {
      return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    public void writeImage(BufferedImage img, TranscoderOutput out) {
      image = img;
    }
    
    public BufferedImage getImage() {
      return image;
    }
  }

  /**
   * Transforme une image SVG en une image PNG de hauteur et de largeur fixes
   */
  public static Image toBufferedImage(Document doc, double w, double h) {
    // On construit d'abord un transcoder pour convertir un DOM SVG en une image d'un certain format.
      PNGTranscoder t = new PNGTranscoder();

      t.addTranscodingHint(PNGTranscoder.KEY_WIDTH, new Float(w));
      t.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, new Float(h));
      
      // on dessine
      // Le document d'entrée, à partir de la description SVG de l'image
      TranscoderInput input = new TranscoderInput(doc);
      // Relative references in the SVG resolve against the module execution directory.
      input.setURI(new File(GrifDirectories.getModuleExecutionPath()).toURI().toString());
      // Ecriture des données dans un ByteArrayOutputStream afin de les distribuer au format PNG
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      TranscoderOutput output = new TranscoderOutput(bos);
      try
      {
        t.transcode(input, output);
      }
      catch (TranscoderException e)
      {
        Loggeur.log(e);
        return null;
      }
      try
      {
        bos.flush();
        bos.close();
      }
      catch (IOException ioe)
      {
      }
      try {
        // The PNG bytes are decoded back into a BufferedImage, so the returned image is raster,
        // not PNG data.
        return ImageIO.read(new ByteArrayInputStream(bos.toByteArray()));
      } catch (IOException e) {
        Loggeur.log(e);
        return null;
      }
  }

  /**
   * Renvoie l'image encodee en PNG puis en base de 64
   */
  public static String encodeBufferedImage(BufferedImage bufferedImage) {
    try {
      byte[] buffer = readBufferedImage(bufferedImage);
      return Base64.encode(buffer);
    } catch (Exception ex) {
      Loggeur.log(ex);
      return null;
    }
  }
  
  /**
   * Renvoie les octets de l'image decodes depuis la base de 64
   */
  public static byte[] decodeBase64Image(String imageData) {
    try {
      return Base64.decode(imageData);
    } catch (Exception ex) {
      Loggeur.log(ex);
      return null;
    }
  }
  
  public static BufferedImage toBufferedImage(Image image, Color bgColor) {
    // Make sure the image is loaded before reading its size
    Image loaded = image instanceof BufferedImage ? image : new ImageIcon(image).getImage();
    return toBufferedImage(loaded, bgColor, loaded.getWidth(null), loaded.getHeight(null));
  }
  
  /**
   * Cast Image to BufferedImage and return the content
   * @param image
   * @return BufferedImage
   */
  public static BufferedImage toBufferedImage(Image image, Color bgColor, int newWidht, int newHeight) {
    // Non-positive sizes, including the -1 that getWidth(null) returns for an image not yet
    // loaded, are clamped to 1 so BufferedImage creation does not throw.
    if (newWidht <= 0) newWidht = 1;
    if (newHeight <= 0) newHeight = 1;
    // A BufferedImage is returned as is, ignoring the requested size and background color.
    if( image instanceof BufferedImage ) {
        return (BufferedImage) image;
    }
    // Make sure the image is loaded
    image = new ImageIcon(image).getImage();
    // Create a buffered image with transparency
    BufferedImage bufferedImage = new BufferedImage(newWidht, newHeight, BufferedImage.TYPE_INT_ARGB_PRE);
    
    // Draw the image on to the buffered image
    Graphics g = bufferedImage.createGraphics();
    g.drawImage(image, 0, 0, newWidht, newHeight, bgColor, null);
    g.dispose();
    
    // Return the buffered image
    return bufferedImage;
  }

  public static BufferedImage getImage(Icon icon) {
    BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
    // The JPanel only serves as the component argument paintIcon expects.
    icon.paintIcon(new JPanel(), image.getGraphics(), 0, 0);
    return image;
  }
  
}
