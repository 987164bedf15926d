/*
 * Customises the curve editing box. It adds a save-as-default-model action to the inherited action
 * map and lays out a button row with up, down and save-as-default. It also hides the summary in
 * the curve table model and limits the row popup to edit and export. The save action writes the
 * controller's document as a model file under the user's module home for the application, using
 * CourbeControleur.getDefaultModelName() as the file name. It then reports success, or the I/O
 * error text, in a dialog.
 */
package SIL.Courbe;

import Cvt.Action.GrifAbstractAction;
import Cvt.Courbe.BoxEditControleur;
import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbeControleurTableModel;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.File.GrifDirectories;

import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class SBoxEditControleur extends BoxEditControleur
{

    public SBoxEditControleur(CourbeControleur controleur,
            JFrame parent)
    {
        super(controleur, parent);
    }

    @Override
    protected void createAction()
    {
        // The base actions are created first; createBoxs and fillPopup later take UP, DOWN, EDIT
        // and EXPORT from the same map as the new entry.
        super.createAction();
        
        GrifAbstractAction saveAsDefault = new GrifAbstractAction("MENU_TOOLS_COURBES_SAVEASDEFAULTMODEL"
                , ResIcon.getIcon("Global.Default"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    Document doc = SBoxEditControleur.this._controleur.getDoc();
                    // The folder depends on the application ID, so each application's default
                    // model is written to its own directory in the user's home.
                    File tmpFile = new File(GrifDirectories.getModuleHomeForUser(doc.getAppl().getID())
                            , CourbeControleur.getDefaultModelName());
                    doc.saveAsModel(SBoxEditControleur.this._controleur, tmpFile);
                    CvtOptionPane.showMessageDialog(SBoxEditControleur.this
                            , ResCvt.getString("DLG_COURBE_CONTROLEUR_MODEL_SUCCESSFUL_WRITING")
                            , ResCvt.getString("GLOBAL_OK")
                            , JOptionPane.INFORMATION_MESSAGE);
                }
                catch(IOException ex)
                {
                    // Only IOException is caught, and its message is shown under the generic error
                    // title.
                    CvtOptionPane.showMessageDialog(SBoxEditControleur.this
                            , ex.getMessage(), ResCvt.getString("GLOBAL_ERROR")
                            , JOptionPane.ERROR_MESSAGE);
                }
            }
        };

        // Stored under SAVEASDEFAULTMODEL so that createBoxs can build its button from the map.
        _actionsMap.put(DataActions.SAVEASDEFAULTMODEL, saveAsDefault);
    }

    @Override
    protected JPanel createOptionPanel()
    {
        // Both check boxes are assigned to the inherited fields but placed in no panel, and null
        // is returned instead of a panel.
        _displayTitle = new JCheckBox(ResCvt.getString("DLG_COURBE_DISPLAY_TITLE"));
        _displayGeneric = new JCheckBox(ResCvt.getString("DLG_COURBE_DISPLAY_GENERIC"));
        
        return null;
    }
    
    @Override
    protected JComponent createBoxs()
    {
        JPanel panelBox = new JPanel(new GridBagLayout());

        // x goes up after each add, so the spacer sits in column 0 and the three buttons in
        // columns 1 to 3 of row 0.
        int x = 0;
        // The rigid area is 10 wide and 30 high, giving a left margin and a minimum row height.
        panelBox.add(Box.createRigidArea(new Dimension(10, 30)), new GBC(x++, 0).setFill(GridBagConstraints.HORIZONTAL));
        AbstractButton up = createButton(_actionsMap.get(DataActions.UP));
        // Buttons get zero weight and no fill and are anchored east, with 5-pixel insets on the
        // left and right.
        panelBox.add(up, new GBC(x++, 0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE)
                .setWeight(0.0, 0.0).setInsets(0, 5, 0, 5));
        AbstractButton down = createButton(_actionsMap.get(DataActions.DOWN));
        panelBox.add(down, new GBC(x++, 0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE)
                .setWeight(0.0, 0.0).setInsets(0, 5, 0, 5));
        AbstractButton saveAsModel = createButton(_actionsMap.get(DataActions.SAVEASDEFAULTMODEL));
        panelBox.add(saveAsModel, new GBC(x++, 0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE)
                .setWeight(0.0, 0.0).setInsets(0, 5, 0, 5));
        return panelBox;
    }

    @Override
    protected CourbeControleurTableModel createTableModel()
    {
        CourbeControleurTableModel model = new CourbeControleurTableModel(_controleur);
        // Do not show abstracts
        model.hideResume();
        return model;
    }
    
    @Override
    protected void fillPopup(JPopupMenu popupMenu)
    {
        // The base popup is not called, so the popup holds just these two entries.
        popupMenu.add(new JMenuItem(_actionsMap.get(DataActions.EDIT)));
        popupMenu.add(new JMenuItem(_actionsMap.get(DataActions.EXPORT)));
    }
    
    @Override
    protected void editRow(int row)
    {
        super.editRow(row);
    }
    
}
