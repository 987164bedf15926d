/*
 * Panel listing degraded operations through a ModelTableDegradedOperation built from the data
 * types given at construction. It claims no data type and offers no delete action. Its edit action
 * opens the graph properties of the selected logical or, when that logical has delegates, of its
 * first delegate.
 */
package Bool.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLogWithUsers;
import Cvt.Util.WithLogDelegateUtils;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * this edit Panel display data affected to model manage by the delegates
 */
public class PanelEditDegradedOperation extends PanelEditLogWithUsers {
	
    private int[] _dataTypes;

	public PanelEditDegradedOperation(Appl appl, int... dataTypes) {
        // Delegates to the protected constructor without the selection button, then records the
        // data types that createModelLog passes to the table model.
        this(appl, false);
        _dataTypes = dataTypes;
        _icon = ResIcon.getIcon("DEGRADED_OPERATIONS");
    }

	protected PanelEditDegradedOperation(Appl appl, boolean displaySelectionButton) {
		super(appl, true, displaySelectionButton,true);
        _icon = ResIcon.getIcon("DEGRADED_OPERATIONS");
    }

	@Override
	public boolean isTypeForOnlyMe(int dataType) {
		return false;
	}

    @Override
    public boolean isTypeForMe(int dataType) {
        return false;
    }

    @Override
	protected boolean withDelAction() {
		return false;
	}

	@Override
	protected void createModelLog() {
       m_modelLog = new ModelTableDegradedOperation(m_appl, _dataTypes);
	}


	@Override
	protected GrifAbstractAction createEditAction() {
		return new GrifAbstractAction("GLOBAL_EDIT",
				ResIcon.getIcon("Global.Edit"), KeyStroke
				.getKeyStroke("alt ENTER")) {
			public void actionPerformed(ActionEvent e) {
				Document doc = m_appl.getDocument();
				if (doc == null)
					return;
                Logical selectedLogCst = getSelectedLog();
                // With no selected logical, the action just beeps.
                if (selectedLogCst == null) {
					Toolkit.getDefaultToolkit().beep();
                    
					return;
				}
                List<Logical> withDelegates = WithLogDelegateUtils.getLogWithDelegates(selectedLogCst);
                if (!withDelegates.isEmpty()) {
                    // only the first delegate is edited
                    for (Logical lg : withDelegates) {
                        editLog(doc, lg);
                        break;
                    }
                } else {
                    // A logical without delegates opens its own graph properties.
                    editLog(doc, selectedLogCst);
                }
			}
		};
	}
    private void editLog(Document doc, Logical log) {
        // Asks the document's mediator for the graph of this logical; when none is found, the edit
        // silently does nothing.
        ToolGraph tGraph = doc.getMediator().getGraph(log);
        if (tGraph != null) {
            tGraph.setProperties();
        }
    }

}
