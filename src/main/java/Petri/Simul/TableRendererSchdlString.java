/*
 * Colors the text of a scheduler cell according to the kind of the scheduled transition, which it
 * reads through table.getValueAt(row, -1), the column the scheduler model answers with the row's
 * PLogTrans. Stochastic is the default; a deterministic transition gets the deterministic color,
 * or the equiprobability color when its Equi property is non-empty. It gets the lock color instead
 * when the document's Simul/Determinist option is set and it is not the first deterministic one.
 * An infinite firing time also gets the lock color under that option.
 */
package Petri.Simul;

import Petri.Doc.PLogTrans;
import Petri.Doc.PSimulator;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class TableRendererSchdlString extends DefaultTableCellRenderer
//------------------------------------------------------------------------------------------------------
{
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	//------------------------------------------------------------------------------------------------------
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,row, column);
		//----------------------------------------------------------------------------------------------------
		
		Color	color = PSimulator.__COLOR_TRANS_VALID_STOCHASTICS;
		
		// A null transition keeps the stochastic color.
		PLogTrans	trans = (PLogTrans)table.getValueAt(row,-1);
		if(trans!=null) {
			if(((CvtBool)trans.getProperty("Moca@Determinist")).Bool()) {
				color = PSimulator.__COLOR_TRANS_VALID_DETERMINIST;
				if(trans.getProperty("Equi").toString().length()>0)
					color = PSimulator.__COLOR_TRANS_VALID_EQUIPROBABILITY;
					
				if((Boolean)trans.getDoc().getDocOptions().getProperty("Simul", "Determinist")
					&& !((CvtBool)trans.getProperty("Moca@FirstDeterminist")).Bool())
					color = PSimulator.__COLOR_TRANS_VALID_DETERMINIST_LOCK;
			}
			if(((CvtFloat)trans.getProperty("Moca@FiringTime")).Float()==Double.POSITIVE_INFINITY) {
				if((Boolean)trans.getDoc().getDocOptions().getProperty("Simul", "Determinist"))
					color = PSimulator.__COLOR_TRANS_VALID_DETERMINIST_LOCK;
			}				
		}
		//----------------------------------------------------------------------------------------------------
		setForeground(color);
		// The superclass call already set text and selection colors; only the foreground is
		// replaced here.
		return this;
	}
}
