/*
 * Lists enum constants in a non-editable combo box, drawn by default with
 * JComboBoxForEnumRenderer; every constructor funnels into the Collection-and-renderer one, which
 * fills the items and installs the renderer.
 */
package Util.Swing.combo;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class JComboBoxForEnum extends CvtComboBox<Enum> {
	public JComboBoxForEnum() {
		// The cast selects the Collection overload, and a null collection leaves the box empty.
		this((Collection)null);
	}
	
	@SuppressWarnings("rawtypes") 
	public JComboBoxForEnum(Object[] values) {
		this(values, new JComboBoxForEnumRenderer());
	}

	public JComboBoxForEnum(Collection values) {
		this(values, new JComboBoxForEnumRenderer());
	}

	@SuppressWarnings("rawtypes") 
	public JComboBoxForEnum(Object[] values, BasicComboBoxRenderer r) {
		this(Arrays.asList(values), r);
	}

	@SuppressWarnings("rawtypes") 
	public JComboBoxForEnum(Collection values, BasicComboBoxRenderer r) {
		assert r != null;

		setModel(values);
		setEditable(false);
		setRenderer(r);
	}

	@SuppressWarnings("unchecked")
	public final void setModel(Collection values) {
		// Old items are cleared first, so repeated calls replace the list rather than append to
		// it.
		removeAllItems();

		if (null != values) {
			for (Object o : values) {
				// Each element must be null or an enum constant; anything else fails the cast
				// below.
				assert o == null || o instanceof Enum;

				addItem((Enum)o);
			}
		}
	}

	public final void setModel(Object[] values) {
		setModel(values == null ? (Collection)null : Arrays.asList(values));
	}

	@Override
	protected boolean withFilter() { return false; }
}
