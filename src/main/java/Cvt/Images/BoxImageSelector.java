package Cvt.Images;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Boite de dialogue pour la selection d'image a partir de la liste d'images definies
 * dans le document.
 *
 */
public class BoxImageSelector
    extends BoxDialog
{

    private ImagesPanel _imgPanel;

    /**
     * Instantiates a new box image selector.
     *
     * @param parent the parent
     * @param docImgList the doc img list
     * @param doc the doc
     */
    public BoxImageSelector(JDialog parent, DocImagesList docImgList, Document doc)
    {
        // The doc argument is not used; the dialog is non-modal here and made modal only in
        // create().
        super(parent, false);
        // The panel edits the list it is given directly, so callers pass a working copy, not the
        // document's list.
        _imgPanel = new ImagesPanel(docImgList);
    }

    /**
     * Instantiates a new box image selector.
     *
     * @param parent the parent
     * @param docImgList the doc img list
     * @param doc the doc
     */
    public BoxImageSelector(JFrame parent, DocImagesList docImgList, Document doc)
    {
        super(parent, false);
        _imgPanel = new ImagesPanel(docImgList);
    }
    
    /* (non-Javadoc)
     * @see Util.BoxDialog.BoxDialog#getTitle()
     */
    public String getTitle()
    {
        return ResCvt.getString("DLG_BOXIMAGESELECTOR_TITLE");
    }
    
    /* (non-Javadoc)
     * @see Util.BoxDialog.BoxDialog#create()
     */
    protected boolean create()
    {
        super.create();

        // This size is overridden by pack() below, which sizes from the panel's preferred 400x500
        // plus the buttons.
        setSize(400, 600);
        setResizable(true);
        setModal(true);

        _imgPanel.setPreferredSize(new Dimension(400, 500));
        _root.add(_imgPanel, BorderLayout.CENTER);

        getContentPane().add(_root);
        addButtons();
        pack();
        
        centerBox();
        
        return true;
    }

    /**
     * Returns the selected image.
     * @return image
     */
    public DocImage getSelectedImage()
    {
        return _imgPanel.getSelectedImage();
    }
    
    /**
     * Sets the selected image.
     * @param img image to set
     */
    public void setSelectedImage(DocImage img)
    {
        // A null image leaves the panel's current selection untouched, so a caller with nothing
        // selected can pass null.
        if (img == null)
        {
            return;
        }
        
        _imgPanel.setSelectedImage(img);
    }
}
