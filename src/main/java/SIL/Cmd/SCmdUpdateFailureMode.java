/*
 * Base undoable command that refreshes the failure modes of one component, with subclasses
 * supplying the type-specific work through updateFailureModes. firstdo chooses between three
 * paths: no failure modes means no effect, a boolean reference forces every mode to FALSE with no
 * law, and otherwise updateFailureModes queues commands. All queued commands go into _cmds and run
 * together at the end, and undo, redo and noEffect replay that array. The static factory methods
 * map each component class to its subclass and build one command per component.
 */
package SIL.Cmd;

import Bool.Doc.ComputeBehavior;
import Bool.Doc.FailureMode;
import Bool.Law.ParameterMathTypeArl;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.Param;

import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuatorPrimSec;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SLogFailureMode;

import Util.Logging.Loggeur;

import java.util.Collection;
import java.util.logging.Level;

/**
 * Updates the FailureModes of a component
 */
public abstract class SCmdUpdateFailureMode extends Command {

	
	private SLogComponent _component;
	private CmdArray _cmds;

	public SCmdUpdateFailureMode(Document doc, SLogComponent comp ) {
		super(doc);
		// super(doc) has already run by this point, so the check only stops the command from being
		// built.
		if (doc == null) {
			throw new IllegalArgumentException("doc is null !");
		}

		_component = comp;
		_cmds = new CmdArray(_doc);
	}

	protected SLogComponent getComp() {
		return _component;
	}

	@Override
	public final void firstdo() {
		// logicals avec 0 fm: rien à faire ReturnWITHOUT EFFECT
		if (_component.getFailureModes().isEmpty()) {
			// Leaves _cmds empty, so undo and redo also do nothing.
			this.withoutEffect = true; 
			return;
		}

		if (_component.getBooleanReference() != null) { // BREF != null, FALSE sur tous les BVins des FM
			
			for (FailureMode fm : _component.getFailureModes()) {
				
				// Every failure mode is cast to SLogFailureMode on this path, unlike
				// updateFailureModes, which checks the type first.
				_cmds.add(changeLaw((SLogFailureMode) fm, null, ComputeBehavior.FALSE));
				
			}
		} else {
			updateFailureModes(_cmds);
		}
		
		_cmds.firstdo();
	}

	protected final EvaluateHelper getEvaluator() {
		return _doc.getLogicalManager().getEvaluateHelper();
	}

	/**
	 * A law that evaluates to a constant zero becomes behaviour FALSE with no law; any other law
	 * is kept with behaviour DEFAULT.
	 */
	protected final Command changeLaw(SLogFailureMode fm, Law newLaw) {
		if (isLawCstZero(newLaw, fm.getDoc().getLogicalManager().getEvaluateHelper())) {
			return changeLaw(fm, null, ComputeBehavior.FALSE);
		} else {
			return changeLaw(fm, newLaw, ComputeBehavior.DEFAULT);
		}
	}

	/**
	 * FALSE and TRUE discard the law, so the stored Law is null for them. The returned array is
	 * not executed; callers add it to their own command list. Law is set before Behavior.
	 */
	protected final Command changeLaw(SLogFailureMode fm, Law newLaw, ComputeBehavior behavior) {
		if (behavior == ComputeBehavior.FALSE || behavior == ComputeBehavior.TRUE) {
			newLaw = null;
		}
		CmdArray cmds = new CmdArray(_doc);
		CmdLogChgDataProperty cmdLaw = new CmdLogChgDataProperty(fm.getDoc(), fm, "Law",
				newLaw);
		cmds.add(cmdLaw);
		Loggeur.log(Level.FINEST, fm.getVariableName() + "->" + newLaw);
		CmdLogChgDataProperty cmdBehavior = new CmdLogChgDataProperty(fm.getDoc(), fm,
				"Behavior", behavior);
		cmds.add(cmdBehavior);

		return cmds;
	}

	/**
	 * Only the law with ID 23 can count as zero, and only when both its PROBA and W parameters
	 * evaluate to exactly 0.0; every other ID returns false.
	 */
	private boolean isLawCstZero(Law law, EvaluateHelper evaluator) {
		int lawID = law.getID();

		// ARL law
		if (lawID == 23) {
			Param probaParam = law.getParamWithID(ParameterMathTypeArl.PROBA);
			Param wParam = law.getParamWithID(ParameterMathTypeArl.W);

			if (probaParam.getDoubleValue(evaluator) == 0. && wParam.getDoubleValue(evaluator) == 0.) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void undo() {
		_cmds.undo();
	}

	@Override
	public final void redo() {
		_cmds.redo();
	}

	@Override
	public final boolean isUndoable() {
		return true;
	}

	@Override
	public final boolean noEffect() {
		return _cmds.noEffect();
	}
	

	/**
	 * Default step, which subclasses may extend or replace. Example: for component code X1, a mode
	 * named "FM_DU" lacks "X1", so it is renamed with the generated name for its failure mode
	 * type; a name already containing "X1" is left unchanged.
	 */
	protected void updateFailureModes(CmdArray cmds) {
		// rename the fms whose name doesn't contain the component code
		Collection<FailureMode> fms   = getComp().getFailureModes();
		for (FailureMode fm : fms) {

			if (fm instanceof SLogFailureMode) {
				SLogFailureMode sfm = (SLogFailureMode) fm;
				String name = (String) sfm.getProperty("Name");
				if (!name.contains(getComp().getCode())) {
					String newName = SCmdCreateFailureModeGenerated.getFailureModeGeneratedName(getComp(),
							sfm.getFMType());
					CmdLogChgDataProperty cmdName = new CmdLogChgDataProperty(_doc, sfm, "Name",
							newName);
					cmds.add(cmdName);
				}
			}
		}		
	}

	public static Command updateFailureMode(Document doc, SLogComponent log) {
		Command cmdUpdate = null;
		// Chooses the subclass by instanceof, so the order of the tests decides which branch wins
		// for a class matching several.
		if (log instanceof SLogComponentSensor) {
			cmdUpdate = new SCmdUpdateFailureModeSensor(doc, ((SLogComponentSensor) log));
		} else if (log instanceof SLogComponentActuatorPrimSec) {
			cmdUpdate =  new ScmdUpdateFailureModeActuator(doc, ((SLogComponentActuatorPrimSec) log));

		} else if (log instanceof SLogComponentSolver) {
			cmdUpdate =  new SCmdUpdateFailureModeSolver(doc, ((SLogComponentSolver) log));
		} else {
			Loggeur.log(Loggeur.SEVERE, "Unknwon Component class " + log.getClass());
			throw new IllegalArgumentException(log.getUserUnderstandableName());
		}
		return cmdUpdate;
	}

	/**
	 * Each object from logicals(500) is cast to SLogComponent; one component of an unhandled class
	 * makes updateFailureMode throw, and the whole array is not returned.
	 */
	public static Command updateAllFailureModes(Document doc) {
		CmdArray cmds = new CmdArray(doc);
		// components of the SIL dataset
		Collection comps = doc.getLogicalManager().getSubManager(2)
				.logicals(500);
		for (Object comp  : comps) {
			cmds.add(updateFailureMode(doc, (SLogComponent) comp));
		}
		return cmds;
	}
}
