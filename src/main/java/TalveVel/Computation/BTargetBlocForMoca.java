package TalveVel.Computation;

import Bool.Res.ResAralia;

import Computation.Case.CATarget;

import Cvt.Logical.Logical;

import TalveVel.Doc.BBlocComputeHelper;

/**
 * Result target of a block diagram computed by Monte Carlo (Moca): the variables of the engine are
 * the unavailability ("UnAvail." prefix) and the unreliability ("UnReliab." prefix) of the state or
 * of the output of each block.
 */
public class BTargetBlocForMoca extends BTargetBloc {

	/**
	 * Measure given by the Moca variable.
	 */
	public enum MocaVarType {
		/** unavailability, prefix "UnAvail." */
		UNAVAIL("UnAvail.", "DLG_DATABOX_PROBABILITY"),
		/** unreliability, prefix "UnReliab." */
		UNRELIAB("UnReliab.", "DLG_DATABOX_PROBAUNRELIABILITY");

		private final String _prefix;
		private final String _descKey;

		private MocaVarType(String prefix, String descKey) {
			_prefix = prefix;
			_descKey = descKey;
		}

		/**
		 * @return the prefix of the variable in the Moca data
		 */
		public String getPrefix() {
			return _prefix;
		}

		/**
		 * @return the name of the measure shown to the user
		 */
		public String getDesc() {
			// The text is read from the resources on each call, not stored.
			return ResAralia.getString(_descKey);
		}
	}

	protected final MocaVarType _mocaType;

	/**
	 * @param log the block or connector
	 * @param engineID the name of the variable in the Moca data
	 * @param type the state or the output of the block
	 * @param mocaType the unavailability or the unreliability
	 */
	public BTargetBlocForMoca(Logical log, String engineID, TargetType type, MocaVarType mocaType) {
		super(log, engineID, type);
		_mocaType = mocaType;
	}

	/**
	 * @return the measure given by the variable
	 */
	public MocaVarType getMocaVarType() {
		return _mocaType;
	}

	@Override
	public CATarget clone() {
		// The clone keeps the engine ID as it is; updateEngineID rebuilds it.
		return new BTargetBlocForMoca(_logical, _engineID, _type, _mocaType);
	}

	/**
	 * The engine name follows the renaming of the block, as the Moca data is written (see
	 * {@link BBlocComputeHelper#getMocaVariableName(Logical, String, boolean)}).
	 */
	@Override
	public void updateEngineID() {
		if (_logical == null)
			return;
		// Unlike the parent, the engine ID is always replaced, built from the measure prefix and
		// from whether the target is the output.
		_engineID = BBlocComputeHelper.getMocaVariableName(_logical, _mocaType.getPrefix(), _type == TargetType.OUT);
	}

	@Override
	protected String getUserName(String prefix) {
		// The measure is appended to the name: "<name> - <measure description>".
		return super.getUserName(prefix) + " - " + _mocaType.getDesc();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (getClass().equals(obj.getClass())) {
			BTargetBlocForMoca tgt = (BTargetBlocForMoca) obj;
			// Here the measure enters equality; the CCF part does not.
			return tgt._logical == _logical && tgt._type == _type && tgt._mocaType == _mocaType;
		}
		// Any other object must be a CATarget; it is equal when the engine IDs match.
		return ((CATarget) obj).getEngineID().equals(getEngineID());
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
