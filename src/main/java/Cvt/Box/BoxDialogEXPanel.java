/*
 * Abstract base for panels shown in dialog boxes, with empty default hooks for closing and
 * cancelling, a null title and a help ID. Each constructor registers the help ID from
 * getJavaHelpID at once, so an override takes effect during construction.
 */
package Cvt.Box;

import Cvt.Help.CvtHelp;

import Util.Swing.CvtJPanel;

import java.awt.LayoutManager;

/**
 * 
 * Classe abstraite mais servant de base pour tous les panels utilis√† pour les Box Dialog.
 * 
 */
public abstract class BoxDialogEXPanel extends CvtJPanel implements IBoxDialogEXPanel {

    public BoxDialogEXPanel() {
        super();
        CvtHelp.setHelpID(this, getJavaHelpID());
    }

    public BoxDialogEXPanel(LayoutManager layout) {
        super(layout);
        CvtHelp.setHelpID(this, getJavaHelpID());
    }

    @Override
    public void onClosing() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getJavaHelpID() {
        return "UserManual";
    }

    /**
     * Any child component counts as already built.
     */
    public boolean isAlreadyCreated() {
        return getComponentCount() > 0;
    }
}
