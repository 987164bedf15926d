/*
 * Transition result tab holding three sub-tabs: a frequency table, a specific-frequency table and
 * a history display panel. Both tables use their own QMocaTransFreqTableModel. setResults either
 * clears all three views or reloads them from a QMocaCaseAnalysis. setDigitsFormater passes one
 * formatter to all three sub-tabs so their numbers are shown alike.
 */
package Petri12.Computation.Ihm;

import Computation.Case.CAResult;
import Computation.Case.Point.CAPointTargetVal;
import Computation.Ihm.CAResultDisplayPanel;

import Cvt.ApplFrame;
import Cvt.TableLog.CvtJXTablePanelResult;
import Cvt.Util.Swing.CvtJTabbedPanelEX;

import Moca.Computation.MocaComputeType;

import Petri.Res.TransIcon;

import Petri12.Computation.QMocaCaseAnalysis;

import Util.DigitsFormater;

public class QResultTransPanel extends CvtJTabbedPanelEX {
    private QMocaTransFreqTableModel _freqTableModel;
    private QMocaTransFreqTableModel _freqSpecifTableModel;
    private CvtJXTablePanelResult _freqTable;
    private CvtJXTablePanelResult _freqSpecifTable;
    private CAResultDisplayPanel _hstPanel;

    public QResultTransPanel(QMocaCaseAnalysis ca) {
        super();
        setKeyTitle("DLG_TRANS_TITLE");
        // The icon is square, using the application icon size for both width and height.
        setIcon(new TransIcon("TRANS_ICON_STANDARD", ApplFrame.getIconSize(), ApplFrame.getIconSize()));
        _freqTableModel = new QMocaTransFreqTableModel();
        _freqTable = new CvtJXTablePanelResult(_freqTableModel);
        _freqTable.setKeyTitle("DLG_TRANS_FREQ_TITLE");

        _freqSpecifTableModel = new QMocaTransFreqTableModel();
        _freqSpecifTable = new CvtJXTablePanelResult(_freqSpecifTableModel);
        _freqSpecifTable.setKeyTitle("DLG_TRANS_FREQ_SPECIF_TITLE");

        // The history panel starts without a table model and only gets one in setResults.
        _hstPanel = new CAResultDisplayPanel(null);
        _hstPanel.setKeyTitle("DLG_TRANS_HST_TITLE");

        addAvailableTab(_freqTable);
        addAvailableTab(_freqSpecifTable);
        addAvailableTab(_hstPanel);
    }

    public void setDigitsFormater(DigitsFormater df) {
        _freqTable.setDigitsFormater(df);
        _freqSpecifTable.setDigitsFormater(df);
        _hstPanel.setDigitsFormater(df);
    }

    public void setResults(QMocaCaseAnalysis ca) {
        // A null analysis clears both table models and the history model;
        // QMocaResultTabsPanel.onClosing uses this path.
        if (ca == null) {
            _freqTableModel.setResult(null);
            _freqSpecifTableModel.setResult(null);
            _hstPanel.setTableModel(null);
        } else {
            // Both tables request a result with the same arguments except the compute type, so
            // each table shows a different result of the same analysis.
            CAResult<CAPointTargetVal> transFreq = ca.getCAResult(4, MocaComputeType.TRANS_FREQ, null);
            _freqTableModel.setResult(transFreq);
            CAResult<CAPointTargetVal> transFreqSpec = ca.getCAResult(4, MocaComputeType.TRANS_FREQ_SPECIF, null);
            _freqSpecifTableModel.setResult(transFreqSpec);
            _hstPanel.setTableModel(ca.getFullTransHSTTableModel());
            // The column choices are applied after setTableModel, once the new history model is in
            // place.
            _hstPanel.setSecondaryColumn(-1);
            _hstPanel.setPrimaryColumn(0);

        }
    }
}
