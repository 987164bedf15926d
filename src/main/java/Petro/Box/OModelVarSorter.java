package Petro.Box;

import Cvt.Logical.Logical;

import Petro.Util.ConditionUser.OModelVar;

import java.text.Collator;
import java.util.Comparator;

import javax.swing.JComboBox;

/**
 * Tri des variables de modèle ({@link OModelVar}) selon leur description pour le composant
 * choisi dans la liste associée (ordre affiché par {@link OModelVarRenderer}), puis selon leur
 * code.
 */
public class OModelVarSorter implements Comparator<OModelVar>
{
	/** Liste donnant le composant des variables. */
	private final JComboBox _logsCombo;

	private final Collator _collator = Collator.getInstance();

	public OModelVarSorter(JComboBox logsCombo)
	{
		_logsCombo = logsCombo;
	}

	@Override
	public int compare(OModelVar o1, OModelVar o2)
	{
		// Identical references, including two nulls, are equal, and nulls sort first.
		if (o1 == o2)
			return 0;
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;
		// The selection is read on each comparison, so the order follows the component chosen when
		// the sort runs, as the renderer shows it.
		Object sel = _logsCombo == null ? null : _logsCombo.getSelectedItem();
		Logical log = sel instanceof Logical ? (Logical) sel : null;
		int cmp = _collator.compare(nonNull(o1.getDesc(log)), nonNull(o2.getDesc(log)));
		if (cmp != 0)
			return cmp;
		return _collator.compare(nonNull(o1.getCode()), nonNull(o2.getCode()));
	}

	/**
	 * Collator.compare rejects null, so a missing description or code sorts as empty text.
	 */
	private static String nonNull(String s)
	{
		return s == null ? "" : s;
	}
}
