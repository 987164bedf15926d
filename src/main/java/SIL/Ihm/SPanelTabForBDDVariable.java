/*
 * Shows the sons of the current variable as one child editing panel each, inside a tabbed pane,
 * and keeps those panels in step with the document. The root variable arrives through listeners on
 * the document, the pages and the view's selection, and every change goes through setBDDVariable,
 * which calls reconstruct to rebuild the center area. Child panels come from the subclass's
 * createNewPanel and are kept in _tabs, which only grows: index i serves son i, and spare panels
 * get a null variable. Logical-manager events and option changes are relayed to every child panel
 * that has a variable, and "sons" or "Boolref" changes on the current variable trigger a rebuild.
 */
package SIL.Ihm;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Doc.BoolDocument;
import Bool.ViewOneLogSelection;
import Bool.WithBooleanReference;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventProp;
import Cvt.Logical.Event.LogListener;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Res.IgnoreIcon;
import SIL.SAppl;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.Exception.DialogException;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Subclasses supply the per-son panel through createNewPanel and may turn on closable tabs by
 * overriding withClosableTabs.
 */
public abstract class SPanelTabForBDDVariable extends SPanelForBDDVariable implements SEventListener, LogListener, OptionsToolsListener {
    /**
     * Placed north of the border layout and left empty here; the tabs or the single son panel take
     * the center.
     */
    protected JPanel _topPanel;
    protected JTabbedPane _tabbedPane;
    /**
     * Child panels by son index; grows in ensureCapacity and is never shrunk, so it can hold more
     * panels than there are sons, and reconstruct resets the extra ones to a null variable.
     */
    protected List<SPanelForBDDVariable> _tabs;

    /**
     * When true and there is exactly one son, that son's panel is shown directly in the center
     * with no tab strip, and its key title becomes this panel's title.
     */
    protected boolean _allowNotUseFullTabRemoval = true;

    /**
     * Set only in single-son mode, to the son panel's key title; getKeyTitle returns it in place
     * of the inherited title.
     */
    private String _forcedKeyTitle;

    public SPanelTabForBDDVariable(Appl appl) {
        super(appl);
        setLayout(new BorderLayout());
        // Initial document; the listener from registerSIFChangeDocListener replaces it when the
        // application's document changes.
        _doc = appl.getDocument();
        _tabs = new ArrayList<>();
        _tabbedPane = new JTabbedPane();

        _topPanel = new CvtJPanel();

        add(_topPanel, BorderLayout.NORTH);
        add(_tabbedPane, BorderLayout.CENTER);
        _tabbedPane.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                JTabbedPane tabs = (JTabbedPane)e.getSource();
                // Reacts only when the click is over a tab header (indexAtLocation is not -1) and
                // hits a child component rather than the pane's own surface, then pushes the
                // visible child's selection to the view.
                if ((tabs.findComponentAt(e.getX(), e.getY()) != tabs) && (tabs.indexAtLocation(e.getX(), e.getY()) != -1)) {
                    SPanelTabForBDDVariable.this.refreshSelectionOnView();
                }
            }
        });
        // Close icons are used only under FlatLaf; with other look and feels refreshTitle puts a
        // close button in the tab header instead.
        if (ApplFrame.isFlatLightLaf() && withClosableTabs()) {
            _tabbedPane.putClientProperty( "JTabbedPane.tabClosable", true );
            _tabbedPane.putClientProperty( "JTabbedPane.tabCloseToolTipText", "Close" );

            // Install a tab close requester to be notified after the user has clicked on a tab's close icon.
            //
            // (!) FlatLaf does not perform the close action. It only shows the close icon and notifies the
            // application when the icon was clicked.
            _tabbedPane.putClientProperty( "JTabbedPane.tabCloseCallback", (BiConsumer<JTabbedPane, Integer>) (tabPane, tabIndex) -> {
                AWTEvent e = EventQueue.getCurrentEvent();
//fire ActionEvent on removeAction
                SPanelForBDDVariable pane = (SPanelForBDDVariable)tabPane.getComponentAt(tabIndex);
                // Closing delegates to the child panel's own remove action, fired with the current
                // AWT event's source; the tab itself is not removed here.
                GrifAbstractAction removeAction = pane.getRemoveAction();
                removeAction.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "OK"));
            } );
        }
    }

    /**
     * Hook for subclasses: returning true enables close icons (FlatLaf) or close buttons in tab
     * headers.
     */
    protected boolean withClosableTabs() {
        return false;
    }


    /**
     * Passes the visible child's selection to the application view, cast to ViewOneLogSelection;
     * nothing happens when there is no selection.
     */
    protected void refreshSelectionOnView() {
        LogSILBDDVariable sel = getSelection();
        if(sel != null) {
            ((ViewOneLogSelection)_appl.getView()).setSelection(sel, false);
        }
    }

    public void setAllowNotUseFullTabRemoval(boolean allowNotUseFullTabRemoval) {
        _allowNotUseFullTabRemoval = allowNotUseFullTabRemoval;
    }

    @Override
    public void registerSIFChangeDocListener() {
        // On each document change, moves the logical and options listeners from the old document
        // to the new one, then roots the panel at the new document's current SIF, or at null when
        // there is no document.
        _appl.getDoc().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Document doc = SPanelTabForBDDVariable.this._appl.getDocument();
                if (SPanelTabForBDDVariable.this._doc != null) {
                    SPanelTabForBDDVariable.this._doc.getLogicalManager().removeLogicalListener(SPanelTabForBDDVariable.this);
                    SPanelTabForBDDVariable.this._doc.getDocOptions().removeOptionsToolsListener(SPanelTabForBDDVariable.this);
                }

                SPanelTabForBDDVariable.this._doc = doc;

                if (SPanelTabForBDDVariable.this._doc != null) {
                    SPanelTabForBDDVariable.this._doc.getLogicalManager().addLogicalListener(SPanelTabForBDDVariable.this);
                    SPanelTabForBDDVariable.this._doc.getDocOptions().addOptionsToolsListener(SPanelTabForBDDVariable.this);
                }
                SPanelTabForBDDVariable.this.setRootVariable((SPanelTabForBDDVariable.this._doc != null) ? ((BoolDocument) SPanelTabForBDDVariable.this._doc).getCurrentSif() : null, SPanelTabForBDDVariable.this._doc);
            }
        });
    }

    @Override
    public void registerSIFChangePageListener() {
        // A page change keeps the document but re-roots the panel at its current SIF; with no
        // document the panel is emptied.
        _appl.getPages().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (SPanelTabForBDDVariable.this._doc == null) {
                    setRootVariable(null, null);
                    return;
                }
                SSIF newVar = (SPanelTabForBDDVariable.this._doc != null) ?((BoolDocument) SPanelTabForBDDVariable.this._doc).getCurrentSif() :null;
                SPanelTabForBDDVariable.this.setRootVariable(newVar, SPanelTabForBDDVariable.this._doc);
            }
        });
    }

    @Override
    public void registerSIFChangeSelectionListener() {
        // A selected SSIF becomes the new root first, so that select can then find it in the
        // rebuilt tabs; once found in an SAppl, SLogComponent and SComponentGroup open the edit
        // tab keyed DLG_SIL_CONTAINT, and SPart and SChanel the one keyed DLG_ARCH_CFG_TITLE.
        _appl.getView().addPropertyChangeListener("selection", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                SBDDVariable selection = (SBDDVariable)evt.getNewValue();

                if(selection instanceof SSIF) {
                    SPanelTabForBDDVariable.this.setRootVariable((SSIF)selection, SPanelTabForBDDVariable.this._doc);
                }
                boolean selFound = SPanelTabForBDDVariable.this.select(selection);
                if(selFound && (SPanelTabForBDDVariable.this._appl instanceof SAppl)) {
                    if (selection instanceof SLogComponent || selection instanceof SComponentGroup) {
                        SPanelTabForBDDVariable.this._appl.displayTabbedPanelEdit("DLG_SIL_CONTAINT");
                    } else if (selection instanceof SPart || selection instanceof  SChanel) {
                        SPanelTabForBDDVariable.this._appl.displayTabbedPanelEdit("DLG_ARCH_CFG_TITLE");
                    }
                }
            }
        });
    }


    @Override
    public boolean select(SBDDVariable selection) {
        if(getBDDVAriable() == selection) {
            return true;
        }
        List<? extends SBDDVariable> sons = getSonsList();
        assert(_tabs.size() >= sons.size());
        // Guard for when assertions are off: reading _tabs past its size would throw, so the
        // mismatch is logged and the search gives up.
        if(_tabs.size() < sons.size()) {
            Loggeur.log(Loggeur.SEVERE, "_tabs.size() < sons.size()");
            return false;
        }
        for(int i=0; i<sons.size();i++) {
            SBDDVariable son = sons.get(i);
            SPanelForBDDVariable paneSon = _tabs.get(i);
            assert(paneSon.getBDDVAriable() == son);
            if(paneSon.select(selection)) {
                // In single-son mode no tabs exist, so the index is only applied when the tab is
                // there.
                if(_tabbedPane.getTabCount() > i) {
                    _tabbedPane.setSelectedIndex(i);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null while the panel is not showing, so clicks and listeners push nothing from an
     * off-screen panel.
     */
    public LogSILBDDVariable getSelection() {
        if(!isShowing()) {
            return null;
        }
        // In single-son mode the tabbed pane is empty, so child 0 is read directly.
        if(_allowNotUseFullTabRemoval && (getSonsList().size() == 1)) {
            return _tabs.get(0).getSelection();
        }
        SPanelForBDDVariable pane = (SPanelForBDDVariable)_tabbedPane.getSelectedComponent();
        if(pane != null) {
            return pane.getSelection();
        }
        return null;
    }

    protected void setRootVariable(SSIF sif, Document doc) {
        setBDDVariable(sif, doc);
    }

    /**
     * Final so that every variable change is followed by reconstruct.
     */
    public final void setBDDVariable(LogSILBDDVariable var, Document doc) {
        // The selected index is saved before the rebuild empties the tabbed pane and is restored
        // only if that many tabs exist again; e.g. tab 2 selected and sons dropping to two leaves
        // the first added tab selected.
        int selectedTab = _tabbedPane.getSelectedIndex();
        super.setBDDVariable(var, doc);
        reconstruct();
        if(selectedTab >= 0) {
            if(_tabbedPane.getTabCount() > selectedTab) {
                _tabbedPane.setSelectedIndex(selectedTab);
            }
        }
    }
    protected List<? extends LogSILBDDVariable> getSonsList() {
        // A null variable, one without sons, or a null son list yields a new empty list, so
        // callers never receive null.
        if ((_currentVar != null) && (_currentVar instanceof SLogWithSons)) {
            List<? extends LogSILBDDVariable> sons = ((SLogWithSons)_currentVar).getSons(false);
            if(sons != null) {
                return sons;
            }
        }
        return new ArrayList<>();
    }

    @Override
    public String getKeyTitle() {
        if(_forcedKeyTitle != null) {
            return _forcedKeyTitle;
        }
        return super.getKeyTitle();
    }
    /**
     * Rebuilds the center: the tabbed pane is emptied and detached, panels are created for new
     * sons, then the son count picks nothing, one untabbed panel, or one tab per son.
     */
    protected void reconstruct() {
        _tabbedPane.removeAll();
        remove(_tabbedPane);

        ensureCapacity();

        List<? extends LogSILBDDVariable> sons = getSonsList();
        _tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        if(sons.size() == 0) {
            // no sons: nothing to display (the panel of a single son left before goes too)
            if(!_tabs.isEmpty()) {
                // Child 0 is the only panel that single-son mode adds directly; Container.remove
                // does nothing if it is not a child.
                remove(_tabs.get(0));
            }
            _forcedKeyTitle = null;
        } else if(_allowNotUseFullTabRemoval && (sons.size() <= 1)) {
            if(_allowNotUseFullTabRemoval && (sons.size() == 1) ) {
                LogSILBDDVariable son = sons.get(0);
                SPanelForBDDVariable pane = _tabs.get(0);
                pane.setBDDVariable(son, _doc);
                _forcedKeyTitle = pane.getKeyTitle();
                add(pane, BorderLayout.CENTER);
            }
        } else {
            for(int i=0; i<sons.size(); i++) {
                LogSILBDDVariable son = sons.get(i);
                SPanelForBDDVariable pane = _tabs.get(i);
                // Only panels whose son changed are re-pointed, so unchanged children keep their
                // state.
                if(pane.getBDDVAriable() != son) {
                    pane.setBDDVariable(son, _doc);
                }
                // The key title is looked up as a resource; when none is found the key itself is
                // shown.
                String title = ResCvt.findString(pane.getKeyTitle());
                _tabbedPane.addTab(title != null ? title : pane.getKeyTitle(), pane);
                // Replaces the plain title with a custom header component for this index.
                refreshTitle(i, pane);
            }
            _forcedKeyTitle = null;
            add(_tabbedPane, BorderLayout.CENTER);
        }
        // Spare panels beyond the son count are detached from their variable; the relays below
        // skip panels with a null variable, so these receive no events.
        for(int i=sons.size(); i<_tabs.size(); i++) {
            SPanelForBDDVariable pane = _tabs.get(i);
            pane.setBDDVariable(null, _doc);
        }
        // Children were added or removed above, so the layout is redone for the new center component.
        revalidate();
        repaint();
    }

    /**
     * Creates panels only for son indices not yet covered; e.g. two panels and four sons creates
     * panels 2 and 3, in son order.
     */
    private void ensureCapacity() {
        List<? extends SBDDVariable> sons = getSonsList();
        for(int i=_tabs.size(); i<sons.size(); i++) {
            Logical son = (Logical)sons.get(i);
            SPanelForBDDVariable panel = createNewPanel(son);
            assert (panel != null);
            _tabs.add(panel);
        }
    }

    // implement this to add new edit panel
    protected abstract SPanelForBDDVariable createNewPanel(Logical son);

    /**
     * Validates only the panels bound to sons; the first DialogException stops the loop and
     * propagates.
     */
    public void forceValidation() throws DialogException {
        for (int i = 0; i < getSonsList().size(); i++) {
            _tabs.get(i).forceValidation();
        }
    }

    /**
     * Builds the tab header for index i: the translated title, an IgnoreIcon when an
     * SLogComponentActuSensor's CompBehavior is not DEFAULT, and a close button where FlatLaf does
     * not handle closing.
     */
    protected void refreshTitle(int i, SPanelForBDDVariable pane) {
        String title = ResCvt.findString(pane.getKeyTitle());
        boolean forceFailed = false;
        LogSILBDDVariable log = pane.getBDDVAriable();
        if (log != null) {
            if (log instanceof SLogComponentActuSensor) {
                SLogComponentActuSensor.SifComponentBehavior behavior = (SLogComponentActuSensor.SifComponentBehavior) log.getTrueProperty("CompBehavior");
                forceFailed = behavior != SLogComponentActuSensor.SifComponentBehavior.DEFAULT;
            }
        }
        JPanel titlePane = null;
        // Plain headers are pinned to 13 pixels high; headers with an icon or close button keep
        // their natural height.
        if(withClosableTabs() || forceFailed){
            titlePane = new CvtJPanel();
        } else {
            titlePane = new CvtJPanel() {
                @Override
                public Dimension getPreferredSize() {
                    Dimension preferredSize = super.getPreferredSize();
                    preferredSize.height = 13;
                    return preferredSize;
                }
            };        }
        titlePane.setOpaque(false);
        JLabel lbl = new JLabel(title != null ? title : pane.getKeyTitle());
        int x = 0;
        // GBC columns increase with x, so label, icon and button sit left to right, and the label
        // takes the spare width.
        titlePane.add(lbl, new GBC(x++, 0).setInsets(0, 0, 0, 5).setAnchor(GBC.WEST).setWeight(100, 0).setFill(GBC.HORIZONTAL));
        if(forceFailed) {
            JLabel ico = new JLabel(new IgnoreIcon(ApplFrame.getIconSize(), 3.0, 2.0));
            titlePane.add(ico, new GBC(x++, 0).setInsets(1, 5, 0, 0).setAnchor(GBC.EAST).setWeight(0, 0).setFill(GBC.NONE));
        }
        // Without FlatLaf there is no close callback, so the child's remove action is drawn as a
        // 12 by 12 button in the header.
        if(!ApplFrame.isFlatLightLaf() && withClosableTabs() ) {
            GrifAbstractAction removeAction = pane.getRemoveAction();
            AbstractButton but = removeAction.createButton();
            but.setHideActionText(true);
            but.setBorder(BorderFactory.createEtchedBorder());
            but.setPreferredSize(new Dimension(12, 12));
            titlePane.add(but, new GBC(x++, 0).setInsets(0, 5, 0, 0).setAnchor(GBC.EAST).setWeight(0, 0).setFill(GBC.NONE));
        }
        _tabbedPane.setTabComponentAt(i, titlePane);
    }

    @Override
    public void refreshUI() {
        List<? extends SBDDVariable> sons = getSonsList();
        for(int i=0; i<sons.size(); i++) {
            SPanelForBDDVariable pane = _tabs.get(i);
            pane.refreshUI();
            if((!_allowNotUseFullTabRemoval || (sons.size() > 1))) {
                refreshTitle(i, pane);
            }
        }
    }
    /**
     * Final and empty: pre-change notifications are neither handled nor relayed.
     */
    @Override
    public final void willBeAdded(LogEvent... evts) {
    }

    /**
     * Relays additions only to children bound to a variable.
     */
    @Override
    public final void added(LogEvent... evts) {
        for (SPanelForBDDVariable panel : _tabs) {
            if(panel.getBDDVAriable() == null) {
                continue;
            }
            panel.added(evts);
        }
    }

    @Override
    public final void willBeModified(LogEvent... evts) {
    }

    /**
     * Property events are checked first so any rebuild happens before the children are told; the
     * children then get the whole batch, including events that caused the rebuild.
     */
    @Override
    public final void modified(LogEvent... evts) {
        for (LogEvent evt : evts) {
            if (evt instanceof  LogEventProp) {
                Logical log = evt.getLogical();
                if (log instanceof LogSILBDDVariable) {
                    LogSILBDDVariable sbddVariable = (LogSILBDDVariable)log;
                    String [] properties = ((LogEventProp)evt).getProperties();
                    for (int i = 0; i < properties.length; i++) {
                        String prop = properties[i];
                        modified(sbddVariable, prop);
                    }
                }
            }
        }
        for (SPanelForBDDVariable panel : _tabs) {
            if(panel.getBDDVAriable() == null) {
                continue;
            }
            panel.modified(evts);
        }
    }

    /**
     * Rebuilds on a "sons" change of the current variable or of a BooleanReference used by it, and
     * on a "Boolref" change of the current variable; returns whether the property was handled.
     */
    protected boolean modified(LogSILBDDVariable log, String property) {
        if ("sons".equals(property)) {
            if (log == _currentVar) {
                // 501: SIF data type
                if (log.getDataType() == 501) {
                    // The change counts as handled, but no rebuild is done.
                    return true;
                } else {
                    reconstruct();
                    return true;
                }
            } else if (log instanceof BooleanReference) {
                // E.g. a reference used by the current variable and another one still rebuilds,
                // because the current variable is among its users.
                Collection<WithBooleanReference> withRefs = BooleanReferenceUtils.getUsers((BooleanReference) log);
                for (WithBooleanReference withRef : withRefs) {
                    if (withRef == _currentVar) {
                        reconstruct();
                        return true;
                    }
                }
            }
        } else if ("Boolref".equals(property)) {
            if (log == _currentVar) {
                reconstruct();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void willBeRemoved(LogEvent... evts) {
    }

    /**
     * Children are told first; if a removed logical is the root, setBDDVariable(null) rebuilds
     * with no sons.
     */
    @Override
    public final void removed(LogEvent... evts) {
        for (SPanelForBDDVariable panel : _tabs) {
            if(panel.getBDDVAriable() == null) {
                continue;
            }
            panel.removed(evts);
        }
        for (LogEvent evt : evts) {
            Logical log = evt.getLogical();
            if (log == _currentVar) {
                setBDDVariable(null, _doc);
            }
        }
    }

    /**
     * Relays the structure change to bound children, then refreshes them and their headers.
     */
    @Override
    public final void structureChange(int type) {
        for (SPanelForBDDVariable panel : _tabs) {
            if(panel.getBDDVAriable() == null) {
                continue;
            }
            panel.structureChange(type);
        }
        refreshUI();
    }

    /**
     * Relays to bound children, then rebuilds when the type matches the current variable's data
     * type.
     */
    @Override
    public final void modified(int type) {
        for (SPanelForBDDVariable panel : _tabs) {
            if(panel.getBDDVAriable() == null) {
                continue;
            }
            panel.modified(type);
        }
        if ((_currentVar != null) && (_currentVar.getDataType() == type)) {
            reconstruct();
        }
    }

    /**
     * Relays option changes only to children bound to a variable.
     */
    @Override public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt) {
        for (SPanelForBDDVariable panel : _tabs) {
            if(panel.getBDDVAriable() == null) {
                continue;
            }
            panel.optionChanged(oldOpt, newOpt);
        }
    }
}
