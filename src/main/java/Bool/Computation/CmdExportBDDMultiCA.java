package Bool.Computation;

import Bool.Computation.Ihm.Analysis3DTableModel;
import Bool.Res.ResAralia;

import Computation.Batch.DefaultModelModifier;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.CmdExportCA;

import Cvt.Arbo.CvtTreeNode;
import Cvt.Document;

import Util.Bean.CvtFloat;
import Util.Export.TableWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Exports one sheet per probability/frequency type, comparing one target across several cases
 * together with their batch parameters.
 */
public class CmdExportBDDMultiCA extends CmdExportCA
{

	private List<CvtTreeNode> _bankNode;
	private CATarget _caTarget;

	public CmdExportBDDMultiCA(Document doc, List<CaseAnalysis> cas, TableWriter writer,List<CvtTreeNode> bankNode, CATarget caTarget)
	{
		super(doc,cas,writer);
		this._caTarget = caTarget;
		this._bankNode = bankNode;
	}
		
	@Override
	protected void createWorkSheets(TableWriter writer) throws Exception
	{
		/*
		 * probabilités et fréquence
		 */
		for ( BDDComputeTypes computeType : BDDDefaultCaseAnalysis.PR_FREQ_TYPES ) {
			createSynthWorkSheet(writer,_bankNode, _caTarget, computeType);
		}

	}
	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createResults(CATarget selectedTarget,BDDComputeTypes computeType, 
			Collection<BDDCAResult<CAPoint>> rslt, CaseAnalysis nodeCa, 
			Collection<BDDCAResult<CAPoint>> results,
			Map<String, List<CvtFloat>> parameters)
	{
		//get the corresponding result for the selected target and the type of compute
		for (BDDCAResult res: rslt)
		{
			CATarget tg = res.getTarget();
			// Only results for the selected target and the requested compute type are kept.
			if (tg.equals(selectedTarget) && res.getComputeType().equals(computeType))
				results.add(res);		
		}
		if (nodeCa==null)
			return;
		//if there's no batch parameters
		if (nodeCa.getParams()==null || nodeCa.getParams().getModelModifier() ==null||nodeCa.getParams().getModelModifier().getModifiers() ==null)
			return;
		
		Collection<DefaultModelModifier>  params = nodeCa.getParams().getModelModifier().getModifiers();
		for (DefaultModelModifier model : params)
		{
			// Values are grouped by the modified logical's key, one entry per case that modifies
			// it, so a list can be shorter than the number of cases.
			String paramName = (String) model.getCommand().getLogical().getKey();
			List<CvtFloat> values = parameters.get(paramName);
			if (values==null)
				values = new ArrayList<CvtFloat>();
			
			// The new property is assumed to be a CvtFloat; any other value type throws here.
			values.add((CvtFloat)model.getCommand().getNewProperty());
			parameters.put(paramName, values);
		}
		
		
	}

	
	/**
	 * create a workSheet that contains in the first n rows the parameters of each case and in two columns their name 
	 * and in the n+1 the different probability or frequency result of each case for the different target chosed 
	 * @param writer
	 * @param bankNode : arbo with all the selected cases
	 * @param selectedTarget : the target whose results are exported
	 * @param computeType : the selected OCC or frequency
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void createSynthWorkSheet(TableWriter writer, List<CvtTreeNode> bankNode, CATarget selectedTarget, BDDComputeTypes computeType) throws Exception
	{
		List<BDDCAResult<CAPoint>> results = new ArrayList<BDDCAResult<CAPoint>>();
		// Insertion order keeps parameter rows in the order they were first met.
		Map<String, List<CvtFloat>> batchParameters = new LinkedHashMap<String, List<CvtFloat>>();
		List<String> resultsNames = new ArrayList<String>();
		//get the different assets nodeCas and for each of them get the corresponding result for the selected target and the type of compute in the list
		for (CvtTreeNode node: bankNode)
		{
     		CaseAnalysis nodeCa = (CaseAnalysis) node;
     		Collection<BDDCAResult<CAPoint>>bddResults =null;
			// Every node in the bank list must be a BDDDefaultCaseAnalysis, or the cast fails.
			BDDDefaultCaseAnalysis bddCa = (BDDDefaultCaseAnalysis)nodeCa;
			bddResults = bddCa.getCAResults(computeType);
			//get the results
			createResults(selectedTarget, computeType, bddResults,nodeCa, results,batchParameters);
			// One name per case, even when it gave no matching result, so names and results may
			// not line up one to one.
			resultsNames.add(nodeCa.getName());
		}
		//create the title
		String title = selectedTarget.getTargetName() +" - " + computeType.getFunctionName() + " " + ResAralia.getString("DLG_RESULT_PROBA_SYNTHESIS");
		writer.writeTable(title, new Analysis3DTableModel(results,batchParameters, resultsNames), false);
	}

}
