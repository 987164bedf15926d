package Bool.Computation.Ihm;

import Bool.Computation.UFIMIFOptionConfigurator;

import Util.Swing.combo.CvtComboBox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Combo of the algorithms of computation of the Birnbaum importance factor (MIF). The items are
 * the numbers of the algorithms ({@link UFIMIFOptionConfigurator}), shown by their names.
 */
public class MIFAlgoComboBox extends CvtComboBox<Integer>
{
	private static final long serialVersionUID = 1L;

	public MIFAlgoComboBox()
	{
		super(createItems(), false);
		setRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus)
			{
				// The items are algorithm numbers shown by their names. A null value, meaning no
				// selection, renders as an empty text.
				final String text = value == null ? "" : UFIMIFOptionConfigurator.getMIFAlgoName(((Number) value).longValue());
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
	}

	private static Integer[] createItems()
	{
		final Integer[] items = new Integer[UFIMIFOptionConfigurator.MIF_ALGOS.length];
		for (int i = 0; i < items.length; i++)
			items[i] = (int) UFIMIFOptionConfigurator.MIF_ALGOS[i];
		return items;
	}

	/**
	 * @return the number of the algorithm selected (the exact one when none is)
	 */
	public Long getAlgo()
	{
		final Object item = getSelectedItem();
		// With no item selected, the result is MIF_ALGO_BDD.
		return item instanceof Number ? ((Number) item).longValue() : UFIMIFOptionConfigurator.MIF_ALGO_BDD;
	}
}
