package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolDraw;
import Cvt.Graphic.ToolGraph;
import Cvt.Images.CmdImagesListChange;
import Cvt.Images.DocImage;
import Cvt.Images.ToolNodeImagesList;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CmdChgImage extends AbstractContextualCommand implements ContextualCommand
{
	private List<Double> _oldWidth, _oldHeight, _newWidth, _newHeight;
  private List<DocImage> _oldImage;	
	private DocImage _newImage;
	private List<ToolNodeImagesList> _oldImagesList, _newImagesList;
	CmdArray _cmds;
	boolean _resetImgIfNull = false;
	
	/**
	 * Change image of the selected draws.
	 * Without fixed image, the user selects an image in the images list. This command returns no effect if user cancel the dialog box.
	 * @param doc the concerned document
	 */
	public CmdChgImage(Document doc)
	{
		super(doc);
		_cmds = new CmdArray(doc);
		_oldWidth = new ArrayList<>();
		_oldHeight = new ArrayList<>();
		_newWidth = new ArrayList<>();
		_newHeight = new ArrayList<>();
		_oldImage = new ArrayList<>();
		_oldImagesList = new ArrayList<>();
		_newImagesList = new ArrayList<>();
	}
	
	@Override
	public boolean isUndoable()	{ return true; }	

	/**
	 * Unset image chosen by user.
	 * If set, the command does no more interact with user for dialog box.
	 */
	public void setResetImg()
	{
		_resetImgIfNull = true;
	}

	/**
	 * Fix image for command.
	 * If set, the command does no more interact with user for dialog box.
	 * @param image
	 */
	public void setNewImage(DocImage image)
	{
		_newImage = image;
	}

	@Override
	public void firstdo()
	{
		// Update _graphList if empty
		populateGraphListIfEmpty();

		// Verify
		if (!verify()) 
		{
			// An empty selection marks the command as without effect, and undo and redo are then
			// not meaningful.
			withoutEffect = true;
			return;
		}

		// Keep only draw
		_graphsList = _graphsList.stream().filter(tg -> tg instanceof ToolDraw).collect(Collectors.toList());
		
		// Obtains informations
		for (ToolGraph grf : _graphsList)
		{
		  final ToolDraw node = (ToolDraw)grf;
			_oldWidth.add(node.getWidth());
			_oldHeight.add(node.getHeight());
			
			ToolNodeImagesList oldImageList = node.getImagesList();
			_oldImagesList.add(oldImageList);
			// Graphs without images add nothing to _oldImage, so its indices do not line up with
			// _graphsList.
			if (oldImageList != null && oldImageList.size() > 0)
			{
				_oldImage.add(oldImageList.get(0));				
			}
		}

		// Find default image. Test if all the same
		if (_newImage == null && !_resetImgIfNull)
		{
			DocImage sameImage = null;
			// Yields the common image only when every image present is equal. Example: [A, A]
			// gives A, [A, B] gives null.
			for (DocImage img : _oldImage)
			{
				if (sameImage == null)
				{
					sameImage = img;
				}
				else if (!sameImage.equals(img))
				{
					// One or more image(s) is different.
					sameImage = null;
					break;
				}					
			}
			
			// Ask user for selection
			CmdImagesListChange _imgListChg = new CmdImagesListChange(_doc, _doc.getAppl().getCurrentModal());
			_imgListChg.setSelectedImage(sameImage);
			_imgListChg.firstdo();
			// Test if user cancel
			if (_imgListChg.noEffect())
			{
				withoutEffect = true;
				return;
			}
			// The list change joins _cmds so that undo and redo replay it around the per-graph
			// changes.
			_cmds.add(_imgListChg);
			// Get related image
			_newImage = _imgListChg.getSelectedImage();
		}
		
		// Update new image list
		if (_newImage != null && !_resetImgIfNull)
		{
			for (ToolGraph grf : _graphsList)
			{
				// List
				ToolNodeImagesList list = new ToolNodeImagesList();
				_newImagesList.add(list);
				list.add(_newImage);
				// Size
				if (_newImage.getFullImage() != null)
				{
					_newWidth.add((double) _newImage.getFullImage().getWidth(null));
					// Height is image height plus caption text height, e.g. a 40px image with a
					// 12px text gives 52.
					_newHeight.add((double) _newImage.getFullImage().getHeight(null) + ((ToolDraw)grf).getDrawTxt().getHeight());
				}
				else
				{
					_newWidth.add(((ToolDraw)grf).getWidth());
					_newHeight.add(((ToolDraw)grf).getHeight());
				}
			}
		}
		else
		{				
			// Erase image
			for (int i = 0; i < _graphsList.size(); i++)
			{
				_newImagesList.add(null);
				_newWidth.add(0d);
				_newHeight.add(0d);
			}			
		}
		
		// REDO
		withoutEffect = false;
		redoWithoutImgChg();
	}
	
	/**
	 * Some verification to use <code>this.firstdo()</code>.<br> 
	 * The ToolGraph list is empty (fatal verification).
	 * @return true if verification have been complete with successful.
	 */
	protected boolean verify()
	{
		if (_graphsList.isEmpty()) return false;
		else return true;
	}
	
	/**
	 * Apply new images and sizes, without the images list change command.
	 */
	private void redoWithoutImgChg()
	{
		// The clip area is added both before and after the change, so the old and new bounds are
		// both repainted.
		addClipAreaWithGlue();
		
		for (int i = 0; i < _graphsList.size(); i++)
		{
			ToolDraw node = (ToolDraw)_graphsList.get(i);
			node.setImagesList(_newImagesList.get(i));			
			node.setWidth(_newWidth.get(i));
			node.setHeight(_newHeight.get(i));
			node.updateBufferedImgFromList();
			node.updateRessources(null);
		}

		addClipAreaWithGlue();
		// Document
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void undo()
	{
		addClipAreaWithGlue();
		
		// The image-list change is undone before sizes and lists are restored, which reverses the
		// order used in redo.
		_cmds.undo();

		for (int i = 0; i < _graphsList.size(); i++)
		{
			ToolDraw node = (ToolDraw) _graphsList.get(i);

			node.setImagesList(_oldImagesList.get(i));			
			node.setWidth(_oldWidth.get(i));
			node.setHeight(_oldHeight.get(i));
			node.updateBufferedImgFromList();
			
			node.updateRessources(null);
		}

		addClipAreaWithGlue();
		// Document
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		redoWithoutImgChg();
	}

	@Override
	protected void refresh()
	{
		for (ToolGraph grf : _graphsList)
		{
			if (grf.isInGlue())
			{
				// Glued graphs move their glue after a size change, and the new glue area is
				// clipped as well.
				grf.getGlue().computePosition(0);
				grf.getGlue().updateRessources(null);
				addClipAreaWithGlue();
			}
		}
		super.refresh();
	}

	protected void addClipAreaWithGlue()
	{
		for (ToolGraph grf : _graphsList)
		{
			// Node
			addClipArea(grf.getBounds(true));
			// Glue
			if (grf.isInGlue())
			{
				addClipArea(grf.getGlue());
			}
		}
	}
}
