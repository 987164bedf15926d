/*
 * Rebuilds the common-cause-failure (CCF) records held by parts, channels and component groups as
 * one undoable command. firstdo collects the records to refresh and calls updateCCF on each.
 * updateCCF picks the CCF group types and the beta to use from the record's kind.
 * updateCCF_AllSons then queues three property commands per existing CCF into the shared _cmds
 * array, and that array is executed once at the end. undo, redo and noEffect all delegate to that
 * same array, so every change this command makes must go into _cmds.
 */
package SIL.Cmd;

import Bool.Cmd.CmdAttachLog;
import Bool.Cmd.CmdLogModifierFactors;
import Bool.Doc.CCFGroupTypes;
import Bool.Doc.Factor;
import Bool.Doc.FailureMode;
import Bool.Doc.LogCCF;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentSecActuator;
import SIL.Doc.SLogFailureMode;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SPart;

import Util.Bean.CvtBool;
import Util.UniqFlag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/* updates factors and attached failure modes of all CCF
 */
public class SCmdUpdateCCF extends Command {
	/**
	 * Record whose CCFs are refreshed, alone or together with its parents depending on
	 * _updateParents.
	 */
	private SLogWithSons _logWithSons;
	/**
	 * Collects every child command built in firstdo; it is the only state undo and redo replay.
	 */
	private CmdArray _cmds;
	private boolean _updateParents;

	/**
	 * Defaults to also refreshing the parents of the given record.
	 */
	public SCmdUpdateCCF(Document doc, SLogWithSons parent) {
		this(doc, parent, true);

	}

	public SCmdUpdateCCF(Document doc, SLogWithSons parent, boolean updateParents) {
		super(doc);
		_logWithSons = parent;
		_cmds = new CmdArray(_doc);
		_updateParents = updateParents;
	}

	@Override
	public void firstdo() {
		// LinkedHashSet keeps the order records are gathered in and drops duplicates, so no record
		// is updated twice.
		Set<SLogWithSons> set = new LinkedHashSet<SLogWithSons>();
		if (_updateParents) {
			LogSILBDDVariable.getParentRec(set, _logWithSons, UniqFlag.get());

		} else {
			set.add(_logWithSons);
		}
		for (SLogWithSons parent : set) {
			updateCCF(parent);

		}
		// Runs the queued commands only after every record has been processed.
		_cmds.firstdo();
	}

	/**
	 * Records of any other kind, solver parts, and channels under a part that is neither sensors
	 * nor actuators add no commands.
	 */
	private void updateCCF(SLogWithSons parent) {
		if (parent instanceof SPart) {
			SPart part = (SPart) parent;
			// The part id is read from the part itself here, but from the channel's parent for
			// channels.
			SPart.PartID partID = (SPart.PartID) part.getProperty("partid");
			if (partID == SPart.PartID.SOLVERS) {
				return;
			}

			List<SLogComponent> sons = getImpactedCCFComps(part);
			// DD groups use the beta computed with true; the three DU variants share the beta
			// computed with false.
			updateCCF_AllSons(parent, _cmds, sons, CCFGroupTypes.CCF_PART_DD, part.getEffectiveBeta(true));
			updateCCF_AllSons(parent, _cmds, sons, CCFGroupTypes.CCF_PART_DU, part.getEffectiveBeta(false));
			updateCCF_AllSons(parent, _cmds, sons, CCFGroupTypes.CCF_PART_DU_PARTIAL, part.getEffectiveBeta(false));
			updateCCF_AllSons(parent, _cmds, sons, CCFGroupTypes.CCF_PART_DU_NEVER_DETECTED, part.getEffectiveBeta(false));
		}
		else if (parent instanceof SChanel) {
			SChanel chanel = (SChanel) parent;
			SPart.PartID partID = (SPart.PartID) chanel.getParent().getProperty("partid");
			if (partID == SPart.PartID.SOLVERS) {
				return;
			}
			if (partID == SPart.PartID.SENSORS) {
				List<SLogComponent> sons = getImpactedCCFComps(chanel);
				updateCCF_AllSons(parent, _cmds, sons, CCFGroupTypes.CCF_CHAN_DD, chanel.getEffectiveBeta1(true));
				updateCCF_AllSons(parent, _cmds, sons, CCFGroupTypes.CCF_CHAN_DU, chanel.getEffectiveBeta1(false));
				updateCCF_AllSons(parent, _cmds, sons, CCFGroupTypes.CCF_CHAN_DU_PARTIAL, chanel.getEffectiveBeta1(false));
				updateCCF_AllSons(parent, _cmds, sons, CCFGroupTypes.CCF_CHAN_DU_NEVER_DETECTED, chanel.getEffectiveBeta1(false));
			} else if (partID == SPart.PartID.ACTUATORS) {
				// Actuator channels split components into secondary actuators, which use beta2 and
				// the _SUB group types, and all others, which use beta1.
				List<SLogComponent> sons = getImpactedCCFComps(chanel);
				List<SLogComponent> primes = new ArrayList<>();
				List<SLogComponent> secs = new ArrayList<>();
				for (SLogComponent comp : sons) {
					if (comp instanceof SLogComponentSecActuator) {
						secs.add(comp);
					}
					else {
						primes.add(comp);
					}
				}
				updateCCF_AllSons(parent, _cmds, primes, CCFGroupTypes.CCF_CHAN_DD, chanel.getEffectiveBeta1(true));
				updateCCF_AllSons(parent, _cmds, primes, CCFGroupTypes.CCF_CHAN_DU, chanel.getEffectiveBeta1(false));
				updateCCF_AllSons(parent, _cmds, primes, CCFGroupTypes.CCF_CHAN_DU_PARTIAL, chanel.getEffectiveBeta1(false));
				updateCCF_AllSons(parent, _cmds, primes, CCFGroupTypes.CCF_CHAN_DU_NEVER_DETECTED, chanel.getEffectiveBeta1(false));

				updateCCF_AllSons(parent, _cmds, secs, CCFGroupTypes.CCF_CHAN_DD_SUB, chanel.getEffectiveBeta2(true));
				updateCCF_AllSons(parent, _cmds, secs, CCFGroupTypes.CCF_CHAN_DU_SUB, chanel.getEffectiveBeta2(false));
				updateCCF_AllSons(parent, _cmds, secs, CCFGroupTypes.CCF_CHAN_DU_SUB_PARTIAL, chanel.getEffectiveBeta2(false));
				updateCCF_AllSons(parent, _cmds, secs, CCFGroupTypes.CCF_CHAN_DU_SUB_NEVER_DETECTED, chanel.getEffectiveBeta2(false));
			}
		} else if (parent instanceof SComponentGroup) {
			SComponentGroup grp = (SComponentGroup) parent;
			// Only secondary actuators feed group CCFs; other components found under the group are
			// ignored.
			List<SLogComponent> sons = getImpactedCCFComps(grp);
			List<SLogComponent> secs = new ArrayList<>();
			for (SLogComponent comp : sons) {
				if (comp instanceof SLogComponentSecActuator) {
					secs.add(comp);
				}
			}

			updateCCF_AllSons(parent, _cmds, secs, CCFGroupTypes.CCF_GROUP_DD_SUB, grp.getEffectiveBeta(true));
			updateCCF_AllSons(parent, _cmds, secs, CCFGroupTypes.CCF_GROUP_DU_SUB, grp.getEffectiveBeta(false));
			updateCCF_AllSons(parent, _cmds, secs, CCFGroupTypes.CCF_GROUP_DU_SUB_PARTIAL, grp.getEffectiveBeta(false));
			updateCCF_AllSons(parent, _cmds, secs, CCFGroupTypes.CCF_GROUP_DU_SUB_NEVER_DETECTED, grp.getEffectiveBeta(false));
		}

	}

	/**
	 * Queues Desable, Logicals and Factors updates for one CCF type of the parent; when the parent
	 * has no CCF of that type, nothing is queued.
	 */
	private void updateCCF_AllSons(SLogWithSons parent, CmdArray cmds, List<SLogComponent> sons, CCFGroupTypes ccfType, double beta) {
		LogCCF ccfPart = parent.getCCF(ccfType);

		if (ccfPart == null) {
			return;
		}
		// TreeSet orders the failure modes and keeps each one once even if reached through several
		// components.
		Set<SLogFailureMode> impacted = new TreeSet<SLogFailureMode>();
		for (SLogComponent sLogComponent : sons) {
			Collection<FailureMode> modes = sLogComponent.getTrueFailureModes();
			for (FailureMode mode : modes) {
				if (mode instanceof SLogFailureMode) {
					SLogFailureMode fm = (SLogFailureMode) mode;
					// Only modes whose type matches the failure mode type tied to this CCF group
					// type are attached.
					if (fm.getFMType().equals(ccfType.getFailureModeType())) {
						impacted.add((SLogFailureMode) mode);
					}
				}
			}
		}
		// The CCF is disabled when beta is 0, or when no attached mode is not forced; an empty
		// impacted set also gives a count of 0. Example: beta 0.05 with three modes that are all
		// forced yields notForcedCount 0, so Desable becomes true.
		boolean desable = false;
		if (beta == 0) {
			desable = true;
		}
		else {
			int notForcedCount = 0; 
			for (SLogFailureMode fm : impacted) {
				notForcedCount += fm.isNotForced() ? 1 : 0; 
			}
			if (notForcedCount == 0) {
				desable = true; 
			}
		}
		CmdLogChgDataProperty cmdDesable = new CmdLogChgDataProperty(_doc, ccfPart, "Desable",
				new CvtBool(desable));
		cmds.add(cmdDesable);

		CmdAttachLog cmdAttachLog = new CmdAttachLog(_doc, ccfPart, "Logicals",
				new ArrayList(impacted));
		cmds.add(cmdAttachLog);

		// Replaces the factors with a single factor whose expression is beta as text; beta 0.1
		// gives "0.1".
		List<Factor> newFactors = new ArrayList<Factor>();
		Factor factorBeta = new Factor(0, new FormatLogicals(String.valueOf(beta)));
		newFactors.add(factorBeta);
		CmdLogModifierFactors cmdFactors = new CmdLogModifierFactors(_doc, ccfPart, "Factors",
				newFactors);
		cmds.add(cmdFactors);
	}

	@Override
	public void undo() {
		_cmds.undo();

	}

	@Override
	public void redo() {
		_cmds.redo();

	}

	private List<SLogComponent> getImpactedCCFComps(SLogWithSons parent) {

		// Unchecked cast: the rest of this class relies on every element being an SLogComponent.
		return (List<SLogComponent>) parent.getAllComponentsRec(true);
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public boolean noEffect() {
		return _cmds.noEffect();
	}

	/**
	 * Builds one non-parent-propagating update per record, so each record in the iterated set is
	 * refreshed exactly once and no parent chain is walked. The returned array is not executed
	 * here.
	 */
	public static Command updateAllCCFs(Document doc) {
		// parts, chanels and component groups of the SIL dataset
		Iterator it = doc.getLogicalManager().getSubManager(2)
				.iterator(502, 503, 504);
		CmdArray cmds = new CmdArray(doc);
		while (it.hasNext()) {
			SLogWithSons log = (SLogWithSons) it.next();
			Command cmdUpdate = new SCmdUpdateCCF(doc, log, false);
			cmds.add(cmdUpdate);
		}

		return cmds;

	}
}
