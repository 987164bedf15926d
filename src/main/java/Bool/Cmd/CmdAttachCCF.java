package Bool.Cmd;

import Bool.Doc.FailureMode;
import Bool.Doc.LogCCF;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.PanelSelectLogicals;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Attaches the failure modes selected to CCF chosen by the user.
 */
public class CmdAttachCCF extends CmdAttachLog
{
	/** Data type of the CCF. */
	private static final int CCF_DATA_TYPE = 51;

	/**
	 * @param doc the document
	 * @param objs the selection (graphics or logicals)
	 */
	public CmdAttachCCF(final Document doc, final List objs)
	{
		super(doc, objs);
	}

	/**
	 * Lets the user choose the CCF among the CCF of the document.
	 */
	@Override
	public void askUserForParents()
	{
		final DataManager mng = getDoc().getLogicalManager();
		// Reset so that parents from an earlier call are not kept.
		_newParentsOfLogs = new ArrayList<>();
		final PanelSelectLogicals panel = new PanelSelectLogicals();
		panel.init(_grfManager, mng);
		panel.setDataTypes(mng, CCF_DATA_TYPE);
		final DefaultBoxDialogEx dlg = new DefaultBoxDialogEx(_doc.getAppl().getCurrentModal(), panel);
		if (!dlg.DoModal())
		{
			// A cancelled dialog stops the command; firstdo then returns without changes.
			withoutEffect = true;
			return;
		}
		final List<Logical> selected = panel.getSelectedItems();
		// An empty parent list makes firstdo mark the command as without effect.
		if (selected == null)
			return;
		for (Logical log : selected)
		{
			// Only LogCCF are kept, whatever the panel lists.
			if (log instanceof LogCCF)
				_newParentsOfLogs.add(log);
		}
	}

	@Override
	public Set<Logical> filterSelection(final List<Logical> logs)
	{
		return filterSelectionStatic(logs);
	}

	/**
	 * @param logs logicals
	 * @return the ones that may be members of a CCF (see {@link FailureMode#ALLOWED_FILTER})
	 */
	public static Set<Logical> filterSelectionStatic(final Collection<Logical> logs)
	{
		// The set drops duplicates and keeps the order of the selection.
		final Set<Logical> selection = new LinkedHashSet<>();
		for (Logical log : logs)
		{
			if (FailureMode.ALLOWED_FILTER.test(log))
				selection.add(log);
		}
		return selection;
	}

}
