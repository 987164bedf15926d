/*
 * Shows the output flows of the open document in a grouped-column table and keeps that table in
 * step with the document's logical manager. refreshDoc moves the listener from the previous
 * document to the new one, runs the base refresh, then rebuilds the model, so the panel listens to
 * at most one document at a time. The added, removed and modified callbacks scan their events and
 * rebuild only when one concerns a logical of data type 89. The will-be callbacks do nothing.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListener;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.GroupableCol.CvtJXTableLogWithGroupedCol;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Doc.Blocs.OToolBlocProcessOutput;

/***
 * Table with the flows of Output
 */
public class OPanelEditBlocProcessOutput extends PanelEditLogWithUsers implements LogListener {
    /**
     * Document this panel is registered on as a logical listener. It is kept so refreshDoc can
     * unregister from it before switching, and it is null while no document is set.
     */
    private Document _doc;

    public OPanelEditBlocProcessOutput(Appl appl) {
        super(appl);
        _icon = OToolBlocProcessOutput.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    public OPanelEditBlocProcessOutput(Appl appl, boolean withButtons, boolean displaySelection) {
        super(appl, withButtons, displaySelection);
        _icon = OToolBlocProcessOutput.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableBlocProcessOutput2(m_appl);
    }

    /*** synchronize model vs doc */
    public void rebuildModel() {
        // The cast holds only if getModel returns the OModelTableBlocProcessOutput2 built in
        // createModelLog. Firing a structure change makes the table re-read its columns as well as
        // its rows.
        OModelTableBlocProcessOutput2 model = (OModelTableBlocProcessOutput2) getModel();
        model.fireTableStructureChanged();
    }

    @Override
    protected CvtJXTableLog createTable(ModelTableLogDocListener tableModel) {
        // The cast mirrors createModelLog, and any other model type would fail here with a
        // ClassCastException.
        CvtJXTableLogWithGroupedCol table = new CvtJXTableLogWithGroupedCol((OModelTableBlocProcessOutput2) tableModel);
        // Group headers stay shown even when there is a single group, but are hidden when a group
        // holds only one column.
        table.setHideGroupsIfOnlyOneGroup(false);
        table.setHideGroupsIfOnlyOneCol(true);
        return table;
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }

    @Override
    protected void refreshDoc(Document doc) {
        // Unregistering from the old document first stops its events from triggering rebuilds
        // after the switch. Passing the same document again removes the listener and adds it back.
        if (_doc != null)
            _doc.getLogicalManager().removeLogicalListener(this);
        _doc = doc;
        if (_doc != null)
            _doc.getLogicalManager().addLogicalListener(this);
        // The rebuild runs after the base refresh, so the structure change reflects the new
        // document.
        super.refreshDoc(doc);
        rebuildModel();
    }

    // true if one of the events concerns a logical of data type 89
    private boolean rebuildIfFlow(LogEvent... evts) {
        // Returns true at the first event with data type 89. An empty event array returns false.
        // An event whose getLogical() is null would throw a NullPointerException.
        for (LogEvent evt : evts) {
            Logical log = evt.getLogical();
            if (log.getDataType() == 89)
                return true;
        }
        return false;
    }

    /**
     * Nothing is done before a change, because the table is rebuilt only once the change has
     * completed.
     */
    @Override
    public void willBeAdded(LogEvent... evts) {
    }

    @Override
    public void added(LogEvent... evts) {
        if (rebuildIfFlow(evts))
            rebuildModel();
    }

    @Override
    public void willBeRemoved(LogEvent... evts) {
    }

    @Override
    public void removed(LogEvent... evts) {
        if (rebuildIfFlow(evts))
            rebuildModel();
    }

    @Override
    public void willBeModified(LogEvent... evts) {
    }

    @Override
    public void modified(LogEvent... evts) {
        if (rebuildIfFlow(evts))
            rebuildModel();
    }

    /**
     * This type-level notification and structureChange use the same data type 89 test as the
     * event-based callbacks.
     */
    @Override
    public void modified(int type) {
        if (type == 89)
            rebuildModel();
    }

    @Override
    public void structureChange(int type) {
        if (type == 89)
            rebuildModel();
    }
}
