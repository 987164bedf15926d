/*
 * Report command for the risk editor: it narrows the report selection box, supplies the DDocExport
 * exporter, and first makes sure the displayed case analysis has results. verifyAndCompute asks
 * the user whether to compute a case that has never been computed, then runs computeAll inside a
 * shared wait box. A refusal, a cancel or a failed computation sets withoutEffect, so the command
 * ends without effect. After computing, computeAll rebuilds the LOPA model and stores defaults and
 * requirements for the computed case.
 */
package Risk.Export.Pdf;

import Bool.Cmd.CmdComputeAlbizia;

import Computation.Case.CaseAnalysis;
import Computation.Case.DefaultCaseAnalysis;
import Computation.ResultDisplayer;

import Cvt.Appl;
import Cvt.Box.BoxWaitCompute;
import Cvt.Cmd.CmdCreateReport;
import Cvt.Document;
import Cvt.Export.Box.BoxSelectPrintDocumentForReport;
import Cvt.Export.Pdf.DocExport;
import Cvt.Res.ResCvt;

import Risk.Box.DBoxComputationResults;
import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DRequirementsDefineUtils;
import Risk.Res.ResRisk;
import Risk.Utils.DLopaBuilder;

import Util.Action.ActionAdapter;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Commande d'export dans l'éditeur
 *
 */
public class DCmdReport extends CmdCreateReport {
	/**
	 * Constructeur
	 * @param doc
	 */
	public DCmdReport (final Document doc) {
		super(doc,false);
	}
	
	@Override
	protected DocExport createDocExporter(){
		return new DDocExport();
	}
	
	@Override
	protected BoxSelectPrintDocumentForReport getBox() {
		final Appl appl = _doc.getAppl();
		// Only the tabs that are not removed below stay visible in the selection box.
		return new BoxSelectPrintDocumentForReport(appl.getCurrentModal(),12) {
			@Override
			protected void removePanes() {
				_tabbedPanes.remove(_pagesPanel);
				_tabbedPanes.remove(_datasPanel);
				_tabbedPanes.remove(_casesPanel);
				_tabbedPanes.remove(_filesPanel);
			}				
		};
	}
	
	@Override
	protected void verifyAndCompute(){
		// With no result bank or no displayed case there is nothing to report, so the command is
		// flagged as having no effect.
		final DefaultCaseAnalysis ca = _doc.getResultBank() == null ? null : (DefaultCaseAnalysis)_doc.getResultBank().getDisplayedCase();
		if (ca==null){ withoutEffect = true; return;}
		
		//Faut-il recalculer ?
		if (ca.getLastComputing()==null){
			int res = CvtOptionPane.showConfirmDialog(getView(), ResRisk.getString("EXPORT_REPORT_ASK_RECALCULATION"),  ResCvt.getString("GLOBAL_INFORMATION"), JOptionPane.YES_NO_OPTION);
			if (res!=JOptionPane.YES_OPTION){ withoutEffect =true; return;}
			
			BoxWaitCompute boxWait = getBoxWaitCompute();
			boxWait.setAction(new ActionAdapter("compute"){
				protected boolean doAction(){ return computeAll(ca); }
			});
			
			// The box is disposed on both the cancel and the success path, and a false DoModal
			// result also marks the command as without effect.
			if (!boxWait.DoModal()) {
				boxWait.dispose();
				withoutEffect = true;
				return;
			}
			boxWait.dispose();
		}
	}
	
	/**
	 * Lance les calculs
	 * @param ca Cas à calculer
	 * @return S'est bien déroulé
	 */
	protected boolean computeAll(final DefaultCaseAnalysis ca){
		final CmdComputeAlbizia cmd = new CmdComputeAlbizia(_doc,_doc.getAppl().getFrame(), ca){
			// On utilise celui par défaut !
			protected ResultDisplayer getResultDisplayer(Document doc, CaseAnalysis caComputed,  CaseAnalysis resultCa){
				return null;
			}
		};
		// Blocking is set before firstdo, and noEffect is checked afterwards so that a computation
		// that did nothing stops here with false.
		cmd.setBlocking(true);
		
		cmd.firstdo();
		if (cmd.noEffect ()) {withoutEffect=true;return false;}
		// Failures while building the LOPA model or saving defaults and requirements are only
		// logged at SEVERE level, and the command is still added to undo and true returned.
		try{ 
			DLopaBuilder.buildModelForResults(ca.getComputedDoc().getLogicalManager()); 
			DBoxComputationResults.initDefaultValues(((CaseAnalysisRisk)ca));
			DRequirementsDefineUtils.saveAction((CaseAnalysisRisk)ca);
		}
		catch(Exception error){
			Loggeur.log(Level.SEVERE, error);
		}
		_doc.addCommandUndo (cmd); 
		return true;
	}

	
  /** Boite d'attente */
  private static BoxWaitCompute __boxWaitCompute = null;
  /** Code */
  protected static int __codeRefreshBoxWaitCompute = -1;
  /**
   * @return Box pour le calcul
   */
  protected static BoxWaitCompute getBoxWaitCompute(){
    final Appl appl = Appl.getAppl();
    // The wait box is cached statically and is recreated only when the application reports that
    // the stored refresh code is out of date.
    if (appl.needRefresh(__boxWaitCompute, __codeRefreshBoxWaitCompute)){
      __boxWaitCompute = new BoxWaitCompute(appl.getCurrentModal());
      __codeRefreshBoxWaitCompute = appl.getCodeRefresh();
    }
    return __boxWaitCompute;
  }	
}
