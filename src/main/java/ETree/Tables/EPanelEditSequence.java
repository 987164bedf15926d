package ETree.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.TableLog.PanelEditLog;

/**
 * Edition panel of the sequences of the event trees. The sequences are the ends of the branches:
 * they are created and removed with the branches, not here.
 */
public class EPanelEditSequence extends PanelEditLog {

	static final long serialVersionUID = 1L;

	public EPanelEditSequence(Appl appl) {
		super(appl);
	}

	@Override
	protected void createModelLog() {
		m_modelLog = new EModelTableSequence(m_appl);
	}

	@Override
	protected GrifAbstractAction createAddAction() {
		// null means no add action, because sequences come only from branches.
		return null;
	}

	@Override
	protected boolean withDelAction() {
		// No delete action either, for the same reason.
		return false;
	}
}
