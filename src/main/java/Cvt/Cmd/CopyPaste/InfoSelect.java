package Cvt.Cmd.CopyPaste;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

/**
 * Sélection mémorisée (copie, coupe, suppression) : les graphiques mémorisés, page par page. La première page
 * est celle de la sélection de l'utilisateur (la page collée sur la page courante).
 * <p>
 * C'est aussi le contenu du presse-papiers de l'application ({@link #__CvtGraphInfo}); l'objet reste dans le
 * presse-papiers et peut être collé plusieurs fois : chaque document de collage a son compteur, qui décale les
 * collages successifs.
 * <p>
 * The memorized selection, and the content of the application clipboard.
 */
public class InfoSelect implements Transferable
{
	/** Le format de la sélection dans le presse-papiers. */
	public static final DataFlavor __CvtGraphInfo = new DataFlavor(InfoSelect.class, "CvtGraphInfo");

	/** Compteur de collages d'une sélection dans un document. */
	public static class DocCpt
	{
		/** Le nombre de décalages à appliquer au collage courant. */
		public int _cpt;

		DocCpt(int cpt)
		{
			_cpt = cpt;
		}
	}

	/** Les pages mémorisées, la page de la sélection de l'utilisateur en premier. */
	public final List<InfoPage> _pages = new ArrayList<>();

	/** Vrai si la sélection vient d'une coupe (elle ne peut être collée que dans son document). */
	public boolean _flagcut = false;

	/** Le document d'origine. */
	private final Document _originDoc;

	/** Le document du collage en cours. */
	private Document _pasteDoc;

	/**
	 * Keyed by identity: each document object gets its own counter, whatever its equals says.
	 */
	private final Map<Document, DocCpt> _docCpts = new IdentityHashMap<>();

	/**
	 * @param originDoc le document d'origine de la sélection.
	 */
	public InfoSelect(Document originDoc)
	{
		_originDoc = originDoc;
	}

	// ------------------------------------------------------------------------------------------
	// Pages
	// ------------------------------------------------------------------------------------------

	/** @return le nombre de pages mémorisées. */
	public int size()
	{
		return _pages.size();
	}

	/**
	 * @param i le rang de la page (0 : page de la sélection de l'utilisateur).
	 * @return la page mémorisée.
	 */
	public InfoPage get(int i)
	{
		return _pages.get(i);
	}

	/**
	 * Ajoute une page mémorisée.
	 *
	 * @param iPg la page.
	 */
	public void add(InfoPage iPg)
	{
		// Pages must come through here to get the back link that InfoGraph.copy() needs. A page
		// put straight into _pages would never paste its added graphics.
		iPg._infoSelect = this;
		_pages.add(iPg);
	}

	/**
	 * @param pge une page d'origine.
	 * @return sa mémorisation, ou null.
	 */
	public InfoPage getInfoPage(Page pge)
	{
		for (InfoPage iPg : _pages)
			if (iPg._pge == pge)
				return iPg;
		return null;
	}

	/** @return les pages mémorisées, dans l'ordre. */
	public Iterator<InfoPage> pageIterator()
	{
		return Collections.unmodifiableList(_pages).iterator();
	}

	// ------------------------------------------------------------------------------------------
	// Graphiques
	// ------------------------------------------------------------------------------------------

	/**
	 * @param grf un graphique d'origine.
	 * @return sa mémorisation, ou null s'il n'est pas dans la sélection.
	 */
	public InfoGraph findInfoGraph(ToolGraph grf)
	{
		if (grf == null)
			return null;
		// The graphic's current page is searched first, which is the usual case.
		InfoPage iPg = getInfoPage(grf.getParentPage());
		if (iPg != null)
		{
			InfoGraph iGrf = iPg.find(grf);
			if (iGrf != null)
				return iGrf;
		}
		// The graphic may have changed of page since the memorization.
		for (InfoPage other : _pages)
		{
			// Already searched above.
			if (other == iPg)
				continue;
			InfoGraph iGrf = other.find(grf);
			if (iGrf != null)
				return iGrf;
		}
		return null;
	}

	/** @return tous les graphiques mémorisés, page par page. */
	public Iterator<InfoGraph> graphicIterator()
	{
		return new Iterator<InfoGraph>()
		{
			private int _page = 0;
			private int _idx = 0;

			@Override
			public boolean hasNext()
			{
				// Skips empty and exhausted pages, so next() never lands on an empty InfoPage.
				// Calling hasNext() repeatedly does not advance past a graphic.
				while (_page < _pages.size() && _idx >= _pages.get(_page).size())
				{
					_page++;
					_idx = 0;
				}
				return _page < _pages.size();
			}

			@Override
			public InfoGraph next()
			{
				if (!hasNext())
					throw new NoSuchElementException();
				// Returns the current graphic and then moves to the next rank.
				return _pages.get(_page).get(_idx++);
			}
		};
	}

	/** @return les colles de la sélection. */
	public List<ToolGlue> getSelectedGlues()
	{
		List<ToolGlue> glues = new ArrayList<>();
		for (Iterator<InfoGraph> it = graphicIterator(); it.hasNext();)
		{
			InfoGraph iGrf = it.next();
			if (iGrf._grf instanceof ToolGlue)
				glues.add((ToolGlue) iGrf._grf);
		}
		return glues;
	}

	/** Oublie les graphiques et pages créés par un collage précédent. */
	public void resetSon()
	{
		for (InfoPage iPg : _pages)
		{
			iPg._son = null;
			for (InfoGraph iGrf : iPg)
				iGrf._son = null;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Logiques
	// ------------------------------------------------------------------------------------------

	/**
	 * @return les logiques des graphiques à coller (voir {@link InfoGraph#copy()}), sans doublon, dans l'ordre
	 *         des graphiques.
	 */
	public List<Logical> getLogicals()
	{
		// Logicals shared by several graphics appear once, in first-seen order.
		Set<Logical> logs = new LinkedHashSet<>();
		for (Iterator<InfoGraph> it = graphicIterator(); it.hasNext();)
		{
			InfoGraph iGrf = it.next();
			// The result depends on the paste in progress: added graphics count only after
			// addDoc() has set another document.
			if (iGrf.copy() && iGrf._log != null)
				logs.add(iGrf._log);
		}
		return new ArrayList<>(logs);
	}

	/**
	 * Les logiques utilisées (récursivement) par les logiques des graphiques à coller.
	 *
	 * @param withBoolRef vrai pour suivre aussi les références de la propriété "Boolref".
	 * @return les logiques utilisées.
	 */
	public Set<Logical> findLogicalUsed(boolean withBoolRef)
	{
		return findLogicalUsed(getLogicals(), withBoolRef);
	}

	/**
	 * Les logiques utilisées (récursivement) par des logiques.
	 *
	 * @param logs les logiques.
	 * @param withBoolRef vrai pour suivre aussi les références de la propriété "Boolref".
	 * @return les logiques utilisées.
	 */
	public Set<Logical> findLogicalUsed(Collection<? extends Logical> logs, boolean withBoolRef)
	{
		// The TreeSet sorts the result by the logicals' natural order, not by graphic order.
		Set<Logical> used = new TreeSet<>();
		if (logs == null)
			return used;
		for (Logical log : logs)
		{
			// Null logicals are ignored.
			if (log == null)
				continue;
			// The Boolref filter is passed only when those references are not to be followed.
			if (withBoolRef)
				log.findLogicalsUsed(used);
			else
				log.findLogicalsUsed(used, Logical.FILTER_BOOLREF);
		}
		return used;
	}

	// ------------------------------------------------------------------------------------------
	// Documents
	// ------------------------------------------------------------------------------------------

	/** @return le document d'origine de la sélection. */
	public Document getOriginDoc()
	{
		return _originDoc;
	}

	/**
	 * Déclare un nouveau collage dans un document : son compteur de décalage est augmenté (le premier collage
	 * dans le document d'origine est déjà décalé, pas le premier collage dans un autre document).
	 *
	 * @param doc le document du collage.
	 */
	public void addDoc(Document doc)
	{
		// Set before the counter is updated, so isInterDocPaste() and InfoGraph.copy() describe
		// this paste.
		_pasteDoc = doc;
		DocCpt cpt = _docCpts.get(doc);
		if (cpt == null)
			_docCpts.put(doc, new DocCpt(doc == _originDoc ? 1 : 0));
		else
			cpt._cpt++;
	}

	/**
	 * @param doc un document.
	 * @return le compteur de collages dans ce document (créé à zéro s'il n'existe pas).
	 */
	public DocCpt getDocCpt(Document doc)
	{
		// Unlike addDoc(), this neither increments the counter nor changes the paste document.
		return _docCpts.computeIfAbsent(doc, d -> new DocCpt(0));
	}

	/** @return vrai si le collage en cours est dans un autre document que le document d'origine. */
	public boolean isInterDocPaste()
	{
		// False before any addDoc().
		return _pasteDoc != null && _pasteDoc != _originDoc;
	}

	// ------------------------------------------------------------------------------------------
	// Transferable
	// ------------------------------------------------------------------------------------------

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { __CvtGraphInfo };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return __CvtGraphInfo.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		// The selection object itself is the data, so repeated pastes share it, along with its
		// counters and _son fields.
		return this;
	}
}
