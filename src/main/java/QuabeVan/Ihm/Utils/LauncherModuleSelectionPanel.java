/*
 * Asks the user to pick one module, from every module of the ALL package, in a combo box under a
 * prompt label. doCreate must run first, since copyFromCtrl and getSelectedModule both read the
 * combo it builds. On validation, choosing BSTOCK shows a warning and throws
 * UserInterruptException instead of accepting it.
 */
package QuabeVan.Ihm.Utils;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Res.ResCvt;

import QuabeVan.Res.ResLauncher;
import QuabeVan.Utils.QuabeVanUtils;
import QuabeVan.Utils.QuabeVanUtils.GRIFModule;

import Util.Exception.DialogException;
import Util.Exception.UserInterruptException;
import Util.Swing.CvtOptionPane;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class LauncherModuleSelectionPanel extends BoxDialogEXPanel{

    private JComboBoxForEnum _modulesCB;
    
    public LauncherModuleSelectionPanel() {
        super(new GridBagLayout());
    }
    
    @Override
    public void doCreate() {
        
        int y = 0;
        
        JLabel selectModuleLbl = new JLabel(ResLauncher.getString("SELECT_MODULE_DOC"));
        add(selectModuleLbl, new GridBagConstraints(0, y++, 1, 1, 0D, 0d, GridBagConstraints.WEST,
        		GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        
        // The items come from a set of GRIFModule, so the casts in copyFromCtrl and
        // getSelectedModule hold; the order is the set's iteration order.
        _modulesCB = new JComboBoxForEnum(QuabeVanUtils.GRIFPackage.ALL.getModules().toArray());
        add(_modulesCB, new GridBagConstraints(0, y, 1, 1, 0D, 0d, GridBagConstraints.WEST,
        		GridBagConstraints.NONE, new Insets(10, 20, 10, 10), 0, 0));
    }

    @Override
    public void copyToCtrl() {
        
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        GRIFModule module = (GRIFModule) _modulesCB.getSelectedItem();
        if(module == GRIFModule.BSTOCK) {
            CvtOptionPane.showMessageDialog(this, ResLauncher.getString("DOC_ERROR_BSTOCK"), ResCvt.getString("GLOBAL_WARNING"), JOptionPane.WARNING_MESSAGE);
            throw new UserInterruptException();
        }
    }
    
    public GRIFModule getSelectedModule() {
    	return (GRIFModule) _modulesCB.getSelectedItem();
    }
}
