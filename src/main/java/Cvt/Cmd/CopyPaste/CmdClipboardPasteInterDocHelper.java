package Cvt.Cmd.CopyPaste;

import Cvt.CentralizedMode;
import Cvt.Courbe.CourbeControleur;
import Cvt.Document;
import Cvt.Graphic.NodeObservable;
import Cvt.Graphic.NodeReport;
import Cvt.Graphic.ToolDraw;
import Cvt.Graphic.ToolGraph;
import Cvt.Images.DocImage;
import Cvt.Images.DocImagesList;
import Cvt.Images.ToolNodeImagesList;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Aide au collage ({@link CmdClipboardPaste}) dans un autre document que celui de la copie : vérification de
 * la sélection, images des graphiques et courbes.
 * <p>
 * Inter-document helper of the paste command.
 */
public class CmdClipboardPasteInterDocHelper
{
	/** Le document d'origine. */
	protected Document _srcDoc;
	/** Le document de destination. */
	protected Document _dstDoc;
	/** Correspondance logique d'origine -&gt; logique du document de destination. */
	protected Map<Logical, Logical> _mapSrcDst;
	/** Correspondance logique créée -&gt; logique d'origine. */
	protected Map<Logical, Logical> _mapDstSrc;

	/** Les pages de même type que la page courante sont collées sur elle (sinon : dans un groupe). */
	private boolean _flatPaste = true;

	/** Image d'origine -&gt; image du document de destination. */
	private final Map<DocImage, DocImage> _images = new IdentityHashMap<>();

	/**
	 * Prépare un collage.
	 *
	 * @param srcDoc le document d'origine.
	 * @param dstDoc le document de destination.
	 * @param mapSrcDst la correspondance logique d'origine -&gt; logique de destination.
	 * @param mapDstSrc la correspondance logique créée -&gt; logique d'origine.
	 */
	public void init(Document srcDoc, Document dstDoc, Map<Logical, Logical> mapSrcDst, Map<Logical, Logical> mapDstSrc)
	{
		_srcDoc = srcDoc;
		_dstDoc = dstDoc;
		_mapSrcDst = mapSrcDst;
		_mapDstSrc = mapDstSrc;
		// The image map is cleared so that images from an earlier paste are not reused.
		_images.clear();
	}

	/**
	 * @return vrai si les pages collées de même type que la page courante sont fusionnées avec elle.
	 */
	public boolean isFlatPaste()
	{
		return _flatPaste;
	}

	/**
	 * @param flatPaste faux pour coller chaque page (autre que celle de la sélection) dans un nouveau groupe.
	 */
	public void setFlatPaste(boolean flatPaste)
	{
		_flatPaste = flatPaste;
	}

	/**
	 * Vérifie que le document de destination connaît les types des logiques et des pages collées; sinon un
	 * message est affiché.
	 *
	 * @param iSelect la sélection collée.
	 * @return vrai si le collage est possible.
	 */
	public boolean validateSelection(InfoSelect iSelect)
	{
		DataManager dstMng = _dstDoc.getLogicalManager();
		Set<Integer> known = new TreeSet<>();
		for (int type : dstMng.getTypesLogical())
			known.add(type);
		Set<String> unknown = new TreeSet<>();
		for (Logical log : iSelect.getLogicals())
		{
			if (!known.contains(log.getDataType()))
				unknown.add(_srcDoc.getLogicalManager().getTypeName(log.getDataType()));
		}
		Object modes = _dstDoc.getAppl() == null ? null : _dstDoc.getAppl().getModes();
		if (modes instanceof CentralizedMode)
		{
			CentralizedMode centralized = (CentralizedMode) modes;
			// Index 0 is skipped; only the following pages are checked for a creation mode.
			for (int i = 1; i < iSelect.size(); i++)
			{
				InfoPage iPg = iSelect.get(i);
				// A page with no copied graphic never blocks the paste.
				if (!hasCopy(iPg))
					continue;
				if (centralized.getCreateMode(iPg._pge.getMngType(), iPg._pge.getPageType()) == null)
					unknown.add(iPg._pge.getName());
			}
		}
		// The tree set sorts the names and removes duplicates for the message.
		if (unknown.isEmpty())
			return true;
		CvtOptionPane.showMessageDialog(_dstDoc.getAppl().getFrame(),
				ResCvt.msgFormat("DLG_MSG_CLIPBORD_PASTE_INTERDOC_UNKNOWN_TYPES_MF", String.join(", ", unknown)));
		return false;
	}

	private static boolean hasCopy(InfoPage iPg)
	{
		for (InfoGraph iGrf : iPg)
			if (iGrf.copy())
				return true;
		return false;
	}

	/**
	 * Cherche un indicateur collé dont le noeud observé n'est pas collé avec lui (impossible dans un autre
	 * document).
	 *
	 * @param iSelect la sélection collée.
	 * @return le noeud observé sans copie, ou null si tous les indicateurs ont leur source.
	 */
	public NodeObservable findReportWithoutSource(InfoSelect iSelect)
	{
		for (Iterator<InfoGraph> it = iSelect.graphicIterator(); it.hasNext();)
		{
			InfoGraph iGrf = it.next();
			if (!iGrf.copy() || !(iGrf._grf instanceof NodeReport) || iGrf._obs == null)
				continue;
			// An observed object that is not a graphic cannot be in the selection, so it is
			// returned as missing.
			InfoGraph iObs = iGrf._obs instanceof ToolGraph ? iSelect.findInfoGraph((ToolGraph) iGrf._obs) : null;
			if (iObs == null || !iObs.copy())
				return iGrf._obs;
		}
		return null;
	}

	/**
	 * Ajoute au document de destination les images des graphiques collés (une image de même contenu déjà
	 * présente est réutilisée).
	 *
	 * @param iSelect la sélection collée.
	 */
	public void imageCreations(InfoSelect iSelect)
	{
		DocImagesList dstImages = _dstDoc.getGenInfo().getImages();
		for (Iterator<InfoGraph> it = iSelect.graphicIterator(); it.hasNext();)
		{
			InfoGraph iGrf = it.next();
			if (!iGrf.copy() || !(iGrf._grf instanceof ToolDraw))
				continue;
			ToolNodeImagesList images = ((ToolDraw) iGrf._grf).getImagesList();
			if (images == null)
				continue;
			for (DocImage img : images)
			{
				// An image shared by several graphics is handled once.
				if (img == null || _images.containsKey(img))
					continue;
				// Any image with the same encoded content in the destination is reused instead of
				// copied.
				DocImage dstImg = dstImages.getWithDAta(img.getEncodedImage());
				if (dstImg == null)
				{
					dstImg = img.clone();
					// The copy does not keep the id it had in the source document.
					dstImg.setId(-1L);
					dstImages.addImage(dstImg);
				}
				_images.put(img, dstImg);
			}
		}
	}

	/**
	 * Donne aux graphiques collés les images du document de destination (voir
	 * {@link #imageCreations(InfoSelect)}).
	 *
	 * @param iSelect la sélection collée.
	 */
	public void imageConnections(InfoSelect iSelect)
	{
		for (Iterator<InfoGraph> it = iSelect.graphicIterator(); it.hasNext();)
		{
			InfoGraph iGrf = it.next();
			if (!iGrf.copy() || !(iGrf._son instanceof ToolDraw) || !(iGrf._grf instanceof ToolDraw))
				continue;
			ToolNodeImagesList images = ((ToolDraw) iGrf._grf).getImagesList();
			// A graphic with no images keeps the list that prepareGrf gave it.
			if (images == null || images.isEmpty())
				continue;
			ToolNodeImagesList dstList = new ToolNodeImagesList();
			for (DocImage img : images)
			{
				DocImage dstImg = _images.get(img);
				// Images that have no destination image are dropped from the copy's list.
				if (dstImg != null)
					dstList.add(dstImg);
			}
			((ToolDraw) iGrf._son).setImagesList(dstList);
		}
	}

	/**
	 * Prévient les contrôleurs de courbes collés que leurs données ont changé (leurs logiques viennent d'être
	 * remplacées par celles du document de destination).
	 *
	 * @param iSelect la sélection collée.
	 */
	public void curveConnections(InfoSelect iSelect)
	{
		for (Iterator<InfoGraph> it = iSelect.graphicIterator(); it.hasNext();)
		{
			InfoGraph iGrf = it.next();
			if (!iGrf.copy() || !(iGrf._log instanceof CourbeControleur))
				continue;
			// The lookup uses the source logical, and the event fires only if its destination
			// counterpart is also a curve controller.
			Logical newLog = _mapSrcDst.get(iGrf._log);
			if (newLog instanceof CourbeControleur)
				((CourbeControleur) newLog).fireCourbeDataChanged();
		}
	}
}
