package Petro.Export;

import Cvt.Appl;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.Logical;

import Petri12.QDoc;

import Petro.Doc.PetroDoc;
import Petro.OAppl;

import Util.Action.ActionWithConditionToStart;
import Util.Action.ActionWithProgress;
import Util.Action.ActionWithRessource;
import Util.Action.ProgressDisplayer;
import Util.Action.StoppableThread;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Time.DurationCounter;

/**
 * Execution décorée de la conversion en Moca par l'utilisation
 * directe de l'API.
 */
public class OExportPetri12Action
	extends StoppableThread
	implements ActionWithProgress, ActionWithRessource, ActionWithConditionToStart {

	private PetroDoc    _petroDoc;
	/**
	 * Résultat de la conversion
	 */
	private QDoc        _qDoc;
	private boolean     _toPetriFile, _simulMode;
	private DurationCounter _chrono;
	/**
	 * Logical sélectionné : exportation Moca restreinte à cet élément.
	 * Si ce champ est nul : tous les modèles seront exportés.
	 */
	private Logical      _selectedLogical;
	
	/**
	 * Contructeur
	 * @param doc document
	 * @param toPetriFile si vrai, alors exportation vers les fichiers Petri
	 * @param simulMode si vrai, alors mode simulation
	 * @param chrono compteur de temps 
	 */
	public OExportPetri12Action(PetroDoc doc, boolean toPetriFile, boolean simulMode, DurationCounter chrono) {
		super("Export petri12");
		_petroDoc       = doc;
		_qDoc           = null; // à générer par l'export
		_toPetriFile    = toPetriFile;
		_simulMode      = simulMode;
		// A missing chrono is replaced by a new counter, so the finally block in run() can always
		// stop it.
		_chrono         = chrono != null ? chrono : new DurationCounter();
	}
	
	public OExportPetri12Action(PetroDoc doc, boolean toPetriFile, boolean simulMode, DurationCounter chrono, Logical selected) {
		this(doc,  toPetriFile,  simulMode,  chrono);
		// The shorter constructor leaves this null, which means every model is exported.
		_selectedLogical =  selected;
	}

	public boolean isVisible() {
		return true;
	}

	/**
	 * Nombre de threads nécessaires
	 * @return nombre de threads nécessaire (= 1)
	 */
	public int getNbCPURequired() {
		return 1;
	}

	public QDoc getQDoc() {
		return _qDoc;
	}
 
	// Vue de progression de la tâche 
    private ProgressDisplayer _progressDisplayer;    
    public void setProgressDisplayer(ProgressDisplayer displayer) {
        _progressDisplayer = displayer;
    }
    
    /** Condition de démarrage de la tâche */
    private boolean _condToStart = true;
    public void setCondToStart(boolean start) { _condToStart = start; }
	@Override
	public final synchronized boolean conditionToStart() {
		return _condToStart;
	}

	/** Indicateur de réussite/échec de l'action en fonction du cycle de vie */
    private boolean _resultOK = false;

	public void run() {
		OExportPetri12 exp = ((OAppl)Appl.getAppl()).
				createPetri12Exporter(_petroDoc, _toPetriFile, _simulMode, false);
		exp.setChrono(_chrono);
		exp.setSelectedLogical(_selectedLogical);
		try {
			exp.run(_progressDisplayer);
			// _qDoc is set only when the export completes. After an error or an interruption,
			// getQDoc() keeps returning null.
			_qDoc = exp.getQDoc();
	        _resultOK = true;
		} 
		catch (GrifException de) {
			GRIFMessages msgs = new GRIFMessages();
			msgs.addException(de);
			GRIFMessagesBox.showMessages(Appl.getAppl().getFrame(), msgs, (String)null, null);
	        _resultOK = false;
		} catch (InterruptedException ie) {
	        _resultOK = false;
		}
		finally {
			// Runs on every outcome, including unchecked exceptions, so the counter never keeps
			// running after the thread ends.
			_chrono.stop();
		}
	}
	
	@Override
	public boolean isResultOK() {
		return _resultOK;
	}
}
