/*
 * Builds a panel that edits a SIF: a name-and-identifier modifier and a six-row "Desc" text
 * modifier are registered with the delegating base panel, then laid out one above the other. The
 * description sits in a titled scroll pane whose title refreshUI translates again.
 */
package SIL.Ihm;

import Cvt.Box.Modifiers.JTALogModifier;
import Cvt.Box.Modifiers.PanelLogModifierNameID;
import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;

import SIL.Res.ResSIL;

import Util.Swing.GBC;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Panel editing a SIF: its identifier, its name (or its automatic name) and its description.
 */
public class SIFPanel extends PanelLogModifierWithDelegates {

    private static final long serialVersionUID = 1L;

    private JScrollPane _descScroll;

    @Override
    public void doCreate() {
        PanelLogModifierNameID panelIdt = new PanelLogModifierNameID();
        JTALogModifier desc = new JTALogModifier("Desc", 6);
        addModifier(panelIdt);
        addModifier(desc);
        // This runs only after both addModifier calls.
        doCreateModifiers();

        // The scroll pane, not the text modifier, is added to the panel.
        _descScroll = new JScrollPane(desc);
        _descScroll.setBorder(BorderFactory.createTitledBorder(ResSIL.getString(ResSIL.DLG_SIF_DESCRIPTION_TITLE)));

        int y = 0;
        add(panelIdt, new GBC(0, y++).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        // Only this row has vertical weight, so extra height goes to the description.
        add(_descScroll, new GBC(0, y++).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
        setPreferredSize(new Dimension(450, 300));
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // refreshUI may run before doCreate has built the scroll pane.
        if (_descScroll != null) {
            _descScroll.setBorder(BorderFactory.createTitledBorder(ResSIL.getString(ResSIL.DLG_SIF_DESCRIPTION_TITLE)));
        }
    }

    @Override
    public String getTitle() {
        return ResSIL.getString(ResSIL.DLG_SIF_IDENTIFICATION_TITLE);
    }
}
