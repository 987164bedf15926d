/*
 * Adds four columns to an attribute table: domain, default value, constraint and linked data
 * types. Each row is the Attribut returned by the base model. Reads come straight from the row's
 * properties, while edits are turned into command objects by getModificationCommand rather than
 * set directly. Each column has its own editor, and the default value column chooses its editor
 * per row from that row's attribute. The constraint command reads a flag from the shared
 * TableCellEditorHelper to decide whether to show a message, and the constraint dialog sets that
 * flag.
 */
package Cvt.Att.Tables;

import Cvt.Att.AttConstraint;
import Cvt.Att.Attribut;
import Cvt.Att.CmdLogModifierAttConstraint;
import Cvt.Att.CmdLogModifierAttDomain;
import Cvt.Att.CmdLogModifierAttLinkedDataTypes;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Option.NumberListOption;
import Cvt.Res.ResCvt;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.TableCellEditorHelper;

import Util.Exception.GrifException;
import Util.Swing.Table.Renderer.CollectionTableCellRenderer;
import Util.Swing.combo.JComboBoxForEnum;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** Delegué pour l'affichage des attributs d'un type, avec pour chaque param sa valeur par défaut.
 */
public class ModelTableAttributDelegate extends ModelTableLogDelegate {
	/** indice de la colonne pour DOMAINE.*/
	private static final int IDX_DOMAIN = 0;
	/** indice de la colonne pour VALEUR PAR DEFAUT.*/
	private static final int IDX_DEFAULT_VALUE = 1;
	/** indice de la colonne pour Contrainte.*/
	private static final int IDX_CONSTRAINT = 2;	
	/** indice de la colonne pour les Types liés.*/
	private static final int IDX_DATATYPES = 3;
	
	/** Constructeur.
	 * @param baseTableModel table
	 */
	public ModelTableAttributDelegate(ModelTableLogAbstract baseTableModel) {
		super(baseTableModel);
	}
	
	@Override
	public int getColPreferedSize(int col) {
		// Domain and default value use a width of 40; the other columns keep the parent's size.
		switch(col){
			case IDX_DOMAIN :
				return 40;
			case IDX_DEFAULT_VALUE:
				return 40;
			default:	
				return super.getColPreferedSize(col);
		}		
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex){
		// The constraint cell is read-only for boolean attributes and for MultiplesLines
		// attributes; every other cell is editable.
		if (columnIndex==IDX_CONSTRAINT){
			Logical log = getLogical(rowIndex);
			// Index 0 is IDX_DOMAIN, so this reads the row's domain.
			Attribut.AttDomain domain = (Attribut.AttDomain)getValueAt(rowIndex,0);
			return domain != Attribut.AttDomain.BOOL && !log.getBoolProperty("MultiplesLines");
		}
		return true;
	}


	/** Nombre de colonnes des types.
	 * @return le nombre de colonnes des types.
	 */
	@Override
	public int getColumnCount() {
		// The column count must match the IDX constants 0 to 3; adding a column means updating
		// this count and every switch below.
		return 4;
	}

	@Override
	public String getColumnName(int column) {
		switch(column){
			case IDX_DOMAIN :
				return ResCvt.getString("GLOBAL_DOMAIN");
			case IDX_DEFAULT_VALUE :
				return ResCvt.getString("GLOBAL_VALUE_DEFAULT");
			case IDX_CONSTRAINT :
				return ResCvt.getString("DLG_ATTRIBUT_CONSTRAINT");	
			case IDX_DATATYPES:
				return ResCvt.getString("DLG_ATTRIBUT_DATATYPES");
			default:
				return super.getColumnName(column);
		}
	}
	
	@Override
	public String getHeaderToolTip(int col) {
		if (col== IDX_DATATYPES){
			return ResCvt.getString("DLG_ATTRIBUT_DATATYPES_TOOLTIP");
		}
		return super.getHeaderToolTip(col);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		assert _dataManager !=null;
		// The cast assumes each row of the base model is an Attribut.
		Attribut log = (Attribut)getLogical(rowIndex);
		assert log !=null;
		
		switch(columnIndex){
			case IDX_DOMAIN :
				return log.getProperty("Domain");
			case IDX_DEFAULT_VALUE :
				// Returned as text to match the String class declared for this column in
				// getColumnClass.
				return log.getProperty("DefValue").toString();
			case IDX_CONSTRAINT :
				return log.getProperty("Constraint");
			case IDX_DATATYPES:
				return log.getProperty("LinkedTypes");
		}
		return null;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex){
		// Each class here must match the object getValueAt returns for the same column.
		switch(columnIndex){
			case IDX_DOMAIN :
				return Attribut.AttDomain.class;
			case IDX_DEFAULT_VALUE :
				return String.class;
			case IDX_CONSTRAINT :
				return AttConstraint.class;	
			case IDX_DATATYPES:
				return NumberListOption.class;
		}
		return Object.class;
	}

	@Override
	public CmdLogModifier getModificationCommand(Object item,Logical log,int col) throws GrifException{
		assert _dataManager !=null;
		assert _appl.getCurrentMode().isCreateMode();
		assert log!=null;
		
        Document doc = getDoc();
        // Any column outside 0 to 3 yields null.
        switch(col){
        	case IDX_DOMAIN: {
        		assert item instanceof Attribut.AttDomain;
        		Attribut.AttDomain dim = (Attribut.AttDomain)item;
				return new CmdLogModifierAttDomain(doc,(Attribut)log,dim);
        	}	
        	case IDX_DEFAULT_VALUE: {
        		// A null value becomes an empty string, and an empty value skips validation, so
        		// clearing a default value is always accepted.
        		String sval = item==null?"":item.toString();
        		if (!sval.isEmpty()){
	        		Attribut.AttDomain domain = (Attribut.AttDomain)log.getProperty("Domain");
	    			try{
	    				// The text is evaluated in the attribute's own domain only to check it; on
	    				// failure the original error is replaced by the localized message followed
	    				// by " : " and the text, for example "... : abc".
	    				domain.getEvaluateHelper().evaluate(_dataManager, sval);
	    			}catch(GrifException e){
	    				throw new GrifException(ResCvt.getString("DLG_MSG_VALUE_ERROR")+" : "+sval);
	    			}
        		}
        		FormatLogicals fl = new FormatLogicals(sval);
        		// The wrapper is parented to the edited attribute before the DefValue command is
        		// built.
        		fl.setParent(log);
        		CmdLogModifierFormatLogical cmd= new CmdLogModifierFormatLogical(doc,log,"DefValue",fl);
        		cmd.setWithCompile(false);
				return cmd;
        	}
        	case IDX_CONSTRAINT: {
        		AttConstraint constraint = (AttConstraint)item;
        		CmdLogModifierAttConstraint cmd = new CmdLogModifierAttConstraint(doc,(Attribut)log,constraint);
        		// The message is shown only when the editor-used flag is off;
        		// AttConstraintTableCellEditor sets it just before handing back the dialog's
        		// constraint.
        		cmd.setShowMessage(!TableCellEditorHelper.getInstance().getEditorUsed());
				return cmd;
        	}
        	case IDX_DATATYPES: {
        		NumberListOption lst = (NumberListOption)item;
        		CmdLogModifierAttLinkedDataTypes cmdDatatypes = new CmdLogModifierAttLinkedDataTypes(doc,(Attribut)log,lst);
        		cmdDatatypes.setShowMessage(!TableCellEditorHelper.getInstance().getEditorUsed());
        		return cmdDatatypes;
        	}
        }
        return null;
	}

	@Override
	public TableCellEditor getColumnCellEditor(int col) {
		switch(col){
			case IDX_DOMAIN: {
		    	JComboBox domainCombo = new JComboBoxForEnum(Attribut.AttDomain.values());
		    	DefaultCellEditor editDomain = new DefaultCellEditor(domainCombo);
		    	// A double click is needed to open the domain combo.
		    	editDomain.setClickCountToStart(2);
				return editDomain;
			}
			case IDX_DEFAULT_VALUE: {
				// This column-level editor is only a default; getCellEditor replaces it row by
				// row.
				return super.getColumnCellEditor(col);
			}
			case IDX_CONSTRAINT: {
				return new AttConstraintTableCellEditor(this);
			}
			case IDX_DATATYPES: {
				return new TableCellEditorAttLinkedDataTypes(this);
			}
		}
		return super.getColumnCellEditor(col);
	}
	
	@Override
	public TableCellEditor getCellEditor(int row,int col) {
		if (col == IDX_DEFAULT_VALUE){
			// The editor depends on the row's attribute: a three-choice combo for a boolean
			// domain, a value combo for an enumerated constraint, otherwise a text or multi-line
			// editor.
			return AttValuesTableCellEditor.getDelegateEditor(this, (Attribut)getLogical(row),col);
		}
		return super.getCellEditor(row, col);
	}
	
	@Override
	public TableCellRenderer getColumnCellRenderer(int column) {
		//Pour afficher une collection
		if (column==IDX_DATATYPES){
			// The linked types are stored as numbers, and the renderer turns each one into its
			// type name through the data manager.
			return new CollectionTableCellRenderer(){
				@Override
				protected List getCollection(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int col) {
					List<String> labels = new ArrayList<String>();
					NumberListOption<Integer> dataTypes = (NumberListOption)value;
					for (Integer t:dataTypes.getList()){
						labels.add(ModelTableAttributDelegate.this._dataManager.getTypeName(t.intValue()));
					}
					return labels;
				}
			};
		}
		return super.getColumnCellRenderer(column);
	}
	

	/** 
     * Méthode utilisée lors de la copie de table pour reconstituer le contenu de la table.
     * @param value         Chaine d'origine.
     * @param expectedClass Classe de la valeur attendue dans la colonne.
     * @param rowModelIdx   Index de ligne dans le modèle
     * @param colModelIdx   Index de colonne dans le modèle
     * @return Un objet (en principe dans le no est le mm que n'expectedClass, mais pas certain)
     * @throws GrifException Si plantage
     */
	@Override
    public Object convertStringToModelObject(String value,Class expectedClass,int rowModelIdx,int colModelIdx) throws GrifException{
        // Constraints are rebuilt from HTML in two steps: createInstancefromHTML chooses the
        // instance, then fromHTML fills it. Other columns use the parent's conversion.
        if (colModelIdx == IDX_CONSTRAINT){
        	AttConstraint constraint = AttConstraint.createInstancefromHTML(value);
        	constraint.fromHTML(value);
        	return constraint;
        }else{
            return super.convertStringToModelObject(value,expectedClass,rowModelIdx,colModelIdx);
        }
    }
}
