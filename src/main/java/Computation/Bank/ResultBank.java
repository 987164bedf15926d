/*
 * Root of the result tree. It holds case analyses and directories as children, stores which case
 * is displayed, and tells registered BankListenner objects whenever a node is added or removed or
 * the displayed case changes. Cases are addressed in two ways: by XML paths of child indices such
 * as "/1/0", which fromXMLPath resolves, and by name paths used by scripts and getNodeFromPath.
 * Default cases for each engine are remembered as child indices in _defaultPath. BankUser objects
 * registered while reading are called back later through notifyUsers. New case names go through a
 * dialog loop that checks them against a pattern and against existing case names.
 */
package Computation.Bank;

import Computation.Case.CaseAnalysis;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Res.ResCvt;

import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.NameGenerator;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

public class ResultBank extends ResultBankDir {

	/**
	 * copy rebuilds the child list from cloned children reparented to the new root, and copies
	 * only type, name and children. The clone therefore starts with no listeners, no default map
	 * and a displayed path of "/0".
	 */
	@Override
	public BankNode clone() {
		ResultBank clone=new ResultBank();
		clone.copy(this);
		return clone;
	}

	@Override
	public void writeExternalXML(IndentWriter out,boolean writeDefault) throws IOException {
		// Only the displayed-case path is written as an attribute; each child writes its own
		// element one indent level deeper.
		out.write("<bank displayed=\"");out.append(String.valueOf(_displayedCase));out.write("\">\n");
		out.addIndent(1);
		for (BankNode ca:_children) {
			ca.writeExternalXML(out,writeDefault);
			out.append("\n");
		}
		out.addIndent(-1);
		out.write("</bank>\n");
	}
	@Override
	public void readExternalXML(Map attribMap,XMLHelperReader helper) {
		String displayedPath=(String)attribMap.get("displayed");
		if (displayedPath!=null) {
			// A legacy "/default" value is stored as "/0", the first root child.
			setCaseToDisplay(normalize(displayedPath));
			addUser(displayedPath,helper.getDoc().getDocOptions());
		}
	}

	@Override
	public void clearResults() {
		// Passes false, so clearFiles is never called on the cases.
		clearResults(false);
	}
	public void clearResults(boolean trashEverything) {
		// All cases at any depth are gathered first, so listeners get one remove event per case,
		// with a null parent, before the tree is emptied.
		Collection<CaseAnalysis> cases=new ArrayList<CaseAnalysis>();
		for (BankNode ca : _children) {
			ca.fillAllCA_Rec(cases);
		}
		for (CaseAnalysis caseAnalysis : cases) {
			fireRemoveBankNode(caseAnalysis,null);
			if(trashEverything) {
				caseAnalysis.clearFiles();
			}
		}
		// _defaultPath is left as it is; its lookups check each stored index against the current
		// child count.
		for (BankNode ca : _children) {
			ca.clearResults();
		}
		_children.clear();
	}
	
	/**
	 * Appends ca as the last child of newParent. It is detached from its old parent only when that
	 * parent is a different node, and listeners are told after the move.
	 */
	public void addCase(CaseAnalysis ca,BankNode newParent) {
		assert newParent!=null;
		BankNode oldParent=ca.getParent(); 
		if (oldParent!=null && newParent!=oldParent) {
			oldParent.removeChild(oldParent.getIndex(ca));
		}
		ca.setParent(newParent);
		newParent.addChild(ca,newParent.getChildCount());
		this.fireAddBankNode(ca, newParent);		
	}
	public void removeCase(CaseAnalysis ca,BankNode oldParent) {
		oldParent.removeChild(oldParent.getIndex(ca));
		this.fireRemoveBankNode(ca, oldParent);		
	}
	/**
	 * The rule that only a case may sit at index 0 keeps getDefaultCaseAnalysis's cast of child 0
	 * valid; with assertions disabled the check does not run.
	 */
	@Override
	public void addChild(BankNode son,int idx) {
		// seul un cas d'analyse (type 3) peut être placé à l'indice 0
		assert idx!=0 || son.getObjectType()==3;
		super.addChild(son,idx);
	}

	
	/**
	 * Maps an engine ID to the child index of its default case at the time it was added; adding
	 * again with the same ID replaces the index.
	 */
	Map<String,Integer> _defaultPath=new HashMap<String, Integer>();
	/**
	 * The index is read before addCase appends, so it equals the new child's position: with 2
	 * children, the case lands at index 2 and 2 is stored.
	 */
	public void addDefautCaseAnalysis(CaseAnalysis ca,String engineID) {
		// l'indice du cas ajouté est mémorisé pour ce moteur
		int idx=getChildCount();
		addCase(ca,this);
		_defaultPath.put(engineID,idx);
	}
	/**
	 * Null on an empty bank; otherwise the first root child, which addChild's assertion expects to
	 * be a case.
	 */
	public CaseAnalysis getDefaultCaseAnalysis() {
		if (getChildCount()==0) {
			return null;
		}
		return (CaseAnalysis)_children.get(0);
	}
	/**
	 * Null when the engine has no entry or its stored index is past the current child count.
	 */
	public CaseAnalysis getDefaultCaseAnalysis(String engineID) {
		Integer idx=_defaultPath.get(engineID);
		if (idx==null || idx>=_children.size()) {
			return null;
		}

		return (CaseAnalysis)_children.get(idx);
	}
	/**
	 * True when ca is, by identity, the child at any stored default index; indices beyond the
	 * child count are skipped.
	 */
	public boolean isDefault(BankNode ca) {
		Collection<Integer> paths=_defaultPath.values();
		for (Integer idx : paths) {
			if (idx<_children.size()) {
				if (ca==_children.get(idx)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * XML path of child indices; "/0" designates the first root child.
	 */
	private String _displayedCase="/0";
	public void setCaseToDisplay(String xmlPath) {
		_displayedCase=xmlPath;
	}
	/**
	 * The old case is resolved before the path is overwritten, so listeners receive both the old
	 * and the new case; the old one may be null.
	 */
	public void setCaseToDisplay(CaseAnalysis ca) {
		CaseAnalysis oldDisplayedCa=fromXMLPath(_displayedCase);
		_displayedCase=toXMLPath(ca);
		fireChangeDisplayedCase(oldDisplayedCa,ca);
	}
	/**
	 * Falls back to the first root child when the stored path no longer leads to a case, so the
	 * result is null only on an empty bank.
	 */
	public CaseAnalysis getDisplayedCase() {
		CaseAnalysis ca=fromXMLPath(_displayedCase);
		if (ca==null) {
			return getDefaultCaseAnalysis();
		}
		return ca;
	}

	/**
	 * Unlike getDisplayedCase there is no fallback: false whenever the path does not resolve to a
	 * case.
	 */
	public boolean isDisplayedCaseDefined() {
		return fromXMLPath(_displayedCase)!=null; 
	}

	/**
	 * retourne le répertoire contenant des cas gelés. Il est créé s'il n'existe pas.
	 */
	public static final String FROZEN_DIR_CODE_NAME="frozen"; 
	/**
	 * Only root children are searched. When none has type 2, a directory named
	 * FROZEN_DIR_CODE_NAME is created, appended as the last root child and announced to listeners.
	 */
	public ResultBankDir getDefaultFrozenCurvesDir() {

		for(BankNode obj:_children) {
			// type 2 : répertoire des cas gelés
			if (obj.getObjectType()==2) {
				return (ResultBankDir)obj;	
			}
		}
		ResultBankDir dir=new ResultBankDir();
		dir.setParent(this);
		dir.setType(2);
		dir.setName(FROZEN_DIR_CODE_NAME);
		addChild(dir,getChildCount());
		this.fireAddBankNode(dir, this);
		return dir;
	}

		
	/**
	 * retourne le noeud correspondant au path
	 */
	public BankNode getNodeFromPath(String path) {
		// A null path gives the bank itself. Otherwise segments are split on PATH_SEPARATOR and
		// matched by exact name through getNode, and every segment but the last must name a
		// directory: "frozen\calc" finds child "frozen", then its child "calc".
		if (path==null) {
			return this;
		}
		String[] nodes=path.split(Pattern.quote(PATH_SEPARATOR));
		ResultBankDir dir=this;
		for(int i=0;i<nodes.length;i++) {
			BankNode node=dir.getNode(nodes[i]);
			if (node==null) {
				return null;
			}
			if (i+1==nodes.length) {
				return node;
			}
			if (!(node instanceof ResultBankDir)) {
				return null;
			}
			dir=(ResultBankDir) node; 
		}
		// Reached only when splitting yields no segments, as for a path made only of separators.
		return this;
	}
	
	/**
	 * retourne le chemin du noeud d'analyse
	 */
	public static BankNode[] getCAPath(BankNode node) {
		// Climbs parent links to a node with no parent, then reverses, so index 0 is the topmost
		// ancestor and the last element is the node itself.
		List<BankNode> path=new ArrayList<BankNode>();
		BankNode parent=node;
		while (parent!=null) {
			path.add(parent); 
			parent=parent.getParent();
		}
		Collections.reverse(path);
		return path.toArray(new BankNode[0]);
	}
	/**
	 * retourne si le CaseAnalysis est rattaché à la ResultBank (par les noeuds de l'arbre)
	 * @see ResultBankDir
	 * @see BankNode
	 */
	public boolean isInBank(BankNode node) {
		// Each link is checked from both sides: the parent must still list the node among its
		// children. A chain that ends at a null parent before reaching this bank gives false.
		if (node==this) {
			return true;
		}
		BankNode parent=node.getParent(); 
		if (parent==null) {
			return false;
		}
		if (parent.getIndex(node)<0) {
			return false;
		}
		return this.isInBank(parent);
	}
	
	
	/**
	 * conversion d'un case Analysis en son équivalent xml.
	 */
	public String toXMLPath(CaseAnalysis ca) {
		// Each step records the index of the next node within its predecessor. A case that is
		// child 0 of a directory at root index 1 gives "/1/0". The path starts at the topmost
		// ancestor, so it is relative to this bank only when the case is attached to it.
		BankNode[] path=getCAPath(ca);
		StringBuffer sb=new StringBuffer();
		for(int i=1;i<path.length;i++) {
			sb.append("/");
			sb.append(path[i-1].getIndex(path[i]));
		}
		return sb.toString();
	}

	/**
	 * conversion d'un chemin xml en CaseAnalysis
	 */
	public static final String BANK_CODE_NAME="bank"; 
	/**
	 * Walks child indices down from this bank. The result is null unless the final node is a case,
	 * and any exception, such as a non-numeric token, is logged and gives null.
	 */
	public CaseAnalysis fromXMLPath(String xmlPath) {
		if(xmlPath.equals("/default")) {
			// rétro compatibilité
			return getDefaultCaseAnalysis();
		}
		StringTokenizer st=new StringTokenizer(xmlPath,"/");
		BankNode parent=this;
		try {
			while(st.hasMoreTokens()) {
				int idx= Integer.valueOf(st.nextToken());
				if (idx<0) {
					Loggeur.log(Loggeur.WARNING,"ResultBank : invalid xml path : "+xmlPath);	
					return null;
				}
				// An out-of-range index is skipped and the walk stays where it is. On a bank with
				// 2 children, "/5" ends on the bank and gives null, while "/0/9" gives root child
				// 0 if that child is a case.
				if (idx<parent.getChildCount()) { // -- on ne plante pas sur le chemin, seul le noeud sera perdu
					parent=parent.getChildAt(idx);
				}
			}
			if (parent instanceof CaseAnalysis) {
				return (CaseAnalysis)parent;	
			}
			return null;
		}
		catch(Exception e) {
			Loggeur.log(e);
			return null;
		}
	}
		
	/**
	 * récupère un cas à partir de son chemin passé en paramètre dans un script.
	 * le chemin n'est pas sensible aux majuscules / minuscules
	 */
	public CaseAnalysis getCAFromScript(String userPath) {
		// Names are compared in lowercase, and a segment matching no child is skipped, so the walk
		// continues from the same node. "Batch1/Calc" reaches a case named calc inside directory
		// batch1. Any exception is logged at FINEST and gives null.
		if("/default".equals(userPath)) {
			// rétro compatibilité
			return getDefaultCaseAnalysis();
		}
		BankNode parent=this;
		StringTokenizer st=new StringTokenizer(userPath,"/");
		try {
			while(st.hasMoreTokens()) {
				String name=st.nextToken().toLowerCase();
				for(int i=0;i<parent.getChildCount();i++) {
					BankNode child=parent.getChildAt(i);
					if (child.getName().toLowerCase().equals(name)) {
						parent=child;
						break;
					}
				}
			}
			if (parent instanceof CaseAnalysis) {
				return (CaseAnalysis)parent;	
			}
			return null;
		}
		catch(Exception e) {
			Loggeur.log(Loggeur.FINEST, e.getMessage());
			return null;			
		}

	}
		
	/**
	 * The list is synchronized, and each fire method holds its lock while iterating, so adds and
	 * removes from other threads wait until a notification ends.
	 */
	private List<BankListenner> _listenners=Collections.synchronizedList(new ArrayList<BankListenner>());
	
	/**
	 * A listener already present, by equals, is not added again; the attempt is logged at FINE.
	 */
	public void addListenner(BankListenner bl) {
		if(! _listenners.contains(bl)) {
			_listenners.add(bl);
		}
		else {
			Loggeur.log(Loggeur.FINE, "ResultBank : double addListener()");
		}
			
	}
	
	public void removeListenner(BankListenner bl) {
		_listenners.remove(bl);		
	}
	
	/**
	 * Listeners are called in registration order on the caller's thread.
	 */
	public void fireChangeBankNode(BankNode node) {
		synchronized(_listenners) {
			for(BankListenner listener : _listenners) {
				listener.changeBankNode(node);
			}
		}
	}
	public void fireRemoveBankNode(BankNode node,BankNode parent) {
		synchronized(_listenners) {
			for(BankListenner listener : _listenners) {
				listener.removeBankNode(node,parent);
			}
		}
	}
	public void fireAddBankNode(BankNode node,BankNode parent) {
		synchronized(_listenners) {
			for(BankListenner listener : _listenners) {
				listener.addBankNode(node,parent);
			}
		}
	}
	
	public void fireChangeDisplayedCase(CaseAnalysis oldDisplayable,CaseAnalysis newDisplayable) {
		synchronized(_listenners) {
			for(BankListenner listener : _listenners) {
				listener.changeDefaultDisplayedCase(oldDisplayable,newDisplayable);
			}
		}		
	}
	
	
	
	
	/**
	 * Maps a normalized case path to the users registered for it, each listed once per path.
	 */
	private Map<String,List<BankUser>> _docOpenningUsers=new HashMap<String,List<BankUser>>();
	
	public void addUser(String capath,BankUser bl) {
		capath=normalize(capath);
		List<BankUser> users=_docOpenningUsers.get(capath);
		if (users==null) {
			users=new ArrayList<BankUser>();
			_docOpenningUsers.put(capath,users);
		}
		if(! users.contains(bl)) {
			users.add(bl);
		}
	}

	/**
	 * A set merges users from every path, so a user registered under several paths is called once;
	 * the call order follows the HashSet, not registration.
	 */
	public void notifyUsers(Document doc,GRIFMessages msgs) {
		Set<BankUser> users=new HashSet<BankUser>();
		Collection<List<BankUser>> usersLst=_docOpenningUsers.values();
		for (List<BankUser> userLst : usersLst) {
			users.addAll(userLst);
		}
		for(BankUser user : users) {
			user.initialiseCaseAfterOpenning(doc, msgs);
		}
		
	}	
	/**
	 * The path is normalized as in addUser, so "/default" and "/0" are the same key.
	 */
	public boolean hasUser(String capath) {
		capath=normalize(capath);
		List<BankUser> users=_docOpenningUsers.get(capath);
		return users!=null && ! users.isEmpty();
	}
	
	/**
	 * Maps the legacy "/default" alias to "/0"; any other value is returned unchanged.
	 */
	private String normalize(String capath) {
		if ("/default".equals(capath)) {
			return "/0";
		}
		return capath;
	}

	//------ show
	@Override
	public int getObjectType() {
		// Type 4 marks the bank root. Directories use 1 for batch and 2 for frozen cases, and 3 is
		// a case analysis.
		return 4;
	}
	
	@Override
	public Icon getDisplayedIcon() {
		return null;
	}

	@Override
	public String getDisplayedName() {
		return ResCvt.getString("DLG_RESULT_BANK_ROOT_TITLE");
	}

	@Override
	public void setName(String name) {
		// The root name is fixed to BANK_CODE_NAME. Renaming is blocked by an assertion only, and
		// does nothing when assertions are disabled.
		assert(false);
	}
	@Override
	public String getName() {
		return BANK_CODE_NAME;
	}
	@Override
	public String getToolTip(MouseEvent e) {
		return getDisplayedName(); 
	}	
	@Override
	public String getPath() {
		// A null path lets ResultBankDir.getPath leave the root out, so a root child's path is its
		// bare name.
		return null; 
	}
	@Override
	public boolean isLeaf() {
		// Always reported as a branch, even when empty, unlike ResultBankDir.
		return false; 
	}
	
	/**
	 * A name starts with a letter, digit, underscore or hyphen and may go on with those plus =,
	 * comma, semicolon and dot: "calc_1.v2" matches, ".calc" and "a b" do not.
	 */
	private static Pattern __bankPattern=Pattern.compile("[A-Za-z0-9_\\-][A-Za-z0-9_=,;\\.\\-]*");
	/**
	 * Uniqueness is checked with getCaseAnalysis, which searches case names at every depth;
	 * directory names are not considered.
	 */
	private NameGenerator _bankNameGenerator=new NameGenerator() {
		@Override
		public Object findByName(String newName) {
			return ResultBank.this.getCaseAnalysis(newName);
		}
		@Override
		public boolean isCorrect(String name) {
			Matcher matcher=__bankPattern.matcher(name);
			return matcher.matches();
		}					
	};
	public NameGenerator getBankNameGenerator() {
		return _bankNameGenerator;
	}
	
	/**
	 * Seeds the dialog with a name the generator derives from the existing node's name, or from
	 * "computation_1" when there is none.
	 */
	public static String generateNewName(ResultBank bank, BankNode existingCA ) {
		String name=(existingCA==null)? "computation_1":existingCA.getName();
		NameGenerator gen=bank.getBankNameGenerator();
		name=gen.getNewName(name);
		return chooseNewName(bank,name);
	}
	
	/**
	 * Loops until the user cancels, which returns null, or enters a name that matches the pattern
	 * and no case already uses. Each rejection shows an error and reopens the dialog with the
	 * rejected text.
	 */
	public static String chooseNewName(ResultBank bank, String oldName) {
		NameGenerator gen=bank.getBankNameGenerator();	
		java.awt.Component  parent = Appl.getAppl().getCurrentModal();
		String name=oldName;
		while (true) {
			name=CvtOptionPane.showInputDialog(parent,ResCvt.getString("DLG_COMPUTE_CHOOSE_NAME"),name);
			if (name==null) {
				return null;
			}
			if ( ! gen.isCorrect(name)) {
				CvtOptionPane.showErrorDialog(parent,ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
				continue;
			}
			if (gen.findByName(name)==null) {
				return name;
			}
			CvtOptionPane.showErrorDialog(parent,ResCvt.getString("VERIFY_COMPUTE_NAME_ALREADY_EXISTS"));
		}
	}

	public enum BankVisitResult {
		CONTINUE(),TERMINATE(),SKIP_SUBTREE();
	}
	
	public interface BankTreeVisitor  {
		/**
		 * @return 
		 * 	- CONTINUE : la méthode continue
		 * 	- TERMINATE : la méthode s'arrete immédiatement
		 *  - SKIP_SUBTREE : l'analyse des noeuds enfants sera ignorée
		 * @throws IOException 
		 */		
		public BankVisitResult preVisitDirectory(ResultBankDir dir) throws IOException;
		/**
		 * @return 
		 * - CONTINUE : la méthode continue
		 * - TERMINATE : la méthode s'arrete immédiatement
		 * @throws IOException 
		 */		
		public BankVisitResult visitFile(CaseAnalysis file) throws IOException;			
		/**
		 * @return 
		 * - CONTINUE : la méthode continue
		 * - TERMINATE : la méthode s'arrete immédiatement
		 * @throws IOException 
		 */		
		public BankVisitResult postVisitDirectory(ResultBankDir dir) throws IOException;
	}
	/**
	 * Depth-first over the children of first, in child order; first itself is not visited. For a
	 * directory, CONTINUE from preVisitDirectory recurses and SKIP_SUBTREE skips its children;
	 * postVisitDirectory runs in both cases. Any TERMINATE stops the whole walk and is returned.
	 * SKIP_SUBTREE from visitFile or postVisitDirectory acts as CONTINUE. Root children [dirA[c1],
	 * c2] give pre(dirA), file(c1), post(dirA), file(c2).
	 */
	public static BankVisitResult walkBankTree(ResultBankDir first,BankTreeVisitor visitor) throws IOException {
		for(int i=0;i<first.getChildCount(); i++) {
			BankNode child=first.getChildAt(i);
			if (child instanceof ResultBankDir) {
				BankVisitResult res=visitor.preVisitDirectory((ResultBankDir)child);
				switch (res) {
				case TERMINATE:
					return BankVisitResult.TERMINATE;
				case CONTINUE:
					BankVisitResult res3=walkBankTree((ResultBankDir)child,visitor);
					switch (res3) {
					case TERMINATE:
						return BankVisitResult.TERMINATE;
					}	
					break;
				case SKIP_SUBTREE:
					break;
				}
				BankVisitResult res4=visitor.postVisitDirectory((ResultBankDir)child);
				switch (res4) {
				case TERMINATE:
					return BankVisitResult.TERMINATE;
				}	
			}
			else {
				BankVisitResult res=visitor.visitFile((CaseAnalysis)child);
				switch (res) {
				case TERMINATE:
					return BankVisitResult.TERMINATE;
				}
			}
		}
		return BankVisitResult.CONTINUE;
	}	
}
