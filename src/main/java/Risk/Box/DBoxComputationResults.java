/*
 * Builds the results dialog for a computed risk case analysis. It shows two LOPA result panels,
 * one for current risk and one for revised risk, and an optional matrix panel, each in its own tab
 * and each registered for export. createTabPanels does nothing when there is no last computation.
 * Otherwise it builds the results model before creating the panels, reads the stored requirement
 * actions, applies default requirements and then sizes the columns. onClosing saves the actions
 * again. The Excel export writes the four LOPA tables before the inherited sheets.
 */
package Risk.Box;

import Bool.Computation.Ihm.BoolBoxComputationResults;

import Computation.Ihm.ResultsExporterXLSX;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.DataManager;

import ETree.Res.ResETree;

import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DRequirementsDefineUtils;
import Risk.Doc.DLogLopaSimplBarStudy;
import Risk.Res.ResRisk;
import Risk.Tables.DModelTableSilAchievment;
import Risk.Tables.DModelTableSilAchievment2;
import Risk.Tables.DModelTableSilAssignement;
import Risk.Tables.DModelTableSilAssignement2;
import Risk.Utils.DLopaBuilder;

import Util.Exception.GrifUIException;
import Util.Export.Excel.XlsWriter;
import Util.Export.TableWriter;
import Util.Logging.Loggeur;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JTabbedPane;

public class DBoxComputationResults extends BoolBoxComputationResults {
	/**
	 * Both panels are set only by createTabPanels and stay null when no computation exists, which
	 * exportTables checks before writing.
	 */
	private DPanelResultsLopa _paneSILAssignment;
	private DPanelResultsLopa _paneSILAchievment;

	public DBoxComputationResults (Window parent, Document doc, CaseAnalysisRisk ca) {
		super (parent, doc, ca);
		setDefaultCloseOperation (DISPOSE_ON_CLOSE);
		setPreferredSize (new Dimension (1000, 600));
	}

	/**
	 * Delegates to the inherited doCreate, which is expected to build the window contents,
	 * including the tabs from createTabPanels.
	 */
	public void initWindow () {doCreate ();}

	/**
	 * The cast assumes the analysis passed to the constructor is a CaseAnalysisRisk.
	 */
	@Override
	protected CaseAnalysisRisk getCA () {return (CaseAnalysisRisk) _ca;}
	@Override
	protected void addActionsToMenuFile (JMenu menuFile) throws GrifUIException {
		// Adds the Excel export entry, looked up by the key that setActions registers, ahead of
		// the inherited File menu actions.
		_actionMap.addActionTo ("exportResults", menuFile);
		super.addActionsToMenuFile (menuFile);
	}
	@Override
	protected void setActions () {
		super.setActions ();
		// The action stops without a message when isExportAllowed returns false; otherwise
		// ResultsExporterXLSX gets this dialog as the source of the tables to write.
		_actionMap.addAction ("exportResults", new GrifAbstractAction ("DLG_CASEANALYSIS_EXPORT_RESULTS_EXCEL") {
			public void actionPerformed (ActionEvent e) {
				if (!isExportAllowed ())
					return;
				ResultsExporterXLSX cmd = new ResultsExporterXLSX (DBoxComputationResults.this);
				cmd.export ();
			}
		});
	}

	@Override
	public JTabbedPane createTabPanels (boolean register) {
		_tabbedPane = new JTabbedPane ();

		// Initialisation
		CaseAnalysisRisk bddca = getCA ();
		// Without a last computation the tab pane is returned empty and the panel fields keep
		// their previous values.
		if (bddca.getLastComputing () == null) return _tabbedPane;
		Document currentDoc = _doc;
		Document caDoc = bddca.getComputedDoc ();
		assert (caDoc != null);
		// The register flag lets a caller rebuild the tabs without registering this dialog with
		// the computed document again.
		if (register) caDoc.registerNonModal (this);
		DataManager caMng = caDoc.getLogicalManager ();

		// Construire le modele
        DLopaBuilder.buildModelForResults (caMng);

		// The panels are created after DLopaBuilder has built the model on the computed document's
		// manager, so their table models read a prepared model.
		_paneSILAssignment = createPanelSILAssignment (caDoc);
		_paneSILAchievment = createPanelSILAchievment (caDoc);
		if (createPanelMatrice ()) {
			_panelMatrice = new DPanelResultsMatrice (currentDoc, bddca, caDoc);
			_panelMatrice.doCreate ();
		}

		_tabbedPane.addTab (ResRisk.getString ("DLG_RESULT_CURRENT_RISK"), _paneSILAssignment);
		// Tooltip indices 0 and 1 rely on these two tabs being added first; inserting a tab before
		// them would attach the tooltips to the wrong tabs.
		_tabbedPane.setToolTipTextAt (0, ResRisk.getString ("DLG_RESULT_CURRENT_RISK_INFO"));
		_tabbedPane.addTab (ResRisk.getString("DLG_RESULT_REVISED_RISK"), _paneSILAchievment);
		_tabbedPane.setToolTipTextAt (1, ResRisk.getString ("DLG_RESULT_REVISED_RISK_INFO"));
		if (createPanelMatrice ())
			_tabbedPane.addTab (ResETree.getString ("DLG_RESULT_MATRICES"), _panelMatrice);
		registerPaneForExport (_paneSILAssignment);
		registerPaneForExport (_paneSILAchievment);
		if (createPanelMatrice ()) registerPaneForExport (_panelMatrice);

		// A failure here is only logged, so the tabs are still returned with whatever values
		// readAction managed to load.
		try {
			// Initialisation action
			DRequirementsDefineUtils.readAction (bddca);
		} catch (Exception e) {
			// echec silencieux
			Loggeur.log (e);
		}

		// Runs after readAction on every DLogLopaSimplBarStudy of the computed document; the
		// columns are adjusted last so they fit the filled tables.
		initDefaultValues (bddca);
		_paneSILAssignment.adjustColumns ();
		_paneSILAchievment.adjustColumns ();
		return _tabbedPane;
	}

	@Override
	protected void onClosing () {
		// data
		CaseAnalysisRisk bddca = getCA ();
		// Saving is skipped when there is no computation, which mirrors the early return in
		// createTabPanels; an IOException is logged and the close still goes ahead.
		if (bddca.getLastComputing () != null) {
			try {
				// sauvegarde
				DRequirementsDefineUtils.saveAction (bddca);
			} catch (IOException e) {
				Loggeur.log (e);
			}
		}
		super.onClosing ();
	}

    @Override
    final public void export (XlsWriter writer) throws Exception {
        // The four LOPA tables come first in the workbook, followed by the sheets from the
        // inherited export.
        exportTables (writer);
        super.export (writer);
    }

    private void exportTables (TableWriter writer) throws Exception {
        // Writes nothing unless both panels and all four of their tables exist, for example after
        // a dialog opened with no computation.
        if (_paneSILAssignment == null || _paneSILAchievment == null ||
            _paneSILAssignment.getTableER () == null || _paneSILAssignment.getTableBarStudy () == null ||
            _paneSILAchievment.getTableER () == null || _paneSILAchievment.getTableBarStudy () == null) return;
        writer.writeTable (ResRisk.getString ("DLG_RESULT_CURRENT_RISK") + " - " + ResRisk.getString ("GLOBAL_RISK_STATE"), _paneSILAssignment.getTableER (), false);
		writer.writeTable (ResRisk.getString ("DLG_RESULT_CURRENT_RISK") + " - " + ResETree.getString ("GLOBAL_BARRIER"), _paneSILAssignment.getTableBarStudy (), false);
		writer.writeTable (ResRisk.getString ("DLG_RESULT_REVISED_RISK_INFO") + " - " + ResRisk.getString ("GLOBAL_RISK_STATE"), _paneSILAchievment.getTableER (), false);
		writer.writeTable (ResRisk.getString("DLG_RESULT_REVISED_RISK_INFO") + " - " + ResETree.getString ("GLOBAL_BARRIER"), _paneSILAchievment.getTableBarStudy (), false);
    }

	// SIL Assignment - Current Risk

	private DPanelResultsLopa createPanelSILAssignment (Document caDoc) {
		return new DPanelResultsLopa (caDoc, new DModelTableSilAssignement (Appl.getAppl (), getCA ()), new DModelTableSilAssignement2 (Appl.getAppl (), getCA ()));
	}
	// SIL Achievment - Revised Risk

	private DPanelResultsLopa createPanelSILAchievment (Document caDoc) {
		return new DPanelResultsLopa (caDoc, new DModelTableSilAchievment (Appl.getAppl (), getCA ()), new DModelTableSilAchievment2 (Appl.getAppl (), getCA ()));
	}

	/**
	 * Initialiser les valeurs avec les valeurs par defaut.
	 */
	public static void initDefaultValues (CaseAnalysisRisk bddca) {
		// The assert only runs when assertions are enabled; with no computed document, the next
		// line would fail instead.
		Document doc = bddca.getComputedDoc ();
		assert (doc != null);
		DataManager caMng = doc.getLogicalManager ();
        // 307 : objets DLogLopaSimplBarStudy
        Iterator it = caMng.iterator (307);
		while (it.hasNext ()) {
			DLogLopaSimplBarStudy lopa = (DLogLopaSimplBarStudy) it.next ();
			lopa.initWithDefaultRequirement (doc, bddca);
		}
	}
}
