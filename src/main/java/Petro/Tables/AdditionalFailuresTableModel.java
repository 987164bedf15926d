package Petro.Tables;

import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.TableModelWithDataManager;

import Petro.Doc.LogProp.AdditionalFailure;
import Petro.Res.ResPetro;

import Util.Bean.CvtBool;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.TableModelWithMutipleEdit;

import java.util.List;

/**
 * TableModel des défaillances additionnelles d'un composant
 *
 */

public class AdditionalFailuresTableModel extends CvtDefaultTableModel implements TableModelWithDataManager, TableModelWithMutipleEdit {

    //-----------------------------------------------------------------------------------------------
    // Constantes des index de colonnes
    //-----------------------------------------------------------------------------------------------
    public static final int IDX_NAME = 0;
    /**
     * Column indices are positions in the row arrays built by addAdditionalFailure and must stay
     * contiguous from 0 to LASTIDX; inserting a column means shifting every later index and
     * updating LASTIDX.
     */
    public static final int IDX_LAW_FAILURE = 1;
    public static final int IDX_FAILURE_MEM = 2;
    public static final int IDX_MEM_COND = 3;
    public static final int IDX_NK_FAILURE = 4;
    public static final int IDX_LAW_REP = 5;
    public static final int IDX_NK_REP = 6;
    public static final int IDX_TEAM = 7;
    public static final int IDX_SPARE = 8;
    public static final int IDX_CCF = 9;
    public static final int IDX_CCF_OCCUR_SB = 10;
    public static final int IDX_WITH_SIMOPS = 11;
    public static final int IDX_WITH_TEETHING = 12;
    public static final int IDX_PRIO = 13;
    public static final int IDX_COEFFDC = 14;
    public static final int IDX_FAILURE_IHIB_COND = 15;
    public static final int IDX_FAILURE_ASSIGN = 16;
    public static final int IDX_FAILURE_DYN = 17 ;
    public static final int IDX_REPAIR_ASSIGN = 18;
    public static final int IDX_REPAIR_COND = 19;
    public static final int IDX_REPAIR_DYN = 20;
    public static final int IDX_SEQGEN = 21;
    public static final int IDX_COST = 22;

    /**
     * LASTIDX must equal the highest column index, because addAdditionalFailure sizes each row as
     * LASTIDX + 1 (here 23 cells); a smaller value makes row writes throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int LASTIDX = 22;

    /**
     * These flags gate editing of the SIMOPS and teething columns; they start false, so both
     * columns stay read-only until init reads a non-null component or the setters are called.
     */
    private boolean _withSimops = false;
    private boolean _withTeething = false;

    private DataManager _mng;
    private Logical _log;
    private String _currency;

    /**
     * Constructeur
     */
    public AdditionalFailuresTableModel() {
        super();
        // Columns are declared once here, so the model has its full header set before init is
        // called.
        createColumns();
    }

    /**
     * Déclare les colonnes du tableModel avec leur nom et valeur par défaut
     */
    private void createColumns() {
        setColumn(IDX_NAME, ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_NAME"), null);
        setColumn(IDX_LAW_FAILURE,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_LAW_FAILURE"), null);
        setColumn(IDX_FAILURE_MEM,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_MEM"), null);
        setColumn(IDX_MEM_COND,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_MEM_COND"), null);
        setColumn(IDX_NK_FAILURE,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_NK_REL_FAILURE"), null);
        setColumn(IDX_LAW_REP,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_LAW_REP"), null);
        setColumn(IDX_NK_REP,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_NK_REL_REP"), null);
        setColumn(IDX_TEAM,ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_TEAM"), null);
        setColumn(IDX_SPARE,ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_SPARE"), null);
        setColumn(IDX_CCF,ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_CCF"), null);
        setColumn(IDX_CCF_OCCUR_SB,ResPetro.getString("DLG_EDIT_TAB_FAILURE_OCCURE_EVEN_IF_SB"), null);
        setColumn(IDX_WITH_SIMOPS, ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_WITH_SIMPOPS"), null);
        setColumn(IDX_WITH_TEETHING, ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_WITH_TEETHING"), null);
        setColumn(IDX_PRIO,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_PRIO"), null);
        setColumn(IDX_COEFFDC,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_COEFFDC"), null);
        setColumn(IDX_FAILURE_IHIB_COND,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_INHIB"), null);
        setColumn(IDX_FAILURE_ASSIGN,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_ASSIGN"), null);
        setColumn(IDX_FAILURE_DYN,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_DYN"), null);
        setColumn(IDX_REPAIR_ASSIGN,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_ASSIGN"), null);
        setColumn(IDX_REPAIR_COND,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_COND"), null);
        setColumn(IDX_REPAIR_DYN,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_DYN"), null);
        setColumn(IDX_SEQGEN,ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_SEQGEN"), null);
        // The cost header starts with a "$" placeholder; init replaces it with the document
        // currency.
        setColumn(IDX_COST, ResCvt.msgFormat("DLG_EDIT_TAB_ADDITIONALFAILURES_COST", "$"), null);
    }

    //-----------------------------------------------------------------------------------------------
    // Gestion des données du modèle
    //-----------------------------------------------------------------------------------------------

    /**
     * Initialise le modèle et le prépare aux données d'un composant
     * @param mng le dataManager de la table
     * @param log le composant pour qui la table travaille (peut être à null)
     */
    public void init(DataManager mng, Logical log) {
        // Rows from any previously shown component are dropped first, so the table never mixes
        // failures of two components.
        clearRows();
        _mng = mng;
        _log = log;
        // With a null component both flags keep their previous values rather than being reset to
        // false.
        if (_log != null) {
            _withSimops = _log.isBoolProperty("WithSIMOPS");
            _withTeething = _log.isBoolProperty("WithTeethingProblems");
        }

        // mng must not be null: the currency lookup dereferences it even when log is null.
        Document doc = mng.getDoc();
        _currency = doc.getDocOptions().getStrProperty("Options", "Currency");
        // The cost column is redeclared so its header shows the currency of the current document.
        setColumn(IDX_COST, ResCvt.msgFormat("DLG_EDIT_TAB_ADDITIONALFAILURES_COST", _currency), null);
    }

    /**
     * Retourne le type de colonne
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case IDX_NAME:
                return String.class;//nom
            case IDX_LAW_FAILURE:
                return Law.class;//loi de défaillance
            case IDX_FAILURE_MEM:
                return Boolean.class;//défaillance à la demande
            case IDX_MEM_COND:
                return String.class;//condition sur la demande
            case IDX_NK_FAILURE:
                return String.class; //non K sur la défaillance
            case IDX_LAW_REP:
                return Law.class;//loi de réparation
            case IDX_NK_REP:
                return String.class;//Non K sur la réparation
            case IDX_TEAM:
                return String.class;//équipe
            case IDX_SPARE:
                return String.class;//pièces de rechange
            case IDX_CCF:
                return String.class;//défaillance de cause commune
            case IDX_CCF_OCCUR_SB:
                return Boolean.class;//se produit même en attente
            case IDX_WITH_SIMOPS:
                return Boolean.class;//présence de SIMOPS
            case IDX_WITH_TEETHING:
                return Boolean.class;//présence de problèmes de jeunesse
            case IDX_PRIO:
                return String.class;//priorité de réparation
            case IDX_COEFFDC:
                return String.class;//coefficient de couverture des défaillances
            case IDX_FAILURE_IHIB_COND:
                return String.class;//conditions pour inhibition de la panne
            case IDX_FAILURE_ASSIGN:
                return String.class;//assignation à la condition de panne
            case IDX_FAILURE_DYN:
                return Boolean.class;//défaillance DYNAMIQUE
            case IDX_REPAIR_ASSIGN:
                return String.class;//assignation à la condition de réparation
            case IDX_REPAIR_COND:
                return String.class;//condition de réparation
            case IDX_REPAIR_DYN:
                return Boolean.class;//réparation DYNAMIQUE
            case IDX_SEQGEN:
                return Boolean.class;//générateur de séquence
            case IDX_COST:
                return String.class;//coût de la panne
            default:
                return null;
        }
    }

    /**
     * Retourne les cellules modifiables en fonction du composant sélectionné
     */
    public boolean isCellEditable(int row, int column) {
        // Columns with a condition are tested first; every other column, including IDX_NAME, is
        // always editable.
        if (column == IDX_WITH_SIMOPS) {
            return _withSimops;
        } else if (column == IDX_WITH_TEETHING) {
            return _withTeething;
        } else if (column == IDX_COEFFDC) {
            // The degradation coefficient can be edited only when the row's NK failure text makes
            // it a degraded failure; this reads _mng, so init must have run.
            String nkFailure = (String) getValueAt(row, IDX_NK_FAILURE);
            return AdditionalFailure.isDegradedFailure(_mng.getDoc(), nkFailure);
        } else if (column == IDX_MEM_COND) {
            // The demand condition is editable only when failure on demand is ticked; the cell
            // holds a Boolean set by addAdditionalFailure, and a null there would fail to unbox.
            return (Boolean) getValueAt(row, IDX_FAILURE_MEM);
        }
        return true;
    }

    //-----------------------------------------------------------------------------------------------
    // Gestion de l'ihm
    //-----------------------------------------------------------------------------------------------

    public String getHeaderToolTip(int column) {
        switch (column) {
            case IDX_NAME : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_NAME");
            case IDX_LAW_FAILURE : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_LAW_FAILURE");
            case IDX_FAILURE_MEM : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_MEM_TOOLTIP");
            case IDX_MEM_COND : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_MEM_COND_TOOLTIP");
            case IDX_NK_FAILURE : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_NK_REL_FAILURE_TOOLTIP");
            case IDX_LAW_REP : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_LAW_REP");
            case IDX_NK_REP : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_NK_REL_REP_TOOLTIP");
            case IDX_TEAM : return ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_TEAM");
            case IDX_SPARE : return ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_SPARE");
            case IDX_CCF : return ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_CCF");
            case IDX_CCF_OCCUR_SB : return ResPetro.getString("DLG_EDIT_TAB_FAILURE_OCCURE_EVEN_IF_SB");
            case IDX_WITH_SIMOPS : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_WITH_SIMPOPS_TOOLTIP");
            case IDX_WITH_TEETHING : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_WITH_TEETHING_TOOLTIP");
            case IDX_PRIO : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_PRIO_TOOLTIP");
            case IDX_COEFFDC : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_COEFFDC_TOOLTIP");
            case IDX_FAILURE_IHIB_COND : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_INHIB_TOOLTIP");
            case IDX_FAILURE_ASSIGN : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_ASSIGN_TOOLTIP");
            case IDX_FAILURE_DYN : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_DYN_TOOLTIP");
            case IDX_REPAIR_ASSIGN : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_ASSIGN_TOOLTIP");
            case IDX_REPAIR_COND : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_COND_TOOLTIP");
            case IDX_REPAIR_DYN : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_DYN_TOOLTIP");
            case IDX_SEQGEN : return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_SEQGEN_TOOLTIP");
            // The tooltip uses _currency, which is null until init has run.
            case IDX_COST : return ResCvt.msgFormat("DLG_EDIT_TAB_ADDITIONALFAILURES_COST_TOOLTIP",_currency);
            default : return super.getHeaderToolTip(column);
        }
    }
    //-----------------------------------------------------------------------------------------------

    //-----------------------------------------------------------------------------------------------
    // Implémentation des méthodes de l'interface TableModelWithDataManager
    //-----------------------------------------------------------------------------------------------

    /**
     * Retourne le dataManager du tableModel
     */
    public DataManager getDataManager() {
        return _mng;
    }

    /**
     * Retourne le composant de la ligne spécifiée
     * Ici le composant est le même pour toutes les lignes
     * @param rawIdx l'index brut de la ligne
     * @return le composant
     */
    public Logical getLogical(int rawIdx) {
        // Every row belongs to the same component, so the row index is ignored.
        return _log;
    }

    /**
     * Retourne l'index de la ligne correspondant au composant spécifié
     * @param log le composant recherché
     * @return l'indexe de la ligne placée dans le tableau pour le composant spécifié
     */
    public int indexOf(Logical log) {
        // Always 0, because all rows belong to the single component given to init.
        return 0;
    }

    //-----------------------------------------------------------------------------------------------

    //-----------------------------------------------------------------------------------------------
    // Traitement SIMOPS
    //-----------------------------------------------------------------------------------------------

    /**
     * Modifie le flag indiquant que le document est en mode SIMOPS
     * @param withSimops vrai si le document est en mode SIMOPS
     */
    public void setWithSimops(boolean withSimops) {
        // Only changes editability; existing cell values are left as they are.
        _withSimops = withSimops;
    }

    /**
     * Modifie le flag indiquant que le document est en mode TEETHING
     * @param withTeething vrai si le document est en mode TEETHING
     */
    public void setWithTeething(boolean withTeething) {
        _withTeething = withTeething;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Ajoute une ligne de défaillance additionnelle dans le tableModel
     * @param addF les infos de la défaillance additionnelle
     */
    public void addAdditionalFailure(AdditionalFailure addF) {
        // Each property is converted to the class reported by getColumnClass: CvtBool becomes
        // Boolean and FormatLogicals becomes its formatted text. A property missing or of another
        // type throws at the cast.
        Object[] row = new Object[LASTIDX + 1];
        row[IDX_NAME] = addF.getProperty("name");
        // Laws are stored as is, matching the Law.class column type.
        row[IDX_LAW_FAILURE] = addF.getProperty("lawFailure");
        row[IDX_FAILURE_MEM] = ((CvtBool) addF.getProperty("failureMem")).Bool();
        row[IDX_MEM_COND] = ((FormatLogicals) addF.getProperty("MemCond")).getFormatedText();
        row[IDX_NK_FAILURE] = ((FormatLogicals) addF.getProperty("nkRelFailure")).getFormatedText();
        row[IDX_LAW_REP] = addF.getProperty("lawRep");
        row[IDX_NK_REP] = ((FormatLogicals) addF.getProperty("nkRelRep")).getFormatedText();
        row[IDX_TEAM] = ((FormatLogicals) addF.getProperty("team")).getFormatedText();
        row[IDX_SPARE] = ((FormatLogicals) addF.getProperty("spare")).getFormatedText();
        row[IDX_CCF] = ((FormatLogicals) addF.getProperty("ccf")).getFormatedText();
        row[IDX_CCF_OCCUR_SB] = ((CvtBool) addF.getProperty("occurEvenIfSBCCF")).Bool();
        row[IDX_WITH_SIMOPS] = ((CvtBool) addF.getProperty("simops")).Bool();
        row[IDX_WITH_TEETHING] = ((CvtBool) addF.getProperty("teething")).Bool();
        row[IDX_PRIO] = ((FormatLogicals) addF.getProperty("repairPriority")).getFormatedText();
        row[IDX_COEFFDC] = ((FormatLogicals) addF.getProperty("CoeffDC")).getFormatedText();
        row[IDX_FAILURE_IHIB_COND] = ((FormatLogicals) addF.getProperty("FailInhibCond")).getFormatedText();
        row[IDX_FAILURE_ASSIGN] = ((FormatLogicals) addF.getProperty("FailAssign")).getFormatedText();
        row[IDX_REPAIR_ASSIGN] = ((FormatLogicals) addF.getProperty("RepairAssign")).getFormatedText();
        row[IDX_REPAIR_COND] = ((FormatLogicals) addF.getProperty("RepairCond")).getFormatedText();
        row[IDX_FAILURE_DYN] = ((CvtBool) addF.getProperty("FailureDyn")).Bool();
        row[IDX_REPAIR_DYN] = ((CvtBool) addF.getProperty("RepairDyn")).Bool();
        row[IDX_SEQGEN] = ((CvtBool) addF.getProperty("SeqGen")).Bool();
        row[IDX_COST] = ((FormatLogicals) addF.getProperty("FailureCost")).getFormatedText();
        addRow(row);
    }

    /**
     * Ajoute une ligne avec une défaillance additionnelle par défaut
     */
    public void addRowWithDefaultValue() {
        // A fresh AdditionalFailure goes through the same conversion, so its default properties
        // must all be present with the expected types.
        AdditionalFailure newAddFailure = new AdditionalFailure();
        addAdditionalFailure(newAddFailure);
    }

    /**
     * @see Util.Swing.Table.TableModelWithMutipleEdit#isMultipleEditAllowed(int, java.util.List)
     */
    public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows) {
        // Names cannot be set on several rows at once; a single-row selection may still edit the
        // name.
        if ((col == IDX_NAME) && (selectedRows.size() > 1)) {
            return false;
        }
        return true;
    }
}
