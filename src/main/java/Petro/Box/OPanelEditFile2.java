/*
 * Edits a file path with a text field and a browse button that offers *.jpp files, storing the
 * path in relative form in the public path field. copyToCtrl and the button write the field while
 * a flag mutes change events, then send one notification of their own; typing notifies on each
 * document event. Subclasses react through doNotifyAction.
 */
package Petro.Box;

import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Petro.Export.OExportPetri12DocumentData;

import Util.File.FileChooserUtility;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class OPanelEditFile2 extends CvtJPanel {

	/**
	 * Exchanged with the text field by copyToCtrl and copyFromCtrl; a null path is shown as an
	 * empty field and an empty tooltip.
	 */
	public String path;
	private JTextField  _fileCtrl;
	/**
	 * Cleared while the code itself writes the field, so the document events fired by setText
	 * don't each reach doNotifyAction; one notifyChange after the write replaces them.
	 */
	private boolean _withNotify=true;
	
	public OPanelEditFile2() {

		JPanel paneFile=new CvtJPanel();

		_fileCtrl= new CvtJTextField();
		_fileCtrl.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				notifyChange();
			}
			
			public void insertUpdate(DocumentEvent e) {
				notifyChange();
			}
			
			public void changedUpdate(DocumentEvent e) {
				notifyChange();
			}
		});
		paneFile.add( _fileCtrl, new GBC( 0, 0 ).setFill( GBC.HORIZONTAL ).setAnchor(GBC.WEST).setWeight( 100, 0 ) );

		// le bouton d'ouverture d'un fichier
		JButton button = new JButton(ResIcon.getIcon("open.gif")); //$NON-NLS-1$ 
		
		button.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent evt) {
				  String fpath=_fileCtrl.getText();
				  File old=OExportPetri12DocumentData.getFile(fpath);
				  // The chooser starts at the absolute path of the file the current text resolves
				  // to, or with no start path when that resolves to null.
				  File sel= FileChooserUtility.chooserOpenFile(getParentBox(), "*.jpp", old==null?null:old.getAbsolutePath());
				  // Cancelling, or picking something that isn't an existing regular file, leaves
				  // the field unchanged and notifies nothing.
				  if(sel==null || !sel.isFile() || !sel.exists()) return;
				  _withNotify=false;
				  try {
					  fpath=OExportPetri12DocumentData.getPathRelative(sel);
					  _fileCtrl.setText(fpath);
					  _fileCtrl.setToolTipText(sel.getAbsolutePath());
				  } finally {
					  // Restored in finally so a failure while writing the field cannot leave
					  // notifications switched off.
					  _withNotify=true;
				  }
				  notifyChange();
			  }
        });		
		paneFile.add( button, new GBC( 1, 0 ).setFill(GBC.NONE).setWeight( 0, 0 ) );

		// Declaration de la zone de description externe (fichier)
		this.add( new JLabel(ResCvt.getString("DLG_EDIT_PETRI_FILE")),  new GBC( 0, 0 ).setInsets(0,0,0,5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight( 0, 0 ) ); //$NON-NLS-1$
		this.add( paneFile,  new GBC( 1, 0 ).setInsets(0,5,0,5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight( 100, 0 ) );

		
	}
	
	public void copyToCtrl() {
		_withNotify=false;
		try {
			this._fileCtrl.setText(((this.path!=null)?path:"")); //$NON-NLS-1$
			File file=(this.path!=null)? OExportPetri12DocumentData.getFile(this.path):null;
			this._fileCtrl.setToolTipText((file!=null)?file.getAbsolutePath():""); //$NON-NLS-1$
		} finally {
			_withNotify=true;
		}
		notifyChange();
	}
	
	public void copyFromCtrl() {
		// The text is resolved to a File and converted back, so path gets whatever form
		// getPathRelative produces, not the raw typed text.
		File sel=OExportPetri12DocumentData.getFile(_fileCtrl.getText());
		this.path=OExportPetri12DocumentData.getPathRelative(sel);
	}
	
	private final void notifyChange() {
		if(_withNotify) doNotifyAction();
	}
	
	/**
	 * Empty here; subclasses override it to react to field changes while notifications are on.
	 */
	protected void doNotifyAction() { }


}
