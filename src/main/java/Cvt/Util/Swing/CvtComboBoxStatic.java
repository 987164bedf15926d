package Cvt.Util.Swing;

import Cvt.Box.ComboWithDataManager;

import Util.Swing.combo.WideComboBox;

import java.awt.event.ItemEvent;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;

/**
 * ComboBox libérant son ancien modèle de données lors d'un changement de modèle.
 */
public class CvtComboBoxStatic extends WideComboBox{

	public CvtComboBoxStatic() {
		super();
	}

	public CvtComboBoxStatic(ComboBoxModel aModel) {
		super(aModel);
	}

	public CvtComboBoxStatic(Object[] items) {
		super(items);
	}
	
	@Override
	public void setModel(ComboBoxModel aModel) {
		
		//on libère l'ancien modèle
    	ComboBoxModel oldModel = getModel();
        // The outgoing model is disposed only when it is a ComboWithDataManager, and this happens
        // before the new model is installed.
        if (oldModel != null && oldModel instanceof ComboWithDataManager){
        	ComboWithDataManager oldDataModel = (ComboWithDataManager)oldModel;
        	//libère le modèle
        	oldDataModel.dispose();
        }		
    	
	    super.setModel(aModel);
	}
	
	
	@Override
	protected void selectedItemChanged() {

		//contrairement à JComboBox, les evenements de désélection et de sélection
		//sont émis même si l'ancien ou le nouvel item est null.
		fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectedItemReminder, ItemEvent.DESELECTED));
	    selectedItemReminder = dataModel.getSelectedItem();
	    fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectedItemReminder, ItemEvent.SELECTED));
	    
	} 

	@Override
	public void contentsChanged(ListDataEvent e) { 

		Object oldSelection = selectedItemReminder;
		Object newSelection = dataModel.getSelectedItem();

		// When nothing was or is selected, no event is fired at all, so listeners are not told
		// about null-to-null changes.
		if(oldSelection == null && newSelection == null){
			//aucuns objets sélectionnés : pas d'evenement
			return;
		}
		//sinon on laisse la super classe gérer ce cas
		super.contentsChanged(e);
	}

	
}
