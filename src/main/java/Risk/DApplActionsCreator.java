/*
 * Registers the Risk module's actions in the given action map, each under a string id, so that
 * menus, tool bars and contextual menus can fire them against the current document. Nothing is
 * registered until createApplActions runs. Most actions build one command and pass it to run. That
 * method executes the command and keeps it for undo only when it changed something. The CCE and
 * "to study" actions instead apply one property change per selected graphic and group them into
 * one undo step. The report, synthesis, import and panel actions do not touch the undo history.
 */
package Risk;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;

import ETree.Doc.ELogBarrierLaw;

import Risk.Box.DBoxSelectBarrier;
import Risk.Cmd.DCmdCreateBarrier;
import Risk.Cmd.DCmdCreateLopa;
import Risk.Cmd.DCmdOrganisePage;
import Risk.Cmd.DCmdRenumberNodes;
import Risk.Cmd.DCmdShowSynthesisResults;
import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogStateNode;
import Risk.Doc.DToolBarrier;
import Risk.Doc.DToolState;
import Risk.Export.Pdf.DCmdReport;
import Risk.Import.DImportFileHazop;

import Util.Bean.CvtBool;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Actions of the Risk module, added to the action map of the application (menus, tool bars and
 * contextual menus): LOPA creation, insertion of barriers on a link, CCE and barriers to be
 * studied, renumbering, layout, report, results, PHA-Pro import and the panels of the module.
 */
public class DApplActionsCreator {

    /**
     * Ids of the actions this class declares itself; the contextual ones use ids from
     * DContextualActionsManager.
     */
    public static final String ACTION_NEW_LOPA = "newLopa";
    public static final String ACTION_ORGANISE_PAGE = "riskAutoLayout";
    public static final String ACTION_REPORT = "riskReport";
    public static final String ACTION_SYNTHESIS = "riskSynthesisResults";
    public static final String ACTION_IMPORT_HAZOP = "importHazop";

    /**
     * Used by the import and panel actions, which never read the document they receive and so
     * still work with no open document.
     */
    protected final Appl _appl;
    protected final GrifActionMap _actionMap;

    /**
     * @param appl the application
     * @param actionMap the action map that receives the actions
     */
    public DApplActionsCreator(Appl appl, GrifActionMap actionMap) {
        _appl = appl;
        _actionMap = actionMap;
    }

    /**
     * Adds the actions of the module to the action map.
     */
    public void createApplActions() {
        _actionMap.addAction(ACTION_NEW_LOPA, new DocGrifAbstractAction("MENU_NEW_LOPA", ResIcon.getIcon("ADD_NEW")) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                run(doc, new DCmdCreateLopa(doc));
            }
        });

        // Each change is executed at once with firstdo and collected in one CmdArray, so a single
        // undo reverts the CCE flag on every node the action changed.
        _actionMap.addAction(DContextualActionsManager.ACTION_MAKE_CCE, new DocGrifAbstractAction("MENU_MAKE_CCE") {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                if (doc == null) {
                    return;
                }
                CmdArray cmds = new CmdArray(doc);
                for (ToolGraph tg : getSelection(doc)) {
                    // Anything selected that is not a state graphic, such as a link or barrier, is
                    // ignored.
                    if (!(tg instanceof DToolState)) {
                        continue;
                    }
                    Logical log = doc.getMediator().getLogical(tg);
                    // Nodes already flagged CCE are skipped, so they add no command that would
                    // change nothing.
                    if (log instanceof DLogStateNode && !log.getBoolProperty(DLogStateNode.PROP_CCE)) {
                        CmdLogChgDataProperty<CvtBool> cmd = new CmdLogChgDataProperty<CvtBool>(doc, log,
                                DLogStateNode.PROP_CCE, new CvtBool(true));
                        cmd.firstdo();
                        cmds.add(cmd);
                        // The graphic is told to update after its logical changes, because the
                        // property change alone is made on the logical, not the drawing.
                        tg.updateRessources(null);
                    }
                }
                // With an empty selection, or with every selected node already CCE, nothing enters
                // the undo history and the UI is not refreshed.
                if (!cmds.noEffect()) {
                    doc.addCommandUndo(cmds);
                    doc.getAppl().refreshUI();
                }
            }
        });

        _actionMap.addAction(DContextualActionsManager.ACTION_MAKE_TO_STUDY, new DocGrifAbstractAction("MENU_MAKE_TO_STUDY") {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                if (doc == null) {
                    return;
                }
                CmdArray cmds = new CmdArray(doc);
                // Several barrier nodes may share one law; this list lets each law be changed at
                // most once per action. Example: two selected nodes with law L give one command,
                // and the second node is skipped.
                List<ELogBarrierLaw> done = new ArrayList<ELogBarrierLaw>();
                for (ToolGraph tg : getSelection(doc)) {
                    if (!(tg instanceof DToolBarrier)) {
                        continue;
                    }
                    Logical log = doc.getMediator().getLogical(tg);
                    // The type lives on the shared barrier law, not on the node, so the change
                    // shows on every node that uses that law.
                    ELogBarrierLaw law = log instanceof DLogBarrierNode ? ((DLogBarrierNode) log).getBarrierLaw() : null;
                    if (law == null || done.contains(law) || law.getBarrierType() == ELogBarrierLaw.BarrierType.TOSTUDY) {
                        continue;
                    }
                    done.add(law);
                    CmdLogChgDataProperty<ELogBarrierLaw.BarrierType> cmd = new CmdLogChgDataProperty<ELogBarrierLaw.BarrierType>(
                            doc, law, ELogBarrierLaw.PROP_TYPE, ELogBarrierLaw.BarrierType.TOSTUDY);
                    cmd.firstdo();
                    cmds.add(cmd);
                    tg.updateRessources(null);
                }
                if (!cmds.noEffect()) {
                    doc.addCommandUndo(cmds);
                    doc.getAppl().refreshUI();
                }
            }
        });

        _actionMap.addAction(DContextualActionsManager.ACTION_RENUMBER_NODES_BAR_STATE,
                new DocGrifAbstractAction("MENU_RENUMBER_NODES") {
                    @Override
                    public void actionPerformed(Document doc, ActionEvent ae) {
                        run(doc, new DCmdRenumberNodes(doc));
                    }
                });

        _actionMap.addAction(DContextualActionsManager.ACTION_BARRIERE_INSERT_NEW,
                new DocGrifAbstractAction("MENU_INSERT_BARRIER_NEW") {
                    @Override
                    public void actionPerformed(Document doc, ActionEvent ae) {
                        // A barrier is inserted only when exactly one link is selected. The new
                        // barrier node goes between that link's source and destination. Passing
                        // null as the law is what separates this action from the one that reuses
                        // an existing law.
                        ToolLink link = getSelectedLink(doc);
                        if (link != null) {
                            run(doc, new DCmdCreateBarrier(doc, link.getSource(), link.getDestination(), null));
                        }
                    }
                });

        _actionMap.addAction(DContextualActionsManager.ACTION_BARRIERE_INSERT_EXISTING,
                new DocGrifAbstractAction("MENU_INSERT_BARRIER_EXISTING") {
                    @Override
                    public void actionPerformed(Document doc, ActionEvent ae) {
                        ToolLink link = getSelectedLink(doc);
                        if (link == null) {
                            return;
                        }
                        // The dialog fills box.logs with the user's choice; the list is preset
                        // empty before the dialog opens.
                        DBoxSelectBarrier box = new DBoxSelectBarrier(doc.getAppl().getCurrentModal());
                        box.logs = new ArrayList<Logical>();
                        // Cancel, an empty choice, or a first entry that is not a barrier law ends
                        // the action; only the first chosen entry is used.
                        if (!box.DoModal() || box.logs == null || box.logs.isEmpty()
                                || !(box.logs.get(0) instanceof ELogBarrierLaw)) {
                            return;
                        }
                        run(doc, new DCmdCreateBarrier(doc, link.getSource(), link.getDestination(),
                                (ELogBarrierLaw) box.logs.get(0)));
                    }
                });

        _actionMap.addAction(ACTION_ORGANISE_PAGE, new DocGrifAbstractAction("MENU_EDIT_AUTO_LAYOUT_PAGE") {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                run(doc, new DCmdOrganisePage(doc));
            }
        });

        _actionMap.addAction(ACTION_REPORT, new DocGrifAbstractAction("MENU_FILE_REPORT") {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                // The report is run directly with firstdo rather than through run, so it never
                // enters the undo history; the synthesis action below does the same.
                if (doc != null) {
                    new DCmdReport(doc).firstdo();
                }
            }
        });

        _actionMap.addAction(ACTION_SYNTHESIS, new DocGrifAbstractAction("MENU_SYNTHESIS_RESULTS") {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                if (doc != null) {
                    new DCmdShowSynthesisResults(doc.getAppl().getFrame(), doc).firstdo();
                }
            }
        });

        _actionMap.addAction(ACTION_IMPORT_HAZOP, new DocGrifAbstractAction("MENU_IMPORT_HAZOP") {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                // No document is needed: the chosen file is imported into a new document through
                // _appl. The filter only limits the listing to .xml files.
                JFileChooser chooser = new JFileChooser();
                chooser.setFileFilter(new FileNameExtensionFilter("PHA-Pro XML", "xml"));
                if (chooser.showOpenDialog(_appl.getFrame()) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                File file = chooser.getSelectedFile();
                if (file != null) {
                    new DImportFileHazop(_appl).importInNewDoc(file);
                }
            }
        });

        addPanelAction("lopaPanel", DAppl.PANEL_INFO_LOPA);
        addPanelAction("statesPanel", DAppl.PANEL_INFO_STATES);
        addPanelAction("riskBarriersPanel", DAppl.PANEL_INFO_BARRIER);
        addPanelAction("verifERPanel", DAppl.PANEL_RES_VERIF_ER);
        addPanelAction("barrierSolPanel", DAppl.PANEL_RES_BARRIER_SOL);
    }

    /**
     * panelKey serves both as the action's label key and as the key of the frame displayed.
     */
    private void addPanelAction(String actionID, final String panelKey) {
        _actionMap.addAction(actionID, new DocGrifAbstractAction(panelKey) {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                _appl.displayFrame(panelKey);
            }
        });
    }

    /**
     * Does a command and keeps it for the undo when it had an effect.
     */
    public static void run(Document doc, Command cmd) {
        // With no document the command is not executed at all, even though the caller has already
        // built it.
        if (doc == null) {
            return;
        }
        cmd.firstdo();
        // A command that changed nothing is dropped, so undo never steps through no-op entries.
        if (!cmd.noEffect()) {
            doc.addCommandUndo(cmd);
        }
    }

    private static List<ToolGraph> getSelection(Document doc) {
        if (doc == null || doc.getGraphicManager() == null) {
            // A new empty list is returned instead of null, so the callers can loop over the
            // result or take its size without checks.
            return new ArrayList<ToolGraph>();
        }
        return doc.getGraphicManager().getSelectedGraphs();
    }

    /**
     * @return the link selected alone, null otherwise
     */
    private static ToolLink getSelectedLink(Document doc) {
        List<ToolGraph> sel = getSelection(doc);
        // A selection of one link and one node has size 2 and gives null; a single selected state
        // node gives null too.
        return sel.size() == 1 && sel.get(0) instanceof ToolLink ? (ToolLink) sel.get(0) : null;
    }
}
