/*
 * Builds and applies an undoable change to the matrix coefficient properties of one consequence.
 * firstdo snapshots the consequence's current coefficient values, either for every matrix model in
 * the document or for one given matrix. It then builds a new map that keeps the old value of each
 * frequency, risk and risk-key coefficient the matrix defines and fills missing ones with null,
 * and applies it through redo. redo and undo swap the two maps: each clears the outgoing keys,
 * writes the incoming values and wraps the change in willBeModified/modified notifications.
 * setForceInitCoeffRiskKey only has an effect when it is called before firstdo.
 */
package ETree.Cmd;

import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ECmdUpdateConsequenceCoeff extends Command
{
	
	public ECmdUpdateConsequenceCoeff(Document doc, LogConsequence log) {
		this(doc, log, null);
	}
	/**
	 * A null logMatrix makes firstdo scan every matrix model of the document; otherwise only this
	 * matrix is scanned.
	 */
	public ECmdUpdateConsequenceCoeff(Document doc, LogConsequence log, LogMatrixModel logMatrix) {
		super(doc);
		
		_log = log;
		_logMatrix = logMatrix;
	}

	/**
	 * When true, recupChanged resets the risk key to the default value even if the consequence
	 * already has one.
	 */
	public void setForceInitCoeffRiskKey(boolean init) {
		_initRiskKey = init;
	}
	
	@Override
	public void firstdo() {
		// The old snapshot covers every matrix coefficient of the consequence here, but only those
		// of _logMatrix in the other branch.
		if (_logMatrix == null) {
			_oldValues = _log.getMapMatrixCoeffValues();
			_newValues = new HashMap<String, Object>();
			
			DataManager mng = _doc.getLogicalManager();
			// 57: type id of the matrix models
			Iterator<? extends Logical> itMatrices = mng.iterator(57);
			while (itMatrices.hasNext()) {
				LogMatrixModel matrix = (LogMatrixModel) itMatrices.next();
				recupChanged(matrix);
			}
		} else {
			_oldValues = _log.getMapMatrixCoeffValues(_logMatrix);
			_newValues = new HashMap<String, Object>();
			recupChanged(_logMatrix);
		}

		// The first execution goes through redo, so the first run and later repeats apply the
		// values the same way.
		redo();
	}

	/**
	 * Property names found in _oldValues but named by no coefficient of the scanned matrices get
	 * no entry in _newValues, so redo clears them.
	 */
	private void recupChanged(LogMatrixModel matrix) {
		// frequency coefficients
		List<MatrixCoeff> coeffs = matrix.getFreqCoeffs();
		for (MatrixCoeff coeff : coeffs) {
			String propName = LogConsequence.getPropName(coeff);
			Object value = _oldValues.get(propName);
			if (value == null) {
				value = getDefaultValue();
			}
			_newValues.put(propName, value);
		}
		
		// risk coefficients
		coeffs = matrix.getRiskCoeffs();
		for (MatrixCoeff coeff : coeffs) {
			String propName = LogConsequence.getPropName(coeff);
			Object value = _oldValues.get(propName);
			if (value == null) {
				value = getDefaultValue();
			}
			_newValues.put(propName, value);
		}
		
		// coefficient key
		MatrixCoeff coeff = matrix.getRiskKey();
		String propName = LogConsequence.getPropName(coeff);
		Object value = _oldValues.get(propName);
		// In simplified risk mode the stored value is an index into RiskNames. With three names,
		// "1" is kept, while "3" or "-1" becomes null, and "abc" warns the user and also becomes
		// null.
		if (value == null || _initRiskKey) {
			// nouvelle valeur
			value = getDefaultValue();
		} else {
			// verification du risque, si utilise restauration automatique de l'ancien
			if (coeff.getType().equals(MatrixCoeff.CoeffType.RISK_KEY)
				&& matrix.getBoolProperty("RiskModeSimplified")) {
				// recuperation du nom des colonnes
				String[] riskNames = Bool.Doc.LogMatrixModel.makeArrayFromProperty(matrix, "RiskNames");
				int riskIdx = -1;
				try {
					riskIdx = Integer.valueOf(value.toString());
				} catch (NumberFormatException e) {
					// probleme de conversion
					String msg = ResCvt.msgFormat("VERIFY_ERR_CONVERSION_COEFF",
							_log.getUserUnderstandableName(), matrix.getUserUnderstandableName(),
							coeff.getName(), value.toString());
					Loggeur.log(Loggeur.WARNING, msg);
					CvtOptionPane.showMessageDialog(getView(), msg);
					riskIdx = -1;
				}
				if (riskIdx < 0 || riskIdx >= riskNames.length) {
					// on affect nullement
					value = getDefaultValue();
				}
			}
		}
		_newValues.put(propName, value);
	}
	
	/**
	 * The default is null, so redo writes null and the property ends up cleared.
	 */
	private static Object getDefaultValue() {
		return null;
	}
	
	@Override
	public void undo() {
		
		// The event lists the new values as the before state and the old values as the after
		// state, because undo runs the change in reverse.
		LogEventMultiProp evt = new LogEventMultiProp(_log,
				getModifiedProps(), getNewValues(), getOldValues(), true);
		
		getDoc().getLogicalManager().willBeModified(evt);
		
		// suppression des valeurs
		for (String propName : _newValues.keySet() ) {
			_log.setProperty(propName, null);
		}

		// restaurer les anciennes valeurs
		for (String propName : _oldValues.keySet()) {
			_log.setProperty(propName, _oldValues.get(propName));
		}
		
		getDoc().getLogicalManager().modified(evt);
	}
	
	@Override
	public void redo() {
		
		LogEventMultiProp evt = new LogEventMultiProp(_log,
				getModifiedProps(), getOldValues(), getNewValues(), true);
		
		getDoc().getLogicalManager().willBeModified(evt);
		
		// suppression des valeurs
		for (String propName : _oldValues.keySet() ) {
			_log.setProperty(propName, null);
		}

		// appliquer les nouvelles valeurs
		for (String propName : _newValues.keySet()) {
			_log.setProperty(propName, _newValues.get(propName));
		}
		
		getDoc().getLogicalManager().modified(evt);
	}
	
	@Override
	public boolean isUndoable() {
		return true;
	}

	/**
	 * The TreeSet gives a sorted union without duplicates, so the arrays from getOldValues and
	 * getNewValues line up by index with these names; each call rebuilds the set.
	 */
	protected String[] getModifiedProps() {
		Set<String> modifiedProps = new TreeSet<String>();
		modifiedProps.addAll(_newValues.keySet());
		modifiedProps.addAll(_oldValues.keySet());
		
		modifiedProps.toArray(new String[0]);
		
		return modifiedProps.toArray(new String[0]);
	}
	
	/**
	 * A name that is missing from the old map gets null at its index.
	 */
	protected Object[] getOldValues() {
		String[] modifiedProps = getModifiedProps();
		
		Object[] oldValues = new Object[modifiedProps.length];
		for (int i = 0; i < modifiedProps.length; i++) {
			oldValues[i] = _oldValues.get(modifiedProps[i]);
		}
		
		return oldValues;
	}
	
	protected Object[] getNewValues() {
		String[] modifiedProps = getModifiedProps();
		
		Object[] newValues = new Object[modifiedProps.length];
		for (int i = 0; i < modifiedProps.length; i++) {
			newValues[i] = _newValues.get(modifiedProps[i]);
		}
		
		return newValues;
	}

	private LogConsequence		_log;
	private LogMatrixModel 		_logMatrix;
	private Map<String, Object> _oldValues;
	private Map<String, Object> _newValues;
	private boolean _initRiskKey = false;
	
}
