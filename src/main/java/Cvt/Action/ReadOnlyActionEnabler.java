package Cvt.Action;

import Cvt.Appl;

import java.util.HashSet;
import java.util.TreeSet;

/**
 * {@link Cvt.Action.GrifUIActionVisitor} enabling actions according to the read only state:
 * - not read only: enable all actions
 * - read only: enable only the authorized actions (new, open, save as, close,
 *   print, recent files, exit, zoom, document navigation, about, statistics...)
 */
public class ReadOnlyActionEnabler implements GrifUIActionVisitor
{
    /**
     * Starts in read only mode, so a visit before setReadOnly disables all but the authorized
     * actions.
     */
    private boolean _readOnly=true;
    protected TreeSet<String> _autorizedActionID = new TreeSet<String>();
    protected HashSet<GrifUIAction> _autorizedAction = new HashSet<GrifUIAction>();

    /**
     * Constructor
     * @param appl
     */
    public ReadOnlyActionEnabler(Appl appl)
    {
        // IDs are resolved to actions once, here; actions added later or overridden IDs filled
        // after construction are not seen.
        this.fillAutorizedActionID();
        for (String actionID: this._autorizedActionID)
        {
            this._autorizedAction.add(appl.getAction(actionID));
        }
    }
    /**
     * Fill the list of action aith enable in readonly (_autorizedActionID)
     * you can add other action or herite from ReadOnlyActionEnabler
     * to have a specific list
     */
    protected void fillAutorizedActionID()
    {
        this._autorizedActionID.add("new");
        this._autorizedActionID.add("new_blank");
        this._autorizedActionID.add("open");
        this._autorizedActionID.add("openXML");
        this._autorizedActionID.add("newFromTemplate");
        this._autorizedActionID.add("saveAs");

        this._autorizedActionID.add("close");
        this._autorizedActionID.add("print");
        this._autorizedActionID.add("recentFile");
        this._autorizedActionID.add("exit");

        this._autorizedActionID.add("infoselect");
        this._autorizedActionID.add("zoom-combo-select");
        this._autorizedActionID.add("zoom0");
        this._autorizedActionID.add("zoom+");
        this._autorizedActionID.add("zoom-");

        this._autorizedActionID.add("currentDoc");
        this._autorizedActionID.add("next-doc");
        this._autorizedActionID.add("previous-doc");

        this._autorizedActionID.add("about");
        this._autorizedActionID.add("drawToggleBar");

        this._autorizedActionID.add("statistics");
        this._autorizedActionID.add("readOnly");
    }

    public void setReadOnly(boolean readOnly)
    {
        this._readOnly=readOnly;
    }

    public void visit(GrifUIAction action)
    {
        // Matching is by action object in a hash set, not by ID.
        action.setEnabled(!_readOnly || this._autorizedAction.contains(action));
    }
}
