/*
 * Edits a variable's compute configuration, held as a map, through a dialog opened from a table
 * cell. initialiseDialogBox loads the map and decides whether the dialog is shown.
 * retrieveObjectFromDialogBox returns the map with its Observed flag inverted. The inner dialog
 * class reports stop and cancel back to the cell editor, and when hidden it skips display and ends
 * the edit at once.
 */
package Petri12.Tables;

import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.TableModelWithDataManager;

import Petri12.Box.QBoxEditVarCompute;

import Util.Bean.CvtBool;
import Util.Exception.DialogException;

import java.awt.Window;
import java.util.EventObject;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 *
 *      Description d'un editeur de cellule pour editer dialogbox
 * qui dependent du type de log traite.
 *
 * Ici c'est la boxCreateVar adaptee pour voir seulement la gestiond'une observeVar
 */

public class QVarComputeEditor extends DialogLogTableCellEditor {

    public QVarComputeEditor(final TableModelWithDataManager tablemodel) {
        super(tablemodel);
    }


/**
 *
 *   edition de la cellule en editant la box de creation de log
 * selon l'objet à editer.
 */

    protected void initialiseDialogBox(final Object value,final Logical logical){
        if( _dlg != null){
            ((QboxEditVarComputeEditor)_dlg).initFromMap((Map)value);
            // The dialog appears only when the Var option AskCoonfigIfObserved is set and Observed
            // is currently false; for example, with the option set and Observed true, config is
            // false and the dialog is hidden.
            final boolean askConfig = Appl.getAppl().getApplOptions().isProperty("Var", "AskCoonfigIfObserved");
            final boolean config =askConfig && !((CvtBool)((Map)value).get("Observed")).Bool();
            ((QboxEditVarComputeEditor)_dlg).setHiden(!config);
        }
    }

    protected JDialog createBox(final Window win) {
        // The dialog is parented to the given frame or dialog, and falls back to the application
        // frame otherwise.
        if( win instanceof JFrame){
            return new QboxEditVarComputeEditor((JFrame)win);
        }else if( win instanceof JDialog){
            return new QboxEditVarComputeEditor((JDialog)win);
        }else{
            return new QboxEditVarComputeEditor(Appl.getAppl().getFrame());
        }
    }

    protected Object retrieveObjectFromDialogBox() {
        final Map map = ((QboxEditVarComputeEditor)_dlg).getConfigMap();
        // Observed is inverted on the way out, so each completed edit flips it; for example, false
        // comes back as true.
        map.put("Observed",new CvtBool(!((CvtBool)map.get("Observed")).Bool()));
        return map;
    }

    
    
    /**
     * Any event starts editing, including a single click.
     */
    public boolean isCellEditable(final EventObject anEvent) {
	return true;
    }
    
    
    class QboxEditVarComputeEditor extends QBoxEditVarCompute{
        
        /**
         * When true, DoModal skips the dialog.
         */
        private boolean _hiden = false;
        
	public QboxEditVarComputeEditor(final JFrame parent) {
	    super(parent);
        }
        
        
        public QboxEditVarComputeEditor(final JDialog parent) {
	    super(parent);
        }
        
        public void setHiden(boolean hiden){
            _hiden = hiden;
        }
        
        /**
         * A hidden dialog reports no response but still fires edition stopped, so the cell edit
         * ends and the value is read back.
         */
        public boolean DoModal(){
            if (!_hiden) 			return super.DoModal();
            else{
                _response = false;
                fireEditionStopped();
                return _response;
            }
            
            
        } 
	/**
	 * Cancelling notifies the cell editor after the parent's own cancel handling.
	 */
	protected void onCancel() {
                super.onCancel();
		fireEditionCanceled();
	}
	
	
	/**
	 * Edition stopped fires only when the parent copies the controls without throwing
	 * DialogException.
	 */
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		fireEditionStopped();
	}
    }
}
