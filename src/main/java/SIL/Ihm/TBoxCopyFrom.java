/*
 * Builds a modal-style box listing the components a component can copy its parameters from. init
 * fills a sorted list of candidates from a manager, and copyToCtrl puts that list into a JList and
 * preselects the first entry. copyFromCtrl stores the chosen entry in the public selComp field and
 * refuses an empty choice. A double click on an entry acts like the OK button.
 */
package SIL.Ihm;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Doc.SLogComponent;
import SIL.Res.ResSIL;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Box choosing the component whose parameters are copied into a component: a component of the
 * same kind among those of a manager (the document, or the component database).
 */
public class TBoxCopyFrom extends BoxDialogEX {

    private static final long serialVersionUID = 1L;

    /** The component chosen (null: none). */
    public SLogComponent selComp;

    private SLogComponent _comp;
    /**
     * Filled by init and read by copyToCtrl, so init has to run before the list is filled.
     */
    private List<SLogComponent> _candidates = new ArrayList<SLogComponent>();
    private JList<SLogComponent> _list;
    private JLabel _label;

    /**
     * @param parent the frame owning the box
     */
    public TBoxCopyFrom(Frame parent) {
        super(parent);
    }

    /**
     * Gives the components that can be chosen: those of the manager of the same kind as the
     * component, but the component itself.
     *
     * @param mng the manager holding the components
     * @param comp the component into which the parameters are copied
     */
    public void init(DataManager mng, SLogComponent comp) {
        _comp = comp;
        // The previous choice is cleared so that a reused box does not return it.
        selComp = null;
        // A new list replaces the candidates of an earlier call; with a null manager or component
        // the list stays empty.
        _candidates = new ArrayList<SLogComponent>();
        if (mng != null && comp != null) {
            Iterator<? extends Logical> it = mng.iterator(comp.getDataType());
            while (it.hasNext()) {
                Logical log = it.next();
                // Only exactly the same class is kept, so subclasses are left out, and the
                // component itself is excluded by identity.
                if (log != comp && log.getClass() == comp.getClass()) {
                    _candidates.add((SLogComponent) log);
                }
            }
            // Sorted by user name, ignoring case, so that names such as "b" and "A" list as A, b.
            Collections.sort(_candidates, (c1, c2) -> c1.getUserUnderstandableName().compareToIgnoreCase(c2.getUserUnderstandableName()));
        }
    }

    @Override
    protected void doCreate() {
        setTitle(ResSIL.getString(ResSIL.DLG_SIF_COPY_FROM_SEL_COMP_TITLE));
        CvtJPanel panel = new CvtJPanel();
        _label = new JLabel(ResSIL.getString(ResSIL.DLG_SIF_COPY_FROM_SEL_COMP));
        _label.setToolTipText(ResSIL.getString(ResSIL.DLG_SIF_COPY_FROM_SEL_COMP_TOOLTIP));
        _list = new JList<SLogComponent>();
        _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof SLogComponent) {
                    SLogComponent comp = (SLogComponent) value;
                    // The text is the user name, followed by the nickname in parentheses when it
                    // is not empty; for example, a component V1 with nickname inlet shows as "V1
                    // (inlet)".
                    StringBuilder sb = new StringBuilder(comp.getUserUnderstandableName());
                    Object nickname = comp.getProperty("Nickname");
                    if (nickname != null && !nickname.toString().isEmpty()) {
                        sb.append(" (").append(nickname).append(')');
                    }
                    setText(sb.toString());
                    setIcon(comp.getDisplayedIcon());
                }
                return this;
            }
        });
        _list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // a double click chooses the component
                if (e.getClickCount() == 2 && _list.getSelectedValue() != null) {
                    // A synthetic OK event sends the double click through the same validation path
                    // as the OK button.
                    actionPerformed(new java.awt.event.ActionEvent(_buttonOK, java.awt.event.ActionEvent.ACTION_PERFORMED, "OK"));
                }
            }
        });
        JScrollPane scroll = new JScrollPane(_list);
        scroll.setPreferredSize(new Dimension(350, 250));
        panel.add(_label, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
        panel.add(scroll, new GBC(0, 1).setAnchor(GBC.NORTHWEST).setFill(GBC.BOTH).setInsets(5).setWeight(100, 100));
        classicInit(panel);
    }

    @Override
    protected void copyToCtrl() {
        _list.setListData(_candidates.toArray(new SLogComponent[0]));
        if (!_candidates.isEmpty()) {
            // The first candidate is preselected so that OK works without a click; an empty list
            // leaves nothing selected.
            _list.setSelectedIndex(0);
        }
    }

    @Override
    protected void copyFromCtrl() throws DialogException {
        selComp = _list.getSelectedValue();
        if (selComp == null) {
            // With no selection the box stays open and reports the error on the list, and selComp
            // remains null.
            throw new DialogException(ResSIL.getString(ResSIL.DLG_SIF_COPY_FROM_SEL_COMP_TOOLTIP), _list);
        }
    }
}
