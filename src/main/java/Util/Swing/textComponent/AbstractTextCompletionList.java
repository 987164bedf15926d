package Util.Swing.textComponent;

import Util.Logging.Loggeur;
import Util.Swing.CvtFocusAdapter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/***
 * Complétion automatique par liste : pendant la saisie dans un composant texte enregistré, le mot
 * en cours (le contexte, juste avant le curseur) est passé à {@link #updateHints}, qui remplit la
 * liste des propositions par {@link #setListData(Object[])}. La liste s'affiche sous le curseur.
 * <ul>
 * <li>Ctrl-Espace ouvre la liste même sans contexte ;
 * <li>Haut, Bas, Page haut, Page bas parcourent la liste ;
 * <li>Entrée ou Tab (ou un double clic) remplace le contexte par la proposition choisie ;
 * <li>Echap ou la perte du focus ferment la liste.
 * </ul>
 * Une seule instance sert à plusieurs composants ; elle se prépare par {@link #initInstance()}.
 */
public abstract class AbstractTextCompletionList {

	/** Nombre de lignes visibles de la liste. */
	private static final int VISIBLE_ROWS = 8;

	private JList<Object> _list;
	private JPopupMenu _popup;

	/** Composant dont la liste est affichée, ou null. */
	private JTextComponent _currentComponent;

	protected AbstractTextCompletionList() {
	}

	/**
	 * Construit la liste et sa fenêtre. À appeler une fois, après la construction.
	 */
	public void initInstance() {
		// Repeated calls do nothing, so registerComponent and setListData can call this freely.
		if (_list != null)
			return;
		_list = new JList<>();
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The list, its scroll bars and the popup never take focus, so typing stays in the text
		// component while the list is open.
		_list.setFocusable(false);
		_list.setVisibleRowCount(VISIBLE_ROWS);
		_list.setCellRenderer(createListCellRenderer());
		_list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && _currentComponent != null)
					acceptHint(_currentComponent);
			}
		});

		JScrollPane scroll = new JScrollPane(_list);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		scroll.getVerticalScrollBar().setFocusable(false);
		scroll.getHorizontalScrollBar().setFocusable(false);

		_popup = new JPopupMenu();
		_popup.setFocusable(false);
		_popup.setBorder(BorderFactory.createLineBorder(_list.getSelectionBackground()));
		_popup.add(scroll);
	}

	/**
	 * Active la complétion sur le composant. Enregistrer deux fois un composant ne change rien.
	 */
	public void registerComponent(JTextComponent component) {
		initInstance();
		// Removing first leaves a single listener when a component is registered twice.
		component.removeKeyListener(_keyListener);
		component.addKeyListener(_keyListener);
		component.removeFocusListener(_focusListener);
		component.addFocusListener(_focusListener);
	}

	/**
	 * Retire la complétion du composant.
	 */
	public void unregisterComponent(JTextComponent component) {
		component.removeKeyListener(_keyListener);
		component.removeFocusListener(_focusListener);
		// The popup is closed only if it belongs to this component, since one instance serves
		// several components.
		if (component == _currentComponent)
			hideHints();
	}

	/**
	 * Calcule les propositions pour le contexte et les passe à {@link #setListData(Object[])}.
	 *
	 * @param jTextComponent composant en saisie
	 * @param context mot en cours, juste avant le curseur (éventuellement vide)
	 * @param forceUpdate true si l'utilisateur a demandé la liste (Ctrl-Espace)
	 * @return true s'il y a des propositions à montrer
	 */
	protected abstract boolean updateHints(JTextComponent jTextComponent, String context, boolean forceUpdate);

	/**
	 * Remplace les propositions de la liste ; la première est sélectionnée.
	 */
	protected void setListData(Object[] data) {
		initInstance();
		// null counts as an empty list. The first entry is preselected so that Enter or Tab
		// accepts it at once.
		_list.setListData(data == null ? new Object[0] : data);
		if (_list.getModel().getSize() > 0) {
			_list.setSelectedIndex(0);
			_list.ensureIndexIsVisible(0);
		}
	}

	/**
	 * @return le rendu des propositions ; par défaut leur texte (toString)
	 */
	protected ListCellRenderer<Object> createListCellRenderer() {
		return new DefaultListCellRenderer();
	}

	/**
	 * @return le texte écrit à la place du contexte quand la proposition est choisie ; par défaut
	 *         son texte (toString)
	 */
	protected String getTextToWrite(Object hint) {
		return String.valueOf(hint);
	}

	/**
	 * @return true si le caractère fait partie du mot en cours de saisie
	 */
	protected boolean isContextChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '#' || c == '$';
	}

	/**
	 * @return le mot en cours, du début du mot jusqu'au curseur
	 */
	protected String getContext(JTextComponent component) {
		int caret = component.getCaretPosition();
		String text = component.getText();
		// With nothing before the caret, the context is empty.
		if (text == null || caret <= 0)
			return "";
		caret = Math.min(caret, text.length());
		int start = caret;
		// Walks back over context characters. For "x = foo.ba" with the caret at the end, the
		// context is "foo.ba".
		while (start > 0 && isContextChar(text.charAt(start - 1)))
			start--;
		return text.substring(start, caret);
	}

	/**
	 * Recalcule et affiche (ou cache) la liste pour le composant.
	 */
	protected void showHints(JTextComponent component, boolean forceUpdate) {
		// Read-only, disabled or hidden components never show the list.
		if (!component.isEditable() || !component.isEnabled() || !component.isShowing()) {
			hideHints();
			return;
		}
		boolean show;
		try {
			show = updateHints(component, getContext(component), forceUpdate);
		} catch (RuntimeException ex) {
			Loggeur.log(Level.WARNING, "Completion failed : " + ex);
			show = false;
		}
		// The list is hidden when updateHints returns true but left no data.
		if (!show || _list.getModel().getSize() == 0) {
			hideHints();
			return;
		}
		_currentComponent = component;
		Rectangle caretRect;
		try {
			Rectangle2D r = component.modelToView2D(component.getCaretPosition());
			// Without a caret rectangle, the popup opens at the left edge, under the whole
			// component.
			caretRect = r == null ? new Rectangle(0, 0, 0, component.getHeight()) : r.getBounds();
		} catch (BadLocationException e) {
			caretRect = new Rectangle(0, 0, 0, component.getHeight());
		}
		// The list shrinks to its entry count, at most VISIBLE_ROWS. With 3 proposals it shows 3
		// rows.
		_list.setVisibleRowCount(Math.min(VISIBLE_ROWS, _list.getModel().getSize()));
		Dimension size = _popup.getPreferredSize();
		// The popup is at least 150 px wide.
		_popup.setPopupSize(Math.max(size.width, 150), size.height);
		_popup.show(component, caretRect.x, caretRect.y + caretRect.height);
		// La fenêtre ne prend pas le focus : la saisie continue dans le composant.
		component.requestFocusInWindow();
	}

	/**
	 * Ferme la liste.
	 */
	protected void hideHints() {
		if (_popup != null && _popup.isVisible())
			_popup.setVisible(false);
		_currentComponent = null;
	}

	/**
	 * @return true si la liste est affichée
	 */
	protected boolean isHintsVisible() {
		return _popup != null && _popup.isVisible() && _currentComponent != null;
	}

	/**
	 * Remplace le contexte par la proposition sélectionnée.
	 */
	protected void acceptHint(JTextComponent component) {
		Object selected = _list.getSelectedValue();
		// The selection is read before hiding; hiding also clears the current component.
		hideHints();
		if (selected == null)
			return;
		String context = getContext(component);
		String toWrite = getTextToWrite(selected);
		if (toWrite == null)
			return;
		int caret = component.getCaretPosition();
		// Selects the context just before the caret and replaces it. With context "fo" and hint
		// "foo", "x fo" becomes "x foo".
		component.select(caret - context.length(), caret);
		component.replaceSelection(toWrite);
	}

	private void moveSelection(int delta) {
		int size = _list.getModel().getSize();
		if (size == 0)
			return;
		int idx = _list.getSelectedIndex() + delta;
		// Clamped at both ends, so Page up and Page down stop on the first or last entry. Index 2
		// minus 8 gives 0, and with no selection Down gives 0.
		idx = Math.max(0, Math.min(size - 1, idx));
		_list.setSelectedIndex(idx);
		_list.ensureIndexIsVisible(idx);
	}

	private final KeyAdapter _keyListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			JTextComponent component = (JTextComponent) e.getSource();
			// Ctrl-Space works even when the list is closed or open for another component.
			if (e.getKeyCode() == KeyEvent.VK_SPACE && e.isControlDown()) {
				showHints(component, true);
				e.consume();
				return;
			}
			// Navigation keys act only on the list shown for this component; otherwise they reach
			// the text component.
			if (!isHintsVisible() || component != _currentComponent)
				return;
			switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
				moveSelection(-1);
				e.consume();
				break;
			case KeyEvent.VK_DOWN:
				moveSelection(1);
				e.consume();
				break;
			case KeyEvent.VK_PAGE_UP:
				moveSelection(-VISIBLE_ROWS);
				e.consume();
				break;
			case KeyEvent.VK_PAGE_DOWN:
				moveSelection(VISIBLE_ROWS);
				e.consume();
				break;
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_TAB:
				acceptHint(component);
				e.consume();
				break;
			case KeyEvent.VK_ESCAPE:
				hideHints();
				e.consume();
				break;
			default:
				break;
			}
		}

		@Override
		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			// Shortcuts and control characters do not recompute the list.
			if (e.isControlDown() || e.isAltDown() || c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) {
				return;
			}
			JTextComponent component = (JTextComponent) e.getSource();
			// Le caractère n'est inséré qu'après les écouteurs : la liste est recalculée ensuite.
			SwingUtilities.invokeLater(() -> {
				// A separator typed while the list is open recomputes it with the new, usually
				// empty, context. One typed while it is closed opens nothing.
				if (isContextChar(c) || isHintsVisible())
					showHints(component, false);
			});
		}

		@Override
		public void keyReleased(KeyEvent e) {
			int code = e.getKeyCode();
			// Deletions only refresh an open list; they never open it.
			if ((code == KeyEvent.VK_BACK_SPACE || code == KeyEvent.VK_DELETE) && isHintsVisible()) {
				showHints((JTextComponent) e.getSource(), false);
			}
		}
	};

	private final CvtFocusAdapter _focusListener = new CvtFocusAdapter() {
		@Override
		public void focusReallyLost(FocusEvent e) {
			// Only the component showing the list closes it on focus loss.
			if (e.getSource() == _currentComponent)
				hideHints();
		}
	};
}
