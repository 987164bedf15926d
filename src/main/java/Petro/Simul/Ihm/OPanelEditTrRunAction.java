/*
 * A Swing edit panel for an action that runs a transition. The transition is given either as a
 * typed name or as a component plus one of that component's transitions. copyToCtrl loads the
 * public fields comp and trans into the controls, and copyFromCtrl validates the controls and
 * writes them back. Choosing a component triggers updateTrCombo, which gets that component's model
 * from a per-panel cache or builds it, then fills the transition combo with the model's
 * transitions whose name starts with the component's name, sorted by name. For generic components,
 * OExportUtils converts the stored transition name on load and converts it back on save.
 */
package Petro.Simul.Ihm;

import Cvt.Ctrl.DataComboBoxModel;
import Cvt.Ctrl.DataComboBoxModelLog;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.FilterDataComboBoxModel;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Flex.Doc.ULogConnectGeneric;

import Petri12.QDoc;
import Petri12.SimulLog.UI.Actions.PanelEditAction;

import Petro.Box.JComboBoxWithUndef;
import Petro.Box.OLogComboModelEditable;
import Petro.Cmd.OCmdExportToPetriFile;
import Petro.Doc.Blocs.OLogBlocGeneric;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Export.OExportUtils;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Filter;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.CvtComboBox;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OPanelEditTrRunAction extends PanelEditAction {
    
    /**
     * Component whose transition runs; copyFromCtrl sets it to null in manual mode, and copyToCtrl
     * treats null plus a non-blank trans as manual mode.
     */
    public Logical comp;
    
    /**
     * Transition name; for generic components the stored form differs from the name shown in the
     * combo and is converted in both copy methods.
     */
    public String trans;    
    
    /**
     * Only read in doCreate, so it must be set before the panel is created.
     */
    public boolean withDescPanel = true;

    ///////////////////////////////////////////////////////////////////////////
	//  Doc variables
	///////////////////////////////////////////////////////////////////////////

    private JRadioButton _manualChoice;
    private JRadioButton _componentChoice;
    private CvtJTextField _trJTF;
    private JComboBoxWithUndef  _compCombo;
    private CvtComboBox _trCombo;

    /**
     * The manual radio shares a row with the name field, and the component radio spans the next
     * row; below it the component combo (left inset 27) sits beside the transition combo, and the
     * ButtonGroup makes the two radios exclusive.
     */
    @Override
	public void doCreate() 
	{
        JPanel descPanel=createDescPanel();
        
        // Doc components
        _trJTF  = new CvtJTextField();
        
        _compCombo = new JComboBoxWithUndef();
        // Rebuilds the transition list whenever the user changes the component.
        _compCombo.addUserActionListener((e) -> updateTrCombo());
        _trCombo = new CvtComboBox<>();
        
        _manualChoice=new JRadioButton(ResPetro.getString("DLG_SIMUL_RUNTR_BYNAME")); 
        _manualChoice.addActionListener((e) -> updateChoice());                
        _componentChoice=new JRadioButton(ResPetro.getString("DLG_SIMUL_RUNTR_BYCOMP"));       
        _componentChoice.addActionListener((e) -> updateChoice());                
        ButtonGroup grp=new ButtonGroup();
        grp.add(_manualChoice);
        grp.add(_componentChoice);
        
        // add to window
        int y = 0;
        // Type:
        add(new JLabel(ResPetro.getString("DLG_SIMUL_RUNTR_CHOICE")),
                new GBC(0,y++,2,1).setFill(GBC.HORIZONTAL).setWeight(100,0).setInsets(5).setAnchor(GBC.WEST));

        add(_manualChoice,
            new GBC(0, y).setFill(GBC.NONE).setWeight(0,0).setAnchor(GBC.WEST).setInsets(5));
        add(_trJTF,
            new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100,0).setInsets(5).setAnchor(GBC.WEST));
        
        add(_componentChoice,
            new GBC(0, y++,2,1).setFill(GBC.NONE).setWeight(0,0).setAnchor(GBC.WEST).setInsets(5));
        add(_compCombo,
            new GBC(0, y).setFill(GBC.HORIZONTAL).setWeight(100,0).setInsets(5,27,5,5).setAnchor(GBC.WEST));
        add(_trCombo,
            new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100,0).setInsets(5).setAnchor(GBC.WEST));
        
        
        // The description panel is always built but only laid out when the flag is set; it takes
        // all remaining space (fill BOTH, weight 100).
        if( withDescPanel==true){
            add(descPanel,
            new GBC(0, y++,2,1).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100,100));
        }
	}
    
    /**
     * One model per component, so the export or load runs once per component for the panel's
     * lifetime; a null result is not stored, so it is retried next time.
     */
    private Map<Object, QDoc> _cache=new HashMap<>();
    
    private boolean isGeneric(Logical log){
        return log instanceof OLogBlocGeneric || log instanceof ULogConnectGeneric;
    }

    /**
     * Non-Logical or null selections and failed loads all leave the transition combo with an empty
     * model.
     */
    private void updateTrCombo() {
        Object o=_compCombo.getSelectedItem();
        if( o!=null && o instanceof Logical){
            Logical log=(Logical) o;
            QDoc qDoc=null;
            if( _cache.containsKey(log)) qDoc=_cache.get(log);
            else {
                if( isGeneric(log)){ // cas d'un bloc générique
                    PetroDoc petroDoc=(PetroDoc) mng.getDoc();
                    OComponentWithRdp comp=(OComponentWithRdp) log;
                    try {
                        // Generic blocks read their model from the document's export data by file
                        // path; a GrifException is ignored, which leaves qDoc null.
                        qDoc = petroDoc.getExportData().getModel(comp.getPetriFilePath());
                    } catch (GrifException ex) {}                    
                }
                else if( log instanceof OComponentWithRdp ){
                    // Runs the export in memory only: no file is written or opened, firstdo
                    // executes it, and getQDoc returns the built model.
                    OCmdExportToPetriFile cmd=new OCmdExportToPetriFile(mng.getDoc(),false,log);
                    cmd.setExportToFile(false);
                    cmd.setAutoOpenFile(false);
                    cmd.firstdo();
                    qDoc=cmd.getQDoc();
                }
                if( qDoc!=null) _cache.put(o,qDoc);
            }
            
            if( qDoc==null) _trCombo.setModel(new DefaultComboBoxModel<>());
            else{
                // Lists the model's logicals of type 4, with null as the no-value entry.
                DataComboBoxModel dataBoxModel=(new DataComboBoxModelLog(qDoc.getLogicalManager(),4)).setNoValue(null);
                _trCombo.setModel(new FilterDataComboBoxModel(dataBoxModel, new Filter(){
                    @Override
                    public boolean matchFilter(Object obj) {
                        Logical logFilter=(Logical) obj;
                        // Keeps a transition only if its name starts with the component's name;
                        // for component "P1", "P1_open" and "P10" pass, but "X_P1" does not.
                        return ((String) logFilter.getProperty("Name")).startsWith(((String) log.getProperty("Name")));
                    }
                    @Override
                    public boolean isUseFull() {
                        return true;
                    }
                }, (log1, log2) -> {
                    String logName1=(String) ((Logical) log1).getProperty("Name");
                    String logName2=(String) ((Logical) log2).getProperty("Name");
                    // Orders entries by name, ignoring case, so "b" sorts before "C".
                    return logName1.compareToIgnoreCase(logName2);
                }));
            }
        } else _trCombo.setModel(new DefaultComboBoxModel<>());
        // Resizes the enclosing box, since the combo's preferred width can change with the new
        // list.
        packParentBox();
    }

    /**
     * The text field is active only in manual mode, and the two combos only in component mode.
     */
    private void updateChoice(){
        boolean manuel=_manualChoice.isSelected();
        _trJTF.setEnabled(manuel);
        _compCombo.setEnabled(!manuel);
        _trCombo.setEnabled(!manuel);
    }
    
	@Override
	public void copyToCtrl()
	{
        super.copyToCtrl();
        PetroManager petroManager=(PetroManager) mng;
        
        // Offers name completion on the text field from the manager's logicals.
        CvtTextComponentFactory.setAutoCompletionManager(_trJTF,petroManager,0,"Name");
        
        // The component combo lists every OComponentWithRdp type known to the manager, which must
        // be a PetroManager.
        _compCombo.setModel(new OLogComboModelEditable(petroManager,petroManager.getTypesOf(OComponentWithRdp.class)));
        
        // Manual mode only when there is no component and a non-blank name; every other case,
        // including both empty, opens in component mode.
        boolean manuel=(comp==null && trans!=null && !trans.isBlank()); 
        _manualChoice.setSelected(manuel);
        _componentChoice.setSelected(!manuel);
        updateChoice();
        if( manuel) _trJTF.setText(trans);

        if( manuel==false) {
            _compCombo.setSelectedItem(comp);
            // Called directly so the transition list and cache match comp before a transition is
            // selected.
            updateTrCombo();
            if( isGeneric(comp)){
                // Converts the stored name to the model's name so findByName can match it.
                trans=OExportUtils.getVarNameToRdp(comp, trans);
            }
            QDoc qDoc=_cache.get(comp);
            // With a model, the matching Logical is selected; otherwise the raw name string is
            // passed.
            if( qDoc!=null) _trCombo.setSelectedItemCvt(qDoc.getLogicalManager().findByName(4, trans));
            else _trCombo.setSelectedItemCvt(trans);
        }
        
	}
    
    @Override
	public void copyFromCtrl() throws DialogException
	{
        super.copyFromCtrl();
        
        boolean manuel=_manualChoice.isSelected();
        if( manuel==true) {
            comp=null;
            trans=_trJTF.getText();
        }
        else{
            comp=_compCombo.getSelectedData();
            // Takes the Name of the selected transition Logical, or null when nothing is selected.
            trans=(_trCombo.getSelectedItem()==null ? null : (String) ((Logical) _trCombo.getSelectedItem()).getProperty("Name"));
        }
        // A blank or missing name fails in both modes, with the error attached to the text field.
        if( trans==null||trans.isBlank()) throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"),_trJTF);
        if( manuel==false && isGeneric(comp)){
            // Converts back to the stored form that copyToCtrl expects for generic components.
            trans=OExportUtils.getVarNameFromRdp(comp, trans);
        }
	}

}
