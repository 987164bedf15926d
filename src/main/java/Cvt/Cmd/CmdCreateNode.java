package Cvt.Cmd;

import Cvt.Document;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

/**
 * Création d'un noeud : son graphique sur la page de la commande et sa variable logique dans le document.
 * <p>
 * La logique est donnée au constructeur ou, à défaut, créée par le médiateur du document pour ce type de
 * graphique. Une logique neuve (identifiant -1, nom vide) reçoit le premier identifiant libre de son type et son
 * nom générique. L'annulation retire le graphique et la logique.
 */
public class CmdCreateNode extends CmdCreateGraph
{
	/** La logique du noeud. */
	protected Logical _log;

	/**
	 * @param doc le document.
	 * @param node le graphique du noeud ; sa logique est créée par le médiateur.
	 */
	public CmdCreateNode(Document doc, ToolNode node)
	{
		this(doc, node, null);
	}

	/**
	 * @param doc le document.
	 * @param node le graphique du noeud.
	 * @param log la logique du noeud, ou null pour la faire créer par le médiateur.
	 */
	public CmdCreateNode(Document doc, ToolNode node, Logical log)
	{
		super(doc, node);
		_log = log;
	}

	@Override
	public void firstdo()
	{
		if (_grf == null || _page == null)
		{
			withoutEffect = true;
			return;
		}
		if (_grf.getParentDoc() != _doc || _grf.getCreateIdx() < 0)
			_grf.setParentDoc(_doc);
		_grf.setParentPage(_page);
		Mediator mediator = _doc.getMediator();
		// The logical comes from, in order: the constructor, the one the mediator already holds
		// for the graphic, and finally a new one from the mediator.
		if (_log == null)
			_log = mediator.getLogical(_grf);
		if (_log == null)
			_log = mediator.createLogical(_grf);
		if (_log != null)
			initLogical(_log);
		redo();
	}

	/**
	 * Rattache une logique neuve au document : index de création, premier identifiant libre de son type et nom
	 * générique si elle n'en a pas.
	 *
	 * @param log la logique.
	 */
	protected void initLogical(Logical log)
	{
		initNewLogical(_doc, log);
	}

	/**
	 * Rattache une logique neuve (d'un noeud ou d'un lien) au document : index de création, premier identifiant
	 * libre de son type et nom générique si elle n'en a pas.
	 *
	 * @param doc le document.
	 * @param log la logique.
	 */
	public static void initNewLogical(Document doc, Logical log)
	{
		if (log.getDoc() == null)
		{
			if (log.getProperty(Logical.PROP_CREATE) == null)
				log.setDoc(doc);
			else
				log.setDocOnly(doc);
		}
		DataManager mng = doc.getLogicalManager();
		int type = log.getDataType();
		Object id = log.getProperty(Logical.PROP_ID);
		// Only a CvtLong identifier below zero is replaced; any other identifier is kept.
		if (id instanceof CvtLong && ((CvtLong) id).Long() < 0)
			setFreeID(mng, log);
		Object name = log.getProperty(Logical.PROP_NAME);
		// A missing or empty name takes the export identifier. The autoname flag is set only when
		// the type allows it.
		if (name == null || name.toString().isEmpty())
		{
			log.setProperty(Logical.PROP_NAME, log.getExportID());
			if (isAutonameAllowed(mng, type))
				log.setProperty(Logical.PROP_AUTONAME, new CvtBool(true));
		}
	}

	/**
	 * Gives a new logical the first identifier after the last one of its type whose generic name is
	 * not taken in the name space of the type (the names of the variables of the DAG are shared by
	 * the models of a multi-model document).
	 *
	 * @param mng the data manager of the document.
	 * @param log the logical.
	 */
	public static void setFreeID(DataManager mng, Logical log)
	{
		// The identifier is incremented at least once, so the last identifier of the type is never
		// reused. For example, last 12 tries 13; if the export name for 13 is taken, it tries 14,
		// and so on.
		long id = mng.getLastIDSpace(log.getDataType());
		do
			log.setProperty(Logical.PROP_ID, new CvtLong(++id));
		while (mng.findByNamespace(log.getDataType(), log.getExportID()) != null);
	}

	/**
	 * A type without a definition does not allow automatic names.
	 */
	private static boolean isAutonameAllowed(DataManager mng, int type)
	{
		for (LogTypeDefine define : mng.getLogTypeDefines())
		{
			if (define.getDataType() == type)
				return define.isAutonameAllowed();
		}
		return false;
	}

	@Override
	public void redo()
	{
		// The logical is registered before the graphic is added to the page.
		if (_log != null)
			_doc.getMediator().addLogical(_grf, _log);
		super.redo();
	}

	@Override
	public void undo()
	{
		removeGraph();
		if (_log != null)
			_doc.getMediator().removeLogical(_grf);
		_doc.setModified(true);
		refresh();
	}

	/**
	 * @return la logique du noeud créé.
	 */
	public Logical getCreatedLog()
	{
		return _log;
	}
}
