package TalveVel.Computation;

import Bool.Computation.BDDNodeWithDescTarget;
import Bool.Doc.DagVariable;
import Bool.Doc.WithOutVarNode;

import Computation.Case.CATarget;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

/**
 * Result target of a block diagram. A block has two variables in the DAG: its state (the block
 * itself has failed) and its output (the flow is lost after the block, "Out." prefix); a connector
 * has only its output. The type of the target tells which one the result is about.
 * @see TalveVel.Doc.BBlocComputeHelper
 */
public class BTargetBloc extends BDDNodeWithDescTarget {

	/**
	 * Variable of the block the target is about.
	 */
	public enum TargetType {
		/** the flow at the output of the block or connector */
		OUT,
		/** the state of the block itself */
		STATE;
	}

	protected final TargetType _type;

	/**
	 * @param log the block or connector
	 * @param engineID the name of the variable in the engine
	 * @param type which variable of the block it is
	 */
	public BTargetBloc(Logical log, String engineID, TargetType type) {
		super(log, engineID);
		// Fixed at construction; it decides which variable name updateEngineID follows.
		_type = type;
	}

	/**
	 * @return which variable of the block the target is about
	 */
	public TargetType getTargetType() {
		return _type;
	}

	@Override
	public CATarget clone() {
		return new BTargetBloc(_logical, _engineID, _type);
	}

	/**
	 * The engine name follows the renaming of the block: "Out." and the name for the output, the
	 * name for the state.
	 */
	@Override
	public void updateEngineID() {
		if (_logical == null)
			return;
		String varName;
		// Only a WithOutVarNode has a separate output variable. Any other logical uses its
		// variable name, even for OUT, and must be a DagVariable.
		if (_type == TargetType.OUT && _logical instanceof WithOutVarNode)
			varName = ((WithOutVarNode) _logical).getOutVariableName();
		else
			varName = ((DagVariable) _logical).getVariableName();
		// A null name leaves the engine ID unchanged.
		if (varName != null)
			_engineID = updateEngineIDNoCFFSuffix(varName);
	}

	/**
	 * The state of a block is named apart from the output, which keeps the name of the block.
	 */
	@Override
	protected String getUserName(String prefix) {
		String name = super.getUserName(prefix);
		// Only a block with a separate output gets a distinct name for its state; a connector
		// keeps the plain name.
		if (_type == TargetType.STATE && _logical instanceof WithOutVarNode)
			return ResCvt.msgFormat("DLG_RESULT_BLOC_STATE_MF", name);
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// Two targets of the same class are equal only when logical, CCF part and variable match.
		if (getClass().equals(obj.getClass())) {
			BTargetBloc tgt = (BTargetBloc) obj;
			return tgt._logical == _logical && tgt._noCCFPart == _noCCFPart && tgt._type == _type;
		}
		// Any other object must be a CATarget; it is equal when the engine IDs match.
		return ((CATarget) obj).getEngineID().equals(getEngineID());
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
