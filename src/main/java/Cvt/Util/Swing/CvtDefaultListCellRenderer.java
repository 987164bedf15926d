package Cvt.Util.Swing;

import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Txt.TextWrapper;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Cette classe sert à afficher correctement les listes ayant des valeurs
 * à plusieurs lignes.
 */
public class CvtDefaultListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// null is shown as the text "null"; only text containing a line break is turned into HTML
		// so that it spans several lines.
		String txt = String.valueOf(value);
		if(txt.contains("\n"))
			txt = TextWrapper.toHtml(txt);
		
		JLabel lbl = (JLabel) super.getListCellRendererComponent(list, txt, index, isSelected, cellHasFocus);
		if (isSelected && list.hasFocus()) 
			//en selection : osef du numéro de ligne
			lbl.setBackground(list.getSelectionBackground());
		else if (isSelected && !list.hasFocus()) 
			//en selection si la liste n'a pas le focus :
			lbl.setBackground(Color.LIGHT_GRAY);
		else
			//pas en selection : gris si alternance et blanc sinon
			lbl.setBackground(index%2==0 ? CvtTableCellRenderer.WHITELINE : CvtTableCellRenderer.GRAYLINE);

		return lbl;
	}

}
