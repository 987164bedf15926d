package Computation.Bank;

import Computation.Case.CaseAnalysis;
import Computation.Ihm.LoadCasesBoxWaiting;

import Cvt.Cmd.Command;
import Cvt.Document;

/**
 * Erases the results of a case analysis (result files, results, connections); its name, type
 * and computation options stay. Undo puts the results back from a copy taken before.
 */
public class CmdEraseResultOfCase extends Command
{
    private final CaseAnalysis _ca;
    private CaseAnalysis _oldCA;

    public CmdEraseResultOfCase(Document doc, CaseAnalysis ca)
    {
        super(doc);
        _ca = ca;
    }

    public CaseAnalysis getCaseAnalysis()
    {
        return _ca;
    }

    @Override
    public void firstdo()
    {
        if (_ca == null)
        {
            withoutEffect = true;
            return;
        }
        // An unloaded case is loaded first, so that the copy kept for undo holds its results.
        if (!_ca.isLoaded())
        {
            LoadCasesBoxWaiting box = new LoadCasesBoxWaiting(_doc, _ca, null);
            box.DoModal();
        }
        // The copy is taken after loading, so undo gets the results back.
        _oldCA = _ca.clone();
        redo();
    }

    @Override
    public void redo()
    {
        // The type is read before the clears and set again after them, so the erase keeps it.
        String caType = _ca.getCAType();
        _ca.clearFiles();
        _ca.clearResults();
        _ca.clearConnectionMap();
        _ca.setCAType(caType);
        // The bank is told so that the tree shows the node without its results.
        _doc.getResultBank().fireChangeBankNode(_ca);
        _doc.setModified(true);
    }

    @Override
    public void undo()
    {
        String caType = _ca.getCAType();
        String name = _ca.getName();
        _ca.clearFiles();
        _ca.clearResults();
        _ca.clearConnectionMap();
        // The copy brings back the results; the present type and name are set again after it, so
        // undo doesn't change them.
        _ca.copy(_oldCA);
        _ca.setCAType(caType);
        _ca.setName(name);
        _doc.getResultBank().fireChangeBankNode(_ca);
        _doc.setModified(true);
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }
}
