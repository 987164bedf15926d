package Cvt.Cmd;

import Cvt.Box.BoxEditDimension;
import Cvt.Document;
import Cvt.Graphic.Page;

import java.awt.Dimension;

/**
 * Saisie de la taille d'une page dans une boite de dialogue, puis changement de cette taille.
 */
public class CmdPageEdit extends Command
{
	private final Page _editedPage;
	private CmdPageResize _cmdResize;

	/**
	 * @param doc le document.
	 * @param page la page dont la taille est saisie.
	 */
	public CmdPageEdit(Document doc, Page page)
	{
		super(doc);
		_editedPage = page;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		// Stays without effect if there is no page or the dialog is cancelled; _cmdResize is then
		// still null.
		withoutEffect = true;
		if (_editedPage == null)
			return;
		BoxEditDimension dlg = BoxEditDimension.create(_doc.getAppl().getCurrentModal());
		Dimension size = _editedPage.getSize();
		dlg.setUserWidth(size.getWidth());
		dlg.setUserHeight(size.getHeight());
		if (!dlg.DoModal())
			return;
		// Goes through CmdPageResize so its rules apply: a non-positive or unchanged size gives no
		// effect.
		_cmdResize = new CmdPageResize(_doc, _editedPage, new Dimension(dlg.getUserWidth(), dlg.getUserHeight()));
		_cmdResize.firstdo();
		withoutEffect = _cmdResize.noEffect();
	}

	@Override
	public void undo()
	{
		_cmdResize.undo();
	}

	@Override
	public void redo()
	{
		_cmdResize.redo();
	}
}
