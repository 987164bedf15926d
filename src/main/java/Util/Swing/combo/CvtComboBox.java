package Util.Swing.combo;

import Cvt.ApplFrame;
import Cvt.Ctrl.TooltipComboBoxRenderer;

import Util.Swing.WithToolTip;
import Util.Swing.combo.ui.WideComboBoxUI;
import Util.Swing.combo.ui.WideComboBoxUIFlat;
import Util.Swing.combo.ui.WideComboBoxUIMetal;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ToolTipManager;
import javax.swing.event.ListDataEvent;

/**
 * CvtComboBox adds to JComboBox
 * - a listener mechanism which distinguishes between User and Software changes. In particular calls to
 * setSelectedIndexCvt or setSelectedItemCvt, which set the selected index or item of the JComboBox, will not trigger
 * calls to user listeners.
 *
 * - an optional filter mechanism (only with the FlatLightLaf look and feel, and only for non editable combos).
 *
 * - tooltips for items implementing WithToolTip
 */
public class CvtComboBox<T> extends JComboBox<T>   
{
    private final List<ActionListener> _userListeners = new ArrayList<>();
    private final Object _lock = new Object();
    /**
     * Count of software-driven changes in progress; user listeners are skipped while it is above
     * zero. It is a counter rather than a flag so nested software calls on the same thread stay
     * silenced until the outermost one ends.
     */
    private int _bySoftware = 0;
    private String[] _toolTips; // table of string , of the same size of  items

    private boolean _keyToolTips; // if _keyToolTips = true _toolTips contains in context a key to translated tooltip.
                                  // for this display even if translation has failed, this key  is displayed and thus give a clue for
                                  // translator to know how to translate it.
  
    public CvtComboBox() {init(true);}
    public CvtComboBox(ComboBoxModel aModel) {super(aModel); init(true);}
    public CvtComboBox(T[] items) { this(items,true); }
    public CvtComboBox(T[] items,boolean withFilter) { super(items); init(withFilter); }
    public CvtComboBox(T[] items,String[] toolTips,boolean keyToolTips)
    { super(items);
    // Must be set before init(), which passes _toolTips and _keyToolTips to the
    // TooltipComboBoxRenderer; the other constructors leave them null and false.
    this._toolTips = toolTips;
    _keyToolTips=keyToolTips;
    init(true);
    }

    // with filtering mechanism
    private CvtComboBoxFilterDecorator filterDecorator;
    protected boolean _withFilter = true;

    /**
     * While the JComboBox constructor runs, field initialisers have not run yet, so _withFilter is
     * still false and any setRenderer call made there goes straight to JComboBox.
     */
    protected boolean withFilter() { return _withFilter && ApplFrame.isFlatLightLaf();}
    private void init(boolean withFilter) {
        this._withFilter = withFilter;
        // combobox peut etre declaree editable ou pas. pour l'instant on reserve le filter a un combobox non editable.
        setDropDownListMode(-4);

        if (! ApplFrame.isFlatLightLaf())
          setUI(new WideComboBoxUIMetal());
        else {

            setUI(new WideComboBoxUIFlat());
            if (withFilter()) {
                // The decorator calls updateUI and keeps the resulting UI as the one restored when
                // the combo is small or the filter is removed.
                filterDecorator = new CvtComboBoxFilterDecorator<>(this, e -> e.toString());
                filterDecorator.install();
                // super.setRenderer is called on purpose: with the filter active, the overridden
                // setRenderer only stores its argument in innerRender. The highlighting renderer
                // stays installed, and later renderers become its delegate.
                super.setRenderer(new CvtComboBoxRenderer()
                {
                    @Override
                    protected String getHighlightText() {
                        // Null before install, after uninstall, or when the model is not a
                        // DefaultComboBoxModel; no highlighting then.
                        if (filterDecorator.getFilterLabel() == null) return null;
                        return filterDecorator.getFilterLabel().getText();
                    }

                    @Override
                    protected ListCellRenderer getDelegateRenderer() { return innerRender;}
                });
            }
        }
        // With the filter active this only becomes innerRender, the delegate of the highlighting
        // renderer; otherwise it is the combo's renderer.
        setRenderer(new TooltipComboBoxRenderer(_toolTips,_keyToolTips));

        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();  // enregistre le combo pour l'affichage des tooltips
        toolTipManager.registerComponent(this);
    }

    @Override
    public void setEditable(boolean aFlag)
    {  
        super.setEditable(aFlag);
        // Making the combo editable removes the filter, and making it non-editable again does not
        // reinstall it.
        if (aFlag && withFilter()){
            filterDecorator.uninstall();
        }
    }

    private ListCellRenderer<? super T> innerRender;

    /**
     * When the filter is active the given renderer is kept as delegate of the highlighting renderer.
     * @param  aRenderer renderer of the items
     */
   @Override
    public final void setRenderer(ListCellRenderer<? super T> aRenderer)
    {   
        if (withFilter()){
            innerRender = aRenderer;
            return;
        }
        super.setRenderer(aRenderer);
    }

    @Override
    public String getToolTipText() {
        Object o = getSelectedItem();
        if (o!=null && o instanceof WithToolTip) return  ((WithToolTip)o).getToolTip();
        return super.getToolTipText();
    }

    @Override
    public final String getToolTipText(MouseEvent event) {
        // JComponent builds this from getToolTipText(), so a WithToolTip selected item wins first.
        // Otherwise the renderer's tooltip for the selected item is used, and the renderer must
        // return a JLabel. With no selection, i is -1 and o is null.
        String tip = super.getToolTipText(event);
        if (tip!=null && !tip.isBlank()) return tip;
        Object o = getSelectedItem();
        // fallback: tooltip given by the renderer for the selected item
        int i = getSelectedIndex();
        JList tmp =  new JList();
        ListCellRenderer comboRenderer = getRenderer();
        JLabel lbl = (JLabel)comboRenderer.getListCellRendererComponent(tmp, o, i,false, false);
        return lbl.getToolTipText();
    }

    /**
     * Plain listeners are notified for every change, including those made by setSelectedIndexCvt,
     * setSelectedItemCvt or model updates; addUserActionListener gives user-only notification.
     */
    @Deprecated
    @Override
    public void addItemListener(ItemListener aListener)
    {  
        super.addItemListener(aListener);
    }

    @Deprecated
    @Override
    public void removeActionListener(ActionListener l)
    {  
        super.removeActionListener(l);
    }

    public void removeUserActionListener(ActionListener userActionListener)
    {  
        _userListeners.remove(userActionListener);
    }

    @Deprecated
    @Override
    public void addActionListener(ActionListener l)
    {  
        super.addActionListener(l);
    }

    public void addUserActionListener(ActionListener userActionListener)
    {  
        _userListeners.add(userActionListener);
    }

    /**
     * Plain setters leave _bySoftware at zero, so user listeners are notified as for a user
     * change.
     */
    @Deprecated
    @Override
    public void setSelectedIndex(int anIndex)
    { 
        super.setSelectedIndex(anIndex);
    }

    @Deprecated // a remplacer par setSelectedItemCvt
    @Override
    public void setSelectedItem(Object anObject)
    { 
        super.setSelectedItem(anObject);
    }

    /**
     * The increment covers the whole super call, because JComboBox fires its action event from
     * inside it.
     */
    public void setSelectedIndexCvt(int anIndex)
    {  
        synchronized (_lock){
            _bySoftware ++;
            try {
                super.setSelectedIndex(anIndex);
            } finally {
                _bySoftware --;
            }
        }
    }

    public void setSelectedItemCvt(Object anObject)
    {  
        synchronized (_lock){
            _bySoftware ++;
            try {
                super.setSelectedItem(anObject);
            } finally {
                _bySoftware --;
            }
        }
    }

    /**
     * Selection changes caused by model content changes count as software changes.
     */
    @Override
    public void contentsChanged(ListDataEvent e)
    {
        synchronized (_lock){
            _bySoftware ++;
            try {
                super.contentsChanged(e);
            } finally {
                _bySoftware--;
            }
        }
    }


    @Override
    protected void fireActionEvent()
    {
        // Standard listeners are always notified first; user listeners only when no software
        // change is in progress. They run while _lock is held, and because the lock is reentrant a
        // listener may call the Cvt setters on the same thread.
        super.fireActionEvent();
        synchronized (_lock){
            if (_bySoftware==0){
                long mostRecentEventTime = EventQueue.getMostRecentEventTime();
                int modifiers = 0;
                // Time and modifiers come from the event being dispatched, so a user listener can
                // see, for instance, Ctrl on a mouse selection.
                AWTEvent currentEvent = EventQueue.getCurrentEvent();
                if (currentEvent instanceof InputEvent) {
                    modifiers = ((InputEvent)currentEvent).getModifiers();
                }
                else if (currentEvent instanceof ActionEvent) {
                    modifiers = ((ActionEvent)currentEvent).getModifiers();
                }
                ActionEvent e = new ActionEvent(CvtComboBox.this, ActionEvent.ACTION_PERFORMED,
                        getActionCommand(), mostRecentEventTime, modifiers);
                for (ActionListener listener : _userListeners){
                    listener.actionPerformed(e);
                }
            }
        }
    }

    private WideComboBoxUI wideComboBoxUI = null;
    public void setDropDownListMode(int mode){
        // Created on the first call; init() makes that call, so getWideComboBoxUI is non-null
        // after construction.
        if (wideComboBoxUI==null) wideComboBoxUI = new WideComboBoxUI(this);
        wideComboBoxUI.setDropDownListMode(mode);
    }

    public WideComboBoxUI getWideComboBoxUI() { return wideComboBoxUI; }
}
