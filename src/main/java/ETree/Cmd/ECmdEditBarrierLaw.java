/*
 * Edits a barrier-law object through a cached dialog shared by every instance of this class. After
 * the inherited edit runs, it runs a page-organisation command and appends it to the inherited
 * _cmds list.
 */
package ETree.Cmd;

import Cvt.Cmd.CmdEditVarAralia;
import Cvt.Document;

import ETree.Box.EBoxEditBarrier;
import ETree.Doc.ELogBarrierLaw;

import java.awt.Window;

public class ECmdEditBarrierLaw extends CmdEditVarAralia
{
    // Variables

    protected static EBoxEditBarrier _dlg = null;
    protected static int _codeRefresh = -1;

    // Outils

    @Override
    protected EBoxEditBarrier getDlg()
    {
        Window parent = _doc.getAppl().getCurrentModal();
        int newCodeRefresh = _doc.getAppl().getCodeRefresh();
        // The static dialog is rebuilt when none exists yet, when the application's refresh code
        // has changed since it was built, or when the current modal window is not its parent.
        // Otherwise the same dialog is reused.
        if (_dlg == null || newCodeRefresh != _codeRefresh || _dlg.getParentWindow() != parent)
        {
            _dlg = EBoxEditBarrier.create(parent);
            _codeRefresh = newCodeRefresh;
        }
        return _dlg;
    }

    // Constructeurs

    public ECmdEditBarrierLaw(Document doc, ELogBarrierLaw log)
    {
        super(doc, log);
    }

    // MÃ©thodes d'annulation / rejeu

    @Override
    public void firstdo()
    {
        super.firstdo();
        // The page organisation runs only after super.firstdo() has applied the edit, and it is
        // kept in _cmds beside it.
        ECmdOrganisePage cmd = new ECmdOrganisePage(_doc);
        cmd.firstdo();
        _cmds.add(cmd);
    }
}
