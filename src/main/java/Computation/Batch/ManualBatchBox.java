package Computation.Batch;

import Computation.Case.CaseAnalysis;

import Cvt.Document;

import Util.Exception.DialogException;

import java.util.List;

import javax.swing.JFrame;

/**
 * Dialog defining a batch by hand: its name and its cases, each with its modifications of the
 * model and its computation options (see BatchPanel).
 */
public class ManualBatchBox extends BatchBox
{
    private static final long serialVersionUID = 1L;

    private final Document _doc;
    private BatchPanel _panel;

    private List<CaseAnalysis> _initialCases = null;
    private String _batchName = "Batch";

    public ManualBatchBox(JFrame parent, Document doc)
    {
        super(parent);
        _doc = doc;
    }

    @Override
    protected void doCreateBatch()
    {
        _panel = new BatchPanel(_doc);
        classicInit(_panel);
    }

    /** The cases the batch starts with; without them the batch starts with two new cases. */
    public void setInitialCases(List<CaseAnalysis> cases)
    {
        _initialCases = cases;
    }

    public void setBatchName(String name)
    {
        _batchName = name;
    }

    /** @return the name given to the batch */
    public String getBatchName()
    {
        // Once the box is built, the name typed in the panel takes precedence over the one set.
        if (_panel != null && _panel.getBatchName() != null)
            return _panel.getBatchName();
        return _batchName;
    }

    /** @return the cases of the batch, as set in the box */
    public List<CaseAnalysis> getCases()
    {
        // Call only after the box is built: the panel is created by doCreateBatch.
        return _panel.getCases();
    }

    @Override
    protected void copyToCtrl()
    {
        super.copyToCtrl();
        // The name and the cases are given to the panel before its controls are filled.
        _panel.setBatchName(_batchName);
        // Null cases make the panel start with two new cases.
        _panel.setInitialCases(_initialCases);
        _panel.copyToControl();
    }

    @Override
    protected void copyFromCtrl() throws DialogException
    {
        super.copyFromCtrl();
        _panel.copyFromCtrl();
        // The name is read back after the panel checks its controls; a refused value throws first
        // and leaves both fields as they were.
        _batchName = _panel.getBatchName();
        // Shown again (name refused by the caller), the box keeps the cases as set here.
        _initialCases = _panel.getCases();
    }

    @Override
    public String getJavaHelpID()
    {
        return "calculs.batch.manual";
    }
}
