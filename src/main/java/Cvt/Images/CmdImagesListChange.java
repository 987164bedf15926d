package Cvt.Images;

import Cvt.Cmd.Command;
import Cvt.Document;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Cmd which modify the document 
 * 
 */
public class CmdImagesListChange
    extends Command
{
    /** Image concerne */
    protected DocImage _img;
    /** Liste d'image avant l'apparition de la boite de dialogue */
    protected DocImagesList _oldList;
    /** Liste d'image apres la boite de dialogue */
    protected DocImagesList _newList;

    /** Images supprimees */
    protected ArrayList<DocImage> _removed;
    /** Images ajoutees */
    protected ArrayList<DocImage> _added;
    /** Images modifiees */
    protected ArrayList<DocImage> _modified;

    /** Fenetre parente de la boite de dialogue */
    protected Window _parent;
    
    /** Selected image */
    protected DocImage _specificImage;

    /**
     * Creates the cmds image.
     * 
     * @param doc the doc
     * @param parent the parent
     */
    public CmdImagesListChange(Document doc, Window parent)
    {
        super(doc);
        _parent = parent;
    }

    @Override
    public void firstdo()
    {
        // The dialog edits a clone; the document keeps the old list until redo() swaps the clone
        // in, so cancelling needs no rollback.
        _oldList = _doc.getGenInfo().getImages();
        _newList = _oldList.clone();
        // The clone gets the old list's listeners so the events fired from _newList in redo() and
        // undo() reach the same observers.
        _newList.copyListeners(_oldList);
        
        // liste d'images
        BoxImageSelector selectorBox = null;        
        // Any parent that is not a JFrame is cast to JDialog, so other Window types fail here with
        // a ClassCastException.
        if (_parent instanceof JFrame)
        {
            selectorBox = new BoxImageSelector((JFrame)_parent, _newList, _doc);
        }
        else
        {
            selectorBox = new BoxImageSelector((JDialog)_parent, _newList, _doc);
        }
        
        selectorBox.setSelectedImage(_specificImage);
        if (selectorBox.DoModal())
        {
            // These three lists must be computed before redo(), which iterates them; they stay
            // fixed afterwards so undo() replays the same set.
            computeRemoved();
            computeAdded();
            computeModified();
            _specificImage = selectorBox.getSelectedImage(); 
            redo();
        }
        else
        {
            // Cancelling marks the command as having no effect; the document and its list are not
            // touched.
            withoutEffect = true;
        }
    }

    /**
     * Compute removed images (found in oldList but not in newlist)
     */
    protected void computeRemoved()
    {
        _removed = new ArrayList<>();
        for (DocImage oldImg : _oldList)
        {
            // Images are matched by id only, so an image whose id changed counts as one removed
            // and one added.
            if (_newList.getWithId(oldImg.getId())==null)
            {
                _removed.add(oldImg);
            }
        }
    }

    /**
     * Compute added images (found in newList but not in oldlist)
     */
    protected void computeAdded()
    {
        _added = new ArrayList<>();
        for (DocImage oldImg : _newList)
        {
            if (_oldList.getWithId(oldImg.getId())==null)
            {
                _added.add(oldImg);
            }
        }
    }

    /**
     * Compute modified images (same id, but different image)
     */
    protected void computeModified()
    {
        _modified = new ArrayList<>();
        
        for (DocImage newImage : _newList)
        {
            // Only images present in both lists by id can count as modified.
            DocImage oldImage = _oldList.getWithId(newImage.getId());
            if (oldImage != null)
            {
                // A changed user key and a changed image both add the same image, so it may appear
                // twice and fire two change events.
                if (!oldImage.getUserKey().equals(newImage.getUserKey()))
                {
                    _modified.add(newImage);
                }
                
                // compare images
                String oldEncoded = newImage.getEncodedImage();
                String newEncoded = oldImage.getEncodedImage();
                // Two null encodings count as equal; exactly one null counts as a change.
                if (oldEncoded == null && newEncoded == null)
                {
                    continue;
                }
                else if (oldEncoded == null && newEncoded != null)
                {
                    _modified.add(newImage);
                    continue;
                }
                else if (oldEncoded != null && newEncoded == null)
                {
                    _modified.add(newImage);
                    continue;
                }
                
                if (!oldEncoded.equals(newEncoded))
                {
                    _modified.add(newImage);
                }
            }
        }
    }
    
    /**
     * Sets the selected image.
     * @param img image selected
     */
    public void setSelectedImage(DocImage img)
    {
        _specificImage = img;
    }
    
    /**
     * Gets the selected image.
     * @return image selected
     */
    public DocImage getSelectedImage()
    {
        return _specificImage;
    }
    
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    public void redo()
    {
        // The list is swapped in before events fire, so listeners already see the new list.
        _doc.getGenInfo().setImages(_newList);

        for (DocImage img : _removed)
        {
            _newList.fireImageRemove(img);
        }
        for (DocImage img : _added)
        {
            _newList.fireImageAdded(img);
        }
        for (DocImage img : _modified)
        {
            _newList.fireImageChanged(img);
        }
        refresh();
        _doc.setModified(true);
    }

    @Override
    public void undo()
    {
        _doc.getGenInfo().setImages(_oldList);
        
        // Undo fires the inverse of redo: removed images are re-announced as added and added ones
        // as removed, still through _newList's listeners.
        for (DocImage img : _removed)
        {
            _newList.fireImageAdded(img);
        }
        for (DocImage img : _added)
        {
            _newList.fireImageRemove(img);
        }
        for (DocImage img : _modified)
        {
            _newList.fireImageChanged(img);
        }
        refresh();
        _doc.setModified(true);
    }
}
