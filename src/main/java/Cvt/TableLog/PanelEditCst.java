/*
 * Shows and edits a document's global constants, or another data type when a subclass overrides
 * getType, in a table, and supplies the panel's actions. It can add one entry through a shared
 * creation dialog, add many entries with generated names, import parameters of this type from the
 * document's external file, and open save and import popups. Each change runs its commands once
 * with firstdo and then registers them with the document for undo. Entries created together sit in
 * one CmdArray, so a single undo removes them all. The popups fetch their actions from _actionsMap
 * by key, so those keys must be registered before a popup is opened.
 */
package Cvt.TableLog;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Box.BoxCreateVarCst;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdVarDefine;
import Cvt.Document;
import Cvt.Import.CmdImportDatasXML;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.ToolDataIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Plugins.DBCst.DBPlugin;

import Util.Math.CvtDimension;
import Util.Math.NoUnit;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public abstract class PanelEditCst extends PanelEditLogWithUsers
{
    /**
     * Key under which the import action is stored in _actionsMap. createActions, updateActions and
     * the import popup all use it.
     */
    protected static final String ACTION_IMPORT_PARAMETERS_GRIF_FILE="ACTION_IMPORT_PARAMETERS_GRIF_FILE";
    
    public PanelEditCst(Appl appl)
    {
        // Shows the buttons and does not display the selection.
        this(appl,true,false);
    }
    
    public PanelEditCst(Appl appl,boolean withButtons,boolean displaySelection)
    {
        super(appl,withButtons,displaySelection,true);
        // The icon always uses TYPE_CST, even when a subclass overrides getType.
        _icon = new ToolDataIcon(ModelTableCst.TYPE_CST,null).configure(ToolIcon.IconConfiguration.BUTTON);
    }
 
    /**
     * One dialog is shared by every panel instance. _codeRefresh holds the application refresh
     * code at the time the dialog was built.
     */
    private static BoxCreateVarCst _dlg=null;
    private static int _codeRefresh=-1;
    /**
     * Builds a new dialog when none exists, when the application's refresh code has changed or
     * when the focused window is not the dialog's parent, and otherwise reuses the old one. The
     * locked type and domain (FLOAT) and the editable name are set only when the dialog is
     * rebuilt. The per-entry fields are reset on every call, so a previous entry's name,
     * definition or value never carries over.
     */
    protected BoxCreateVarCst getDlg()
    {
        Window newParent=Appl.getAppl().getCurrentWindowFocusOwner();
        if(_dlg==null || m_appl.getCodeRefresh()!=_codeRefresh || _dlg.getParent()!=newParent)
        {
            _dlg=new BoxCreateVarCst(newParent);
            _codeRefresh=m_appl.getCodeRefresh();
            _dlg._typeDisable=true;
            _dlg._nameDisable=false;
            _dlg._domainDisable=true;
            _dlg._domain=CvtDomain.FLOAT;
        }
        _dlg._typeCst=isConstantPanel();
        _dlg._name="";
        _dlg._define=null;
        _dlg._value=0.0;
        _dlg._doc=getDocument();
        _dlg._forVar=false;
        return _dlg;
    }
    
    /**
     * True only while getType returns TYPE_CST, so a subclass that overrides getType gets the
     * variable behaviour: the "Var" prefix and non-constant creation.
     */
    public boolean isConstantPanel()
    {
        return getType()==ModelTableCst.TYPE_CST;
    }
    
    protected int getType()
    {
        return ModelTableCst.TYPE_CST;
    }
    
    @Override
    protected GrifAbstractAction createEditAction()
    {
    	return null;
    }	
    
    @Override
    protected GrifAbstractAction createAddMultipleAction()
    {
    	// Asks for a count and creates that many FLOAT entries, with free names built from a
    	// prefix.
    	return new DocGrifAbstractAction("DLG_PANEL_DATA_MULTIPLE_ADD",ResIcon.getIcon("OPTADD")) {
			
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				DataManager mng=doc.getLogicalManager();
				String dataTypeName=mng.getTypeName(PanelEditCst.this.getType());
				
				String res=CvtOptionPane.showInputDialog(
						PanelEditCst.this,
	                    ResCvt.msgFormat("DLG_PANEL_DATA_MULTIPLE_ADD_NUMBER_MF",dataTypeName), 
	                    ResCvt.getString("DLG_PANEL_DATA_MULTIPLE_ADD"),
	                    JOptionPane.QUESTION_MESSAGE);
				// A null answer means the input dialog was cancelled.
				if(res==null)
					return;
				int nb=1;
				try
				{
					// Non-numeric input shows an error and stops. A zero or negative count parses
					// and makes the loop below run no times.
					nb=Integer.parseInt(res);
				}
				catch (Exception e) 
				{
					CvtOptionPane.showMessageDialog(
							PanelEditCst.this, 
							ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
					return;
				}
				
				// Ask for confirmation before creating a large number of parameters
				if(nb>1000)
				{
					// Asked only above 1000: for example, 1001 needs a YES answer, while 1000 goes
					// straight on.
					int confirm = CvtOptionPane.showConfirmDialog(
							PanelEditCst.this,
							ResCvt.msgFormat("DLG_PANEL_DATA_MULTIPLE_ADD_CONFIRM_MF",nb,ResCvt.getString("GLOBAL_PARAMETERS")));

					if(confirm!=JOptionPane.YES_OPTION)
						return;
				}
				
				CmdArray cmds=new CmdArray(doc);
				
				String prefix=isConstantPanel()?"Cst":"Var";
				
				for(int i=0;i<nb;i++)
				{
					// For each entry, asks the manager for an available name built from the
					// prefix, the panel's type and the index i+1, with indices starting at 1.
					String newName=mng.findAvailableNamespace(prefix, PanelEditCst.this.getType(), i+1,null);
					// Value NaN, domain FLOAT and dimension OTHER. The constant flag comes from
					// the table model's type, not from isConstantPanel.
					LogVar log = mng.createVar(newName, Double.NaN, CvtDomain.FLOAT, CvtDimension.OTHER,((ModelTableLog)PanelEditCst.this.getModel()).getType() == ModelTableCst.TYPE_CST);
					CmdLogDataAdd cmd=new CmdLogDataAdd(doc,mng,log);
					// Each add runs immediately. It is also collected into cmds, so the undo
					// registered below reverses the whole batch.
					cmd.firstdo();
					cmds.add(cmd);
				}
				doc.addCommandUndo(cmds);

			}
		};
    }
    
    @Override
    protected GrifAbstractAction createAddAction()
    {
        return new GrifAbstractAction("GLOBAL_ADD",ResIcon.getIcon("ADD_NEW"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Does nothing when the application has no open document.
                if(m_appl.getDocument()==null)
                    return;
                DataManager mng=getManager();
                BoxCreateVarCst dlg=getDlg();
                boolean more=false;
                // Reopens the dialog until the name passes verifyName and is not already used for
                // this type. After an error message, continue reaches the while test with more set
                // to true. A cancel at any point returns without creating anything.
                do
                {
                    more=false;
                    if(!dlg.DoModal())
                        return;
    
                    if(!mng.verifyName(getType(), dlg._name))
                    {
                        Window parent=Appl.getAppl().getCurrentWindowFocusOwner();
                        CvtOptionPane.showMessageDialog(parent,ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
                        more=true;
                        continue;
                    }
                    Logical var=mng.findByNamespace(getType(), dlg._name);
                    if(var!=null)
                    {
                        Window parent=Appl.getAppl().getCurrentWindowFocusOwner();
                        CvtOptionPane.showMessageDialog(parent,ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
                        more=true;
                        continue;
                    }
                }
                while(more);
                LogVar log=mng.createVar(dlg._name,dlg._value,dlg._domain,dlg._dim,isConstantPanel());
                // Only constants get a "Unit" property, set to NO_UNIT when the dialog holds no
                // unit.
                if(log instanceof LogCst)
                    log.setProperty("Unit",dlg._unit==null?NoUnit.NO_UNIT:dlg._unit);
                CmdArray cmds=new CmdArray(getDocument());
                
                Document doc=m_appl.getDocument();
                CmdLogDataAdd cmd=new CmdLogDataAdd(doc,mng,log);
                cmd.firstdo();
                cmds.add(cmd);
                
                String define=dlg._define;
                // A definition is applied only when the dialog supplied one. It is grouped with
                // the add so that one undo removes both.
                if(define!=null)
                {
                    CmdVarDefine cmdDefineVar=new CmdVarDefine(doc,log,null,define);
                    cmdDefineVar.firstdo();
                    cmds.add(cmdDefineVar);
                }
                doc.addCommandUndo(cmds);
            }
        };
    }
    
    @Override
    protected GrifAbstractAction createDuplicateAction()
    {
        return new DuplicationAction(this);
    }
    
    @Override
	protected void createActions()
    {
        // Null when the database plugin is absent (see createSaveAsDatabaseAction). The save popup
        // looks this action up by key.
        _actionsMap.put("ACTION_SAVEAS_DATABASE", createSaveAsDatabaseAction());
        _actionsMap.put(ACTION_IMPORT_PARAMETERS_GRIF_FILE,new GrifAbstractAction(
        		"DLG_PANEL_IMPORT_PARAMETERS_FROM_GRIF",ResIcon.getIcon(Appl.getAppl().getApplIconKey())) 
        {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Imports, from the document's external file, only the data of this panel's type.
				CmdImportDatasXML cmdImport=new CmdImportDatasXML(
						PanelEditCst.this.getDocument(),
						PanelEditCst.this.getDocument().getExtNameDoc(),
						new int[]{PanelEditCst.this.getType()});

	            cmdImport.firstdo();

	            PanelEditCst.this.getDocument().addCommandUndo(cmdImport);
			}
		});
    	// Called after this panel's own entries have been placed in the map.
    	super.createActions();
    }
    
    @Override
	public void updateActions() {
    	super.updateActions();
    	// Import from file stays enabled only while modification is allowed.
    	_actionsMap.get(ACTION_IMPORT_PARAMETERS_GRIF_FILE).setEnabled(isModificationAllowed());
	}
    
    @Override
	protected GrifAbstractAction createSaveAction()
    {
        return new GrifAbstractAction("GLOBAL_SAVE_AS",ResIcon.getIcon("save.gif"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Builds a popup with the text, PDF, database and Excel save actions. It is shown
                // at the clicked component's coordinates, taken relative to that component's
                // parent.
                JPopupMenu saveMenu = new JPopupMenu();
                
                saveMenu.add(_actionsMap.get("ACTION_SAVEAS_TXT_FULL"));
                saveMenu.add(_actionsMap.get("ACTION_SAVEAS_PDF_FULL"));
                saveMenu.add(_actionsMap.get("ACTION_SAVEAS_DATABASE"));
                saveMenu.add(_actionsMap.get("ACTION_SAVEAS_EXCEL_FULL"));
                saveMenu.show(PanelEditCst.this, ((Component)e.getSource()).getX(), ((Component)e.getSource()).getY());
            }
        };
    }
    
    @Override
	protected GrifAbstractAction createImportAction()
    {
        return new GrifAbstractAction("DLG_PANEL_IMPORT_PARAMETERS",ResIcon.getIcon("IMPORT"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Holds only the file import action. It is placed 5 pixels right of and below the
                // clicked component's coordinates.
                JPopupMenu importMenu = new JPopupMenu();
                importMenu.add(_actionsMap.get(ACTION_IMPORT_PARAMETERS_GRIF_FILE));
                importMenu.show(PanelEditCst.this, ((Component)e.getSource()).getX()+5, ((Component)e.getSource()).getY()+5);
            }
        };
    }
    
    /**
     * Casts the log model, so it throws ClassCastException if the model does not implement
     * BDDExportableTableModel.
     */
    public BDDExportableTableModel getBDDExportableTableModel() {
        return (BDDExportableTableModel)this.m_modelLog;
    }
    
    /**
     * Delegates to the database plugin's singleton, or returns null when that plugin is not
     * available.
     */
    protected final GrifAbstractAction createSaveAsDatabaseAction() {
        if(DBPlugin.getInstance() == null) {
            return null;
        }
        return DBPlugin.getInstance().createSaveAsDatabaseAction(this);
    }
}
