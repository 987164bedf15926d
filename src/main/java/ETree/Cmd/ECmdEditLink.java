/*
 * Edits a link like the inherited editor and adds a "SpecificLaw" flag. The flag is appended to
 * the parallel arrays of property names, old values and new values. It is copied into and out of
 * the dialog and set again in undoProperties and redoProperties. getLaw falls back to the
 * barrier's law when the link has none. A refresh reorganises the page.
 */
package ETree.Cmd;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Box.BoxEditVarAralia;
import Cvt.Cmd.CmdEditVarAralia;
import Cvt.Document;
import Cvt.Law.Law;

import ETree.Box.EBoxEditLink;
import ETree.Doc.ELogBarrier;
import ETree.Doc.ELogBarrierLaw;
import ETree.Doc.ELogLink;
import ETree.Doc.ELogNode;
import ETree.Doc.EToolLink;

import Util.Bean.CvtBool;

import java.awt.Window;
import java.util.Arrays;

public class ECmdEditLink extends CmdEditVarAralia
{
    // Variables

    protected CvtBool _oldSpecificLaw;
    protected CvtBool _newSpecificLaw;

    // Constructeurs

    public ECmdEditLink(Document doc, EToolLink graph)
    {
        super(doc, graph);
    }

    public ECmdEditLink(Document doc, ELogLink log)
    {
        super(doc, log);
    }

    // Outils

    @Override
    protected String[] getModifiedProps()
    {
        // The three arrays must stay aligned by index. If the base returns 3 names, the result has
        // 4, with "SpecificLaw" at index 3, and the old and new values also sit at index 3.
        String[] origin = super.getModifiedProps();
        String[] dest = Arrays.copyOf(origin, origin.length + 1);
        dest[origin.length] = "SpecificLaw";
        return dest;
    }

    @Override
    protected Object[] getOldValues()
    {
        Object[] origin = super.getOldValues();
        Object[] dest = Arrays.copyOf(origin, origin.length + 1);
        dest[origin.length] = _oldSpecificLaw;
        return dest;
    }

    @Override
    protected Object[] getNewValues()
    {
        Object[] origin = super.getNewValues();
        Object[] dest = Arrays.copyOf(origin, origin.length + 1);
        dest[origin.length] = _newSpecificLaw;
        return dest;
    }

    @Override
    protected void refresh()
    {
        ECmdOrganisePage cmdOrganisePage = new ECmdOrganisePage(_doc);
        // Refresh runs a new page-organisation command directly and does not store it for undo.
        cmdOrganisePage.firstdo();
    }

    protected static BoxEditVarAralia _dlg = null;
    protected static int _codeRefresh = -1;

    @Override
    protected BoxEditVarAralia getDlg()
    {
        Window parent = _doc.getAppl().getCurrentModal();
        int newCodeRefresh = _doc.getAppl().getCodeRefresh();
        if (_dlg == null || newCodeRefresh != _codeRefresh || _dlg.getParentWindow() != parent)
        {
            _dlg = EBoxEditLink.create(parent);
            _codeRefresh = newCodeRefresh;
        }
        return _dlg;
    }

    @Override
    protected void toDlg(BoxEditLogNameIDDesc dlg)
    {
        super.toDlg(dlg);
        EBoxEditLink dlgLink = (EBoxEditLink) dlg;

        // The old flag is kept as a CvtBool, which undoProperties writes back as the property
        // value.
        _oldSpecificLaw = new CvtBool(_log.getBoolProperty("SpecificLaw"));
        dlgLink._specificLaw = _oldSpecificLaw.Bool();
    }

    @Override
    protected void fromDlg(BoxEditLogNameIDDesc dlg)
    {
        super.fromDlg(dlg);
        EBoxEditLink dlgLink = (EBoxEditLink) dlg;

        _newSpecificLaw = new CvtBool(dlgLink._specificLaw);
    }

    // Outils

    @Override
    protected Law getLaw()
    {
        // The link's own Law wins. Otherwise the chain goes from the source node to its column,
        // taken as a barrier, then to that barrier's boolean reference, taken as a barrier law,
        // and returns its Law. Any unexpected type on this chain throws ClassCastException.
        Law oldLaw = (Law) _log.getProperty("Law");
        if (oldLaw != null)
            return oldLaw;

        // Obtenir le lien et son barrier
        ELogLink logLink = (ELogLink) _log;
        ELogNode node = (ELogNode) logLink.getSrc();
        ELogBarrier barrier = (ELogBarrier) node.getColumn();
        // Obtenir le barrierlaw
        ELogBarrierLaw barrierLaw = (ELogBarrierLaw) barrier.getBooleanReference();
        // Obtenir la vraie loi
        return (Law) barrierLaw.getProperty("Law");
    }

    @Override
    public void redoProperties()
    {
        super.redoProperties();
        // SpecificLaw is set after the base properties. undoProperties does the same with the old
        // value.
        _log.setProperty("SpecificLaw", _newSpecificLaw);
    }

    @Override
    public void undoProperties()
    {
        super.undoProperties();
        _log.setProperty("SpecificLaw", _oldSpecificLaw);
    }
}
