package Cvt.Box;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Boite d'edition des proprietes de base d'un logical : numero, nom (ou nom automatique) et
 * description.
 */
public class DefaultBoxEditNameAndEdit extends BoxEditLogNameIDDesc
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param parent la fenetre parente
	 */
	public DefaultBoxEditNameAndEdit(Window parent)
	{
		super(parent);
	}

	/**
	 * Le numero et le nom au-dessus de la description.
	 */
	@Override
	protected JComponent createPanel()
	{
		JComponent header = super.createPanel();
		JPanel desc = createDescPanel();
		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(400, 180));
		// The header has no vertical weight, so all extra height goes to the description row below
		// it.
		pane.add(header, new GBC(0, 0).setInsets(5).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.NORTHWEST).setWeight(100, 0));
		// The top inset is 0 because the header row already leaves 5 pixels under itself.
		pane.add(desc, new GBC(0, 1).setInsets(0, 5, 5, 5).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.NORTHWEST).setWeight(100, 100));
		return pane;
	}
}
