/*
 * Renders image files, both as a cached AWT preview and as PDF content. createNewImage loads the
 * image that a cached-file logical points to and scales it to the given size. The image is kept in
 * this wrapper only when the logical caches its data, and _needRefresh is cleared after every
 * rebuild. The PDF methods reuse the inherited page-appending loop but add the scaled image
 * instead of text lines.
 */
package Cvt.File.Wrapper;

import Cvt.File.LogFile;
import Cvt.Logical.Logical;
import Cvt.Logical.WithCachedFile;

import Util.IconUtils;
import Util.Logging.Loggeur;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

public class WrapperImg extends WrapperTxt {

    /**
     * Holds the last image built by createNewImage, but only when the logical caches its data.
     */
    private BufferedImage  _img;

    public void setImg(BufferedImage img) {
        _img = img;
    }

    public BufferedImage getImg() {
        return _img;
    }

    private boolean _needRefresh = false;
    public void setNeedRefresh(boolean imgNeedRefresh){
          _needRefresh=imgNeedRefresh;
    }
    public boolean needRefresh(){
        return _needRefresh;
    }
    /**
     * Returns null when there is no logical, no cached LogFile, or a LogFile bound to a different
     * wrapper object; the identity check keeps one wrapper from rendering another's file. The
     * logical must also be a Logical, because of the cast below.
     */
    public BufferedImage createNewImage(WithCachedFile log,double maxWidth,double maxHeight) throws IOException {
        if (log  == null)
            return null;
        LogFile file = log.getCachedData();
        if (file == null || file.getWrapper() != this) 
            return null;
        URL url = (file.getFile()).toURI().toURL();
        boolean isProportional=((Logical)log).getBoolProperty("Proportional");
        BufferedImage img =null;
        // Proportional keeps the aspect ratio within maxWidth x maxHeight. Otherwise the image is
        // stretched to exactly those sizes, truncated to int.
        if (isProportional) {
            img = IconUtils.toScaledBufferedImage(url,maxWidth, maxHeight);
        } else {
            Image newImg = IconUtils.getImage(url);            
            img = IconUtils.toBufferedImage(newImg, (int) maxWidth, (int) maxHeight);
        }
        if (log.isWithCachedData())
            this.setImg(img);
        // Cleared even when the image is not cached, so callers see no pending refresh after any
        // rebuild.
        _needRefresh = false;
        return img;
    }

    @Override
    public void exportPDF(PdfWriter writer, Document pdfDoc, LogFile log) throws DocumentException {
        File file = log.getFile();
        // A missing file adds nothing, but a new page is still started. Load or add errors are
        // logged rather than thrown.
        if (file.exists()) {
            try {
                com.lowagie.text.Image img = com.lowagie.text.Image.getInstance(file.toURI().toURL());
                scaleToFit(pdfDoc, img);
                pdfDoc.add(img);
            } catch (Exception e) {
                Loggeur.log(e);
            }
        }
        // for new page
        pdfDoc.newPage();
    }

    /**
     * Unlike exportPDF, this method lets load errors propagate to the caller.
     */
    @Override
    protected void appendToPDF(ColumnText ct, Document bounds, LogFile log) throws DocumentException, IOException
    {
        com.lowagie.text.Image img = com.lowagie.text.Image.getInstance(log.getFile().toURI().toURL());
        scaleToFit(bounds, img);
        // Removes the extra space that ColumnText would otherwise add between paragraphs around
        // the image.
        ct.setExtraParagraphSpace(0);
        ct.addElement(img);
    }
}
