package Petri.Doc;

import Computation.EngineComputeHelper;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Evaluator.RecursiveEvaluator;
import Cvt.Graphic.Page;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.LogTypeDefineFactory;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Logical.NetManager;
import Cvt.Res.ResCvt;
import Cvt.TableLog.TableModelWithDataManager;

import Moca.Functions.MocaFunction;
import Moca.Moca12ManagerEx;
import Moca.MocaCodeEditor;
import Moca.MocaTrException;

import Petri.ApplSimul;
import Petri.Res.ResPetri;
import Petri.Simul.CentralizedSimul;
import Petri.Simul.PSimThreadGoInitialState;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;
import Util.Swing.CvtOptionPane;

import com.total.moca.MocaException;
import com.total.moca.MocaSimulator;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * classe specialisee de Net pour le graphe d'un reseau de Petri <br>
 */
public class PNetManager extends DataManager implements NetManager, Moca12ManagerEx
{

	public PNetManager(Document doc)
	{
		super(doc);
	}
	
	protected LogTypeDefineFactory getFactory()
	{
		return new PNetLogDefineFactory();
	}	

	public String getModelName()
	{
		return "MENU_NET_MODEL_RDP";
	}

	public int getType()
	{
		return 6;
	};

	/**
	 * The element is left open and the indent raised by one, so whatever writes the closing tag
	 * has to undo both.
	 */
	public void writeHeaderXML(IndentWriter out) throws IOException
	{
		out.write("<logicals-manager next-id=\"");
		out.write(Long.toString(getNextIdx()));
		out.write("\">\n");
		out.addIndent(1);
	}

	/** indique si le type demandé est d'un type "lien" */
	public boolean isLink(int type)
	{
		// 31 is the data type PNetLogDefineFactory.createLinks gives to links; the two must stay
		// equal.
		return type == 31;
	}

	public int getLinkDataType(int mngType)
	{
		// The same link type is returned whatever mngType is passed.
		return 31;
	}

	public int getAllPlaceType()
	{
		return 3;
	}

	/**
	 * Verifie si le nom contient tous les caractères valides. <br>
	 * Dans le cas des transitions, le nom peut être vide. <br>
	 * 
	 * @param type
	 *          int numérique : le idType
	 * @param sval
	 *          String : le nom evalué à vérifier
	 * @return boolean, true si le nom est valide sinon False
	 */
	public boolean verifyNameCharacters(int type, String sval)
	{
		// Only type 4, the transition define, accepts an empty name. Other types, and non-empty
		// transition names, go to the generic check. sval must not be null when type is 4.
		if (type == 4 && sval.length() == 0)
			return true;
		return super.verifyNameCharacters(type, sval);
	}

	/** verifie que le noms d'export est valide */
	protected boolean isCorrectSpecial(Collection<Logical> logs, GRIFMessages  mess)
	{
		boolean result = true;
		// "&=" rather than "&&" so every check runs and records its messages even after an earlier
		// one fails.
		result &= verifyExport(getConcernedLogicals(logs, 100).iterator(), mess,
				ResPetri.getString("VERIFY_DOUBLE_MSG"));

		result &= verifyExport(getConcernedLogicals(logs, 101).iterator(), mess,
				ResCvt.getString("VERIFY_DOUBLE_CST"));
		return result;
	}
	
	/**
	 * Indique si le manager ne contient pas d'objets.
	 * Les objets modèle et pages ne doivent pas être comptabilisés
	 * 
	 * @return true si le manager est vide sinon false 
	 * 
	 */
	public boolean isEmptyManager()
	{
		// Only places (3) and transitions (4) are counted, so a manager holding only links,
		// statistics or other data still reports empty.
		return size(3) + size(4)  == 0;
		
		
	}
	
	@Override
	public boolean verifyLogicals(Collection<Logical> logs, GRIFMessages  mess, OptionsToolsInterface opts)
	{
		// Each check runs even after a failure, so all duplicate-name messages are collected in
		// one pass.
		boolean result = super.verifyLogicals(logs, mess, opts);
		result &= verifyExport(getConcernedLogicals(logs, 3).iterator(), mess,
				ResPetri.getString("VERIFY_DOUBLE_PLACE"));
		result &= verifyExport(getConcernedLogicals(logs, 105).iterator(), mess,
				ResPetri.getString("VERIFY_DOUBLE_TAB"));
		result &= verifyExport(getConcernedLogicals(logs, 107).iterator(), mess,
				ResPetri.getString("VERIFY_DOUBLE_TAB"));
		// verification du nom des logicals particulier
		result &= isCorrectSpecial(logs, mess);

		return result;
	}
	
	



	/* variable/methodes relatif au simulateur */
	/** le simulateur associé */
	protected PSimulator _simul = null;

	/** retour le simulateur associé */
	public PSimulator getSimulator()
	{
		return _simul;
	}

	/**
	 * cree le simulateur associé <br>
	 * 
	 * @param T
	 *          l'instance du simulateur moca, ou null pour supprimer le simulateur
	 */
	public void createSimulator(MocaSimulator T) throws MocaException
	{
		// Passing null drops the current simulator, the same as clearSimulator.
		if (T == null)
		{
			_simul = null;
		}
		else
		{
			_simul = new PSimulator(this,T);
		}
	}


	/**
	 * Supprime le simulateur
	 * 
	 */
	public void clearSimulator()
	{
		_simul = null;
	}

	/**
	 * No evaluation, verification, compile or compute helper is provided for this net; callers
	 * receive null.
	 */
	@Override
	public EvaluateHelper getEvaluateHelper()
	{
		return null;
	}
	
	@Override
	public EvaluateHelper getEvaluateSimulationHelper()
	{
		return null;
	}
	
	@Override
	public FormatLogsVerifyHelper getSyntaxVerifyHelper()
	{
		return null;
	}

	@Override
	public FormatLogsCompileHelper getCompileHelper()
	{
		return null;
	}
	
	@Override
	public EngineComputeHelper getComputeHelper()
	{
		return null;
	}

	/** initialise la simulation */
	public boolean initSimulation()
	{
		try
		{
			// _simul must already be set by createSimulator. A MocaException becomes a false
			// result with no message.
			_simul.initSimulator();
		}
		catch (MocaException mE)
		{
			return false;
		}
		return true;
	}

	/**
	 * démarre la simulation . attention, il faut que l'appelant est initialise les valeurs et propriétés à l'aide la méthode createSimulator <br>
	 * 
	 * @return boolean
	 */
	public boolean startSimulation()
	{
		assert _simul != null;
		// The running application must be an ApplSimul, or this cast throws.
		ApplSimul appl = (ApplSimul) Appl.getAppl();
		Document doc = getDoc();

		//on passe en mode simul
		doc.setDocMode("simul");

		//bloquage des onglets de la barre d'outil
		setTreeRankAccessible(false);
		
		//mise à jour de la couleur du net relatif à la simulation
		fireLogicalModified(100);
		// Places, transitions and type 100 are refreshed so they redraw in simulation colours;
		// stopSimulation refreshes the same three.
		fireLogicalModified(3);
		fireLogicalModified(4);

		// on demarre la simulation seulement si l'option RunAtStart est active
		CentralizedSimul centralizedSimul = appl.getSimul();
		// The simulator is registered before the optional run thread starts, and initialized(true)
		// is set last.
		centralizedSimul.setValue(_simul);
		// The "Simul/RunAtStart" option must be present; unboxing a missing value throws
		// NullPointerException.
		if(((Boolean) doc.getDocOptions().getProperty("Simul", "RunAtStart")).booleanValue())
			centralizedSimul.startSimulThread(new PSimThreadGoInitialState(_simul, true));
		centralizedSimul.initialized(true);
		
		return true;
	}

	/** arrete la simulation */
	public void stopSimulation()
	{
		assert _simul != null;
		ApplSimul appl = ((ApplSimul) Appl.getAppl());
		// recuperation du document SIMUL
		Document doc = getDoc();

		//rétablissement du bloquage des onglets de la barre d'outil
		setTreeRankAccessible(true);

		// Toolbar access is restored before the simulator itself is stopped.
		_simul.stopSimulation();

		//mise à jour de la couleur du net relatif à la simulation
		fireLogicalModified(100);
		fireLogicalModified(3);
		fireLogicalModified(4);
		// The "#Simul" counter is reset to 0 on every page.
		Iterator i = doc.getGraphicManager().pageIterator();
		while(i.hasNext())
		{
			Page curPg = (Page) i.next();
			curPg.changeCpt("#Simul", 0);
		}
		
		CentralizedSimul centralizedSimul = appl.getSimul();
		// The simulator is unregistered and the document returned to "create" mode before
		// initialized(false) is called.
		centralizedSimul.setValue(null);
		// on change le mode document (mise a jour acces aux outils)
		doc.setDocMode("create");
		centralizedSimul.initialized(false);
	}

	/**
	 * Traitement specifique des MocaException dans le cas du Petri : mise a jour du mode edition, traitement special pour MocaTrException
	 * 
	 * @param e
	 *          l'exception probleme pour l'affichage.
	 */
	public void traceMocaException(MocaException e)
	{
		assert EventQueue.isDispatchThread();
		// The method acts only on the event dispatch thread. Called elsewhere with assertions
		// disabled, it does nothing.
		if (EventQueue.isDispatchThread())
		{
			// repositionnement du mode courant sur le mode edition correspondant du
			// niveau
			// dans la fenetre (niveau Voir simuler)
			Page curPg = _doc.getAppl().getDocument().getCurrentPage();
			// The current mode is switched back to the create mode for the current page's manager
			// and page type before the error is shown.
			_doc.getAppl().getModes().
					setValue(_doc.getAppl().getModes().getCreateMode(curPg.getMngType(), curPg.getPageType()));
			if (e instanceof MocaTrException)
			{
				MocaTrException ex = (MocaTrException) e;
				StringBuffer msg = new StringBuffer();
				// Transition errors show the firing time in hours followed by the message,
				// attached to the transition concerned.
				msg.append("Firing time : ");
				msg.append(ex.getTr().getFiringTime());
				msg.append(" h");
				msg.append("\n");
				msg.append(e.getMessage());
				GRIFMessageLog grifMsg= new GRIFMessageLog(ex.getTr().getTrans(), msg.toString());
				GRIFMessagesBox.showMessages(_doc.getAppl().getFrame(), grifMsg);

			}
			else
				CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), e.getMessage());

		}
	}

	/**
	 * Indique que l'evaluateur a se lier au manager
	 * @return retourne null
	 */
	@Override
	public RecursiveEvaluator getRecursiveEvaluator()
	{		
		return null;
	}
	
	public MocaCodeEditor  getCodeEditor(int type , TableModelWithDataManager   manager){
		return null;
	}
	
	@Override
	public List<MocaFunction> getMocaFunctions()
	{
		// A new empty list is returned on each call.
		return new ArrayList<MocaFunction>();
	}
	
	public LogVar createVar(String name,Double value,CvtDomain domain, CvtDimension dim,boolean cst){
		return null;
	}
}
