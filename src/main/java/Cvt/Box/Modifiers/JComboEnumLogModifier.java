/*
 * Non-editable combo whose choices are a fixed array of EnumWithDesc values, drawn by
 * JComboBoxForEnumRenderer; loading and storing come from JComboLogModifier.
 */
package Cvt.Box.Modifiers;

import Util.EnumWithDesc;
import Util.Swing.combo.JComboBoxForEnumRenderer;

/**
 * 
 * ComboBox, dont les valeurs possibles sont un enum
 */
@SuppressWarnings("serial")
public class JComboEnumLogModifier extends JComboLogModifier<EnumWithDesc> {

	public JComboEnumLogModifier(String prop, EnumWithDesc[] values ) {
		super(prop, values);
		this.setEditable(false);
		setRenderer(new JComboBoxForEnumRenderer());
	}

}
