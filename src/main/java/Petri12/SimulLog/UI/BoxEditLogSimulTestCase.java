/*
 * A dialog that edits a simulation test case. It stacks the inherited name/ID and description
 * panels above a PanelSimulTestCase, copies the box's public fields into that panel in copyToCtrl,
 * and reads them back after the panel's own copyFromCtrl. The command array in _cmds is handed to
 * the panel and is undone if the dialog is cancelled.
 */
package Petri12.SimulLog.UI;

import Computation.Batch.DefaultModelModifier;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;

import Petri12.SimulLog.LogSimulTestCase;
import Petri12.SimulLog.SimulAction;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.JPanel;

//---------------------------------------------------------------------

public class BoxEditLogSimulTestCase extends BoxEditLogNameIDDesc
{
    /**
     * Set by the caller before the dialog is shown. It goes to the panel but is never read back,
     * and onCancel calls undo on it, so it must not be null when the dialog can be cancelled.
     */
    public CmdArray _cmds;
    public List<SimulAction> _actions;
    public List<DefaultModelModifier> _modifiers;
    public boolean _withSeed;
    public String _seed;

    private PanelSimulTestCase _panel;
    
    //------------------------------------------------------------

    public BoxEditLogSimulTestCase(Window parent)
    {
        super(parent);
    }
    
    //------------------------------------------------------------

    @Override
    protected JPanel createPanel()
    {
        JPanel mainPanel = new CvtJPanel();
        JPanel nameIDPanel = (JPanel)super.createPanel();
        JPanel descPanel = super.createDescPanel();
    
        // The panel is built here, so copyToCtrl and copyFromCtrl depend on createPanel having run
        // first.
        _panel = new PanelSimulTestCase();        
        _panel.doCreate();
        
        int y=0;
        mainPanel.add(nameIDPanel, new GBC(0,y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        mainPanel.add(descPanel, new GBC(0,y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
        
        // Only this row has vertical weight, so extra height goes to the test-case panel while the
        // name and description rows keep their natural height.
        mainPanel.add(_panel, new GBC(0,y).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
        this.setPreferredSize(new Dimension(475,600));
        return mainPanel;
    }

    //------------------------------------------------------------

    @Override
    protected void copyToCtrl()
    {
        super.copyToCtrl();

        _panel._cmds = _cmds;
        _panel._actions = _actions;
        _panel._withSeed = _withSeed;
        _panel._seed = _seed;
        
        _panel._modifiers = _modifiers;
        
        // Besides the field values, the panel receives the document and the edited logical cast to
        // LogSimulTestCase, so this box must be opened on a test-case logical.
        _panel._doc = _mng.getDoc();
        _panel._log = (LogSimulTestCase)_log;
        _panel.copyToCtrl();        
    }
    
    //------------------------------------------------------------

    @Override
    protected void copyFromCtrl() throws DialogException
    {
        super.copyFromCtrl();

        // The panel must move its control values into its own fields before they are copied back
        // here; _cmds is left as it was.
        _panel.copyFromCtrl();
        
        _actions = _panel._actions;
        _modifiers = _panel._modifiers;
        _withSeed = _panel._withSeed;
        _seed = _panel._seed;
    }

    //------------------------------------------------------------

    @Override
    protected void onCancel()
    {
        super.onCancel();
        _cmds.undo();
    }
    
    //------------------------------------------------------------
}
