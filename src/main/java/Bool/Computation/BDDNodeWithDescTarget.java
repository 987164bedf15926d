/*
 * A case-analysis target bound to a DAG variable that also records whether it stands for the
 * variable's part without common-cause failure. That part is signalled by an engine ID that ends
 * in "_NO_CCF" once unquoted. The flag drives equality, the engine ID rebuilt by updateEngineID,
 * and the " (Intrinsic)" suffix added to user-facing names.
 */
package Bool.Computation;

import Bool.Doc.DagVariable;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;

import Cvt.Logical.Logical;

import Util.Swing.WithToolTip;

public class BDDNodeWithDescTarget extends CATargetLogical implements WithToolTip {
	protected boolean _noCCFPart = false;
	public BDDNodeWithDescTarget(Logical log,String engineID) {
		super(log,engineID);
		// Derived once from the ID given here. With the flag true and variable name "V",
		// updateEngineID later gives quote("V_NO_CCF").
		_noCCFPart = AlbiziaEngineManager.unQuote(engineID).endsWith("_NO_CCF");
		assert log instanceof DagVariable;
	}
	
	public boolean equals(Object obj){
		if (obj==null) return false;
		if (obj == this)
			return true;
		if (getClass().equals(obj.getClass())){
			BDDNodeWithDescTarget tgt = (BDDNodeWithDescTarget) obj;
			// For the same class, two targets are equal when both wrap the identical Logical
			// instance and share the flag, so a variable and its no-CCF target differ.
			return tgt._logical==_logical && tgt._noCCFPart==_noCCFPart ;
		}
		// Objects of any other class are compared by engine ID; a non-CATarget argument throws
		// ClassCastException.
		return ((CATarget)obj).getEngineID().equals(getEngineID());
	}
	private boolean isNOCCF (){ return _noCCFPart;
	} 

	/**
	 * Built from the current engine ID, so the constructor derives the flag again from that ID.
	 */
	public CATarget clone() { return new BDDNodeWithDescTarget(_logical,_engineID); }
	
	public void updateEngineID(){
		_engineID = updateEngineIDNoCFFSuffix(((DagVariable)_logical).getVariableName());
	}
	protected String updateEngineIDNoCFFSuffix(String varName){
		if (isNOCCF()){
			String dagVarName = AlbiziaEngineManager.unQuote(varName);
			return AlbiziaEngineManager.quote(dagVarName+"_NO_CCF"); //$NON-NLS-1$
		}else
			return varName;
	}
	

	public final String getUserFriendlyExport() {
		if (_logical==null) return getEngineID();
		// The description replaces the target name only when this option is on, the Name property
		// equals the export ID, and Desc is non-null and non-empty.
		if (_logical.getDoc().getAppl().getApplOptions().isProperty("Results", "Showdesc")){ //$NON-NLS-1$ //$NON-NLS-2$
			String name = (String)_logical.getProperty("Name"); //$NON-NLS-1$
			if (name.equals(_logical.getExportID())){
				String desc = (String)_logical.getProperty("Desc"); //$NON-NLS-1$
				if (desc!=null){
					if (desc.length()>0)
						return getUserName(desc);
				}
			}
		}
		return getUserName(getTargetName());
	}
	
	
	public String getToolTip(){
		return "EngineId : "+getEngineID(); //$NON-NLS-1$
	}

	protected String getUserName(String prefix){
		if (isNOCCF())
			return prefix+" (Intrinsic)"; //$NON-NLS-1$
		return prefix;
	}

}
