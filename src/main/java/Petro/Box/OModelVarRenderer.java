package Petro.Box;

import Cvt.Logical.Logical;

import Petro.Util.ConditionUser.OModelVar;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Rendu d'une variable de modèle ({@link OModelVar}) dans une liste : sa description pour le
 * composant choisi dans la liste associée (liste des composants ou des voisins d'un connecteur),
 * son code en infobulle.
 */
@SuppressWarnings("serial")
public class OModelVarRenderer extends BasicComboBoxRenderer
{
	/** Liste donnant le composant des variables. */
	private final JComboBox _logsCombo;

	public OModelVarRenderer(JComboBox logsCombo)
	{
		_logsCombo = logsCombo;
	}

	@Override
	public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The renderer component is reused for every cell, so the tooltip is cleared for other
		// values; otherwise one variable's code would show on the next cell.
		if (value instanceof OModelVar)
		{
			OModelVar var = (OModelVar) value;
			// The description depends on the component selected in the associated list, read again
			// at each paint. No list, or a selection that is not a Logical, gives a null
			// component.
			Object sel = _logsCombo == null ? null : _logsCombo.getSelectedItem();
			Logical log = sel instanceof Logical ? (Logical) sel : null;
			lbl.setText(var.getDesc(log));
			lbl.setToolTipText(var.getCode());
		}
		else
		{
			lbl.setToolTipText(null);
		}
		return lbl;
	}
}
