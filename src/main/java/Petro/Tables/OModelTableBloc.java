/*
 * Table model for blocks that puts two fixed columns after the superclass columns and then
 * delegates every further column to a ModelTableAttValuesDelegate. Column 6 shows the block
 * sub-type, column 7 shows the simulation state, and columns from 8 on are shifted down by 8
 * before being handed to the delegate. Each column method checks the fixed indexes first, then the
 * delegate range, then falls back to the superclass. A row belongs to the model when its logical's
 * data type equals the model's own type or any block type that the PetroManager reports. changeDoc
 * keeps the model and the delegate on the same document.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Cmd.OCmdChgIconOfRotatingMachine;
import Petro.Doc.BlocType;
import Petro.Doc.BlocTypeWithIcon;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OLogBloc;
import Petro.Doc.PetroManager;
import Petro.Res.ResPetro;
import Petro.Simul.Data.SimDataOComponentWithAttributs;
import Petro.Simul.OSimulator;
import Petro.Tables.Editors.IconTypeCellEditor;

import Util.Exception.GrifException;
import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Modèle de table de base pour les blocs.
 */
public class OModelTableBloc extends OModelTableBlocAbstract
{

    //-------------------------------------------------------------------------------------------
    // static : constantes
    //-------------------------------------------------------------------------------------------

    /** Indice de la colonne du Type */
    protected static final int BLOC_TYPE_IDX = 6;

    /** Indice de la colonne de l'etat */
    protected static final int BLOC_STATE_IDX = BLOC_TYPE_IDX+1;

    /** Indice de la premiere colonne des attributs */
    private static final int BLOC_ATT_VALUES_FIRST_IDX = BLOC_STATE_IDX+1;

    //-------------------------------------------------------------------------------------------
    // attributs
    //-------------------------------------------------------------------------------------------

    /**
     * Modele delegue des colonnes d'attributs-valeurs
     */
    private ModelTableAttValuesDelegate _attValuesModel
        = new ModelTableAttValuesDelegate(this, BLOC_ATT_VALUES_FIRST_IDX);

    //-------------------------------------------------------------------------------------------
    // methodes publiques
    //-------------------------------------------------------------------------------------------

    /** Constructeur. */
    public OModelTableBloc(Appl appl)
    {
        super(appl, 20);
    }

    /** Constructeur. */
    public OModelTableBloc(Appl appl, int type)
    {
        super(appl, type);
    }

    /** Change le document du modele et du modele delegue des attributs. */
    public void changeDoc(Document doc)
    {
        super.changeDoc(doc);
        // The delegate holds its own document reference, so it must be switched too; otherwise the
        // attribute columns would keep reading values from the previous document.
        _attValuesModel.changeDoc(doc);
    }

    /** Retourne les types de blocs specifiques du gestionnaire de donnees */
    private int[] getSpecTypes()
    {
        // Without a data manager there are no specific types, so the empty array leaves
        // isTypeForMe with only the model's own type to match.
        if (getDataManager()==null)
            return new int[0];
        return ((PetroManager) getDataManager()).getBlocTypes();
    }

    public boolean isTypeForMe(int type)
    {
        // The model's own type is checked first; after that, a linear scan of the manager's block
        // types accepts the type on its first match.
        if (type == _type) return true;
        int[] types = getSpecTypes();
        for (int i = 0; i < types.length; i++)
        {
            if (types[i] == type) return true;
        }
        return false;
    }

    protected boolean isDataForMe(Logical log)
    {
        // Row filtering depends only on the logical's data type, so every logical whose type
        // isTypeForMe accepts is shown in this model.
        return isTypeForMe(log.getDataType());
    }



    //------------------------------------------------------------------
    // gestion des colonnes
    //------------------------------------------------------------------
    public int getColumnCount()
    {
        // The total is the 8 fixed columns plus however many attribute columns the delegate has;
        // for example, 3 attribute columns give 11 columns.
        return BLOC_ATT_VALUES_FIRST_IDX +_attValuesModel.getColumnCount();
    }


    /** Definit les colonnes affichees par defaut. */
    public int[] getDefaultCols()
    {
        // Only superclass columns 1, 3 and 4 are shown by default, so the type, state and
        // attribute columns stay hidden until the user selects them.
        return new int[] {1, 3, 4};
    }

    /** Retourne le type de la colonne. */
    public Class getColumnClass(int column)
    {
        switch (column)
        {
            case BLOC_TYPE_IDX:
                return BlocType.class;
            case BLOC_STATE_IDX:
                return OComponentWithAttributs.ComponentState.class;

            default:
                // Delegate indexes are relative, so column 10 becomes delegate column 2; any
                // column below 6 that is not a fixed case goes to the superclass.
                if (column >= BLOC_ATT_VALUES_FIRST_IDX)
                    return _attValuesModel.getColumnClass(column- BLOC_ATT_VALUES_FIRST_IDX);
                return super.getColumnClass(column);
        }
    }

    /** Retourne le nom de la colonne. */
    public String getColumnName(int column)
    {
        switch (column)
        {
            case BLOC_TYPE_IDX:
                return ResCvt.getString("GLOBAL_TYPE");
            case BLOC_STATE_IDX:
                return ResPetro.getString("TABLEMODEL_STATE_SIMUL");

            default:
                if (column >= BLOC_ATT_VALUES_FIRST_IDX)
                    return _attValuesModel.getColumnName(column- BLOC_ATT_VALUES_FIRST_IDX);
                return super.getColumnName(column);
        }
    }

    /** Retourne la largeur par defaut de la colonne. */
    public int getColPreferedSize(int column)
    {
        switch (column)
        {
            case BLOC_TYPE_IDX:
                return 40;
            case BLOC_STATE_IDX:
                return 80;
            default:
                if (column >= BLOC_ATT_VALUES_FIRST_IDX)
                    return _attValuesModel.getColPreferedSize(column- BLOC_ATT_VALUES_FIRST_IDX);
                return super.getColPreferedSize(column);
        }
    }

    /** Retourne la valeur a afficher a l'emplacement (row, column) de la table. */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // The row's logical is cast to OLogBloc for every column, including the delegated ones, so
        // rows are expected to hold blocks.
        OLogBloc log = (OLogBloc) getLogical(rowIndex);

        switch (columnIndex)
        {
            case BLOC_TYPE_IDX:
                return log.getComponentSubType();
            case BLOC_STATE_IDX:
            {
                // The state comes from the simulator's per-component data; a missing simulator, a
                // non-attributed block, missing data or data without a state all yield null.
                OSimulator sim = ((PetroManager)getDoc().getLogicalManager()).getSimulator();
                if (sim==null) return null;
                if (!(log instanceof OComponentWithAttributs)) return null;
                SimDataOComponentWithAttributs data = sim.getSimData(log, SimDataOComponentWithAttributs.class);
                if (data!=null && data.hasState())
                    return data.getComponentState();
                return null;
            }
            default:
                if (columnIndex >= BLOC_ATT_VALUES_FIRST_IDX)
                    return _attValuesModel.getValueAt(rowIndex, columnIndex- BLOC_ATT_VALUES_FIRST_IDX);
                return super.getValueAt(rowIndex, columnIndex);
        }
    }

    /** Retourne la commande pour definir la valeur value a l'emplacement (row, column) de la table. */
    public CmdLogModifier getModificationCommand(Object value, Logical log, int columnIndex) throws GrifException
    {
        //Changement du type
        if (columnIndex==BLOC_TYPE_IDX)
        {
            // Only rotating machines can reach this branch, because isCellEditable makes the type
            // cell editable for them alone; the value is the icon type picked in the editor.
            assert (log instanceof OLogRotatingMachine);
            return new OCmdChgIconOfRotatingMachine(getDoc(),(OLogRotatingMachine) log, (BlocTypeWithIcon) value);
        }
        //Modification des valeurs des attributs
        else if (columnIndex >= BLOC_ATT_VALUES_FIRST_IDX)
            return _attValuesModel.getModificationCommand(value, log, columnIndex- BLOC_ATT_VALUES_FIRST_IDX);

        // Columns that are neither the type nor an attribute column, such as the read-only state
        // column, are left to the superclass.
        return super.getModificationCommand(value, log, columnIndex);
    }

    /** Permet de preciser si l'edition multiple est autoriser pour une colonne. */
    public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows)
    {
        // The state column is never multi-edited, since it is computed from the simulation and is
        // not editable.
        switch (col)
        {
            case BLOC_STATE_IDX:
                return false;

            case BLOC_TYPE_IDX:
            {
                //Verifie si les logiques selectionnes ont le meme type
                Logical first = getLogical(selectedRows.get(0));
                // Each selected logical is compared with the first one, and any difference in data
                // type refuses the edit; this relies on at least one row being selected, because
                // element 0 is read without a check. Three rows of the same type return true.
                for (int i=1; i< selectedRows.size(); i++)
                {
                    Logical next = getLogical(selectedRows.get(i));
                    if (first.getDataType()!=next.getDataType())
                        return false;
                }
                return true;
            }

            default:
                return super.isMultipleEditAllowed(col, selectedRows);
        }
    }

    /** Indique si la case a l'indice donne est editable. */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
            case BLOC_TYPE_IDX:
            {
                OLogBloc log = (OLogBloc) getLogical(rowIndex);

                // A null logical or a block that is not a rotating machine makes the type cell
                // read-only.
                if ((log==null) || (!(log instanceof OLogRotatingMachine)))
                {
                    return false;
                }
                return true;
            }

            case BLOC_STATE_IDX:
                return false;

            default:
                // Attribute cells get their editability from the delegate, using the same offset
                // of 8.
                if (columnIndex >= BLOC_ATT_VALUES_FIRST_IDX)
                    return _attValuesModel.isCellEditable(rowIndex, columnIndex- BLOC_ATT_VALUES_FIRST_IDX);
                return super.isCellEditable(rowIndex, columnIndex);
        }
    }

    /** Retourne le renderer a utiliser pour une colonne. */
    public TableCellRenderer getColumnCellRenderer(int column)
    {
        // Renderers for attribute columns also come from the delegate, so every attribute column
        // can render differently.
        if (column >= BLOC_ATT_VALUES_FIRST_IDX)
        {
            return _attValuesModel.getColumnCellRenderer(
                    column- BLOC_ATT_VALUES_FIRST_IDX);
        }
        else if (column == BLOC_STATE_IDX)
        {
            // A new renderer is built on each call; it shows a state as "value - description" and
            // shows an empty string for null, which matches the nulls that getValueAt returns when
            // there is no simulation state.
            return new CvtTableCellRendererDisableable()
            {
                protected String getText(JTable table, Object value,
                                         boolean isSelected, boolean hasFocus,
                                         int row, int col)
                {
                    if (value == null) return "";

                    OComponentWithAttributs.ComponentState state = (OComponentWithAttributs.ComponentState) value;
                    StringBuffer sb = new StringBuffer();
                    sb.append(state.getValue());
                    sb.append(" - ");
                    sb.append(state.getDesc());

                    return sb.toString();
                }
            };
        }
        return super.getColumnCellRenderer(column);
    }

    /** Retourne l'editeur de cellule a utiliser pour une colonne donnee. */
    public TableCellEditor getColumnCellEditor(int column)
    {
        if (column == BLOC_TYPE_IDX)
        {
            // A fresh IconTypeCellEditor is created for each request and is built from this
            // model's type.
            return new IconTypeCellEditor(this, getType());
        }
        else if (column >= BLOC_ATT_VALUES_FIRST_IDX)
        {
            return _attValuesModel.getColumnCellEditor(
                    column- BLOC_ATT_VALUES_FIRST_IDX);
        }
        return super.getColumnCellEditor(column);
    }

    protected boolean forceFireTableDataChanged()
    {
        return true;
    }

}
