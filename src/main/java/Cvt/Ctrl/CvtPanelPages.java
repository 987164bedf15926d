package Cvt.Ctrl;

import Cvt.Appl;
import Cvt.CentralizedPages;
import Cvt.Document;
import Cvt.Graphic.Page;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Barre d'un bouton par page du document courant : le bouton de la page courante est enfoncé, un
 * clic sur un bouton rend sa page courante. La barre se reconstruit à chaque changement des pages
 * (elle est à inscrire comme écouteur des pages centralisées).
 */
public class CvtPanelPages extends JPanel implements ChangeListener
{
	private static final long serialVersionUID = 1L;

	/** Les pages centralisées de l'application. */
	protected final CentralizedPages _pages;

	/**
	 * @param pages les pages centralisées de l'application
	 */
	public CvtPanelPages(CentralizedPages pages)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		_pages = pages;
		setOpaque(false);
		rebuild();
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		rebuild();
	}

	/**
	 * Un bouton par page racine du document courant, dans l'ordre des pages.
	 */
	protected void rebuild()
	{
		// The bar is rebuilt from scratch; without an application or document it stays empty.
		removeAll();
		Document doc = Appl.getAppl() == null ? null : Appl.getAppl().getDocument();
		if (doc != null && doc.getPages() != null)
		{
			Page current = doc.getCurrentPage();
			Page currentRoot = current == null ? null : current.getRootPage();
			// The group keeps at most one button pressed.
			ButtonGroup group = new ButtonGroup();
			for (final Page page : doc.getPages())
			{
				JToggleButton but = new JToggleButton(page.getName());
				but.setToolTipText(page.getFullName());
				but.setMargin(new Insets(1, 4, 1, 4));
				// Not focusable, so a click does not take focus from the page.
				but.setFocusable(false);
				// On a subpage, the button of its root page is pressed.
				but.setSelected(page == current || page == currentRoot);
				but.addActionListener(e -> {
					// The document is read at click time, not when the bar was built; without one
					// the click does nothing.
					Document d = Appl.getAppl().getDocument();
					if (d != null)
						d.setCurrentPage(page);
				});
				group.add(but);
				add(but);
			}
		}
		// Needed after removing and adding buttons, or the bar keeps its old layout.
		revalidate();
		repaint();
	}
}
