package ETree.Cmd;

import Cvt.Cmd.AbstractContextualCommand;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Logical.WithLogDelegate;

import ETree.Doc.ELogBarrier;
import ETree.Doc.ELogBarrierLaw;
import ETree.Res.ResETree;

import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Changes the barrier law of the selected barriers: the barrier columns of the event trees (their
 * boolean reference) and the barrier nodes of the risk models (their "BarrierIntern"). The new
 * barrier law is chosen among the barrier laws of the document.
 */
public class ECmdChangeBarrier extends AbstractContextualCommand {

	/** Property of a barrier node of a risk model holding its barrier law */
	private static final String PROP_BARRIER_INTERN = "BarrierIntern";

	private final CmdArray _cmds;

	public ECmdChangeBarrier(Document doc) {
		super(doc);
		_cmds = new CmdArray(doc);
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	/**
	 * @param log a logical of the selection
	 * @return the property holding its barrier law, null when it has none
	 */
	private static String getBarrierProperty(Logical log) {
		// Tested before WithLogDelegate, so a barrier column always gets PROP_BOOLREF.
		if (log instanceof ELogBarrier)
			return ELogBarrier.PROP_BOOLREF;
		if (log instanceof WithLogDelegate)
			return PROP_BARRIER_INTERN;
		return null;
	}

	@Override
	public void firstdo() {
		populateGraphListIfEmpty();
		List<Logical> targets = new ArrayList<Logical>();
		for (ToolGraph tg : _graphsList) {
			Logical log = _doc.getMediator().getLogical(tg);
			// Selected graphics without a barrier property are left out.
			if (log != null && getBarrierProperty(log) != null)
				targets.add(log);
		}
		List<ELogBarrierLaw> laws = new ArrayList<ELogBarrierLaw>();
		for (Iterator<? extends Logical> it = _doc.getLogicalManager().iterator(ELogBarrierLaw.DATA_TYPE); it.hasNext();) {
			Logical log = it.next();
			if (log instanceof ELogBarrierLaw)
				laws.add((ELogBarrierLaw) log);
		}
		// With nothing to change or no law to choose, no dialog is shown and the command has no
		// effect.
		if (targets.isEmpty() || laws.isEmpty()) {
			withoutEffect = true;
			return;
		}
		Object current = null;
		// The law offered first comes from the first target only; when it is not a barrier law of
		// the document, the first law is offered.
		Logical first = targets.get(0);
		// The targets are only ELogBarrier or WithLogDelegate, so the cast holds.
		Object ref = first instanceof ELogBarrier ? ((ELogBarrier) first).getBarrierLaw()
				: ((WithLogDelegate) first).getLogDelegate();
		if (laws.contains(ref))
			current = ref;
		Object choice = CvtOptionPane.showInputDialog(_doc.getAppl().getCurrentModal(),
				ResETree.getString(ResETree.DLG_SELECT_BARRIER), ResETree.getString(ResETree.MENU_CHANGE_BARRIER),
				JOptionPane.QUESTION_MESSAGE, null, laws.toArray(), current == null ? laws.get(0) : current);
		// A cancelled dialog gives no ELogBarrierLaw, so nothing is changed.
		if (!(choice instanceof ELogBarrierLaw)) {
			withoutEffect = true;
			return;
		}
		for (Logical log : targets) {
			CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(_doc, log, getBarrierProperty(log),
					(Logical) choice);
			cmd.firstdo();
			_cmds.add(cmd);
			ToolGraph tg = _doc.getMediator().getGraph(log);
			// The graphic is updated so it shows the new law.
			if (tg != null)
				tg.updateRessources(null);
		}
		withoutEffect = _cmds.sizeOfCmds() == 0;
		if (!withoutEffect) {
			ECmdOrganisePage organise = new ECmdOrganisePage(_doc);
			organise.firstdo();
			// The layout is kept for undo only when it moved something.
			if (!organise.noEffect())
				_cmds.add(organise);
			_doc.setModified(true);
			refresh();
		}
	}

	@Override
	public void undo() {
		_cmds.undo();
		refresh();
	}

	@Override
	public void redo() {
		_cmds.redo();
		refresh();
	}
}
