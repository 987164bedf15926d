package Moca;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.TableLog.TableModelWithDataManager;

import Moca.Functions.MocaFunction;

import com.total.moca.MocaException;

import java.util.List;

/**
 * Interface for the MocaManager which manage all Moca tools
 */
public interface Moca12ManagerEx extends Moca12Manager
{
	/**
	 * Get a Moca code editor for the given target type and table model
	 */
	public MocaCodeEditor getCodeEditor(int targetType, TableModelWithDataManager tablemodel);

	/**
	 * Return the list of functions
	 */
	public List<MocaFunction> getMocaFunctions();

	/**
	 * Return place type with all object
	 */
	public int getAllPlaceType();

	/**
	 * To used when an exception is throw to search the origin properly<br/>
	 * (Like Function at line 1 columns 15)
	 */
	public void traceMocaException(MocaException e);
	
	/**
	 * Clear the simulator
	 */
	public void clearSimulator();
	
	/**
	 * Return the helper used to evaluate simulations
	 */
	public EvaluateHelper getEvaluateSimulationHelper();
}
