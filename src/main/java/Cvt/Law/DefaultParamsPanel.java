package Cvt.Law;

import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtJTextFieldWithButton;

import Util.Collection.CvtCollections;
import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Exception.UserInterruptException;
import Util.Logging.Loggeur;
import Util.Math.CvtDimension;
import Util.Math.CvtUnit;
import Util.Math.CvtUnitUtils;
import Util.Swing.CvtFocusAdapter;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForCvtUnitRenderer;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panneau par défaut pour les paramètres d'une loi.
 * C'est une succession parfaitement aligné des nom des paramètres, 
 * d'une zone de saisie et de bouton donnant accès au parser, voire au 
 * selectionneur de fichier. Le panel est organisé en GridBagLayout.
 */
public abstract class DefaultParamsPanel extends JParamsPanel {
  
  /** identifiant de la loi dont le panneau est affiché (-1 si aucune) */
  protected int _currentIdLaw;
  /** Liste des combobox pour l'affichage des unités */
  protected ArrayList<JComboBoxForEnum> _unitCombos;
  /** Liste des labels proches des unites */
  protected ArrayList<JLabel> _unitLabels;
  /** Autorise l'affichage des unités */
  protected boolean _showUnit = true;
  
  /** Liste des labels toujours = taille loi.getNbrParam*/
  protected ArrayList<JLabel> _labels;
  /** Liste des boutons permettant l'accès du parser  = taille loi.getNbrParam*/
  protected ArrayList<JButton> _buttons;
  /** contient les paramètres texte courant = taille loi.getNbrParam*/
  protected ArrayList<CvtJTextFieldWithButton> _valuesJTF;
  /** Classe permettant la mise à jour des unités */
  private ParamUnitUpdater _unitUpdater = new ParamUnitUpdater();
  /** loi active dans le panel, peut etre null */
  protected transient Law _currentLaw;
  /** Logical, peut etre null */
  protected transient Logical _currentLog;
    
  /**
   * Constructeur
   * @param some_LawManager
   * @param mng  DataManager
   * @param array_Command  commande en cours d'execution
   */
  public DefaultParamsPanel(LawManager some_LawManager, DataManager mng,CmdArray array_Command) {
    super(some_LawManager, mng, array_Command);
    _labels = new ArrayList<JLabel>();
    _buttons = new ArrayList<JButton>();
    _valuesJTF = new ArrayList<CvtJTextFieldWithButton>();
    _unitCombos = new ArrayList<JComboBoxForEnum>();
    _unitLabels = new ArrayList<JLabel>();
    _currentIdLaw = -1;
    super.setLayout(new GridBagLayout());
  }
  
  @Override
  public void init(DataManager mng, CmdArray array_Command) {
    super.init(mng, array_Command);
    for (CvtJTextFieldWithButton jtf : _valuesJTF) {
      jtf.init(_datamanager);
      jtf.setUndoableCmd(_cmds);
    }
  }
  
    /** Indique si l'affichage des unités des paramètres est activé dans les options du document */
  public boolean isUnitModifiable() {
    if (_datamanager == null)
      return false;
        
    return _datamanager.getDoc().getDocOptions().isProperty("Laws", "Law.ShowParamUnit");
  }

  // -----------------------------------------------------------------------------
  //  protected : gestion des valeurs et des unités
  // -----------------------------------------------------------------------------
  
  @Override
  public void setLaw(Law some_LawProvisoire, Logical log) {
    _currentLaw = some_LawProvisoire;
    _currentLog = log;
    
    if (_currentLaw == null) {
      definePanel(-1);
      return;
    }

    int idLaw = _currentLaw.getID();
    assert(_currentLaw.getNbrParam() == _lawManager.getNbrParam(idLaw));
    
    List<Integer> lawsID = CvtCollections.toIntergerList(_lawManager.getLaws());
    // An id the law manager does not list gets the same empty panel as a null law, so a stale or
    // foreign law never builds rows.
    if (!lawsID.contains(idLaw)) {
      definePanel(-1);
      return;
    }
    definePanel(idLaw);
    
    int idLbl = 0;
    int nbrParam = _lawManager.getNbrParam(idLaw);
    for (int idParam = 0; idParam < nbrParam; idParam++) {
      // Each call returns how many component rows it filled, so idLbl stays aligned with the
      // component lists even if a subclass fills more than one row per parameter.
      idLbl += setParamOnComponent(idLaw, idParam, idLbl);
    }
  }
  
  /**
   * Définit les paramètres dans les composant.
   * Méthode appelée à chaque changement de loi, à partir des paramètres de la loi courante
   * @param idLaw
   * @param idParam
   * @param idLbl 
   * @return nombre de composant définit (1)
   */
  protected int setParamOnComponent(int idLaw, int idParam, int idLbl) {
    int[] idParams = _lawManager.getParams(idLaw);
    int paramID = idParams[idParam];
        
    JLabel lbl = _labels.get(idLbl);
    lbl.setText(getLabelName(paramID));
    lbl.setToolTipText(getToolTip(paramID));
    
    Param param = _currentLaw.getParamAt(idParam);
    StringBuilder paramValue = new StringBuilder();
    try {
      // A write failure is only logged; the field then shows whatever was appended before the
      // error, possibly an empty string.
      param.writeBaseValueForLawPanel(paramValue, getFormater());
    } catch (IOException e) {
      Loggeur.log(e);
    }
    setCurrentData(idParam, paramValue.toString(), getToolTip(paramID), false);
    
    CvtDimension dimension = param.getDimension();
    CvtUnit[] possibleUnits = CvtUnitUtils.getPossibleUnit(dimension);
    _unitCombos.get(idLbl).setModel( possibleUnits );
    
    CvtUnit paramUnit = param.getUnit();
    CvtUnit standardUnit = dimension.getStandardUnit();
    // A parameter without its own unit is shown in the standard unit of its dimension.
    if (paramUnit==null)
      paramUnit = standardUnit;
    
    // The unit updater is shared, so it is re-initialised with the parser type of this parameter
    // before each use.
    _unitUpdater.init(_currentLog, _datamanager, _lawManager, getParserType(idParam), _showUnit, _cmds);
    _unitUpdater.updateUnit(_unitCombos.get(idLbl), _unitLabels.get(idLbl), paramValue.toString(), paramUnit, standardUnit);
    return 1;
  }
  
  
  /** Formateur des nombres du document du Logical courant, ou null */
  protected DigitsFormater getFormater(){
    if (_currentLog == null) 
      return null;
    
    Document doc = _currentLog.getDoc();
    if (doc == null) 
      return null;
    
    return doc.getDocOptions().getFormater();
  }
  
  
  /**
   * initialise la panneau affichant <I>idLaw</I>
   * @param idLaw identifiant de la loi
   * @return le nombre de paramètre définit
   */
  protected int definePanel( int idLaw) {                 
    int idParam, idLabel, nbr;
    // Id -1 means no law: zero rows are built and the panel is left empty.
    nbr  = (idLaw == -1 ? 0 : _lawManager.getNbrParam(idLaw));
    
    idParam = 0;
    idLabel = 0;
    // Components are created and appended to the lists before the panel is cleared; the lists are
    // emptied first, so they hold only the rows of the law now shown.
    _labels.clear();
    _buttons.clear();
    _valuesJTF.clear();
    _unitCombos.clear();
    _unitLabels.clear();
    while (idParam < nbr) {
      int icr =  initializeComponents(idLaw, idParam, idLabel);
      idLabel += icr;
      idParam++;
    }
    
    // Everything is removed before re-adding so the grid holds only the rows of the law now shown.
    this.removeAll();
    idParam = 0;
    idLabel = 0;
    while (idParam < nbr) {
      int icr =  addComponents(idLaw,idParam,idLabel);
      idLabel+= icr;
      idParam++;
    }
    _currentIdLaw = idLaw;
    // Revalidate is needed after removeAll and add so the layout picks up the new rows.
    this.revalidate();
    return nbr;
  }
  
  /**
   * initialise les labels.
   * @param idLaw identifiant de la loi
   * @param idParam index du paramètre
   * @param idLbl index du composant
   * @return nombre de copmposant inialisé (1)
   */
  protected int initializeComponents(int idLaw,int idParam,int idLbl){
    JButton but = new JButton("...");
    // The button index is the label count before this row's label is added, which equals the index
    // this row's label will get.
    but.addActionListener(new ClicAdapter(this._labels.size()));
    _buttons.add(but);
    CvtJTextField valueJTF = new CvtJTextField();
    valueJTF.setEditable(true);
    valueJTF.addFocusListener(new UpdatingUnitFocusListener(idParam, idLbl));
    CvtJTextFieldWithButton valueBtn = (new CvtJTextFieldWithButton(valueJTF));
    valueBtn.getTextField().getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void removeUpdate(DocumentEvent e) {
        fireParameterChanged();
      }
      @Override
      public void insertUpdate(DocumentEvent e) {
        fireParameterChanged();
      }
      @Override
      public void changedUpdate(DocumentEvent e) {
        fireParameterChanged();
      }
    });
    // The autocomplete list is taken from the global parameter id of this law's parameter, not
    // from the row index.
    valueBtn.init(getDataManager(), getautoCompleteListFromParam(_lawManager.getParams(idLaw)[idParam]));
    valueBtn.setUndoableCmd(_cmds);
    _valuesJTF.add(valueBtn);
        
    JLabel lbl = new CvtJLabel("");
    lbl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    _labels.add(lbl);
    
    JComboBoxForEnum unitCombo = new JComboBoxForEnum(new Object[0], new JComboBoxForCvtUnitRenderer());
    _unitCombos.add(unitCombo);
        
    JLabel lblUnit = new CvtJLabel(" ");
    _unitLabels.add(lblUnit);
    
    return 1;
  }
  
  
  /**
   * Ajout les labels dans le panel
   * @param idLaw
   * @param idParam index du paramètre
   * @param idLbl index du composant
   * @return nombre de composant affiché
   */
  protected int addComponents(int idLaw, int idParam,int idLbl){
    int x = 0;
    // One grid row per parameter; the unit combo and unit label share column 2 and the button
    // takes column 3.
    int y = idParam;

    add(_labels.get(idLbl), new GBC(x++, y).setWeight(0, 0).setInsets(0,5,0,5).setAnchor(GBC.WEST).setFill(GBC.NONE));
    add(_valuesJTF.get(idLbl), new GBC(x++, y).setFill(GBC.BOTH).setWeight(100, 0));
    add(_unitCombos.get(idLbl), new GBC(x, y).setWeight(0, 0).setAnchor(GBC.EAST).setInsets(0,0,0,0).setFill(GBC.NONE));
    add(_unitLabels.get(idLbl), new GBC(x++, y).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(0,2,0,2).setFill(GBC.NONE));
    add(_buttons.get(idLbl), new GBC(x, y).setWeight(0, 0).setAnchor(GBC.EAST).setInsets(0,5,0,5).setFill(GBC.NONE));
    return 1;
  }

  
  /**
   * determine le label <I>paramID</I>
   * @param paramID identifiant de parametre
   * @return le nom du label associé au parametre
   * @see LawManager#getParamLabel
   * @see LawManager#getParamSymbol
   */
  protected String getLabelName(int paramID){
    StringBuilder label = new StringBuilder();
    label.append(_lawManager.getParamLabel(paramID));
    
    // Ajout du nom symbolique du paramètre
    String symbol = _lawManager.getParamSymbol(paramID);
    // The symbol is appended in parentheses, for example "Label (S)"; with no symbol the label
    // alone is used.
    if (symbol != null)
      label.append(" (").append(symbol).append(")") ; 
    return label.toString();
  }
  
  /**
   * Première desription du parametre à partir du ToolTip
   * @param paramID identifiant de parametre
   * @return ToolTip suivant la grandeur paramID
   */
  protected String getToolTip(int paramID){
    String ttip= _lawManager.getParamToolTip(paramID);
    // Without a dedicated tooltip the label name with its symbol serves as the tooltip.
    if(ttip != null) 
      return ttip;
    else 
      return getLabelName(paramID);
  }
  
  /**
   * Permet la liste des grandeurs connu pour chaque parametre identifiant de parametre
   * @param paramID parametre identifiant de grandeur
   * @return Collection des Grandeurs possible
   */
  abstract protected Collection getautoCompleteListFromParam(int paramID);
  

  /** 
   * Fonction spécifique déclenchée par le bouton d'accès au parser (ou à un réertoire).
   * @param idx indexde la partie Param du panel 
   */
  abstract protected void paramClic(int idx);
    
  
  /** 
   * Définit le composant paramIdx et change l'affichage de l'unité(optionelle)
   * à partir de l'unité de ParamOptionel
   * @param paramIdx index du parametre
   * @param data donnees à affiché
   * @param tooltip tootip du parametre
   * @param updateUnit true si mise à jour d'unité optionnelle
   */
  protected void setCurrentData(int paramIdx, Object data, String tooltip, boolean updateUnit) {
    // By default the component row index equals the parameter index.
    setCurrentData(paramIdx, data, tooltip, updateUnit, paramIdx);
  }
  
  /** 
   * Définit le composant paramIdx et change l'affichage de l'unité
   * à partir de l'unité de ParamOptionel
   * @param paramIdx paramètre
   * @param data donnees à affiché
   * @param tooltip tootip du parametre
   * @param updateUnit true si mise à jour d'unité optionnelle
   * @param idLbl label à modifier
   */
  final protected void setCurrentData(int paramIdx, Object data, String tooltip, boolean updateUnit, int idLbl) {
    // A null data value is shown as the text "null", since String.valueOf is used.
    String txt = String.valueOf(data);
    CvtJTextFieldWithButton textField = _valuesJTF.get(idLbl);
    // The undo command list is set again before setText so the change is recorded in the current
    // command.
    textField.setUndoableCmd(_cmds);
    textField.setText(txt);
    if (tooltip != null)
      textField.setToolTipText(tooltip);


    if (updateUnit) {
      _unitUpdater.init(_currentLog, _datamanager, _lawManager, getParserType(paramIdx), _showUnit, _cmds);
      // The unit is passed as null, so the updater falls back on the standard unit of the
      // dimension.
      _unitUpdater.updateUnit(_unitCombos.get(idLbl), _unitLabels.get(idLbl), txt, null, 
              _currentLaw.getParamAt(paramIdx).getDimension().getStandardUnit());
    }
  }

  /**
   * lit et renvoit l'index idx du paramètre 
   * @param idx index desire du parametre
   * @return String param a decrire
   */
  final protected String getCurrentData(int idx) {
    return _valuesJTF.get(idx).getText();
  }
  
  // -----------------------------------------------------------------------------
  //  Méthodes pour les paramètres
  // -----------------------------------------------------------------------------
  
  @Override
  public JComponent getCtrlAt(int idx){
    return _valuesJTF.get(idx);
  }
  
  @Override
  public List<String> getCurrentParams() {
    List<String> currentParams = new ArrayList<>();
    
    // An empty list is returned when the field list is absent.
    if (_valuesJTF == null)
      return currentParams;
    
    for (CvtJTextFieldWithButton jtf: _valuesJTF) {
      currentParams.add(jtf.getText());
    }
    return currentParams;
  }
  
  // -----------------------------------------------------------------------------
  //  Méthodes pour la vérification des valeurs
  // -----------------------------------------------------------------------------

  @Override
  public final void validateParamsEx() throws DialogException {
    // Parameters are checked in order and the first failing one throws, so later ones keep their
    // old values.
    for (int i=0; i<_currentLaw.getNbrParam(); i++) {
      validateParamsEx(i);
    }
  }

  protected void validateParamsEx(int idx) throws DialogException {
    validateParamsEx(idx, idx);
  }

  protected void validateParamsEx(int idx, int idxLabel) throws DialogException {
    String code = getCurrentData(idxLabel);
    
    Param param = _currentLaw.getParamAt(idx);
    final int paramID = _lawManager.getParams(_currentLaw.getID())[idx];
    
    // cas des fichiers
    int typeOfParam = _lawManager.getParamType(param.getID());
    // Type 1 parameters are file paths: the file must exist, and no syntax check is done.
    if (typeOfParam == 1) {
      final File f = new File(code);
      if (!f.exists()) 
        throw new DialogException(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF",code), this);
      
      // Pour la copie d'un sélecteur déjà saisi, on récupère les valeurs déjà saisie
      ParamFile newParamFile = new ParamFile(paramID, _currentLaw.getManager());
      newParamFile.setFilePath(code);
      ParamFile oldParam = (ParamFile)_currentLaw.getParamAt(idx);
      // When the path is unchanged, engine string, discontinuities and last preprocessing time are
      // kept so preprocessed data is not lost.
      if (code.equals(oldParam.getFilePath())) {
        newParamFile.setEngineString(oldParam.getEngineString());
        newParamFile.setDiscontinuities(oldParam.getDiscontinuities());
        newParamFile.setLastPreprocTime(oldParam.getLastPreprocTime());
      }
      _currentLaw.setParamAt(idx, newParamFile);
      return;
    }

    // An empty field is accepted only for an optional parameter, which is then left unchanged.
    if (code.isEmpty()) {
      if(_lawManager.isFacultativParam(paramID)){
        // Paramètre facultatif
        return;
      } else {
        // Aucun paramètre passé et c'est un paramètre obligatoire
        final String msg = ResCvt.getString("VERIFY_DEFINE_EMPTY");
        throw new DialogException(msg, _valuesJTF.get(idxLabel));
      }
    }

    FormatLogsVerifyHelper verifyHelper = _datamanager.getSyntaxVerifyHelper();
    
    boolean correct = false;
    try {
      correct = verifyHelper.verifySyntax(_datamanager, _cmds, compileOnlyCst(idx), getParserType(idx), false, code);
    } catch (GrifException e) {
      // si une erreur c'est une erreur, alors que l'on peut avoir des warning...
      if(e.containsErrors())
        throw new DialogException(e, _valuesJTF.get(idxLabel));
      
      int ret = GRIFMessagesBox.showMessages(_valuesJTF.get(idxLabel), e);
      if (ret == -1) 
        throw new UserInterruptException(null, _valuesJTF.get(idxLabel));
 
      // On a ignore les erreurs (warnings) et on poursuit
      correct =  true;
    }
    // The verifier can record a user interruption without throwing, so it is checked after the
    // call.
    if (verifyHelper.getUserInterrupt())
      throw new UserInterruptException(null, _valuesJTF.get(idxLabel));
    
    if (!correct)
      throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _valuesJTF.get(idxLabel));

    ParamWithUnit newParam = null;
    try {
      // Text that parses as a double becomes a value parameter; any other text is kept as a named
      // reference.
      double value = Double.parseDouble(code);
      if (value == Double.MIN_VALUE)
        value = 0.0;
      newParam = new ParamValue(paramID, _lawManager, value);
    } catch (NumberFormatException e) {
      // Ce n'est pas un nombre ; c'est une référence
      newParam = new ParamNamed(paramID, _lawManager, code);
    }
    
    if (_showUnit) {
      JComboBoxForEnum unitCombo = _unitCombos.get(idxLabel);
      // The unit is taken only when the combo offers units; otherwise the parameter keeps no
      // explicit unit.
      if (unitCombo.getItemCount()>0)
        newParam.setUnit((CvtUnit) unitCombo.getSelectedItem());
    }

    _currentLaw.setParamAt(idx, newParam);
  }

  
  // -----------------------------------------------------------------------------
  //  Méthode abstraite de compilation
  // -----------------------------------------------------------------------------

  /**
   * determine le type de compilation utilise
   * @param idx index du parametre
   * @return le type dediee au parser voir GRIFParser
   */
  abstract protected int getParserType(int idx);
  
  /**
   * determine si compilatin uniquement CstCompile
   * @param idx index du parametre
   * @return true si uniquement Constante, false si fonctions, variable et function.
   */
  abstract protected boolean compileOnlyCst(int idx);
  
  
  class UpdatingUnitFocusListener extends CvtFocusAdapter {
    int _paramIdx;
    int _labelIdx;
    public UpdatingUnitFocusListener(int paramIdx, int labelId) {
      _paramIdx = paramIdx;
      _labelIdx = labelId;
    }

    @Override
    public void focusReallyLost(FocusEvent e) {
      if (!_showUnit)
        return;

      // Pas de mise à jour si le focus part vers le bouton Annuler
      if (e.getOppositeComponent() == DefaultParamsPanel.this.getParentBox().getButtonCancel())
        return;
      
      Param param = _currentLaw.getParamAt(_paramIdx);
      
      _unitUpdater.init(_currentLog, _datamanager, _lawManager, getParserType(_paramIdx), _showUnit, _cmds);
      _unitUpdater.updateUnit(_unitCombos.get(_labelIdx), _unitLabels.get(_labelIdx), _valuesJTF.get(_labelIdx).getText(), null, 
              param.getDimension().getStandardUnit());

    }
    
  }
  
  /**
   * Class permettant le lien click pour demande d'edition des paramètres.
   */
  public final class ClicAdapter implements ActionListener{
    private int _idx;
    /**
     * The index is fixed when the button is created and passed unchanged to paramClic.
     */
    private ClicAdapter(int idx) {_idx = idx;}
        
    @Override
    public void actionPerformed(ActionEvent e) {
      paramClic(_idx);
    }
    
  }
}
