package Cvt;

import Aladdin.CvtHasp;

import Computation.Bank.ResultBank;

import Cvt.Bloc.ToolTagInput;
import Cvt.Bloc.ToolTagOutput;
import Cvt.Box.BoxGlobalAction;
import Cvt.Box.BoxNonModalDocument;
import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeComment;
import Cvt.Box.GlobalActionTypeDynaField;
import Cvt.Box.GlobalActionTypeGroup;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Events.ApplPublisher;
import Cvt.Export.Pdf.Options.OptIndexPage;
import Cvt.Export.Pdf.Options.OptModifHistory;
import Cvt.Export.Pdf.Options.OptTOC;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Export.PrintOptions;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolComment;
import Cvt.Graphic.ToolCourbe;
import Cvt.Graphic.ToolData;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolShape;
import Cvt.Import.DocumentProvider;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Launcher.LockUtility;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.UseMode.UseMode;
import Cvt.Util.File.GrifDirectories;
import Cvt.Util.IO.DocumentWriter;
import Cvt.Util.IO.DocumentWriterZip;

import Dtd.DTDVersions;

import Util.Appl.Option.OptionProvider;
import Util.Appl.Option.OptionsToolsInterface;
import Util.CvtDesktop;
import Util.Exception.GrifRuntimeException;
import Util.File.FileUtility;
import Util.File.TemporaryFileCreator;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Xml.XMLEscape;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.xml.sax.SAXException;

/**
 * Représente le document. C'est un document plus spécifique qui dérive forcément cette classe.
 * le document contient le manager logique et le manager graphique. Dans le cas où un manager
 * médiateur sera utilisé, il encore revu.
 */
public abstract class Document implements Pageable, OptionProvider {

  /** Construit un nouveau document */
  public Document() {
    _commandHisto = new ArrayList<>();
    _bModif = false;
    _genInfo = new GeneralInfo();
    _docActions = createDocAction();
    _autosaveManager = new AutoSaveManagerDoc(this);
  }

  public AutoSaveManagerDoc getAutoSaveManager() {
    return _autosaveManager;
  }
  /** Initialise le document */
  public void initDoc() {
    // The order matters: the options are cloned from the application options before the page size
    // is read from them, and the result bank must exist before the case is chosen and the
    // listeners are registered.
    _logicalManager.init();
    // Each document gets its own copy of the application's document options, so changing it does
    // not affect other documents.
    _optTools = getAppl().getDocOptions().clone(); 
    UseMode.getMode(this).applyOnCreateDoc(_optTools);
    getCurrentPage().setSize(getStandardSizePage());
    _genInfo.setAuthor(CvtDesktop.getUserName());
    SimpleDateFormat format = new SimpleDateFormat("dd MMMMM yyyy", ResCvt.getLocale());
    _genInfo.setDate(format.format(new Date()));
    createResultBank();
    getResultBank().setCaseToDisplay(getResultBank().getDefaultCaseAnalysis());
    doAfterOptionChanged(null,_optTools);
    
    getResultBank().addListenner(_graphicManager);
    getResultBank().addListenner(_optTools);
    _optTools.initialiseCaseAfterOpenning(this, null);
  }

  protected abstract DocumentAction createDocAction();

  /**
   * Le nom du document.
   */
  public String getBaseNameDoc(){
    return "Document";
  }
  public String getExtNameDoc(){
    return "JDoc";
  }

  /** Le préfixe des pages */
  public static String PAGE_PREFIX = "Page ";

  /** 
   * Renvoie le préfixe prévu au début des pages de document. Ce texte 
   * est utilisé pour nommer de nouvelles pages.
   */
  public String getPagePrefix(){
    return PAGE_PREFIX;
  }
  /** 
   * Renvoie le préfixe prévu au début des pages de document. Ce texte 
   * est utilisé pour nommer de nouvelles pages.
   */
  public String getPagePrefix(int mngType){
    return PAGE_PREFIX;
  }

  /** L'application */
  protected Appl _appl;
  /** Le fichier associé au document */
  protected File _file;
  /** Renvoie l'application associée */
  public final Appl getAppl() { return _appl; }
  /** Change l'application associée au document */
  public void setAppl(Appl ap) { _appl = ap; }
  /** 
   * Renvoie le fichier associé au document. Le document n'a pas
   * forcément de fichier associé
   */
  public File getFile() { return _file; }
  /** Redéfinit le fichier associé au document */
  public void setFile(File newfile) { _file = newfile; }
  /** 
   * Return the filename associated to this document.
   * Return the text "null" if no file.
   */
  public String getFileName() { return  (_file!=null)?_file.getName():"null"; }

  /**
   * Structure qui permet de charger les documents
   */
  private DocumentProvider _documentProvider;

  /**
   * @return Returns the documentProvider.
   */
  public DocumentProvider getDocumentProvider() {
    return _documentProvider;
  }

  /**
   * @param documentProvider The documentProvider to set.
   */
  public void setDocumentProvider(DocumentProvider documentProvider) {
    _documentProvider = documentProvider;
  }

  /** Indique si le fichier a déjà été sauvé */  
  protected boolean _bFileSave=false;
  /** Indique si le fichier associé a déjà été sauvé auparavant. Si false le document doit être sauvé via 'Save As'. */  
  public boolean isFileAlreadySaved() {
    return _bFileSave;
  }
  /** Renseigne le flag pour indiquer si on doit passé par 'Save As' automatiquement ou pas. */
  public void setFileAlreadySaved(boolean isSaved) {
    _bFileSave = isSaved;
  }	
  /** Flag indiquant si le document est un document en lecture seule ou en écriture */
  private boolean _readOnly=false;
  /** 
   * Indique si le document est en lecture-Seule. Si true le document 
   * ne peut pas être enregistré. 
   */
  public boolean isReadOnly(){ return _readOnly; }
  /** Change le mode d'écriture du document */
  public void setReadOnly(boolean readOnly){ _readOnly = readOnly; }
  /** Change le mode d'accès au fichier dans l'application (RW ou RO)*/
  public void updateReadOnly() { _appl.setReadOnlyMode(_readOnly); }

  /** 
   * Initialise le fichier associé au document à partir du nom de fichier donné.
   */
  public boolean createDocumentFile(String fileName) {
    _file = new File(fileName);
    return true;
  }

  /** 
   * Initialise le fichier associé au document à partir du nom du fichier maître et
   * du numéro d'ordre du document.
   */
  public boolean createDocumentFile(int docIdx) {
    // The name is built as base name plus index plus "." plus extension in the user module home,
    // for example Document3.JDoc. The index is raised until no file exists with that name.
    String fileName = 
      GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID())+File.separator +
      getBaseNameDoc()+docIdx+"."+getExtNameDoc();
    _file = new File(fileName);
    while (_file.exists()) {
      docIdx ++;
      fileName = 
        GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID())+File.separator +
        getBaseNameDoc()+docIdx+"."+getExtNameDoc();
      _file = new File(fileName);
    }
    
    // The second pass skips names already held by open documents that have not been written to
    // disk. It runs only after the file-existence pass, so a name picked here is not checked
    // against existing files again.
    Document doc = Appl.getAppl().getCurrentDocs().get(fileName);
    while (doc != null) {
      docIdx ++;
      fileName = 
        GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID())+File.separator +
        getBaseNameDoc()+docIdx+"."+getExtNameDoc();
      doc = Appl.getAppl().getCurrentDocs().get(fileName);
      if(doc == null)
        _file = new File(fileName);
    }
    
    return true;
  }
  /** Indique si le document a été modifié depuis sa création, son ouverture ou sa dernière sauvegarde */
  protected boolean _bModif;
  /** Renvoie 'true' si le document a été modifié */
  public boolean isModified() { return _bModif; }
  /** Modifie l'état de modification du document */
  public void setModified(boolean modif) {
    // The application is notified only when the flag actually changes, but the autosave manager is
    // always told, even for repeated calls with the same value.
    if (_bModif != modif) {
      _bModif = modif;
      _appl.docModified(this);
    }
    getAutoSaveManager().setModified(modif);
  }
  /** Le gestionnaire graphique */
  protected GraphManager _graphicManager;
  /** Renvoie le gestionnaire graphique */
  public GraphManager getGraphicManager() { return _graphicManager; }
  /** Le gestionnaire logique */
  protected DataManager _logicalManager;
  /** Renvoie le gestionnaire logique */
  public DataManager getLogicalManager() { return _logicalManager; }
  /** Le médiateur */
  protected Mediator _mediator;
  /** Renvoie le médiateur */
  public Mediator getMediator() { return _mediator; }
  /** La version du fichier en cours */
  protected float _version;
  /** Renvoie la version du fichier en cours */
  public float getVersion() { return _version; }

  /** Renvoie le zoom du document courant */
  public double getZoom() {      
    return _optTools.getFloatProperty("Document","Zoom");
  }
  /** Renvoie le zoom est global à tous les documents */  
  public boolean  getZoomGlobal() {
    return _optTools.isProperty("Document","ZoomGlobal");
  }
  /** Renseigne le zoom du document courant */
  public void setZoom(double zoom) {
    _optTools.setProperty("Document", "Zoom", new Double(zoom));
  }
  /** Modifie le zoom est global à tous les documents */
  public void setZoomGlobal(boolean zoomGlobal) {
    _optTools.setProperty("Document", "ZoomGlobal", new Boolean(zoomGlobal));
  }
  /** Le flag du document a été -1 s'il n'a rien dit de plus */
  protected int _flag = -1;
  /** Le flag du document qui indique qu'on va créer un template de BDD */
  public static final int TEMPLATE_FLAG = 1000;
  /** Le flag du document qui indique qu'on va créer une BDD */
  public static final int BDD_FLAG = 1001;
  /** Le flag du document qui indique qu'on va créer une voie de résultat */
  public static final int RESULT_FLAG = 1002;
  /** Le document a une liste d'options propres. */
  protected OptionsTools  _optTools;   
  /** Taille maximale de l'historique des commandes */
  protected static final int MAXRAISONNABLE = 20;

  /** Renvoie le flag du document */
  public int  getFlag() { return _flag; }
  /** Définit le flag du document */
  public void setFlag(int flag) { _flag = flag; }
  
  protected GeneralInfo _genInfo;
  public final GeneralInfo getGenInfo() { return _genInfo; }
  public final void setGenInfo(GeneralInfo genInfo) { _genInfo = genInfo; } 
  private final AutoSaveManagerDoc _autosaveManager;
  
  /** Renvoie 'true' si le document est un document résultat */
  public boolean isComputedDocument() { return getFlag() == RESULT_FLAG; }

  public List<Command> _commandHisto;

  /**
   * Fixed write order: header, license, general info, options, pages, logical data, mediator,
   * print options, optional results, footer.
   */
  public final void writeExternalXML(DocumentWriter xmlIndent, boolean saveResults) throws IOException {
    writeHeaderXML(xmlIndent); 
    writeLicenseXML(xmlIndent);
    xmlIndent.write("\n");
    _genInfo.writeExternalXML(xmlIndent); 
    xmlIndent.write("\n");  
    _optTools.writeExternalXML(xmlIndent);
    xmlIndent.write("\n");
    _graphicManager.writeExternalXML(xmlIndent);  
    xmlIndent.write("\n");
    _logicalManager.writeExternalXML(xmlIndent);
    xmlIndent.write("\n");
    _mediator.writeExternalXML(xmlIndent);
    xmlIndent.write("\n");
    if (_printOptions!=null)
      _printOptions.writeExternalXML(xmlIndent);
    // Results are written only when the caller asks for them and a result bank exists.
    if (saveResults && _resultBank != null) {
      writeResultXML(xmlIndent);
    }
    xmlIndent.write("\n");
    writeFooterXML(xmlIndent);   
  }
  
  protected void writeResultXML(DocumentWriter xmlIndent) throws IOException {
    // The result bank is told whether to write default option values, based on the
    // WriteOptionsDefaultValue option in the application options (type 1). The cast requires that
    // property to hold a Boolean.
    _resultBank.writeExternalXML(xmlIndent, (Boolean) getAppl().getOptionsTools(1).getProperty("Appl", "WriteOptionsDefaultValue"));
  }
  /**
   * Writes a minimal document: empty options, a single fixed page named Page1, the logical data
   * filtered by type, and an empty mediator. No graphics are exported.
   */
  public void exportData(IndentWriter xmlIndent, int type) throws IOException {
    writeHeaderXML(xmlIndent);
    xmlIndent.write("\n");
    xmlIndent.write("<options>");
    xmlIndent.write("</options>");
    xmlIndent.write("\n");
    xmlIndent.write("<pages-manager>");
    xmlIndent.write("<page id=\"1\" name=\"Page1\"/>");
    xmlIndent.write("</pages-manager>");
    xmlIndent.write("\n");
    _logicalManager.exportData(xmlIndent, type);
    xmlIndent.write("\n");
    xmlIndent.write("<mediator>");
    xmlIndent.write("</mediator>");
    xmlIndent.write("\n");
    writeFooterXML(xmlIndent);   
  }

  /**
   * The header opens the root jagrif-doc element and indents once. writeFooterXML undoes both, so
   * the two must always be called as a pair.
   */
  protected void writeHeaderXML(IndentWriter xmlIndent) throws IOException {
    xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
    xmlIndent.write("<!-- Pas de DTD par defaut -->\n");
    xmlIndent.write("<jagrif-doc>\n");
    xmlIndent.addIndent(1);
    writeDtdVersion(xmlIndent);
  }
  public abstract String getDtdLocation();
  protected int  getMaxDtdVersion(int flag){
    return getAppl().getMaxDtdVersion(flag);
  }
  public final void  writeDtdVersion(Writer xmlIndent) throws IOException{
    xmlIndent.write("<dtd-version id=\"");
    // The id is the application's highest DTD version for flag 0. baseid and appl are fixed values
    // written into every document.
    xmlIndent.write(String.valueOf(getMaxDtdVersion(0)));
    xmlIndent.write("\" baseid=\"");
    xmlIndent.write(String.valueOf(19));
    xmlIndent.write("\" appl=\"");        
    xmlIndent.write("15.17.0.0");
    xmlIndent.write("\"/>\n");  
  }

  protected void writeFooterXML(IndentWriter xmlIndent) throws IOException {
    xmlIndent.addIndent(-1);
    xmlIndent.write("</jagrif-doc>");  
  }

  public void writeLicenseXML(IndentWriter wr) throws IOException {
    wr.write("<license type=\"");
    wr.write(CvtHasp.getVersion().name());
    // Licenses without a hardware key write only a company name. Key-based licenses also write a
    // hash of the customer name, the network type, the serial and the year.
    if(!CvtHasp.isVersionWithHasp()){
      
      wr.write("\" soc=\"");
      
      if (CvtHasp.getVersion()==CvtHasp.GRIFVersion.TIME){
        wr.write(XMLEscape.toXML(CvtHasp.getTempCompany()));   
      }else{
        wr.write("Demo Company");
      }
      
    }else{
      CvtHasp hasp = CvtHasp.getInstance();
      String soc = hasp.getLicenseCustomer();
      
      wr.write("\" soc=\"");
      wr.write(XMLEscape.toXML(soc));
      wr.write("\" hash=\"");
      // The hash uses Math.abs of String.hashCode. For a hash of Integer.MIN_VALUE this is still
      // negative.
      wr.write(String.valueOf(Math.abs(soc.hashCode())));      
      wr.write("\" net=\"");
      wr.write(hasp.getLicenseNetwork());
      wr.write("\" serial=\"");
      wr.write(hasp.getLicenseSerial());
      wr.write("\" year=\"");
      wr.write(String.valueOf(hasp.getLicenseYear()));      
    }
    wr.write("\"/>");    
    
  }


  //--------------- Gestion des options spécifiques ----------------------------
  /** Renvoie les options propre au document */
  @Override
  public OptionsTools  getDocOptions()  { return _optTools; }
  /** Renvoie les options liées à l'application */
  @Override
  public OptionsTools  getApplOptions() { return getAppl().getApplOptions(); }
  /** Renvoie les options demandées */   
  @Override
  public OptionsTools getOptionsTools(int type) {
    // Type 1 selects the application options and type 2 the document options. Any other value
    // returns null.
    switch (type) {
    case 1 : return getApplOptions();
    case 2 : return getDocOptions();
    }
    return null;
  }
  /** Notification de changement d'options voir Cvt.Option.OptionsTools */
  public void doAfterOptionChanged(OptionsTools oldOpt, OptionsTools newOpt) { 
    getAppl().getCentralisedUseMode().doAfterOptionChanged(this,oldOpt,newOpt);
  }

  //--------------- Gestion de l'historique ----------------------------
  /** La derniere commande utilisee par l'historique */
  protected int _commandIdx = 0;

  private CmdArray _cmdShortCircuit;
  /** 
   * Indique à partir de maintenant le document va stocker dans l'array toutes les commandes
   * et ne doit pas les envoyer à l'historique
   * Peut etre embete, car lors den undo, on perd toutes les commandes
   */
  @Deprecated
  public void beginCmdShortCircuit(CmdArray array) {
    _cmdShortCircuit = array;
  }
  /**
   * Renvoie l'array d'historique si on avait commence un court-circuit
   * et ne sera donc plus deverse dans le document
   */
  @Deprecated
  public CmdArray stopCmdShortCicuit() {
    CmdArray old = _cmdShortCircuit;
    _cmdShortCircuit = null;
    return old;
  }

  /** Renvoie la taille de l'historique des commandes */
  public int getSizeHistoCommand() {
    // Undomax is read as a Long from the application options. A negative value or one above
    // MAXRAISONNABLE is clamped to 20, so the history never holds more than 20 commands.
    int max = ((Long)_appl.getApplOptions().getProperty("Options","Undomax")).intValue();
    if (max < 0 || max > MAXRAISONNABLE) 
      max = MAXRAISONNABLE; 
    return max;
  }
  /** Teste si un ordre de récupération d'une commande en avance peut être envoyée */
  public boolean isCommandRedoPossible() { 
    if (_cmdShortCircuit != null)
      return false;
    return _commandIdx < _commandHisto.size(); 
  }
  /** Renvoie 'true' si une commande peut être annulée */
  public boolean isCommandUndoPossible() {
    if (_cmdShortCircuit != null)
      return false;
    return _commandIdx > 0; 
  }

  /**
   * Ajout une commande a l historique
   */ 
  public void addCommandUndo(Command cmd) {
    // Non-undoable commands and commands with no effect are dropped here, so they never clear the
    // redo tail.
    if (!cmd.isUndoable())
      return;
    if (cmd.noEffect())
      return;
      
    // While a short-circuit array is active, commands go to that array and never reach the
    // history, so undo and redo report nothing possible until stopCmdShortCicuit is called.
    if (_cmdShortCircuit != null) {
      _cmdShortCircuit.add(cmd);
      return;
    }
    
    int histoCommandSize = _commandHisto.size();
    if (histoCommandSize != 0) {						
      // Drops every command after _commandIdx (the undone tail) before appending, so redo is no
      // longer possible once a new command is recorded. Example: 5 commands with index 3 leaves 3
      // commands, then the new one becomes the 4th.
      for(int i = _commandHisto.size(); i>_commandIdx && _commandIdx>=0; i--)
        _commandHisto.remove(i-1);
           
      // The size is checked after the tail is trimmed, so the oldest command is evicted only when
      // the kept history is exactly at the limit. The new command is then appended, so the list
      // never grows past getSizeHistoCommand().
      if (_commandHisto.size() == getSizeHistoCommand()) {
        _commandHisto.remove(0);
      }
    }
    _commandHisto.add(cmd);
       
    // The index always points just past the newest command, so the next undo targets the last
    // added command.
    _commandIdx = _commandHisto.size();
    getAppl().setEnabledCommand("undo",true);
    getAppl().setEnabledCommand("redo",false);      
  }
	
  /**
   * Reduit l'histo a la taille d'histoSize commandes
   */
  public void reduceHisto(int newHistoSize) {
    if(newHistoSize >= _commandHisto.size())
      return;
    
    // If some commands are undone (index not at the end), trimming the front would shift the
    // undo/redo position, so the whole history is cleared instead.
    if(_commandIdx != _commandHisto.size()) {
      _commandHisto.clear();
      _commandIdx = 0;
      getAppl().setEnabledCommand("undo",false);
      getAppl().setEnabledCommand("redo",false);     
      return;
    }
    
    int actualSize = _commandHisto.size();				
    // Removes the oldest commands first. Example: 12 commands reduced to 5 removes 7 from the
    // front, and the index is reset to 5.
    for(int i = 0; i<actualSize - newHistoSize; i++){
      if(_commandHisto.size()>0)
        _commandHisto.remove(0);
    }
      
    _commandIdx = _commandHisto.size();
    getAppl().setEnabledCommand("undo",_commandHisto.size()>0);
    getAppl().setEnabledCommand("redo",false);      
  
  }

  /** Annule la dernière commande */
  public void selectedUndo() {
    if (!isCommandUndoPossible()) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    // Undo moves the index back first and then undoes the command it now points to. Redo redoes
    // the command at the index and then moves forward. Both keep the rule that commands before the
    // index are the ones applied.
    _commandIdx--;
    if (_commandIdx >= 0) {
      Command cmd = _commandHisto.get(_commandIdx);
      cmd.undo();      
      modifEnabledCommand();
    }
  }
  /** Remet la commande annulée */
  public void selectedRedo() {
    if (!isCommandRedoPossible()) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    if (_commandIdx >= 0 && _commandHisto.size() > _commandIdx) {
      Command cmd = _commandHisto.get(_commandIdx);
      _commandIdx++;
      cmd.redo();
      modifEnabledCommand();
    }
  }

  /** 
   * Supprime toutes les commandes de l'historique. Utile à la destruction du
   * document
   */
  public void trashHisto() {
    _commandIdx = 0;
    _commandHisto.clear();
    getAppl().setEnabledCommand("undo",false);    
    getAppl().setEnabledCommand("redo",false);
  }

  public String getCmdHistory(){
    if (_commandHisto==null) return "";
    StringBuffer sb = new StringBuffer(256);
    for (Command cmd : _commandHisto) {
      if (cmd==null) continue;
      sb.append("\n-----------");
      sb.append(cmd.getClass().getName());
      sb.append("\n");
      sb.append(cmd.toString());
    }
    return sb.toString();
  }
  
  /**Effectue le trashage total du document */
  public void trash() {
    Loggeur.log(Level.FINEST,"Trashing: "+getFileName());
    
    trashHisto();
    Collection<JDialog> dialogs = new ArrayList<>(getRemainingNonModal());        
    // The dialogs are iterated from a copy, so unregistering through the dialog's own document
    // does not modify the collection being iterated.
    for (JDialog dlg : dialogs ) {
      // This if has no braces, so it governs only the inner if/else. Hiding and disposing the
      // dialog run for every remaining dialog, and unregistering runs only for computed documents.
      if (isComputedDocument())
        if (dlg instanceof BoxNonModalDocument) {
          ((BoxNonModalDocument)dlg).getDoc().unRegisterNonModal((BoxNonModalDocument)dlg);  
        }
        else
          assert (false);
        dlg.setVisible(false);
        dlg.dispose();
    }
        
    getAutoSaveManager().trash();
    if(_resultBank != null) {
      _resultBank.clearResults(true);
    }
    // The managers are trashed before the references are nulled. The logical listener is removed
    // before the graphic manager is trashed, so no update reaches a trashed manager.
    _documentProvider = null;
    _mediator.trash();
    _logicalManager.removeLogicalListener(_graphicManager);              
    _graphicManager.trash();
    _logicalManager.trash();
    _commandHisto.clear();
    
    _mediator = null;
    _graphicManager = null;
    _logicalManager = null;        
    _resultBank = null;
    
    //Lorsqu'un document est enlevé de l'application il faut effacer son fichier de verrou
    LockUtility.deleteLockFile(this);
    Loggeur.log(Level.FINEST,"Document trashed");
  }

  /**
   * Indique si le document peut etre 
   * - ouvert s'il est ferme (closeDoc == <code>false</code>)
   * - ferme si le document est ouvert (closeDoc == <code>true</code>)
   * @param on true si le document veut etre ouvert
   * @return <code>true</code> si le document peut etre on/ofed.
   */
  public boolean canBeOnOff(boolean on, boolean closeDoc) {
    // Opening is always allowed. The checks below apply only to closing.
    if (!closeDoc) return true; // On passe dans un document qui ne peut etre qu'ouvert

    boolean computing = _appl.getComputeManager().getNbRunningActions(this) > 0;
    if (computing) {
      String[] buttons = {
                ResCvt.getString("DLG_COMPUTATION_STOP_AND_QUIT"),
                ResCvt.getString("DLG_COMPUTATION_NOT_QUIT"),
                ResCvt.getString("DLG_COMPUTATION_NOT_STOP_AND_QUIT")
            }; 
                              
      int res  = CvtOptionPane.showOptionDialog(
                  null,
                  ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_COMPUTING",getFileName()),
                  ResCvt.getString("GLOBAL_INFORMATION"),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.INFORMATION_MESSAGE,
                  null,
                  buttons,
                  buttons[0]
              );        
                  
      // Button 0 stops running computations, waiting up to 5000 ms, then allows closing. Button 2
      // leaves them running and removes only the finished ones. Any other answer, including
      // closing the dialog, cancels the close.
      if (res==0){
        _appl.getComputeManager().stopActions(this,5000L);
        return true;
      }else{
        if (res==2){
          _appl.getComputeManager().removeFinished(this);
          return true;
        } else {
          return false;
        }
      }
    } else {
      _appl.getComputeManager().removeFinished(this);
      return true;
    }
  }
  
  protected abstract boolean isSizeUnderDemoLimit(GRIFMessages msgs, boolean strictlyUnder ) ;
  
  
  /**
   * The limit and datatypes arrays are paired by index, and only the shorter length is checked. A
   * usable non-demo version that reaches the end throws, so subclasses must call this only for
   * demo versions.
   */
  protected final boolean isSizeUnderDemoLimit(GRIFMessages msgs,int[] limit, int[] datatypes, boolean strictlyUnder) {
    CvtHasp hasp = CvtHasp.getInstance();
    if (!hasp.isVersionUsable()) {
      msgs.addError(ResCvt.getString("DLG_MSG_EXPIRED_VERSION"));      
      return false;
    } 
    if (hasp.isVersionDemo()) {      
      // A document with no logical manager counts as within the limit.
      if(_logicalManager == null)
        return true;
      boolean limitOK = true;
      StringBuilder limitText  = new StringBuilder();
      for (int i = 0; i < limit.length && i < datatypes.length; i++) {
        int maxNb = limit[i];
        int dataType = datatypes[i];
        limitText.append(maxNb);
        limitText.append(" ");
        limitText.append(_logicalManager.getTypeName(dataType));
        if (i < datatypes.length - 1) {
          limitText.append(",");
        }
        // With strictlyUnder the count must stay below the limit, leaving room to append. Example:
        // a limit of 10 accepts 10 items for saving but only 9 for appending.
        if (_logicalManager.size(dataType) > maxNb - (strictlyUnder?1:0)) {
          limitOK = false;
        }
        
      }
      if (!limitOK) {
        msgs.addError(ResCvt.msgFormat("DLG_MSG_EVAL_VERSION_MF",limitText));
      }
      
      return limitOK;
    }
    throw new GrifRuntimeException("Limit not handled for this version");
  }
  
    
  /**
   * The limit is enforced only for limited versions. Computation and opening use the same rule as
   * saving.
   */
  public final boolean isSavingForbiden (GRIFMessages msgs){
    return CvtHasp.getInstance().isLimitedVersion() && !isSizeUnderDemoLimit(msgs, false);
  }
  
  public final boolean isExportForbiden (GRIFMessages msgs){
    boolean exportForbiden = CvtHasp.getInstance().isLimitedVersion();
    if(exportForbiden) {
      msgs.addError(ResCvt.getString("DLG_MSG_EVAL_VERSION_CAN_NOT_EXPORT"));
    }    
    return exportForbiden;
  }
    
  public final boolean isComputationForbiden(GRIFMessages msgs) {
    return isSavingForbiden(msgs);
  }
    
  public final boolean isOpeningForbiden(GRIFMessages msgs) {
    return isSavingForbiden(msgs);
  }
  
  public final boolean isDocAppendable(GRIFMessages msgs) {
    return ! CvtHasp.getInstance().isLimitedVersion() || isSizeUnderDemoLimit(msgs, true);
  }
  

  /**
   * Sauve le document dans le fichier voulu.
   */
  public final boolean save(File file,boolean displayError){           	            	
    GRIFMessages msgs = new GRIFMessages();
    // If the lock check fails, the user is asked for a new destination and save recurses on it.
    // Cancelling the chooser returns false.
    boolean canSave= LockUtility.testFileSaving(this, file,msgs);
    if(!canSave) {
      Loggeur.log(Level.SEVERE,msgs.getMessages());
    		
      if (displayError){
        GRIFMessagesBox.showMessages(getAppl().getCurrentModal(),msgs);
      }
      // On lance la boite pour choisir une nouvelle destination
      File newDest = getAppl().chooserSaveAsFile(
                          getExtNameDoc(),
                          GrifDirectories.getGrifHomeForUser(),
                          true
                      );
      if (newDest!=null)   
        return save(newDest,displayError);
        
      return false;
      
    }
    // The document state (file, saved flag, modified flag, autosave, recent files, title) is
    // updated only after the write succeeds.
    boolean res = doSave(file,displayError,true);
    if (!res) return false;
    
    if (isReadOnly())   
      setReadOnly(false);
    
    _file = file;
    _bFileSave = true;
    setModified(false);
    getAutoSaveManager().deleteAutoSave();
    ApplPublisher.getInstance().notifyDocumentSaved(this);
    getAppl().updateFrameTitle();
    getAppl()._recentFiles.add(file);
    getAppl()._currentDocs.refreshUI();
    modifEnabledCommand();
    return true;
  }
  public final DocumentWriter createDocumentWriter(File file, boolean zipWriter) throws IOException{
    Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),Appl.getFileEncoding()));
    if(zipWriter) 
      return new DocumentWriterZip(writer,"\t",this);
    
    return new DocumentWriter(writer,"\t",this);   
  }
 
  public final boolean doSave(File dstFile,boolean displayError, boolean saveResults){           	            	
    
    GRIFMessages msgs = new GRIFMessages();
    if (isSavingForbiden(msgs)){
      if (displayError){
        GRIFMessagesBox.showMessages(null,msgs);      
      }
      return false;
    }
   
    try{
      
      /* try to save the tmp files */      
      File tmpFile = TemporaryFileCreator.createTempFile("tmpSaveDoc","."+getExtNameDoc());
      // The cast works only because true asks for the zip writer.
      DocumentWriterZip xmlIndent  = (DocumentWriterZip) createDocumentWriter(tmpFile,true);                  	    
      writeExternalXML(xmlIndent, saveResults);
      xmlIndent.close();
      
      // We add the document.xml file in the zip.
      xmlIndent.addExternalFile("/document.xml",tmpFile);
      
      File tmpZip = TemporaryFileCreator.createTempFile("tmpSaveZip",".zip");                      
      File srcFile = getFile() ;
      // try to copy old document
      if ((srcFile!=null) && srcFile.exists()){      
        if (!DocumentProvider.isFileXML(srcFile,msgs)){          
          FileUtility.copyFile(srcFile,tmpZip);
        }            	      
      }
               
      // Create the new zip + update the other file
      xmlIndent.createZip(tmpZip);
      
      // Update Grif zip
      Map<String, String> env = new HashMap<>(); 
      // Opens and closes the zip as a jar file system without creating it. This fails with an
      // exception if the zip just built is not readable as a zip, so a broken archive is never
      // copied to the destination.
      env.put("create", "false");
      // locate file system by using the syntax 
      // defined in java.net.JarURLConnection
      URI urif = tmpZip.toURI();
      URI uri = URI.create("jar:" + urif.toASCIIString());
      FileSystem fs = FileSystems.newFileSystem(uri, env);
      fs.close();  

      // The destination is written only after everything above succeeds. Until then the existing
      // file stays untouched.
      FileUtility.copyFile(tmpZip,dstFile);
            
      // Temporary files that cannot be deleted now are scheduled for deletion when the JVM exits.
      if (!tmpFile.delete()) {
        tmpFile.deleteOnExit();
      }
      
      if (!tmpZip.delete()) {
        tmpZip.deleteOnExit();
      }
            
    } catch (java.io.IOException e) {
      msgs.addError(e.getMessage());
      if (displayError) {    	  
        GRIFMessagesBox.showMessages(getAppl().getCurrentModal(), msgs);
      }   
      return false;
    } catch (Exception e) {
      Loggeur.log(getClass(), Loggeur.SEVERE, e);
      CvtOptionPane.showMessageDialog(getAppl().getCurrentModal(),ResCvt.getString("DLG_MSG_RESALER_CONTACT"));      
      return false;
    }
    return true;
  }
  public boolean exportData(File file, int type, boolean displayError) {
    try {
      DocumentWriter xmlIndent = createDocumentWriter(file, false);     
      exportData(xmlIndent, type);      
      xmlIndent.close();
    } 
    catch (java.io.IOException e) {      
      if (displayError) {
        CvtOptionPane.showMessageDialog(getAppl().getCurrentModal(), ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR"));
      }
      return false;
    }
    return true;
  }
  
  public String  getDocType(int flag){
    return DTDVersions.getDtdPrefix(this);  
  }  
  /**
   * Crée un Handler spécifique pour le type de fichier.
   * L'idéalisation c'est de créer le handler dans la classe elle-même. 
   *
   * En fonction du flag :
   * <ul>
   * <li> NEW_DOC_FLAG - création via un nouveau document dédié à la création
   *      du schéma.
   * <li> MERGE_IN_DOC_FLAG - fusion du nouveau document dans le document courant
   * </ul>
   */
  public XMLDocumentHandler createXMLDocCreateHandler(String version, String baseVersion, String doctype, int flag) throws SAXException{
    throw new SAXException("Internal Error Appl:createXMLDocCreateHandler not redefine");
  }
  /**
   * Crée un Handler spécifique pour le type de fichier.
   * L'idéalisation c'est de créer le handler dans la classe elle-même.
   *
   * En fonction du flag :
   * <ul>
   * <li> NEW_DOC_FLAG - création via un nouveau document dédié à la création
   *      du schéma.
   * <li> MERGE_IN_DOC_FLAG - fusion du nouveau document dans le document courant
   * </ul>
   *
   * Elle etablit les connexions en fuction des pages visibles
   */
  public XMLDocumentHandler createXMLDocConnectHandler(XMLDocumentHandler create, String version, String baseVersion, String doctype, int flag) throws SAXException{
    throw new SAXException("Internal Error Appl:createXMLDocConnectHandler not redefine");    
  }

  
  /**
   * Verifie si un ToolGraph peut etre colle.
   *
   * @param msgs Messages d'erreurs
   * @param grf grf to check
   * @param dest Page de destination <code>null</code> if no destination page
   * @param selectedGlues selected glue which will be pasted
   * @return
   */
  public boolean allowPagePaste(GRIFMessages msgs, ToolGraph grf, Page dest, List<ToolGlue> selectedGlues){
    if (dest==null){
      msgs.addError(ResCvt.getString("DLG_MSG_NULL_DEST_PAGE"));
      return false;
    }
    
    /* Pas possible de deplacer/copier un groupe dans ce qui est contenu
    * par lui-meme
    */
    if (grf instanceof ToolGroup){
      Group grfGroup = ((ToolGroup)grf).getGroup();  
      boolean isParentOf = grfGroup.isParentPageOf(dest);      
      if (isParentOf){
        return false;
      }                
    }else if (grf instanceof ToolTagInput){
      ToolTagInput tagin = (ToolTagInput) grf;
      if (!tagin.verifyActionWithSubSystem(selectedGlues)){
        msgs.addError(ResCvt.getString("DLG_MSG_GLUE_GRP_MOVE_SUBSYS_CONNECT"));   
        return false;
      }
    }else if (grf instanceof ToolTagOutput){
      ToolTagOutput tagout = (ToolTagOutput) grf;
      if (!tagout.verifyActionWithSubSystem(selectedGlues)){
        msgs.addError(ResCvt.getString("DLG_MSG_GLUE_GRP_MOVE_SUBSYS_CONNECT"));   
        return false;
      }
    }
    return true;
  }

  /**
   * Verifie si les toolgraphs peuvent etre colles
   * @param msgs Messages d'erreurs
   * @param grfs Collection de toolgraph a verifier
   * @param dest Page de destinaton <code>null</code> si pas de page de destination
   * @return
   */
  public boolean allowPageMoving(GRIFMessages msgs, Collection<ToolGraph> grfs, Page dest){
    // Si il y a des colles dans les elements à verifier (pour les tester en subsystem
    List<ToolGlue> selectedGlues = new ArrayList<> ();
    for (ToolGraph toolGraph : grfs) {
      if (toolGraph instanceof ToolGlue){
        selectedGlues.add((ToolGlue) toolGraph);      
      }
    }
    for (ToolGraph toolGraph : grfs) {
      if (!allowPagePaste(msgs,toolGraph,dest,selectedGlues)){
        return false;
      }
      // Si le graph est dans une action et que l'autre elts de la colle est exclu ...
      if (toolGraph.isInGlue()){
        ToolGlue glue = toolGraph.getGlue();
        if (!selectedGlues.contains(glue)){
          return false;
        }
      }        
    }
    return true;        
  }
  // Implementation cache du manager de page
  public List<Page> getPages(){ return _graphicManager.getPages(); }
  public  Page pageAt(int index){ return _graphicManager.pageAt(index); }
  public  Page getCurrentPage(){ 
    // Returns null once the document has been trashed and its graphic manager cleared.
    return _graphicManager==null 
        ? null
        : _graphicManager.getCurrentPage(); 
  }
  public boolean setCurrentPage(Page page) {
    if (_graphicManager==null)
      return false;
    // Selecting the page that is already current only refreshes the views and returns false.
    if (_graphicManager.getCurrentPage() == page){
      getAppl().updateAllView();
      return false;
    }
    
    _graphicManager.setCurrentPage(page);
    // Si un autre document a pris la main entre temps on recommence
    if (getAppl().getDocument() != this)
      return false;
    getAppl().getPages().fireChangeState();
    return true;
  }
  public Dimension getCurrentSize(){ return getCurrentPage().getSize(); }

  /**
   * Marque l'objet à ré-afficher
   */
  public boolean refresh(ToolGraph grph) {
    if (grph == null) return false;
    if (getCurrentPage() != grph.getParentPage()) return false;
    // Si un autre document a pris la main entre temps on recommence
    if (getAppl().getDocument() != this) return false;
    View v = getAppl().getView(); 
    if (v == null) return false;
    v.addClipArea(grph.getBounds(true));
    return true;
  }
  

	
  static protected GlobalActionType _globalActionComment = new GlobalActionTypeComment();
  
  
  static protected GlobalActionType _globalActionDynaField = new GlobalActionTypeDynaField();
  
  static protected GlobalActionType _globalActionGroup = new GlobalActionTypeGroup();
  
  public void defineGlobalAction (BoxGlobalAction dlg) {
    dlg.addType(_globalActionComment);
    dlg.addType(_globalActionDynaField);
    dlg.addType(_globalActionGroup);
    
  }
  
  protected boolean _selectedAllData = false;
  
  public boolean isSelectedAllData() {
    return _selectedAllData; 
  }
  
  public void setSelectedAllData(boolean value) {
    _selectedAllData = value; 
  }
	
  private void prepareGlobalAction(SelectAction dlg, Iterator i, boolean group) {
    while (i.hasNext()) {
      ToolGraph grf = (ToolGraph)i.next();
      
      // Everything inside a group is selected along with the group, whatever its own selection
      // state. The logical object behind each element, and the logicals it refers to through
      // boolean references, are selected too.
      if (isSelectedAllData() || grf.isSelected() || group) {
        dlg.addSelect(grf);
        
        if (grf instanceof ToolGroup) {
          prepareGlobalAction(dlg, ((ToolGroup)grf).getGroup().iterator(), true);
        } else {
          Logical log = _mediator.getLogical(grf);
          if (log != null) {
            dlg.addSelect(log);      
            HashSet<Logical> used = new HashSet<>();
            log.findLogicalsUsed(used, Logical.FILTER_BOOLREF);      
            Iterator iLog = used.iterator();
            while (iLog.hasNext()) {
              dlg.addSelect(iLog.next()); 
            }
          }         
          
        }
      }
      
    }
  }
  
  
  public void prepareGlobalAction(SelectAction dlg, Iterator i) {
    prepareGlobalAction(dlg,i,false);
    
    // Select all data also adds every logical object from iterator(0), including ones with no
    // graphic element.
    if (_selectedAllData) {
      i = getLogicalManager().iterator(0);
      while (i.hasNext()) {
        dlg.addSelect(i.next()); 
      }
    }
  }
  
  
  
  public Dimension getStandardSizePage() {
    // Without document options, for example before initDoc, a fixed 1200 x 850 size is used.
    if (_optTools == null) {
      return new Dimension(1200, 850);
    }
    
    Long w = getDocOptions().getLongProperty("Display", "DefaultPgW");
    Long h = getDocOptions().getLongProperty("Display","DefaultPgH");
    
    return new Dimension(w.intValue(),h.intValue());
  }
  
  /**
   * Verifie la validite interne du document, peut etre etendue pour intefragir
   * avec autres types dle données
   */
  public boolean verify(boolean addNoErrorMsg, OptionsToolsInterface opts, GRIFMessages msgs) {
    if (!getLogicalManager().isCorrect(msgs, opts))
      return false;
    
    if (addNoErrorMsg)
      msgs.addInfo(ResCvt.getString("VERIFY_NO_ERROR"));
    return true;
  }
  
  
  /** L'icone de document */
  private static Icon __pgIcon = ResIcon.getIcon("PAGE");
  /** Renvoie l'icon de document */
  public Icon getIcon(int mngType, int pgType){ return __pgIcon; }
    
  // Classes d'éléments disponibles et par défaut du document
  public static void getAvalaibleElements(Collection<Class> classes) {
    classes.add(ToolComment.class);
    classes.add(ToolCourbe.class);
    classes.add(ToolData.class);
    classes.add(ToolShape.class);
  }
  
  public static void getDefaultElements(Collection<Class> classes) {
    classes.add(ToolComment.class);
    classes.add(ToolCourbe.class);
    classes.add(ToolData.class);
    classes.add(ToolShape.class);
  }
  
  public static String getElementFilterName(Class eltClass) {
    if (eltClass == ToolComment.class) {
      return ResCvt.getString("DLG_ARBO_FILTER_COMMENTS_DYN");
    } else if (eltClass == ToolData.class) {
      return ResCvt.getString("DLG_ARBO_FILTER_VARS_CSTS");
    } else if (eltClass == ToolCourbe.class) {
      return ResCvt.getString("DLG_ARBO_FILTER_COURBES");
    } else if (eltClass == ToolShape.class) {
      return ResCvt.getString("MENU_NET_SHAPE");
    } else 
      return "";
  }
  
  
  
  public  List<Class> getAvalaibleElements() {
    ArrayList<Class> classes = new ArrayList<>();
    getAvalaibleElements(classes);
    return classes;
  }
  
  public List<Class> getDefaultElements() {
    ArrayList<Class> classes = new ArrayList<>();
    getDefaultElements(classes);
    return classes;
    
  }
  
  public  String getElementName(Class eltClass) {
    return getElementFilterName(eltClass);
  }
  
  
  
  
  public void dump(IndentWriter wr) throws IOException {
    wr.write("Dump time : ");
    wr.write(SimpleDateFormat.getTimeInstance().format(new Date()));
    wr.write("\n");
    
    wr.write("-----------LogicalManager---------");
    wr.write("\n");
    wr.addIndent(1);
    if (_logicalManager != null)
      _logicalManager.dump(wr);
    
    wr.addIndent(-1);
    wr.write("-----------GraphManager---------");
    wr.write("\n");
    wr.addIndent(1);
    if (_graphicManager != null)
      _graphicManager.dump(wr);
    
    wr.addIndent(-1);
    wr.write("-----------Mediator---------");
    wr.write("\n");
    wr.addIndent(1);
    if (_mediator != null)
      _mediator.dump(wr);
    
    wr.addIndent(-1);
    wr.write("\n");
    wr.write("-----------HistoryOfCmd---------");
    wr.write("\n");
    wr.addIndent(1);
    wr.write("HistoIdx = "); 
    wr.write(String.valueOf(_commandIdx)); 
    wr.write("\n"); 
    wr.write(getCmdHistory());
    wr.addIndent(-1);
  }
  
  
  public void dump() {
    
    File logsDir = new File(GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID()),"log");    
    
    File dumpFile = new File(logsDir,  "error_"+String.valueOf(System.currentTimeMillis())+".dump");
    
    try  (FileWriter xmlOut = new FileWriter(dumpFile);
        BufferedWriter bw = new BufferedWriter(xmlOut); ) {
      // Writes a timestamped dump into the module's log folder. Any failure is only logged, so the
      // dump never throws.
      DocumentWriter xmlIndent  = new DocumentWriter(bw, "\t",this);
      dump(xmlIndent);
      
      bw.flush();
      Loggeur.log(getClass(),Loggeur.SEVERE,"Dump ="+dumpFile.getAbsolutePath());
    } catch (Exception e) {
      Loggeur.log(getClass(),Loggeur.SEVERE,e);
    }
    
  }
  
  /** The result bank */
  protected ResultBank _resultBank;
  
  /** Create the internal structure regarding the result depending on the id document */
  protected void createResultBank() {
    _resultBank = new ResultBank();
  }
  
  public ResultBank getResultBank() {
    return _resultBank;
  }
  
  
  
  private final Set<JDialog> _nonModalsDialog = new HashSet<> ();
  
  /** Register a non modal in order to able to wait when a to closing a doc. */
  public void registerNonModal(BoxNonModalDocument comp) {    
    _nonModalsDialog.add(comp);
  }
  
  /** Unregister a non modal previously registered. */
  public void unRegisterNonModal(BoxNonModalDocument comp) {    
    _nonModalsDialog.remove(comp);
  }
  
  /** Renvoi la liste des NonModal restant */
  public Collection<JDialog> getRemainingNonModal() {
    return _nonModalsDialog;
  }
  
  
  
  protected String getStatistics(int dataType) {
    if (getLogicalManager().logicals(dataType).size() == 0) return "";
    StringBuffer sb = new StringBuffer();
    sb.append(" - ");
    sb.append(getLogicalManager().logicals(dataType).size());
    sb.append(" "); 
    sb.append(getLogicalManager().getTypeName(dataType)); 
    sb.append("\n");  
    return sb.toString();
      
  }
  
  public String getStatistics() {
    
    int[] types = getLogicalManager().getTypesForStat();
    
    StringBuffer sb = new StringBuffer();
    
    for (int i=0; i<types.length; i++) {
      int type = types[i];
      sb.append(getStatistics(type));
      
    }
    
    List<Page> pages = getGraphicManager().getPages();
    
    sb.append(" - "); 
    sb.append(String.valueOf(pages.size()));
    sb.append(" "); 
    sb.append(ResCvt.getString("GLOBAL_PAGES"));
    
    int grp = 0;
    for (Page page : pages) {
      for (Object object : page) {
        if (object instanceof ToolGroup)  grp++;
      }
    }
    
    if (grp > 0) {
    sb.append("\n");
    sb.append(" - "); 
    sb.append(String.valueOf(grp));
    sb.append(" "); 
    sb.append(ResCvt.getString("GLOBAL_GROUPS"));
    }
    
    return sb.toString();
    
    
  }
  
  
  public boolean allowGroupWalking() {
    return this == Appl.getAppl().getDocument() ;
  }

  @Override
  public String toString() {
    if(_file == null){
      return("temporary file");
    }
    return getFileName();
  }
  
  /**
   * Option d'impression.
   */
  protected PrintOptions _printOptions = null;    
  
  public final PrintOptions getPrintOptions() {
    // Print options are created lazily on first use, and definePrintOptions runs exactly once per
    // document.
    if (_printOptions==null){
      _printOptions = new PrintOptions();
      definePrintOptions();
    }
    return _printOptions;
  }
  protected void definePrintOptions(){
    PrintableOptions opts = _printOptions.getOptionPrintables();
    
    OptionItem toc = new OptionItemCheckBool("DLG_PRINT_OPTIONS",3,"DLG_PRINT_OPTIONS_TABLE_OF_CONTENT","Print","TOC",true);
    toc.setDocDescription("DLG_PRINT_OPTIONS_TABLE_OF_CONTENT_TOOLTIP");
    // Table of contents, modification history and page index are all off by default.
    opts.defineProperty(toc,new OptTOC(),new Boolean(false));
    
    OptionItem trackmodif = new OptionItemCheckBool("DLG_PRINT_OPTIONS",3,"DLG_PRINT_OPTIONS_MODIFICATION_TRACK","Print","TrackModif",true);
    trackmodif.setDocDescription("DLG_PRINT_OPTIONS_MODIFICATION_TRACK_TOOLTIP");
    opts.defineProperty(trackmodif,new OptModifHistory(),new Boolean(false));    
    
    OptionItem index = new OptionItemCheckBool("DLG_PRINT_OPTIONS",3,"DLG_PRINT_OPTIONS_INDEX_PAGES","Print","PageIndex",true);
    index.setDocDescription("DLG_PRINT_OPTIONS_INDEX_PAGES_TOOLTIP");
    opts.defineProperty(index,new OptIndexPage(),new Boolean(false));
  }
  
  /* Renvoi le nbre de pages à imprimer */
  @Override
  public int getNumberOfPages() {
    return getPrintOptions().getPrintOptionPages().getPrintablePages().size();
  }

  @Override
  public PageFormat getPageFormat(int pageIndex) {
    
    List<Page> pages = getPrintOptions().getPrintOptionPages().getPrintablePages();
    // An index past the printable pages, or a page with no format of its own, falls back to the
    // document's print format.
    if (pageIndex >= pages.size()) {
       return getPrintOptions().getPrintPageFormat();
    }
    
    Page page = pages.get(pageIndex);
    PageFormat pf = page.getPageFormat();
    if (pf==null){
      return getPrintOptions().getPrintPageFormat();
    }
    return pf;
  }

  @Override
  public Printable getPrintable(int pageIndex) {
    // Unlike getPageFormat this method has no bounds check, and it requires the printable pages to
    // implement Printable.
    return (Printable) getPrintOptions().getPrintOptionPages().getPrintablePages().get(pageIndex);
  }
  
  private String m_mode = "create";
  public final boolean setDocMode(String mode) {
    m_mode = mode;
    return true;
  }
  public final String getDocMode() {
    return m_mode;
  }
  
  public final boolean isDocModeSimul() {
    // Only the exact mode string "simul" counts as simulation. The default mode is "create".
    return "simul".equals(m_mode);
  }
  
  public void writeHeaderXMLGrifPart(IndentWriter xmlIndent)  throws IOException {
    xmlIndent.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
    xmlIndent.write("<!DOCTYPE grif-part SYSTEM \"file:");
    xmlIndent.write(getDtdLocation());
    xmlIndent.write("\">\n");
    xmlIndent.write("<grif-part>\n");
    xmlIndent.addIndent(1);
    writeDtdVersion(xmlIndent);
  }
  
  public void writeFooterXMLGrifPart(IndentWriter xmlIndent)  throws IOException {
    xmlIndent.addIndent(-1);
    xmlIndent.write("</grif-part>");
  }
  
  public final static String XML_GRIF_PART = "grif-part";
  
    
  public void saveAsModel(Logical log, File file) throws IOException {
    saveAsModel(log,file,false);
  }

  public void saveAsModel(Logical log, File file,boolean withUsed) throws IOException {
    DocumentWriter xmlIndent = createDocumentWriter(file,false);

    writeHeaderXMLGrifPart(xmlIndent);

    log.writeExternalXML(xmlIndent);
    xmlIndent.write("\n");

    if(withUsed){

      Set<Logical> logs = new HashSet<> ();

      // With withUsed, every logical referenced by the object is written after it in the same
      // grif-part file.
      log.findLogicalsUsed(logs);
      for (Logical logUsed : logs) {
    	  logUsed.writeExternalXML(xmlIndent); 
    	  xmlIndent.write("\n");
      }
    }
    
    writeFooterXMLGrifPart(xmlIndent);

    xmlIndent.close();
  }
  /**
   * Renvoie la liste des fichiers externes à ce document
   * @return <code>null</code> if no external dependancies.
   */
  public Set<File> getExternalsDependancies(){
    return null;
  }
  
  // ----- Help for document actions -------------- 
  private final DocumentAction _docActions;
  public void modifEnabledCommand(){
    // Outside the event dispatch thread the update is skipped, not queued, so the command states
    // can stay stale until the next call on that thread.
    if (EventQueue.isDispatchThread() ) {
      _docActions.modifEnabledCommand();
    }       
  }
  public Command getDeleteCmd(Page page, List<ToolGraph> grphs) {      
    return _docActions.getDeleteCmd(grphs);
  }
  public CmdClipboardPaste getCmdClipboardPaste(){ 
    return _docActions.getCmdClipboardPaste();  
  }
  public final void selectedDelete(){
    _docActions.selectedDelete();
  }
  public final void selectedCopy(){
    _docActions.selectedCopy();
  }
  public final void selectedCut(){
    _docActions.selectedCut();
  }
  public final void selectedPaste(){
    _docActions.selectedPaste();
  }

  public final void selectedPasteAndRenum(){
    _docActions.selectedPasteAndRenum();
  }

  public final void selectedSelectAll(){
    _docActions.selectedSelectAll();
  }
  public final void selectedSelectNone(){
    _docActions.selectedSelectNone();
  }
  public final void selectedPageNew(boolean selection){
    _docActions.selectedPageNew(selection);
  }

  public final boolean selectedSave(){
    return _docActions.selectedSave();
  }

  public final boolean selectedSaveAs(){
    return _docActions.selectedSaveAs();
  }

  public final boolean exportWithoutBank(){
    return _docActions.exportWithoutBank();
  }

  public final boolean selectedPrint(){
    return _docActions.selectedPrint();
  }

  public final boolean selectedSaveToRtf(){
    return _docActions.selectedSaveToRtf();
  }

  public final boolean selectedSendLogs(){
    return _docActions.selectedSendLogs();
  }

  public final boolean selectedSendMail(){
    return _docActions.selectedSendMail();
  }

}
