/*
 * Finds font files through resource bundles and turns them into AWT fonts and PDF base fonts. A
 * key such as "font1.ttf" is looked up in a lazily built list of bundles to get a class-path
 * resource path. getFile then yields a real file, copying the resource into a temporary fonts
 * folder when it is not on disk. registerFonts hands two of these files to the local graphics
 * environment, while the PDF getters build iText base fonts from them, caching the serif and
 * sans-serif ones in static fields.
 */
package Cvt.Res.Fonts;

import Cvt.Appl;

import Util.File.FileCopyUtility;
import Util.File.TemporaryFileCreator;
import Util.Logging.Loggeur;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

public class ResFont {

    /**
     * Fully qualified name of the default bundle, the same name that initWithAllString builds by
     * hand.
     */
    public static final String RESOURCES            = ResFont.class.getPackage().getName() + ".CvtFontResources";
    /**
     * Bundles that getString searches in list order; null until init runs, which getString
     * triggers on first use.
     */
    protected static ArrayList<ResourceBundle> _resBundles = null;

    /**
     * Rebuilds the bundle list from the paths Appl supplies, and falls back to the single default
     * bundle when that list is null or empty. ResourceBundle.getBundle throws
     * MissingResourceException for a path it cannot find, which aborts init with the list only
     * partly filled.
     */
    public static void init() {

        _resBundles = new ArrayList<>();

        ArrayList<String> ressourcesPaths = Appl.getResourceFontBundles();

        if( ressourcesPaths == null || ressourcesPaths.size() == 0 ) {
            initWithAllString();
            return;
        }

        for( int i = 0; i < ressourcesPaths.size(); ++i ) {
            _resBundles.add(ResourceBundle.getBundle(ressourcesPaths.get(i)));
        }

    }

    private static void initWithAllString() {

        ArrayList<String> resBundlesStringPaths = new ArrayList<>();

        resBundlesStringPaths.add("Cvt.Res.Fonts." + "CvtFontResources");

        for( int i = 0; i < resBundlesStringPaths.size(); ++i ) {
            _resBundles.add(ResourceBundle.getBundle(resBundlesStringPaths.get(i)));
        }

    }

    /**
     * Returns the value from the first bundle that holds the key, so earlier paths override later
     * ones. A bundle lacking the key throws MissingResourceException, which is swallowed so the
     * next bundle is tried; the result is null when no bundle has the key.
     */
    private static String getString(String key) {

        if( _resBundles == null ) {
            init();
        }

        for( int i = 0; i < _resBundles.size(); ++i ) {
            try {
                return _resBundles.get(i).getString(key);
            }
            catch( MissingResourceException mre ) {}
        }

        return null;

    }

    /**
     * Maps a key to a resource path and resolves it with the system class loader; the asserts
     * check only when assertions are enabled.
     */
    public static URL getURL(String key) {

        String resourcePath = getString(key);
        assert resourcePath!=null : "no "+key;
        URL res = ClassLoader.getSystemResource(resourcePath);
        assert res!=null : "no "+resourcePath;

        return res;

    }

    /**
     * Temporary copies already made, by key, so each font not found on disk is extracted once per
     * run.
     */
    static Map<String,File> _fontCache = new HashMap<>();

    /**
     * Returns the font as a plain file: directly when the URL's path exists on disk, otherwise as
     * a copy in a fonts folder under the temporary directory. Any failure while copying is logged
     * and yields null.
     */
    public static File getFile(String key) {

        File ifEverythingOKFile = new File(getURL(key).getFile());

        if( ifEverythingOKFile.exists() ) {
            return ifEverythingOKFile;
        }

        // the resource is not a plain file (e.g. packed in a jar): copy it to a temporary folder
        InputStream is = null;
        OutputStream os = null;

        try {

            // Checked only after the direct path failed, since files found on disk are never put
            // in the cache.
            File existing = _fontCache.get(key);

            if( existing != null ) {
                return existing;
            }

            is = ClassLoader.getSystemResourceAsStream(getString(key));

            String filename = ifEverythingOKFile.getName();
            File fontsTmpDir = new File(TemporaryFileCreator.getTmpDir(),"fonts");

            if( fontsTmpDir.exists() == false ) {
                fontsTmpDir.mkdirs();
            }

            File tmpFont = new File(fontsTmpDir,filename);
            // A copy left by an earlier call or run is reused as it is, without rewriting.
            if( tmpFont.exists() ==  false ) {
                os = new FileOutputStream(tmpFont);
                FileCopyUtility.copy(is,os);
            }

            _fontCache.put(key,tmpFont);

            return tmpFont;

        }
        catch(Exception e) {
            Loggeur.log(e);
        }
        finally {
            try {
                if( is != null ) {
                    is.close();
                }
                if( os != null ) {
                    os.close();
                }
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    private static String __fontSymb = "EmojiOne";

    public static String getFontNameIcon() {
        return __fontSymb;
    }

    private static String __fontHexa = "FreeMono";

    private static BaseFont FONT_PDF_SERIF       = null;
    private static BaseFont FONT_PDF_SANSSERIF   = null;

	public static String getFontNameHexagon() {
		return __fontHexa;
	}

    /**
     * Registers both fonts with AWT so components can use them by name; each failure is logged and
     * does not stop the other.
     */
    public static void registerFonts() {

        registerFontSymb();

        registerFontForHexa();

    }


    private static void registerFontSymb() {

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		File fontFile = getFile("font3.ttf");

        try {
            Font f = Font.createFont(Font.TRUETYPE_FONT, fontFile);
            Loggeur.log(Level.CONFIG,"Load font "+f.getFontName());
            ge.registerFont(f);
        }
        catch (Exception e) {
			Loggeur.log(e);
		}

    }


    /**
     * Builds a new embedded Identity-H PDF font from the same file on every call, without caching,
     * and returns null when iText cannot read it.
     */
    public static BaseFont getFontPDFSymb() {

		File fontFile = getFile("font3.ttf");

        try {
            return BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, true);
        }
        catch (DocumentException | IOException e) {
            return null;
        }

    }

    /**
     * True only when the font has glyphs for both code points.
     */
    private static boolean testFontSymb(Font font) {

        return font.canDisplay(128065) && font.canDisplay(128250);

    }

    private static void registerFontForHexa() {

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        File fontFile = getFile("font4.ttf");

        try {
            Font f = Font.createFont(Font.TRUETYPE_FONT, fontFile);
            Loggeur.log(Level.CONFIG,"Load font "+f.getFontName());
            ge.registerFont(f);
        }
        catch (Exception e) {
            Loggeur.log(e);
        }

    }

    /**
     * Works like getFontPDFSymb, but for the file under the key font4.ttf.
     */
    public static BaseFont getFontPDFHexa() {

		File fontFile = getFile("font4.ttf");

        try {
            return BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, true);
        }
        catch (DocumentException | IOException e) {
		    return null;
        }

    }

    /**
     * Returns the serif font (font1.ttf) or the sans-serif font (font2.ttf), each created once and
     * kept in a static field. If the file cannot be loaded, the error is logged and the library's
     * default built-in font is used instead. A RuntimeException is thrown only when that fallback
     * also fails.
     */
    public static BaseFont getFontPDF(boolean serif) {

        if(serif) {

            if( FONT_PDF_SERIF == null ) {

                File fontFile = getFile("font1.ttf");

                try {
                    FONT_PDF_SERIF = BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, true);
                }
                catch (IOException | DocumentException e) {

                    Loggeur.log(e);

                    try {
                        FONT_PDF_SERIF = BaseFont.createFont();
                    }
                    catch (Exception e1) {
                        FONT_PDF_SERIF = null;
                        throw new RuntimeException("Can not create PDF Font");
                    }

                }

            }

            return FONT_PDF_SERIF;

        }

        if( FONT_PDF_SANSSERIF == null ) {

            File fontFile = getFile("font2.ttf");

            try {
                FONT_PDF_SANSSERIF = BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, true);
            }
            catch (IOException | DocumentException e) {

                Loggeur.log(e);

                try {
                    FONT_PDF_SANSSERIF = BaseFont.createFont();
                }
                catch (Exception e1) {
                    FONT_PDF_SANSSERIF = null;
                    throw new RuntimeException("Can not create PDF Font");
                }

            }

        }

        return FONT_PDF_SANSSERIF;

    }


}
