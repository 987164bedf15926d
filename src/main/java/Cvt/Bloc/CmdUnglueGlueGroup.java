package Cvt.Bloc;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGlue;
import Cvt.Graphic.ToolGraph;

import java.util.List;

/**
 * Décolle un sous-système : la colle qui tient le groupe et ses connexions est retirée de la page ;
 * le groupe et ses étiquettes restent, libres. Le sous-système est celui qui est sélectionné (ou
 * celui d'un graphique sélectionné), sauf s'il est donné par
 * {@link #setExistingGlueGroup(ToolGlueGroup)}.
 */
public class CmdUnglueGlueGroup extends Command {

	private ToolGlueGroup _glue = null;
	/**
	 * Position of the glue in the page, so undo restores the same drawing order.
	 */
	private int _index = -1;

	public CmdUnglueGlueGroup(Document doc) {
		super(doc);
	}

	/**
	 * Donne le sous-système à décoller.
	 */
	public void setExistingGlueGroup(ToolGlueGroup glue) {
		_glue = glue;
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	/**
	 * @return le premier sous-système de la sélection, ou le sous-système d'un graphique
	 *         sélectionné.
	 */
	protected ToolGlueGroup findSelectedGlueGroup() {
		// A selected glue group wins over the glue of another selected graphic.
		List<ToolGraph> selected = _grfManager.getSelectedGraphs(_page);
		for (ToolGraph tg : selected) {
			if (tg instanceof ToolGlueGroup)
				return (ToolGlueGroup) tg;
		}
		for (ToolGraph tg : selected) {
			ToolGlue glue = tg.getGlue();
			if (glue instanceof ToolGlueGroup)
				return (ToolGlueGroup) glue;
		}
		return null;
	}

	@Override
	public void firstdo() {
		if (_glue == null)
			_glue = findSelectedGlueGroup();
		if (_glue == null || _glue.getParentPage() == null) {
			withoutEffect = true;
			return;
		}
		// The page is taken from the glue. When it comes from setExistingGlueGroup, this can
		// differ from the current page.
		_page = _glue.getParentPage();
		_index = _page.indexOf(_glue);
		if (_index < 0) {
			withoutEffect = true;
			return;
		}
		redo();
	}

	@Override
	public void redo() {
		addClipArea(_glue.getBounds(true));
		// Deselected before removal so the selection keeps no graphic that is off the page.
		if (_glue.isSelected())
			_grfManager.setSelected(_glue, false);
		_glue.detachGraphs();
		_page.remove(_glue);
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo() {
		// Clamped because List.add with an index above the size throws IndexOutOfBoundsException
		// if the page has shrunk.
		int idx = Math.min(_index, _page.size());
		_page.add(idx, _glue);
		_glue.attachGraphs();
		addClipArea(_glue.getBounds(true));
		_doc.setModified(true);
		refresh();
	}
}
