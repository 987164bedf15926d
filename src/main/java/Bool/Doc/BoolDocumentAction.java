package Bool.Doc;

import Bool.WithBooleanReference;

import Cvt.Appl;
import Cvt.Document;
import Cvt.DocumentAction;
import Cvt.Cmd.Utils.CommandUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import java.util.List;

/**
 * Actions of the documents of the boolean models: besides the common actions, the commands of the
 * CCF, of the system components and of the initiators are enabled according to the selection.
 */
public class BoolDocumentAction extends DocumentAction
{
	public BoolDocumentAction(final Document document)
	{
		super(document);
	}

	/**
	 * The CCF commands need a selected failure mode that may be a member of a CCF, the component
	 * commands a selected element that may be gathered by a component, the initiator commands a
	 * selected element that may be an initiator.
	 */
	@Override
	public void modifEnabledCommand()
	{
		super.modifEnabledCommand();
		final Appl appl = getAppl();
		// With no application or no graphic manager, nothing is changed here. The commands keep
		// the states that the super call gave them.
		if (appl == null || getGraphicManager() == null)
			return;
		final boolean readOnly = getDoc().isReadOnly();
		boolean ccfAllowed = false;
		boolean withCCF = false;
		boolean compAllowed = false;
		boolean initiator = false;
		final List<ToolGraph> selected = getGraphicManager().getSelectedGraphs();
		if (selected != null)
		{
			for (Logical log : CommandUtils.getListLogs(getDoc(), selected))
			{
				if (FailureMode.ALLOWED_FILTER.test(log))
				{
					ccfAllowed = true;
					// Once any selected failure mode has a CCF, withCCF stays true. So
					// "detach-ccf" is enabled for a mixed selection.
					withCCF |= !Bool.BoolCCFUtils.getCCF(log).isEmpty();
				}
				if (log instanceof WithBooleanReference)
					compAllowed = true;
				// An element counts for the initiator commands either by its type or because it
				// carries the initiator property.
				if (log instanceof WithInitiator || log.getProperty(WithInitiator.PROP_INITITOR) != null)
					initiator = true;
			}
		}
		// In a read-only document every command below is disabled, whatever the selection.
		appl.setEnabledCommand("attach-new-ccf", !readOnly && ccfAllowed);
		appl.setEnabledCommand("attach-ccf", !readOnly && ccfAllowed);
		appl.setEnabledCommand("detach-ccf", !readOnly && withCCF);
		appl.setEnabledCommand("attach-new-comp", !readOnly && compAllowed);
		appl.setEnabledCommand("attach-comp", !readOnly && compAllowed);
		appl.setEnabledCommand("detach-comp", !readOnly && compAllowed);
		appl.setEnabledCommand("initiator-set", !readOnly && initiator);
		appl.setEnabledCommand("initiator-unset", !readOnly && initiator);
	}
}
