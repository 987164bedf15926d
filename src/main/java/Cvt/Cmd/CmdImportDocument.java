package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CopyPaste.CmdClipboardCopyTools;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;
import Cvt.Util.Templates.TemplateDocProvider;

import Util.Logging.GRIFMessages;

import java.awt.datatransfer.Clipboard;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Commande d'import d'un document (modèle, gabarit) dans le document courant.
 * <p>
 * Le document importé est donné ({@link #setModelDocument(Document)}), ou lu depuis un fichier donné
 * ({@link #setModelFile(File)}) ou choisi par l'utilisateur, avec le fournisseur de documents
 * ({@link #setDocProvider(TemplateDocProvider)}). Chaque page racine du modèle est copiée (presse-papiers propre à
 * la commande) puis collée : la première sur la page courante (au point donné s'il y en a un), les suivantes
 * sur de nouvelles pages. Les données utilisées sont importées avec les graphiques.
 * <p>
 * Renommage ({@link #setAutoRename(boolean)}) : non précisé, les noms en conflit sont rendus uniques et les
 * données de même nom déjà présentes sont réutilisées; vrai, tout est renommé et renuméroté automatiquement;
 * faux, la règle de renommage est demandée à l'utilisateur.
 * <p>
 * Imports a document into the current one (copy / paste of each root page). Undoable.
 */
public class CmdImportDocument extends Command
{
	/** Le point où placer le coin supérieur gauche de la première page importée (null : même place). */
	protected final Point2D _pastePoint;
	/** Le fichier du modèle. */
	protected File _modelFile;
	/** Le document modèle. */
	protected Document _modelDoc;
	/** Le fournisseur de documents modèles. */
	protected TemplateDocProvider _docProvider;
	/** Le mode de renommage (null : par défaut). */
	protected Boolean _autoRename = null;
	/** Les commandes faites (nouvelles pages et collages). */
	protected final CmdArray _cmds;

	/**
	 * Constructeur : le modèle est collé à la même place que dans son document.
	 *
	 * @param doc le document de destination.
	 */
	public CmdImportDocument(Document doc)
	{
		this(doc, null);
	}

	/**
	 * Constructeur.
	 *
	 * @param doc le document de destination.
	 * @param pastePoint le point où placer le coin supérieur gauche de la première page importée.
	 */
	public CmdImportDocument(Document doc, Point2D pastePoint)
	{
		super(doc);
		_pastePoint = pastePoint;
		_cmds = new CmdArray(doc);
	}

	/**
	 * @param file le fichier du document à importer.
	 */
	public void setModelFile(File file)
	{
		_modelFile = file;
	}

	/**
	 * @param doc le document à importer (déjà lu).
	 */
	public void setModelDocument(Document doc)
	{
		_modelDoc = doc;
	}

	/**
	 * @param provider le fournisseur utilisé pour lire le fichier du modèle.
	 */
	public void setDocProvider(TemplateDocProvider provider)
	{
		_docProvider = provider;
	}

	/**
	 * @param autoRename vrai pour tout renommer et renuméroter automatiquement, faux pour demander la règle de
	 *            renommage à l'utilisateur.
	 */
	public void setAutoRename(boolean autoRename)
	{
		_autoRename = autoRename;
	}

	/** @return le document importé (null avant exécution ou en cas d'échec). */
	public Document getModelDocument()
	{
		return _modelDoc;
	}

	@Override
	public void firstdo()
	{
		Document model = readModel();
		// Importing a document into itself is refused.
		if (model == null || model == _doc)
		{
			withoutEffect = true;
			return;
		}
		_modelDoc = model;
		// The first model page is pasted on the command's page, or else on the document's current
		// page.
		Page firstPage = _page != null ? _page : _doc.getCurrentPage();
		List<Page> rootPages = new ArrayList<>(model.getGraphicManager().getPages());
		boolean first = true;
		for (Page modelPage : rootPages)
		{
			List<ToolGraph> graphs = new ArrayList<>();
			// Null entries are skipped. A model page without graphics creates no page, and "first"
			// stays true: the next non-empty page then goes to the current page, with the paste
			// point.
			for (ToolGraph tg : modelPage)
				if (tg != null)
					graphs.add(tg);
			if (graphs.isEmpty())
				continue;
			Page dstPage = firstPage;
			if (!first)
			{
				// Every page after the first gets a new page with the model page's size and type.
				dstPage = createPage(modelPage);
				// When a page cannot be created, the import stops, but the pages already imported
				// are kept.
				if (dstPage == null)
					break;
			}
			// The paste point applies only to the first imported page; the later pages keep the
			// model's positions.
			if (!importPage(modelPage, graphs, dstPage, first ? _pastePoint : null))
			{
				// The paste was refused: what was already imported is taken back.
				_cmds.undo();
				withoutEffect = true;
				refresh();
				return;
			}
			first = false;
		}
		// No recorded command means every model page was empty.
		if (_cmds.sizeOfCmds() == 0)
		{
			withoutEffect = true;
			return;
		}
		_doc.setModified(true);
		// The whole view is updated, since pages may have been added.
		updateAllView();
	}

	/**
	 * @return le document modèle : celui donné, sinon lu depuis le fichier donné ou choisi par l'utilisateur
	 *         (null : abandon ou erreur, déjà signalée).
	 */
	protected Document readModel()
	{
		// A given document takes precedence over any file.
		if (_modelDoc != null)
			return _modelDoc;
		Appl appl = _doc.getAppl();
		File file = _modelFile;
		if (file == null)
		{
			if (appl == null)
				return null;
			// The user chooses a file only when none was given and an application exists to ask.
			file = appl.chooserOpenFile(appl.getOpenSuffix());
			if (file == null)
				return null;
		}
		// The current document's own file is refused, and the refusal is reported.
		if (_doc.getFile() != null && file.getAbsoluteFile().equals(_doc.getFile().getAbsoluteFile()))
		{
			GRIFMessages msgs = new GRIFMessages();
			msgs.addError(ResCvt.getString("DLG_TEMPLATE_CURRENT_NOT_ALLOWED"));
			GRIFMessagesBox.showMessages(appl == null ? null : appl.getFrame(), msgs);
			return null;
		}
		TemplateDocProvider provider = _docProvider != null ? _docProvider : TemplateDocProvider.getInstance();
		GRIFMessages msgs = new GRIFMessages();
		Document model = provider.getDoc(msgs, file.getAbsolutePath());
		// Any error counts as failure, even when a document was returned. Messages are shown only
		// on failure; warnings from a successful read are not shown.
		if (msgs.containsErrors() || model == null)
		{
			if (!msgs.isEmpty())
				GRIFMessagesBox.showMessages(appl == null ? null : appl.getFrame(), msgs);
			return null;
		}
		return model;
	}

	/**
	 * Crée une nouvelle page pour une page racine du modèle autre que la première.
	 *
	 * @param modelPage la page du modèle.
	 * @return la nouvelle page, ou null si elle n'a pu être créée.
	 */
	protected Page createPage(Page modelPage)
	{
		// The command is run at once and recorded only if it produced a new page, so undo removes
		// the pages together with the pastes.
		CmdPageNew cmd = new CmdPageNew(_doc, false, modelPage.getSize());
		cmd.setDefaultType(modelPage.getMngType());
		cmd.firstdo();
		if (cmd.noEffect() || cmd.getNewPage() == null)
			return null;
		_cmds.add(cmd);
		return cmd.getNewPage();
	}

	/**
	 * Copie les graphiques d'une page du modèle et les colle sur une page du document.
	 *
	 * @return faux si le collage a été refusé.
	 */
	protected boolean importPage(Page modelPage, List<ToolGraph> graphs, Page dstPage, Point2D pastePoint)
	{
		// A private clipboard is used, and the image copy to the system clipboard is turned off,
		// so the user's clipboard is left untouched.
		Clipboard clipboard = new Clipboard("CmdImportDocument");
		CmdClipboardCopyTools copy = new CmdClipboardCopyTools(_modelDoc, clipboard, graphs.toArray(new ToolGraph[0]));
		copy.setCopyImgToSystemClipBoard(false);
		// The copy is taken from the model document and its page, not from the destination.
		copy.setCurrentPage(modelPage);
		copy.firstdo();

		CmdClipboardPaste paste = createPasteCommand(clipboard);
		paste.setCurrentPage(dstPage);
		if (pastePoint != null)
			paste.setPastePoint(pastePoint);
		// With null, the paste keeps its own renaming defaults: conflicting names are made unique
		// and existing data of the same name is reused.
		if (_autoRename != null)
		{
			if (_autoRename)
				paste.setAutoRenumAndRename(true);
			else
				paste.setActivatePasteAndRenum(true);
		}
		paste.firstdo();
		// A refused paste is not recorded; the caller then undoes everything imported before it.
		if (paste.noEffect())
			return false;
		_cmds.add(paste);
		return true;
	}

	/**
	 * @param clipboard le presse-papiers de la copie.
	 * @return la commande de collage (les modules peuvent donner la leur).
	 */
	protected CmdClipboardPaste createPasteCommand(Clipboard clipboard)
	{
		return new CmdClipboardPaste(_doc, clipboard);
	}

	@Override
	public void undo()
	{
		_cmds.undo();
		_doc.setModified(true);
		updateAllView();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		_doc.setModified(true);
		updateAllView();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
