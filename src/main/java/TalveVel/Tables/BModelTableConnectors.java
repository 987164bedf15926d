/*
 * Builds the connector table from id, name, auto-name, gate type with its k-of-n value, observed
 * flag and script columns. Cell edits in the gate columns go through ModelTableConnectorTypeSpec,
 * which turns each new value into a CmdLogModifier. It refuses a negation on a connector fed by
 * more than one input.
 */
package TalveVel.Tables;

import TalveVel.Cmd.CmdLogModifierConnectorKoon;
import TalveVel.Res.ResTalveVel;

import Bool.Doc.GateType;
import Bool.Tables.Delegates.ModelTableScriptDelegate;
import Bool.Tables.ModelTableWithScriptItemResultProvider;

import Cvt.Appl;
import Cvt.Bloc.LogConnect;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogPropAutoName;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropID;
import Cvt.TableLog.Delegates.ModelTableLogPropName;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Tree.Tables.ModelTableGateSpecTable;

import Util.EnumWithDesc;
import Util.Exception.GrifException;

public class BModelTableConnectors extends ModelTableLogWithDelegates implements ModelTableWithScriptItemResultProvider {

	public BModelTableConnectors(Appl appl) {
		super(appl, 21);
	}
	
	@Override
	protected void addDelegates() {
		addDelegate(new ModelTableLogPropID(this));
		addDelegate(new ModelTableLogPropName(this));		
		addDelegate(new ModelTableLogPropAutoName(this));
		addDelegate(new ModelTableConnectorTypeSpec(this));
		addDelegate(new ModelTableLogPropCvtBool(this, "GLOBAL_OBSERVED", "Observed").setDefault(false));
		// Ajoute la colonne script
		addDelegate("ScriptTableModel", new ModelTableScriptDelegate(this));
	}

	/**
	 * Limits the gate choices to four types and maps them onto the connector's "type" and "KofN"
	 * properties.
	 */
	private static class ModelTableConnectorTypeSpec extends ModelTableGateSpecTable {
		
		public ModelTableConnectorTypeSpec(ModelTableLogAbstract parentModel) {
			super(parentModel,false,false);
		}
		
		@Override
		protected String getTypeProperty() {
			return "type";
		}
		
		@Override
		protected String getKofNProp() {
			return "KofN";
		}
		
		@Override
		protected EnumWithDesc[] getTypes() {
			return new GateType[] { GateType.KOFN, GateType.AND, GateType.OR, GateType.NEG };
		}
		
		@Override
		public CmdLogModifier getModificationCommand(Object new_value, Logical cut, int col) throws GrifException {
			// colonne 0 : type du connecteur
			if ( col == 0 ) {
				// Only the type column checks the input count. With getCountPrev() of 2 and NEG
				// chosen, a GrifException with the localized message is thrown and no command is
				// built. With 0 or 1 input, NEG passes.
				if (((LogConnect)cut).getCountPrev() > 1 && new_value == GateType.NEG)
					throw new GrifException(ResTalveVel.getString("ERROR_NEG_CONNECT_WITH_MULTIPLE_INPUTS")); //$NON-NLS-1$
				return new CmdLogChgDataProperty(getDoc(), cut, getTypeProperty(), new_value);
			} else if ( col == KOON_IDX ) {
				// The k-of-n column needs its own command, built from the connector cast to
				// LogConnect. Every other column falls back to the parent's handling.
				return (new CmdLogModifierConnectorKoon(getDoc(), (LogConnect)cut, new_value));
			} else return super.getModificationCommand(new_value, cut, col);
		}
	}
}
