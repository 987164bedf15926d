/*
 * Builds an automatic batch of cases from the parameter values chosen in an AutoBatchBox, then
 * files them under a new batch directory in the result bank; the inherited firstdo then starts the
 * jobs or only reports the save. In parallel mode case i takes the i-th value of every parameter;
 * otherwise there is one case per combination of values. Each case carries a ModelModifiers
 * holding one command per parameter that sets its "Init" property to the chosen value. The bank
 * additions are executed immediately and recorded in _cmds so undo and redo replay them.
 */
package Computation.Batch;

import Computation.Bank.CmdAddBankObject;
import Computation.Bank.ResultBank;
import Computation.Bank.ResultBankDir;
import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtFloat;
import Util.Math.CombinaisonProcessor;
import Util.Math.Combinaisons;
import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.List;

public class CmdAutoBatchLaunch extends CmdComputeBatch
{
	public CmdAutoBatchLaunch(Document doc)
	{
		// No batch node is passed; createCases creates it once cases exist.
		super(doc, null);
	}

	@Override
	protected void createCases(ResultBank root)
	{
		DataManager mng= _doc.getLogicalManager();
		// With no entries for 101 in the logical manager, a message is shown and no case is made,
		// so firstdo marks the command without effect.
		if(mng.size(101)==0)
		{
			CvtOptionPane.showMessageDialog(getView(), ResCvt.getString("DLG_MSG_AUTOBATCH_NO_PARAM"));
			return;
		}

		AutoBatchBox box= new AutoBatchBox(_doc.getAppl().getFrame(), _doc.getLogicalManager());
		if(!box.DoModal())
			return;
		// When the box asks to save, cases are still created and filed but no job is started.
		setStartJobs(!box.isSave());
		_batchName= box.getBatchName();

		List<LogCst> params= new ArrayList<>();
		List<List<Double>> values= new ArrayList<>();

		// Rows without values are skipped, so params and values stay index-aligned with each other
		// but not with the box rows.
		for(int paramIdx= 0; paramIdx<box.getLineNumber(); paramIdx++)
		{
			List<Double> valuesOfParam= box.getValueVariations(paramIdx, true);
			if(valuesOfParam==null || valuesOfParam.size()==0)
				// on passe la ligne si aucune valeur definie
				continue;

			params.add(box.getParam(paramIdx));
			values.add(valuesOfParam);
		}

		// In parallel mode every parameter must have as many values as the first; a mismatch marks
		// the command without effect and creates no case.
		boolean parallel= !box.withAllCombinations();
		if(parallel)
		{
			// check validity for parallel case
			for(int paramIdx= 1; paramIdx<params.size(); paramIdx++)
			{
				List<Double> valuesOfParam= values.get(paramIdx);
				if(valuesOfParam.size()!=values.get(0).size())
				{
					withoutEffect= true;
					return;
				}
			}

			// cas en parallele -> autant de cas que premiere colonne de valeur :
			int nbCases= values.isEmpty() ? 0 : values.get(0).size();
			for(int caseIdx= 0; caseIdx<nbCases; caseIdx++)
			{
				CaseAnalysis ca= createEmptyCA("tmp", "batch", _doc.getDocOptions());
				this._caComputesToDest.put(ca, null);

				ModelModifiers modifiersOfCase= new ModelModifiers();
				for(int paramIdx= 0; paramIdx<params.size(); paramIdx++)
				{
					LogCst param= params.get(paramIdx);
					Double value= values.get(paramIdx).get(caseIdx);

					// The value is wrapped as a CvtFloat and set on the parameter's "Init"
					// property when the modifier is applied.
					CmdLogChgDataProperty valCmd= new CmdLogChgDataProperty(_doc, param, "Init", new CvtFloat(value));
					DefaultModelModifier modifier= new DefaultModelModifier(valCmd);
					modifiersOfCase.addModifier(modifier);
				}

				// One parameter gives names like "A=2.0"; several give the base name plus a
				// 1-based index, so the third case ends in 3.
				if(params.size()==1)
				{
					StringBuffer caName= new StringBuffer();
					caName.append(params.get(0).getProperty("Name"));
					caName.append("=");
					caName.append(values.get(0).get(caseIdx));
					ca.setName(caName.toString());
				}
				else
				{
					ca.setName(ResCvt.getString("DLG_BATCH_CASE_BASE_NAME") + String.valueOf(caseIdx+1));
				}

				ca.getParams().setModelModifier(modifiersOfCase);
			}
		}
		else
		{
			// Example: 2 values for A and 3 for B give 6 cases, each processed combination holding
			// one value index per parameter.
			int[] variations= new int[params.size()];
			for(int paramIdx= 0; paramIdx<params.size(); paramIdx++)
				variations[paramIdx]= values.get(paramIdx).size();

			CombinaisonProcessor processor= new CombinaisonProcessor()
				{
					@Override
					public void processCombinaison(int[] combinaison)
					{
						CaseAnalysis ca= createEmptyCA("tmp", "batch", _doc.getDocOptions());
						_caComputesToDest.put(ca, null);

						ModelModifiers modifiersOfCase= new ModelModifiers();
						StringBuffer caName= new StringBuffer();
						for(int paramIdx= 0; paramIdx<combinaison.length; paramIdx++)
						{
							LogCst param= params.get(paramIdx);
							Double value= values.get(paramIdx).get(combinaison[paramIdx]);

							CmdLogChgDataProperty valCmd= new CmdLogChgDataProperty(_doc, param, "Init", new CvtFloat(value));
							DefaultModelModifier modifier= new DefaultModelModifier(valCmd);
							modifiersOfCase.addModifier(modifier);
							if(paramIdx>0)
								caName.append(",");
							caName.append(param.getProperty("Name"));
							caName.append("=");
							caName.append(value);
						}

						ca.getParams().setModelModifier(modifiersOfCase);
						// Names list every parameter, as in "A=1.0,B=5.0".
						ca.setName(caName.toString());
					}
				};
			// all combinaisons :
			Combinaisons.processCombinaisons(variations, processor);
		}

		// The batch directory (type 1, under the bank root) is added first, so the cases can be
		// added inside it.
		if(!this._caComputesToDest.isEmpty())
		{
			// il y a un batch à créér :
			_batchNode= new ResultBankDir();
			((ResultBankDir) _batchNode).setType(1);
			_batchNode.setName(_batchName);
			_batchNode.setParent(root);
			CmdAddBankObject cmdAddBatchDir= new CmdAddBankObject(_doc, _batchNode, root);
			cmdAddBatchDir.firstdo();
			_cmds.add(cmdAddBatchDir);

			for(CaseAnalysis caCompute : _caComputesToDest.keySet())
			{
				final CmdAddBankObject add= new CmdAddBankObject(_doc, caCompute, _batchNode);
				add.firstdo();
				_cmds.add(add);
				// Each case is set as its own destination, which the inherited save step then
				// uses; replacing a value for an existing key keeps the map order.
				_caComputesToDest.put(caCompute, caCompute);
			}
		}
	}

	/**
	 * Builds an empty case with the engine of the bank's default case, then gives it the name and
	 * copies the given options into its params.
	 */
	private CaseAnalysis createEmptyCA(String name, String type, OptionsToolsInterface params)
	{
		CaseAnalysis caDefault= _doc.getResultBank().getDefaultCaseAnalysis();
		EngineManager engine= ComputeManager.getEngine(caDefault.getEngineID());
		CaseAnalysis caCompute= engine.createEmptyCaseAnalysis(type);
		caCompute.setName(name);
		caCompute.getParams().copy(params, true);
		return caCompute;
	}
}
