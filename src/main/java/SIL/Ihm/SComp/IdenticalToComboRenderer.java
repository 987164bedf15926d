package SIL.Ihm.SComp;

import Cvt.Logical.Logical;

import SIL.Doc.SLogComponent;
import SIL.Doc.SSIF;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renderer of the components that a component can be identical to: the name of the component,
 * with its SIF when it is not the SIF of the component edited ({@link #getLogical()}). The empty
 * entry clears the link.
 */
public class IdenticalToComboRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    /** @return the component edited (null: unknown) */
    protected Logical getLogical() {
        // Null means no edited component, so every entry that has a SIF shows it. The panel's
        // renderer overrides this to return its own component.
        return null;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The base call sets the colours and the selection state. The text is then replaced.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setText(getText(value, getLogical()));
        if (value instanceof SLogComponent) {
            setIcon(((SLogComponent) value).getDisplayedIcon());
        }
        return this;
    }

    /**
     * @param value a component (null: none)
     * @param edited the component edited
     * @return the text of the component in the list
     */
    public static String getText(Object value, Logical edited) {
        // The null entry, and anything that is not a component, shows as empty text. That entry
        // clears the link.
        if (!(value instanceof SLogComponent)) {
            return "";
        }
        SLogComponent comp = (SLogComponent) value;
        StringBuilder sb = new StringBuilder(comp.getUserUnderstandableName());
        SSIF sif = comp.getSif();
        SSIF editedSif = (edited instanceof SLogComponent) ? ((SLogComponent) edited).getSif() : null;
        // The SIF is compared by identity. Example: "PT1" of the edited SIF shows "PT1", and from
        // another SIF it shows "PT1 (other SIF name)".
        if (sif != null && sif != editedSif) {
            sb.append(" (").append(sif.getUserUnderstandableName()).append(')');
        }
        return sb.toString();
    }
}
