package Cvt.Util.Swing;

import Cvt.Appl;
import Cvt.CentralizedPages;
import Cvt.Document;
import Cvt.Graphic.Page;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Combo of the pages of the current document, for the tool bar. It follows the page changes of
 * the application (the centralised pages) and choosing a page makes it the current page.
 */
public class JComboPages extends JComboBox<Page> implements ChangeListener
{
	private static final long serialVersionUID = 1L;

	/** True while the list is rebuilt: the selection then comes from the document. */
	private boolean _updating = false;

	/**
	 * @param pages the centralised pages of the application, listened to
	 */
	public JComboPages(CentralizedPages pages)
	{
		super(new DefaultComboBoxModel<>());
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
					setText(page.getName());
					setToolTipText(page.getFullName());
				}
				return this;
			}
		});
		addActionListener(e -> {
			if (_updating)
				return;
			Object selected = getSelectedItem();
			Document doc = Appl.getAppl() == null ? null : Appl.getAppl().getDocument();
			// The call is skipped when the chosen page is already current.
			if (doc != null && selected instanceof Page && doc.getCurrentPage() != selected)
				doc.setCurrentPage((Page) selected);
		});
		pages.addChangeListener(this);
		refresh();
	}

	/**
	 * The pages or the current page changed: the list is rebuilt.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		refresh();
	}

	private void refresh()
	{
		_updating = true;
		try
		{
			DefaultComboBoxModel<Page> model = (DefaultComboBoxModel<Page>) getModel();
			model.removeAllElements();
			Document doc = Appl.getAppl() == null ? null : Appl.getAppl().getDocument();
			if (doc != null && doc.getPages() != null)
			{
				for (Page page : doc.getPages())
					model.addElement(page);
				model.setSelectedItem(doc.getCurrentPage());
			}
			// Without a document the combo is disabled; with one it is enabled even when there are
			// no pages.
			setEnabled(doc != null);
		}
		finally
		{
			// Reset in finally so that a failed rebuild does not leave choices ignored.
			_updating = false;
		}
	}
}
