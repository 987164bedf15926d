/*
 * Builds and caches the right-click menus of the drawing view, choosing one menu layout from the
 * kinds of graphics selected. getPopupMenu turns the selection into a context ID with
 * getContextMenuID. It builds that popup once with createPopup, lets plugins append entries, and
 * caches it. On every request it then calls updateAction, which pushes the current selection and
 * click point into the cached actions and recomputes which entries are enabled. Actions come from
 * getAction, which caches them by string ID: createAction builds the contextual ones as undoable
 * commands and asks the application for the rest. refreshUI drops the popup cache and refreshes
 * every cached action.
 */
package Cvt.Action;

import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Att.CmdLogEditAttValues;
import Cvt.Cmd.CmdActionEnable;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdChgImage;
import Cvt.Cmd.CmdCommentChangeImage;
import Cvt.Cmd.CmdCourbesRefresh;
import Cvt.Cmd.CmdCreateGroupEmpty;
import Cvt.Cmd.CmdEditGraphDimension;
import Cvt.Cmd.CmdEditToolPageDimensionAuto;
import Cvt.Cmd.CmdGlueCreate;
import Cvt.Cmd.CmdGlueDestroy;
import Cvt.Cmd.CmdGraphCopyFont;
import Cvt.Cmd.CmdGraphEditFont;
import Cvt.Cmd.CmdGraphEditFontFull;
import Cvt.Cmd.CmdGraphEditLine;
import Cvt.Cmd.CmdGraphEditShape;
import Cvt.Cmd.CmdGraphEditShapeFull;
import Cvt.Cmd.CmdGraphResetFontOutline;
import Cvt.Cmd.CmdGraphicsAnchor;
import Cvt.Cmd.CmdGraphicsUnAnchor;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogCopyFromLog;
import Cvt.Cmd.CmdMultiEditFromSelection;
import Cvt.Cmd.CmdNewGraphWindow;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolComment;
import Cvt.Graphic.ToolCourbe;
import Cvt.Graphic.ToolDynaField;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolLine;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolPage;
import Cvt.Graphic.ToolReport;
import Cvt.Graphic.ToolShape;
import Cvt.Graphic.WithRmk;
import Cvt.Logical.LogPage;
import Cvt.Logical.Logical;
import Cvt.Plugin.PluginManager;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Templates.CmdCreateTemplateFromSelection;

import Tree.Res.ResTree;

import Util.Bean.CvtBool;
import Util.Swing.CvtJPopupMenu;
import Util.Swing.RectangleIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Implements ContextualActionsManager. The two caches and the factory methods createPopupMenu,
 * createPopup, createAction and getContextMenuID are protected, so a subclass can change which
 * context is chosen, how each popup is laid out and which action an ID maps to.
 */
public class CvtContextualActionsManager implements ContextualActionsManager {

    /**
     * Action IDs double as keys of the _actions cache. An ID with no branch in createAction is
     * looked up by the same string in the application's own action table.
     */
    public static final String ACTION_CUT = "cut";
    public static final String ACTION_COPY = "copy";
    public static final String ACTION_PASTE = "paste";
    public static final String ACTION_PASTERENUM = "pasteAndRenum";
    public static final String ACTION_GROUP_NEW = "groupnew";
    public static final String ACTION_ADD_FOOTER_PAGE = "addFooter";
    public static final String ACTION_APPLY_ON_ALL_FOOTERS = "applyFooterOnAllFooters";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_PROPERTY = "property";
    public static final String ACTION_IMAGE_CHANGE = "commentImage";
    public static final String ACTION_IMAGE_CHANGE_GENERAL = "changeImage";
    public static final String ACTION_IMAGE_DELETE = "deleteImage";
    public static final String ACTION_COURBE_REFRESH = "courbeRefresh";
    public static final String ACTION_GROUP_QUIT = "groupEditionQuit";
    public static final String ACTION_GLUE_CREATE = "glueCreate";
    public static final String ACTION_GLUE_DELETE = "glueDelete";
    public static final String ACTION_POSITION_FRONT = "raise";
    public static final String ACTION_POSITION_BACK = "lower";
    public static final String ACTION_CHANGE_PAGE = "changePage";
    public static final String ACTION_GROUPE_RENAME = "groupChangeName";
    public static final String ACTION_GROUPE_IMAGE = "groupImage";
    public static final String ACTION_GROUPE_DISPLAYPAGE = "groupDisplayPage";
    public static final String ACTION_MULTIEDIT_ALLCOLS = "multiEditAllCols";
    public static final String ACTION_MULTIEDIT_FILTEREDCOLS = "multiEditFilteredCols";
    public static final String ACTION_EDIT_LINE = "lineEdit";
    public static final String ACTION_ANCHOR = "anchor";
    public static final String ACTION_UNANCHOR = "unanchor";
    public static final String ACTION_LINK_REVERSE = "reverseLink";
    public static final String ACTION_LINK_REDRESS = "redressLink";
    public static final String ACTION_REPORT_NAVIGATE = "reportNavigate";
    public static final String ACTION_REPORT_PERMUTE = "reportPermute";
    public static final String ACTION_ALIGN_LEFT = "align-left";
    public static final String ACTION_ALIGN_CENTER = "align-center";
    public static final String ACTION_ALIGN_RIGHT = "align-right";
    public static final String ACTION_ALIGN_TOP = "align-top";
    public static final String ACTION_ALIGN_MIDDLE = "align-middle";
    public static final String ACTION_ALIGN_BOTTOM = "align-bottom";
    public static final String ACTION_ALIGN_LEFT2 = "align-left2";
    public static final String ACTION_ALIGN_CENTER2 = "align-center2";
    public static final String ACTION_ALIGN_RIGHT2 = "align-right2";
    public static final String ACTION_ALIGN_TOP2 = "align-top2";
    public static final String ACTION_ALIGN_MIDDLE2 = "align-middle2";
    public static final String ACTION_ALIGN_BOTTOM2 = "align-bottom2";
    /**
     * Lists the twelve alignment IDs used by the MENU_ALIGN and MENU_ALIGN2 submenus. createAction
     * has no branch for any of them, so each one is fetched from the application.
     */
    public static final String[] ALIGN_ACTIONS = {
            ACTION_ALIGN_LEFT, ACTION_ALIGN_CENTER, ACTION_ALIGN_RIGHT, ACTION_ALIGN_TOP, ACTION_ALIGN_MIDDLE, ACTION_ALIGN_BOTTOM,
            ACTION_ALIGN_LEFT2, ACTION_ALIGN_CENTER2, ACTION_ALIGN_RIGHT2, ACTION_ALIGN_TOP2, ACTION_ALIGN_MIDDLE2, ACTION_ALIGN_BOTTOM2};
    public static final String ACTION_ALIGN_AUTO_LEFT_TO_RIGHT = "align-AutoLeftRight";
    public static final String ACTION_ALIGN_AUTO_RIGHT_TO_LEFT = "align-AutoRightLeft";
    public static final String ACTION_ALIGN_AUTO_TOP_TO_BOTTOM = "align-AutoTopBottom";
    public static final String ACTION_ALIGN_AUTO_BOTTOM_TO_TOP = "align-AutoBottomTop";
    /**
     * Menu IDs are accepted by createMenuItem, which builds a new submenu for each. They are not
     * action IDs and are never looked up in _actions.
     */
    public static final String MENU_RMK_DIMENSION = "rmkDimMenu";
    public static final String ACTION_RMK_DIMENSION_EDIT = "rmkDimEdit";
    public static final String ACTION_RMK_DIMENSION_RESET = "rmkDimReset";
    public static final String ACTION_RMK_DIMENSION_ADJUST = "rmkDimAdjust";
    public static final String ACTION_RMK_DIMENSION_ADJUST_MAX = "rmkDimAdjustMax";
    public static final String ACTION_RMK_DIMENSION_RESET_WHOLE_DOC = "rmkDimResetDoc";
    public static final String ACTION_RMK_DIMENSION_ADJUST_WHOLE_DOC = "rmkDimAdjustDoc";
    public static final String ACTION_RMK_DIMENSION_ADJUST_MAX_WHOLE_DOC = "rmkDimAdjustMaxDoc";
    public static final String MENU_RMK_DIMENSION_PAGE = "rmkDimMenuPage";
    public static final String ACTION_RMK_DIMENSION_RESET_PAGE = "rmkDimReset_PAGE";
    public static final String ACTION_RMK_DIMENSION_ADJUST_PAGE = "rmkDimAdjust_PAGE";
    public static final String MENU_FONT_TREE_NODE = "fontForTreeNode";
    public static final String ACTION_FONT_BASE = "txtpaint";
    public static final String ACTION_FONT_RESET = "paintReset";
    public static final String ACTION_FONT_COPY_FROM = "paintCopyFrom";
    public static final String ACTION_RECT_PAINT_BASE = "txtpaintbase";
    public static final String ACTION_FONT_RMK = "rmkTxtPaint";
    public static final String ACTION_NEW_GRAPH_WINDOW = "new-graph-window";
    public static final String ACTION_COPY_FROM_OTHER_LOG = "copy-from-log";
    public static final String ACTION_EDIT_ATTRIBUTS = "editAttributs";
    public static final String ACTION_SAVEAS_TEMPLATE = "createTemplateFromSelection";
    public static final String MENU_POSITION = "position";
    public static final String MENU_FONT = "font";
    public static final String MENU_GLUE = "glue";
    public static final String MENU_ALIGN = "align";
    public static final String MENU_ALIGN2 = "align2";
    public static final String MENU_ALIGN_AUTO_LAYOUT = "alignAutoLayout";
    public static final String MENU_MULTIEDIT = "multiEdit";
    /**
     * Context IDs returned by getContextMenuID. Each one selects a case of createPopup and keys
     * one cached popup in _popups.
     */
    public static final int SELECT_NOSELECT = 0;
    public static final int SELECT_DEFAULT = 1;
    public static final int SELECT_COMMENT = 2;
    public static final int SELECT_COURBE = 3;
    public static final int SELECT_GROUP = 4;
    public static final int SELECT_LINK = 5;
    public static final int SELECT_LINKS = 6;
    public static final int SELECT_LINE = 7;
    public static final int SELECT_ANCHOR = 8;
    public static final int SELECT_DEFAULT_MULTI = 9;
    public static final int SELECT_SHAPE = 10;
    public static final int SELECT_FOOTER = 11;
    public static final int SELECT_END = 12;
    /**
     * Application used to look up shared actions, the clipboard, the current document and its
     * current page.
     */
    protected Appl _appl;
    /**
     * Filled lazily by getAction. An ID whose createAction result is null is stored with a null
     * value, so code that walks the values must allow nulls.
     */
    protected Map<String, GrifAbstractAction> _actions;
    /**
     * Holds one popup per context ID, built on first use and kept until refreshUI clears the map.
     */
    protected Map<Integer, JPopupMenu> _popups;

    /**
     * Both caches start empty; no action or popup is built until the first request.
     */
    public CvtContextualActionsManager(Appl appl) {
        _actions = new HashMap<String, GrifAbstractAction>();
        _popups = new HashMap<Integer, JPopupMenu>();
        _appl = appl;
    }

    /**
     * A popup is shared by every later request with the same context, so per-request state is
     * applied afterwards by updateAction rather than at construction. Plugin entries are added
     * only when a popup is built, so they are requested again only after refreshUI empties the
     * cache. The mouse event supplies the click point and must not be null.
     */
    public JPopupMenu getPopupMenu(List<ToolGraph> graphs, MouseEvent e) {
        Integer id = getContextMenuID(graphs);
        JPopupMenu popup = _popups.get(id);
        if (popup == null) {
            popup = createPopup(id);
            // Contextual plugin items are added here, once per cached popup, before it is stored.
            PluginManager.getInstance().createActionsContextual(popup, id);
            _popups.put(id, popup);
        }
        updateAction(id, graphs, e);
        return popup;
    }

    /**
     * Sorts the selected graphs into classes and returns the first context whose rule the counts
     * meet, so the order of the tests below decides overlaps.
     */
    protected Integer getContextMenuID(List<ToolGraph> graphs) {
        // A null or empty selection gives the no-selection menu.
        if (graphs == null || graphs.isEmpty()) {
            return SELECT_NOSELECT;
        } else if (graphs.size() == 1 && graphs.get(0).isAnchor()) {
            return SELECT_ANCHOR;
        } else {
            // The four classes summed by the comment and shape tests are seeded with zero, so
            // those sums never unbox a null. Other classes are absent until seen, which is why the
            // later tests check the count for null.
            Map<Class, Integer> counts = new HashMap<Class, Integer>();
            counts.put(ToolComment.class, 0);
            counts.put(ToolDynaField.class, 0);
            counts.put(ToolShape.class, 0);
            counts.put(ToolLine.class, 0);
            for (ToolGraph toolGraph : graphs) {
                // Only group, curve, link, shape and line subclasses are folded into their base
                // class. Any other graph is counted under its exact runtime class, so a subclass
                // of ToolComment, ToolDynaField or ToolPage does not add to those keys.
                Class objClass = toolGraph.getClass();
                if (ToolGroup.class.isAssignableFrom(objClass)) {
                    objClass = ToolGroup.class;
                } else if (ToolCourbe.class.isAssignableFrom(objClass)) {
                    objClass = ToolCourbe.class;
                } else if (ToolLink.class.isAssignableFrom(objClass)) {
                    objClass = ToolLink.class;
                } else if (ToolShape.class.isAssignableFrom(objClass)) {
                    objClass = ToolShape.class;
                } else if (ToolLine.class.isAssignableFrom(objClass)) {
                    objClass = ToolLine.class;
                }
                // Covers the first sighting of a class that was not seeded above.
                Integer actualcount = counts.get(objClass);
                if (actualcount == null) {
                    actualcount = 0;
                }
                counts.put(objClass, actualcount + 1);
            }
            // Example: one ToolComment and two ToolDynaField give 1 + 2 = 3. That equals a
            // selection size of 3, so the comment menu is chosen.
            Integer count = counts.get(ToolComment.class) + counts.get(ToolDynaField.class);
            if (count == graphs.size()) {
                return SELECT_COMMENT;
            }
            // Lines share the shape menu. Example: two shapes and one line give 2 + 1 = 3 for a
            // selection of 3, so a mixed shape and line selection yields SELECT_SHAPE.
            count = counts.get(ToolShape.class) + counts.get(ToolLine.class);
            if (count == graphs.size()) {
                return SELECT_SHAPE;
            }
            // Requires every selected graph to be a curve.
            count = counts.get(ToolCourbe.class);
            if (count != null && count == graphs.size()) {
                return SELECT_COURBE;
            }
            // Applies to several links selected together; a single link is left to the SELECT_LINK
            // test below.
            count = counts.get(ToolLink.class);
            if (count != null && (count == graphs.size() && graphs.size() != 1)) {
                return SELECT_LINKS;
            }
            // Groups, links, lines and pages get their own menu only when they are the whole
            // selection of one.
            count = counts.get(ToolGroup.class);
            if (count != null && (count == 1 && graphs.size() == 1)) {
                return SELECT_GROUP;
            }
            count = counts.get(ToolLink.class);
            if (count != null && (count == 1 && graphs.size() == 1)) {
                return SELECT_LINK;
            }
            count = counts.get(ToolLine.class);
            if (count != null && (count == 1 && graphs.size() == 1)) {
                return SELECT_LINE;
            }
            // ToolPage is never folded above, so only a graph whose class is exactly ToolPage
            // reaches this count.
            count = counts.get(ToolPage.class);
            if (count != null && (count == 1 && graphs.size() == 1)) {
                return SELECT_FOOTER;
            }
            if (graphs.size() == 1 && graphs.get(0).isAnchor()) {
                return SELECT_ANCHOR;
            }

            // A selection that matched no rule falls back to a generic menu chosen by size alone.
            if (graphs.size() > 1) {
                return SELECT_DEFAULT_MULTI;
            }
            return SELECT_DEFAULT;
        }
    }

    /**
     * Returns a new JMenu on every call, filled with shared actions from getAction. An action that
     * sits in several submenus therefore keeps one enabled state across all of them. An unknown
     * menu ID returns null.
     */
    public JMenu createMenuItem(String menuID) {
        if (menuID.equals(MENU_POSITION)) {
            JMenu positionMenu = new JMenu(ResCvt.getString("MENU_TOOLS_POSITION"));
            positionMenu.add(getAction(ACTION_POSITION_BACK));
            positionMenu.add(getAction(ACTION_POSITION_FRONT));
            return positionMenu;
        } else if (menuID.equals(MENU_GLUE)) {
            JMenu glueMenu = new JMenu(ResCvt.getString("DLG_GLUE_MENU"));
            glueMenu.setIcon(ResIcon.getIcon("glue.gif"));
            glueMenu.add(getAction(ACTION_GLUE_CREATE));
            glueMenu.add(getAction(ACTION_GLUE_DELETE));
            return glueMenu;
        } else if (menuID.equals(MENU_ALIGN)) {
            JMenu glueMenu = new JMenu(ResCvt.getString("MENU_TOOLS_ALIGN"));
            glueMenu.setIcon(ResIcon.getIcon("aligncenter.gif"));
            glueMenu.add(getAction(ACTION_ALIGN_LEFT));
            glueMenu.add(getAction(ACTION_ALIGN_CENTER));
            glueMenu.add(getAction(ACTION_ALIGN_RIGHT));
            glueMenu.add(getAction(ACTION_ALIGN_TOP));
            glueMenu.add(getAction(ACTION_ALIGN_MIDDLE));
            glueMenu.add(getAction(ACTION_ALIGN_BOTTOM));
            return glueMenu;
        } else if (menuID.equals(MENU_ALIGN2)) {
            JMenu glueMenu = new JMenu(ResCvt.getString("MENU_TOOLS_ALIGN2"));
            glueMenu.setIcon(ResIcon.getIcon("aligncenter.gif"));
            glueMenu.add(getAction(ACTION_ALIGN_LEFT2));
            glueMenu.add(getAction(ACTION_ALIGN_CENTER2));
            glueMenu.add(getAction(ACTION_ALIGN_RIGHT2));
            glueMenu.add(getAction(ACTION_ALIGN_TOP2));
            glueMenu.add(getAction(ACTION_ALIGN_MIDDLE2));
            glueMenu.add(getAction(ACTION_ALIGN_BOTTOM2));
            return glueMenu;
        } else if (menuID.equals(MENU_ALIGN_AUTO_LAYOUT)) {
            JMenu glueMenu = new JMenu(ResCvt.getString("MENU_TOOLS_ALIGN_AUTOLAYOUT"));
            glueMenu.setIcon(ResIcon.getIcon("aligncenter.gif"));
            glueMenu.add(getAction(ACTION_ALIGN_AUTO_LEFT_TO_RIGHT));
            glueMenu.add(getAction(ACTION_ALIGN_AUTO_RIGHT_TO_LEFT));
            glueMenu.add(getAction(ACTION_ALIGN_AUTO_TOP_TO_BOTTOM));
            glueMenu.add(getAction(ACTION_ALIGN_AUTO_BOTTOM_TO_TOP));
            return glueMenu;
        } else if (menuID.equals(MENU_FONT)) {
            JMenu fontMenu = new JMenu(ResCvt.getString("MENU_EDIT_FONT_MENU"));
            fontMenu.setIcon(new TxtIcon("Aa"));
            fontMenu.add(getAction(ACTION_FONT_BASE));
            fontMenu.add(getAction(ACTION_RECT_PAINT_BASE));
            fontMenu.add(getAction(ACTION_FONT_COPY_FROM));
            fontMenu.add(getAction(ACTION_FONT_RESET));
            return fontMenu;
        } else if (menuID.equals(MENU_MULTIEDIT)) {
            JMenu menu = new JMenu(ResCvt.getString("DLG_MULTIEDIT"));
            menu.setIcon(ResIcon.getIcon("multiEdit.gif"));
            menu.add(getAction(ACTION_MULTIEDIT_ALLCOLS));
            menu.add(getAction(ACTION_MULTIEDIT_FILTEREDCOLS));
            return menu;
        } else if (menuID.equals(MENU_RMK_DIMENSION)) {
            // The title of this submenu comes from the tree resource bundle rather than ResCvt.
            JMenu rmkSizeMenu = new JMenu(ResTree.getString("MENU_EDIT_RMK_DIMENSION"));
            // The icon is a black rectangle half as high as it is wide, sized from the frame's
            // icon size.
            rmkSizeMenu.setIcon(new RectangleIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize() / 2, null, Color.BLACK));
            rmkSizeMenu.add(getAction(ACTION_RMK_DIMENSION_EDIT));
            rmkSizeMenu.add(getAction(ACTION_RMK_DIMENSION_RESET));
            rmkSizeMenu.add(getAction(ACTION_RMK_DIMENSION_ADJUST));
            rmkSizeMenu.add(getAction(ACTION_RMK_DIMENSION_ADJUST_MAX));
            return rmkSizeMenu;
        } else if (menuID.equals(MENU_RMK_DIMENSION_PAGE)) {
            // Page variant of the dimension submenu. It holds only reset and adjust, and both are
            // built by page-specific branches of createAction.
            JMenu rmkSizeMenu = new JMenu(ResTree.getString("MENU_EDIT_RMK_DIMENSION"));
            rmkSizeMenu.setIcon(new RectangleIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize() / 2, null, Color.BLACK));
            rmkSizeMenu.add(getAction(ACTION_RMK_DIMENSION_RESET_PAGE));
            rmkSizeMenu.add(getAction(ACTION_RMK_DIMENSION_ADJUST_PAGE));
            return rmkSizeMenu;
        } else if (menuID.equals(MENU_FONT_TREE_NODE)) {
            // Same as MENU_FONT, with the remark-font action placed first.
            JMenu fontMenu = new JMenu(ResCvt.getString("MENU_EDIT_FONT_MENU"));
            fontMenu.setIcon(new TxtIcon("Aa"));
            fontMenu.add(getAction(ACTION_FONT_RMK));
            fontMenu.add(getAction(ACTION_FONT_BASE));
            fontMenu.add(getAction(ACTION_RECT_PAINT_BASE));
            fontMenu.add(getAction(ACTION_FONT_COPY_FROM));
            fontMenu.add(getAction(ACTION_FONT_RESET));
            return fontMenu;
        }
        return null;
    }

    /**
     * Factory hook for the popup instance. Overriding it changes the class of every popup built by
     * createPopup.
     */
    protected JPopupMenu createPopupMenu() {
        return new CvtJPopupMenu();
    }

    /**
     * Builds the fixed layout for one context ID from shared actions and fresh submenus. An ID
     * with no case, such as SELECT_END, yields an empty popup. Enabled states are not set here;
     * updateAction sets them on each request.
     */
    protected JPopupMenu createPopup(Integer id) {
        JPopupMenu menu = createPopupMenu();
        switch (id) {
            // Menu for a click on empty space: clipboard actions, creating a group at the click
            // point, and leaving the group being edited.
            case SELECT_NOSELECT: {
                menu.add(getAction(ACTION_CUT));
                menu.add(getAction(ACTION_COPY));
                menu.add(getAction(ACTION_PASTERENUM));
                menu.addSeparator();
                menu.add(getAction(ACTION_GROUP_NEW));
                // getAction returns null for this ID in this class because createAction does. The
                // footer section and its separators therefore appear only when a subclass's
                // createAction supplies the action.
                if (getAction(ACTION_ADD_FOOTER_PAGE) != null) {
                    menu.addSeparator();
                    menu.add(getAction(ACTION_ADD_FOOTER_PAGE));
                    menu.addSeparator();
                }
                menu.add(getAction(ACTION_GROUP_QUIT));
                break;
            }
            case SELECT_DEFAULT: {
                menu.add(getAction(ACTION_CUT));
                menu.add(getAction(ACTION_COPY));
                menu.add(getAction(ACTION_PASTERENUM));
                menu.add(getAction(ACTION_REMOVE));
                menu.addSeparator();
                menu.add(createMenuItem(MENU_POSITION));
                menu.add(getAction(ACTION_ANCHOR));
                menu.add(getAction(ACTION_CHANGE_PAGE));
                menu.addSeparator();
                menu.add(getAction(ACTION_COPY_FROM_OTHER_LOG));
                menu.add(getAction(ACTION_PROPERTY));
                break;
            }
            case SELECT_COMMENT: {
                menu.add(getAction(ACTION_CUT));
                menu.add(getAction(ACTION_COPY));
                menu.add(getAction(ACTION_PASTERENUM));
                menu.add(getAction(ACTION_REMOVE));
                menu.addSeparator();
                menu.add(createMenuItem(MENU_FONT));
                menu.add(getAction(ACTION_IMAGE_CHANGE));
                menu.add(getAction(ACTION_ANCHOR));
                menu.addSeparator();
                menu.add(createMenuItem(MENU_GLUE));
                menu.add(createMenuItem(MENU_POSITION));
                menu.add(getAction(ACTION_CHANGE_PAGE));
                menu.addSeparator();
                menu.add(getAction(ACTION_PROPERTY));
                break;
            }
            case SELECT_COURBE: {
                menu.add(getAction(ACTION_CUT));
                menu.add(getAction(ACTION_COPY));
                menu.add(getAction(ACTION_PASTERENUM));
                menu.add(getAction(ACTION_REMOVE));
                menu.addSeparator();
                menu.add(createMenuItem(MENU_GLUE));
                menu.add(createMenuItem(MENU_POSITION));
                menu.add(getAction(ACTION_CHANGE_PAGE));
                menu.addSeparator();
                menu.add(getAction(ACTION_PROPERTY));
                break;
            }
            // Group menu: no paste entry, but renaming, changing the image and the display-page
            // toggle.
            case SELECT_GROUP: {
                menu.add(getAction(ACTION_CUT));
                menu.add(getAction(ACTION_COPY));
                menu.add(getAction(ACTION_REMOVE));
                menu.addSeparator();
                menu.add(getAction(ACTION_GROUPE_RENAME));
                menu.add(getAction(ACTION_GROUPE_IMAGE));
                ((GrifAbstractCheckAction) getAction(ACTION_GROUPE_DISPLAYPAGE)).addTo(menu);

                menu.addSeparator();
                menu.add(createMenuItem(MENU_GLUE));
                menu.add(createMenuItem(MENU_POSITION));
                menu.add(getAction(ACTION_CHANGE_PAGE));
                break;
            }
            // One link and several links share one minimal layout.
            case SELECT_LINKS:
            case SELECT_LINK: {
                menu.add(getAction(ACTION_REMOVE));
                menu.addSeparator();
                menu.add(createMenuItem(MENU_POSITION));
                break;
            }
            case SELECT_LINE: {
                menu.add(getAction(ACTION_EDIT_LINE));
                menu.addSeparator();
                menu.add(createMenuItem(MENU_POSITION));
                break;
            }
            // An anchored graph offers unanchoring and its properties only.
            case SELECT_ANCHOR: {
                menu.add(getAction(ACTION_UNANCHOR));
                menu.addSeparator();
                menu.add(getAction(ACTION_PROPERTY));
                break;
            }
            // Only the multi-selection menu carries the two alignment submenus and the multi-edit
            // submenu.
            case SELECT_DEFAULT_MULTI: {
                menu.add(getAction(ACTION_CUT));
                menu.add(getAction(ACTION_COPY));
                menu.add(getAction(ACTION_PASTERENUM));
                menu.add(getAction(ACTION_REMOVE));
                menu.addSeparator();
                menu.add(createMenuItem(MENU_GLUE));
                menu.add(createMenuItem(MENU_POSITION));
                menu.add(createMenuItem(MENU_ALIGN));
                menu.add(createMenuItem(MENU_ALIGN2));
                menu.add(getAction(ACTION_CHANGE_PAGE));
                menu.addSeparator();
                menu.add(getAction(ACTION_COPY_FROM_OTHER_LOG));
                menu.add(createMenuItem(MENU_MULTIEDIT));
                break;
            }
            // Shape and line selections get the font submenu and anchoring next to the usual
            // editing entries.
            case SELECT_SHAPE:
                menu.add(getAction(ACTION_CUT));
                menu.add(getAction(ACTION_COPY));
                menu.add(getAction(ACTION_PASTERENUM));
                menu.add(getAction(ACTION_REMOVE));
                menu.addSeparator();
                menu.add(createMenuItem(MENU_FONT));
                menu.addSeparator();
                menu.add(getAction(ACTION_ANCHOR));
                menu.add(createMenuItem(MENU_GLUE));
                menu.add(createMenuItem(MENU_POSITION));
                menu.add(getAction(ACTION_CHANGE_PAGE));
                menu.addSeparator();
                menu.add(getAction(ACTION_PROPERTY));
                break;
            // Footer menu: the page-dimension submenu and the entry that applies this footer to
            // all footers.
            case SELECT_FOOTER: {
                menu.add(getAction(ACTION_COPY));
                menu.add(getAction(ACTION_CUT));
                menu.add(getAction(ACTION_PASTE));
                menu.add(getAction(ACTION_REMOVE));
                menu.addSeparator();
                menu.add(createMenuItem(MENU_POSITION));
                menu.add(createMenuItem(MENU_RMK_DIMENSION_PAGE));
                menu.add(getAction(ACTION_ANCHOR));
                menu.addSeparator();
                menu.add(getAction(ACTION_APPLY_ON_ALL_FOOTERS));
                menu.add(getAction(ACTION_PROPERTY));
                break;
            }
        }
        return menu;
    }

    /**
     * Returns the cached action for the ID, building it through createAction on first use. A null
     * from createAction is stored too; because the lookup then returns null again, every later
     * call runs createAction again for that ID.
     */
    public final GrifAbstractAction getAction(String actionID) {
        GrifAbstractAction action = _actions.get(actionID);
        if (action == null) {
            action = createAction(actionID);
            _actions.put(actionID, action);
        }
        return action;
    }

    /**
     * Wraps a single action in a list. As in the list form, a null action becomes a separator.
     */
    protected JPopupMenu createNewPopup(JPopupMenu menu, Action actionToAdd) {
        List<Action> list = new ArrayList<Action>();
        list.add(actionToAdd);
        return createNewPopup(menu, list);
    }

    /**
     * Copies an existing popup into a new one. Submenus are cloned, and plain items are re-added
     * by their action only when it is a GrifAbstractAction. Separators are kept and anything else
     * is dropped. The copies share the same action objects, so enabling an action affects both
     * popups.
     */
    protected JPopupMenu createNewPopup(JPopupMenu menu, List<Action> actionsToAdd) {
        JPopupMenu newPopup = new JPopupMenu();
        // A null menu gives a popup that holds only the appended actions.
        if (menu != null) {
            for (int i = 0; i < menu.getComponentCount(); i++) {
                Component comp = menu.getComponent(i);
                if (comp instanceof JMenu) {
                    newPopup.add(cloneMenu((JMenu) comp));
                }
                if (comp instanceof JMenuItem) {
                    Action a = ((JMenuItem) comp).getAction();
                    if (a instanceof GrifAbstractAction) {
                        newPopup.add(a);
                    }
                } else if (comp instanceof JSeparator) {
                    newPopup.addSeparator();
                }
            }
        }
        if (actionsToAdd != null) {
            // Each null entry in the list becomes a separator.
            for (Action action : actionsToAdd) {
                if (action == null) {
                    newPopup.addSeparator();
                } else {
                    newPopup.add(action);
                }
            }
        }
        return newPopup;
    }

    /**
     * Recursive copy of a submenu for createNewPopup. A menu built from an Action gives a new
     * JMenu driven by that same Action; otherwise the text, tooltip and icon are copied. Submenus
     * from createMenuItem are made from a string, so they take the copy branch.
     */
    private JMenu cloneMenu(JMenu menu) {
        JMenu clone = null;
        Action a = menu.getAction();
        if (a != null) {
            clone = new JMenu(a);
        } else {
            clone = new JMenu(menu.getText());
            clone.setToolTipText(menu.getToolTipText());
            clone.setIcon(menu.getIcon());
        }

        // Items whose action is not a GrifAbstractAction are not carried over.
        for (int i = 0; i < menu.getItemCount(); i++) {
            Component comp = menu.getItem(i);
            if (comp instanceof JMenu) {
                clone.add(cloneMenu((JMenu) comp));
            }
            if (comp instanceof JMenuItem) {
                a = ((JMenuItem) comp).getAction();
                if (a instanceof GrifAbstractAction) {
                    clone.add(a);
                }
            } else if (comp instanceof JSeparator) {
                clone.addSeparator();
            }
        }
        return clone;
    }

    /**
     * Builds the action for an ID. Most branches return an anonymous ContextualGrifAbstractAction
     * whose actionPerformed creates one command and hands it the selection stored by updateAction.
     * It then runs the command with firstdo and registers it with addCommandUndo so it can be
     * undone. IDs with no branch fall through to the application's action table at the end.
     */
    protected GrifAbstractAction createAction(String actionID) {
        if (actionID.equals(ACTION_FONT_BASE)) {
            return new ContextualGrifAbstractAction("MENU_EDIT_FONT",
                    CmdGraphEditFontFull.FONT_ICON, null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdGraphEditFont cmd = new CmdGraphEditFontFull(doc);
                    // _selection is read when the entry fires, so it is the list passed by the
                    // most recent updateAction.
                    cmd.setSelected(_selection);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } else if (actionID.equals(ACTION_RECT_PAINT_BASE)) {
            return new ContextualGrifAbstractAction("MENU_EDIT_RECT_PAINT",
                    ResIcon.getIcon("curve-width.gif"), null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdGraphEditShape cmd = new CmdGraphEditShapeFull(doc);
                    cmd.setSelected(_selection);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } else if (actionID.equals(ACTION_FONT_COPY_FROM)) {
            return new ContextualGrifAbstractAction("MENU_EDIT_COPY_FONT_FROM",
                    ResIcon.getIcon("COPY_FONT"), null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdGraphCopyFont cmd = new CmdGraphCopyFont(doc);
                    cmd.setSelected(_selection);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } else if (actionID.equals(ACTION_FONT_RESET)) {
            return new ContextualGrifAbstractAction("MENU_EDIT_RESET_PAINT", null, null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdGraphResetFontOutline cmd = new CmdGraphResetFontOutline(doc);
                    cmd.setSelected(_selection);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };

        } else if (actionID.equals(ACTION_FONT_RMK)) {
            // The icon is an underlined blue "Aa"; MENU_FONT_TREE_NODE shows it next to the plain
            // "Aa" font action.
            TxtIcon fontIcon = new TxtIcon("Aa");
            fontIcon.setUnderline(true);
            fontIcon.setColor(Color.BLUE);

            return new ContextualGrifAbstractAction("MENU_EDIT_FONT_RMK", fontIcon, null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdGraphEditFont cmd = new CmdGraphEditFontFull(doc);
                    cmd.setCfgID(1);
                    cmd.setSelected(_selection);

                    // The preview text defaults to a generic resource string. With exactly one
                    // graph selected, it is replaced by the "Desc" property of that graph's
                    // logical object when the mediator finds one. The cast fails if that property
                    // is not a String.
                    String previewTxt = ResCvt.getString("GLOBAL_COMMENT");
                    if (_selection.size() == 1) {
                        Logical log = doc.getMediator().getLogical(getFirst());
                        if (log != null) {
                            previewTxt = (String) log.getProperty("Desc");
                        }
                    }
                    cmd.setPreviewTxt(previewTxt);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };

        } else if (actionID.equals(ACTION_GROUP_NEW)) {
            return new ContextualGrifAbstractAction("MENU_GROUP_GROUP_NEW", null, null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    // The group is created at the click point that updateAction stored from the
                    // mouse event.
                    CmdCreateGroupEmpty group = new CmdCreateGroupEmpty(doc, null, _originalPoint);
                    group.firstdo();
                    doc.addCommandUndo(group);
                }

                @Override
                public String getHelpId() {
                    return "Reseau.PagesGroupes";
                }
            };
        } else if (actionID.equals(ACTION_ADD_FOOTER_PAGE)) {

            // Returning null makes getAction yield null for this ID. createPopup and updateAction
            // test for that before using the footer actions.
            return null;

        } else if (actionID.equals(ACTION_APPLY_ON_ALL_FOOTERS)) {
            // Also null; updateAction touches this action only inside the block guarded by the
            // add-footer action.
            return null;
        } else if (actionID.endsWith(ACTION_COURBE_REFRESH)) {
            return new ContextualGrifAbstractAction("MENU_DATA_AND_COMPUTE_REFRESH_CHARTS", ResIcon.getIcon("REFRESH"),
                    KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK)) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    // The command receives an iterator over the selection, not the list itself.
                    CmdCourbesRefresh cmd = new CmdCourbesRefresh(doc, _selection.iterator());
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } else if (actionID.equals(ACTION_IMAGE_CHANGE)) {
            return new ContextualGrifAbstractAction("MENU_GROUP_CHANGE_IMAGE", null, null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdCommentChangeImage chImg = new CmdCommentChangeImage(doc);
                    chImg.setSelected(_selection);
                    chImg.firstdo();
                    doc.addCommandUndo(chImg);
                }
            };
        } else if (actionID.equals(ACTION_IMAGE_CHANGE_GENERAL)) {
            return new ContextualGrifAbstractAction("MENU_EDIT_CHANGE_IMG", null, null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdChgImage chImg = new CmdChgImage(doc);
                    chImg.setSelected(_selection);
                    chImg.firstdo();
                    doc.addCommandUndo(chImg);
                }
            };
        } else if (actionID.equals(ACTION_IMAGE_DELETE)) {
            // This command is not given the selection. It is set up only through setResetImg and a
            // null new image.
            ContextualGrifAbstractAction action = new ContextualGrifAbstractAction("MENU_EDIT_DELETE_IMG", null, null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdChgImage cmd = new CmdChgImage(doc);
                    cmd.setResetImg();
                    cmd.setNewImage(null);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
            return action;
        } else if (actionID.equals(ACTION_GLUE_CREATE)) {
            return new ContextualGrifAbstractAction("DLG_GLUE_GLUE", ResIcon.getIcon("glue.gif"), null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdGlueCreate createGlue = new CmdGlueCreate(doc);
                    createGlue.setSelected(_selection);
                    createGlue.firstdo();
                    doc.addCommandUndo(createGlue);
                }

                @Override
                public String getHelpId() {
                    return "AideSaisie.Glue";
                }
            };
        } else if (actionID.equals(ACTION_GLUE_DELETE)) {
            return new ContextualGrifAbstractAction("DLG_GLUE_UNGLUE", ResIcon.getIcon("unglue.gif"), null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdGlueDestroy delGlue = new CmdGlueDestroy(doc);
                    delGlue.setSelected(_selection);
                    delGlue.firstdo();
                    doc.addCommandUndo(delGlue);
                }

                @Override
                public String getHelpId() {
                    return "Reseau.PagesGroupes";
                }
            };
        } else if (actionID.equals(ACTION_MULTIEDIT_ALLCOLS)) {

            return new ContextualGrifAbstractAction("DLG_MULTIEDIT", null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    // The boolean is the only difference between this action and
                    // ACTION_MULTIEDIT_FILTEREDCOLS, which passes true.
                    CmdMultiEditFromSelection multi = new CmdMultiEditFromSelection(doc, false);
                    multi.setSelected(_selection);
                    multi.firstdo();
                    doc.addCommandUndo(multi);
                }

                @Override
                public String getHelpId() {
                    return "Reseau.Tableaux.Multi";
                }
            };
        } else if (actionID.equals(ACTION_MULTIEDIT_FILTEREDCOLS)) {

            return new ContextualGrifAbstractAction("DLG_MULTIEDIT_ONVISIBLECOLS", null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdMultiEditFromSelection multi = new CmdMultiEditFromSelection(doc, true);
                    multi.setSelected(_selection);
                    multi.firstdo();
                    doc.addCommandUndo(multi);
                }

                @Override
                public String getHelpId() {
                    return "Reseau.Tableaux.Multi";
                }
            };
        } else if (actionID.equals(ACTION_EDIT_LINE)) {
            return new ContextualGrifAbstractAction("MENU_EDIT_LINE", null, null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdGraphEditLine cmd = new CmdGraphEditLine(doc);
                    cmd.setSelected(_selection);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } else if (actionID.equals(ACTION_NEW_GRAPH_WINDOW)) {
            return new ContextualGrifAbstractAction("MENU_NEW_GRAPH_WINDOW", null, null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdNewGraphWindow cmd = new CmdNewGraphWindow(doc);
                    cmd.setSelected(_selection);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } else if (actionID.equals(ACTION_ANCHOR)) {
            return new ContextualGrifAbstractAction("MENU_TOOLS_ANCHOR", ResIcon.getIcon("anchor.gif"), null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdGraphicsAnchor cmd = new CmdGraphicsAnchor(doc);
                    cmd.setSelected(_selection);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } else if (actionID.equals(ACTION_UNANCHOR)) {
            return new ContextualGrifAbstractAction("MENU_TOOLS_UNANCHOR", ResIcon.getIcon("unanchor.gif"), null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdGraphicsUnAnchor cmd = new CmdGraphicsUnAnchor(doc);
                    cmd.setSelected(_selection);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } else if (actionID.equals(ACTION_COPY_FROM_OTHER_LOG)) {
            return new ContextualGrifAbstractAction("MENU_TOOLS_COPY_FROM_OTHER_LOG", ResIcon.getIcon("copy.gif"), null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdLogCopyFromLog cmd = new CmdLogCopyFromLog(doc);
                    cmd.setSelected(_selection);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } else if (actionID.equals(ACTION_EDIT_ATTRIBUTS)) {
            return new ContextualGrifAbstractAction("MENU_EDIT_ATTRIBUTS", ResIcon.getIcon("ATTRIBUTS_16")) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdLogEditAttValues cmd = new CmdLogEditAttValues(doc);
                    cmd.setSelected(_selection);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } else if (actionID.equals(ACTION_GROUPE_DISPLAYPAGE)) {
            // This check action overrides the plain actionPerformed(ActionEvent). It therefore
            // takes the document from the application singleton instead of receiving one, and it
            // acts only on the first selected graph.
            return new GrifAbstractCheckActionContextual("MENU_GROUP_DISPLAY_PAGE") {
                public void actionPerformed(ActionEvent e) {
                    // An empty selection does nothing.
                    if (_selection.isEmpty()) return;

                    // Declared final so the anonymous command below can capture it.
                    final ToolGraph tg = _selection.get(0);
                    Document doc = Appl.getAppl().getDocument();

                    if (tg instanceof ToolGroup && doc != null) {
                        // The command is given this action. Its override receives the check state
                        // as newSelectionMode, stores it as the group's display-page flag and
                        // repaints the view so the change shows at once.
                        CmdActionEnable cmd = new CmdActionEnable(doc, this) {
                            protected void doOthersActions(boolean newSelectionMode) {

                                ToolGroup tgroup = (ToolGroup) tg;
                                tgroup.setDisplayPage(newSelectionMode);
                                getDoc().getAppl().getView().repaint();
                            }
                        };
                        cmd.firstdo();
                        doc.addCommandUndo(cmd);
                    }
                }
            };
        } else if (actionID.equals(ACTION_SAVEAS_TEMPLATE)) {
            return new ContextualGrifAbstractAction("MENU_SAVE_AS_DOC_TEMPLATE", ResIcon.getIcon("save.gif"), null) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdCreateTemplateFromSelection cmd = new CmdCreateTemplateFromSelection(doc);
                    cmd.setSelected(_selection);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            };
        } else if (actionID.equals(ACTION_RMK_DIMENSION_RESET_PAGE)) {

            TxtIcon adjustIcon = new TxtIcon("ab");
            adjustIcon.setOutline(true);
            adjustIcon.setFont("Monospaced", 10, Font.PLAIN);

            // Bound to F9.
            return new ContextualGrifAbstractAction(
                    "MENU_EDIT_RMK_DIMENSION_RESET", null,
                    KeyStroke.getKeyStroke("F9")) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    // Reads the graphic manager's selected graph rather than _selection, so the F9
                    // shortcut acts on whatever is selected. Anything other than a ToolPage is
                    // ignored.
                    ToolGraph grf = doc.getGraphicManager().getSelectedGraph();
                    if (!(grf instanceof ToolPage)) return;

                    ToolPage footer = (ToolPage) grf;

                    // The footer's x, y, width and height are all replaced by the default
                    // rectangle computed for its parent page.
                    Rectangle2D defaultCoord = ToolPage.getDefaultCoord(footer.getParentPage());
                    // Each sub-command is run with firstdo as it is built and collected in one
                    // CmdArray. The array is then handed to the undo history in a single
                    // addCommandUndo call.
                    CmdArray cmds = new CmdArray(doc);
                    Command cmd = new CmdEditGraphDimension(doc, footer,
                            defaultCoord.getX(), defaultCoord.getY(),
                            defaultCoord.getWidth(), defaultCoord.getHeight()
                    );
                    cmd.firstdo();
                    cmds.add(cmd);

                    // A second command in the same array sets the IsCached flag of the page's
                    // logical object to false. The cast assumes the mediator returns a LogPage for
                    // a footer.
                    if (doc.getLogicalManager().size(111) >= 1) {
                        LogPage logPage = (LogPage) doc.getMediator().getLogical(footer);
                        cmd = new CmdLogChgDataProperty(doc, logPage, "IsCached", new CvtBool(false));
                        cmd.firstdo();
                        cmds.add(cmd);
                    }
                    doc.addCommandUndo(cmds);
                }
            };
        } else if (actionID.equals(ACTION_RMK_DIMENSION_ADJUST_PAGE)) {
            // The text icon is an outlined " a " in plain 10-point monospaced type, and the action
            // is bound to F12.
            TxtIcon adjustMaxIcon = new TxtIcon(" a ");
            adjustMaxIcon.setOutline(true);
            adjustMaxIcon.setFont("Monospaced", 10, Font.PLAIN);

            return new ContextualGrifAbstractAction("MENU_EDIT_RMK_DIMENSION_ADJUST_MAX", adjustMaxIcon,
                    KeyStroke.getKeyStroke("F12")) {
                public void actionPerformed(Document doc, ActionEvent ae) {
                    CmdArray cmds = new CmdArray(doc);
                    // The automatic resize command is built from the document alone; no selection
                    // is handed to it.
                    Command cmd = new CmdEditToolPageDimensionAuto(doc);
                    cmd.firstdo();

                    cmds.add(cmd);

                    ToolGraph grf = doc.getGraphicManager().getSelectedGraph();
                    if (grf instanceof ToolPage && doc.getLogicalManager().size(111) >= 1) {
                        // The IsCached reset only applies when the selected graph is a ToolPage.
                        // The menu is only shown for SELECT_FOOTER, but the F12 shortcut could
                        // fire with another selection.
                        ToolPage page = (ToolPage) grf;
                        LogPage logPage = (LogPage) doc.getMediator().getLogical(page);
                        cmd = new CmdLogChgDataProperty(doc, logPage, "IsCached", new CvtBool(false));
                        cmd.firstdo();
                        cmds.add(cmd);
                    }
                    doc.addCommandUndo(cmds);
                }
            };
        }

        // Fallback for every ID without a branch above, including cut, copy, paste, remove,
        // property, the position, alignment and auto-layout actions, and the non-page dimension
        // actions. The cast fails if the application returns another Action type. The assert
        // reports a missing action only when assertions are enabled; otherwise null is returned
        // and cached by getAction.
        GrifAbstractAction action = (GrifAbstractAction) _appl.getAction(actionID);
        assert (action != null) : "action not found " + actionID;
        return action;

    }

    /**
     * Runs on every popup request, after the popup is built or fetched. It stores the selection
     * and click point in every cached contextual action, not only those in this popup. It then
     * sets enabled states from the selection's size and content. The list must not be null.
     */
    protected void updateAction(Integer contextID, List<ToolGraph> tgs, MouseEvent e) {
        int size = tgs.size();
        for (Iterator<GrifAbstractAction> ids = _actions.values().iterator(); ids.hasNext(); ) {
            GrifAbstractAction action = ids.next();
            if (action instanceof GrifContextualAction) {
                ((GrifContextualAction) action).setSelection(tgs);
                ((GrifContextualAction) action).setOriginalPoint(new Point(e.getX(), e.getY()));
            }
        }

        boolean isEmpty = tgs.isEmpty();
        // Properties need exactly one graph that is not a report; && stops before get(0) is called
        // on an empty list.
        getAction(ACTION_PROPERTY).setEnabled(size == 1 && !(tgs.get(0) instanceof ToolReport));
        // Paste and paste-with-renumbering both need an empty selection and clipboard content for
        // the current document.
        getAction(ACTION_PASTE).setEnabled(isEmpty && _appl.getClipboard().getContents(_appl.getDocument()) != null);
        getAction(ACTION_PASTERENUM).setEnabled(isEmpty && _appl.getClipboard().getContents(_appl.getDocument()) != null);
        // A new group can only be started from an empty selection.
        getAction(ACTION_GROUP_NEW).setEnabled(isEmpty);
        // Guarded because the base createAction returns null for the footer actions.
        if (getAction(ACTION_ADD_FOOTER_PAGE) != null) {
            Page page = _appl.getDocument().getCurrentPage();
            // A footer can be added only from an empty selection on a page that has none yet.
            getAction(ACTION_ADD_FOOTER_PAGE).setEnabled(isEmpty && !page.containsFooter());
            getAction(ACTION_APPLY_ON_ALL_FOOTERS).setEnabled(size == 1 && (tgs.get(0) instanceof ToolPage));
        }

        // The loop gathers three facts. glue stays true while every graph is either inside a glue
        // or is itself a ToolGlue, and anchorable stays true while every graph is anchorable.
        // withRmk turns true once any graph implements WithRmk.
        int topGlueCount = 0;
        boolean glue = true;
        ToolGlue topGlue = null;
        boolean anchorable = true;
        boolean withRmk = false;
        Iterator<ToolGraph> it = tgs.iterator();
        while (it.hasNext()) {
            ToolGraph tg = it.next();
            if (tg instanceof WithRmk) withRmk = true;
            if (tg.isInGlue()) {
                ToolGlue tglue = tg.getTopGlue();
                // topGlueCount becomes 1 at the first top glue found, then rises by one for each
                // later graph whose top glue is a different object from that first one. It is 1
                // only when at least one top glue exists and all of them are the same object.
                // Example: graphs in glues A, A, B give counts 1, 1, 2.
                if (tglue != null) {
                    if (topGlue == null) {
                        topGlue = tglue;
                        topGlueCount++;
                    } else if (topGlue != tglue) {
                        topGlueCount++;
                    }
                }
            } else if (!(tg instanceof ToolGlue)) {
                glue = false;
            }
            if (!tg.isAnchorable()) {
                anchorable = false;
            }
        }
        // Example: two graphs both inside glue A give glue true and a count of 1, so creating is
        // off and deleting is on. Two unglued graphs give glue false, so creating is on and
        // deleting is off. Creating always needs more than one graph.
        getAction(ACTION_GLUE_CREATE).setEnabled(size > 1 && (!glue || topGlueCount != 1));
        getAction(ACTION_GLUE_DELETE).setEnabled(glue && topGlueCount == 1);
        // Anchor and unanchor share one rule. An empty selection leaves anchorable true, so both
        // are enabled then.
        getAction(ACTION_ANCHOR).setEnabled(anchorable);
        getAction(ACTION_UNANCHOR).setEnabled(anchorable);
        getAction(ACTION_FONT_RMK).setEnabled(withRmk);
        // The remaining states depend on the context. The comment image action needs a single
        // graph, and leaving a group edit needs the current page to be a Group. The display-page
        // check mirrors the selected group.
        if (contextID.equals(SELECT_COMMENT)) {
            getAction(ACTION_IMAGE_CHANGE).setEnabled(size == 1);
        } else if (contextID.equals(SELECT_NOSELECT)) {
            getAction(ACTION_GROUP_QUIT).setEnabled(_appl.getDocument().getCurrentPage() instanceof Group);
        } else if (contextID.equals(SELECT_GROUP)) {
            // SELECT_GROUP is returned only for one selected graph whose class is ToolGroup or a
            // subclass, so this cast holds.
            ToolGroup toolGroup = (ToolGroup) tgs.get(0);
            ((GrifAbstractCheckAction) getAction(ACTION_GROUPE_DISPLAYPAGE)).refreshSelect(toolGroup.getDisplayPage());
        }
    }

    /**
     * Empties the popup cache, so the next getPopupMenu builds fresh popups and asks plugins
     * again, then refreshes each cached action.
     */
    public void refreshUI() {
        _popups.clear();
        Collection<GrifAbstractAction> actions = _actions.values();
        for (GrifAbstractAction grifAbstractAction : actions) {
            // _actions can hold null values for IDs whose createAction returned null.
            if (grifAbstractAction != null) {
                grifAbstractAction.refreshUI();
            }
        }
    }
}
