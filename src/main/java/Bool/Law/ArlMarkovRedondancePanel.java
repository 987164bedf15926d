package Bool.Law;

import Bool.Cmd.CmdMarkovMatrixDisplay;
import Bool.Res.ResAralia;

import Cvt.Cmd.CmdArray;
import Cvt.Law.JParamsPanel;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Panel shown under the parameters of the Markov laws of the M out of N redundancies (laws 50 to
 * 54): it describes the redundancy and shows, on demand, the Markov graph that the boolean engine
 * builds from the law (its transition matrix, see {@link CmdMarkovMatrixDisplay}).
 */
public class ArlMarkovRedondancePanel extends JParamsPanel
{
	private static final long serialVersionUID = 1L;

	private final JLabel _descLabel = new JLabel(" ");
	private final JButton _displayButton = new JButton(ResAralia.getString("DLG_LAW_ARALIA_MARKOV_DISPLAY_MAT"));

	private transient Law _law;

	public ArlMarkovRedondancePanel(final LawManager lawManager, final DataManager datamanager, final CmdArray cmds)
	{
		super(lawManager, datamanager, cmds);
		setLayout(new java.awt.GridBagLayout());
		add(_descLabel, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
		add(_displayButton, new GBC(1, 0).setAnchor(GBC.EAST).setFill(GBC.NONE).setWeight(0, 0).setInsets(2));
		_displayButton.addActionListener(e -> displayMatrix());
	}

	@Override
	public void setLaw(final Law law, final Logical log)
	{
		_law = law;
		final boolean markov = law != null && ArlLawManager.isMarkovLaw(law);
		// The button needs a data manager, as the matrix command is built on its document.
		_displayButton.setEnabled(markov && _datamanager != null);
		// The resource key ends with the law identifier, so each Markov law needs its own
		// description text.
		_descLabel.setText(markov ? ResAralia.getString("DLG_LAW_ARALIA_MARKOV_DESC_" + law.getID()) : " ");
	}

	/**
	 * Shows the transition matrix of the law as it is.
	 */
	private void displayMatrix()
	{
		// With nothing to show the panel only beeps, with no message.
		if (_law == null || _datamanager == null || _datamanager.getDoc() == null)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		final CmdMarkovMatrixDisplay cmd = new CmdMarkovMatrixDisplay(_datamanager.getDoc(), _law);
		cmd.setDisplay(true);
		cmd.firstdo();
	}

	/**
	 * The panel has no value of its own: the law shown must be a Markov law.
	 */
	@Override
	public void validateParamsEx() throws DialogException
	{
		if (_law == null || !ArlLawManager.isMarkovLaw(_law))
			throw new DialogException(ResAralia.getString("DLG_LAW_ARALIA_MARKOV_NOT_MARKOV"), this);
	}

	@Override
	public JComponent getCtrlAt(final int idx)
	{
		// Every index gives the display button: it is the panel's only control.
		return _displayButton;
	}

	@Override
	public List<String> getCurrentParams()
	{
		// A new empty list each time: this panel adds no parameter to the law.
		return new ArrayList<>();
	}
}
