package SIL.Ihm.SComp.SPanelTab;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventProp;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SBDDVariable;
import SIL.Doc.SLogComponent;
import SIL.Ihm.SComp.ExistingCompPanel;
import SIL.Ihm.SComp.IdentificationPanel;
import SIL.Ihm.SPanelForBDDVariable;
import SIL.Ihm.UI.CmdRegister;
import SIL.Ihm.UI.SILPanel;
import SIL.Ihm.UI.WithUpdateLog;
import SIL.SComponentType;

import Util.Appl.Option.OptionToolsInterface;
import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Cet identifier et parametre d'un SIFComponent.
 */
public abstract class SifComponentPanel extends SPanelForBDDVariable implements WithUpdateLog
{

	/**
	 * Null when the application has no document.
	 */
	protected DataManager _mng;

	protected ExistingCompPanel _existingCompPanel;
	protected IdentificationPanel _identificationPanel;
	protected SILPanel _cfgPanel;	
	protected SILPanel _testPanel;
	private SILPanel _advancedParamsPanel;
	private SILPanel _advancedPartialTestsPanel;
	protected Set<SILPanel> _silPanels = new HashSet<SILPanel>();

	public SifComponentPanel(Appl appl)
	{
		super(appl);
		_doc=appl.getDocument();
		_mng = _doc==null?null:_doc.getLogicalManager();
		// createLayout runs inside this super constructor, before any subclass field initialisers.
		// The factory methods must therefore not rely on subclass fields.
		JScrollPane scroll=new JScrollPane(createLayout(),JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scroll,new GBC(0,0).setAnchor(GBC.NORTH).setFill(GBC.BOTH).setInsets(0,0,0,0).setWeight(100,100));
		// Scrolls 16 pixels per wheel or arrow step.
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		// Must follow createLayout so that _silPanels is filled before the manager and command
		// register are handed out.
		setManager(_mng);
		setCmdRegister(CmdRegister.DOC_REGISTER);
	}
	
	/** Retourne le composant SIL courant.
	 * @return le SComposant*/
	@Override
	public SLogComponent getBDDVAriable() {
		return (SLogComponent)_currentVar;
	}
	
	protected abstract SComponentType[] getInstruments();
	protected abstract SILPanel createConfigPanel();
	protected abstract SILPanel createConfigAdvancedPanel();
	protected abstract SILPanel createTestPanel();
	protected abstract SILPanel createTestPartialPanel();

	/** Retourne l'URL de l'identifiant du help pour le panel courant. 
	 * (si retourne null, pas d'aide)
	 * @return une URL ou null. */
	protected abstract String getHelpId();

	/** Rafraichir l'affichage du panel par rapport au logique en mémoire. */
	@Override
	public void updateFromLog() {
		// Order is unspecified because _silPanels is a HashSet.
		for(SILPanel panel:_silPanels)
			panel.updateFromLog();
	}

	/** Creer tous les panels et les champs qu'il contient. 
	 * @return le conteneur principal */
	protected JComponent createLayout()
	{
		int y=0;
		CvtJPanel mainPanel=new CvtJPanel();	
		_existingCompPanel=new ExistingCompPanel();
		_silPanels.add(_existingCompPanel);
		mainPanel.add(_existingCompPanel, new GBC(0, y).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
		y++;
		_identificationPanel=new IdentificationPanel(getInstruments(),this);
		_silPanels.add(_identificationPanel);
		mainPanel.add(_identificationPanel, new GBC(0, y).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
		y++;
		
		// Unlike the dialog box, the test panel comes before the configuration panel here.
		_testPanel=createTestPanel();
		if(_testPanel!=null) {
			_silPanels.add(_testPanel);
			mainPanel.add(_testPanel, new GBC(0, y).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
			y++;
		}
		
		// Not null-checked, so createConfigPanel must return a panel. The other three factories
		// may return null.
		_cfgPanel=createConfigPanel();
		_silPanels.add(_cfgPanel);
		mainPanel.add(_cfgPanel, new GBC(0, y).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
		y++;
		
		_advancedParamsPanel=createConfigAdvancedPanel();
		if(_advancedParamsPanel!=null) {
			_silPanels.add(_advancedParamsPanel);
			mainPanel.add(_advancedParamsPanel, new GBC(0, y).setAnchor(GBC.NORTH).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
			y++;
		}
		
		_advancedPartialTestsPanel=createTestPartialPanel();
		if(_advancedPartialTestsPanel!=null) {
			_silPanels.add(_advancedPartialTestsPanel);
			mainPanel.add(_advancedPartialTestsPanel, new GBC(0, y).setAnchor(GBC.NORTH).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
			y++;
		}
		
		// The weighted filler keeps the real panels packed at the top of the scroll view.
		mainPanel.add(new CvtJPanel(), new GBC(0, y).setFill(GBC.BOTH).setInsets(0).setWeight(100, 100));
		
		return mainPanel;
	}

	/** Definit l'objet effecttuant les changements au niveau du logique. */
	protected void setManager(DataManager data) {
		// May be null. The completion lists are refreshed against the new manager.
		_mng = data;
		for(SILPanel panel:_silPanels)
			panel.setLogicalManager(_mng);
		refreshCompletionList();
	}
	
	/** Definit le mecanisme d'appuis sur le registre de commandes.
	 * @param cmdRegister */
	protected void setCmdRegister(CmdRegister cmdRegister) {
		for(SILPanel panel:_silPanels)
			panel.setCmdRegister(cmdRegister);
	}

	/** Definit la variable et le document associé.
	 * @param newBDDVariable une variable.
	 * @param doc le document associée */
	@Override
	public void setBDDVariable(LogSILBDDVariable newBDDVariable,Document doc)
	{
		// The manager is refreshed on every call. The panels are rebound and reloaded only when
		// the variable is a different instance.
		SBDDVariable old=getBDDVAriable();
		super.setBDDVariable(newBDDVariable,doc);
		setManager(_doc!=null?_doc.getLogicalManager():null);
		if(old!=newBDDVariable){
			Logical newLog=newBDDVariable;
			for(SILPanel panel:_silPanels)
				panel.setLogical(newLog);
			initFromSifComponent();
		}
	}
	
	/** Initialise les champs a partir de celle determiner par le niveau logique. */
	private void initFromSifComponent(){
		// With no variable the panel is disabled and nothing is loaded.
		setEnabled(_currentVar!=null);
		if( _currentVar==null ) return;
		refreshListOfBrotherAndCousin();
		updateFromLog();
		updateState();
	}

	/** Copie de l'affichage vers le niveau logique. */
    private final void saveSifComponent() {
		for(SILPanel panel:_silPanels)
			panel.saveSifComponent();
	}

	/** Verifie les parametres puis les enregistre dans le niveau logique. */
	@Override
	public final void forceValidation() throws DialogException
	{
		// If verification throws, nothing is saved.
		verifyParameters();
		saveSifComponent();
	}

	@Override
	public void refreshUI() {
		for(SILPanel panel:_silPanels)
			panel.refreshUI();
	}
	
	/** Met a jour l'affichage */
	private void updateState(){
		for(SILPanel panel:_silPanels)
			panel.updateState();
	}
	
	/** Rafraichit le parametre precise par le parametre. */
	protected void refreshParameter(String key) {
		for(SILPanel panel:_silPanels)
			panel.refreshParameter(key);
	}

	/** Rafraichit les listes des composants freres et cousins. */
	private void refreshListOfBrotherAndCousin(){
		_identificationPanel.refreshListOfBrotherAndCousin();
		_existingCompPanel.refreshListOfBrotherAndCousin();
	}

	/** Rafraichit les composant qui peuvent etre selectionné. */
	private void refreshCompletionList(){
		for(SILPanel panel:_silPanels)
			panel.refreshCompletionList();
	}

	/** Verifie les parametres de tous les panels ; en cas d'erreur, annule les commandes et leve une exception. */
	private void verifyParameters() throws DialogException {
    	// Commands made while verifying are undone if any panel fails.
    	GRIFMessages msgs=new GRIFMessages();
		CmdArray cmds=new CmdArray(_doc);
    	
    	boolean res=true;
		for(SILPanel panel:_silPanels)
			res&=panel.verifyParameter(true,msgs, cmds);
    	
    	if(!res){
    		cmds.undo();
    		throw new DialogException(msgs,this);
    	}
	}

	/** Effectue les traitements de liberation memoire au moment de la purge par le GC. 
	 * @see Object */
	@Override
	protected void finalize() throws Throwable
	{
		// Detaches the panels from the variable by passing null, which also disables this panel.
		setBDDVariable(null, null);
		super.finalize();
	}

	/** Retourner une string representative de l'objet.
	 * @return une chaine de caractere.
	 * @see Object */
	@Override
	public String toString() {
		StringBuffer sb=new StringBuffer();
		sb.append(_doc);
		sb.append(" : ");
		sb.append(_currentVar);
		return sb.toString();
	}

	/** Ignore la suppression imminante d'objet du logique pouvant modifier l'affchage. 
	 * @see LogicalListener*/
	@Override
	public final void willBeRemoved(LogEvent... evts) {}

	/** Traite la suppression d'objet du logique pouvant modifier l'affchage. 
	 * @see LogicalListener*/
	@Override
	public void removed(LogEvent... evts){
		for(LogEvent logEvent:evts){
			Logical log=logEvent.getLogical();
			int dataType=log.getDataType();
			// Data types 101 and 500 are handled the same way here and in added.
			if(dataType==101){
				refreshCompletionList();
			}else if(dataType==500){
				refreshListOfBrotherAndCousin();
			}
		}
	}

	/** Traite la modification d'objet du logique pouvant modifier l'affchage. 
	 * @see LogicalListener*/
	@Override
	public void modified(int type){
		if(type==101) {
			refreshCompletionList();
		}else if(type==500) {
			// A data type 500 change reloads the whole panel, not only the sibling lists.
			initFromSifComponent();
		}
	}

	/** Traite modification de la structure pouvant modifier l'affchage. */
	@Override
	public void structureChange(int type) {
		// Only structure types 501 to 504 matter, and only while a variable is shown.
		if(_currentVar!=null && (type==501 || type==502 || type==503 || type==504)) {
			initFromSifComponent();
		}
	}
	
	/** Ignore la modification imminante d'objet du logique pouvant modifier l'affchage. 
	 * @see LogicalListener*/
	@Override
	public final void willBeModified(LogEvent... evts) {}

	/** Traite la modification d'objet du logique pouvant modifier l'affchage. 
	 * @see LogicalListener*/
	@Override
	public  void modified(LogEvent... evts){
		// These flags limit a batch to one completion refresh and one full reload. The loop exits
		// once both have happened.
		boolean completionrefreshed=false;
		boolean initFromSifDone=false;
		for(LogEvent evt:evts){
			if(completionrefreshed && initFromSifDone) break;
			Logical log=evt.getLogical();
			if(!completionrefreshed && log instanceof LogCst){
				completionrefreshed=true;
				refreshCompletionList();
			}
			if(!initFromSifDone && log instanceof LogCst) {
				// A constant outside the current variable skips the rest of this event.
				if(!log.isSonOf(_currentVar)) continue;
				Set<String> keys=_currentVar.getKeysUsingLogical(log);
				// Refreshes only the parameters that use this constant.
				for(String key:keys)
					refreshParameter(key);	
			}
			if(!initFromSifDone && log instanceof SBDDVariable){
				String[] properties=((LogEventProp)evt).getProperties();
				SBDDVariable sbddVariable=(SBDDVariable)log;

				if(sbddVariable==_currentVar) {
					for(int i=0;i<properties.length;i++){
						// A null property reloads the whole panel. That makes the remaining
						// properties and later per-key refreshes unnecessary.
						if(properties[i]==null){
							initFromSifComponent();
							initFromSifDone=true;	
							break;
						}else {
							refreshParameter(properties[i]);
						}
					}
				}
			}
		}
	}

	/** Ignore l'ajout imminent d'objet du logique pouvant modifier l'affchage. 
	 * @see LogicalListener*/
	@Override
	public final void willBeAdded(LogEvent... evts) {}

	/** Traite l'ajout d'objet du logique pouvant modifier l'affchage. 
	 * @see LogicalListener*/
	@Override
	public void added(LogEvent... evts){
		for(LogEvent logEvent:evts){
			int dataType=logEvent.getLogical().getDataType();
			if(dataType==101){
				refreshCompletionList();
			}else if(dataType==500){
				refreshListOfBrotherAndCousin();
			}
		}
	}

	@Override
	public boolean select(SBDDVariable selection) {
		// Matches by identity, not by equality.
		if(selection==getBDDVAriable()) {
			return true;
		}		
		return false;
	}

	@Override
	public LogSILBDDVariable getSelection() {
		return getBDDVAriable();
	}

	@Override
	public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt) {
		// A change to UseMode or UseModeChoice reloads values and control states.
		if(OptionToolsInterface.concernProperty(oldOpt, newOpt,"UseMode","UseModeChoice")){
			updateFromLog();
			updateState();
		}
	};

}
