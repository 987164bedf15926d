/*
 * Provides the Swing tree view over a result bank whose root is a ResultBank, and connects menu
 * and toolbar actions to document commands. createAction registers each action in _actionsMap.
 * updateAction then enables or disables them from the selection size, each node's object type and
 * canModifyModel, and fillPopup and getActionsForButtons expose them. Most handlers build a
 * command on the current Document, run it once with firstdo and push it on the document's undo
 * stack, so edits made here can be undone. Result display goes to the injected ResultDisplayer,
 * and computation goes through the EngineManager found from each case's engine ID.
 */
package Computation.Bank;

import Computation.Batch.CmdManualBatchLaunch;
import Computation.Case.CaseAnalysis;
import Computation.CmdExportBankNodeSToXL;
import Computation.CmdExportBankNodeToTableFile;
import Computation.ComputeManager;
import Computation.DefaultResultDisplayer;
import Computation.EngineManager;
import Computation.Ihm.LoadCasesBoxWaiting;
import Computation.ResultDisplayer;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Arbo.CvtTree;
import Cvt.Arbo.CvtTreeNode;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdArrayFailable;
import Cvt.Cmd.CmdCompute;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.File.FileUtility;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * The model root must be a ResultBank and every node a BankNode: getBank, the renderer and the
 * selection handlers all cast without checking.
 */
public class BankTree extends CvtTree {

	
	/**
	 * Keys into the inherited _actionsMap. createAction registers every one except
	 * ACTION_DISPLAY_SYNTHESIS and ACTION_DISPLAY_COMPARE_RESULTS, which are read only when
	 * withActionSynthesis() returns true or behind a null check in fillPopup.
	 */
	protected static final String ACTION_LOAD_ALL="ACTION_LOAD_ALL";
	protected static final String ACTION_LOAD_SELECTION="ACTION_LOAD_SELECTION";
	protected static final String ACTION_RENAME="ACTION_RENAME";
	protected static final String ACTION_DISPLAY_RESULT="ACTION_DISPLAY_RESULT";
	protected static final String ACTION_DISPLAY_SYNTHESIS="ACTION_DISPLAY_SYNTHESIS";
	protected static final String ACTION_DISPLAY_COMPARE_RESULTS="ACTION_DISPLAY_COMPARE_RESULTS";
	protected static final String ACTION_ADD_CA="ACTION_ADD_CA";
	protected static final String ACTION_DUPLICATE="ACTION_DUPLICATE";
	protected static final String ACTION_CONFIG_AND_COMPUTE="ACTION_CONFIG_AND_COMPUTE";
	protected static final String ACTION_COMPUTE="ACTION_COMPUTE";
	
	protected static final String ACTION_EXPORT_XMLSS="ACTION_EXPORT_XMLSS";
	protected static final String ACTION_EXPORT_CSV="ACTION_EXPORT_CSV";
	protected static final String ACTION_EXPORT_XLSX="ACTION_EXPORT_XLX";
	
	protected static final String ACTION_CLEAR="ACTION_CLEAR";
        protected static final String ACTION_SWITCH_DISPLAYED_CASE="ACTION_SWITCH_DISPLAYED_CASE";
    
	protected static final String ACTION_EXPORT_3D_MODEL_EXCEL="ACTION_EXPORT_3D_MODEL_EXCEL";
	protected static final String ACTION_EXPORT_3D_MODEL_CSV="ACTION_EXPORT_3D_MODEL_CSV";

	
	/**
	 * Supplies the current Document through getDoc; the main constructor asserts it is non-null.
	 */
	protected Appl _appl;
	/**
	 * Receives every result display request from displayResults, displaySynthesisResults and
	 * displayCompareResults.
	 */
	private ResultDisplayer _resultDisplayer;
	
	/**
	 * The displayer is stored as given without a check; the two-argument constructor supplies a
	 * DefaultResultDisplayer instead.
	 */
	public BankTree(BankTreeModel model, Appl appl, ResultDisplayer displayer) {
		super(model);
		assert(appl!=null);
		_appl=appl;
		_resultDisplayer=displayer;
		
	}

	public BankTree(BankTreeModel model, Appl appl) {
		this(model,appl,new DefaultResultDisplayer());
		
	}

	
	/**
	 * Returns the node from getSelectedNode as a CaseAnalysis only when its object type is 3, and
	 * null otherwise, including when nothing is selected; used by load(false) and the
	 * displayed-case switch action.
	 */
	protected CaseAnalysis getSelectedCA() {
        CvtTreeNode node = getSelectedNode();
        if (node == null)
            return null;
        BankNode bankNode = (BankNode) node;
        int nodeType = bankNode.getObjectType();
        if (nodeType==3) {
            return (CaseAnalysis)bankNode;
        } else {
        	return null;
        }
    }

    @Override
    protected void createAction() {
        super.createAction();

        // Both load actions open the same waiting box: true passes no specific case, false passes
        // only the selected case analysis.
        _actionsMap.put(ACTION_LOAD_ALL, new GrifAbstractAction("DLG_RESULT_BANK_LOAD_CASES", ResIcon.getIcon("UPDATE"), null) {
            public void actionPerformed(ActionEvent e) {
                load(true);
            }
        });
        _actionsMap.put(ACTION_LOAD_SELECTION, new GrifAbstractAction("DLG_RESULT_BANK_LOAD_CASE", ResIcon.getIcon("UPDATE"), null) {
            public void actionPerformed(ActionEvent e) {
                load(false);
            }
        });
        
        _actionsMap.put(ACTION_RENAME, new GrifAbstractAction("GLOBAL_RENAME", null, null) {
            public void actionPerformed(ActionEvent e) {
            	if(!canModifyModel()) return;
                renameSelection();
            }
        });

        _actionsMap.put(ACTION_DISPLAY_RESULT, new GrifAbstractAction("DLG_CASEANALYSIS_ENGINE_RESULTS",
                ResIcon.getIcon("Global.Edit"), null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                displayResults();
            }
        });


        _actionsMap.put(ACTION_ADD_CA, new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW"), null) {
            public void actionPerformed(ActionEvent e) {
            	if(!canModifyModel())return;
            	// Adding needs a bank root, because addNewCA reads the engine ID from the bank's
            	// default case analysis.
            	if(getBank()==null)return;
                addNewCA();
            }
        });

      
        
        _actionsMap.put(ACTION_DUPLICATE, new GrifAbstractAction("GLOBAL_DUPLICATE", ResIcon.getIcon("duplicate.gif"), null) {
            @Override
            public void actionPerformed(ActionEvent e) {
            	if(!canModifyModel())return;
                duplicateSelection();
            }
        });

        _actionsMap.put(ACTION_COMPUTE, new GrifAbstractAction("MENU_DATA_AND_COMPUTE_RESTART", ResIcon.getIcon("COMPUTE_RESTART"),
                null) {
            @Override
            public void actionPerformed(ActionEvent e) {
            	if(!canModifyModel())return;
                // Uses the static computeSelection so a multi-selection of batch directories is
                // processed in one pass.
                computeSelection(getDoc(), getSelectedNodes());
            }
        });


        _actionsMap.put(ACTION_CONFIG_AND_COMPUTE, new GrifAbstractAction("MENU_DATA_AND_COMPUTE_CONFIG_AND_START",
        		ResIcon.getIcon("COMPUTE_CONFIG_AND_START"),
                null) {
            @Override
            public void actionPerformed(ActionEvent e) {
            	if(!canModifyModel())return;
                cfgAndStartcomputeSelection();
            }


        });

        // The three table exports share exportBankNodes and differ only in the format string
        // passed down.
        _actionsMap.put(ACTION_EXPORT_XMLSS, new GrifAbstractAction("DLG_CASEANALYSIS_SAVE_XMLSS", ResIcon.getIcon("EXPORT_XLS"),
                null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                exportBankNodes("xml");
            }
        });

        _actionsMap.put(ACTION_EXPORT_XLSX, new GrifAbstractAction("DLG_CASEANALYSIS_SAVE_XSLX", ResIcon.getIcon("EXPORT_XLS"),
                null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                exportBankNodes("xlsx");
            }
        });
        
        _actionsMap.put(ACTION_EXPORT_CSV, new GrifAbstractAction("DLG_CASEANALYSIS_SAVE_CSV", ResIcon.getIcon("EXPORT_XLS"),
                null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                exportBankNodes("csv");
            }
        });
        
        
        _actionsMap.put(ACTION_CLEAR, new GrifAbstractAction("GLOBAL_CLEAR", ResIcon.getIcon("eraser.gif"),
                null) {
            @Override
            public void actionPerformed(ActionEvent e) {
            	if(!canModifyModel())return;
                clearResult();
            }
        });

        _actionsMap.put(ACTION_SWITCH_DISPLAYED_CASE, new GrifAbstractAction("DLG_CASEANALYSIS_SET_DISPLAYED_CASE", ResIcon.getIcon("EYE"),
                null) {
            @Override
            public void actionPerformed(ActionEvent e) {
            	if(!canModifyModel())return;
                CaseAnalysis ca=getSelectedCA();
                if (ca==null)return;
                // The displayed-case change is a command so it can be undone; the renderer marks
                // that case with the eye icon.
                CmdChgDisplayedCase cmd=new CmdChgDisplayedCase(getDoc(),ca);
                cmd.firstdo();
                getDoc().addCommandUndo(cmd);
                
            }
        });

        _actionsMap.put(ACTION_EXPORT_3D_MODEL_EXCEL, new GrifAbstractAction("DLG_CASEANALYSIS_EXPORT_3DMODEL_EXCEL", ResIcon.getIcon("EXPORT_XLS"),
                null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // false selects the Excel form and true the CSV form of the same multi-node export
                // command.
                export3DModel(false);
            }
        });         
        
        _actionsMap.put(ACTION_EXPORT_3D_MODEL_CSV, new GrifAbstractAction("DLG_CASEANALYSIS_EXPORT_3DMODEL_CSV", ResIcon.getIcon("EXPORT_XLS"),
                null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                export3DModel(true);
            }
        });          
        
    }
    
 
    
    @Override
    protected void updateAction() {
    	super.updateAction();
        List<CvtTreeNode> nodes = getSelectedNodes();
        boolean canMofify=canModifyModel();

        // Zero or several nodes: rename, duplicate, result display and table exports are off,
        // delete and clear follow canModifyModel, and both 3D exports are on.
        if (nodes.size() != 1) {
            _actionsMap.get(ACTION_RENAME).setEnabled(false);
            // ACTION_DEL is not defined in this class and must already be in _actionsMap when this
            // runs, since the lookup has no null check.
            _actionsMap.get("ACTION_DEL").setEnabled(canMofify);
            
            _actionsMap.get(ACTION_DISPLAY_RESULT).setEnabled(false);
            // These two keys are touched only when withActionSynthesis() is true, because
            // createAction does not register them.
            if (withActionSynthesis()) {
            	_actionsMap.get(ACTION_DISPLAY_COMPARE_RESULTS).setEnabled(true);
            	_actionsMap.get(ACTION_DISPLAY_SYNTHESIS).setEnabled(false);
            }
            _actionsMap.get(ACTION_DUPLICATE).setEnabled(false);
            _actionsMap.get(ACTION_EXPORT_XMLSS).setEnabled(false);
            _actionsMap.get(ACTION_EXPORT_XLSX).setEnabled(false);
            _actionsMap.get(ACTION_EXPORT_CSV).setEnabled(false);
            _actionsMap.get(ACTION_EXPORT_3D_MODEL_EXCEL).setEnabled(true);
            _actionsMap.get(ACTION_EXPORT_3D_MODEL_CSV).setEnabled(true);
            
            
            
            // computing a multiple selection is only allowed when every node is a batch directory
            boolean batchDir=true;
            // Example: two batch directories leave batchDir true; a batch directory plus a case
            // analysis (type 3) sets it false at the second node, disabling both compute actions.
            // An empty selection runs the loop zero times, so batchDir stays true.
            for (CvtTreeNode cvtTreeNode : nodes) {
            	 BankNode bankNode = (BankNode) cvtTreeNode;
                 int nodeType = bankNode.getObjectType();
                 if (nodeType!=1) {
                 	batchDir=false;
                 	break;
                 }
			}
            _actionsMap.get(ACTION_COMPUTE).setEnabled(batchDir&&canMofify);
            _actionsMap.get(ACTION_CONFIG_AND_COMPUTE).setEnabled(batchDir&&canMofify);
            // Clear may be enabled for a mixed selection because clearResult ignores nodes that
            // are not case analyses.
            _actionsMap.get(ACTION_CLEAR).setEnabled(canMofify);
            
            return;
        }
        boolean enabled=canMofify;
        
        BankNode bankNode = (BankNode) nodes.get(0);
        // isDefault and isDisplayed keep the bank's default node from being renamed or deleted,
        // and keep the displayed case from being deleted, in cases 1 and 3.
        boolean isDefault = getBank().isDefault(bankNode);
        boolean isDisplayed=(getBank().getDisplayedCase()==bankNode);
        int nodeType = bankNode.getObjectType();
        // Only a case analysis can become the displayed case; this action is set only on this
        // single-node path.
        _actionsMap.get(ACTION_SWITCH_DISPLAYED_CASE).setEnabled(nodeType==3);
        
        // 3D exports start off for a single node and are turned back on only for a batch directory
        // in case 1.
        _actionsMap.get(ACTION_EXPORT_3D_MODEL_EXCEL).setEnabled(false);
        _actionsMap.get(ACTION_EXPORT_3D_MODEL_CSV).setEnabled(false);
        
        switch (nodeType) {
            // Rename, delete and duplicate follow canModifyModel, result display and compute are
            // off, and table exports are on.
            case 0:
                _actionsMap.get(ACTION_RENAME).setEnabled(canMofify);
                _actionsMap.get("ACTION_DEL").setEnabled(canMofify);
                _actionsMap.get(ACTION_DUPLICATE).setEnabled(canMofify);
                _actionsMap.get(ACTION_DISPLAY_RESULT).setEnabled(false);
                if (withActionSynthesis()) {
                	_actionsMap.get(ACTION_DISPLAY_COMPARE_RESULTS).setEnabled(false);
                	_actionsMap.get(ACTION_DISPLAY_SYNTHESIS).setEnabled(false);
                }
                _actionsMap.get(ACTION_COMPUTE).setEnabled(false);
                
                _actionsMap.get(ACTION_CONFIG_AND_COMPUTE).setEnabled(false);
                
                _actionsMap.get(ACTION_EXPORT_XMLSS).setEnabled(true);
                _actionsMap.get(ACTION_EXPORT_XLSX).setEnabled(true);
                _actionsMap.get(ACTION_EXPORT_CSV).setEnabled(true);
                _actionsMap.get(ACTION_CLEAR).setEnabled(false);
                break;
            case 1: // batch directory
                _actionsMap.get(ACTION_RENAME).setEnabled(!isDefault&&canMofify);
                _actionsMap.get("ACTION_DEL").setEnabled(!isDefault&&canMofify &&!isDisplayed);
                _actionsMap.get(ACTION_DUPLICATE).setEnabled(canMofify);
                _actionsMap.get(ACTION_DISPLAY_RESULT).setEnabled(false);
                if (withActionSynthesis()) {
                	_actionsMap.get(ACTION_DISPLAY_COMPARE_RESULTS).setEnabled(false);
                	_actionsMap.get(ACTION_DISPLAY_SYNTHESIS).setEnabled(false);
                }
                _actionsMap.get(ACTION_COMPUTE).setEnabled(enabled);
                _actionsMap.get(ACTION_CONFIG_AND_COMPUTE).setEnabled(enabled);
                _actionsMap.get(ACTION_EXPORT_XMLSS).setEnabled(true);
                _actionsMap.get(ACTION_EXPORT_XLSX).setEnabled(true);
                _actionsMap.get(ACTION_EXPORT_CSV).setEnabled(true);
                _actionsMap.get(ACTION_CLEAR).setEnabled(false);
                _actionsMap.get(ACTION_EXPORT_3D_MODEL_EXCEL).setEnabled(true);
                _actionsMap.get(ACTION_EXPORT_3D_MODEL_CSV).setEnabled(true);
                break;
            case 2: // frozen directory
            	// A frozen directory can never be renamed, deleted or computed, but it can be
            	// duplicated, have its results displayed, and be cleared when the model is
            	// modifiable.
            	_actionsMap.get(ACTION_RENAME).setEnabled(false);
                _actionsMap.get("ACTION_DEL").setEnabled(false);
                _actionsMap.get(ACTION_DUPLICATE).setEnabled(canMofify );
                _actionsMap.get(ACTION_DISPLAY_RESULT).setEnabled(true);
                if (withActionSynthesis()) {
                	_actionsMap.get(ACTION_DISPLAY_COMPARE_RESULTS).setEnabled(false);
                	_actionsMap.get(ACTION_DISPLAY_SYNTHESIS).setEnabled(true);
                }
                _actionsMap.get(ACTION_COMPUTE).setEnabled(false);
                _actionsMap.get(ACTION_CONFIG_AND_COMPUTE).setEnabled(false);
                _actionsMap.get(ACTION_EXPORT_XMLSS).setEnabled(true);
                _actionsMap.get(ACTION_EXPORT_XLSX).setEnabled(true);
                _actionsMap.get(ACTION_EXPORT_CSV).setEnabled(true);
                _actionsMap.get(ACTION_CLEAR).setEnabled(canMofify );
            	break;
            case 3: // case analysis
            	// Example: a case whose parent has type 2 gets duplicate, compute and clear
            	// disabled even when the model is modifiable; the parent must be a BankNode for
            	// this call.
            	boolean inFrozenDir=bankNode.getParent().getObjectType()==2;
                _actionsMap.get(ACTION_RENAME).setEnabled(!isDefault &&canMofify);
                _actionsMap.get("ACTION_DEL").setEnabled(!isDefault && canMofify&&!isDisplayed);
                 // Loading the selection is offered only while this case is not yet loaded, and
                 // this is the only place in this method that changes that action.
                 _actionsMap.get(ACTION_LOAD_SELECTION).setEnabled(!((CaseAnalysis)bankNode).isLoaded());
                _actionsMap.get(ACTION_DUPLICATE).setEnabled(canMofify&&!inFrozenDir );
                _actionsMap.get(ACTION_DISPLAY_RESULT).setEnabled(true);
                if (withActionSynthesis()) {
                	_actionsMap.get(ACTION_DISPLAY_COMPARE_RESULTS).setEnabled(false);
                	_actionsMap.get(ACTION_DISPLAY_SYNTHESIS).setEnabled(true);
                }
                _actionsMap.get(ACTION_COMPUTE).setEnabled(canMofify&&!inFrozenDir);
                _actionsMap.get(ACTION_CONFIG_AND_COMPUTE).setEnabled(canMofify&&!inFrozenDir );
                _actionsMap.get(ACTION_EXPORT_XMLSS).setEnabled(true);
                _actionsMap.get(ACTION_EXPORT_XLSX).setEnabled(true);
                _actionsMap.get(ACTION_EXPORT_CSV).setEnabled(true);
                _actionsMap.get(ACTION_CLEAR).setEnabled(canMofify&&!inFrozenDir);
                break;
            case 4:
            	// For type 4 only the three table exports are enabled; types without a case keep
            	// whatever states were set before the switch.
            	_actionsMap.get(ACTION_RENAME).setEnabled(false );
                _actionsMap.get("ACTION_DEL").setEnabled(false );
                _actionsMap.get(ACTION_DUPLICATE).setEnabled(false );
                _actionsMap.get(ACTION_DISPLAY_RESULT).setEnabled(false );
                if (withActionSynthesis()) {
                	_actionsMap.get(ACTION_DISPLAY_COMPARE_RESULTS).setEnabled(false);
                	_actionsMap.get(ACTION_DISPLAY_SYNTHESIS).setEnabled(false);
                }
                _actionsMap.get(ACTION_COMPUTE).setEnabled(false );
                _actionsMap.get(ACTION_CONFIG_AND_COMPUTE).setEnabled(false );
                _actionsMap.get(ACTION_EXPORT_XMLSS).setEnabled(true);
                _actionsMap.get(ACTION_EXPORT_XLSX).setEnabled(true);
                _actionsMap.get(ACTION_EXPORT_CSV).setEnabled(true);
                _actionsMap.get(ACTION_CLEAR).setEnabled(false );
            	break;
            default:
                break;
        }
       
    }
    
    @Override
    protected boolean canModifyModel() {
        Document doc=getDoc();
        if (doc==null) {
        	return false;
        }
    	return !doc.isReadOnly() && super.canModifyModel();
    }
    

    
    /**
     * Acts only on a single selection; the rename command runs once and is then stored for undo.
     */
    protected void renameSelection() {
        List<CvtTreeNode> nodes = getSelectedNodes();
        if (nodes.size() != 1)
            return;
        BankNode bankNode = (BankNode) nodes.get(0);
        Document doc=getDoc();
        CmdRenameBankObject cmd=new CmdRenameBankObject(doc,bankNode);
        cmd.firstdo();

        doc.addCommandUndo(cmd);

    }




    @Override
    protected final void deleteSelection() {
        Document doc=getDoc();
        if (doc==null)return;
    	List<CvtTreeNode> nodes = getSelectedNodes();
        if (nodes.isEmpty())
        	return ;
        
        List<BankNode> dirs=new ArrayList<>();
        for (CvtTreeNode cvtTreeNode : nodes) {
        	// Only nodes with children can contain other selected nodes, so only they are checked
        	// as ancestors.
        	if (cvtTreeNode.getChildCount()>0) { 
        		dirs.add((BankNode)cvtTreeNode);
        	}
		}
        
        // nodes whose ancestor is also selected are removed along with that ancestor
       List<BankNode> toBeDeleted=new ArrayList<>();
        for (CvtTreeNode cvtTreeNode : nodes) {
        	boolean hasParentInSelection=false;
        	for (BankNode possibleParent : dirs) {
				// Example: if a directory D and its case C are both selected, C's path contains D,
				// so only D is queued and C is removed with it.
				if (isChildOf(cvtTreeNode,possibleParent)) {
					hasParentInSelection=true;
					break;
				}
			}
        	if (!hasParentInSelection) {
        		toBeDeleted.add((BankNode)cvtTreeNode);
        	}
		}
        
        CmdArray cmds=new CmdArray(doc);

		for (BankNode tobeDeletedNode : toBeDeleted) {
			CmdRemoveBankObject cmd=new CmdRemoveBankObject(doc,tobeDeletedNode);
			// Each removal runs at once; commands that report no effect are not added to the
			// array.
			cmd.firstdo();
			if (cmd.noEffect()) 
				continue;
			cmds.add(cmd);
		
		}
        
        doc.addCommandUndo(cmds);

    }
    
    
    
   
    /**
     * True when parent appears anywhere on child's path from the root, so any ancestor counts and
     * not only the direct parent; a node is never its own child.
     */
    private boolean isChildOf(CvtTreeNode child,CvtTreeNode parent) {
    	if (child==parent)  return false;
    	Object[] path=getPath(child).getPath();
    	for (int i = 0; i < path.length; i++) {
			if (path[i]==parent)
				return true;
		}
    	return false;
    	
    }

   
    /**
     * Builds one erase command per selected CaseAnalysis, ignoring other node types, and runs them
     * all through the array's single firstdo.
     */
    protected void clearResult() {
    	Document doc=getDoc();
    	List<CvtTreeNode> nodes = getSelectedNodes();
    	CmdArray cmds=new CmdArray(doc);
    	for (CvtTreeNode cvtTreeNode : nodes) {
			if (cvtTreeNode instanceof CaseAnalysis) {
				CmdEraseResultOfCase cmd=new CmdEraseResultOfCase(doc,(CaseAnalysis)cvtTreeNode);
				cmds.add(cmd);
			}
		}
    	// With no case analysis selected, nothing is run or recorded for undo.
    	if (cmds.sizeOfCmds()==0)return;
    	cmds.firstdo();
    	doc.addCommandUndo(cmds);
    }
    
   


    /**
     * Duplicates only a single selected case analysis (type 3) or batch directory (type 1); the
     * tree itself is passed to the command.
     */
    protected void duplicateSelection() {
        List<CvtTreeNode> nodes = getSelectedNodes();
        if (nodes.size() != 1)
            return;
        BankNode bankNode = (BankNode) nodes.get(0);
        if (bankNode.getObjectType() != 3&&bankNode.getObjectType() != 1)
            return;
        Document doc=getDoc();
        CmdDuplicateBankNode cmd=new CmdDuplicateBankNode(doc,bankNode,this);
        cmd.firstdo();
        getDoc().addCommandUndo(cmd);
    }

    /**
     * The new case takes the engine ID of the bank's default case analysis; if the command yields
     * no case, nothing is added to undo.
     */
    protected void addNewCA() {
    	Document doc=getDoc();
        String id=getBank().getDefaultCaseAnalysis().getEngineID();
        CmdCreateNewCAInBank cmd=new CmdCreateNewCAInBank(doc,id);
        cmd.firstdo();
        CaseAnalysis newCA=cmd.getCaseAnalysis();
        if (newCA==null)return;
        // The document options are copied into the new case's parameters after firstdo, directly
        // on the returned case rather than inside the command.
        newCA.getParams().copy(doc.getDocOptions(),true);
        
        doc.addCommandUndo(cmd);
        
    }
    
    
    protected final ResultBank getBank() {
    	// Casts the model root without a check, so the root must be a ResultBank.
    	return (ResultBank) getModel().getRoot();
    }

   
    /**
     * Returns null when no application is set; canModifyModel, deleteSelection and load check for
     * this.
     */
    protected final Document getDoc() {
    	if (_appl==null)
    		return null;
    	return _appl.getDocument();
    }

    @Override
    protected  void defaultAction(){
    	if (withActionSynthesis()) {
    		displaySynthesisResults();
    	} else {
    		displayResults();
    	}
    }
    
   

	
	/**
	 * Does nothing unless exactly one node is selected and it has type 3; the tree is passed to
	 * the displayer with the parent window and document.
	 */
	protected final void displayResults() {
        List<CvtTreeNode> nodes = getSelectedNodes();
        if (nodes.size() != 1)
            return;
        BankNode node=(BankNode) nodes.get(0);
        if (node.getObjectType() == 3) {
            CaseAnalysis ca = (CaseAnalysis) node;
            _resultDisplayer.displayResults(getParentWindow(),getDoc(),ca,this);
        }
    }
	
	
	 
	 
	 
	 protected final void displaySynthesisResults() {
		 List<CvtTreeNode> nodes = getSelectedNodes();
	        if (nodes.size() != 1) return;
	        BankNode node=(BankNode) nodes.get(0);
	        if (node.getObjectType() == 3) {
	            CaseAnalysis ca = (CaseAnalysis) node;
	            _resultDisplayer.displaySynthesisResults(getParentWindow(),getDoc(),ca,this);
	        }
	 }
	 
	
	
	 /**
	  * Needs at least two selected nodes, the first of them a case analysis. All case analyses in
	  * the selection are kept, other nodes are dropped, and the list is passed under the current
	  * document as the only map key. Example: selecting case A, directory D, then case B gives [A,
	  * B]; selecting D first does nothing.
	  */
	 protected final void displayCompareResults() {
	        List<CvtTreeNode> nodes = getSelectedNodes();
	        if ( nodes.size() < 2) return ;
	        BankNode node=(BankNode) nodes.get(0);
	        if (node.getObjectType() == 3) {
	            List<CaseAnalysis> caseAnalysis=nodes.stream().filter(n->((BankNode)n).getObjectType() == 3).map(n->(CaseAnalysis)n).collect(Collectors.toList());
	            
	            Map<Document,List<CaseAnalysis>> caseAnalysisMap=new  HashMap<Document,List<CaseAnalysis>>();
	            caseAnalysisMap.put(getDoc(), caseAnalysis);

	            _resultDisplayer.displayCompareResults(getParentWindow(),caseAnalysisMap,this);
	        }
	 }

	 
	 
    /**
     * For one case analysis, queues the engine's modification command and then its compute command
     * in a CmdArrayFailable, each with RollBack_On_noEffect. For a batch directory, opens the
     * engine's batch editor, picking the engine from the first child.
     */
    protected void cfgAndStartcomputeSelection() {
    	List<CvtTreeNode> nodes = getSelectedNodes();
    	if (nodes.size()!=1)
    		return;
    	
    	BankNode node=(BankNode) nodes.get(0);

    	if (node.getObjectType()==3) {
    		// Cases inside a batch directory are refused here with a message from testComputable.
    		if (!testComputable(node)) {
    			return;
    		}
			CaseAnalysis ca=(CaseAnalysis)node;
			String id=ca.getEngineID();
			EngineManager engine=ComputeManager.getEngine(id);
			CmdArrayFailable cmds=new CmdArrayFailable(getDoc());
			cmds.add(engine.getModificationCommand(getDoc(), ca),CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
			CmdCompute cmdCompute = engine.getCmdCompute(getDoc(),ca);
			// This compute run does not update its options from the document.
			cmdCompute.setUpdateOptionsFromDoc(false);
			cmds.add(cmdCompute,CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
			cmds.firstdo();
			getDoc().addCommandUndo(cmds);
		} else if (node.getObjectType()==1) {
			// An empty batch directory has no child to supply an engine ID, so nothing happens;
			// only the first child's engine is used for the whole directory.
			if (node.getChildCount()==0)
				return;
			TreeNode child=node.getChildAt(0);
	    	if (child instanceof CaseAnalysis) {
	    		String id=((CaseAnalysis)child).getEngineID();
				EngineManager engine=ComputeManager.getEngine(id);
				engine.editBatch(getDoc(),(ResultBankDir)node);
	    	}
		}

    	
    }
    
    
    
  
    
    /**
     * Static so it can work on a node list without a tree instance. Batch directories are computed
     * whole through their first child's engine; a case in a batch directory is relaunched with
     * CmdManualBatchLaunch; any other case gets a plain compute command. Other node types are
     * skipped.
     */
    public static void computeSelection(Document doc,List<CvtTreeNode> nodes) {
    	if (doc==null)return;
    	
    	// Records cases already handled in this call so the same case is not run twice.
    	List<CaseAnalysis> _alreadyComputed=new ArrayList<>();
    	
    	for (CvtTreeNode cvtTreeNode : nodes) {
			
    		BankNode bankNode = (BankNode) cvtTreeNode;
            int nodeType = bankNode.getObjectType();
            if (nodeType==1) {
            	 if (bankNode.getChildCount()==0)
            		 continue;
            	 TreeNode child=bankNode.getChildAt(0);
            	 if (child instanceof CaseAnalysis) {

            		 String id=((CaseAnalysis)child).getEngineID();
            		 EngineManager engine=ComputeManager.getEngine(id);
            		 // The batch computation is not pushed on the undo stack here, unlike the
            		 // single-case paths below.
            		 engine.computeBatch(doc,(ResultBankDir)bankNode);
            		 _alreadyComputed.add((CaseAnalysis) child);
            	 }
                 
            }else  if (nodeType==3) {
            	CaseAnalysis ca=(CaseAnalysis)cvtTreeNode;
            	// Example: with batch directory B (first child C) selected before C, C is skipped.
            	// If C comes first, it is launched and B is still computed. Other children of B
            	// are not recorded, so selecting them launches them again.
            	if (_alreadyComputed.contains(ca)) {
					continue;
				}
    			BankNode parentdir=(BankNode) cvtTreeNode.getParent();
    			if (parentdir.getObjectType()==1) {
    				String id=ca.getEngineID();
    				@SuppressWarnings("unused")
    				EngineManager engine=ComputeManager.getEngine(id);
    				CmdManualBatchLaunch cmd=new CmdManualBatchLaunch(doc, ca,false);
    				cmd.firstdo();
    				doc.addCommandUndo(cmd);
    				_alreadyComputed.add(ca);
    				continue;
    			}
    			
    			String id=ca.getEngineID();
    			EngineManager engine=ComputeManager.getEngine(id);
    			CmdCompute cmd = engine.getCmdCompute(doc,ca);
    			// The plain compute path also keeps the case's own options instead of reloading
    			// them from the document.
    			cmd.setUpdateOptionsFromDoc(false);
    			cmd.firstdo();
    			doc.addCommandUndo(cmd);
            }
			
		}
    
	}
    
    /**
     * Shows a message and returns false when the node's parent is a batch directory (type 1), and
     * returns true otherwise; the parent must be a BankNode.
     */
    private static boolean testComputable(CvtTreeNode cvtTreeNode) {
		BankNode parentdir=(BankNode) cvtTreeNode.getParent();
		if (parentdir.getObjectType()==1) {
			CvtOptionPane.showMessageDialog(Appl.getAppl().getCurrentModal(),
					ResCvt.getString("DLG_MSG_BATCH_RESTART_COMPUTATION_FROM_BATCH_FOLDER"),
					cvtTreeNode.getDisplayedName(),0);
			return false;
		}
		return true;
    }
    

	/**
	 * Exports each selected node separately, one undoable command per node; ext is the table
	 * format, "xml", "xlsx" or "csv" from the actions above.
	 */
	protected void exportBankNodes(String ext) {
		List<CvtTreeNode> nodes=getSelectedNodes();
		for (CvtTreeNode cvtTreeNode:nodes) {
			BankNode bankNode=(BankNode)cvtTreeNode;
			CmdExportBankNodeToTableFile cmdExport =new CmdExportBankNodeToTableFile(getDoc(),bankNode);
			cmdExport.setTableFileFormat(ext);
			cmdExport.firstdo();
			getDoc().addCommandUndo(cmdExport);
		}
	}
	
	
	/**
	 * Exports the whole selection in one command, unlike exportBankNodes which issues one per
	 * node.
	 */
	private void export3DModel(boolean exportAsCsv) {
		List<CvtTreeNode> nodes=getSelectedNodes();
		CmdExportBankNodeSToXL cmdExport =new CmdExportBankNodeSToXL(getDoc(),nodes,exportAsCsv);
		cmdExport.firstdo();
		getDoc().addCommandUndo(cmdExport);
	}
	
	 /**
	  * With all true a null case goes to LoadCasesBoxWaiting; with all false a selected case
	  * analysis is required and passed, otherwise nothing opens.
	  */
	 protected void load(boolean all) {
	    	Document doc=getDoc();
	    	if (doc==null)return;
	    	CaseAnalysis selectedCA = null;
	    	if (!all) {
	    		selectedCA = getSelectedCA();
	    		if (selectedCA==null) {
	    			return;
	    		}
	    	}
	    	CaseAnalysis ca= selectedCA;
	    	
	        LoadCasesBoxWaiting box=	new LoadCasesBoxWaiting(doc,ca,this);
	        box.DoModal();
	    }

    @Override
    protected void fillPopup(JPopupMenu popup) {
        super.fillPopup(popup);

        if (_allowModifications) {
            popup.add(_actionsMap.get("ACTION_DEL"));
            popup.add(_actionsMap.get(ACTION_RENAME));
            popup.add(_actionsMap.get(ACTION_CLEAR));
            popup.add(_actionsMap.get(ACTION_SWITCH_DISPLAYED_CASE));
        }

        popup.add(_actionsMap.get(ACTION_DUPLICATE));

        popup.add(_actionsMap.get(ACTION_LOAD_SELECTION));
        
        popup.add(_actionsMap.get(ACTION_DISPLAY_RESULT));
        
        GrifAbstractAction action=_actionsMap.get(ACTION_DISPLAY_SYNTHESIS);
        if (action!=null) {
        	popup.add(action);
        }
        
        action=_actionsMap.get(ACTION_DISPLAY_COMPARE_RESULTS);
        if (action!=null) {
        	popup.add(action);
        }
        

        popup.add(_actionsMap.get(ACTION_EXPORT_XMLSS));
        popup.add(_actionsMap.get(ACTION_EXPORT_XLSX));
        popup.add(_actionsMap.get(ACTION_EXPORT_CSV));

        popup.add(_actionsMap.get(ACTION_EXPORT_3D_MODEL_EXCEL));
        popup.add(_actionsMap.get(ACTION_EXPORT_3D_MODEL_CSV));
        
        popup.add(_actionsMap.get(ACTION_COMPUTE));

        popup.add(_actionsMap.get(ACTION_CONFIG_AND_COMPUTE));

        
    }
    
    
    @Override
    public List<GrifAbstractAction> getActionsForButtons(){
        List<GrifAbstractAction> actions = new ArrayList<GrifAbstractAction>();

        actions.add(_actionsMap.get("ACTION_REFRESH"));
        actions.add(_actionsMap.get("ACTION_EXPAND"));
        actions.add(_actionsMap.get("ACTION_COLLAPSE"));
        actions.add(null);

        actions.add(_actionsMap.get(ACTION_LOAD_ALL));
        actions.add(_actionsMap.get(ACTION_DISPLAY_RESULT));
        actions.add(_actionsMap.get(ACTION_EXPORT_XMLSS));
        actions.add(null);

        actions.add(_actionsMap.get("ACTION_DEL"));
        return actions;

    }

    

    @Override
    protected DefaultTreeCellRenderer createRenderer() {
        return new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree,
                                                          Object value, boolean sel, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                // Selection highlighting is suppressed while the tree is disabled.
                JLabel lbl = (JLabel) super.getTreeCellRendererComponent(tree, value, tree.isEnabled() ? sel : false, expanded, leaf, row, hasFocus);
                BankNode node = (BankNode) value;
                StringBuffer sb = new StringBuffer();
                sb.append(node.getDisplayedName());
                // cases not yet loaded are shown in italics without icon
                if (node instanceof CaseAnalysis ca) {
                	if (!ca.isLoaded()) {
                    	sb.insert(0,"<html><i>");
                    	sb.append("</i></html>");
                    	lbl.setText(sb.toString());
                    	lbl.setIcon(null);
                    	return lbl;
					}
                }
                // A failing size lookup leaves size at 0, so no size is shown.
                long size = 0;
                try {
                    size = node.getMemorySize();
                } catch (Exception e) {
                }
                // unMega is 1,048,576 bytes. A 5 MiB node gets " (size)" appended as plain text,
                // while a 12 MiB node has its whole label wrapped in html with the size in red.
                long unMega = 1024 * 1024;
                if (size > unMega * 10) {
                    sb.insert(0,"<html>");
                	sb.append("<font color='red'>");
                    sb.append(" (");
                    sb.append(FileUtility.formatMemory(size));
                    sb.append(")</font>");
                    sb.append("</html>");
                } else if (size > unMega) {
                    sb.append(" (");
                    sb.append(FileUtility.formatMemory(size));
                    sb.append(")");
                }
                lbl.setText(sb.toString());
                // The node's own icon replaces the default renderer icon only when it is non-null.
                Icon icon = ((CvtTreeNode) value).getDisplayedIcon();
                if (icon != null)
                    lbl.setIcon(icon);
              
                ResultBank root=(ResultBank)getRoot();
                if (root!=null) {
					// The bank's displayed case gets the eye icon in place of any other icon.
					if (root.getDisplayedCase()==node) {
						lbl.setIcon(ResIcon.getIcon("EYE"));
					}
                }
                return lbl;
            }
        };
    }
    

    /**
     * Hook for subclasses: returning true makes updateAction and defaultAction use the synthesis
     * and compare actions, which must then be present in _actionsMap.
     */
    protected boolean withActionSynthesis() {
    	return false;
    }


}
