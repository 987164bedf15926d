/*
 * Imports nodes built by a subclass into the current document as one undoable command, matching
 * each to an existing logical by Name or ID. firstdo asks the subclass for temporary nodes, then
 * doImport checks conflicts with the user, creates tool nodes for unmatched ones, copies
 * properties from each temporary node onto its document counterpart, lays out the page and lets
 * the subclass compile and complete the data. Each sub-command is run and collected in _cmds, so
 * undo and redo replay them as a whole. Duplicate IDs left after the import are renumbered on
 * request and stored in _idChanges, which undo and redo switch around _cmds.
 */
package Cvt.Import;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogCopyFromLog;
import Cvt.Cmd.CmdPageNew;
import Cvt.Cmd.CmdPageRename;
import Cvt.Cmd.CmdPageResize;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Tree.Cmd.TCmdOrganisePage;

import Util.Bean.CvtLong;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.Cursor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/**
 * Subclasses supply the temporary nodes, their tool graphs, the property copy and the compile
 * steps; the hooks prepareSwitchMap, postProcess and trash do nothing here.
 */
public abstract class CmdImportNodes extends Command {
	
	protected Component _parentComp;
	
	protected CmdArray _cmds;
	
	protected GRIFMessages _msgs = new GRIFMessages();
	
	/**
	 * Key matched against existing logicals; findConflictingNode and
	 * getNotModifiablePropertiesKeys handle only "Name" and "ID".
	 */
	protected String _propKeyConflict = "Name";
	
	protected DataManager _mng;
	
	/**
	 * Maps each temporary imported node to the document logical it ends up in, whether matched or
	 * created.
	 */
	protected Map<Logical,Logical>_tmpToDoc = new HashMap<Logical,Logical>();
	/**
	 * Logicals created by this import, as opposed to matched existing ones; membership decides
	 * which properties the copy may overwrite.
	 */
	protected HashSet<Logical> _createdLogs = new HashSet<Logical>();
	/**
	 * Nodes whose duplicated ID was renumbered, with their previous and new ID.
	 */
	private Map<LogNode,CvtLong[]> _idChanges = new HashMap<LogNode,CvtLong[]>();
	
	public CmdImportNodes(Document doc){
		super(doc);
		_mng = _doc.getLogicalManager();
		_cmds = new CmdArray(doc);
	}
	
	public void firstdo(){
		// A caller may set the owner window through setParentComp beforehand; otherwise the
		// focused window owns the dialogs.
		if( _parentComp == null )
			_parentComp = _doc.getAppl().getCurrentWindowFocusOwner();
		_doc.getAppl().setApplCursor(Cursor.WAIT_CURSOR);
		try {
			List<? extends LogNode> importedNodes = createImportedNode();
			// Returning here still runs the finally block, so trash is called and the cursor
			// reset, but the message box after the try is skipped and only errors are shown.
			if( importedNodes == null || importedNodes.isEmpty() ){
				_doc.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
				withoutEffect = true;
				if( _msgs.containsErrors() )
					GRIFMessagesBox.showMessages(_parentComp, _msgs);
				return;
			}
			doImport(importedNodes);
		} finally{
			_doc.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
			trash();
		}
		
		GRIFMessagesBox.showMessages(_parentComp, _msgs);
		_doc.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
		
	}

	private void doImport(List<? extends LogNode> importedNodes) {
		
		DataManager mng = _doc.getLogicalManager();
		
		boolean typeConclict = false; 
		boolean nameIDConclict = false; 
		// verify nodes with the same key but not the same type
		boolean cancelImport = false;
		// Only the first type mismatch is reported and it cancels the whole import; a same-type
		// Name or ID clash is confirmed once for the batch, as nameIDConclict skips later prompts.
		for( LogNode logNode : importedNodes ){
			Logical existing = findConflictingNode(logNode);
			if( existing == null )
				continue;
			if( !typeConclict && existing.getDataType() != logNode.getDataType() ){
				CvtOptionPane.showMessageDialog(_parentComp, ResCvt.msgFormat("DLG_MSG_PANEL_IMPORT_NODES_WITH_NAME_TYPE_CONFLICT_MF",
												 mng.getTypeName(logNode.getDataType()),
												 existing.getProperty("Name"),
												 mng.getTypeName(existing.getDataType())));
				typeConclict = true;
				cancelImport = true;
				break;
			}
			if( nameIDConclict )
				continue;
			String errorKey = _propKeyConflict.equals("Name") ? "DLG_MSG_PANEL_IMPORT_NODES_WITH_NAME_CONFLICT_MF"
				: "DLG_MSG_PANEL_IMPORT_NODES_WITH_ID_CONFLICT_MF";
			
			int res = CvtOptionPane.showConfirmDialog(_parentComp, 
					ResCvt.msgFormat(errorKey,mng.getTypeName(logNode.getDataType())), 
					ResCvt.getString("GLOBAL_WARNING"), JOptionPane.OK_CANCEL_OPTION);	
			nameIDConclict = true;
			if( res != JOptionPane.OK_OPTION ){
				cancelImport = true;
				break;
			}
		}
		if( cancelImport ){
			// Clearing leaves nothing for later use, so the list returned by createImportedNode
			// must be modifiable.
			importedNodes.clear();
			withoutEffect = true;
			_doc.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
			return;
		}
		
		prepareSwitchMap();
			
		// Above ten nodes the user is offered a fresh page; OK_OPTION and YES_OPTION share the
		// value 0, so the Yes answer creates it.
		if( importedNodes.size() > 10 ){
			// first ask to create a new page
			int res = CvtOptionPane.showConfirmDialog(_parentComp, 
							ResCvt.msgFormat("DLG_MSG_PANEL_IMPORT_NODES_MANY_NODES_NEW_PG_MF", importedNodes.size(), mng.getTypeName(importedNodes.get(0).getDataType())), 
							ResCvt.getString("GLOBAL_WARNING"), JOptionPane.YES_NO_OPTION);
			if( res == JOptionPane.OK_OPTION ){
				// create page
				CmdPageNew cmdNewPg = new CmdPageNew(_doc);
				cmdNewPg.firstdo();
				cmdNewPg.setDefaultType(getPageType());
				_cmds.add(cmdNewPg);
				
				SimpleDateFormat sdf = 
					new SimpleDateFormat(Appl.getAppl().getLocale()==Locale.FRENCH? "dd-MM-yyyy" : "MM-dd-yyyy");
				// The page name is import- plus today's date, day first when the application
				// locale is Locale.FRENCH; a taken name leads to findAvailablePageName with a
				// trailing underscore and 2.
				String newPgName = "import-" + sdf.format(new Date());
				if (_doc.getGraphicManager().getPageIndex(newPgName) != -1 )
					newPgName = _doc.getGraphicManager().findAvailablePageName(newPgName + "_", 2);
				CmdPageRename renamePg = new CmdPageRename(_doc,cmdNewPg.getNewPage(), newPgName);
				renamePg.firstdo();
				// Making the new page current matters because destPage and the layout below both
				// read the current page.
				_doc.setCurrentPage(cmdNewPg.getNewPage());
				_cmds.add(renamePg);
			}
		}
		
		List<Logical> _toBeRecompiled = new ArrayList<Logical>();
		Page destPage = _doc.getCurrentPage();
		// create tool node to create in current page
		for( LogNode tmpLogNode : importedNodes ){
			// Matched nodes reuse the existing logical; only unmatched ones get a tool node,
			// placed at a free spot on destPage.
			Logical logInDoc = findConflictingNode(tmpLogNode);
			
			boolean logCreation = (logInDoc == null);
			if( logCreation ){
				ToolNode tg = createNewToolGraph(tmpLogNode);
				tg.setCoord(destPage.findAvailablePlace());
				CmdCreateNode create = new CmdCreateNode(_doc, tg);
				create.setCurrentPage(destPage);
				create.firstdo();
				logInDoc = create.getCreatedLog();
				
				_createdLogs.add(logInDoc);
				_cmds.add( create);
			}
			_toBeRecompiled.add(logInDoc);
			_tmpToDoc.put(tmpLogNode, logInDoc);
		}
		
		// update new / existing node
		for( LogNode tmpLogNode : importedNodes ){
			Logical logInDoc = _tmpToDoc.get(tmpLogNode);
			// Created and matched logicals get different non-modifiable keys, see
			// getNotModifiablePropertiesKeys.
			CmdImportCopyFromLog update = new CmdImportCopyFromLog(_doc, _createdLogs.contains(logInDoc));
			update.setReferenceLog(tmpLogNode);
			update.setSelected(logInDoc);
			update.setSwitchMap(_tmpToDoc);
			update.firstdo();
			_cmds.add( update);
		}
		
		Iterator<ToolGraph> tgsIt = _doc.getCurrentPage().iterator();
		// The grid is used only when no ToolNode on the current page reports isConnectedNode;
		// otherwise TCmdOrganisePage arranges the page.
		boolean onlyNotConnectedNodes = true;
		while( tgsIt.hasNext() ){
			ToolGraph toolGraph = tgsIt.next();
			if( toolGraph instanceof ToolNode && ((ToolNode)toolGraph).isConnectedNode() ){
				onlyNotConnectedNodes = false;
				break;
			}
		}
		if( destPage.size() > 0 && onlyNotConnectedNodes ){
			// lay out the nodes of the page in a grid
			int nbCol =	(int) Math.sqrt( importedNodes.size());
			double xDelta = destPage.graphAt(0).getBounds().getWidth();
			double yDelta = destPage.graphAt(0).getBounds().getHeight();			
			double x = 0, y = yDelta;
			tgsIt = _doc.getCurrentPage().iterator();
			while( tgsIt.hasNext() ){
				ToolGraph toolGraph = tgsIt.next();
				x += xDelta;
				if( x >= nbCol*xDelta ){
					x = xDelta;
					y += yDelta;
				}
				toolGraph.setCoord(x,y);
				toolGraph.updateRessources(null);
			}
			
			CmdPageResize resize = new CmdPageResize(_doc, destPage, null);
			resize.firstdo();
			_cmds.add(resize);
		} else {			
			TCmdOrganisePage organiseCmd = new TCmdOrganisePage(_doc);
			organiseCmd.firstdo();
			_cmds.add(organiseCmd);
		}
		
		// new nodes to be compiled
		Collection<? extends Logical> createdData = compileNewNodeAndCreateMissingData(_toBeRecompiled,_msgs,_cmds);
		// update created data
		updateNewData(createdData, _msgs, _cmds);

		// Checked only when the first node has an ID property; a refused renumbering undoes every
		// sub-command in _cmds.
		LogNode firstNode = importedNodes.iterator().next();
		if( firstNode.getProperty("ID") != null && !verifyIDLog(firstNode.getDataType())){
			withoutEffect = true;
			_cmds.undo();
			return ;
		}
		
		postProcess(_cmds);
		
		
	}
	
	protected void prepareSwitchMap() {
	}

	/**
	 * Type for the new page: the manager's own type when it has no sub-managers, the single
	 * sub-manager's type, or -1 when there are several.
	 */
	protected int getPageType() {
		List<DataManager> mngs = _doc.getLogicalManager().getSubManagers();
		if( mngs == null ){
			return _doc.getLogicalManager().getType();
		}
		else if( mngs.size() == 1 )
			return mngs.get(0).getType();
		return -1;
	}

	protected abstract Collection<? extends Logical> compileNewNodeAndCreateMissingData( List<Logical> logicals, GRIFMessages msgs, CmdArray cmds);
	
	protected abstract void updateNewData(Collection<? extends Logical> createdData, GRIFMessages msgs, CmdArray cmds);


	protected abstract ToolNode createNewToolGraph(LogNode logNode);

	protected void postProcess(CmdArray cmds){
	}
	
	/**
	 * Search if the logicals of the given type share the same ID, then change
	 * the duplicated IDs by unused ones.
	 * @return true if the import is kept, false if it has to be undone
	 */
	private final boolean  verifyIDLog(int dataType){
		Collection coll = getDoc().getLogicalManager().logicals(dataType);
		Set<Long> idExistant = new LinkedHashSet<Long>();
		
		Set<LogNode> nodeToBeChanged = new LinkedHashSet<LogNode>();
		// The first logical met with a given ID keeps it and later ones are collected, so the
		// collection's order decides which get renumbered.
		for (Object logObj : coll) {
			Logical log = (Logical) logObj;
			CvtLong id = (CvtLong) log.getProperty("ID");
			if(idExistant.contains(id.Long()))
				
				nodeToBeChanged.add((LogNode)log);
			else 
				idExistant.add(id.Long());
		}
		if(!nodeToBeChanged.isEmpty()){
			int result = CvtOptionPane.showConfirmDialog(
					getView()
					, ResCvt.getString("DLG_MSG_PANEL_IMPORT_NODES_ID_CONFLICT")
					, ResCvt.getString("DLG_MSG_PANEL_IMPORT_NODES_ID_CONFLICT_TITLE")
					, JOptionPane.YES_NO_CANCEL_OPTION);
			// Cancel or closing the dialog makes the caller undo the import; No keeps the
			// duplicates without renumbering or firing a change.
			if(result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION )
				return false;
			else if(result == JOptionPane.NO_OPTION)
				return true;
		}
		for (LogNode node : nodeToBeChanged) {
			// Each duplicate gets the smallest positive ID not yet used. Example: IDs {1,2,4} with
			// two duplicates yield 3, then 5.
			long longID = 1;
			while (idExistant.contains((Long)longID))
				longID++;
			
			idExistant.add(longID);
			CvtLong newId = new CvtLong(longID);
			// Old and new ID are kept because the renumbering is not one of _cmds, so undo and
			// redo must switch it themselves.
			_idChanges.put(node, new CvtLong[]{(CvtLong) node.getProperty("ID"), newId});
			node.setProperty("ID", newId);
		}
		this._mng.fireLogicalModified(dataType);
		return true;
	}

	protected abstract Object copyProperty(Logical logSrc, Object prop, Logical logDest, GRIFMessages _msgs);
	
	/**
	 * Routes the copy rules back to the enclosing command, passing its shared _msgs.
	 */
	class CmdImportCopyFromLog extends CmdLogCopyFromLog {
		private boolean _logCreation;

		public CmdImportCopyFromLog(Document doc,boolean logCreation) {
			super(doc);
			_logCreation = logCreation;
		}

		@Override
		public Set<String> getNotModifiablePropertiesKeys(Logical toBeModified,
				Logical ref) {
			return CmdImportNodes.this.getNotModifiablePropertiesKeys(_logCreation);
		}
		
		@Override
		protected Object copyProperty(Logical logSrc, Object prop, Logical logDest) {
			return CmdImportNodes.this.copyProperty(logSrc, prop, logDest,_msgs);
			
		}
		
	}
	
	public Set<String> getNotModifiablePropertiesKeys(boolean logCreation) {
		// A created logical only protects $Create; an existing one also keeps its conflict key and
		// AutoName.
		if( logCreation ){
			Set<String> notmodifiable = new TreeSet<String>();
			notmodifiable.add("$Create");
			return notmodifiable;
		}
		TreeSet<String> notModifiableKey = new TreeSet<String>();
		if( _propKeyConflict.equals("ID") )
			notModifiableKey.add("ID");
		if( _propKeyConflict.equals("Name") )
			notModifiableKey.add("Name");
		// do not modify also AutoName because not defined by the user
        // and create (which is forbidden for existing log)
		notModifiableKey.add("AutoName");
		notModifiableKey.add("$Create");
		return notModifiableKey;
	}

	public Logical findConflictingNode(LogNode logNode) {
		if( _propKeyConflict.equals("Name") )
			return _mng.findByNamespace(logNode.getDataType(), (String) logNode.getProperty("Name"));
		if( _propKeyConflict.equals("ID") )
			return _mng.findById(logNode.getDataType(), (CvtLong)logNode.getProperty("ID"));
		// Any other key is a programming error; with assertions off, null means no conflict.
		assert false;
		return null;
	}

	public void setParentComp(Component parentComp) {
		_parentComp = parentComp;
	}

	protected abstract List<? extends LogNode> createImportedNode();

	protected void trash(){
	}
	
	@Override
	public void undo() {
		// IDs are restored before undoing _cmds and reapplied after redoing them, the reverse of
		// each other.
		for (Map.Entry<LogNode,CvtLong[]> e : _idChanges.entrySet()) {
			e.getKey().setProperty("ID", e.getValue()[0]);
			_mng.fireLogicalModified(e.getKey().getDataType());
		}
		_cmds.undo();
	}
	
	@Override
	public void redo() {
		_cmds.redo();
		for (Map.Entry<LogNode,CvtLong[]> e : _idChanges.entrySet()) {
			e.getKey().setProperty("ID", e.getValue()[1]);
			_mng.fireLogicalModified(e.getKey().getDataType());
		}
	}
	
	@Override
	public boolean isUndoable() {
		return true;
	}
	
}
