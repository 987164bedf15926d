/*
 * Base Swing panel for editing a document's planning: a toolbar of row and column filters, zoom
 * and "go to" controls sits above a planning controller that each subclass supplies through
 * createCtrl. The panel listens to the application's document changes and to that document's
 * options, and copyToCtrl pushes the current document and its stored planning options (layout
 * type, simplified date flag) into the controller and the toolbar. Toolbar edits flow back the
 * other way, either straight into the controller or into the document options under the
 * controller's option key. Call init once after construction, since it builds the controller
 * before the toolbar that depends on it.
 */
package Petro.Planning;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Box.BoxManageColumns;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdChgOptionDoc;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;
import Cvt.Util.Swing.table.filter.CvtJXTableRowFilterUtils;

import Moca.MocaOptions;

import Petro.Planning.Box.CvtPanelEditPlanningOptions;
import Petro.Planning.Layout.CvtPlanningGraphics;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.Event.CvtEvent;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.LanguageChangeListener;
import Util.Math.TimeUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;
import Util.Swing.Date.PanelDateWithCalendar;
import Util.Swing.GBC;
import Util.Swing.Table.JTableWithOptionsTools;
import Util.Swing.combo.JComboBoxForEnum;
import Util.Time.DateUtility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Panel de base pour l'edition des plannings dans les documents
 *
 * Ce panel gere la plupart des actions classiques :
 *      - option planning
 *      - zoom
 *      - positionnement temporels
 *      - ....
 *
 *
 *
 */
public abstract class CvtPanelEditPlanning extends CvtJPanel implements LanguageChangeListener, ChangeListener,
        OptionsToolsListener {
    /**
     * Application that supplies the current document; re-read on every document change.
     */
    protected Appl _appl;
    /**
     * Current document, possibly null; the panel is registered as an options listener on exactly
     * this document.
     */
    protected Document _doc;
    /**
     * Holds the toolbar row at grid row 0 and the planning controller at grid row 1.
     */
    private JPanel _rootPanel;
    protected JPanel _buts;
    private JToolBar _butsToolBar;
    /**
     * Null until init runs, which is why stateChanged checks it before refreshing.
     */
    protected CvtPlanning _planningCtrl;
    /**
     * Created only by createCalendarModeBtn, so it stays null for subclasses that never add the
     * layout panel with the calendar option.
     */
    private JCheckBox _dateSimplifiedCtrl;
    private JLabel _zoomLbl;
    private JComboBoxForEnum _zoomCtrl;
    private JLabel _gotoLbl;
    /**
     * The unit-based and date-based go-to panels share one grid cell; updateCalendarMode shows
     * exactly one of them.
     */
    private JPanel _gotoOpPanel;
    private PanelDateWithCalendar _gotoCalPanel;
    private JLabel _layoutsLbl;
    private JComboBoxForEnum _layoutsCtrl;
    private GrifAbstractAction _filterRowAction;
    private GrifAbstractAction _filterColAction;


    /**
     * Only binds the options listener; the document change listener is registered separately
     * through registerChangeDocListener, and no control exists until init.
     */
    public CvtPanelEditPlanning(Appl appl) {
        _appl = appl;
        _doc = appl.getDocument();
        if (_doc != null) {
            _doc.getDocOptions().addOptionsToolsListener(this);
        }

    }


    /**
     * Enregistrement dans le document
     */
    public void registerChangeDocListener() {
        // Without this call stateChanged is never fired, so the panel keeps listening to the
        // options of the document it started with.
        _appl.getDoc().addChangeListener(this);
    }


    // Implementation de ChangeListener
    @Override
    public void stateChanged(ChangeEvent e) {
        // Moves the options subscription from the old document to the new one so option events
        // from a closed document no longer reach this panel.
        if (_doc != null) {
            _doc.getDocOptions().removeOptionsToolsListener(this);
        }
        _doc = _appl.getDocument();
        if (_doc != null) {
            _doc.getDocOptions().addOptionsToolsListener(this);
        }

        // A document change can arrive before init, when there is no controller to refresh yet.
        if (_planningCtrl != null) {
            copyToCtrl();
        }
    }


    // ******************** LanguageChangeListener ********************

    @Override
    public void refreshUI() {
        // Each control is checked because the optional ones are built only when a subclass asks
        // for them.
        if (_filterColAction != null) {
            _filterColAction.refreshUI();
        }
        if (_filterRowAction != null) {
            _filterRowAction.refreshUI();
        }
        if (_dateSimplifiedCtrl != null) {
            _dateSimplifiedCtrl.setText(ResPetro.getString("DLG_PLANNING_MODE_CALENDAR"));
            _dateSimplifiedCtrl.setToolTipText(ResPetro.getString("DLG_PLANNING_MODE_CALENDAR_TOOLTIP"));
        }
        if (_zoomLbl != null) {
            _zoomLbl.setText(ResPetro.getString("DLG_PLANNING_ZOOM_TIME_UNIT"));
        }
        if (_layoutsLbl != null) {
            _layoutsLbl.setText(ResPetro.getString("DLG_PLANNING_LAYOUT_TYPES"));
        }
        if (_gotoLbl != null) {
            _gotoLbl.setText(ResPetro.getString("DLG_PLANNING_GOTO"));
            _gotoLbl.setToolTipText(ResPetro.getString("DLG_PLANNING_GOTO_TOOLTIP"));
        }
        repaint();
    }

    /**
     * Creation du controleur
     *
     * @return le controleur
     */
    protected abstract CvtPlanning createCtrl();

    /** Initialisation du panel. */
    public void init() {
        // init
        _rootPanel = new CvtJPanel();
        // Must precede createButtonsPanel, because addActions reads the controller's table and
        // planning panel.
        _planningCtrl = createCtrl();

        // Grid row counter: the toolbar takes row 0 and the planning controller row 1, the only
        // row with vertical weight.
        int y = 0;

        _rootPanel.add(createButtonsPanel(), new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).
                setInsets(10, 5, 5, 0).setWeight(100., 0.).setAnchor(GridBagConstraints.SOUTHWEST));
        _rootPanel.add(_planningCtrl, new GBC(0, y).setFill(GridBagConstraints.BOTH).
                setInsets(0, 10, 10, 10).setWeight(100., 100.).setAnchor(GridBagConstraints.CENTER));
        add(_rootPanel, new GBC(0, 0).setFill(GridBagConstraints.BOTH).
                setInsets(5).setAnchor(GridBagConstraints.CENTER).setWeight(100., 100.));
        // Fills the freshly built controls from the document, which the constructor could not do
        // yet.
        copyToCtrl();
    }

    /**
     * Initialisation sur l'ecran
     */
    protected void copyToCtrl() {
        // Reloads the controller first so the table filter state read by updateActions reflects
        // the current document.
        _planningCtrl.refreshDoc(_doc);
        updateActions();
        if (_dateSimplifiedCtrl != null) {
            // A hidden checkbox (not calendar mode) is forced off instead of showing a stored flag
            // that does not apply.
            if (_dateSimplifiedCtrl.isVisible()) {
                boolean dateSimple = _doc != null &&
                        _doc.getDocOptions().isProperty(_planningCtrl.getOptionPropertyKey(), "DateSimplified");
                _dateSimplifiedCtrl.setSelected(dateSimple);
            } else {
                _dateSimplifiedCtrl.setSelected(false);
            }
        }
        // Without a document the FIXED layout is used; otherwise the stored "Layout" name must
        // match a LayoutTypes constant, since valueOf rejects any other string.
        final String applType = _doc == null ? CvtPlanningGraphics.LayoutTypes.FIXED.name() :
                (String) _doc.getDocOptions().getProperty(_planningCtrl.getOptionPropertyKey(), "Layout");
        final CvtPlanningGraphics.LayoutTypes layoutTypes = CvtPlanningGraphics.LayoutTypes.valueOf(applType);
        // A fresh strategy instance is built for the controller on each refresh.
        _planningCtrl.setGraphics(layoutTypes.getNewStrategyInstance(_planningCtrl));

        // Mise a jour differee des combos de disposition et de zoom
        EventQueue.invokeLater(new Runnable() {
            // Runs later on the event queue, after the current event has been processed, so the
            // combos show the layout just applied and the controller's resulting time unit.
            @Override
            public void run() {
                if (_layoutsCtrl != null) {
                    _layoutsCtrl.setSelectedItemCvt(layoutTypes);
                }
                if (_zoomCtrl != null) {
                    _zoomCtrl.setSelectedItemCvt(_planningCtrl.getPlanningPanel().getTimeUnit());
                }
            }
        });
    }


    @Override
    public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt) {
        // Only a change touching the Moca "ComputeTimes" property can switch calendar mode, so
        // other option changes are ignored.
        if (OptionToolsInterface.concernProperty(oldOpt, newOpt, "Moca", "ComputeTimes")) {
            updateCalendarMode();
        }
    }

    /**
     * Shows the simplified date checkbox and the date-based go-to panel in calendar mode, the
     * unit-based go-to panel otherwise; the go-to panels must already exist whenever the checkbox
     * does.
     */
    protected void updateCalendarMode() {
        // Controle d'etat du controle de mode simplifie
        boolean calMode = _doc != null && MocaOptions.isCalendarMode(_doc.getDocOptions());
        // Visibilite des controles selon le mode calendrier
        if (_dateSimplifiedCtrl != null) {
            _dateSimplifiedCtrl.setVisible(calMode);
            _gotoOpPanel.setVisible(!calMode);
            _gotoCalPanel.setVisible(calMode);
            // Visibility changes alter the preferred layout, so the container is revalidated.
            revalidate();
        }
    }


    /**
     * Creation du panel des boutons
     *
     * @return le panel
     */
    protected final JPanel createButtonsPanel() {
        // init
        _buts = new JPanel(new GridBagLayout());
        // Assigned before addActions runs because the row filter action uses this panel as the
        // container for its filter panel.
        _buts.setBorder(BorderFactory.createEmptyBorder());

        _butsToolBar = new JToolBar();
        _butsToolBar.setLayout(new GridBagLayout());
        // A fixed toolbar keeps the buttons in this panel rather than letting the user drag them
        // out.
        _butsToolBar.setFloatable(false);
        addActions(_butsToolBar);

        _buts.add(_butsToolBar, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL)
                .setInsets(2, 5, 0, 5).setWeight(100., 0.));

        return _buts;
    }

    /**
     * Ajout des actions de haut de fenetre
     *
     * @param but Le panel contenant les actions
     * @return Le compteur
     */
    protected int addActions(JToolBar but) {
        // Counts every component added, so subclasses overriding this method know the next free
        // column.
        int x = 0;

        // Filtre sur les lignes
        _filterRowAction = createFilterRowAction(_planningCtrl.getTable());
        // The row filter is a toggle button whose selection updateActions keeps in step with the
        // table's filter state.
        JToggleButton filterRowBut = _filterRowAction.createToggleButton();
        filterRowBut.setHideActionText(true);
        but.add(filterRowBut);
        x++;

        // Filtre sur les colonnes
        _filterColAction = createFilterColAction(_planningCtrl.getTable());
        AbstractButton filterColBut = _filterColAction.createButton();
        filterColBut.setHideActionText(true);
        but.add(filterColBut);
        x++;

        // Only the glue gets explicit constraints; its horizontal weight pushes the later zoom and
        // go-to panels to the right, while components added without constraints follow in
        // insertion order.
        but.add(Box.createHorizontalGlue(), new GBC(x, 0).setFill(GridBagConstraints.HORIZONTAL).
                setWeight(100., 0.).setAnchor(GridBagConstraints.WEST));
        x++;

        // Boutons specifiques (zoom et goto)
        but.add(Box.createRigidArea(new Dimension(20, 20)));
        x++;
        but.add(createZoomAction());
        x++;
        but.add(Box.createRigidArea(new Dimension(20, 20)));
        x++;
        but.add(createGoToAction());
        x++;
        but.add(Box.createRigidArea(new Dimension(20, 20)));
        x++;

        // With this base implementation the result is 8: two filter buttons, the glue, three
        // spacers, the zoom panel and the go-to panel.
        return x;
    }

    /**
     * Mise a jour des actions
     */
    protected void updateActions() {
        // Relies on createFilterRowAction returning the row filter utility's action type; an
        // override returning another action type fails this cast.
        CvtJXTableRowFilterUtils.GrifActionJTableWithRowFilter filterAction =
                (CvtJXTableRowFilterUtils.GrifActionJTableWithRowFilter) _filterRowAction;

        if (filterAction != null) {
            // Selection and filter panel visibility both follow whether the table currently has a
            // user row filter active.
            boolean filterInUsed = _planningCtrl.getTable().getUserRowFilterActivated();
            filterAction.setSelected(filterInUsed);
            filterAction.showHideFilterPanel(filterInUsed);
        }
        updateCalendarMode();
    }

    /**
     * Creation du panel de zoom
     *
     * @return le panel
     */
    protected final JPanel createZoomAction() {
        // Zoom offers five fixed time units, from hour to year.
        _zoomCtrl = new JComboBoxForEnum(new TimeUnit[]{TimeUnit.HOUR, TimeUnit.DAY, TimeUnit.WEEK,
                TimeUnit.MONTH, TimeUnit.YEAR});
        // Only user selections reach the planning panel; programmatic updates through
        // setSelectedItemCvt in copyToCtrl and the wheel listener are meant not to re-zoom.
        _zoomCtrl.addUserActionListener(e -> {
            final TimeUnit sel = (TimeUnit) _zoomCtrl.getSelectedItem();
            _planningCtrl.getPlanningPanel().setZoom(sel);
        });

        _planningCtrl.getPlanningPanel().addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // After a Ctrl+wheel event the combo is reset to the unit the planning panel now
                // reports, so it follows zoom changes not made through the combo.
                if (CvtEvent.isCtrlDown(e)) {
                    _zoomCtrl.setSelectedItemCvt(_planningCtrl.getPlanningPanel().getTimeUnit());
                }
            }
        });


        _zoomCtrl.setPreferredSize(new Dimension(100, 25));
        _zoomLbl = new JLabel(ResPetro.getString("DLG_PLANNING_ZOOM_TIME_UNIT"));
        JPanel panel = new CvtJPanel();
        panel.add(_zoomLbl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).
                setFill(GridBagConstraints.NONE).setWeight(0., 0.).setInsets(0, 0, 0, 5));
        panel.add(_zoomCtrl, new GBC(1, 0).setAnchor(GridBagConstraints.WEST).
                setFill(GridBagConstraints.NONE).setWeight(100., 0.).setInsets(0, 0, 0, 2));
        return panel;
    }

    /**
     * Creation du panel de positionnement
     *
     * @return le panel
     */
    protected final JPanel createGoToAction() {
        JPanel panel = new CvtJPanel();
        _gotoLbl = new JLabel(ResPetro.getString("DLG_PLANNING_GOTO"));
        _gotoLbl.setToolTipText(ResPetro.getString("DLG_PLANNING_GOTO_TOOLTIP"));
        panel.add(_gotoLbl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).
                setFill(GridBagConstraints.NONE).setWeight(0., 0.).setInsets(0, 0, 0, 2));
        // Both go-to panels are placed in the same cell (1, 0); they do not overlap visually
        // because updateCalendarMode hides one of them.
        panel.add(createGoToOpAction(), new GBC(1, 0).setAnchor(GridBagConstraints.WEST).
                setFill(GridBagConstraints.HORIZONTAL).setWeight(100., 0.).setInsets(0));
        panel.add(createGoToCalAction(), new GBC(1, 0).setAnchor(GridBagConstraints.WEST).
                setFill(GridBagConstraints.HORIZONTAL).setWeight(100., 0.).setInsets(0));
        return panel;
    }

    /**
     * Creation du panel de positionnement avec nombre d'unite.
     *
     * @return le panel
     */
    protected final JPanel createGoToOpAction() {

        // Local components captured by the listeners below; only the enclosing panel is kept in a
        // field.
        final CvtJTextField _gotoCtrl = new CvtJTextField(5);
        final JComboBoxForEnum _gotoUnitCtrl = new JComboBoxForEnum(new TimeUnit[]{TimeUnit.HOUR, TimeUnit.DAY,
                TimeUnit.WEEK, TimeUnit.MONTH, TimeUnit.YEAR});
        JButton _gotoBtn = new JButton(ResIcon.getIcon("MAGNIFYING_GLASS"));

        _gotoCtrl.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // A key event already consumed by another listener does not trigger a second jump.
                if (e.isConsumed()) {
                    return;
                }
                int key = e.getKeyCode();
                if (key == KeyEvent.VK_ENTER) {
                    // Enter and unit changes jump silently on bad input; only the button press
                    // reports errors.
                    gotoOpAction(_gotoCtrl, _gotoUnitCtrl, false);
                }
            }
        });

        _gotoUnitCtrl.addUserActionListener(e -> gotoOpAction(_gotoCtrl, _gotoUnitCtrl, false));

        _gotoBtn.addActionListener(e -> gotoOpAction(_gotoCtrl, _gotoUnitCtrl, true));

        _gotoBtn.setPreferredSize(new Dimension(25, 25));
        _gotoCtrl.setPreferredSize(new Dimension(100, 25));
        _gotoUnitCtrl.setPreferredSize(new Dimension(100, 25));

        _gotoOpPanel = new CvtJPanel();
        _gotoOpPanel.add(_gotoCtrl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).
                setFill(GridBagConstraints.HORIZONTAL).setWeight(100., 0.).setInsets(0, 0, 0, 2));
        _gotoOpPanel.add(_gotoUnitCtrl, new GBC(1, 0).setAnchor(GridBagConstraints.WEST).
                setFill(GridBagConstraints.NONE).setWeight(0., 0.).setInsets(0, 0, 0, 2));
        _gotoOpPanel.add(_gotoBtn, new GBC(2, 0).setAnchor(GridBagConstraints.WEST).
                setFill(GridBagConstraints.NONE).setWeight(0., 0.).setInsets(0, 0, 0, 2));

        return _gotoOpPanel;
    }

    /**
     * Creation du panel de positionnement avec date (si traitement en date)
     *
     * @return le panel
     */
    protected final JPanel createGoToCalAction() {

        // The date format passed here drives both display and parsing in the date panel.
        _gotoCalPanel = new PanelDateWithCalendar("yyyy/MM/dd") {
            @Override
            protected void fireDateChanged() {
                // The date panel's own notification runs first, then the planning jumps to the new
                // date with error reporting on.
                super.fireDateChanged();
                gotoCalAction(true);
            }
        };
        // Builds the date panel's inner components; without it the panel has nothing to show.
        _gotoCalPanel.doCreate();

        return _gotoCalPanel;
    }

    /**
     * Parses the typed value as a constant through the document's logical manager and jumps to it
     * converted by the chosen unit; empty or invalid text stops here, with a dialog only when
     * withError is true.
     */
    private void gotoOpAction(final JTextComponent comp, final JComboBox compUnit, final boolean withError) {
        final String code = comp.getText();
        if (code == null || code.isEmpty()) {
            if (withError) {
                CvtOptionPane.showErrorDialog(comp, ResCvt.getString("DLG_MSG_VALUE_ERROR"));
            }
            return;
        }
        double time;
        try {
            time = ComponentCheck.getCstValue(_doc.getLogicalManager(), code);
        } catch (GrifException grifException) {
            if (withError) {
                CvtOptionPane.showErrorDialog(comp, grifException.getMessage());
            }
            return;
        }
        final TimeUnit unit = (TimeUnit) compUnit.getSelectedItem();
        // toStandardValue converts the value from the selected unit into the time scale the
        // planning panel expects.
        _planningCtrl.getPlanningPanel().gotoTime(unit.toStandardValue(time));
    }

    private void gotoCalAction(final boolean withError) {
        try {
            // Reads the date from the panel's editors; a DialogException means the text is not a
            // valid date.
            _gotoCalPanel.copyFromCtrl();
        } catch (DialogException e) {
            if (withError) {
                CvtOptionPane.showErrorDialog(e.getSrc(), e.getMessage());
            }
            return;
        }
        final Date date = _gotoCalPanel.getDate();
        if (date == null) {
            return;
        }

        OptionsToolsInterface opts = _doc.getDocOptions();
        // Date jumps only make sense in calendar mode, where the first calendar value holds the
        // planning's start date.
        if (opts != null && MocaOptions.isCalendarMode(opts)) {
            String beginDateStr = MocaOptions.getCalendarValues(opts).get(0);
            if (beginDateStr == null) {
                return;
            }
            Date beginDate = DateUtility.getDateFromStr(beginDateStr);
            if (beginDate == null) {
                return;
            }
            // Offset from the calendar start in milliseconds; dividing by 3,600,000 gives hours,
            // so a date two days after the start gives 172,800,000 ms and a jump to time 48.
            double timeInMs =
                    date.getTime() - beginDate.getTime();
            _planningCtrl.getPlanningPanel().gotoTime(timeInMs / (1000. * 60 * 60));
        }
    }

    /**
     * Action pour la page de modification des options du planning
     *
     * @param cl La classe gerant la page de modification
     * @return L'action
     */
    protected final GrifAbstractAction createOptionAction(final Class<? extends CvtPanelEditPlanningOptions> cl) {
        // Opens the given options page on a copy of the document options and, when confirmed,
        // applies them as an undoable command.
        return new GrifAbstractAction("DLG_PLANNING_OPTIONS", ResIcon.getIcon("MENU_CONTEXTUEL")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (_doc == null) {
                    return;
                }

                CvtPanelEditPlanningOptions optionsPanel = null;
                try {
                    // The page class needs a public no-argument constructor; any reflective
                    // failure becomes an unchecked exception.
                    optionsPanel = cl.getConstructor().newInstance();
                } catch (Exception noSuchMethodException) {
                    throw new GrifRuntimeException("Invalid implementation");
                }

                // Edits go to a clone, so cancelling the dialog leaves the document options
                // untouched.
                optionsPanel._opts = _doc.getDocOptions().clone();

                DefaultBoxDialogEx box = new DefaultBoxDialogEx(getParentWindow(), optionsPanel);
                box.setTitle(ResPetro.getString("DLG_PLANNING_OPTIONS"));
                if (!box.DoModal()) {
                    return;
                }

                // firstdo applies the new options once, and the command is then pushed on the
                // document's undo stack so it can be reverted.
                CmdChgOptionDoc cmd = new CmdChgOptionDoc(_doc, optionsPanel._opts);
                cmd.firstdo();
                _doc.addCommandUndo(cmd);
            }
        };
    }

    /**
     * Creation du panel de selection du type d'affichage.
     *
     * @param withSimplifiedDate <code>true</code> pour ajouter le controle du mode calendrier
     * @return Le panel
     */
    protected final Component createLayoutAction(boolean withSimplifiedDate) {
        // Returns a label and layout combo, plus the calendar mode checkbox when
        // withSimplifiedDate is true; calling it also makes refreshUI and copyToCtrl start
        // managing these controls.
        _layoutsLbl = new JLabel(ResPetro.getString("DLG_PLANNING_LAYOUT_TYPES"));
        _layoutsCtrl = new JComboBoxForEnum(CvtPlanningGraphics.LayoutTypes.values());

        _layoutsCtrl.addUserActionListener(e -> {
            if (_doc == null) {
                return;
            }
            final CvtPlanningGraphics.LayoutTypes sel = (CvtPlanningGraphics.LayoutTypes) _layoutsCtrl.getSelectedItem();
            // A user choice swaps the drawing strategy immediately and saves its constant name
            // under "Layout", which copyToCtrl reads back through valueOf.
            _planningCtrl.setGraphics(sel.getNewStrategyInstance(_planningCtrl));
            _doc.getDocOptions().setProperty(_planningCtrl.getOptionPropertyKey(), "Layout", sel.name());
        });

        JPanel pane = new CvtJPanel();

        pane.add(_layoutsLbl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).
                setFill(GridBagConstraints.HORIZONTAL).setWeight(0., 0.).setInsets(0, 0, 0, 5));
        pane.add(_layoutsCtrl, new GBC(1, 0).setAnchor(GridBagConstraints.WEST).
                setFill(GridBagConstraints.HORIZONTAL).setWeight(0., 0.));

        if (withSimplifiedDate) {
            pane.add(createCalendarModeBtn(), new GBC(2, 0).setAnchor(GridBagConstraints.WEST).
                    setFill(GridBagConstraints.HORIZONTAL).setWeight(0., 0.).setInsets(0, 10, 0, 5));
        }

        return pane;
    }


    /**
     * The checkbox writes its state as the boolean "DateSimplified" property under the
     * controller's option key, which copyToCtrl reads back through isProperty.
     */
    protected JCheckBox createCalendarModeBtn() {

        // Controle d'etat du controle de mode simplifie
        _dateSimplifiedCtrl = new JCheckBox(ResPetro.getString("DLG_PLANNING_MODE_CALENDAR"));
        _dateSimplifiedCtrl.setToolTipText(ResPetro.getString("DLG_PLANNING_MODE_CALENDAR_TOOLTIP"));
        _dateSimplifiedCtrl.addActionListener(e -> {
            // With no document there is nowhere to persist the flag, so the click only changes the
            // checkbox.
            if (_doc != null) {
                _doc.getDocOptions().setProperty(_planningCtrl.getOptionPropertyKey(), "DateSimplified",
                        _dateSimplifiedCtrl.isSelected());
            }
        });
        return _dateSimplifiedCtrl;
    }

    protected GrifAbstractAction createFilterRowAction(final CvtJXTable table) {
        // Binds the generic row filter utility to this controller's table and to the buttons
        // panel, where its filter panel is shown and hidden.
        CvtJXTableRowFilterUtils filterUtils = new CvtJXTableRowFilterUtils() {
            @Override
            protected CvtJXTable getTable() {
                return table;
            }

            @Override
            protected Container getPanelContainer() {
                return _buts;
            }
        };

        return filterUtils.createFilterAction();
    }

    protected GrifAbstractAction createFilterColAction(final CvtJXTable table) {
        return new GrifAbstractAction("DLG_COLUMN_MANAGER_TITLE", ResIcon.getIcon("cols.gif")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancels any cell edit in progress before the column dialog opens.
                table.editingCanceled(null);
                BoxManageColumns filterBox = table.getColFilterBox();
                if (filterBox.DoModal()) {
                    // The new filter is derived from the table's current one and the dialog
                    // choices; cancelling the dialog leaves the columns unchanged.
                    CvtJXTableColumnFilter colFilter = filterBox.createColFilter(table.getColumnFilter());

                    table.setColumnFilter(colFilter);
                    // Tables that keep their settings in options also save the new column filter
                    // there.
                    if (table instanceof JTableWithOptionsTools) {
                        ((JTableWithOptionsTools) table).writeOptionColsFilter();
                    }
                    repaint();
                }
            }
        };
    }


}
