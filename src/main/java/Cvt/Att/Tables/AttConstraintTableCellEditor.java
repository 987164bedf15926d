package Cvt.Att.Tables;

import Cvt.Att.AttConstraint;
import Cvt.Att.Attribut;
import Cvt.Att.Box.PanelAttConstraints;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Logical.Logical;
import Cvt.TableLog.DefaultBoxDialogExEditor;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.TableLog.TableModelWithDataManager;

import java.awt.Window;

import javax.swing.JDialog;

/** Editeur pour edire les contraintes.
 */
public class AttConstraintTableCellEditor extends DialogLogTableCellEditor {
	
	/** Constructeur.
	 * @param	tablemodel	Table que l'on édite.
	 */
	public AttConstraintTableCellEditor(TableModelWithDataManager tablemodel){
		super(tablemodel);
	}  
	
	/**
	 * @param value	valeur à initialiser dans la boite de dialogue.
	 * @param log	logical pour lequel la boite est affichée.
	 */
	@Override
	protected void initialiseDialogBox(Object value, Logical log){
		// The dialog built by createBox is a DefaultBoxDialogExEditor holding a
		// PanelAttConstraints, so both casts hold as long as createBox is unchanged.
		DefaultBoxDialogEx box = (DefaultBoxDialogEx)_dlg;
		PanelAttConstraints panel = (PanelAttConstraints)box.getPanel();
		Attribut.AttDomain domain = (Attribut.AttDomain) log.getProperty("Domain");
		// The edited row is an Attribut; its domain is passed so the panel can offer constraints
		// that fit that domain.
		panel.init(_tablemodel.getDataManager(), (Attribut) log, (AttConstraint)value, domain);
	}

	/** Doit créer une boite de dialogue appropriée
	 * @param owner	propriétaire
	 * @return Retourner une dérivée non modale (non bloquante) de BoxDialog
	 */
	@Override
	protected JDialog createBox(Window owner) {
		return new DefaultBoxDialogExEditor(owner,new PanelAttConstraints(),this);
	}

	/** Doit récupérer la valeur de la boite et la renvoyer.
	 * @return		la valeur de la logical.
	 */
	@Override
	protected Object retrieveObjectFromDialogBox() {
		DefaultBoxDialogEx box = (DefaultBoxDialogEx)_dlg;
		PanelAttConstraints panel = (PanelAttConstraints)box.getPanel();
		// Marks that the value came through the dialog, so the modification command built next
		// does not show its message again.
		TableCellEditorHelper.getInstance().flagEditorUsed();
		return panel.getConstraint();
	}
}
