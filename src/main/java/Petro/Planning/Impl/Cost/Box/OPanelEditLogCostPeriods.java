/*
 * Table panel listing the cost periods of a log, built on the detailed periods panel with a cost
 * table model and its own column-filter option key. Besides the generic period columns, it reads
 * and writes the cost type in column 4 and the cost expression in column 5. The new-period and
 * multi-edit dialogs are cached in static fields shared by all instances and rebuilt when
 * Appl.needRefresh reports a new refresh code. Copying and duplicating from a log are turned off.
 * getPeriod rebuilds an OPeriodCost from one table row.
 */
package Petro.Planning.Impl.Cost.Box;

import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;

import Petro.Box.PM.OPanelEditPeriodsDetailedAbstract;
import Petro.Planning.Box.CvtBoxNewPeriods;
import Petro.Planning.CvtPeriod;
import Petro.Planning.Impl.Cost.OPeriodCost;
import Petro.Util.ComponentCheck;
import Petro.Util.OComponentUtils;

import Util.Exception.DialogException;

import javax.swing.JButton;

public class OPanelEditLogCostPeriods extends OPanelEditPeriodsDetailedAbstract {

    @Override
    protected OModelTablePeriodsCost createModel() {
        return new OModelTablePeriodsCost();
    }

    @Override
    protected String getOptionKeyColFilter() {
        return "Cost.Periods.Cols";
    }

    // DIALOGS
    private static OBoxNewPeriodCost _dlgNewPeriod = null;
    /**
     * Refresh code recorded when the cached dialog was built, compared by Appl.needRefresh on each
     * request.
     */
    private static int _codeRefreshNewPeriod = -1;

    @Override
    protected CvtBoxNewPeriods getDlgNewPeriod() {
        Appl appl = Appl.getAppl();
        if (appl.needRefresh(_dlgNewPeriod, _codeRefreshNewPeriod)) {
            _dlgNewPeriod = new OBoxNewPeriodCost(appl.getCurrentModal());
            _codeRefreshNewPeriod = appl.getCodeRefresh();
        }
        // The title is set on every call, including when the cached dialog is reused.
        _dlgNewPeriod.setTitle(ResCvt.getString("GLOBAL_PROPERTIES"));

        return _dlgNewPeriod;
    }

    private static DefaultBoxDialogEx _dlgEditMultiPeriod = null; // singleton
    private static int _codeRefreshEditMultiPeriod = -1;

    @Override
    protected DefaultBoxDialogEx getDlgEditMultiPeriod() {
        Appl appl = Appl.getAppl();
        if (appl.needRefresh(_dlgEditMultiPeriod, _codeRefreshEditMultiPeriod)) {
            OPanelEditPeriodCost panel = new OPanelEditPeriodCost();
            panel.doCreate();
            panel.setT0toTranslateLbl();
            _dlgEditMultiPeriod = new DefaultBoxDialogEx(appl.getCurrentModal(), panel);
            _dlgEditMultiPeriod.setPanelAlreadyConstructed(true);
            _codeRefreshEditMultiPeriod = appl.getCodeRefresh();
        }
        _dlgEditMultiPeriod.setTitle(ResCvt.getString("GLOBAL_PROPERTIES"));

        return _dlgEditMultiPeriod;
    }

    /**
     * Overridden empty so a copy request does nothing in this panel.
     */
    protected void actionCopy() {
        // nothing : we don't authorize copy
    }

    /**
     * Returning null means no duplicate-from-log button is created by this panel.
     */
    protected JButton createButtonDuplicateFromLog() {
        // we don't authorize this
        return null;
    }

    /**
     * Prefills the shared dialog from the first selected row only (name col 0, description col 1,
     * type col 4, cost col 5, T0 "0"). On OK, every selected row gets the same name, description,
     * type and cost, and its T0 may be shifted.
     */
    protected void actionMultiEdit() {
        // -- vérification selection
        int selectedRow[] = _periodTable.getSelectedRows();
        if (null == selectedRow || selectedRow.length == 0) {
            return;
        }

        // mais pensé à convertir les indices dans le model
        int selectedRowModel[] = new int[selectedRow.length];
        for (int i = 0; i < selectedRow.length; i++) {
            selectedRowModel[i] = _periodTable.convertRowIndexToModel(selectedRow[i]);
        }

        // recuperation de la boite de dialogue et affichage des propriétés
        // qui ont une valeur commune
        DefaultBoxDialogEx dlg = getDlgEditMultiPeriod();
        OPanelEditPeriodCost panel = (OPanelEditPeriodCost) dlg.getPanel();
        panel.setNamePeriod((String) _periodModel.getValueAt(selectedRowModel[0], 0));
        panel.setT0("0");
        panel.setDesc((String) _periodModel.getValueAt(selectedRowModel[0], 1));
        panel.setType((OPeriodCost.CostType) _periodModel.getValueAt(selectedRowModel[0], 4));
        panel.setCost((String) _periodModel.getValueAt(selectedRowModel[0], 5));

        panel.init(_mng, _otherCmds);

        if (!dlg.DoModal()) {
            return;
        }

        // modification des valeurs dans le model
        for (int i = 0; i < selectedRowModel.length; i++) {
            _periodModel.setValueAt(panel.getNamePeriod(), selectedRowModel[i], 0);
            _periodModel.setValueAt(panel.getDesc(), selectedRowModel[i], 1);

            // decallage T0
            Double deltaT = OComponentUtils.getCstValueIfPossible(_mng, panel.getT0());
            // The shift is skipped only when the entered T0 evaluates to the constant 0. Example:
            // entering "5" on a row whose T0 is "t1" stores "5+t1". The default "0" leaves T0
            // unchanged. A non-constant entry (null) or NaN is always prefixed.
            if (deltaT == null || Double.isNaN(deltaT.doubleValue()) || deltaT.doubleValue() != 0.0) {
                String t0 = (String) _periodModel.getValueAt(selectedRowModel[i], 2);
                _periodModel.setValueAt(panel.getT0() + "+" + t0, selectedRowModel[i], 2);
            }

            _periodModel.setValueAt(panel.getType(), selectedRowModel[i], 4);
            _periodModel.setValueAt(panel.getCost(), selectedRowModel[i], 5);
        }

        // notification de modification de valeurs
        _periodModel.fireTableDataChanged();
    }

    /**
     * A new OPeriodCost starts as OPEX with cost "0.0".
     */
    public CvtPeriod createPeriod() {
        return new OPeriodCost();
    }

    @Override
    public CvtPeriod getPeriod(int row, boolean verify) throws DialogException {

        // The base class builds the common period fields; type and cost are then taken from
        // columns 4 and 5 of the same row.
        CvtPeriod p = super.getPeriod(row, verify);

        // On crée la période en regardant ce qu'il y a dans le tableau
        OPeriodCost.CostType type = (OPeriodCost.CostType) _periodModel.getValueAt(row, 4);
        String cost = (String) _periodModel.getValueAt(row, 5);
        if (verify) {
            // With verify set, the cost cell is checked before any property is set, so a
            // DialogException leaves p without the row's type and cost.
            ComponentCheck.checkVariable(_mng, _otherCmds, _periodTable, row, 5);
        }
        p.setProperty(OPeriodCost.PROP_TYPE, type);
        p.setProperty(OPeriodCost.PROP_COST, new FormatLogicals(cost));
        return p;
    }

}
