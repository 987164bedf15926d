/*
 * Manages the logical elements of a fault-tree document on top of the generic data manager,
 * supplying the gate, event and link type definitions and the name-space rules for them.
 * verifyLogicals first checks for loops from each gate without successor, then, only when this is
 * the document's own manager, runs the inherited, boolean, graphic, ID and cost checks. For the
 * document tree it lists root gates followed by events that feed nothing. The syntax, compile and
 * compute helpers are built on first request and then kept on the instance.
 */
package Tree.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BoolComputeHelper;
import Bool.Doc.BoolLogCst;
import Bool.Doc.BooleanManager;
import Bool.Doc.BooleanManagerUtils;
import Bool.Doc.WithCost;
import Bool.Law.ArlLawManager;
import Bool.Parsing.BoolVerifyHelper;
import Bool.Parsing.ParamCompiler;
import Bool.Res.ResAralia;

import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.LogNode;
import Cvt.Logical.LogTypeDefineFactory;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;

import Moca.Moca12Manager;
import Moca.Moca12XMLUtility;

import Tree.TreeComputeHelper;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

public class TreeManager extends DataManager implements Moca12Manager, CvtTreeUserObject, BooleanManager
{
	public	TreeManager()
		{
		}

	public	TreeManager(Document doc)
		{ super(doc); }

	protected LogTypeDefineFactory getFactory()
		{ return new TreeLogDefineFactory(); }

	public String getModelName()
		{ return "MENU_NET_MODEL_FAULT_TREE"; }

	/** getType retourne le type correspondant au manager concerné, ici le type arbre. */
	public int getType()
		{ return 1; }

	public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException
		{
		super.readExternalXML(attribMap, helper);
		// Manager attributes are read only for DTD version 4 or later, and only after the parent
		// has read its own part.
		if (helper.getDtdVersion() >= 4)
			Moca12XMLUtility.readAttributXML(attribMap, helper, this);
		}

	public void writeHeaderXML(IndentWriter out) throws IOException
		{ Moca12XMLUtility.writeAttributXML(this, getNextIdx(), out); }

	public boolean isLink(int type)
		{ return type == 12; }

	/**
	 * Returns the link type whatever manager type is passed in.
	 */
	public int getLinkDataType(int mngType)
		{
		return 12;
		}

	public LogVar createVar(String name, Double value, CvtDomain domain, CvtDimension dim, boolean cst)
		{
		// Only float constants are expected here; the asserts enforce that only when assertions
		// are enabled, and a null value fails when it is unboxed.
		assert cst;
		assert domain == CvtDomain.FLOAT;
		
		return new BoolLogCst(name, value.doubleValue(), dim);
		}

	public boolean isKeyWord(int dataType, String name)
		{ return super.isKeyWord(dataType, name) || AlbiziaEngineManager.isKeyWord(name); }

	/**
	 * Data types listed here share a single name space, so an event and a gate cannot carry the
	 * same name.
	 */
	private static final Set<Integer> DAGVAR_NAMESPACE = new HashSet<Integer>(Arrays.asList(
																					10,
																					101,
																					11,
																					51,
																					52));

	public Set<Integer> getDataTypesInDagVarNameSpace()
		{ return DAGVAR_NAMESPACE; }

	/**
	 * Retourne un ensemble des dataTypes appartenant au même espace de nom que le dataType passé en paramètre
	 * @param dataType le type pour lequel on cherche les autres types
	 * @return la liste des dataTypes appartenant au même espace de noms.
	 */
	public Set<Integer> getDataTypesOfSameNamespace(int dataType)
		{
		// For example, 11 yields this whole set, while 12 is not in it and falls back to the
		// parent's rule.
		if (DAGVAR_NAMESPACE.contains(dataType))
			return DAGVAR_NAMESPACE;
		else
			return super.getDataTypesOfSameNamespace(dataType);
		}

	public boolean isEmptyManager()
		{ return size(11) + size(10) == 0; }

	/** En plus de ce qu'on trouve dans le DataManager on verifie les éléments du Document propres a TreeManager. */
	public boolean verifyLogicals(Collection<Logical> logs, GRIFMessages mess, OptionsToolsInterface opts)
		{
		boolean result = true;
		List<LogGate> roots = new ArrayList<LogGate>();
		Iterator<Logical> gates = getConcernedLogicals(logs, 11).iterator();
		while (gates.hasNext())
			{
			LogGate log = (LogGate)gates.next();
			// A gate with no successor in the checked collection is treated as a tree top for the
			// loop search.
			if (log.getCountNext() == 0)
				roots.add(log);
			}
		
		if (!roots.isEmpty())
			{
			Iterator<? extends Logical> i = iterator(0);
			while (i.hasNext())
				{
				Logical log = i.next();
				// Every logical's flag is cleared first because findLoop marks the elements it
				// visits through these flags.
				log.setFlag(0L);
				}
			for (i = roots.iterator(); i.hasNext(); )
				{
				LogGate gate = (LogGate)i.next();
				List<Logical> listLogs = new ArrayList<Logical>();
				if (!gate.findLoop(listLogs, 5L, 1L))
					{
					// The path is reversed so the reported element is the first one of the loop
					// path; the method returns at once, skipping every later check.
					Collections.reverse(listLogs);
					GRIFMessageLog.addLogicalError(mess, listLogs.get(0),
												   ResCvt.getString("VERIFY_LOOP") + "\n" + logs.toString());
					return false;
					}
				}
			}

		// When this manager does not own the document, only the loop check above applies.
		if (!isManagerOfTheDoc())
			return result;

		// The &= chaining runs every remaining check even after one fails, so all messages get
		// collected.
		result &= super.verifyLogicals(logs, mess, opts);

		result &= BooleanManagerUtils.verifyLogicals(logs, this, mess, opts);

		GraphManager grMng = getDoc().getGraphicManager();
		for (int i = 0; i < grMng.getNbrPage(); i++)
			{
			Page pg = grMng.pageAt(i);
			// Only pages of manager type 1, the type returned by getType, are checked, and only
			// their nodes, not their links.
			if (pg.getMngType() == 1)
				for (Iterator grphIt = pg.graphicIterator(); grphIt.hasNext(); )
					{
					ToolGraph tg = (ToolGraph)grphIt.next();
					if (tg instanceof ToolNode)
						result &= tg.isCorrect(mess, opts);
					}
			}

		result &= verifyIDConflict(logs, mess, 10);
		result &= verifyIDConflict(logs, mess, 11);

		// Verifier la cohérence des attributs de calcul par rapport aux options...
		result &= verifyCost(logs, mess);

		return result;
		}

	private boolean verifyCost(Collection<Logical> logs, GRIFMessages mess)
		{
		// VERIFIER COHERENCE AVEC ANALYSE DE COUTS+MISSIONS
		// recherche des options pour Aralia
		Document doc = getDoc();
		OptionsTools opts = doc.getDocOptions();
		boolean withOptions = true;
		// When Mean, Probability and Probaw are all enabled, no cost check is made.
		withOptions &= opts.isProperty("Aralia", "Mean");
		withOptions &= opts.isProperty("Aralia", "Probability");
		withOptions &= opts.isProperty("Aralia", "Probaw");
		if (withOptions)
			///XXX en attente si nécessaire d'autres verifications quand toutes les options sont actives.
			return true;
		for (Iterator<Logical> logIt = logs.iterator(); logIt.hasNext(); )
			{
			Logical log = logIt.next();
			int dataType = log.getDataType();
			if (dataType == 11 || dataType == 10)
				{
				for (String propCost : WithCost.COST_PROPS_LIST)
					{
					double val = log.getFloatProperty(propCost);
					// The first gate or event with any nonzero cost property adds a single warning
					// and stops the scan; e.g. one event with a cost of 2.5 makes the method
					// return false.
					if (val != 0)
						{
						mess.addWarning(ResAralia.getString("VERIFY_OPTIONS_FOR_COST"));
						return false;
						}
					}
				}
			}
		///XXX en attente si nécessaire d'autres verifications quand certaines options ne sont pas actives.
		return true;
		}

	public Icon getDisplayedIcon()
		{ return null; }  //XXX icone à voir..

	public String getDisplayedName()
		{ return ResCvt.getString("DLG_ARBO_LOGICAL"); }

	public String getToolTip(@SuppressWarnings("unused") MouseEvent e)
		{ return _doc.getFileName(); }

	public Collection<CvtTreeUserObject> getChilds()
		{
		Collection<CvtTreeUserObject> childNodes = new ArrayList<CvtTreeUserObject>();
		// Roots are copied one by one into the collection expected by the display tree.
		List<LogNode> logRoots = getLogicalRoots();
		if (logRoots != null)
			{
			for (Iterator<LogNode> it = logRoots.iterator(); it.hasNext();)
				{
				CvtTreeUserObject child = it.next();
				childNodes.add(child);
				}
			}
		return childNodes;
		}

	public List<LogNode> getLogicalRoots()
		{
		List<LogNode> roots = new ArrayList<LogNode>();
		// Root gates come before orphan events, and that is the order shown as children.
		roots.addAll(getRoots());
		roots.addAll(getOrphanEvents());
		return roots;
		}

	public List<LogGate> getRoots()
		{
		List<LogGate> roots = new ArrayList<LogGate>();
		for (Iterator<? extends Logical> gates = iterator(11); gates.hasNext();)
			{
			LogGate gate = (LogGate)gates.next();
			// Unlike verifyLogicals, which looks for gates with no successor, this relies on the
			// gate's own isRoot test.
			if (gate.isRoot())
				roots.add(gate);
			}
		return roots;
		}

	public List<LogNode> getOrphanEvents()
		{
		List<LogNode> roots = new ArrayList<LogNode>();
		for (Iterator<? extends Logical> evts = iterator(10); evts.hasNext();)
			{
			LogNode evt = (LogNode)evts.next();
			// An event with no successor hangs under no gate and would not appear in the tree
			// unless listed here.
			if (evt.getCountNext() == 0)
				roots.add(evt);
			}

		return roots;
		}

	public EvaluateHelper getEvaluateHelper()
		{ return ArlLawManager.getEvaluator(this); }

	//
	//	Verification, Compilation and Calculation Parts
	//
	private FormatLogsVerifyHelper _verifyHelper = null;
	public FormatLogsVerifyHelper getSyntaxVerifyHelper()
		{
		// Built on first call and reused on every later call; the compile and compute helpers
		// below work the same way.
		if (_verifyHelper == null)
			_verifyHelper = new BoolVerifyHelper();
		return _verifyHelper;
		}

	private FormatLogsCompileHelper _compiler = null;
	private TreeComputeHelper _computeHelper;
	public FormatLogsCompileHelper getCompileHelper()
		{
		if (_compiler == null)
			_compiler = new ParamCompiler();
		return _compiler;
		}

	public BoolComputeHelper getComputeHelper()
		{
		// The compute helper is bound to this manager when it is created.
		if (_computeHelper == null)
			_computeHelper = new TreeComputeHelper(this);
		return _computeHelper;
		}

	public int[] getTypesCost()
		{ return new int[]{11, 10}; }
}
