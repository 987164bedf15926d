/*
 * Edit command for initial events. It can be built from either a graphic tool or a log object, and
 * both use one cached EBoxEditInitialEvt dialog held in this class's static fields.
 */
package ETree.Cmd;

import Cvt.Box.BoxEditVarAralia;
import Cvt.Cmd.CmdEditVarAralia;
import Cvt.Document;

import ETree.Box.EBoxEditInitialEvt;
import ETree.Doc.ELogInitEvt;
import ETree.Doc.EToolInitEvt;

import java.awt.Window;

public class ECmdEditInitialEvt extends CmdEditVarAralia
{
    // Constructeurs

    public ECmdEditInitialEvt(Document doc, EToolInitEvt grph)
    {
        super(doc, grph);
    }

    public ECmdEditInitialEvt(Document doc, ELogInitEvt log)
    {
        super(doc, log);
    }

    // Outils

    protected static BoxEditVarAralia _dlg = null;
    protected static int _codeRefresh = -1;

    @Override
    protected BoxEditVarAralia getDlg()
    {
        Window parent = _doc.getAppl().getCurrentModal();
        int newCodeRefresh = _doc.getAppl().getCodeRefresh();
        // The dialog is rebuilt when none exists, when the application refresh code has changed,
        // or when the current modal window is not its parent.
        if (_dlg == null || newCodeRefresh != _codeRefresh || _dlg.getParentWindow() != parent)
        {
            _dlg = new EBoxEditInitialEvt(parent);
            _codeRefresh = newCodeRefresh;
        }
        return _dlg;
    }
}
