package Cvt.Law;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Math.CvtUnit;
import Util.Swing.combo.JComboBoxForEnum;

import javax.swing.JLabel;

/**
 * Met à jour l'affichage de l'unité d'un paramètre de loi dans son panneau d'édition. Une valeur
 * numérique se saisit dans une unité choisie dans la liste; une expression (nom de donnée,
 * formule) est comprise dans l'unité standard, indiquée à côté de la saisie.
 */
public class ParamUnitUpdater {

    private Logical _log;
    private DataManager _mng;
    private LawManager _lawManager;
    private int _parserType;
    private boolean _showUnit = true;
    private CmdArray _cmds;

    public ParamUnitUpdater() {
    }

    /**
     * Prépare la mise à jour pour un paramètre
     * @param log Logical porteur de la loi, peut être null
     * @param mng gestionnaire des données
     * @param lawManager gestionnaire des lois
     * @param parserType type d'expression attendu pour le paramètre
     * @param showUnit true si les unités sont affichées
     * @param cmds commandes en cours
     */
    public void init(Logical log, DataManager mng, LawManager lawManager, int parserType, boolean showUnit, CmdArray cmds) {
        _log = log;
        _mng = mng;
        _lawManager = lawManager;
        _parserType = parserType;
        _showUnit = showUnit;
        _cmds = cmds;
    }

    /**
     * Met à jour la liste des unités et le libellé d'unité d'un paramètre
     * @param unitCombo liste des unités possibles (déjà remplie pour la dimension du paramètre)
     * @param unitLabel libellé affiché pour une expression
     * @param text texte saisi du paramètre
     * @param unit unité du paramètre, null pour garder la sélection (ou l'unité standard)
     * @param standardUnit unité standard de la dimension du paramètre
     */
    public void updateUnit(JComboBoxForEnum unitCombo, JLabel unitLabel, String text, CvtUnit unit, CvtUnit standardUnit) {
        // A combo with at most one unit offers no choice. It is hidden, and the standard unit's
        // symbol is shown as a label.
        boolean withUnits = _showUnit && unitCombo.getItemCount() > 1;
        if (!withUnits) {
            unitCombo.setVisible(false);
            // The label stays hidden when units are off, when there is no standard unit, or when
            // its symbol is blank.
            unitLabel.setVisible(_showUnit && standardUnit != null && !isEmptySymbol(standardUnit));
            unitLabel.setText(_showUnit && standardUnit != null ? standardUnit.getSymbol() : " ");
            return;
        }

        // Empty or blank text counts as a number, so a field not yet filled still offers the unit
        // list.
        if (isNumber(text)) {
            // valeur saisie : l'unité se choisit
            unitCombo.setVisible(true);
            unitLabel.setVisible(false);
            CvtUnit selected = unit;
            // A null unit keeps the current selection. The standard unit is used only when nothing
            // is selected yet.
            if (selected == null && unitCombo.getSelectedItem() == null)
                selected = standardUnit;
            // Only enum constants are selected, which also skips null. Any other unit leaves the
            // selection as it was.
            if (selected instanceof Enum)
                unitCombo.setSelectedItem(selected);
        } else {
            // expression : elle est lue dans l'unité standard
            unitCombo.setVisible(false);
            // The hidden combo is moved to the standard unit so that it matches the unit the
            // expression is read in.
            if (standardUnit instanceof Enum)
                unitCombo.setSelectedItem(standardUnit);
            unitLabel.setVisible(true);
            unitLabel.setText(standardUnit != null ? standardUnit.getSymbol() : " ");
        }
        // Showing or hiding the combo and label changes the layout, so the parent is laid out
        // again.
        if (unitCombo.getParent() != null)
            unitCombo.getParent().revalidate();
    }

    private static boolean isEmptySymbol(CvtUnit unit) {
        String symbol = unit.getSymbol();
        return symbol == null || symbol.trim().isEmpty();
    }

    /**
     * Blank text and anything Double.parseDouble accepts count as numbers, for example "2.5",
     * "-1e3" or "NaN". Text such as "x*2" is an expression.
     */
    private static boolean isNumber(String text) {
        if (text == null || text.trim().isEmpty())
            return true;
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public Logical getLogical() {
        return _log;
    }

    public DataManager getDataManager() {
        return _mng;
    }

    public LawManager getLawManager() {
        return _lawManager;
    }

    public int getParserType() {
        return _parserType;
    }

    public CmdArray getCmds() {
        return _cmds;
    }
}
