/*
 * Edits a model modifier through an embedded line panel. doCreate builds that panel from mng,
 * copyToCtrl loads an existing modifier into it, and copyFromCtrl replaces modifier with a new one
 * built from the panel. mng must be set before doCreate, and doCreate must run before either copy
 * method because both use _panel.
 */
package Petri12.SimulLog.UI.Actions;

import Computation.Batch.DefaultModelModifier;
import Computation.Batch.DefaultModifierLinePanel;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Logical.DataManager;

import Util.Exception.DialogException;
import Util.Swing.GBC;

@SuppressWarnings("serial")
public class PanelEditModelModifier extends BoxDialogEXPanel {

    public DataManager mng;
    public DefaultModelModifier modifier;
    private DefaultModifierLinePanel _panel;

    public PanelEditModelModifier() { }

    @Override
    public void doCreate() {
        _panel = new DefaultModifierLinePanel(mng);
         add(_panel, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100.0, 100.0));
    }

    @Override
    public void copyToCtrl() {
        if (modifier != null) {
            _panel.initFromModifier(modifier);
        }
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        // If building the modifier throws, the assignment never happens and the previous modifier
        // stays in place.
        modifier = _panel.createModelModifier();
    }
}
