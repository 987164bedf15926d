/*
 * Exports Moca results for a list of case analyses through a table writer, one worksheet per
 * result table. createWorkSheets asks for the sheets in a fixed order: one statistics sheet per
 * STAT compute type, then the HST, fixed-step, equi, defined and chrono tables. Each sheet casts
 * every case analysis to MocaCaseAnalysisForVars, asks it for a table with a null first argument,
 * and writes the model obtained for the first case analysis in the list.
 */
package Moca.Computation;

import Computation.Case.CAResult;
import Computation.Case.CaseAnalysis;
import Computation.CmdExportCA;
import Computation.Ihm.TargetTypePointTableModel;

import Cvt.Document;

import Moca.ResMoca;

import Util.Export.TableWriter;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.table.TableModel;

/**
 * Command d'exportation des resultats Moca
 */
public class CmdExportMocaCA extends CmdExportCA
{
    /**
     * Constructeur
     *
     * @param doc
     * @param cas
     * @param writer writer to write vectors/matrices
     */
    public CmdExportMocaCA(Document doc, List<CaseAnalysis> cas, TableWriter writer)
    {
        super(doc, cas, writer);
    }

    /**
     * The sheets are requested in this order, so the writer receives them in this order.
     */
    @Override
    protected void createWorkSheets(TableWriter writer) throws Exception
    {
    	// defines all standard workshets
        createWorkSheetFullES(writer);
    	createWorkSheetFullESHST(writer);
    	createWorkSheetFullHSTFixedStep(writer);
        createWorkSheetFullHSTEqui(writer);
        createWorkSheetFullHSTDefined(writer);
        createWorkSheetFullESChro(writer);
    }
    
    /**
     * Every element of _cas must be a MocaCaseAnalysisForVars; any other element raises
     * ClassCastException when collect runs the stream.
     */
    @SuppressWarnings("unchecked")
	private List<MocaCaseAnalysisForVars> getCA()
    {
    	return _cas.stream().map(ca -> (MocaCaseAnalysisForVars)ca).collect(Collectors.toList());
    }
    
    private void createWorkSheetFullES(TableWriter writer) throws Exception
    {
        String title = ResMoca.getString("DLG_ES_ES_TITLE");
        // There is one sheet per STAT compute type, named by the type's code and not by the
        // localized title.
        for (MocaComputeType type : MocaComputeType.getComputeTypes(MocaComputeType.MocaComputeSubType.STAT))
        {
        	List<TableModel> model1 = this.getCA().stream().map((ca) ->
        	{
                // The statistics results come back as a list of CAResult. They are wrapped in a
                // TargetTypePointTableModel built on time points and the case's modified
                // parameters, while the other sheets get ready-made table models from the case.
                List<CAResult> results = ca.getFullESTableModelByMocaComputeType(null, type);
                TargetTypePointTableModel model = new TargetTypePointTableModel(ca, new MocaCAPointTime(), ca.getModifiedParameters());
                model.setResult(results);
                return model;
        	}).collect(Collectors.toList());
        	// write table in one workSheet
        	writer.writeTable(type.getCode(), model1.get(0), false);
        }
    }
    
    private void createWorkSheetFullESHST(TableWriter writer) throws Exception
    {
        String title = ResMoca.getString("DLG_ES_HST_TITLE");
        // This method and the next ones follow the same pattern: a ready table model per case
        // analysis, written under its localized title as the sheet name.
        List<TableModel> model1 = this.getCA().stream().map((ca) ->
        {
            return ca.getFullESHSTTableModel(null);
        }).collect(Collectors.toList());
        // write table in one workSheet
        writer.writeTable(title, model1.get(0), false);
    }
    
    private void createWorkSheetFullHSTFixedStep(TableWriter writer) throws Exception
    {
        String title = ResMoca.getString("DLG_ES_HSTFIX_TITLE");
        List<TableModel> model1 = this.getCA().stream().map((ca) ->
        {
            return ca.getFullHSTFixedStepTableModel(null);
        }).collect(Collectors.toList());
        // write table in one workSheet
        writer.writeTable(title, model1.get(0), false);
    }

    private void createWorkSheetFullHSTEqui(TableWriter writer) throws Exception
    {
        String title = ResMoca.getString("DLG_ES_HSTEQUI_TITLE");
        List<TableModel> model1 = this.getCA().stream().map((ca) ->
        {
            return ca.getFullHSTEquiTableModel(null);
        }).collect(Collectors.toList());
        // write table in one workSheet
        writer.writeTable(title, model1.get(0), false);
    }

    private void createWorkSheetFullHSTDefined(TableWriter writer) throws Exception
    {
        String title = ResMoca.getString("DLG_ES_HSTDEFINED_TITLE");
        List<TableModel> model1 = this.getCA().stream().map((ca) ->
        {
            return ca.getFullHSTDefinedTableModel(null);
        }).collect(Collectors.toList());
        // write table in one workSheet
        writer.writeTable(title, model1.get(0), false);
    }
    
    private void createWorkSheetFullESChro(TableWriter writer) throws Exception
    {
        String title = ResMoca.getString("DLG_ES_CHRO_TITLE");
        List<TableModel> model1 = this.getCA().stream().map((ca) ->
        {
            return ca.getFullESChroTableModel(null);
        }).collect(Collectors.toList());
        // write table in one workSheet
        writer.writeTable(title, model1.get(0), false);
    }
}
