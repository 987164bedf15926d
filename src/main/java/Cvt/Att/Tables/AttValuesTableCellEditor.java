/*
 * Picks the cell editor for an attribute value from the attribute's domain and constraint. Checks
 * run in a fixed order: boolean domain, then enumerated constraint, then multi-line string, then
 * free text. A boolean attribute therefore never gets an enumeration combo, even if it carries
 * one. A null attribute, and any case not matched, falls back to a text editor whose completion
 * list comes from the table's data manager.
 */
package Cvt.Att.Tables;

import Cvt.Att.AttConstraint;
import Cvt.Att.AttConstraintEnumerate;
import Cvt.Att.Attribut;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Logical.DataManager;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.TableLog.TableModelWithDataManager;
import Cvt.Util.Swing.CvtComboBoxStatic;
import Cvt.Util.Swing.table.editor.CvtStringCellEditorWithCompletion;

import java.util.Collection;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * Editeur de donnée pour un attribut simple.
 */
public abstract class AttValuesTableCellEditor  {

	/**
	 * Crée un délégué approprié pour la gestion de la cellule
	 * @param model		la table que l'on édite.
	 * @param att		l'attribut à éditer.
	 * @param col		l'index de la colonne à éditer
	 * @return	l'éditeur créé.
	 */
	public static TableCellEditor getDelegateEditor(final TableModelWithDataManager model,Attribut att,int col){
		if (att==null){
			return getStringEditor(model);
		}
		
		Attribut.AttDomain domain = (Attribut.AttDomain)att.getProperty("Domain");
		
		if (domain==Attribut.AttDomain.BOOL) { //booleen
			// The choices are plain strings, and the leading empty string lets the user clear the
			// value.
			ComboBoxCellEditor e = new ComboBoxCellEditor(new JComboBox(new String[]{"","true","false"}));
			e.setEditable(false);
			return e;
		}
		AttConstraint constraint =(AttConstraint)att.getProperty("Constraint");
		if (constraint instanceof AttConstraintEnumerate){
			AttConstraintEnumerate constraintEnum = (AttConstraintEnumerate)constraint;
			List<Object> objects = (List<Object>)constraintEnum.getProperty("values");
			// One extra slot is reserved at index 0 for null, so the user can pick no value; for
			// example, values [a, b] give the combo [null, a, b].
			Object[] values = new Object[objects.size()+1];
			values[0] = null;
			for (int i=0;i<objects.size();i++){
				values[i+1] = objects.get(i);
			}
			DefaultComboBoxModel comboModel = new DefaultComboBoxModel(values);
			ComboBoxCellEditor e = new ComboBoxCellEditor(new CvtComboBoxStatic(comboModel));
			e.setEditable(false);
			return e;
		}
		
		// Only string attributes flagged MultiplesLines get the description editor; other string
		// attributes fall through to the completion editor.
		if (domain==Attribut.AttDomain.STRING){
			if (att.getBoolProperty("MultiplesLines")){
				return ModelTableLogUtils.getDescCellEditor(model, col);
			}
		}
		
		return getStringEditor(model);
	}
	
	private static TableCellEditor getStringEditor(final TableModel model){
		// Cellule avec saisie complétée (raccourci [control] [espace])
		CvtStringCellEditorWithCompletion e = new CvtStringCellEditorWithCompletion(){
			@Override
			public Collection<Object> getCompletionList() {
				// Completion needs a model that exposes a data manager; without one, or when the
				// manager is null, the list is null.
				if (model instanceof TableModelWithDataManager){
					DataManager mng = ((TableModelWithDataManager)model).getDataManager();
					if (mng==null){
						return null;
					}
					return mng.logicals(101);
				}
				return null;
			}
		};
		return e;
	}
}
