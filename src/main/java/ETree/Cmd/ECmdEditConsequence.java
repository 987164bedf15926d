/*
 * Edits a consequence object. A dialog is filled with the sequences that reference the object
 * through their "Consequence" property and with its coefficient map. On confirmation, firstdo
 * compares the old and new sequence lists and builds one property-change command for each sequence
 * that loses or gains this consequence, plus a coefficient command. These go into two CmdArrays,
 * which redo and undo replay before the inherited property change. The arrays are created only in
 * firstdo, so it must run first.
 */
package ETree.Cmd;

import Bool.Doc.LogConsequence;
import Bool.Doc.MatrixCoeff;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import ETree.Box.EBoxEditConsequence;
import ETree.Box.EPanelEditCoeff;

import Util.Collection.CvtCollections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ECmdEditConsequence extends CmdEditBasicProp
{
    // Variables

    protected List<Logical> _oldSequences;
    protected List<Logical> _newSequences;

    protected Map<MatrixCoeff, String> _oldCoeffs;
    protected Map<MatrixCoeff, String> _newCoeffs;

    protected CmdArray _cmdUpdateCsqs;
    protected CmdArray _cmdUpdateCoeffs;

    // Constructeurs

    public ECmdEditConsequence(Document doc, LogConsequence log)
    {
        super(doc, log);
    }

    // Outils

    private static EBoxEditConsequence _dlg = null;
    private static int _codeRefresh = -1;

    @Override
    protected EBoxEditConsequence getDlg()
    {
        Appl appl = _doc.getAppl();
        if (appl.needRefresh(_dlg, _codeRefresh))
        {
            _dlg = new EBoxEditConsequence(appl.getCurrentModal());
            _codeRefresh = appl.getCodeRefresh();
        }
        return _dlg;
    }

    @Override
    protected void toDlg(BoxEditLogNameIDDesc dlg)
    {
        super.toDlg(dlg);
        EBoxEditConsequence dlgCons = (EBoxEditConsequence) dlg;

        // A copy of the referencing sequences, so later edits to the model do not reach this
        // snapshot.
        _oldSequences = new ArrayList<>(_log.getParentUsers("Consequence"));
        dlgCons._sequences = _oldSequences;

        _oldCoeffs = EPanelEditCoeff.getMapCoeffs(_doc, _log);
        dlgCons._coeffs = EPanelEditCoeff.getMapCoeffs(_doc, _log);

        dlg.setLogical(_log);
        dlg.setDataManager(_doc.getLogicalManager());
    }

    @Override
    protected void fromDlg(BoxEditLogNameIDDesc dlg)
    {
        super.fromDlg(dlg);
        EBoxEditConsequence dlgCons = (EBoxEditConsequence) dlg;

        _newSequences = dlgCons._sequences;
        _newCoeffs = dlgCons._coeffs;
    }

    // MÃ©thodes d'annulation / rejeu

    @Override
    public void firstdo()
    {
        EBoxEditConsequence dlg = getDlg();
        toDlg(dlg);

        // A cancelled dialog marks the command as having no effect and returns before any
        // sub-command is built.
        if (!dlg.DoModal())
        {
            withoutEffect = true;
            return;
        }
        fromDlg(dlg);

        // Mise Ã  jour des csqs
        _cmdUpdateCsqs = new CmdArray(_doc);

        // Modifier la propriété “Consequence” des anciennes/nouvelles séquences
        Collection<Logical> delLogs = CvtCollections.leftJoin(_oldSequences, _newSequences);
        Collection<Logical> addLogs = CvtCollections.leftJoin(_newSequences, _oldSequences);

        // Supprimer
        for (Logical log : delLogs)
        {
            FormatLogicals fl = log.getFLProperty("Consequence");
            assert (fl.getLogicals() != null);
            // Working on a copy leaves the current FormatLogicals list unchanged, so the change
            // happens only through an undoable command.
            List<Logical> csqs = new ArrayList<>(fl.getLogicals()); // force la copie
            // List.remove drops only the first occurrence. With assertions disabled, a missing
            // entry still produces a command with an unchanged list.
            boolean removed = csqs.remove(_log); // supprimer l'objet
            assert (removed);
            CmdLogModifierFormatLogical cmdCsq =
                    new CmdLogModifierFormatLogical(_doc, log, "Consequence",
                            FormatLogicals.createUnAttachedFormatLogicals(csqs, log));
            // Each sub-command is applied at once and kept so the array can replay it.
            cmdCsq.firstdo();
            _cmdUpdateCsqs.add(cmdCsq);
        }
        // Ajouter
        for (Logical log : addLogs)
        {
            FormatLogicals fl = log.getFLProperty("Consequence");
            List<Logical> csqs = fl.getLogicals();

            // A sequence with no consequence list yet starts from an empty list instead of failing
            // on null.
            if (csqs == null)
                csqs = new ArrayList<>();
            else
                csqs = new ArrayList<>(fl.getLogicals()); //copie pour les ajouts

            // Nothing here checks whether _log is already in the list before adding it.
            csqs.add(_log);

            CmdLogModifierFormatLogical cmdCsq =
                    new CmdLogModifierFormatLogical(_doc, log, "Consequence",
                            FormatLogicals.createUnAttachedFormatLogicals(csqs, log));
            cmdCsq.firstdo();
            _cmdUpdateCsqs.add(cmdCsq);
        }

        // Mise Ã  jour des coefficients
        _cmdUpdateCoeffs = EPanelEditCoeff.getModificationCmd(_doc, _log, _oldCoeffs, _newCoeffs);

        myRedo();
    }

    @Override
    public void redo()
    {
        // Arrays reporting no effect are skipped. Both undo and redo handle the sequence updates,
        // then the coefficients, then the inherited properties, in that same order.
        if (!_cmdUpdateCsqs.noEffect()) _cmdUpdateCsqs.redo();
        if (!_cmdUpdateCoeffs.noEffect()) _cmdUpdateCoeffs.redo();
        super.redo();
    }

    @Override
    public void undo()
    {
        if (!_cmdUpdateCsqs.noEffect()) _cmdUpdateCsqs.undo();
        if (!_cmdUpdateCoeffs.noEffect()) _cmdUpdateCoeffs.undo();
        super.undo();
    }
}
