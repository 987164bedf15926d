/*
 * Modal selection dialog: the constructor lays out a label and then one button per given object,
 * each built by the subclass through createManagerButton. Clicking a button runs its doAction and
 * then hides the dialog, which ends the modal wait of whoever showed it.
 */
package Cvt.Util.Swing;

import Cvt.Document;

import Util.CvtDesktop;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class BoxSelectObject<T> extends JDialog {

	public abstract class ManagerButton<Q> extends JButton {
		protected final Q _objButton;
		protected final BoxSelectObject _selectionDialog;
		
		/**
		 * _objButton is assigned before getTextBtn and getIcon are called, so those overrides can
		 * read it, while the button subclass's own fields are not yet set.
		 */
		public ManagerButton(Q object, final BoxSelectObject selectionDialog){
			_objButton = object;
			_selectionDialog = selectionDialog;
			setText(getTextBtn());
			setIcon(getIcon());
			setHorizontalAlignment(SwingConstants.LEFT);
			
			addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					doAction();
					selectionDialog.setVisible(false);
				}

			});
		}
		
		public abstract String getTextBtn();
		@Override
		public abstract Icon getIcon();
		public abstract void doAction();
		
	}
	
	/**
	 * Only setObject writes this; it stays null until then.
	 */
	private T _object;
	public final void setObject(T obj) {
		_object = obj;
	}

	public final T getObject() {
		return _object;
	}
	
	
	/**
	 * getTitle, getSelectionLabel and createManagerButton run here, before any subclass
	 * constructor body, so they cannot rely on subclass instance fields.
	 */
	public BoxSelectObject(Document doc, List<T> objects) {
		super(doc.getAppl().getCurrentModal());
		setModal(true);
		setTitle(getTitle());
	
		
		JPanel selectionPanel = new CvtJPanel();
		JLabel selectLbl = new JLabel(getSelectionLabel());
		
		int y = 0;
		selectionPanel.add(selectLbl, new GBC(0, y++).setInsets(10));
		
		JButton but;
		for(int i = 0; i < objects.size(); i++){
			//un bouton par objet proposé
			but = createManagerButton(objects.get(i), this);
			selectionPanel.add(but, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100.0, 0.0).setInsets(5, 10, 5, 10));
		}
		
		 //ajout du panel contenant les boutons
        getContentPane().add(selectionPanel);
        // Packing first gives the dialog its size before it is positioned against the current
        // modal window.
        pack();
        CvtDesktop.setLocationRelativeTo(this, doc.getAppl().getCurrentModal());
        
	}

	public abstract ManagerButton createManagerButton(T object, BoxSelectObject selectionDialog); 
	
	@Override
	public abstract String getTitle();
	public abstract String getSelectionLabel();
}
