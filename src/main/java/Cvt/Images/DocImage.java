package Cvt.Images;

import Cvt.Import.DocumentProvider;
import Cvt.Import.XMLHelperReader;
import Cvt.Util.IO.DocumentWriterZip;

import Util.File.TemporaryFileCreator;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLEscape;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

/**
 * Gestion des images d'un document
 * 
 */
@SuppressWarnings("javadoc")
public class DocImage implements DocumentProvider.LazyDocumentEntity
{
    public static int PROTOTYPE_IMAGE_ID = 0;
    public static int PROTOTYPE_PREVIEW_ID = 1;
    public static int PROTOTYPE_IMAGE_BLOC_ID = 2;

    
    private long _id;

    private String _userKey;
    
    /** Le nom du fichier de l'image.
     */
    private String _lastFile;
    
    // Images encoded in base64
    private String _encodedImage;

    private Map<Color, Map<Integer, Map<Integer, BufferedImage>>> _bufferedImagesCache = new HashMap<>();
    private Map<Color, Map<Integer, Map<Integer, ImageIcon>>> _imagesCache = new HashMap<>();
    
    // Decoded and cached image
    private ImageIcon _imageIconCache;
    
    public DocImage()
    {
        // An id of -1 marks an image not yet given an id; no icon is built because there is no
        // data.
        _id = -1;
        _lastFile = ".";
        _userKey = "";
        _encodedImage = null;
    }

    /**
     * Instancie une nouvelle image.
     * 
     * @param filename le nom de fichier de l'image
     * @param userKey the user key
     * @param encodedImage the encoded image
     */
    public DocImage(String filename, String userKey, String encodedImage)
    {
        _id = -1;
        _lastFile = filename;
        _userKey = userKey;
        _encodedImage = encodedImage;
        // The icon is decoded once here and cached; passing null or blank data leaves it null.
        _imageIconCache = createNewImageIcon();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(obj==null)
        {
            return false;
        }
        
        if(obj==this)
        {
            return true;
        }
        
        if(!(obj instanceof DocImage))
        {
            return false;
        }
        
        DocImage img = (DocImage)obj;
        
        if(_id != img._id)
        {
            return false;
        }
        
        if(!_userKey.equals(img._userKey))
        {
            return false;
        }
        
        if(!_lastFile.equals(img._lastFile))
        {
            return false;
        }
        
        // Both encodings null counts as equal only after id, user key and file name have matched.
        if(_encodedImage == null && img._encodedImage == null)
        {
            return true;
        }
        
        if(_encodedImage != null && img._encodedImage != null)
        {
            if(!_encodedImage.equals(img._encodedImage))
            {
                return false;
            }
            return true;
        }
        
        // One is null, other not -> different
        return false;
    }
    
    /**
     * Retourne l'identifiant de l'image.
     * 
     * @return l'identifiant
     */
    public long getId()
    {
        return _id;
    }

    /**
     * Sets the identifiant.
     * 
     * @param id le nouvel identifiant
     */
    public void setId(long id)
    {
        _id = id;
    }
    
    /**
     * Retourne le nom donne par l'utilisateur lors de la selection de l'image.
     * 
     * @return le nom
     */
    public String getUserKey()
    {
        return _userKey;
    }
    
    /**
     * Sets the nom donne par l'utilisateur.
     * 
     * @param userKey le nouveau nom
     */
    public void setUserKey(String userKey)
    {
        _userKey = userKey;
    }
    
    /**
     * Retourne le nom de fichier de l'image.
     * 
     * @return le nom de fichier
     */
    public String getLastFile()
    {
        return _lastFile;
    }

    /**
     * Sets the filename.
     * 
     * @param fileName le nouveau nom de fichier
     */
    public void setLastFile(String fileName)
    {
        _lastFile = fileName;
    }

    /**
     * Sets the image data from a base64 encoded string.
     * 
     * @param encodedImage the new encoded image
     */
    public void setImageData(String encodedImage)
    {
        _encodedImage = encodedImage;
        _imageIconCache = createNewImageIcon();
        _bufferedImagesCache.clear();
        _imagesCache.clear();
    }

    /**
     * Return decoded base64 image.
     * 
     * @return the image bytes
     */
    public byte[] getImageData()
    {
        return ImageUtilities.decodeBase64Image(_encodedImage);
    }

    /**
     * Returns the whole encoded image (string format)
     * 
     * @return the encoded image string
     */
    public String getEncodedImage()
    {
        return _encodedImage;
    }

    private ImageIcon createNewImageIcon()
    {
        // Null or blank data gives no icon, and so does data that fails to decode.
        if ((_encodedImage == null) || _encodedImage.trim().length() == 0)
        {
            return null;
        }
        byte[] imageData = ImageUtilities.decodeBase64Image(_encodedImage);
        if (imageData == null)
        {
            return null;
        }
        return new ImageIcon(imageData);
    }

    /**
     * Get the images original size
     * 
     * @return the image icon
     */
    public ImageIcon getFullImageIcon()
    {
        return _imageIconCache;
    }

    /**
     * Get the images original size
     * 
     * @return the image, or null if no image
     */
    public Image getFullImage()
    {
        return _imageIconCache == null ? null : _imageIconCache.getImage();
    }

    private static final Color NULL_BG_COLOR = new Color(0, 0, 0, 0);

    /**
     * Get the resized buffered image
     * 
     * @param bgColor the background color, null for transparent
     * @param width the max width
     * @param height the max height
     * @return a resized buffered image
     */
    public BufferedImage getBufferedImage(Color bgColor, int width, int height)
    {
        Image img = getFullImage();
        if (img == null)
        {
            return null;
        }

        // A null colour is mapped to a transparent key so it can be used in the cache maps.
        final Color c = (bgColor == null) ? NULL_BG_COLOR : bgColor;
        // Sizes below 1 are clamped to 1, because getScaledInstance rejects 0 as a size; for
        // example 0x40 is cached and built as 1x40.
        final Integer w = (width < 1) ? 1 : width;
        final Integer h = (height < 1) ? 1 : height;

        // The cache is keyed colour, then width, then height, so each size is scaled only once;
        // entries are never evicted and are cleared only when image data is set or read from XML.
        Map<Integer, Map<Integer, BufferedImage>> mapByColor = _bufferedImagesCache.computeIfAbsent(c, k -> new HashMap<>());
        Map<Integer, BufferedImage> mapByColorByWidth = mapByColor.computeIfAbsent(w, k -> new HashMap<>());

        // Despite the "max" wording, the image is stretched to exactly w x h with no aspect-ratio
        // preservation.
        return mapByColorByWidth.computeIfAbsent(h, k -> {
            return ImageUtilities.toBufferedImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), c, w, h);
        });
    }

    /**
     * Get the resized image icon
     * 
     * this uses a cache system
     * 
     * @param bgColor the background color, null for transparent
     * @param width the max width
     * @param height the max height
     * @return the icon
     */
    public ImageIcon getImageIcon(Color bgColor, int width, int height)
    {
        Image img = getFullImage();
        if (img == null)
        {
            return null;
        }

        final Color c = (bgColor == null) ? NULL_BG_COLOR : bgColor;
        final Integer w = (width < 1) ? 1 : width;
        final Integer h = (height < 1) ? 1 : height;

        Map<Integer, Map<Integer, ImageIcon>> mapByColor = _imagesCache.computeIfAbsent(c, k -> new HashMap<>());
        Map<Integer, ImageIcon> mapByColorByWidth = mapByColor.computeIfAbsent(w, k -> new HashMap<>());

        // The icon cache ignores the colour when scaling, but the colour is still part of its key.
        return mapByColorByWidth.computeIfAbsent(h, k -> {
            return new ImageIcon(img.getScaledInstance(w, h, Image.SCALE_SMOOTH));
        });
    }
    
    /**
     * Resize image.
     * 
     * @param width the max width
     * @param height the max height
     * @return the doc image
     */
    public DocImage resizeImage(int width, int height)
    {
        return resizeImage(width, height, null);
    }

    /**
     * Resize image.
     * 
     * @param width the max width
     * @param height the max height
     * @param bgColor the background color
     * @return the doc image
     */
    public DocImage resizeImage(int width, int height, Color bgColor)
    {
        // Both scaled forms are fetched first; with no image the object is returned unchanged.
        ImageIcon image = getImageIcon(bgColor, width, height);
        if (image == null)
        {
            return this;
        }
        BufferedImage buffered = getBufferedImage(bgColor, width, height);
        if (buffered == null)
        {
            return this;
        }

        // The image data is replaced by the resized version, but the scale caches still hold
        // entries made from the old full image.
        _encodedImage = ImageUtilities.encodeBufferedImage(buffered);

        _imageIconCache = image;

        return this;
    }
    
    /**
     * If image encoded format is SVG. Return the SVG as a Document.
     * 
     * @return the SVG if encoded format is SVG, else null
     */
    public Document getImageSVG()    
    {
        if ((_encodedImage == null) || _encodedImage.trim().length() == 0)
        {
            return null;
        }

        return ImageUtilities.fromSVG64(_encodedImage);
    }
    
    /**
     * Returns a java.awt.Image of this docImage in general scaling (convert SVG If necessary).
     * 
     * @param w width of the final image
     * @param h height of the final image
     * @return the image from svg
     */
    public Image getImageFromSVG(double w, double h)
    {
        Document doc = getImageSVG();
        if (doc == null)
        {
            return null;
        }
        else
        {
            return ImageUtilities.toBufferedImage(doc, w, h);
        }
    }

    
    /**
     * Read xml.
     * 
     * @param map the map
     * @param helper the helper
     * @throws SAXParseException the sAX parse exception
     */
    public void readXML(Map map, XMLHelperReader helper)
        throws SAXParseException
    {
        // The id is read as a long but narrowed through intValue(), so values beyond the int range
        // wrap.
        _id = helper.getLongAttribut(map, "id").intValue();
        _userKey = helper.getAttribut(map, "userkey");
        _lastFile = helper.getAttribut(map, "lastfile");
        _encodedImage = null;
        _imageIconCache = null;
        _bufferedImagesCache.clear();
        _imagesCache.clear();
        Appendable imageData = (Appendable)map.get("@Char");
        String image = "";
        if (imageData != null)
        {
            image = imageData.toString();
            // Here we remove all tabulations,
            // they are not part of encoded image data !
            // We remove the first carriage return
            image = image.replaceAll("\t", "");
            image = image.replaceFirst("\n", "");
            _encodedImage = image;
            _imageIconCache = createNewImageIcon();
        }
    }

    /**
     * Accession aux informations.
     * 
     * @param out Open output stream.
     * 
     * @throws IOException rencontre lors de la production.
     */
    public void writeXML(IndentWriter out)
        throws IOException
    {
        out.write("\n");
        out.write("<image");
        out.write(" id=\"");
        out.write(String.valueOf(_id));
        out.write("\" userkey=\"");
        out.write(XMLEscape.toXML(_userKey));
        out.write("\" lastfile=\"");
        out.write(XMLEscape.toXML(_lastFile));
        out.write("\"");
        
        // For zip output the tag is self-closed and the image goes to a separate entry whose path
        // matches getURI(); otherwise the base64 text is written inline.
        if (out instanceof DocumentWriterZip)
        {
            out.write ("/>");
            // Ajout de l'image dans le brochure
            // Ne pas coder en base64 pour le brochure
            DocumentWriterZip writer = (DocumentWriterZip)out;
            File tmpFile = TemporaryFileCreator.createTempFile("img" + String.valueOf(_id), ".png");
            tmpFile.deleteOnExit();
            // A null encoding is written as an empty string.
            ImageUtilities.writeImageFile(_encodedImage == null ? "" : _encodedImage, tmpFile);
            writer.addExternalFile("/images/img" + String.valueOf(_id), tmpFile);
        }
        else
        { 
            out.write((">\n"));
            out.addIndent(1);
            out.write((_encodedImage == null ? "" : _encodedImage));
            out.addIndent(-1);
            out.write(("</image>"));
        }
    }

    /**
     * Return the unique URI to retrieve a specit DocImage (prefix before the image id)
     * @param docImg image to retrieve
     * @return The uri to retrieve image inside a zip 
     */
    public final static String getURI(DocImage docImg) {
        return "/images/img" + String.valueOf(docImg.getId());
    }

    /**
     * Clone the doc image
     * 
     * @return image clone
     */
    public DocImage clone()
    {
        // Goes through copy(), which shares the icon cache object but gives the clone empty scale
        // caches.
        DocImage clone = new DocImage();
        clone.copy(this);
        return clone;
    }
    
    /**
     * Copy informations from a source image.
     * 
     * @param src l'image a copier
     */
    public void copy(DocImage src)
    {
        _id = src._id;
        _userKey = src._userKey;
        _lastFile = src._lastFile;
        _encodedImage = src._encodedImage;
        // The icon is shared, not re-decoded; the scale caches are not copied.
        _imageIconCache = src._imageIconCache;
    }

    
    /**
     * Debug - dump.
     * 
     * @return the string
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(_id));
        sb.append(" ");
        sb.append(_userKey);
        sb.append(" ");
        sb.append(_lastFile);
        return sb.toString();
    }

    /**
     * Initialize image content from a previously created file.
     * 
     * @param img File
     */
    public void initializeFromFile(File img)
    {
        setUserKey(img.getName());
        setLastFile(img.getName());
        setImageData(ImageUtilities.encodeImageFile(img.getAbsolutePath()));
    }

    @Override
    public boolean isLazy(DocumentProvider docProvider)
    {
        // Never lazy, so the document provider always loads this entity at once.
        return false;
    }

    private boolean _isImported = false;
    private boolean _isLoaded = false;
    private File _tmpFile;


    @Override
    public boolean isImported()
    {
        return _isImported;
    }

    @Override
    public void setImported(boolean isImported)
    {
        this._isImported = isImported;
    }

    @Override
    public boolean isLoaded()
    {
        return _isLoaded;
    }

    @Override
    public void setLoaded(boolean isLoaded)
    {
        _isLoaded = isLoaded;
    }

    public void setTmpFile(File tmp)
    {
        this._tmpFile = tmp;
    }


    @Override
    public void loadEntity(XMLHelperReader helper, Cvt.Document doc, GRIFMessages msgs)
    {
        // Only imported images that are not yet loaded read their data, from the temporary file
        // set by setTmpFile(), which must be set first.
        if(!isImported())
        {
            return;
        }
        if(isLoaded())
        {
            return;
        }

        // Encode the temporary file content, then decode it into the image cache
        this.setImageData(ImageUtilities.encodeImageFile(_tmpFile.getAbsolutePath()));
        _isLoaded = true;
    }
}
