/*
 * Builds the right-click menus shown over SIF diagrams, and the actions behind their items; clicks
 * that touch no ToolSIF or SToolCourbe go to the parent manager. getPopupMenu finds the clicked
 * logical variable with getSelection, turns it into one of the SELECT_* ids in getContextMenuID,
 * and createPopup builds the menu for that id from the action factories and the createMenuItem
 * submenus. Each action builds commands, runs firstdo on them and registers them with the
 * document's undo list; several related commands go into one CmdArray so they form a single undo
 * entry. The SIF popup is built once and kept in _sifPopupMenu, while every other popup is rebuilt
 * on each click, so child counts captured by the actions match the model at that moment.
 */
package SIL;

import Bool.Ihm.CCFIcon;
import Bool.ViewOneLogSelection;

import Computation.Case.CaseAnalysis;

import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.CvtContextualActionsManager;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdChgImage;
import Cvt.Cmd.CmdChgOptionDoc;
import Cvt.Courbe.CourbeControleur;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import SIL.Cmd.SCmdBDDVarChange;
import SIL.Cmd.SCmdBDDVarsRemove;
import SIL.Cmd.SCmdConfigureSIF;
import SIL.Cmd.SCmdCreateSToolCourbe;
import SIL.Cmd.SCmdDuplicateSSIF;
import SIL.Cmd.SCmdEditComponent;
import SIL.Cmd.SCmdRemoveChanel;
import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SManager;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Doc.SToolCourbe;
import SIL.Doc.ToolSIF;
import SIL.Ihm.SArch.SChanelPanel;
import SIL.Ihm.SArch.SGroupPanel;
import SIL.Ihm.SArch.SPartPanel;
import SIL.Res.ResSIL;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.EnumWithDesc;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtOptionPane;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Context-menu manager for SIF graphics, layered over the generic manager; createAction and
 * createMenuItem handle their own ids first and pass unknown ids to the superclass.
 */
public class SContextualActionsManager extends CvtContextualActionsManager {

    public static final String ACTION_ADD_CHANEL = "addChanel"; //$NON-NLS-1$

    /**
     * Id handled by createMenuItem; createPopup passes the literal "menuRemoveChanel", which
     * equals this value and so reaches the same branch.
     */
    public static final String MENU_REMOVE_CHANEL = "menuRemoveChanel"; //$NON-NLS-1$
    public static final String ACTION_REMOVE_CHANEL = "removeChanel"; //$NON-NLS-1$

    public static final String ACTION_ADD_COMPONENT = "addComponent"; //$NON-NLS-1$
    public static final String ACTION_REMOVE_COMPONENT = "removeComponent"; //$NON-NLS-1$

    /**
     * Action ids matched in createAction and requested through getAction when the SIF popup is
     * first built.
     */
    public static final String ACTION_SIF_DUPLICATE = "sifDuplicate"; //$NON-NLS-1$
    public static final String ACTION_SIF_RECREATE_TOOLCOURBE = "sifRecreateToolCourbe"; //$NON-NLS-1$
    public static final String ACTION_SIF_PICTURE_CHG = "sifPictureChange"; //$NON-NLS-1$


    /**
     * Submenu ids for the k-out-of-n configuration choices, each matched in createMenuItem against
     * the selected part, channel or group.
     */
    public static final String MENU_CONFIGURE_PART_SENSOR = "configurePartSensor"; //$NON-NLS-1$
    public static final String MENU_CONFIGURE_PART_ACTUATOR = "configurePartActuator"; //$NON-NLS-1$

    public static final String MENU_CONFIGURE_CHANEL_SENSOR = "configureChanelSensor"; //$NON-NLS-1$
    public static final String MENU_CONFIGURE_CHANEL_ACTUATOR = "configureChanelActuator"; //$NON-NLS-1$

    public static final String MENU_CONFIGURE_GROUP_ACTUATOR = "MENU_CONFIGURE_GROUP_ACTUATOR"; //$NON-NLS-1$

    /**
     * Principaux menus CCF
     */
    public static final String MENU_CCF_PART_SENSOR = "ccfPartSensor"; //$NON-NLS-1$
    public static final String MENU_CCF_PART_ACTUATOR = "ccfPartActuator"; //$NON-NLS-1$

    public static final String MENU_CCF_CHANEL_SENSOR = "ccfChanelSensor"; //$NON-NLS-1$
    public static final String MENU_CCF_CHANEL_ACTUATOR = "ccfeChanelActuator"; //$NON-NLS-1$

    public static final String MENU_CCF_GROUP_ACTUATOR = "MENU_CCF_GROUP_ACTUATOR"; //$NON-NLS-1$

    /**
     * Context ids returned by getContextMenuID and compared in createPopup; getContextMenuID
     * returns 0 when nothing matches, and createPopup returns null for 0 and for SELECT_SOLVER,
     * which it has no branch for.
     */
    public static final int SELECT_SENSOR = 13;
    public static final int SELECT_ACTUATOR = 14;
    public static final int SELECT_SOLVER = 15;
    public static final int SELECT_CHANEL_SENSOR = 16;
    public static final int SELECT_CHANEL_ACTUATOR = 17;
    public static final int SELECT_PART_SENSOR = 18;
    public static final int SELECT_PART_ACTUATOR = 19;
    public static final int SELECT_SIF = 20;

    /**
     * Built lazily on the first SIF click and then reused; also used as the parent component of
     * the error dialog in the recreate-chart action.
     */
    private JPopupMenu _sifPopupMenu;

    /**
     * Constructor for SContextualActionsManager.
     * 
     * @param appl
     */
    public SContextualActionsManager(Appl appl) {
        super(appl);
    }

    @Override
    public JPopupMenu getPopupMenu(List<ToolGraph> graphs, MouseEvent e) {
        // The SIF path is taken if any graphic in the list is a ToolSIF or SToolCourbe; the loop
        // stops at the first such graphic.
        boolean containsSIF = false;
        for (Iterator<ToolGraph> it = graphs.iterator(); it.hasNext();) {
            ToolGraph tg = it.next();
            if (tg instanceof ToolSIF || tg instanceof SToolCourbe) {
                containsSIF = true;
                break;
            }
        }
        if (containsSIF) {
            // getSelection only resolves a single ToolSIF, so a lone SToolCourbe or a
            // multi-graphic list gives null, id 0 and a null popup rather than the parent's menu.
            SBDDVariable selection = getSelection(graphs, e);
            Integer id = getContextMenuID((selection));
            JPopupMenu popup = createPopup(id, (selection));
            // Called after the popup is built; in this class it only hands over to the superclass.
            updateAction(id, graphs, e);
            return popup;
        }
        return super.getPopupMenu(graphs, e);
    }

    @Override
    protected GrifAbstractAction createAction(String actionID) {
        // Property editing, bound to Alt+Enter; for a SIF it edits the component under the click
        // instead of always the whole SIF.
        if (actionID.equals("property")) { //$NON-NLS-1$
            ContextualGrifAbstractAction action = new ContextualGrifAbstractAction("MENU_EDIT_PROPERTY", ResIcon.getIcon("Global.Edit"), //$NON-NLS-1$ //$NON-NLS-2$
                    KeyStroke.getKeyStroke("alt ENTER")) { //$NON-NLS-1$
                @Override
                public void actionPerformed(Document doc, ActionEvent e) {
                    ToolGraph grf = getFirst();
                    // Nothing happens without a first graphic, when the graphic refuses property
                    // edits, or when the document is read-only.
                    if (grf == null || !grf.isPropertiesModificable() || doc.isReadOnly()) {
                        return;
                    }
                    if (!(grf instanceof ToolSIF)) {
                        grf.setProperties();
                        return;
                    }
                    ToolSIF toolSif = (ToolSIF) grf;
                    // Hit-tests again at the point where the menu was opened, because the action
                    // runs later and the current mouse position may differ.
                    Point evtPoint = getOriginalPoint();
                    SBDDVariable var = toolSif.getSelection(evtPoint.getX(), evtPoint.getY(), false);
                    // A clicked component is edited through an undoable command; an empty spot or
                    // the SIF itself opens the SIF's own properties, and any other variable kind
                    // does nothing.
                    if (var instanceof SLogComponent) {
                        SCmdEditComponent cmd = new SCmdEditComponent(doc, (SLogComponent) var);
                        cmd.firstdo();
                        doc.addCommandUndo(cmd);
                    } else if (var == null || var instanceof SSIF) {
                        grf.setProperties();
                    }
                }
            };
            return action;
        }

        // Duplicates the first graphic when it is a SIF, as one undoable command; other graphics
        // are ignored.
        if (actionID.equals(ACTION_SIF_DUPLICATE)) {
            ContextualGrifAbstractAction action = new ContextualGrifAbstractAction("ACTION_DUPLICATE_SSIF", null, null) { //$NON-NLS-1$
                @Override
                public void actionPerformed(Document doc, ActionEvent ae) {
                    ToolGraph tg = getFirst();
                    if (!(tg instanceof ToolSIF)) {
                        return;
                    }
                    SCmdDuplicateSSIF cmd = new SCmdDuplicateSSIF(doc, (ToolSIF) tg);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
            return action;
        } else if (actionID.equals(ACTION_SIF_RECREATE_TOOLCOURBE)) {
            ContextualGrifAbstractAction action = new ContextualGrifAbstractAction("ACTION_RECREATE_STOOLCOURBE", null, null) { //$NON-NLS-1$
                @Override
                public void actionPerformed(Document doc, ActionEvent ae) {
                    ToolGraph tg = getFirst();
                    if (!(tg instanceof ToolSIF)) {
                        return;
                    }
                    ToolSIF toolSif = (ToolSIF) tg;
                    SSIF ssif = (SSIF) doc.getMediator().getLogical(toolSif);
                    SToolCourbe oldToolChart = SManager.getSToolCourbe(toolSif);
                    if (oldToolChart != null) {
                        CvtOptionPane.showErrorDialog(_sifPopupMenu, ResSIL.getString("ACTION_RECREATE_STOOLCOURBE_EXIST")); //$NON-NLS-1$
                        return;
                    }
                    // The chart creation and the optional configuration below share one CmdArray,
                    // so a single undo removes both.
                    CmdArray cmds = new CmdArray(doc);
                    SCmdCreateSToolCourbe cmd = new SCmdCreateSToolCourbe(doc, ssif);
                    cmd.firstdo();
                    cmds.add(cmd);
                    SToolCourbe newToolChart = cmd.getToolCourbe();
                    CourbeControleur chart = (CourbeControleur) doc.getMediator().getLogical(newToolChart);
                    // rempli auto si un cas d'analyse porte le même nom
                    String caName = ssif.getVariableName();
                    CaseAnalysis caDest = doc.getResultBank().getCaseAnalysis(caName);
                    if (caDest != null) {
                        GRIFMessages msgs = new GRIFMessages();
                        // The case entity is loaded and the result bank listeners are told about
                        // the change before SCmdConfigureSIF uses it to fill the chart.
                        caDest.loadEntity(null, doc, msgs);
                        doc.getResultBank().fireChangeBankNode(caDest);
                        SCmdConfigureSIF cmdSif = new SCmdConfigureSIF(doc, caDest, ssif, chart);
                        cmdSif.firstdo();
                        cmds.add(cmdSif);
                    }
                    doc.addCommandUndo(cmds);
                }
            };
            return action;
        } else if (actionID.equals(ACTION_SIF_PICTURE_CHG)) {
            // Changes the SIF picture; when CmdChgImage has no effect (for example no new image),
            // nothing further is done and nothing is put on the undo list.
            ContextualGrifAbstractAction action = new ContextualGrifAbstractAction("ACTION_ADD_IMAGE_SSIF", null, null) { //$NON-NLS-1$
                @Override
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdChgImage cmd = new CmdChgImage(doc);
                    cmd.firstdo();
                    if (cmd.noEffect()) {
                        return;
                    }
                    // A successful picture change also turns on the document option
                    // Export/ExportImgOnSil.
                    CmdChgOptionDoc cmdOpt = new CmdChgOptionDoc(doc, "Export", "ExportImgOnSil", new Boolean(true)); //$NON-NLS-1$ //$NON-NLS-2$
                    cmdOpt.firstdo();

                    // Both commands have already been executed; the array only groups them into
                    // one undo entry, option change first.
                    CmdArray cmds = new CmdArray(doc);
                    cmds.add(cmdOpt);
                    cmds.add(cmd);
                    // When the general Export/ExportImg option is off, the user is asked whether
                    // to turn it on; only a positive answer adds a third command to the same undo
                    // entry.
                    if (!doc.getDocOptions().isProperty("Export", "ExportImg")) { //$NON-NLS-1$ //$NON-NLS-2$
                        int res = CvtOptionPane.showConfirmDialog(doc.getAppl().getFrame(),
                                ResSIL.getString("OPTION_EXPORT_IMAGE_PDF_ASK"), ResCvt.getString("GLOBAL_INFORMATION"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
                        if (res == JOptionPane.OK_OPTION) {
                            CmdChgOptionDoc cmdOpt2 = new CmdChgOptionDoc(doc, "Export", "ExportImg", new Boolean(true)); //$NON-NLS-1$ //$NON-NLS-2$
                            cmdOpt2.firstdo();
                            cmds.add(cmdOpt2);
                        }
                    }
                    doc.addCommandUndo(cmds);
                }
            };
            return action;
        }

        // Every other id, including "deleteImage", is built by the superclass.
        return super.createAction(actionID);
    }

    /**
     * Method getSelection
     */
    protected SBDDVariable getSelection(List<ToolGraph> graphs, MouseEvent e) {
        // Only a single ToolSIF is resolved: the variable under the mouse is returned, or the
        // SIF's own logical variable from the mediator when the click hits no sub-element.
        if (graphs.size() == 1 && graphs.get(0) instanceof ToolSIF) {
            ToolSIF toolSif = (ToolSIF) graphs.get(0);
            SBDDVariable selection = toolSif.getSelection(e.getX(), e.getY(), false);
            if (selection != null) {
                return selection;
            }             // on ne peut pas etre ici si on a pas un SIF
            return (SBDDVariable) _appl.getDocument().getMediator().getLogical(toolSif);
        } else {
            // Several graphics, or one that is not a ToolSIF, give null, which getContextMenuID
            // turns into 0.
            return null;
        }
    }

    /**
     * Method getContextMenuID
     */
    protected Integer getContextMenuID(SBDDVariable selection) {
        // A null selection gives 0, the "no menu" id.
        if (selection == null) {
            return 0;
        }
        Logical logSelection = (Logical) selection;
        // The popup kind is chosen from the logical data type, and for parts and channels also
        // from the part kind stored under "partid".
        int type = logSelection.getDataType();
        switch (type) {
        // Type 502 reads its own "partid"; solver parts map to SELECT_SOLVER, the same id used for
        // solver components. Switching on a null partid throws NullPointerException, so the
        // property must be set.
        case 502: {
            SPart.PartID partId = (SPart.PartID) logSelection.getProperty("partid"); //$NON-NLS-1$
            switch (partId) {
            case SENSORS:
                return SELECT_PART_SENSOR;
            case SOLVERS:
                return SELECT_SOLVER;
            case ACTUATORS:
                return SELECT_PART_ACTUATOR;
            }
            return 0;
        }
        case 500: {
            // Type 500 is classified by the class of its "TypeInstru" value: ActuatorsType,
            // SolverType or SensorsType.
            EnumWithDesc compType = (EnumWithDesc) logSelection.getProperty("TypeInstru"); //$NON-NLS-1$
            if (compType instanceof ActuatorsType) {
                return SELECT_ACTUATOR;
            } else if (compType instanceof SolverType) {
                return SELECT_SOLVER;
            } else if (compType instanceof SensorsType) {
                return SELECT_SENSOR;
            } else {
                // An unexpected component type fails only when assertions are enabled; otherwise 0
                // is returned and no popup appears.
                assert (false);
                return 0;
            }
        }
        case 501:
            return SELECT_SIF;
        // Type 503 takes its part kind from its parent; a channel under a solver part falls
        // through to 0.
        case 503:
            LogSILBDDVariable parent = (LogSILBDDVariable) selection.getParent();
            SPart.PartID partId = (SPart.PartID) parent.getProperty("partid"); //$NON-NLS-1$
            switch (partId) {
            case SENSORS:
                return SELECT_CHANEL_SENSOR;
            case ACTUATORS:
                return SELECT_CHANEL_ACTUATOR;
            }
            return 0;
        // Type 504 shares the actuator popup; getParentGroup in createPopup copes with either a
        // group or the child of one.
        case 504:
            return SELECT_ACTUATOR;
        }
        return 0;
    }

    /**
     * Builds the submenus for a selected part, channel or group; enabled states come from
     * getTrueSonsCount read now, while the popup is built.
     */
    protected JMenu createMenuItem(String menuID, SLogWithSons selection) {
        if (menuID.equals(MENU_CONFIGURE_PART_SENSOR)) {
            JMenu menu = new JMenu(ResSIL.getString("MENU_CONFIGURE_PART_SENSOR"));
            // One entry per k from 1 to the child count, for example three channels give 1oo3,
            // 2oo3 and 3oo3; the submenu is disabled with fewer than two children.
            int sonsCount = selection.getTrueSonsCount();
            for (int i = 0; i < sonsCount; i++) {
                menu.add(getActionConfigureK(selection, i + 1, sonsCount));
            }
            menu.setEnabled(sonsCount > 1);
            return menu;
        } else if (menuID.equals(MENU_CONFIGURE_PART_ACTUATOR)) {
            JMenu menu = new JMenu(ResSIL.getString("MENU_CONFIGURE_PART_ACTUATOR"));
            int sonsCount = selection.getTrueSonsCount();
            for (int i = 0; i < sonsCount; i++) {
                menu.add(getActionConfigureK(selection, i + 1, sonsCount));
            }
            menu.setEnabled(sonsCount > 1);
            return menu;
        } else if (menuID.equals(MENU_CONFIGURE_CHANEL_SENSOR)) {
            JMenu menu = new JMenu(ResSIL.getString("MENU_CONFIGURE_CHANEL_SENSOR"));

            int sonsCount = selection.getTrueSonsCount();
            // Each k gets its own submenu of S and D variants, plus M unless the document is in
            // simplified SIL mode; this submenu is never disabled, even with a single sensor.
            boolean simplifiedMode = UseModeSilSimple.isCurrent(selection.getDoc());
            for (int i = 0; i < sonsCount; i++) {
                // Submenu title is "koon", for example "2oo3" for k=2 and three sensors.
                StringBuffer sb = new StringBuffer();
                sb.append(i + 1);
                sb.append("oo"); //$NON-NLS-1$
                sb.append(sonsCount);
                JMenu subMenu = new JMenu(sb.toString());
                subMenu.add(getActionConfigureKSorD(selection, i + 1, sonsCount, "S")); //$NON-NLS-1$
                subMenu.add(getActionConfigureKSorD(selection, i + 1, sonsCount, "D")); //$NON-NLS-1$
                if (!simplifiedMode) {
                    subMenu.add(getActionConfigureKSorD(selection, i + 1, sonsCount, "M")); //$NON-NLS-1$
                }
                menu.add(subMenu);
            }

            return menu;
        } else if (menuID.equals(MENU_CONFIGURE_CHANEL_ACTUATOR)) {
            JMenu menu = new JMenu(ResSIL.getString("MENU_CONFIGURE_CHANEL_ACTUATOR"));
            int sonsCount = selection.getTrueSonsCount();
            for (int i = 0; i < sonsCount; i++) {
                menu.add(getActionConfigureK(selection, i + 1, sonsCount));
            }
            menu.setEnabled(sonsCount > 1);
            return menu;
        } else if (menuID.equals(MENU_CCF_PART_ACTUATOR) || menuID.equals(MENU_CCF_PART_SENSOR)) {
            // Part CCF choices: -1 switches CCF off, while 2, 5 and 10 switch it on with that beta
            // value; the menu needs at least two children.
            JMenu menu = new JMenu(ResSIL.getString("MENU_CCF_PART"));
            menu.add(getActionCCFBetaPart("MENU_CCF_PART_WITHOUT", selection, -1));
            menu.add(getActionCCFBetaPart("MENU_CCF_PART_TWO", selection, 2));
            menu.add(getActionCCFBetaPart("MENU_CCF_PART_FIVE", selection, 5));
            menu.add(getActionCCFBetaPart("MENU_CCF_PART_TEN", selection, 10));
            int sonsCount = selection.getTrueSonsCount();
            menu.setEnabled(sonsCount > 1);
            menu.setIcon(new CCFIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()));
            return menu;
        } else if (menuID.equals(MENU_CCF_CHANEL_SENSOR)) {
            JMenu menu = new JMenu(ResSIL.getString("MENU_CCF_CHANEL_SENSOR"));
            menu.add(getActionCCFBetaChanel("MENU_CCF_CHANEL_SENSOR_WITHOUT", selection, -1));
            menu.add(getActionCCFBetaChanel("MENU_CCF_CHANEL_SENSOR_TWO", selection, 2));
            menu.add(getActionCCFBetaChanel("MENU_CCF_CHANEL_SENSOR_FIVE", selection, 5));
            menu.add(getActionCCFBetaChanel("MENU_CCF_CHANEL_SENSOR_TEN", selection, 10));
            int sonsCount = selection.getTrueSonsCount();
            menu.setEnabled(sonsCount > 1);
            menu.setIcon(new CCFIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()));
            return menu;
        } else if (menuID.equals(MENU_CCF_CHANEL_ACTUATOR)) {

            // Actuator channels offer beta values in one submenu and beta2 values (for secondary
            // actuators) in another, with the "without" entry at top level.
            JMenu menu = new JMenu(ResSIL.getString("MENU_CCF_CHANEL_ACTUATOR"));
            menu.add(getActionCCFBetaChanel("MENU_CCF_CHANEL_ACTUATOR_WITHOUT", selection, -1));
            JMenu menub = new JMenu(ResSIL.getString("MENU_CCF_ACTUATOR"));
            menub.add(getActionCCFBetaChanel("MENU_CCF_CHANEL_ACTUATOR_TWO", selection, 2));
            menub.add(getActionCCFBetaChanel("MENU_CCF_CHANEL_ACTUATOR_FIVE", selection, 5));
            menub.add(getActionCCFBetaChanel("MENU_CCF_CHANEL_ACTUATOR_TEN", selection, 10));
            JMenu menub2 = new JMenu(ResSIL.getString("MENU_CCF_SUB_ACTUATOR"));
            menub2.add(getActionCCFBeta2Chanel("MENU_CCF_CHANEL_SUB_ACTUATOR_TWO", selection, 2));
            menub2.add(getActionCCFBeta2Chanel("MENU_CCF_CHANEL_SUB_ACTUATOR_FIVE", selection, 5));
            menub2.add(getActionCCFBeta2Chanel("MENU_CCF_CHANEL_SUB_ACTUATOR_TEN", selection, 10));
            menu.add(menub);
            menu.add(menub2);
            int sonsCount = selection.getTrueSonsCount();
            menu.setEnabled(sonsCount > 1);
            menu.setIcon(new CCFIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()));
            return menu;
        } else if (menuID.equals(MENU_CCF_GROUP_ACTUATOR)) {
            JMenu menu = new JMenu(ResSIL.getString("MENU_CCF_GROUP_ACTUATOR"));
            menu.add(getActionCCFBetaGroup("MENU_CCF_GROUP_ACTUATOR_WITHOUT", selection, -1));
            menu.add(getActionCCFBetaGroup("MENU_CCF_GROUP_ACTUATOR_TWO", selection, 2));
            menu.add(getActionCCFBetaGroup("MENU_CCF_GROUP_ACTUATOR_FIVE", selection, 5));
            menu.add(getActionCCFBetaGroup("MENU_CCF_GROUP_ACTUATOR_TEN", selection, 10));
            int sonsCount = selection.getTrueSonsCount();
            // The group CCF menu needs more than two children, one more than the other CCF menus.
            menu.setEnabled(sonsCount > 2);
            menu.setIcon(new CCFIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize()));
            return menu;
        } else if (menuID.equals(MENU_REMOVE_CHANEL)) {
            JMenu menu = new JMenu(ResSIL.getString("MENU_REMOVE_CHANEL"));
            menu.setIcon(ResIcon.getIcon("TRASH"));
            SLogWithSons log = selection;
            // One entry per child channel, titled with its readable name; passing the channel
            // itself makes that entry remove exactly that channel rather than the last one.
            List<? extends LogSILBDDVariable> sons = log.getSons(false);
            for (int i = 0; i < sons.size(); i++) {
                LogSILBDDVariable son = sons.get(i);
                GrifAbstractAction action = getActionRemoveChanel(null, null, (SLogWithSons) son);
                action.setTitle(son.getUserUnderstandableName());
                menu.add(action);
            }
            menu.setEnabled(sons.size() > 1);
            return menu;
        } else if (menuID.equals(MENU_CONFIGURE_GROUP_ACTUATOR)) {
            JMenu menu = new JMenu(ResSIL.getString("MENU_CONFIGURE_GROUP_ACTUATOR"));
            int sonsCount = selection.getTrueSonsCount();
            // Uses n = children - 1, for example four children give 1oo3, 2oo3 and 3oo3; enabled
            // only when that n is above 1, that is with three or more children.
            for (int i = 0; i < sonsCount - 1; i++) {
                menu.add(getActionConfigureK(selection, i + 1, sonsCount - 1));
            }
            menu.setEnabled(sonsCount - 1 > 1);

            return menu;
        } else {
            // Unknown ids go to the superclass, which does not receive the selection.
            return super.createMenuItem(menuID);
        }
    }

    // pas un item car le title est modifié pour avoir 1oo3 par ex
    protected AbstractAction getActionConfigureKSorD(final SLogWithSons var, final int k, final int n, final String sord) {
        // Title is "koon" followed by the readable config type, for example k=2, n=3, sord "D"
        // gives "2oo3 " plus SChanel.getDisplayableConfigType("D").
        StringBuffer sb = new StringBuffer();
        sb.append(k);
        sb.append("oo"); //$NON-NLS-1$
        sb.append(n);
        sb.append(" "); //$NON-NLS-1$
        sb.append(SChanel.getDisplayableConfigType(sord));
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction(null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdArray cmds = new CmdArray(doc);
                // Sets cgfk to k and sord to the chosen variant; each command is executed before
                // being added, and the array becomes one undo entry.
                SCmdBDDVarChange cmd = new SCmdBDDVarChange(doc, var, "cgfk", new CvtLong(k)); //$NON-NLS-1$
                cmd.firstdo();
                cmds.add(cmd);
                cmd = new SCmdBDDVarChange(doc, var, "sord", sord); //$NON-NLS-1$
                cmd.firstdo();
                cmds.add(cmd);
                // For S and D the trip limit is recomputed from n, k, the variant and the
                // channel's "uniqueFonction" flag; M leaves the existing trip limit untouched.
                if (sord.equals("S") || sord.equals("D")) { //$NON-NLS-1$ //$NON-NLS-2$
                    boolean isUniqueFunction = var.getBoolProperty("uniqueFonction"); //$NON-NLS-1$
                    cmd = new SCmdBDDVarChange(doc, var, "tripLimit", new CvtLong(SChanel.getExpectedTripLimit(n, k, sord, isUniqueFunction))); //$NON-NLS-1$
                    cmd.firstdo();
                    cmds.add(cmd);
                }
                doc.addCommandUndo(cmds);
            }
        };
        action.setTitle(sb.toString());
        return action;
    }

    /**
     * Plain k-out-of-n choice: sets only cgfk, as a single undoable command titled "koon".
     */
    protected AbstractAction getActionConfigureK(final SLogWithSons var, final int k, final int n) {
        StringBuffer sb = new StringBuffer();
        sb.append(k);
        sb.append("oo"); //$NON-NLS-1$
        sb.append(n);
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction(null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                SCmdBDDVarChange cmd = new SCmdBDDVarChange(doc, var, "cgfk", new CvtLong(k)); //$NON-NLS-1$
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        };
        action.setTitle(sb.toString());
        return action;
    }

    /**
     * Adds a channel to a part, using the child count read when the menu was built as the new
     * child's position or count.
     */
    protected GrifAbstractAction getActionAddChanel(final SPart var) {
        SPart.PartID partid = (SPart.PartID) var.getProperty("partid"); //$NON-NLS-1$
        final int sonsCount = var.getTrueSonsCount();
        GrifAbstractAction action = new ContextualGrifAbstractAction("ACTION_ADD_CHANEL", null, null) { //$NON-NLS-1$
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdArray cmds = new CmdArray(doc);
                // SPartPanel.createSon puts its creation commands into cmds; after registering
                // them the new channel is selected in the view, which must be a
                // ViewOneLogSelection.
                LogSILBDDVariable createdLog = SPartPanel.createSon(doc, cmds, var, sonsCount);
                doc.addCommandUndo(cmds);
                ViewOneLogSelection view = (ViewOneLogSelection) doc.getAppl().getView();
                view.setSelection(createdLog, true /*grfRequired*/);
            }
        };
        // The limit depends on the part kind; a solver part gets no limit here and keeps the
        // action's default enabled state.
        if (partid == SPart.PartID.SENSORS) {
            action.setEnabled(sonsCount < SPart.MAX_NUMBER_OF_CHANEL_IN_SENSOR_PART);
        } else if (partid == SPart.PartID.ACTUATORS) {
            action.setEnabled(sonsCount < SPart.MAX_NUMBER_OF_CHANEL_IN_ACTU_PART);
        }
        return action;
    }

    /**
     * Adds a sensor to a channel; enabled while the channel has fewer than 24 children.
     */
    protected GrifAbstractAction getActionAddSensor(final SChanel var) {
        final int sonsCount = var.getTrueSonsCount();
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction("ACTION_ADD_SENSOR", null, null) { //$NON-NLS-1$
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdArray cmds = new CmdArray(doc);
                LogSILBDDVariable createdLog = SChanelPanel.createSon(doc, cmds, var, SPart.PartID.SENSORS, sonsCount);
                doc.addCommandUndo(cmds);
                ViewOneLogSelection view = (ViewOneLogSelection) doc.getAppl().getView();
                view.setSelection(createdLog, true /*grfRequired*/);
            }
        };
        action.setEnabled(sonsCount < 24);
        return action;
    }

    /**
     * Adds an actuator to a channel; enabled while the channel has fewer than 8 children.
     */
    protected GrifAbstractAction getActionAddActuator(final SChanel var) {
        final int sonsCount = var.getTrueSonsCount();
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction("ACTION_ADD_ACTUATOR", null, null) { //$NON-NLS-1$
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdArray cmds = new CmdArray(doc);
                LogSILBDDVariable createdLog = SChanelPanel.createSon(doc, cmds, var, SPart.PartID.ACTUATORS, sonsCount);
                doc.addCommandUndo(cmds);
                ViewOneLogSelection view = (ViewOneLogSelection) doc.getAppl().getView();
                view.setSelection(createdLog, true /*grfRequired*/);
            }
        };
        action.setEnabled(sonsCount < 8);
        return action;
    }

    /**
     * Removes a channel: given a part it removes the part's last channel, given a channel it
     * removes that channel.
     */
    protected GrifAbstractAction getActionRemoveChanel(String keyName, final Icon icon, final SLogWithSons var) {
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction(keyName, icon, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                SChanel chanel = null;
                // The part branch reads the child count when clicked, so it always takes the
                // current last channel.
                if (var instanceof SPart) {
                    chanel = (SChanel) var.getTrueSonAt(var.getTrueSonsCount() - 1);
                } else if (var instanceof SChanel) {
                    chanel = (SChanel) var;
                }
                SCmdRemoveChanel cmd = new SCmdRemoveChanel(doc, chanel);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        };
        // A part must keep at least one channel: enabled when the part, or the channel's parent
        // part, has more than one child.
        if (var instanceof SPart) {
            action.setEnabled(var.getTrueSonsCount() > 1);
        } else if (var instanceof SChanel) {

            action.setEnabled(var.getParent().getTrueSonsCount() > 1);
        }

        return action;
    }

    /**
     * Removes the channel's last actuator, found by the index captured when the menu was built.
     */
    protected GrifAbstractAction getActionRemoveActuator(final SChanel var) {
        final int sonsCount = var.getTrueSonsCount();
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction("ACTION_REMOVE_ACTUATOR", null, null) { //$NON-NLS-1$
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                SCmdBDDVarsRemove cmd = new SCmdBDDVarsRemove(doc, var.getTrueSonAt(sonsCount - 1));
                cmd.firstdo();
                if (cmd.noEffect()) { // ne doit jamais etre le cas, on ne permet de supprimer qu'un actionneur
                    return;
                }
                // After removal the channel's cgfk is reset to 1; since the action needs more than
                // one child, at least one remains, so k=1 never exceeds the new count.
                SCmdBDDVarChange cmdVarChg = new SCmdBDDVarChange(doc, var, "cgfk", new CvtLong(1L)); //$NON-NLS-1$
                cmdVarChg.firstdo();
                CmdArray cmds = new CmdArray(doc);
                cmds.add(cmd);
                cmds.add(cmdVarChg);
                doc.addCommandUndo(cmds);

            }
        };
        action.setEnabled(sonsCount > 1);
        return action;
    }

    /**
     * Removes the channel's last sensor and resets cgfk to 1, both in one undo entry; from the
     * sensor popup this is the last sensor of the parent channel, not necessarily the one clicked.
     */
    protected GrifAbstractAction getActionRemoveSensor(final SChanel var) {
        final int sonsCount = var.getTrueSonsCount();
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction("ACTION_REMOVE_SENSOR", null, null) { //$NON-NLS-1$
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                SCmdBDDVarsRemove cmd = new SCmdBDDVarsRemove(doc, var.getTrueSonAt(sonsCount - 1));
                cmd.firstdo();
                if (cmd.noEffect()) {
                    return;
                }
                SCmdBDDVarChange cmdVarChg = new SCmdBDDVarChange(doc, var, "cgfk", new CvtLong(1L)); //$NON-NLS-1$
                cmdVarChg.firstdo();
                CmdArray cmds = new CmdArray(doc);
                cmds.add(cmd);
                cmds.add(cmdVarChg);

                doc.addCommandUndo(cmds);
            }
        };

        action.setEnabled(sonsCount > 1);
        return action;
    }

    /**
     * Adds a secondary actuator to a group through SGroupPanel.createSon, then selects the new
     * element; enabled below SComponentGroup.MAX_NUMBER_OF_ACTU_IN_GROUP children.
     */
    protected GrifAbstractAction getActionAddSeconderyActuator(final SComponentGroup var) {
        final SPart.PartID partid = SPart.PartID.ACTUATORS;
        final int sonsCount = var.getTrueSonsCount();
        GrifAbstractAction action = new ContextualGrifAbstractAction("ACTION_ADD_SUB_ACTUATOR", null, null) { //$NON-NLS-1$
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdArray cmds = new CmdArray(doc);
                LogSILBDDVariable createdLog = SGroupPanel.createSon(doc, cmds, var, partid, sonsCount);
                doc.addCommandUndo(cmds);
                ViewOneLogSelection view = (ViewOneLogSelection) doc.getAppl().getView();
                view.setSelection(createdLog, true /*grfRequired*/);
            }
        };
        action.setEnabled(sonsCount < SComponentGroup.MAX_NUMBER_OF_ACTU_IN_GROUP);

        return action;
    }

    /**
     * Removes the group's last child as a single command; unlike the channel removals it does not
     * reset cgfk, and it needs more than one child.
     */
    protected GrifAbstractAction getActionRemoveSeconderyActuator(final SComponentGroup var) {
        final int sonsCount = var.getTrueSonsCount();
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction("ACTION_REMOVE_SUB_ACTUATOR", null, null) { //$NON-NLS-1$
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                SCmdBDDVarsRemove cmd = new SCmdBDDVarsRemove(doc, var.getTrueSonAt(sonsCount - 1));
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        };
        action.setEnabled(sonsCount > 1);
        return action;
    }

    /**
     * Unlike the other actions, the commands are added unexecuted and cmds.firstdo runs them
     * together before the undo registration.
     */
    protected GrifAbstractAction getActionCCFBetaChanel(String titleKey, SLogWithSons var, float prct) {
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction(titleKey, null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdArray cmds = new CmdArray(doc);
                // A negative prct only clears "ccfactivate" and leaves the stored beta unchanged;
                // otherwise CCF is switched on and beta is set, for example 5 stores 5.0.
                if (prct < 0) {
                    cmds.add(new SCmdBDDVarChange(doc, var, "ccfactivate", new CvtBool(false)));
                } else {
                    cmds.add(new SCmdBDDVarChange(doc, var, "ccfactivate", new CvtBool(true)));
                    cmds.add(new SCmdBDDVarChange(doc, var, "beta", new CvtFloat(prct))); //$NON-NLS-1$
                }

                cmds.firstdo();
                doc.addCommandUndo(cmds);
            }
        };
        return action;
    }

    /**
     * Same as getActionCCFBetaChanel but writes "beta2", used for the secondary-actuator CCF
     * choices.
     */
    protected GrifAbstractAction getActionCCFBeta2Chanel(final String titleKey, final SLogWithSons var, final float prct) {
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction(titleKey, null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdArray cmds = new CmdArray(doc);
                if (prct < 0) {
                    cmds.add(new SCmdBDDVarChange(doc, var, "ccfactivate", new CvtBool(false)));
                } else {
                    cmds.add(new SCmdBDDVarChange(doc, var, "ccfactivate", new CvtBool(true)));
                    cmds.add(new SCmdBDDVarChange(doc, var, "beta2", new CvtFloat(prct))); //$NON-NLS-1$

                }
                cmds.firstdo();
                doc.addCommandUndo(cmds);
            }
        };
        return action;
    }

    /**
     * Group CCF choice; same command sequence as the channel and part variants, writing "beta".
     */
    protected GrifAbstractAction getActionCCFBetaGroup(final String titleKey, final SLogWithSons var, final float prct) {
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction(titleKey, null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdArray cmds = new CmdArray(doc);
                if (prct < 0) {
                    cmds.add(new SCmdBDDVarChange(doc, var, "ccfactivate", new CvtBool(false)));
                } else {
                    cmds.add(new SCmdBDDVarChange(doc, var, "ccfactivate", new CvtBool(true)));
                    cmds.add(new SCmdBDDVarChange(doc, var, "beta", new CvtFloat(prct))); //$NON-NLS-1$
                }
                cmds.firstdo();
                doc.addCommandUndo(cmds);
            }
        };
        return action;
    }

    /**
     * Part CCF choice; same command sequence, writing "beta" on the part.
     */
    protected GrifAbstractAction getActionCCFBetaPart(final String titleKey, final SLogWithSons var, final float prct) {
        ContextualGrifAbstractAction action = new ContextualGrifAbstractAction(titleKey, null, null) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdArray cmds = new CmdArray(doc);
                if (prct < 0) {
                    cmds.add(new SCmdBDDVarChange(doc, var, "ccfactivate", new CvtBool(false)));
                } else {
                    cmds.add(new SCmdBDDVarChange(doc, var, "ccfactivate", new CvtBool(true)));
                    cmds.add(new SCmdBDDVarChange(doc, var, "beta", new CvtFloat(prct))); //$NON-NLS-1$
                }
                cmds.firstdo();
                doc.addCommandUndo(cmds);
            }
        };
        return action;
    }

    /**
     * Returns the variable itself when it is a group, otherwise its parent cast to a group, so a
     * non-group parent throws ClassCastException.
     */
    private SComponentGroup getParentGroup(SBDDVariable var) {
        if (var instanceof SComponentGroup) {
            return (SComponentGroup) var;
        } else {
            return (SComponentGroup) var.getParent();

        }
    }

    /**
     * Walks up the parents until it reaches a channel, so the selection must have a channel among
     * its ancestors.
     */
    private SChanel getParentChanel(SBDDVariable var) {
        while (var instanceof SChanel == false) {
            var = var.getParent();
        }

        return (SChanel) var;
    }

    /**
     * Method createPopup
     */
    protected JPopupMenu createPopup(Integer id, SBDDVariable selection) {
        // The SIF menu is built once; later clicks reuse the same instance and its items.
        if (id.equals(SELECT_SIF)) {
            if (_sifPopupMenu == null) {
                _sifPopupMenu = createPopupMenu();
                _sifPopupMenu.add(getAction(ACTION_SIF_DUPLICATE));
                _sifPopupMenu.add(getAction(ACTION_SIF_RECREATE_TOOLCOURBE));
                _sifPopupMenu.add(getAction(ACTION_SIF_PICTURE_CHG));
                _sifPopupMenu.add(getAction("deleteImage")); //$NON-NLS-1$
                _sifPopupMenu.addSeparator();
                _sifPopupMenu.add(getAction("property")); //$NON-NLS-1$
            }
            return _sifPopupMenu;
        }
        // Part popups: add channel, per-channel remove submenu, k-out-of-n submenu and CCF
        // submenu; the literal ids equal the matching MENU_* constants.
        if (id.equals(SELECT_PART_SENSOR)) {
            JPopupMenu menu = createPopupMenu();
            menu.add(this.getActionAddChanel((SPart) selection));
            menu.add(this.createMenuItem("menuRemoveChanel", (SPart) selection));
            menu.addSeparator();
            menu.add(createMenuItem("configurePartSensor", (SPart) selection));
            menu.addSeparator();
            menu.add(createMenuItem("ccfPartSensor", (SPart) selection));
            return menu;
        } else if (id.equals(SELECT_PART_ACTUATOR)) {
            JPopupMenu menu = createPopupMenu();
            menu.add(this.getActionAddChanel((SPart) selection));
            menu.add(this.createMenuItem("menuRemoveChanel", (SPart) selection));
            menu.addSeparator();
            menu.add(createMenuItem("configurePartActuator", (SPart) selection));
            menu.addSeparator();
            menu.add(createMenuItem("ccfPartActuator", (SPart) selection));
            return menu;
        } else if (id.equals(SELECT_CHANEL_SENSOR)) {
            JPopupMenu menu = createPopupMenu();
            menu.add(getActionAddSensor((SChanel) selection));
            menu.add(getActionRemoveSensor((SChanel) selection));
            menu.add(getActionRemoveChanel("ACTION_REMOVE_CHANEL", ResIcon.getIcon("TRASH"), (SChanel) selection)); //$NON-NLS-1$ //$NON-NLS-2$
            menu.addSeparator();
            menu.add(createMenuItem(MENU_CONFIGURE_CHANEL_SENSOR, (SLogWithSons) selection));
            menu.addSeparator();
            menu.add(createMenuItem(MENU_CCF_CHANEL_SENSOR, (SLogWithSons) selection));
            return menu;
        } else if (id.equals(SELECT_CHANEL_ACTUATOR)) {
            JPopupMenu menu = createPopupMenu();
            menu.add(getActionAddActuator((SChanel) selection));
            menu.add(getActionRemoveActuator((SChanel) selection));
            menu.add(getActionRemoveChanel("ACTION_REMOVE_CHANEL", ResIcon.getIcon("TRASH"), (SChanel) selection)); //$NON-NLS-1$ //$NON-NLS-2$

            menu.addSeparator();
            menu.add(createMenuItem(MENU_CONFIGURE_CHANEL_ACTUATOR, (SChanel) selection));
            menu.addSeparator();
            menu.add(createMenuItem(MENU_CCF_CHANEL_ACTUATOR, (SChanel) selection));
            return menu;
        } else if (id.equals(SELECT_ACTUATOR)) {
            final JPopupMenu menu = createPopupMenu();
            SComponentGroup grp = getParentGroup(selection);
            menu.add(getActionAddSeconderyActuator(grp));
            menu.add(getActionRemoveSeconderyActuator(grp));
            menu.add(getActionRemoveActuator(getParentChanel(selection)));
            menu.addSeparator();
            menu.add(createMenuItem(MENU_CONFIGURE_GROUP_ACTUATOR, (SLogWithSons) grp));
            menu.addSeparator();
            menu.add(createMenuItem(MENU_CCF_GROUP_ACTUATOR, grp));
            menu.addSeparator();
            menu.add(this.getAction("property")); //$NON-NLS-1$
            return menu;
        } else if (id.equals(SELECT_SENSOR)) {
            final JPopupMenu menu = createPopupMenu();
            menu.add(getActionRemoveSensor((SChanel) selection.getParent()));
            menu.addSeparator();
            menu.add(this.getAction("property")); //$NON-NLS-1$
            return menu;
        } else {
            // Ids with no menu here, including 0 and SELECT_SOLVER, give null.
            return null;
        }
    }

    /**
     * Only passes the call on to the superclass; kept as the hook that getPopupMenu calls after
     * building a SIF popup.
     */
    @Override
    protected void updateAction(Integer contextID, List<ToolGraph> tgs, MouseEvent e) {
        super.updateAction(contextID, tgs, e);
    }
}
