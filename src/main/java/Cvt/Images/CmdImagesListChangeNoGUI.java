package Cvt.Images;

import Cvt.Document;

import javax.swing.JFrame;

/**
 * This command directly set the new image list without GUI.
 * <br>
 * Used by the importToDocument function to set all images of a document to the current document.
 */
public class CmdImagesListChangeNoGUI extends CmdImagesListChange {
	
	public CmdImagesListChangeNoGUI(Document doc, DocImagesList oldList, DocImagesList newList){
		// The null parent is cast to JFrame only to pick the Window constructor; this class never
		// opens a dialog.
		super(doc, (JFrame)null);
		_oldList = oldList;
		_newList = newList;
		// The two lists must be distinct objects, otherwise every diff below comes out empty.
		assert(_oldList != _newList);
	}
	
	/**
	 * Create a new Command that modify the documents images list by replacing it with {@code newList}
	 * @param doc Document on which the action is perform
	 * @param newList previous list is taken in {@code doc}
	 */
	public CmdImagesListChangeNoGUI(Document doc, DocImagesList newList){
		this(doc, doc.getGenInfo().getImages(), newList);
	}
	
	@Override
	public void firstdo() {
		// No dialog is shown, so the diffs are computed at once and applied; withoutEffect is
		// never set.
		computeRemoved();
		computeAdded();
		computeModified();
		redo();
	}

}
