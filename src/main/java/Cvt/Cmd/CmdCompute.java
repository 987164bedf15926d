package Cvt.Cmd;

import Computation.Bank.CmdCreateNewCAInBank;
import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;
import Computation.ComputeHolderCmd;
import Computation.ComputeHolderError;
import Computation.ComputeManager;
import Computation.DefaultResultDisplayer;
import Computation.EngineComputeHelper;
import Computation.EngineManager;
import Computation.Ihm.ActionContainerSeriesWithResultDisplayer;
import Computation.ResultDisplayer;

import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;

import Util.Action.Action;
import Util.Action.ActionWithConditionToStart;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;

/**
 * Base des commandes de calcul d'un modèle par un moteur.
 * <p>
 * Le cas calculé (<code>caCompute</code>) reçoit les paramètres : les options du document, ou, si
 * {@link #setUpdateOptionsFromDoc(boolean)} est appelé avec false, ceux qu'il porte déjà (ou ceux du cas de
 * destination quand le cas calculé est créé par la commande). Les résultats sont ensuite rangés dans le cas de
 * destination de la banque de résultats (<code>caDest</code>) : donné au constructeur, ou le cas par défaut de la
 * banque si l'option "Compute/UseDefaultCA" est active, sinon un nouveau cas de la banque.
 * <p>
 * Le document est vérifié avant le calcul (erreurs, limites de la version) ; le calcul se fait ensuite par une
 * série d'actions (calcul, lecture des résultats, sauvegarde dans la banque) confiée au gestionnaire de calcul,
 * ou exécutée en attendant sa fin si {@link #setBlocking(boolean)} est appelé. La sauvegarde dans la banque est
 * une commande de cette commande : l'annulation la défait.
 */
public abstract class CmdCompute extends Command implements ComputeHolderError, ComputeHolderCmd
{
	/** Fenêtre parente des messages. */
	protected final Window _parent;
	/** Le cas calculé. */
	protected CaseAnalysis _caCompute;
	/** Le cas de la banque qui reçoit les résultats. */
	protected CaseAnalysis _caDest;
	/** Les commandes de la banque (création du cas, sauvegarde des résultats). */
	protected final CmdArray _cmds;

	private boolean _updateOptionsFromDoc = true;
	private boolean _condToStart = true;
	private boolean _blocking = false;
	private boolean _displayError = true;
	/** L'action de calcul lancée par firstdo. */
	private Action _action;

	/**
	 * @param doc le document.
	 * @param parent la fenêtre parente des messages.
	 * @param caCompute le cas calculé, ou null pour le créer.
	 * @param caDest le cas de la banque qui reçoit les résultats, ou null pour le choisir.
	 */
	public CmdCompute(Document doc, Window parent, CaseAnalysis caCompute, CaseAnalysis caDest)
	{
		super(doc);
		_parent = parent;
		_caCompute = caCompute;
		_caDest = caDest;
		_cmds = new CmdArray(doc);
	}

	/**
	 * @param doc le document.
	 * @param parent la fenêtre parente des messages.
	 * @param caDest le cas de la banque qui reçoit les résultats.
	 */
	public CmdCompute(Document doc, Window parent, CaseAnalysis caDest)
	{
		this(doc, parent, null, caDest);
	}

	/**
	 * Calcul avec les options du document, rangé selon les options de l'application.
	 *
	 * @param doc le document.
	 * @param parent la fenêtre parente des messages.
	 */
	public CmdCompute(Document doc, Window parent)
	{
		this(doc, parent, null, null);
	}

	/**
	 * @param doc le document.
	 * @param caDest le cas de la banque qui reçoit les résultats.
	 */
	public CmdCompute(Document doc, CaseAnalysis caDest)
	{
		this(doc, (doc == null) ? null : doc.getAppl().getFrame(), null, caDest);
	}

	/**
	 * @return l'identifiant du moteur de calcul.
	 */
	protected abstract String getEngineID();

	// ------------------------------------------------------------------------------------------
	// Paramètres
	// ------------------------------------------------------------------------------------------

	/**
	 * @param update false pour garder les paramètres du cas calculé au lieu d'y copier les options du document.
	 */
	public void setUpdateOptionsFromDoc(boolean update)
	{
		_updateOptionsFromDoc = update;
	}

	/**
	 * @param condToStart false pour retenir le départ du calcul jusqu'à ce qu'on le libère.
	 */
	public void setCondToStart(boolean condToStart)
	{
		_condToStart = condToStart;
		if (_action instanceof ActionWithConditionToStart)
			((ActionWithConditionToStart) _action).setCondToStart(condToStart);
	}

	/**
	 * @param blocking true pour que firstdo attende la fin du calcul.
	 */
	public void setBlocking(boolean blocking)
	{
		_blocking = blocking;
	}

	/**
	 * @param displayError false pour que les erreurs soient seulement journalisées, sans boite de dialogue.
	 */
	public void setDisplayError(boolean displayError)
	{
		_displayError = displayError;
	}

	/**
	 * @param caCompute le cas à calculer.
	 */
	public void setCACompute(CaseAnalysis caCompute)
	{
		_caCompute = caCompute;
	}

	/**
	 * @return le cas calculé.
	 */
	public CaseAnalysis getCACompute()
	{
		return _caCompute;
	}

	// ------------------------------------------------------------------------------------------
	// Exécution
	// ------------------------------------------------------------------------------------------

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		// The command stays without effect until an action is really launched. Every early return
		// below keeps that state.
		withoutEffect = true;
		EngineManager engine = ComputeManager.getEngine(getEngineID());
		if (engine == null)
		{
			showError(ResCvt.getString("GLOBAL_ERROR") + " : " + getEngineID());
			return;
		}
		if (!prepareCases(engine))
			return;
		if (!verify())
		{
			// A bank case created by prepareCases is taken back. The list is emptied so it holds
			// no undone command.
			_cmds.undo();
			_cmds.clear();
			return;
		}

		ComputeManager computeManager = _doc.getAppl().getComputeManager();
		_action = createAction(_doc, computeManager, _parent, _caCompute, _caDest);
		if (_action == null)
		{
			_cmds.undo();
			_cmds.clear();
			return;
		}
		// From here the command has an effect, even if the computation later fails in the
		// background.
		withoutEffect = false;
		if (_action instanceof ActionWithConditionToStart)
			((ActionWithConditionToStart) _action).setCondToStart(_condToStart);
		if (_blocking)
		{
			boolean resultOK = ComputeManager.launchActionAndWait(_doc, _action);
			// A failed computation is not run again by redo.
			if (!resultOK && _cmds.sizeOfCmds() == 0)
				withoutEffect = true;
		}
		else
		{
			// Without blocking, the action is queued and firstdo returns at once. The save command
			// reaches _cmds later through addCommandUndo.
			computeManager.addAction(_doc, _action);
		}
	}

	/**
	 * Choisit le cas de destination et prépare le cas calculé.
	 *
	 * @return false si aucun cas ne peut recevoir les résultats.
	 */
	protected boolean prepareCases(EngineManager engine)
	{
		boolean caComputeCreated = false;
		if (_caDest == null)
		{
			ResultBank bank = _doc.getResultBank();
			ComputeManager computeManager = _doc.getAppl().getComputeManager();
			// The destination is chosen in order: the bank's default case for this engine if the
			// option is on, then a new case, then the bank's default case without an engine.
			if (computeManager.getUseDefaultBank() && bank != null)
				_caDest = bank.getDefaultCaseAnalysis(getEngineID());
			if (_caDest == null && bank != null)
			{
				CmdCreateNewCAInBank cmdNewCA = new CmdCreateNewCAInBank(_doc, getEngineID());
				cmdNewCA.firstdo();
				// A creation without effect is not kept, and the next choice is tried.
				if (!cmdNewCA.noEffect())
				{
					_cmds.add(cmdNewCA);
					_caDest = cmdNewCA.getCaseAnalysis();
				}
			}
			if (_caDest == null && bank != null)
				_caDest = bank.getDefaultCaseAnalysis();
			// With no bank, or no case found, nothing can receive the results, so nothing is
			// prepared.
			if (_caDest == null)
			{
				showError(ResCvt.getString("GLOBAL_ERROR"));
				return false;
			}
		}
		if (_caCompute == null)
		{
			_caCompute = engine.createEmptyCaseAnalysis(CaseAnalysis.COMPUTE);
			// A created case takes the name of its destination.
			_caCompute.setName(_caDest.getName());
			caComputeCreated = true;
		}
		// Document options come first. Otherwise only a case created here takes the destination's
		// parameters, and never when it is the destination itself. A case given by the caller
		// keeps its own.
		if (_updateOptionsFromDoc)
			_caCompute.getParams().copy(_doc.getDocOptions(), true);
		else if (caComputeCreated && _caDest != _caCompute)
			_caCompute.getParams().copy(_caDest.getParams(), true);
		return true;
	}

	/**
	 * Vérifie le document avec les paramètres du calcul (erreurs du modèle, limites de la version). Les
	 * avertissements sont montrés et l'utilisateur peut renoncer.
	 *
	 * @return true si le calcul peut être lancé.
	 */
	protected boolean verify()
	{
		GRIFMessages msgs = new GRIFMessages();
		// verify is false on warnings too (as in Command.verifyDoc): only errors, a forbidden
		// computation (the demo limits) or the user stop it
		boolean ok = _doc.verify(false, _caCompute.getParams(), msgs);
		boolean forbidden = _doc.isComputationForbiden(msgs);
		// With no message, the result of verify and the forbidden flag decide alone.
		if (msgs.isEmpty())
			return ok && !forbidden;
		if (!_displayError)
		{
			Loggeur.log(Loggeur.WARNING, msgs.getMessages());
			// Without a dialog, warnings alone do not stop the computation. Only errors or a
			// forbidden computation do.
			return !forbidden && !msgs.containsErrors();
		}
		int result = GRIFMessagesBox.showMessages(_parent, msgs, ResCvt.getString("GLOBAL_ERROR"));
		// Errors and a forbidden computation stop the computation whatever the box returns.
		return !forbidden && !msgs.containsErrors() && result != -1;
	}

	// ------------------------------------------------------------------------------------------
	// Construction des actions
	// ------------------------------------------------------------------------------------------

	/**
	 * Construit l'action complète du calcul : calcul, lecture des résultats, sauvegarde dans la banque, avec
	 * l'afficheur des résultats.
	 *
	 * @return l'action, ou null si elle ne peut pas être construite (l'erreur a été signalée).
	 */
	protected Action createAction(Document doc, ComputeManager computeManager, Component parentComponent,
			CaseAnalysis caCompute, CaseAnalysis caDest)
	{
		Action actionCompute = createActionCompute(doc, computeManager, caCompute, caDest);
		// Without the compute action, neither parsing nor saving is built.
		if (actionCompute == null)
			return null;
		Action actionParse = createActionParse(doc, computeManager, caCompute, caDest);
		Action actionSave = createActionSave(doc, computeManager, parentComponent, caCompute, caDest);

		ActionContainerSeriesWithResultDisplayer series = createActionContainer(actionCompute.getActionName());
		// The series runs in the order added: compute, then read the results, then save them to
		// the bank.
		series.addAction(actionCompute);
		series.addAction(actionParse);
		series.addAction(actionSave);
		ResultDisplayer displayer = getResultDisplayer(doc, caCompute, caDest);
		// A null displayer leaves the series without one, so nothing is shown at the end.
		if (displayer != null)
			series.setResultDisplayer(displayer);
		return series;
	}

	/**
	 * @return l'action qui lance le moteur, ou null en cas d'erreur (signalée).
	 */
	protected final Action createActionCompute(Document doc, ComputeManager computeManager, CaseAnalysis caCompute,
			CaseAnalysis caDest)
	{
		return computeManager.createActionCompute(doc, computeManager, caCompute, caDest, this);
	}

	/**
	 * @return l'action qui lit les résultats du moteur.
	 */
	protected final Action createActionParse(Document doc, ComputeManager computeManager, CaseAnalysis caCompute,
			CaseAnalysis caDest)
	{
		EngineComputeHelper helper = doc.getLogicalManager().getComputeHelper();
		return computeManager.createActionParse(caCompute, helper, this);
	}

	/**
	 * @return l'action qui range les résultats dans le cas de destination ; la commande de sauvegarde est
	 *         gardée par cette commande.
	 */
	protected final Action createActionSave(Document doc, ComputeManager computeManager, Component parentComponent,
			CaseAnalysis caCompute, CaseAnalysis caDest)
	{
		// This command is passed twice: once to receive errors, once to receive the save command.
		return computeManager.createActionSave(doc, parentComponent, caCompute, caDest, this, this);
	}

	/**
	 * @param name le nom de la série.
	 * @return une série d'actions vide, qui peut porter un afficheur de résultats.
	 */
	protected final ActionContainerSeriesWithResultDisplayer createActionContainer(String name)
	{
		return new ActionContainerSeriesWithResultDisplayer(name);
	}

	/**
	 * @return l'afficheur des résultats à la fin du calcul, ou null pour ne rien afficher.
	 */
	protected ResultDisplayer getResultDisplayer(Document doc, CaseAnalysis caCompute, CaseAnalysis caDest)
	{
		return new DefaultResultDisplayer(doc, caCompute, caDest);
	}

	// ------------------------------------------------------------------------------------------
	// Erreurs et commandes des actions
	// ------------------------------------------------------------------------------------------

	/**
	 * Erreur d'une action du calcul : journalisée, et affichée sauf si {@link #setDisplayError(boolean)} l'interdit.
	 */
	@Override
	public void addException(Exception e)
	{
		Loggeur.log(e);
		// The exception is always logged. showError logs the message again, or shows it.
		showError(e.getMessage());
	}

	private void showError(final String message)
	{
		if (!_displayError)
		{
			Loggeur.log(Loggeur.WARNING, message);
			return;
		}
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				CvtOptionPane.showMessageDialog(_parent, message);
			}
		};
		// Actions may report from another thread. The dialog is always shown on the event dispatch
		// thread.
		if (EventQueue.isDispatchThread())
			r.run();
		else
			EventQueue.invokeLater(r);
	}

	/**
	 * Commande faite par une action du calcul (sauvegarde des résultats) : elle est défaite et refaite avec cette
	 * commande. Si cette commande a déjà été annulée, la commande va dans l'historique du document.
	 */
	@Override
	public void addCommandUndo(Command cmd)
	{
		// Once this command is undone, a command that arrives late cannot join it. It goes to the
		// document history instead.
		if (_cmds._undoActif)
			_doc.addCommandUndo(cmd);
		else
			_cmds.add(cmd);
	}

	@Override
	public void undo()
	{
		// Undo covers both the created bank case and the saved results that reached _cmds.
		_cmds.undo();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
	}
}
