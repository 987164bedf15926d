/*
 * Adds three result tabs (places, transitions, sequences) to the base result tab set, all fed from
 * one QMocaCaseAnalysis. The three fields are assigned only in addOtherTabs, so copyToCtrl,
 * applyDigitsFormater and onClosing rely on it having run first. copyToCtrl pushes the analysis
 * into each tab, and onClosing passes null to clear them.
 */
package Petri12.Computation.Ihm;

import Cvt.Document;

import Moca.Computation.Ihm.MocaResultTabsPanel;

import Petri12.Computation.QMocaCaseAnalysis;

import Util.DigitsFormater;

public class QMocaResultTabsPanel extends MocaResultTabsPanel {
    private QResultPlacePanel _placeTab;

    private QResultTransPanel _transTab;

    private QResultSequencesPanel _seqGenPanel;

    public QMocaResultTabsPanel(Document doc, QMocaCaseAnalysis ca) {
        super(doc, ca);
    }

    @Override
    protected QMocaCaseAnalysis getCA() {
        return (QMocaCaseAnalysis)_ca;
    }

    @Override
    protected void addOtherTabs() {
        _placeTab = new QResultPlacePanel();
        // Tabs are registered in this order, so places, transitions and sequences follow whatever
        // tabs the base adds.
        _allTabs.addAvailableTab(_placeTab);

        _transTab = new QResultTransPanel(getCA());
        _allTabs.addAvailableTab(_transTab);

        _seqGenPanel = new QResultSequencesPanel(getCA());
        _allTabs.addAvailableTab(_seqGenPanel);
    }

    @Override
    public void copyToCtrl() {
        _placeTab.setResult(getCA());
        _transTab.setResults(getCA());
        _seqGenPanel.setResults(getCA());
        // The extra tabs receive their results before the base copy runs.
        super.copyToCtrl();
    }

    @Override
    public void applyDigitsFormater(DigitsFormater df) {
        super.applyDigitsFormater(df);

        _placeTab.setDigitsFormater(df);
        _transTab.setDigitsFormater(df);
        _seqGenPanel.setDigitsFormater(df);
    }

    @Override
    public void onClosing() {
        // Passing null makes each tab drop its result and show empty tables.
        _placeTab.setResult(null);
        _transTab.setResults(null);
        _seqGenPanel.setResults(null);
        super.onClosing();
    }
}
