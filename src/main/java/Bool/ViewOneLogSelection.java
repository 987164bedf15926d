package Bool;

import Cvt.Logical.Logical;

/**
 * A view that shows one logical selected at a time (the SIL view of a SIF and of its variables).
 */
public interface ViewOneLogSelection
{
	/**
	 * Selects a logical.
	 *
	 * @param log the logical, null to clear the selection
	 * @param grfRequired true when the logical must be shown by its graphic (the graphic is
	 *        created when needed)
	 */
	void setSelection(Logical log, boolean grfRequired);

	/** @return the selected logical, null when none */
	Logical getSelection();

	/**
	 * Marks an area of the view to be painted again.
	 *
	 * @param x left
	 * @param y top
	 * @param w width
	 * @param h height
	 */
	void addClipArea(int x, int y, int w, int h);
}
