package Petri12.Box;

import Cvt.Appl;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Moca.MocaFullTimeSelectionPanel;
import Moca.MocaStatTypesSelectionPanel;
import Moca.ResMoca;

import Petri12.Doc.QLogVar;
import Petri12.EtatStatUtils;
import Petri12.Res.ResPetri12;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Math.TimeUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.ToggleBorderLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * QBoxEditVarCompute : Boite de dialogue de configuration des stats & co pour une variable
 */
public class QBoxEditVarCompute extends BoxDialogEX {
    /**
     * Document
     */
    protected Document _doc;

    /**
     * MTabbedPane
     */
    protected JTabbedPane _tabbedPane;

    /**
     * MPanel sur un mocaStatTypesSelectionPanel
     */
    private MocaStatTypesSelectionPanel _computeStatTypeSelPanel;
    /**
     * MPanel sur un mocaTimeSelectionPanel ( partiel )
     */
    private MocaFullTimeSelectionPanel _computeTimeSelPanel;
    /**
     * Check box pour specifier si on utilise des instants specifiques
     */
    private JCheckBox _computeSpecificTimesChbx;
    /**
     * Check box pour calculer ou non le chronogramme
     */
    private JCheckBox _computeChronoChbx;
    /**
     * Check box pour calculer ou non le graphe de convergence associe
     */
    private JCheckBox _computeMergGrfChbx;
    /**
     * Check box pour calculer ou non l'histogramme
     */
    private JCheckBox _histolistOfValuesChbx;
    /**
     * Check box pour calculer ou non l'histogramme à pas constant
     */
    private JCheckBox _histoFixStepChbx;
    /**
     * Nombre de pas pour l'histogramme à pas constant
     */
    private JTextField _histoFixStepNbJTF;
    /**
     * Check box pour calculer ou non l'histogramme equi probable
     */
    private JCheckBox _histoEquiChbx;
    /**
     * Nombre de classes pour l'histogramme equiprobable
     */
    private JTextField _histoEquiClassNbJTF;
    /**
     * Check box pour utiliser les intervalles définis
     */
    private JCheckBox _histoDefinedChbx;
    /**
     * Choix des intervalles définis
     */
    private IntervalSelectionPanel _histoDefinedIntervalsPanel;
    /**
     * Temps configure dans le manager (defaut si pas specificTimes)
     */
    private String _timeOfManager = "";
    /**
     * Type des instants configure dans le manager (defaut si pas specificTimes)
     */
    private Long _timeTypeOfManager = 0L;
    /**
     * Unite de temps configure dans le manager (defaut si pas specificTimes)
     */
    private String _timeUnitOfManager = TimeUnit.HOUR.name();
    /**
     * Only carried from init to getConfigMap; no control in this dialog changes it.
     */
    private boolean _observed = false;

    private boolean[] _computeTypes;
    private boolean _computeSpecifTimes;
    private boolean _computeChro;
    private boolean _computeMergGrf;
    private String _computeTimes;
    private Long _computeTimesType;
    private String _computeTimesUnit;
    private boolean _histoListOfValue;

    private boolean _histoFixStep;
    private long _histoFixStepNb;
    private boolean _histoEquiProb;
    private long _histoEquiProbNb;
    private boolean _histoDefineStep;
    private String _histoDefineStepIntervals;
    private boolean _histoDefineStepLeftIncl;

    /**
     * Constructeur
     */
    public QBoxEditVarCompute( Window parent ) {
        // initFromVar or initFromMap must run before the dialog is shown. copyToCtrl reads
        // _computeTypes and _computeTimesType, which are null until then.
        super( parent );
    }

    /**
     * Donne le titre de la boite de dialogue
     * 
     * @return Le titre de la boite de dialogue
     */
    @Override
    public String getTitle() {
        return ResMoca.getString( "DLG_ETATSTAT_TITLE" );
    }

    /**
     * Initie les pages de la boite de dialogue à partir des donnees d'une variable
     * 
     * @param var Variable à configurer
     */
    public void initFromVar( QLogVar var ) {
        setTitle( ResCvt.msgFormat( "DLG_VAR_VAR_CONFIG_MF", var.getExport() ) );
        // Calcul global
        _computeTypes = EtatStatUtils.getTypes( EtatStatUtils.getProperties( var ) );
        // Calcul type
        _computeSpecifTimes = ( var.getBoolProperty( "DefTime" ) == false );
        // The manager values are loaded even when specific times are used. The checkbox listener
        // falls back to them when the box is unchecked.
        _timeOfManager = var.getDoc().getDocOptions().getProperty( "Moca", "ComputeTimes" ).toString();
        // The cast fails with ClassCastException if the option is not stored as a Long.
        _timeTypeOfManager = (Long)var.getDoc().getDocOptions().getProperty( "Moca", "TimesType" );
        _timeUnitOfManager = var.getDoc().getDocOptions().getProperty( "Moca", "ComputeTimesUnit" ).toString();
        if( _computeSpecifTimes ) {
            _computeTimes = String.valueOf( var.getProperty( "Time" ) );
            _computeTimesType = var.getLongProperty( "TimeType" );
            _computeTimesUnit = String.valueOf( var.getProperty( "TimeUnit" ) );
        } else {
            _computeTimes = _timeOfManager;
            _computeTimesType = _timeTypeOfManager;
            _computeTimesUnit = _timeUnitOfManager;
        }
        // Chronogram
        _computeChro = var.getBoolProperty( "Chrono" );
        // Graphe de convergence associe
        _computeMergGrf = var.getBoolProperty( "ConvergenceGrf" );
        // Observé
        _observed = var.getBoolProperty( "Observed" );
        // Liste de valeurs
        _histoListOfValue = var.getBoolProperty( "Histo" );
        // Pas fixe
        _histoFixStep = var.getBoolProperty( "HstFix" );
        _histoFixStepNb = var.getLongProperty( "HstFixNb" );
        // Equiproba
        _histoEquiProb = var.getBoolProperty( "HstEq" );
        _histoEquiProbNb = var.getLongProperty( "HstEqNb" );
        // Def
        _histoDefineStep = var.getBoolProperty( "HstDef" );
        // String.valueOf turns a missing property into the text "null" rather than null.
        _histoDefineStepIntervals = String.valueOf( var.getProperty( "HstDefInt" ) );
        _histoDefineStepLeftIncl = var.getBoolProperty( "HstDefLeftIncl" );
        // Kept for copyToCtrl, which passes it to the stat type panel.
        _doc = var.getDoc();
    }

    /**
     * Initie les pages de la boite de dialogue à partir des donnees de configuration
     * 
     * @param map Donnees de configuration à utiliser
     */
    public void initFromMap( Map<String, Object> map ) {
        _computeTypes = EtatStatUtils.getTypes( map );
        // Every key read here must be present with the expected type. A missing key or a wrong
        // type ends in NullPointerException or ClassCastException.
        _computeSpecifTimes = !( (CvtBool)map.get( "DefTime" ) ).Bool();
        _computeChro = ( (CvtBool)map.get( "Chrono" ) ).Bool();
        _computeMergGrf = ( (CvtBool)map.get( "ConvergenceGrf" ) ).Bool();
        _observed = ( (CvtBool)map.get( "Observed" ) ).Bool();
        // The manager defaults come from the application's current document, not from a variable.
        Document doc = Appl.getAppl().getDocument();
        _timeOfManager = doc.getDocOptions().getProperty( "Moca", "ComputeTimes" ).toString();
        _timeTypeOfManager = (Long)doc.getDocOptions().getProperty( "Moca", "TimesType" );
        _timeUnitOfManager = doc.getDocOptions().getProperty( "Moca", "ComputeTimesUnit" ).toString();
        if( _computeSpecifTimes ) {
            _computeTimes = map.get( "Time" ).toString();
            _computeTimesType = ( (CvtLong)map.get( "TimeType" ) ).Long();
            // The unit is expected as a plain String here, while the time is taken through
            // toString.
            _computeTimesUnit = (String)( map.get( "TimeUnit" ) );
        } else {
            _computeTimes = _timeOfManager;
            _computeTimesType = _timeTypeOfManager;
            _computeTimesUnit = _timeUnitOfManager;
        }
        // Liste de valeurs
        _histoListOfValue = ( (CvtBool)map.get( "Histo" ) ).Bool();
        // Pas fixe
        _histoFixStep = ( (CvtBool)map.get( "HstFix" ) ).Bool();
        _histoFixStepNb = ( (CvtLong)map.get( "HstFixNb" ) ).Long();
        // Equiproba
        _histoEquiProb = ( (CvtBool)map.get( "HstEq" ) ).Bool();
        _histoEquiProbNb = ( (CvtLong)map.get( "HstEqNb" ) ).Long();
        // Def
        _histoDefineStep = ( (CvtBool)map.get( "HstDef" ) ).Bool();
        _histoDefineStepIntervals = (String)map.get( "HstDefInt" );
        _histoDefineStepLeftIncl = ( (CvtBool)map.get( "HstDefLeftIncl" ) ).Bool();
        _doc = doc;
    }

    /**
     * Retourne une map contenant les valeurs selectionnees dans la boite de dialogue
     * 
     * @return Map contenant les valeurs selectionnees dans la boite de dialogue
     */
    public Map<String, Object> getConfigMap() {
        Map<String, Object> map = new HashMap<>();
        // Spécificité globale
        map.put( "DefTime", new CvtBool( !_computeSpecifTimes ) );
        map.put( "Time", _computeTimes );
        map.put( "TimeType", new CvtLong( _computeTimesType ) );
        map.put( "TimeUnit", _computeTimesUnit );
        map.put( "Chrono", new CvtBool( _computeChro ) );
        map.put( "ConvergenceGrf", new CvtBool( _computeMergGrf ) );
        // Assumes _computeTypes holds at least nine entries, TS1 to TS9 in order. A shorter array
        // throws ArrayIndexOutOfBoundsException.
        map.put( "TS1", new CvtBool( _computeTypes[0] ) );
        map.put( "TS2", new CvtBool( _computeTypes[1] ) );
        map.put( "TS3", new CvtBool( _computeTypes[2] ) );
        map.put( "TS4", new CvtBool( _computeTypes[3] ) );
        map.put( "TS5", new CvtBool( _computeTypes[4] ) );
        map.put( "TS6", new CvtBool( _computeTypes[5] ) );
        map.put( "TS7", new CvtBool( _computeTypes[6] ) );
        map.put( "TS8", new CvtBool( _computeTypes[7] ) );
        map.put( "TS9", new CvtBool( _computeTypes[8] ) );
        // Observé
        map.put( "Observed", new CvtBool( _observed ) );
        // HISTOGRAMME
        // Liste de valeurs
        map.put( "Histo", new CvtBool( _histoListOfValue ) );
        // Pas fixe
        map.put( "HstFix", new CvtBool( _histoFixStep ) );
        map.put( "HstFixNb", new CvtLong( _histoFixStepNb ) );
        // Equiproba
        map.put( "HstEq", new CvtBool( _histoEquiProb ) );
        map.put( "HstEqNb", new CvtLong( _histoEquiProbNb ) );
        // Def
        map.put( "HstDef", new CvtBool( _histoDefineStep ) );
        // The String constructor throws NullPointerException if no interval string was loaded.
        map.put( "HstDefInt", new String( _histoDefineStepIntervals ) );
        map.put( "HstDefLeftIncl", new CvtBool( _histoDefineStepLeftIncl ) );
        return map;
    }

    /**
     * Retourne les types de stats selectionnes
     * 
     * @return Les types de stats selectionnes
     */
    public boolean[] getComputeTypes() {
        return _computeTypes;
    }

    /**
     * Retourne si calcul à instants specifiques
     * 
     * @return true si l'on doit effectuer le calcul à instants specifiques, sinon false
     */
    public boolean isSpecificTimes() {
        return _computeSpecifTimes;
    }

    /**
     * Retourne si calcul du chronogramme
     * 
     * @return true si le chronogramme doit etre calcule sinon false
     */
    public boolean isChronogram() {
        return _computeChro;
    }

    /**
     * Retourne si calcul du graphe de convergence associe
     * 
     * @return true si le graphe de convergence associe doit etre calcule sinon false
     */
    public boolean withMergingGraph() {
        return _computeMergGrf;
    }

    /**
     * Retourne si calcul de l'histogramme
     * 
     * @return true si l'histogramme doit etre calcule sinon false
     */
    public boolean isHistogram() {
        return _histoListOfValue;
    }

    /**
     * Retourne les instants T selectionnes pour le calcul eventuel du chronogramme
     * 
     * @return La liste des instants T selectionnes pour le calcul eventuel du chronogramme
     */
    public String getSelectedTimes() {
        return _computeTimes;
    }

    /**
     * Retourne le type des instants T selectionnes pour le calcul eventuel du chronogramme
     * 
     * @return Le type des instants T selectionnes pour le calcul eventuel du chronogramme
     */
    public Long getSelectedTimestype() {
        return _computeTimesType;
    }

    /**
     * Retourne l'unite des instants T selectionnes pour le calcul eventuel du chronogramme
     * 
     * @return L'unite des instants T selectionnes pour le calcul eventuel du chronogramme
     */
    public String getSelectedTimesUnit() {
        return _computeTimesUnit;
    }

    /**
     * Retourne si histogramme fix step
     * 
     * @return true si l'histogramme fixe doit etre calcule sinon false
     */
    public boolean isHistoFixStep() {
        return _histoFixStep;
    }

    /**
     * Retourne le nombre de pas fixe
     * 
     * @return Le nombre de pas fixe
     */
    public long getHistoFixStepNb() {
        return _histoFixStepNb;
    }

    /**
     * Retourne si histogramme equi probable
     * 
     * @return true si l'histogramme equiprobable doit etre calcule sinon false
     */
    public boolean isHistoEquiProb() {
        return _histoEquiProb;
    }

    /**
     * Retourne le nombre de classes equiprobables
     * 
     * @return Le nombre de classes equiprobables
     */
    public long getHistoEquiProbNb() {
        return _histoEquiProbNb;
    }

    /**
     * Retourne si histogramme à pas definis
     * 
     * @return true si l'histogramme à pas definis doit etre calcule sinon false
     */
    public boolean isHistoDefinedStep() {
        return _histoDefineStep;
    }

    /**
     * Retourne la chaine de pas definis
     * 
     * @return La chaine de pas definis
     */
    public String getHistoDefinedInterval() {
        return _histoDefineStepIntervals;
    }

    /**
     * Retourne si les intervalles de definition sont fermes à gauche
     * 
     * @return true si les intervalles de definition sont fermes à gauche
     */
    public boolean isHistoDefinedLeftIncl() {
        return _histoDefineStepLeftIncl;
    }

    /**
     * Cree la boite de dialogue
     */
    @Override
    protected void doCreate() {
        // Tab order: compute first, histogram second. Both panels must exist before classicInit.
        _tabbedPane = new JTabbedPane();
        _tabbedPane.addTab( ResMoca.getString( "DLG_CONFIGBOX_COMPUTE_TAB_TITLE" ), createComputeTabPanel() );
        _tabbedPane.addTab( ResMoca.getString( "DLG_CONFIGBOX_HISTO_TAB_TITLE" ), createHistoTabPanel() );
        // Standard init
        classicInit( _tabbedPane );
    }

    protected JPanel createComputeTabPanel() {
        JPanel computeTabPanel = new CvtJPanel();
        _computeStatTypeSelPanel = new MocaStatTypesSelectionPanel();
        _computeStatTypeSelPanel.create();
        _computeChronoChbx = new JCheckBox( ResMoca.getString( "DLG_DATABOX_CHRONOGRAM" ) );
        _computeMergGrfChbx = new JCheckBox( ResMoca.getString( "DLG_DATABOX_CONVGRAPH" ) );
        JPanel stat = new JPanel( new GridBagLayout() );
        int y = 0;
        stat.add( _computeStatTypeSelPanel, new GBC( 0, y++ ).setFill( GridBagConstraints.HORIZONTAL ) );
        stat.add( _computeChronoChbx, new GBC( 0, y ).setFill( GridBagConstraints.HORIZONTAL ) );
        // The note is placed at a fixed row 3, below the chronogram box at row 1, whatever value y
        // has reached.
        stat.add( new JLabel( ResMoca.getString( "DLG_DATABOX_NOTA_BENE" ) ), new GBC( 0, 3 ).setAnchor( GridBagConstraints.WEST )
            .setInsets( 5 ) );
        stat.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), ResMoca.getString( "DLG_DATABOX_TYPES_SIMPLE" ) ) );
        // Instants
        _computeTimeSelPanel = new MocaFullTimeSelectionPanel();
        _computeTimeSelPanel.setAtBeforeFromToStep( true );
        _computeTimeSelPanel.setWithPartialChange( false );
        _computeTimeSelPanel.create( false, false );
        _computeSpecificTimesChbx = new JCheckBox( ResMoca.getString( "DLG_VAR_SPECIF_TIMES" ) );
        ToggleBorderLayout toggleBL = new ToggleBorderLayout();
        JPanel times = new JPanel( toggleBL );
        ToggleBorderLayout.configure( times, _computeSpecificTimesChbx, _computeTimeSelPanel );
        _computeSpecificTimesChbx.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                boolean specif = _computeSpecificTimesChbx.isSelected();
                if( specif ) {
                    // Re-checking the box restores the values from the last init or the last
                    // copyFromCtrl, not values typed while the box was unchecked. _computeTimes is
                    // only updated in copyFromCtrl.
                    _computeTimeSelPanel.setComputeTimeSt( _computeTimes );
                    _computeTimeSelPanel.setTimeType( _computeTimesType );
                    _computeTimeSelPanel.setTimeUnit( _computeTimesUnit );
                } else {
                    // Unchecking shows the manager defaults. copyFromCtrl later reads these back
                    // as the values to save.
                    _computeTimeSelPanel.setComputeTimeSt( _timeOfManager );
                    _computeTimeSelPanel.setTimeType( _timeTypeOfManager );
                    _computeTimeSelPanel.setTimeUnit( _timeUnitOfManager );
                }
                // The panel is loaded before it is enabled, so the radio refresh below sees the
                // values just set.
                _computeTimeSelPanel.copyToCtrl();
                _computeTimeSelPanel.setEnabled( specif );
                if( specif ) {
                    _computeTimeSelPanel.updateRadios();
                }
            }
        } );
        // Ajout des panneaux
        y = 0;
        computeTabPanel.add( stat, new GBC( 0, y++ ).setWeight( 100, 0 ).setFill( GridBagConstraints.HORIZONTAL ).setInsets( 5 ) );
        computeTabPanel.add( _computeMergGrfChbx, new GBC( 0, y++ ).setFill( GridBagConstraints.HORIZONTAL ).setInsets( 0, 5, 0, 0 ) );
        computeTabPanel.add( times, new GBC( 0, y ).setWeight( 100, 0 ).setFill( GridBagConstraints.HORIZONTAL ).setInsets( 5 ) );
        return computeTabPanel;
    }

    protected JPanel createHistoTabPanel() {
        JPanel histoTabPanel = new CvtJPanel();
        int y = 0;
        // Limite
        CvtJLabel limitLbl = new CvtJLabel( ResMoca.getString( "DLG_CONFIGBOX_HISTO_LIMIT" ) );
        histoTabPanel.add( limitLbl, new GBC( 0, y++ ).setAnchor( GridBagConstraints.WEST ).setInsets( 5 )
            .setFill( GridBagConstraints.HORIZONTAL ) );
        // Liste de valeur
        _histolistOfValuesChbx = new JCheckBox( ResMoca.getString( "DLG_CONFIGBOX_HISTO_LISTOFVALUE" ) );
        histoTabPanel.add( _histolistOfValuesChbx, new GBC( 0, y++ ).setAnchor( GridBagConstraints.WEST ).setInsets( 5 ) );
        // Fix step
        _histoFixStepChbx = new JCheckBox( ResMoca.getString( "DLG_CONFIGBOX_HISTO_FIXSTEP" ), true );
        _histoFixStepNbJTF = new CvtJTextField();
        CvtJPanel nbStepPanel = new CvtJPanel();
        CvtJLabel nbStepLbl = new CvtJLabel( ResMoca.getString( "DLG_CONFIGBOX_HISTO_FIXSTEP_NBSTEP" ) );
        nbStepPanel.add( nbStepLbl, new GBC( 0, 0 ).setAnchor( GridBagConstraints.WEST ) );
        nbStepPanel.add( _histoFixStepNbJTF, new GBC( 1, 0 ).setAnchor( GridBagConstraints.WEST ).setFill( GridBagConstraints.HORIZONTAL ) );
        ToggleBorderLayout toggleBLValues = new ToggleBorderLayout();
        JPanel fixStepPanel = new JPanel( toggleBLValues );
        // The three histogram boxes start checked. copyToCtrl then overwrites them with the loaded
        // values.
        ToggleBorderLayout.configureEX( fixStepPanel, _histoFixStepChbx, nbStepPanel, 0, true );
        histoTabPanel.add( fixStepPanel, new GBC( 0, y++ ).setAnchor( GridBagConstraints.WEST ).setInsets( 5 ).setFill( GridBagConstraints.HORIZONTAL ) );
        // Equiproba
        _histoEquiChbx = new JCheckBox( ResMoca.getString( "DLG_CONFIGBOX_HISTO_EQUIPROB" ), true );
        _histoEquiClassNbJTF = new CvtJTextField();
        CvtJPanel nbClassPanel = new CvtJPanel();
        CvtJLabel nbClassLbl = new CvtJLabel( ResMoca.getString( "DLG_CONFIGBOX_HISTO_EQUIPROB_NB_CLASS" ) );
        nbClassPanel.add( nbClassLbl, new GBC( 0, 0 ).setAnchor( GridBagConstraints.WEST ) );
        nbClassPanel.add( _histoEquiClassNbJTF, new GBC( 1, 0 ).setAnchor( GridBagConstraints.WEST ).setFill( GridBagConstraints.HORIZONTAL ) );
        ToggleBorderLayout toggleBLEqui = new ToggleBorderLayout();
        JPanel equiProbPanel = new JPanel( toggleBLEqui );
        ToggleBorderLayout.configureEX( equiProbPanel, _histoEquiChbx, nbClassPanel, 0, true );
        histoTabPanel.add( equiProbPanel, new GBC( 0, y++ ).setAnchor( GridBagConstraints.WEST ).setInsets( 5 ).setFill( GridBagConstraints.HORIZONTAL ) );
        // Def
        _histoDefinedChbx = new JCheckBox( ResMoca.getString( "DLG_CONFIGBOX_HISTO_DEFINEDSTEP" ), true );
        _histoDefinedIntervalsPanel = new IntervalSelectionPanel();
        _histoDefinedIntervalsPanel.create();
        ToggleBorderLayout toggleBLDefined = new ToggleBorderLayout();
        JPanel definePanel = new JPanel( toggleBLDefined );
        ToggleBorderLayout.configure( definePanel, _histoDefinedChbx, _histoDefinedIntervalsPanel );
        histoTabPanel.add( definePanel, new GBC( 0, y++ ).setAnchor( GridBagConstraints.WEST ).setInsets( 5 ).setFill( GridBagConstraints.HORIZONTAL ) );
        _histoDefinedChbx.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                boolean specif = _histoDefinedChbx.isSelected();
                _histoDefinedIntervalsPanel.setEnabled( specif );
                if( specif ) {
                    _histoDefinedIntervalsPanel.updateRadios();
                }
            }
        } );
        return histoTabPanel;
    }

    /**
     * Recupere les parametres de calculs des stats & co de la boite de dialogue
     * 
     * @throws DialogException Exception sur erreur de saisie
     */
    @Override
    protected void copyFromCtrl() throws DialogException {
        _computeStatTypeSelPanel.copyFromCtrl();
        // Replaces the array with the one held by the selection panel. getComputeTypes returns
        // that same array, not a copy.
        _computeTypes = _computeStatTypeSelPanel.getTypes();
        _computeSpecifTimes = _computeSpecificTimesChbx.isSelected();
        // When the box is unchecked, the panel is not read from its controls. The getters below
        // then return the manager values the listener put there, so non-specific times always
        // follow the document options.
        if( _computeSpecifTimes ) {
            _computeTimeSelPanel.copyFromCtrl();
        }
        _computeTimes = _computeTimeSelPanel.getComputeTimeSt();
        _computeTimesType = _computeTimeSelPanel.getTimeType();
        _computeTimesUnit = _computeTimeSelPanel.getTimeUnit();
        _computeChro = _computeChronoChbx.isSelected();
        _computeMergGrf = _computeMergGrfChbx.isSelected();
        _histoListOfValue = _histolistOfValuesChbx.isSelected();
        _histoFixStep = _histoFixStepChbx.isSelected();
        // When the box is unchecked, _histoFixStepNb keeps its previous value and is still written
        // by getConfigMap.
        if( _histoFixStep ) {
            try {
                // Empty or non-numeric text raises NumberFormatException, which is turned into the
                // same DialogException as a value below 1. Accepted values are from 1 up to
                // Long.MAX_VALUE.
                _histoFixStepNb = Long.parseLong( _histoFixStepNbJTF.getText() );
                if( _histoFixStepNb < 1 ) throw new DialogException( ResCvt.getString( "VERIFY_GLOBAL_VALUE_ERROR" ), _histoFixStepNbJTF );
            } catch( NumberFormatException e ) {
                throw new DialogException( ResCvt.getString( "VERIFY_GLOBAL_VALUE_ERROR" ), _histoFixStepNbJTF );
            }
        }
        _histoEquiProb = _histoEquiChbx.isSelected();
        // Same rule as the fixed step count: at least 1 when enabled, otherwise the previous value
        // is kept.
        if( _histoEquiProb ) {
            try {
                _histoEquiProbNb = Long.parseLong( _histoEquiClassNbJTF.getText() );
                if( _histoEquiProbNb < 1 ) throw new DialogException( ResCvt.getString( "VERIFY_GLOBAL_VALUE_ERROR" ), _histoEquiClassNbJTF );
            } catch( NumberFormatException e ) {
                throw new DialogException( ResCvt.getString( "VERIFY_GLOBAL_VALUE_ERROR" ), _histoEquiClassNbJTF );
            }
        }
        _histoDefineStep = _histoDefinedChbx.isSelected();
        // When disabled, the intervals and the left-inclusion flag keep the values loaded at init
        // and are saved unchanged.
        if( _histoDefineStep ) {
            _histoDefinedIntervalsPanel.copyFromCtrl();
            _histoDefineStepIntervals = _histoDefinedIntervalsPanel.getComputeTimeSt();
            _histoDefineStepLeftIncl = _histoDefinedIntervalsPanel.isLeftIncluded();
        }
        // Verification pour au moins un stat
        if( _histoListOfValue || _histoFixStep || _histoEquiProb || _histoDefineStep ) {
            boolean withStat = false;
            // Stops at the first selected type; withStat stays false only when every entry is
            // false.
            for( int i = 0; i < _computeTypes.length; i++ ) {
                if( _computeTypes[i] ) {
                    withStat = true;
                    break;
                }
            }
            if( !withStat ) throw new DialogException( MessageFormat.format( ResPetri12.getString( "VERIFY_VAR_OBS_NO_STAT_TYPE" ), "" ),
                _computeStatTypeSelPanel );
        }
        // Utilisation de la moyenne de type 2 conjointement avec la prise en compte de epsilon
        if( ( _computeTypes[MocaStatTypesSelectionPanel.TS7] || _computeTypes[MocaStatTypesSelectionPanel.TS9] )
            && _computeTimesType.longValue() == 2 ) throw new DialogException(
            ResPetri12.getString( "VERIFY_STAT_INTERVAL_WITH_T_AFTER_EPSILON" ), _computeStatTypeSelPanel );
    }

    /**
     * Copie les parametres de calculs des stats & co dans la boite de dialogue
     */
    @Override
    protected void copyToCtrl() {
        _computeStatTypeSelPanel.setDocument( _doc );
        _computeStatTypeSelPanel.setTypes( _computeTypes );
        // The types and document are set before copyToCtrl, so the panel displays the loaded
        // selection.
        _computeStatTypeSelPanel.copyToCtrl();
        _computeChronoChbx.setSelected( _computeChro );
        _computeMergGrfChbx.setSelected( _computeMergGrf );
        _computeTimeSelPanel.setComputeTimeSt( _computeTimes );
        _computeTimeSelPanel.setTimeType( _computeTimesType );
        _computeTimeSelPanel.setTimeUnit( _computeTimesUnit );
        // The panel is filled with the current values before the checkbox click. The listener then
        // replaces them with the specific or manager set.
        _computeTimeSelPanel.copyToCtrl();
        // Selection inversee puis clic pour declencher le listener
        _computeSpecificTimesChbx.setSelected( !_computeSpecifTimes );
        // Clicking fires itemStateChanged, which ends with the box in the _computeSpecifTimes
        // state. Setting the box to the value it already has fires no ItemEvent, so the time panel
        // would keep its old contents and enabled state.
        _computeSpecificTimesChbx.doClick( 0 );
        // The listener already refreshes the radios when specific times are on, so this runs the
        // refresh a second time.
        if( _computeSpecifTimes ) {
            _computeTimeSelPanel.updateRadios();
        }
        _histolistOfValuesChbx.setSelected( _histoListOfValue );
        _histoFixStepChbx.setSelected( _histoFixStep );
        _histoFixStepNbJTF.setText( String.valueOf( _histoFixStepNb ) );
        _histoEquiChbx.setSelected( _histoEquiProb );
        _histoEquiClassNbJTF.setText( String.valueOf( _histoEquiProbNb ) );
        _histoDefinedIntervalsPanel.setComputeTimeSt( _histoDefineStepIntervals );
        _histoDefinedIntervalsPanel.setLeftIncluded( _histoDefineStepLeftIncl );
        _histoDefinedIntervalsPanel.copyToCtrl();
        // The interval panel is filled before the click, so the refresh done by the listener works
        // on the loaded intervals.
        _histoDefinedChbx.setSelected( !_histoDefineStep );
        // Same invert-then-click step as for the time box. The listener then enables the interval
        // panel only when _histoDefineStep is true, and refreshes its radios.
        _histoDefinedChbx.doClick( 0 );
    }
}
