package Petri12.Cmd;

import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petri12.Doc.QLogTab;

import Util.Bean.CvtNumber;
import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Commande de déclaration de paramètres d'un indicateur (constant).
 */
public class QCmdTabDefine extends QCmdTabAbstractDefine {
	// Gestion des valeurs d'initialisation des paramètres qui sont
	// synchronisées avec le contenu des formats constants.
	/** Ancienne liste de valeurs d'initialisation pour les paramètres */
	protected List<CvtNumber> _oldInits;
	/** Nouvelle liste de valeurs d'initialisation pour les paramètres */
	protected List<CvtNumber> _newInits;
	/** Faut-il mettre à jour les valeurs d'initialisations des paramètres
	 * lorsque l'on change la déclaration ?
	 */
	protected boolean _updateInitValues;
	
	/**
	 * Constructeur du format. 
	 * @param doc Document support.
	 * @param log Indicateur.
	 * @param newDef nouvelle définition.
	 */
	public QCmdTabDefine(Document doc, QLogTab log, List<FormatLogicals> newDef) {
	    this(doc, log, newDef, true);
	}

	/**
	 * Constructeur sans données membres.
	 * @param doc Document support.
	 */
	public QCmdTabDefine(Document doc) {
		this(doc, (QLogTab)null, new ArrayList<>());
	}

	/**
	 * Constructeur du format. 
	 * @param doc Document support.
	 * @param log Indicateur.
	 * @param newDef nouvelle définition.
	 * @param updateInitValues Faut-il mettre à jour la valeur d'initialisation ?
	 */
	public QCmdTabDefine(Document doc, QLogTab log, List<FormatLogicals> newDef, boolean updateInitValues) {
		super(doc, log, newDef);
		_updateInitValues = updateInitValues;
	}
	
	/**
	 * Donne une copie.
	 * @return clone.
	 */
	public QCmdTabDefine clone() {
		// The copy keeps the flag but not the init lists, which are computed again on first do.
		return new QCmdTabDefine(_doc, (QLogTab)_log, _newDef, _updateInitValues);
	}
	
	/**
	 * Exécution de la commande la première fois.
	 */
	protected void myFirstDo() {
		super.myFirstDo();
		if (_updateInitValues) {
			// The previous "ArgsInit" list is kept here so undoProperties can put it back later.
			_oldInits = (List<CvtNumber>) _log.getProperty("ArgsInit");
			GRIFMessages msgs = new GRIFMessages();
			// New init values are computed from the new definition; problems are reported in msgs
			// rather than thrown.
			_newInits = ((QLogTab)_log).createNewInitValueList(_newDef, _doc.getLogicalManager().getEvaluateHelper(), msgs);
			GRIFMessagesBox.showMessages(getView(), msgs);
			// Messages are shown first. On any error, the internal commands already run by
			// super.myFirstDo are undone and the command is marked without effect.
			if (msgs.containsErrors()) {
				_internalsCmds.undo();
				withoutEffect = true;
				return;
			}
		}
	}

    protected void undoProperties() {
        super.undoProperties();
        if (_updateInitValues) {
            // Guarded by the flag: otherwise _oldInits is null and would overwrite "ArgsInit".
            _log.setProperty("ArgsInit", _oldInits);
        }
    }

    protected void redoProperties() {
        super.redoProperties();
        if (_updateInitValues) {
            _log.setProperty("ArgsInit", _newInits);
        }
    }

	//--------------------------------------------------------------------------
	// GESTION DE L'AFFICHAGE
	//--------------------------------------------------------------------------	

	/**
	 * Rafraichissement de l'affichage.
	 */
	protected void refresh() {
		_doc.getAppl().displayLogical(_log, false, true, false, false);
		updateAllView();
		super.refresh();
	}

	public String getXMLID() {
		return "Petri12.Cmd.QCmdTabDefine";
	}

}
