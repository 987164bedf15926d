package Cvt.Cmd.CopyPaste;

import Cvt.Bloc.LogBlocRef;
import Cvt.CentralizedMode;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.NodeObservable;
import Cvt.Graphic.NodeReport;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogCompilerFixParent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogComparator.LogComparatorCreate;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.LogNodeReport;
import Cvt.Logical.LogUser;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.LogicalRenamer;

import Util.Exception.GrifRuntimeException;
import Util.Logging.GRIFMessageEx;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtOptionPane;
import Util.UniqFlag;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * <p>This class is describes copy-paste command of objects
 * below the declaration tree.
 * </p>
 *
 */
public class CmdClipboardPaste extends Command implements IClipboardPaste {

    /**
     * Construct command for clipboard.
     */
    public CmdClipboardPaste(Document doc) {
        this(doc,doc.getAppl().getClipboard());
    }

    public CmdClipboardPaste (final Document doc,final Clipboard clipboard) {
        super(doc);
        _clipboard = clipboard;
        _grfManager = doc.getGraphicManager();
        _cmds = new CmdArray(doc);
        _copyHelper = new CmdClipboardPasteHelper();
        _copyInterDocHelper = createCmdClipboardPasteInterDocHelper();
        _renamerHelper = createCmdClipboardPasteRenamerHelper();
        _flagForDelete = UniqFlag.get();
        setUsedExistingLogWhenConflictsName(true);
    }

    private boolean _needUndoable = true;

    public boolean isUndoable() {
        return _needUndoable;
    }

    public void setUndoable(final boolean undo) {
        _needUndoable = undo;
    }

    private boolean _needVerif = true;

    /**
     * To disable verifications or allow to make
     * non undoable operations without verification.
     * @param verify
     */
    public void setVerify(final boolean verify) {
        _needVerif = verify;
    }

    /**
     * The classic clipboard used for the copy-paste.
     * You can replace this clipboard with a specific one.
     */
    private Clipboard _clipboard;

    private InfoSelect _infoDataClipboard = null;

    protected InfoSelect getDataClipboard() {
        if (_infoDataClipboard == null) {
            _infoDataClipboard = getDataClipboard(_doc,_clipboard);
        }
        return _infoDataClipboard;
    }


    /**
     * The document where the copy action occurs.
     */
    protected Document _srcDoc;
    /**
     * The document where the paste action occurs.
     */
    protected Document _dstDoc;

    protected Map<Logical,Logical> _switchMapLogSrcDst;
    protected Map<Logical,Logical> _switchMapLogDstSrc;
    protected Map<ToolGraph,ToolGraph> _switchMapToolSrcDst;

    /**
     * The commands use during the CmdClipboardPaste and
     * undone in undo method.
     */
    final protected CmdArray _cmds;

    protected CmdClipboardPasteHelper _copyHelper = null;
    protected CmdClipboardPasteInterDocHelper _copyInterDocHelper = null;

    private CmdClipboardPasteRenamerHelper _renamerHelper = null;

    private CmdClipboardPasteDelete _cmdDelete = null;
    private long _flagForDelete;

    protected Collection<Logical> _furtherLogicalsToPaste;

    /** Offset applied to pasted graphics for each paste in the same document. */
    public static final int DELTA = 32;

    /**
     * Add some logical to the paste, for example a set of
     * LogDatatypes (classes...).
     * These logicals don't need to be accessible
     * directly with the selection.
     * @param furtherLogicalsToPaste
     */
    public void setFurtherLogicalsToPaste(final Collection<Logical> furtherLogicalsToPaste) {
        _furtherLogicalsToPaste = furtherLogicalsToPaste;
    }

    /**
     * Reads the selection stored in the clipboard.
     * @param doc
     * @param clipboard
     * @return the selection, or null if the clipboard holds none.
     */
    public static InfoSelect getDataClipboard(final Document doc,final Clipboard clipboard) {
        InfoSelect data = null;
        Transferable content = clipboard.getContents(null);
        if (content == null) { // empty clipboard!
            return null;
        } else if (! content.isDataFlavorSupported(InfoSelect.__CvtGraphInfo)) {
            return null;
        } else {
            try {
                data = (InfoSelect) content.getTransferData(InfoSelect.__CvtGraphInfo);
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * When copy-pasting tools, we need to verify that the copy is authorized
     * considering geometric properties of the page, for example copy HView links
     * on a non-HView page.
     * @param mgs
     * @param dstDoc
     * @param iSelect
     * @param iPg
     * @param selectedGlues
     * @param iGrf
     * @return true if OK.
     */
    private boolean VerifyPasteAllowed(final GRIFMessages mgs,final Document dstDoc,final InfoSelect iSelect,final InfoPage iPg,final List<ToolGlue> selectedGlues,final InfoGraph iGrf) {
        final GRIFMessages msgs_i = new GRIFMessages();
        /* test if paste is allowed on this page */
        Page dstPage = iPg._son;
        if (! dstDoc.allowPagePaste(msgs_i,iGrf._grf,dstPage,selectedGlues)) {
            StringBuilder sb = new StringBuilder();
            sb.append(ResCvt.getString("DLG_MSG_CLIPBORD_PASTE_NOT_ALLOWED"));
            sb.append("\n");
            sb.append(msgs_i.getMessages());
            mgs.addMessage(new GRIFMessageEx(Level.SEVERE,((iGrf._log!=null)?iGrf._log:iGrf._grf),iGrf._grf.getParentPage(),sb.toString()));
            return false;
        }

        if (! _allowReportsOnOTherRootPage) {
            /* reports can be paste only if their source is in the same root page */
            if (iGrf._grf instanceof ToolReport) {
                ToolNode observedSrc = ((ToolReport)iGrf._grf).getSource();
                if (observedSrc == null) {
                    return false;
                }
                Page srcRootPage = observedSrc.getParentPage().getRootPage();
                if (srcRootPage != dstPage.getRootPage() && iSelect.findInfoGraph(observedSrc) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Execute copy of logicals, graphics, tools.
     *
     */
    public void firstdo() {
        DataManager destMng = _doc.getLogicalManager();

    	if (_needVerif) {
	        int[] types = destMng.getTypesLogical();
	        for (int i = 0; i < types.length; i++) {
				long last = destMng.getLastID(types[i]);
				// 1073741823 is 2^30 - 1; once the last ID of any logical type passes this bound
				// in either direction, the paste is refused before anything is created, so the new
				// IDs keep room to grow.
				if (last > 1073741823L) {
					// Every early exit calls undo() and sets withoutEffect, so commands already
					// stacked in _cmds are rolled back and the command is not kept as an effective
					// change.
					undo();
					CvtOptionPane.showMessageDialog(getView(),ResCvt.getString("VERIFY_ID_GREATER_THAN_1_BILLION")) ;
					withoutEffect = true;
					return ;
				}
				if (last < -1073741823L) {
					undo();
					CvtOptionPane.showMessageDialog(getView(),ResCvt.getString("VERIFY_ID_GREATER_THAN_1_BILLION")) ;
					withoutEffect = true;
					return ;
				}
	        }
    	}

        InfoSelect iSelect = getDataClipboard();
        if (iSelect == null || (iSelect.size() == 0 && _furtherLogicalsToPaste == null)) {
            undo();
            withoutEffect = true;
            return; /* no data */
        }

        // iSelect cannot be null here; the guard above returns when the clipboard holds no
        // selection.
        _srcDoc = iSelect.getOriginDoc();
        if (_srcDoc.getLogicalManager() == null) {
            undo();
            CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(),ResCvt.getString("DLG_MSG_CLIPBORD_PASTE_CLOSED_SRC_DOC"));
            withoutEffect = true;
            return ; /* src doc has been closed */
        }

        _dstDoc = _doc;
        // The destination document is registered on the selection; its counter is read later by
        // layoutGraphs to shift each new paste by DELTA.
        iSelect.addDoc(_doc);

        // A cut selection can only be pasted back into its own document, since the cut removed the
        // originals there.
        if (_srcDoc != _dstDoc && iSelect._flagcut) {
            undo();
            withoutEffect = true;
            CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(),ResCvt.getString("DLG_MSG_CLIPBORD_PASTE_FROM_CUT_INTERDOC"));
            return;
        }

        // Collect logicals from graphics.
        // Note that collection of logicals could be bigger
        // than the simple graphic selection
        // (Example: logical of logical for LogDatatype)
        final Set<Logical> directLogs = new TreeSet<Logical>();
        List<Logical> logsInSelection = iSelect.getLogicals();
        directLogs.addAll(logsInSelection);
        if (_furtherLogicalsToPaste != null) {
            directLogs.addAll(_furtherLogicalsToPaste);
        }

        // Find other logicals (example children, logical of logical...)
        // TODO : gerer les references circulaires, infini par exemple ?
        //        ou alors par un flag sur les logicals ?
        final Set<Logical> logicalUsed = new TreeSet<Logical>();
        logicalUsed.addAll(directLogs);

        // Between documents the boolRef references are followed too (see
        // findLogicalUsedWithBoolRef), so the destination gets every logical the copied ones point
        // to.
        logicalUsed.addAll(iSelect.findLogicalUsed(findLogicalUsedWithBoolRef()));

        if (_furtherLogicalsToPaste != null) {
            logicalUsed.addAll(iSelect.findLogicalUsed(_furtherLogicalsToPaste,findLogicalUsedWithBoolRef()));
        }

        // Prepare CopyPaste Helpers
        _switchMapLogSrcDst =  new HashMap<Logical,Logical>();
        _switchMapLogDstSrc =  new HashMap<Logical,Logical>();
        _copyHelper.init(_srcDoc,_dstDoc,_cmds,_switchMapLogSrcDst,_switchMapLogDstSrc);
        if (_srcDoc != _dstDoc) {
            _copyInterDocHelper.init(_srcDoc,_dstDoc,_switchMapLogSrcDst,_switchMapLogDstSrc);
            if (_needVerif && ! _copyInterDocHelper.validateSelection(iSelect)) {
                withoutEffect = true;
                undo();
                return;
            }

            if (_needVerif) {
                NodeObservable obs = _copyInterDocHelper.findReportWithoutSource(iSelect);
                if (obs !=  null) {
                    withoutEffect = true;
                    undo();
                    CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(),ResCvt.msgFormat("DLG_MSG_CLIPBORD_PASTE_REPORT_WITHOUT_SOURCE_MF",obs));
                    return;
                }
            }
        }

        // Accelere le gestion des logicals
        destMng.setTreeRankAccessible(false);
        try {
            _renamerHelper.init(_srcDoc,_dstDoc,_page.getMngType(),_copyHelper);
            // A false result means the renumbering or renaming was refused; nothing has been
            // pasted yet, so the command is rolled back with no effect.
            if (! _renamerHelper.initialiseRenumAndRename(iSelect, logicalUsed)) {
                withoutEffect = true;
                undo();
                return;
            }
            _copyHelper.dataCreation(iSelect, logicalUsed, _renamerHelper.getNewIds(),_renamerHelper.getNewNames());
        } finally {
            destMng.setTreeRankAccessible(true);
        }
        if (_srcDoc != _dstDoc) {
            _copyInterDocHelper.imageCreations(iSelect);
        }
        // Son references left from a previous paste of the same selection are cleared, since the
        // selection object is kept and reused between pastes.
        iSelect.resetSon();

        // Prepare the page for paste
        addClipArea(_grfManager.clearPage(_page));

        // Bloc listeners are switched on for the paste and switched off again near the end; the
        // early returns below leave them on.
        PanelEditLog.setBlocListeners(true);

        Iterator<InfoGraph> i;

        // Creation des logicals *sans* lien entre eux.
        // Noter que certains logicals peuvent avoir ete detruit
        // par le undoable
        // (par exemple les liens non utilises).

        // Tri des logicals de telle sorte que les references
        // entre logicals soient crees apres
        // (exemple : les filles apres les parents).
        List<Logical> logsFromGraphics = new ArrayList<Logical>();
        startCreateLogicals();
        for (i = iSelect.graphicIterator(); i.hasNext(); ) {
            InfoGraph iGrf = i.next();
            if (! iGrf.copy()) {
                continue;
            }
            Logical originLog = iGrf._log;
            if (originLog == null) {
                continue; // logical have not been copied
            }

            logsFromGraphics.add(originLog);
        }
        Collections.sort(logsFromGraphics,new LogComparatorCreate());
        logsFromGraphics.forEach((l)->{
        	startCreateLogical(l);
        	endCreateLogical(l);
        });
        endCreateLogicals();

        /*
         * Creation des structures vides des tools
         */
        startCreateTools();
        // Page rules are checked tool by tool and errors are gathered here; a single error rolls
        // back the whole paste after the loop.
        GRIFMessages msgs = new GRIFMessages();
        List<ToolGlue> selectedGlues = iSelect.getSelectedGlues();
        for (Iterator<InfoPage> iPage = iSelect.pageIterator();iPage.hasNext();) {
            InfoPage iPg = iPage.next();
            // Between documents each source page needs its own target page or group, created on
            // demand by startCreatePage.
            if (_srcDoc != _dstDoc) {
                startCreatePage(iSelect,iPg);
            }
            for (i = iPg.iterator();i.hasNext();) {
                InfoGraph iGrf = i.next();
                if (! iGrf.copy()) {
                    continue;
                }
                if (_needVerif && ! VerifyPasteAllowed(msgs,_dstDoc,iSelect,iPg,selectedGlues,iGrf)) {
                    continue;
                }
                startCreateTool(iSelect,iPg,iGrf);
                endCreateTool(iSelect,iPg,iGrf);
            }
        }
        if (msgs.containsErrors()) {
            GRIFMessagesBox.showMessages(_doc.getAppl().getFrame()
                    ,msgs,ResCvt.getString("GLOBAL_ERROR"),ResCvt.getString("DLG_MSG_CLIPBORD_PASTE_NOT_ALLOWED"));
            undo();
            withoutEffect = true;
            return;
        }
        endCreateTools();

        /*
         * connections des logicals nouvellement cree
         */
        startConnectLogicals();
        // Connection runs in the same sorted order as creation, so every referenced clone already
        // exists in the switch map.
        logsFromGraphics.forEach((l)->{
        	startConnectLogical(l);
        	endConnectLogical(l);
        });
        try {
            endConnectLogicals();
        } catch (GrifRuntimeException ex) {
            CvtOptionPane.showMessageDialog(_dstDoc.getAppl().getFrame(),ex.getMessage());
            undo();
            withoutEffect = true;
            return;
        }
        /*
         * Connection structurel des tools
         * connections entre tools et logical
         */
        // reccord connexion direct with the tool
        startConnectTools();

        for (Iterator<InfoPage> iPage = iSelect.pageIterator();iPage.hasNext();) {
            InfoPage iPg = iPage.next();
            for (i = iPg.iterator();i.hasNext();) {
                InfoGraph iGrf = i.next();
                if (! iGrf.copy()) {
                    continue;
                }
                if (iGrf._son instanceof ToolGlue ||
                        iGrf._son instanceof ToolLink) {
                    continue;
                }
                startConnectTool(iSelect,iPg,iGrf);
                endConnectTool(iSelect,iPg,iGrf);
            }
        }
        for (Iterator<InfoPage> iPage = iSelect.pageIterator();iPage.hasNext();) {
            InfoPage iPg = iPage.next();
            for (i = iPg.iterator();i.hasNext();) {
                InfoGraph iGrf = i.next();
                if (! iGrf.copy() || ! (iGrf._son instanceof ToolLink)) {
                    continue;
                }
                startConnectTool(iSelect,iPg,iGrf);
                endConnectTool(iSelect,iPg,iGrf);
            }
        }
        for (Iterator<InfoPage> iPage = iSelect.pageIterator();iPage.hasNext();) {
            InfoPage iPg = iPage.next();
            for (i = iPg.iterator();i.hasNext();) {
                InfoGraph iGrf = i.next();
                if (! iGrf.copy() || ! (iGrf._son instanceof ToolGlue)) {
                    continue;
                }
                startConnectTool(iSelect,iPg,iGrf);
                endConnectTool(iSelect,iPg,iGrf);
            }
        }
        // Now the logicals users can be moved, because they will not be deleted.
        if (_srcDoc == _dstDoc) {
            moveLogUsersToNewLogicals(iSelect,true);
        }

        endConnectTools();

        // En cas de coup, il faut detruire les clips cree par la
        // creation des logicals
        if (_needUndoable) {
        	_cmdDelete = new CmdClipboardPasteDelete(_srcDoc,_dstDoc,_flagForDelete);
        	_cmdDelete.firstdo();
        }
        PanelEditLog.setBlocListeners(false);
        // Indicate modification to allow undo and save of the doc.
        _doc.setModified(true);
        _doc.modifEnabledCommand();
        updateAllView();

        // The paste itself is kept; this only warns when the destination document reports that it
        // cannot accept more.
        if (! _dstDoc.isDocAppendable(msgs)) {
            GRIFMessagesBox.showMessages(getView(),msgs);
        }
    }

    /**
     * Tells whether logicals referenced through boolRefs must be collected too.
     * @return true when pasting between two different documents.
     */
    protected boolean findLogicalUsedWithBoolRef() {
        return (_srcDoc != _dstDoc);
    }

    /** when reports are leaded to another {@link ToolMonotype#getRootPage}, and both are in the same document,
     * the report must be moved to the target document place ? */
    private boolean _allowReportsOnOTherRootPage = true;

    /** when reports are leaded to another {@link ToolMonotype#getRootPage}, and both are in the same document, the report must be moved to the target document place ?
     * @param allow if true the report observe the same node as its copy, if false its empty. Default value is true */
    public void setAllowReportsOnOTherRootPage(final boolean allow) {
        _allowReportsOnOTherRootPage = allow;
    }

    /**
     * All paster logicals need to be moved,
     * if they come from a different logical than
     * it was just created.
     * @param iSelect
     * @param redo
     */
    private void moveLogUsersToNewLogicals(final InfoSelect iSelect,final boolean redo) {
        // Moving users only makes sense inside one document; between documents the originals stay
        // with their own users.
        if (_srcDoc!=_dstDoc) {
            return;
        }
        if (_srcDoc == null || _dstDoc==null || _switchMapLogSrcDst == null) {
            return;
        }
        for (Iterator i = iSelect.graphicIterator(); i.hasNext(); ) {
            InfoGraph iGrf = (InfoGraph)i.next();
            if (! iGrf.copy()) {
                continue;
            }
            Logical logSrc = _srcDoc.getMediator().getLogical(iGrf._grf);
            Logical logSon = _dstDoc.getMediator().getLogical(iGrf._son);
            Logical oldRef;
            // Only graphics whose source has no logical any more but whose copy has one are
            // concerned; their users are moved across.
            if (logSrc==null && logSon!=null) {
                oldRef = iGrf._log;
                if (oldRef.getUsers()==null) {
                    continue;
                }
                // move to the new logical
                final ArrayList usersForIt = new ArrayList(oldRef.getUsers());
                Iterator users = usersForIt.iterator();
                while(users.hasNext()) {
                    LogUser user = (LogUser)users.next();
                    // Users that belong to a logical copied in this paste are skipped; they are
                    // already attached to the new data.
                    if (_switchMapLogSrcDst.containsKey(user.getParent())) {
                        continue;
                    }
                    // redo moves users from the old logical to the new one; undo moves them back
                    // with the reverse arguments.
                    if (redo) {
                        user.move(oldRef, logSon, true, true);
                    } else {
                        user.move(logSon, oldRef, false, true);
                    }
                }
            }
        }
    }

    /**
     * This will undo the <code>firstdo</code> method of this command.
     * But like the real <code>undo</code> method of its abstract
     * parent, a true deleting of objects will not be made.
     *
     */
    public void undo() {
        // Undo follows the reverse order of redo: sub-commands first, then users, then the delete
        // command, then the created data.
        _cmds.undo();

        // Back to previous logicals.
        // When not inter-document, move users of the new logicals
        // to the original ones.
        if (getDataClipboard() != null) {
            moveLogUsersToNewLogicals(getDataClipboard(),false);
        }

        if (_cmdDelete != null) {
        	_cmdDelete.redo();
        }
        _copyHelper.undoCreateData();
    }

    /**
     * This will redo the <code>undo</code> method of this command.
     * But like the real <code>redo</code> method of its abstract
     * parent, a true undeleting of objects will not be made.
     *
     */
    public void redo() {
        // Redo rebuilds the data first so the moves and the sub-commands below find the logicals
        // they refer to.
        _copyHelper.redoCreateData();
        if (_cmdDelete != null) {
        	_cmdDelete.undo();
        }

        // Back to new logicals.
        // When not inter-document, move users of the original logicals
        // to the new one.
        if (getDataClipboard() != null) {
            moveLogUsersToNewLogicals(getDataClipboard(),true);
        }

        _cmds.redo();
    }

    protected CmdClipboardPasteInterDocHelper createCmdClipboardPasteInterDocHelper() {
        return new CmdClipboardPasteInterDocHelper();
    }

    public void setUsedExistingLogWhenConflictsName(final boolean force) {
        _renamerHelper.setUsedExistingLogWhenConflictsName(force);
        _copyHelper.setUsedExistingLogWhenConflictsName(force);
    }

    /**
     * An exception can occur during a rename operation
     * if the renamer return an invalid name.
     * This is the case during the renaming of a zoom for exemple.
     * Activate this flag to set the name to "" in this case.
     * @param forceDataRenameable
     */
    public void setForceDataRenameable(final boolean forceDataRenameable) {
        _renamerHelper.setForceDataRenameable(forceDataRenameable);
    }

    public void setChangeNameInDesc(final boolean force) {
        _renamerHelper.setChangeNameInDesc(force);
    }

    /**
     * If the copy/paste is executed by reading the clipboard,
     * we do not want the dataManager to re compute the datas
     * @param evaluateData
     */
    public void setEvaluateData(final boolean evaluateData) {
        _copyHelper.setEvaluateData(evaluateData);
    }

    protected CmdClipboardPasteRenamerHelper createCmdClipboardPasteRenamerHelper() {
        return new CmdClipboardPasteRenamerHelper();
    }

    public void setActivatePasteAndRenum(final boolean pasteAndRenum) {
        _renamerHelper.setActivatePasteAndRenum(pasteAndRenum);
    }

    public void setAutoRenumAndRename(final boolean autoRenum) {
        _renamerHelper.setAutoRenumAndRename(autoRenum);
    }

    public void setRenamers(final Map<Integer,LogicalRenamer> mapDatatypeRenamer) {
        _renamerHelper.setRenamers(mapDatatypeRenamer);
    }

    public Map<Logical,String> getNewNames() {
        return  _renamerHelper.getNewNames();
    }

    protected void addLogicalToMap(final Logical originLog,final Logical newLogical) {
        _switchMapLogSrcDst.put(originLog,newLogical);
        _switchMapLogDstSrc.put(newLogical,originLog);
    }

    /**
     * Hook called before the logicals are created.
     */
    public void startCreateLogicals() {
    }

    /**
     * Clones the logical into the destination document,
     * unless it is already connected.
     * @param originLog the copied logical.
     */
    public void startCreateLogical(final Logical originLog) {
        // A logical already connected in the destination is not cloned; its existing counterpart
        // is used instead.
        if (_copyHelper.isConnectedLog(originLog) ) { // connected
            return;
        }
        Logical clone = originLog.clone();
        clone.setDoc(_dstDoc);
        addLogicalToMap(originLog,clone);
    }

    public void endCreateLogical(final Logical originLog) {
    }

    public void endCreateLogicals() {
    }

    public void startCreateTools() {
        _switchMapToolSrcDst = new HashMap<ToolGraph,ToolGraph>();
        InfoSelect iSelect = getDataClipboard();
        if ((iSelect == null || iSelect.size() == 0)) {
            return; /* no data */
        }
        InfoPage iPg =  iSelect.get(0); // the root page
        // The first page of the selection is the root page and is always mapped to the current
        // page, whatever page it was copied from.
        iPg._son = _page; // always paste on the current page
    }

    private void startCreatePage(final InfoSelect iSelect,final InfoPage iPg) {
        // A page that already has a target, such as the root page, is not created again.
        if (iPg == null || iPg._son != null) {
            return;
        }
        boolean flatPaste = _copyInterDocHelper.isFlatPaste();
        // In flat paste, a page whose manager type and page type match the current page is merged
        // into it instead of getting a new group.
        if (flatPaste && iPg._pge.getMngType()==_page.getMngType() && iPg._pge.getPageType() == _page.getPageType()) {
            iPg._son = _page;
        } else {
            // Cet objet ne posede pas le logical correspondant : c'est
            // une page.
            final Group newGrp = new Group(_dstDoc);
            newGrp.copyPgInfo(iPg._pge);
            // The group name is made unique on the current page, so repeated pastes do not clash.
            newGrp.setName(_page.findAvailableGroupName(newGrp.getName()));
            newGrp.setParentPage(_page);
            CentralizedMode modes = _dstDoc.getAppl().getModes();
            ToolsMode createMode = modes.getCreateMode(iPg._pge.getMngType(),iPg._pge.getPageType());

            ToolGroup newToolGroup = (ToolGroup)createMode.getTool("Group");
            newToolGroup = newToolGroup.cloneWithoutGroup();
            newToolGroup.setGroup(newGrp);
            newToolGroup.setCoord(_page.findAvailablePlace());
            newGrp.setToolGroup(newToolGroup);

            _copyHelper.prepareGrf(newToolGroup,_page);
            addGrfToPge(newToolGroup,_page,_page.size());
            newToolGroup.updateRessources(null);
            iPg._son = newGrp;
        }
    }


    public void startCreateTool(final InfoSelect iSelect,final InfoPage iPg,final InfoGraph iGrf) {
        // For a connected logical the existing graphic of its destination logical is reused and no
        // tool is created.
        if (_copyHelper.isConnectedLog(iGrf._log)) { // connected
            Logical logDst = _switchMapLogSrcDst.get(iGrf._log);
            iGrf._son = _dstDoc.getMediator().getGraph(logDst);
            return;
        }
        if (_srcDoc != _dstDoc) {
            startCreatePage(iSelect,iPg);
        }
        // Without page info the tool goes on the current page.
        Page dstPage = (iPg==null)?_page:iPg._son;

        if (!(iGrf._grf instanceof ToolGroup)) {
            iGrf._son = (ToolGraph)iGrf._grf.clone();
        } else {
            ToolGroup originToolGroup = (ToolGroup)iGrf._grf;
            Group originGrp = originToolGroup.getGroup();
            Group newGrp = new Group(_dstDoc);
            newGrp.copyPgInfo(originGrp);
            newGrp.setParentPage(dstPage);
            ToolGroup newToolGroup = originToolGroup.cloneWithoutGroup();
            newToolGroup.setGroup(newGrp);
            newGrp.setToolGroup(newToolGroup);

            iGrf._son = newToolGroup;
            // The new group becomes the target for the selection's page of the original group, so
            // graphics inside it are pasted into the copy.
            InfoPage iPage = iSelect.getInfoPage(originGrp);
            if (iPage != null) {
                iPage._son = newGrp;
            }
        }
        _copyHelper.prepareGrf(iGrf._son,dstPage);
        _switchMapToolSrcDst.put(iGrf._grf,iGrf._son);
    }

    public void endCreateTool(final InfoSelect iSelect,final InfoPage iPg,final InfoGraph iGrf) {
    }

    public void endCreateTools() {
    }

    public void startConnectLogicals() {
    }


    /**
     * @param originLog {@link Logical}.
     */
    public void startConnectLogical(final Logical originLog) {
        final Logical newLog = _switchMapLogSrcDst.get(originLog);
        if (_copyHelper.isConnectedLog(originLog)) {
            return;
        }
        _renamerHelper.renameAndRenum(originLog, newLog);

        if (newLog instanceof LogLink) {
            // New style for logLink
            LogLink originLogLink = (LogLink)originLog;
            LogNode originNodeSrc = originLogLink.getSrc();
            LogNode originNodeDst = originLogLink.getDest();
            LogLink newLogLink = (LogLink)newLog;
            LogNode newNodeSrc = (LogNode)_switchMapLogSrcDst.get(originNodeSrc);
            LogNode newNodeDst = (LogNode)_switchMapLogSrcDst.get(originNodeDst);
            // An end node that was not copied keeps pointing at the original node, so a link can
            // join a pasted node to an existing one.
            if (newNodeSrc == null) {
                newNodeSrc = originNodeSrc;
            }
            if (newNodeDst == null) {
                newNodeDst = originNodeDst;
            }
            newLogLink.setConnect(newNodeSrc,newNodeDst);
            newLogLink.attach();
        } else if (newLog instanceof LogNodeReport) {
            LogNodeReport originLogRep = (LogNodeReport)originLog;
            LogBlocRef originLogRef = originLogRep.getRef();
            LogNodeReport newLogRep = (LogNodeReport)newLog;
            LogBlocRef newLogRef = (LogBlocRef)_switchMapLogSrcDst.get(originLogRef);
            // A report whose reference was not copied keeps the original reference.
            if (newLogRef == null) {
                newLogRef = originLogRef;
            }
            newLogRep.setConnect(newLogRef);
        }
    }

    public void endConnectLogical(final Logical originLog) {
    }

    public void endConnectLogicals() {
    	InfoSelect iSelect = getDataClipboard();
        /* replace all old logicals for some descImg of properties */
        _renamerHelper.replaceAllLogicalPropDesc(_switchMapLogSrcDst);

        /* fixe the protection and the parent of all new logicals */
        fixNewLogsParent(_switchMapLogDstSrc.keySet(),false);

        _copyHelper.dataConnection(iSelect);
        if (_srcDoc != _dstDoc) {
        	_copyInterDocHelper.imageConnections(iSelect);
            _copyInterDocHelper.curveConnections(iSelect);
        }
    }


    /*
     * Connection structurel des tools
     * connections entre tools et logical
     */
    public void startConnectTools() {
    }
    /**
     * Connects a tool.
     * To be called after all the tools have been created and attached.
     * use if condition on GraphType or class for macro commands.
     */
    public void startConnectTool(final InfoSelect iSelect,final InfoPage iPg,final InfoGraph iGrf) {
        Page pageDst = (iPg==null)?_page:iPg._son;
        if (iGrf._son instanceof ToolLink) {
            ToolLink originToolLink = (ToolLink)iGrf._grf;
            ToolNode originNodeSrc = originToolLink.getSource();
            ToolNode originNodeDst = originToolLink.getDestination();
            ToolLink newToolLink = (ToolLink)iGrf._son;
            ToolNode newNodeSrc = (ToolNode)_switchMapToolSrcDst.get(originNodeSrc);
            ToolNode newNodeDst = (ToolNode)_switchMapToolSrcDst.get(originNodeDst);
            newToolLink.setConnectAndAttach(newNodeSrc,newNodeDst,false);
        } else if (iGrf._son instanceof NodeReport) {
            NodeObservable originObs = iGrf._obs;
            NodeReport newReport = (NodeReport)iGrf._son;
            NodeObservable newObs = (NodeObservable)_switchMapToolSrcDst.get(originObs);
            // The observed node was not copied; the report may then keep the original node only
            // inside the same document, and only when allowed or when the root pages match,
            // otherwise it observes nothing.
            if (newObs == null) {
                // On copie avec le report sur une autre page locale
                Page pageSrc = (iPg==null)?_page:iPg._pge;
                if (_srcDoc == _dstDoc && (_allowReportsOnOTherRootPage || pageSrc.getRootPage()==_page.getRootPage())) {
                    newObs = originObs;
                }
            }
            newReport.setObserved(newObs);
        } else if (iGrf._son instanceof ToolGroup) {
            ToolGroup newToolGroup = (ToolGroup)iGrf._son;
            _renamerHelper.renamePageAndGroup(_page, pageDst, newToolGroup.getGroup(),_switchMapToolSrcDst);
        } else if (iGrf._son instanceof ToolGlue) {
            ToolGlue originToolGlue = (ToolGlue)iGrf._grf;
            ToolGlue newToolGlue = (ToolGlue)iGrf._son;
            final List<ToolGraph> tgs = originToolGlue.getGluedList();
            final List<ToolGraph> newTgs = new ArrayList<ToolGraph>();
            // Glued tools that were not copied are dropped, so the new glue holds only pasted
            // tools.
            if (tgs != null) {
                for(final ToolGraph tg:tgs) {
                    ToolGraph newTool = _switchMapToolSrcDst.get(tg);
                    if (newTool != null) {
                        newTgs.add(newTool);
                    }
                }
            }
            newToolGlue.setGluedList(newTgs,false);
            newToolGlue.attachGraphs();
            newToolGlue.computePosition(0);
        }
    }

    public void endConnectTool(final InfoSelect iSelect,final InfoPage iPg,final InfoGraph iGrf) {
        ToolGraph newTool = iGrf._son;

        // Logicals that were already connected keep their existing graphic and are not attached
        // again.
        if (iGrf._log != null && ! _copyHelper.isConnectedLog(iGrf._log)) {
            Logical newLog = _switchMapLogSrcDst.get(iGrf._log);
            _dstDoc.getMediator().addLogical(newTool,newLog); // this instruction will update also the graphical view of the logical and the definition of the property.
        }
    }

    public void endConnectTools() {
        final InfoSelect iSelect = getDataClipboard();
        if ((iSelect == null || iSelect.size() == 0)) {
            return; /* no data */
        }
        InfoPage iRootPage =  iSelect.get(0); // the root page
        Page rootPage = iRootPage._son;
        assert rootPage == _page;

        Iterator it;
        for (InfoPage iPage:iSelect._pages) {
            if (iPage._son == null) {
                continue;
            }
            // Insert indexes are computed per page before inserting, so pasted graphics keep their
            // original relative order.
            Map<InfoGraph,Integer> insertIdxOrder = _copyHelper.computeInsertIdxOrderVSimple(iPage);
            for (it = iPage.iterator();it.hasNext();) {
                InfoGraph iGrf = (InfoGraph)it.next();
                if (! iGrf.copy()) {
                    continue;
                }
                // Controle si la copy a deja eu lieu pour ce logical ou non.
                // (Ce cas se produit par exemple pour les LogReport, qui
                // peuvent apparaitre plusiers fois).
                Logical log = iGrf._log;
                // The same logical can appear more than once, for example for reports, and is
                // inserted only once.
                if (! _copyHelper.isConnectedLog(log)) {
                    // Group can not be paste on themself !
                    // In this case, parent is newgroup, one of its varieties.
                    Page grfPage = iGrf._son.getParentPage();
                    int insertIdx = insertIdxOrder.get(iGrf);
                    addGrfToPge(iGrf._son,grfPage,insertIdx);
                }
            }
        }
        layoutGraphs(iSelect);
    }

    /**
     * Places the graphics pasted on the root page, at the paste point
     * or shifted from their origin.
     */
    protected void layoutGraphs(final InfoSelect iSelect) {
        InfoPage iRootPage =  iSelect.get(0); // the root page
        Page rootPage = iRootPage._son;
        assert rootPage == _page;

        for (InfoPage iPage:iSelect._pages) {
            if (iPage._son != rootPage) {
                continue;
            }
            if (_pastePoint != null) {
                _copyHelper.layoutGraphs(iSelect, iPage,_pastePoint);
            } else {
                // Each paste in the same document is shifted further: with a counter of 3 the
                // offset is 96 pixels on both axes.
                int delta = DELTA*iSelect.getDocCpt(_dstDoc)._cpt;
                _copyHelper.layoutGraphs(iSelect, iPage,delta,delta);
            }
        }
    }

    /** the paste point of the selection, by default this attribute is null and the origin point of the selection is used */
    private Point2D _pastePoint;

    /** the point where to past the selection at least the point of the upper left region of selection,
     * @param pastePoint the point where the nodes of the selection are paste.
     */
    public void setPastePoint(final Point2D pastePoint) {
        _pastePoint = pastePoint;
    }

    /**
     * If the protected flag is set, we must set it to the logicals,
     * and update the parents.
     * @param newLogs
     * @param attach
     */
    private void fixNewLogsParent(final Collection<Logical> newLogs,final boolean attach) {
        final FormatLogCompilerFixParent lfc = new FormatLogCompilerFixParent(attach);
        for (Iterator<Logical> i=newLogs.iterator();i.hasNext();) {
            final Logical log = i.next();
            lfc.setParent(log);
            // Found all logical childrens of the computed logicals.
            log.compilFormat(lfc);
        }
    }

    /**
     * add a ToolGraph to Page.
     * @param grf
     * @param pge
     * @param index
     */
    private void addGrfToPge(final ToolGraph grf,final Page pge,final int index) {
        assert grf != null;
        // The flag lets the delete command find the graphics created by this paste.
        grf.setFlag(_flagForDelete);
        pge.insert(index,grf);
        _dstDoc.getGraphicManager().setSelected(grf,true);
    }

    public Map<Logical,Logical> getSwitchMapLogSrcDst() {
        return _switchMapLogSrcDst;
    }

    public Map<Logical,Logical> getSwitchMapLogDstSrc() {
        return _switchMapLogDstSrc;
    }

    /**
     * To verify complex LogicalDesc.
     */
    public class LogVerifier implements FormatLogsCompiler {
        private final GRIFMessages _msgs = new GRIFMessages();

        public GRIFMessages getMessages() {
            return _msgs;
        }

        public boolean action(final FormatLogicals lf) {
            // Reports whether the format of the visited logical is correct, gathering problems
            // into the messages.
            return FormatLogicals.isCorrect(lf.getParent(),_msgs,null,lf,null,false,true);
        }
    }
}
