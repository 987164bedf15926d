package Cvt.Util.Swing;

import Cvt.Appl;
import Cvt.Graphic.Page;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo of the pages and groups of the current document (see {@link PageAndGroupComboModel}).
 * Groups are indented under their page; choosing an entry makes it the current page.
 */
public class PageAndGroupCombo extends JComboBox<Page>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param appl the application, whose document and pages are followed
	 * @param listenGraph true to list every page and group and follow their changes, false to show
	 *        only the current page
	 */
	public PageAndGroupCombo(Appl appl, boolean listenGraph)
	{
		// listenGraph is handed to the model, which decides what is listed.
		super(new PageAndGroupComboModel(appl, listenGraph));
		setRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof Page)
				{
					Page page = (Page) value;
					StringBuilder sb = new StringBuilder();
					// In the list, a group is shifted by its depth below its root page.
					if (index >= 0)
					{
						// One indent of four spaces per level: a path list of 3 entries gives 2
						// indents, 8 spaces.
						for (int i = 1; i < page.getPathList().size(); i++)
							sb.append("    ");
					}
					sb.append(page.getName());
					setText(sb.toString());
					setToolTipText(page.getFullName());
				}
				return this;
			}
		});
		((PageAndGroupComboModel) getModel()).refreshDoc(appl.getDocument());
	}
}
