package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.Law;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.TableLog.TableModelWithLogProp;

import Petro.Cmd.CmdLogModifierFLOParamCompiler;
import Petro.Cmd.CmdLogModifierFormatLogicalsExpression;
import Petro.Cmd.CmdLogModifierLawOParamCompiler;
import Petro.Cmd.CmdLogModifierProfile;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponent;
import Petro.Doc.OLogBloc;
import Petro.Doc.PetroDoc;
import Petro.OAppl;
import Petro.Res.ResPetro;
import Petro.Util.OComponentMode;

import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Modèle de table générique pour la gestion d'OLogBloc (pour les resources, les logiques ...)
 *
 */
public abstract class OModelTableBlocAbstract extends ModelTableLog implements TableModelWithLogProp
{

    /**
     * Constructeur
     * 
     * A passer au modèle de données.
     * Attend l'application afin de récupèrer la devise courante configurée à cet emplacement
     * Le type de table utilisé par défaut est 20.

     * @param appl
     */
    public OModelTableBlocAbstract( Appl appl )
    {
        super(appl, 20);
    }

    /**
     * Constructeur
     * 
     * A passer au modèle de données.
     * Attend l'application afin de récupèrer la devise courante configurée à cet emplacement
     * Le type de la table à paramètrer:
     * 
     * @param appl
     * @param type
     */
    public OModelTableBlocAbstract( Appl appl, int type )
    {
        super( appl, type );
    }

    /**
     * isDataForMe
     * 
     * Retourne true si la logique est une OLogBloc.
     * 
     * @param log
     * @return
     */
    @Override
    protected boolean isDataForMe( Logical log )
    {
        return log instanceof OLogBloc;
    }

    @Override
    public int getDefaultColSorted()
    {
        return IDX_NAME;
    }

// ******************************* INTERFACE TABLEMODEL ********************************

     protected static final int IDX_ID = 0;
     protected static final int IDX_NAME = 1;
     protected static final int IDX_AUTONAME = 2;
     protected static final int IDX_LOCATION= 3;
     protected static final int IDX_MODE = 4;
     protected static final int IDX_DESC= 5;
     /**
      * IDX_LAST must name the highest index; getColumnCount derives from it, so a new column
      * placed after IDX_DESC has to become IDX_LAST or it will not be shown.
      */
     protected static final int IDX_LAST = IDX_DESC;


    @Override
    public int getColumnCount()
    {
        // Indices run from 0, so the count is one more than the last index: 1 + 5 gives 6 columns.
        return 1 + IDX_LAST;
    }

    @Override
    public Class getColumnClass( int column )
    {
        switch( column )
        {
            case IDX_ID:
                return CvtLong.class;
            case IDX_NAME:
                return String.class;
            case IDX_AUTONAME:
                return Boolean.class;
            case IDX_LOCATION:
                return String.class;
            case IDX_MODE:
                return OComponentMode.class;
            case IDX_DESC:
                return String.class;
            default:
                return Object.class;
        }
    }

    @Override
    public String getColumnName( int column )
    {
        switch( column )
        {
            case IDX_ID:
                return ResCvt.getString("GLOBAL_ID");
            case IDX_NAME:
                return ResCvt.getString("GLOBAL_NAME");
            case IDX_AUTONAME:
                return ResCvt.getString("GLOBAL_AUTOMATIC");
            case IDX_LOCATION:
                return ResCvt.getString("GLOBAL_LOCALIZATION");
           case IDX_MODE:
                return ResPetro.getString("TABLEMODEL_BLOC_MODE"); //Mode
           case IDX_DESC:
                return ResCvt.getString("GLOBAL_DESCRIPTION");
            default:
                return "err";
        }
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        // Location is derived from the graph and mode from the component, and neither has a
        // modification command, so both stay read-only; every other column, description included,
        // is editable.
        if (columnIndex == IDX_DESC)
            return true;
        else if (columnIndex == IDX_LOCATION)
            return false;
       else if (columnIndex == IDX_MODE)
			return false;
        else
            return true;
    }

    @Override
    public boolean isMultipleEditAllowed( int col, List<Integer> selectedRows)
    {
		// ID and name must stay unique per node, so a single value cannot be pushed onto several
		// selected rows at once.
		switch(col)
		{
            case IDX_ID:
                return false;
            case IDX_NAME:
                return false;
			default:
				return super.isMultipleEditAllowed(col, selectedRows);
		}
    }

    @Override
    public Object getValueAt( int rowIndex, int columnIndex )
    {
        // The cast in the mode column assumes every row is an OComponent; isDataForMe only checks
        // for OLogBloc.
        Logical log = getLogical(rowIndex);
        switch( columnIndex )
        {
            case IDX_ID:
                return log.getProperty("ID");
            case IDX_NAME:
                return log.getExport();
            case IDX_AUTONAME:
                return log.getBoolProperty("AutoName");
               case IDX_LOCATION:
                   // A logical with no graphic on any page gets an empty location instead of a
                   // failure.
                   ToolGraph tg=getDoc().getMediator().getGraph(log);
                   if (tg==null) return "";
                    return tg.getParentPage().getFullName();
            case IDX_MODE:
                // The boolean "Utility" property is shown as an enum so the column can use the
                // OComponentMode class declared in getColumnClass.
                return (((OComponent) log).isUtility()) ? OComponentMode.UTILITY : OComponentMode.PROCESS;
            case IDX_DESC:
                return log.getProperty("Desc");
            default:
                return "err";
        }
    }

    @Override
    public CmdLogModifier getModificationCommand( Object value, Logical log, int columnIndex ) throws GrifException
    {
        switch( columnIndex )
        {
        case IDX_ID:
            return ModelTableLogUtils.getNodeIDModificationCommand(value, log);
        case IDX_NAME:
            return ModelTableLogUtils.getNodeNameModificationCommand(value, log);
        case IDX_AUTONAME:
            return ModelTableLogUtils.getNodeAutoNameModificationCommand(value, log);
         case IDX_DESC:
            // String.valueOf turns a null value into the text "null" rather than clearing the
            // description.
            return new CmdLogChgDataProperty(getDoc(), log, "Desc", String.valueOf(value));
        // Returning null means no command is built, so the edit produces no change.
        case IDX_LOCATION: // En lecture seule
         case IDX_MODE: // In read only
        default:
            return null;
        }
    }

    @Override
    public TableCellEditor getColumnCellEditor( int column )
    {
        if (column==IDX_DESC)
            return ModelTableLogUtils.getDescCellEditor(this, column);

        return null;
    }

    @Override
    public TableCellRenderer getColumnCellRenderer( int column )
    {
        if (column==IDX_DESC)
            return new CvtTableCellRenderer();
        
        return super.getColumnCellRenderer(column);
    }


    @Override
    public int getColPreferedSize( int col )
    {
        if (col==IDX_DESC)
        {
            return 120;
        }
        return super.getColPreferedSize(col);
    }


    @Override
    public boolean isSortable( int col )
    {
        // Location is computed per row from the graph, so sorting on it is disabled.
        return (col != IDX_LOCATION);
    }

    /**
     * @fr Modifie une valeur numérique (Cvtnumber). Retourne une commande de modification
     *
     * @param doc document
     * @param log logique
     * @param value valeur à affecter
     * @param prop clef de la propriété
     * @return la commande
     */
    public static CmdLogModifier createCvtNumberModifier( Document doc, Logical log, CvtNumber value, String prop, int modeCheck)
    {
         // The command receives the CvtNumber object itself instead of its text, and modeCheck is
         // passed through unchanged to the command.
         CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(doc, log, prop, value, true);
         cmd.setModeCheck(modeCheck);
         return cmd;
    }
    
    /**
     * @fr Modifie une valeur "Expression" subissant un traitement par FormatLogicals (avec retour chariot possible).
     *
     * @param doc document
     * @param log logique
     * @param value valeur à affecter
     * @param prop clef de la propriété
     * @return la commande
     */
    public static CmdLogModifier createExprModifier( Document doc, Logical log, Object value, String prop, int modeCheck)
    {
		// The value is always turned into text first, so a null becomes "null" here, unlike
		// createComponentModifier and createFlowModifier.
		FormatLogicals nFL = new FormatLogicals(String.valueOf(value));
        CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler(doc, log, prop, nFL);
        // Parsing type 1 with target type 1 is the pair used for general expressions;
        // createCstModifier differs only in parsing type 3.
        cmd.setParsingType(1);
        cmd.setTargetType(1);
        cmd.setModeCheck(modeCheck);
        return cmd;
    }
    
    /**
     * @fr Modifie une valeur "Expression d'affectation" subissant un traitement par FormatLogicals (avec retour chariot possible).
     *
     * @param doc document
     * @param log logique
     * @param value valeur à affecter
     * @param prop clef de la propriété
     * @return la commande
     */
    public static CmdLogModifier createAffectModifier(Document doc, Logical log, Object value, String prop, int modeCheck)
    {
        FormatLogicals nFL = new FormatLogicals(String.valueOf(value));
        CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler(doc, log, prop, nFL);
        // Affectation uses its own pair, parsing 8 with target 7, which no other factory here
        // shares.
        cmd.setParsingType(8);
        cmd.setTargetType(7);
        cmd.setModeCheck(modeCheck);
        return cmd;
    }

    /**
     * @fr Modifie une valeur "Constante" subissant un traitement par FormatLogicals (sans retour chariot possible).
     * @deprecated ne pas utiliser
     *
     * @param doc document
     * @param log logique
     * @param value valeur à affecter
     * @param prop clef de la propriété
     * @return la commande
     */
    @Deprecated
    public static CmdLogModifier createCstModifier(Document doc, Logical log, Object value, String prop, int modeCheck)
    {
        FormatLogicals nFL = new FormatLogicals(String.valueOf(value));
        CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler(doc, log, prop, nFL);
        cmd.setParsingType(3);
        cmd.setTargetType(1);
        cmd.setModeCheck(modeCheck);
        return cmd;
    }
    
    /**
     * @fr Modifie les paramètres d'une loi (avec retour chariot possible).
     *
     * @param doc document
     * @param log logique
     * @param law loi à affecter
     * @param prop clef de la propriété
     * @return la commande
     */
    public static CmdLogModifier createLawModifier(Document doc, Logical log, Law law, String prop)
    {
        return new CmdLogModifierLawOParamCompiler(doc, log, prop, law );
    }

    /**
     * @fr Modifie un ensemble de conditions.
     *
     * @param doc document
     * @param log logique
     * @param val valeur à affecter
     * @param prop clef de la propriété
     * @return la commande
     */
    public static CmdLogModifier createConditionModifier(Document doc, Logical log, Object val, String prop )
    {
        // Commands the cell editor may have queued for this value are fetched first and attached,
        // so they run together with the condition change.
        CmdArray cmds = TableCellEditorHelper.getInstance().getCommand(val); // Est-ce que l'editeur ajoute une commande
        // The cast requires the editor to hand back an OConditionSet; any other type throws
        // ClassCastException.
        CmdLogModifierFormatLogicalsExpression cmd = new CmdLogModifierFormatLogicalsExpression(doc, log, prop, (OConditionSet)val);
        cmd.setExternalCommands(cmds);
        return cmd;
    }

    /**
     * @fr Modifie les variables de profil.
     *
     * @param doc document
     * @param log logique
     * @param val valeur à affecter
     * @param prop clef de la propriété
     * @return la commande
     */
    public static CmdLogModifier createProfileModifier(Document doc, Logical log, Object val, String prop )
    {
        CmdArray cmds = TableCellEditorHelper.getInstance().getCommand(val); // Est-ce que l'editeur ajoute une commande
        // The cast requires an OTabProfile value, and the editor's extra commands are attached
        // exactly as for conditions.
        CmdLogModifierProfile cmd = new CmdLogModifierProfile(doc, log, prop, (OTabProfile)val);
        cmd.setExternalCommands(cmds);
        return cmd;
    }
    
    /**
     * @fr Modifie une valeur "Composant" subissant un traitement par FormatLogicals (sans retour chariot possible).
     *
     * @param doc document
     * @param log logique
     * @param value valeur à affecter
     * @param prop clef de la propriété
     * @return la commande
     */
    public static CmdLogModifier createComponentModifier( Document doc, Logical log, Object value, String prop )
    {
        FormatLogicals nFL = null;
        // A FormatLogicals value is reused as it is; anything else is rebuilt from its text, and
        // null becomes an empty expression. No modeCheck is set, so the command keeps its own
        // default.
        if (value!=null && value instanceof FormatLogicals)
            nFL = (FormatLogicals) value;
        else
            nFL = new FormatLogicals( (value==null) ? "" :value.toString() );
      
        CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler(doc, log, prop, nFL);
        cmd.setParsingType(2);
        cmd.setTargetType(1);
        return cmd;
    }
    
    /**
     * @fr Modifie une "Condition (+Marquage)" subissant un traitement par FormatLogicals (sans retour chariot possible).
     *
     * @param doc document
     * @param log logique
     * @param value valeur à affecter
     * @param prop clef de la propriété
     * @return la commande
     */
    public static CmdLogModifier createFlowModifier( Document doc, Logical log, Object value, String prop )
    {
        FormatLogicals nFL = null;
        // Same conversion as createComponentModifier; only parsing type 4 sets flow conditions
        // apart.
        if (value!=null && value instanceof FormatLogicals)
            nFL = (FormatLogicals) value;
        else
            nFL = new FormatLogicals( (value==null) ? "" :value.toString() );
      
        CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler(doc, log, prop, nFL);
         cmd.setParsingType(4);
        cmd.setTargetType(1);
        return cmd;
    }
    
    /**
     * @fr Modifie la liste des tableaux prédéfinis.
     *
     * @param doc document
     * @param log logique
     * @param value valeur à affecter
     * @param prop clef de la propriété
     * @return la commande
     */
    public static CmdLogModifier createTabsProfilsModifier(Document doc, Logical log, Object value, String prop )
    {
        // Null is mapped to an empty string so the list can be cleared, and modeCheck is fixed at
        // 0 instead of being supplied by the caller.
        String val = (value==null) ? "" : String.valueOf(value);
        FormatLogicals nFL = new FormatLogicals(val);
        CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler(doc, log, prop, nFL);
        cmd.setParsingType(5);
        cmd.setTargetType(1);
        cmd.setModeCheck(0);
        return cmd;
    }

// ******************************* INTERFACE TABLEMODELWITHLOGPROP ********************************
    @Override
    public String getProperty( int columnIndex )
    {
        switch( columnIndex )
        {
            case IDX_ID:
                return "ID";
            case IDX_NAME:
                return "Name";
            case IDX_AUTONAME:
                return "AutoName";
            case IDX_LOCATION:
                // Location has no backing property, so getColumnIdxForProp has no case that leads
                // back to it.
                return null;
             case IDX_MODE:
                 return "Utility";
           case IDX_DESC:
                 return "Desc";
            default:
                return null;
        }
    }

    @Override
    public int getColumnIdxForProp( String prop )
    {
        // This must stay the inverse of getProperty; an unknown key, or one for a column with no
        // property, returns -1. A null prop throws NullPointerException in a string switch.
        switch( prop )
        {
            case "ID":
                return IDX_ID;
            case "Name":
                return IDX_NAME;
            case "AutoName":
                return IDX_AUTONAME;
            case "Utility":
                return IDX_MODE;
            case "Desc":
                return IDX_DESC;
            default:
                return -1;
        }
    }


    protected String getCurrency()
    {
        return ( (OAppl) _appl ).getCurrency();
    }

    /**
     * With no data manager, costs are treated as enabled; otherwise the PetroDoc setting decides.
     */
    protected boolean withCost(DataManager mng )
    {
        if (mng==null)
            return true;

        PetroDoc doc = ( (PetroDoc) mng.getDoc() );
        return doc.withCosts();
    }


}
