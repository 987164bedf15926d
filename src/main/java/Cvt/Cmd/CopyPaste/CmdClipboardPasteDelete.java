package Cvt.Cmd.CopyPaste;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;

/**
 * Suppression des graphiques créés par un collage : utilisée par {@link CmdClipboardPaste} pour annuler
 * (<code>redo</code> : suppression) et refaire (<code>undo</code> : remise en place) la partie graphique du
 * collage.
 * <p>
 * {@link #firstdo()} ne supprime rien : il mémorise seulement les graphiques qui portent le drapeau donné (posé
 * par le collage sur chaque graphique ajouté).
 * <p>
 * Removal of the graphics created by a paste; firstdo only memorizes them.
 */
public class CmdClipboardPasteDelete extends CmdClipboardDelete
{
	/** Le document d'origine du collage. */
	protected final Document _srcDoc;

	/** Le drapeau des graphiques collés. */
	private final long _pasteFlag;

	/**
	 * @param srcDoc le document d'origine du collage.
	 * @param dstDoc le document du collage (celui des graphiques à supprimer).
	 * @param flag le drapeau posé par le collage sur les graphiques créés.
	 */
	public CmdClipboardPasteDelete(Document srcDoc, Document dstDoc, long flag)
	{
		super(dstDoc);
		_srcDoc = srcDoc;
		_pasteFlag = flag;
	}

	@Override
	public void firstdo()
	{
		// The inherited flag takes the paste flag before memorizing.
		_flag = _pasteFlag;
		memorizeData();
		// No graphic carries the flag, so the paste created nothing to remove or restore.
		if (_infoSelect.size() == 0)
			withoutEffect = true;
	}

	@Override
	protected boolean isToMemorized(ToolGraph grf)
	{
		// This is an exact comparison, so a graphic whose flag has other bits set as well is not
		// memorized.
		return grf.getFlag() == _pasteFlag;
	}
}
