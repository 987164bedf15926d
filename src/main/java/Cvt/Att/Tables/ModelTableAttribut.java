package Cvt.Att.Tables;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.ModelTableLogWithDelegates;

/** Table modèle pour les attributs.
 */
public class ModelTableAttribut extends ModelTableLogWithDelegates {
	
	/** Constructeur.
	 * @param appl	lien vers l'application.
	 */
	public ModelTableAttribut(Appl appl){
		super(appl,108);
	}
	
	@Override
	protected void addDelegates() {
		// The name given here is the key that getDefaultColSorted uses to find the delegate.
		addDelegate("BasicTableModel", 
				new ModelTableLogBasic(this,ModelTableLogBasic.PageColCfg.NO_PAGE));
		addDelegate(new ModelTableAttributDelegate(this));
	}

	/**
	 * @return l'indice sur lequel se trie la table par défaut
	 */
	@Override
	public int getDefaultColSorted() {
		// Sorts by the second column of the basic delegate, counted from where that delegate
		// starts.
		return getDelegateStartingIdx(getDelegate("BasicTableModel"))+1;
	}
}
