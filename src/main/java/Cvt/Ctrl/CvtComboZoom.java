package Cvt.Ctrl;

import Cvt.CentralizedZoom;
import Cvt.Help.CvtHelp;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;
import Util.Swing.combo.CvtComboBox;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A combobox that allows to select an image/document/view zoom percentage.<br>
 * <br>
 * A value binded with this combo changes the values displayed on the combo.<br>
 * A value selected in the combo set the binded value.<br>
 */
public class CvtComboZoom extends CvtComboBox<String> implements ChangeListener {

	private CentralizedZoom _data;



    /// Create a new combo bound to the given zoom value.
    public CvtComboZoom(CentralizedZoom data) {

	    CvtHelp.setHelpID(this,"Presentation.Iconsbar");
    	_data = data;

    	addItem("33%");
    	addItem("66%");
    	addItem("75%");
    	addItem("Normal");
    	addItem("150%");
    	addItem("175%");
    	addItem("200%");

    	setEditable(true);

		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange()!=ItemEvent.SELECTED) return;
				float value = 0;
				String cur = (String)getSelectedItem();
				// "Normal" stands for 1.0. Any other entry may end in '%', and everything from
				// that sign on is dropped before parsing, so "150%" gives 150 and the zoom is set
				// to 1.5.
				if (cur.compareTo("Normal")==0) {
					value = 1.0f;
					_data.setValue(value);
				} else {
					// remove %
					int idx = cur.indexOf("%");
					if (idx!=-1)
						cur = cur.substring(0,idx);

					try {
						value = Float.parseFloat(cur);
						// Zero and negative zooms are rejected the same way as text that does not
						// parse. The combo then shows the current zoom again.
						if (value<=0.)
							throw new NumberFormatException("Zoom > 0.");
						_data.setValue(value/100); // in % but value is between 0 and 1 !
					} catch (NumberFormatException excep) {
				        CvtOptionPane.showMessageDialog(null,
			    	            ResCvt.getString ("DLG_MSG_INVALID_ZOOM"),
			        	        ResCvt.getString ("GLOBAL_ERROR"),
			         	        JOptionPane.ERROR_MESSAGE);
				        setSelectedItem(displayValue());
					}
				}
			}
		});
		// Listening to the zoom keeps the combo in sync when the zoom is changed elsewhere.
		_data.addChangeListener(this);
    	setSelectedItem(displayValue());
    }

	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
	    dim.width = 80;
	    return dim;
	}


    public void stateChanged(ChangeEvent e) {
    	if (e.getSource()!=_data) return;
    	setSelectedItem(displayValue());
    }

    protected String displayValue() {
    	// Exactly 1.0 is shown as "Normal". Other values are rounded to a whole percentage, so
    	// 0.333 shows as "33%".
    	if (_data.doubleValue()==1.) return "Normal";
    	return String.valueOf(Math.round(_data.doubleValue()*100))+"%";
    }


	protected boolean withFilter() {
		return false;
	}

}
