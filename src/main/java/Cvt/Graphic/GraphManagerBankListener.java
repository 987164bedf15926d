package Cvt.Graphic;

import Computation.Bank.BankListenner;
import Computation.Bank.BankNode;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;

import Cvt.Appl;
import Cvt.Courbe.CourbeCA;
import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbeWithCase;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogDynaField;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.View;

import Util.Logging.Loggeur;

import java.util.Iterator;

/**
 * Refreshes graphs, curves and dyna fields of the active document when a case analysis in the bank
 * changes.
 */
public class GraphManagerBankListener implements BankListenner
{
	protected GraphManager _mng;
		
 
	public GraphManagerBankListener(GraphManager mng)
	{
		super();
		_mng = mng;
	}
	


	@Override
	public void addBankNode(BankNode ca, BankNode newParent) {
		changeBankNode(ca) ;
	}

	@Override
	public void removeBankNode(BankNode ca, BankNode oldParent) {
		changeBankNode(ca) ;
	}

	@Override
	public void changeBankNode(BankNode ca) {
		// warning, appli is the active application, but we can't expect that the caseanalyis iss
		//a caseanalyis of the active application and not of an inactive application
		if (_mng.getDocument() != Appl.getAppl().getDocument())
			return; //this is not the active document, no need to update
		
		//only CaseAnalysis changes affect the graphs
		if (!(ca instanceof CaseAnalysis))
			return;
		
		// May be null; the curve loop checks it before use.
		View view = Appl.getAppl().getView();
		
		
		Document doc = _mng.getDocument();
		Mediator mediator = doc.getMediator();
		DataManager mng = doc.getLogicalManager();
		
		// On met a Jour les affichages
		Iterator it = mng.iterator(0);
		while (it.hasNext())
		{
			Logical log = (Logical)it.next();
			ToolGraph tg = mediator.getGraph(log);
			if (tg != null && ! (tg instanceof ToolCourbe)) { // les courbes seront traitées à part
				// Clears the cached results of every non-curve graph, since any of them may depend
				// on the changed case.
				tg.updateRessources(null); // suppression du resultat des fonction affectees par le moteur que l'on change
			}
		
		}
		// courbes
		it = mng.iterator(104);
		while (it.hasNext())
		{
			CourbeControleur logCourbe = (CourbeControleur)it.next();
			ToolCourbe toolCourbe = (ToolCourbe) mediator.getGraph(logCourbe);
			if (toolCourbe == null)
				continue;
			boolean needRefresh = false;
			
			//first clize courbe with change ca
			try {
				// A curve linked to deleted data can throw here; the error is logged and that
				// curve is not refreshed, so the loop moves on.
				for ( CourbeData data : logCourbe.getDatas() ) {
					if (data instanceof CourbeWithCase) {
						CourbeWithCase cadata = (CourbeWithCase) data;
						if (cadata.containsCA((CaseAnalysis)ca)) {
							//we put engine ID of ca to null for courbe results if ca of courbe has changed
							Object[] courbePath = cadata.getResultPath();
							if (courbePath != null) {
								for (Object object : courbePath) {
									if (object instanceof CATarget) {
										((CATarget)object).updateEngineID();
									}
								}
							}
							//two courbe may share the same case, so it's better to refresh the whole courbe
							if (! needRefresh)
								needRefresh = true; //if at least one CA target is changed, we must apply a recalculate command to refresh
						}
					}
				}
			}
			catch (Exception e) {
				needRefresh = false;
				Loggeur.log(Loggeur.SEVERE, "Can't refresh chart "+logCourbe.getProperty("Name")+" probably because it it link to deleted data");
				Loggeur.log(e);
			}
			
			if (view != null)
				View.addClipArea(view, toolCourbe);	
			
			if (needRefresh) {
				logCourbe.fireCourbeDataChanged();
				// Reapplies the document index after the data change, because the curve has been
				// recalculated.
				toolCourbe.setIndiceOption(doc.getDocOptions().getIndice());
		}
		}
	
		// dynafields
		it = doc.getLogicalManager().iterator(103);
		while (it.hasNext())
		{
			LogDynaField dynaField = (LogDynaField) it.next();
			// Only dyna fields using the changed case are cleared. The area is marked before and
			// after the update so that both the old and the new extent get repainted.
			if (dynaField.use((CaseAnalysis)ca)) {
				ToolDynaField toolDyn = (ToolDynaField) mediator.getGraph(dynaField);
				View.addClipArea(view, toolDyn);
				//clize the dynafield
				toolDyn.updateRessources(null);
				View.addClipArea(view, toolDyn);
			}
		}
		
			// the displayed case changed: refresh every view, otherwise only the current one
			if (ca == doc.getResultBank().getDisplayedCase()) {
				// A change to the displayed case can affect every view, so all views are
				// refreshed, not just the current one.
				Appl.getAppl().updateAllView();
			}
			else {
				Appl.getAppl().updateView();
			}
	}



	@Override
	public void changeDefaultDisplayedCase(CaseAnalysis oldDisplayable, CaseAnalysis newDisplayable) {
		
		// May be null; a curve is only marked for repaint when a view exists.
		View view = Appl.getAppl().getView();
				
		Document doc = _mng.getDocument();
		Mediator mediator = doc.getMediator();
		DataManager mng = doc.getLogicalManager();		
		Iterator it;

		// courbes
		it = mng.iterator(104);
		while (it.hasNext())
		{
			CourbeControleur logCourbe = (CourbeControleur)it.next();
			ToolCourbe toolCourbe = (ToolCourbe) mediator.getGraph(logCourbe);
			if (toolCourbe == null)
				continue;
			boolean needRefresh = false;
			
			//first clize courbe with change ca
			for ( CourbeData data : logCourbe.getDatas() ) {
				if (data instanceof CourbeCA) {
					CourbeCA cadata = (CourbeCA) data;
					if (cadata.isLinkedToCaDisplayed()) {
						// Only curve data that follows the displayed case is moved to the new
						// case; data fixed to a given case keeps it.
						cadata.setCA(newDisplayable);
						needRefresh = true; 
					}
				}
			}
			
			if (view != null)
				View.addClipArea(view, toolCourbe);	
			
			if (needRefresh) {
				logCourbe.fireCourbeDataChanged();
				toolCourbe.setIndiceOption(doc.getDocOptions().getIndice());			
			}
		}

		// All views are updated because the displayed case is shared by the whole document.
		Appl.getAppl().updateAllView();
	}					
}
