package Bool;

import Bool.Res.ResAralia;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Options of the propagation of the uncertainties of the parameters in the computations of the
 * boolean engine: whether it is done (for the probabilities, or for the importance factors), the
 * number of samples, the level of confidence of the interval shown, and whether the quantiles are
 * kept only at the points of the results. The values are those of the "Aralia" options given by
 * {@link #setOptions(OptionsToolsInterface)}.
 */
@SuppressWarnings("serial")
public class BoolUncertaintyOptionsPanel extends CvtJPanel
{
	/**
	 * Every option of this panel is read and written under this one option key.
	 */
	private static final String KEY = "Aralia";

	/**
	 * Only the activation and confidence options differ between the two uses. The number of
	 * samples and the quantile limit are shared by the probabilities and the importance factors.
	 */
	private final boolean _forIF;
	private OptionsToolsInterface _opts;

	private final JCheckBox _activate;
	private final CvtJTextField _nbSamples;
	private final CvtJTextField _confidence;
	private final JCheckBox _limitQuantiles;
	private final JLabel _nbSamplesLbl;
	private final JLabel _confidenceLbl;

	/**
	 * @param forIF true for the options of the importance factors, false for those of the
	 *        probabilities
	 */
	public BoolUncertaintyOptionsPanel(final boolean forIF)
	{
		_forIF = forIF;
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				ResAralia.getString("DLG_DATABOX_UNCERTAINTY")));
		_activate = new JCheckBox(ResAralia.getString("DLG_DATABOX_UNCERTAINTY_ACTIVATE"));
		// The other fields follow the check box, so they are greyed out while propagation is off.
		_activate.addActionListener(e -> updateEnabled());
		_nbSamplesLbl = new JLabel(ResAralia.getString("DLG_DATABOX_UNCERTAINTY_NB_SAMPLES"));
		_nbSamples = new CvtJTextField(8);
		_confidenceLbl = new JLabel(ResAralia.getString("DLG_DATABOX_UNCERTAINTY_CONFIDENCE"));
		_confidence = new CvtJTextField(8);
		_limitQuantiles = new JCheckBox(ResAralia.getString("DLG_DATABOX_UNCERTAINTY_LIMIT_QUANTILES"));

		int y = 0;
		add(_activate, new GBC(0, y++).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_nbSamplesLbl, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_nbSamples, new GBC(1, y++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL)
				.setWeight(100, 0).setInsets(3));
		add(_confidenceLbl, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_confidence, new GBC(1, y++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL)
				.setWeight(100, 0).setInsets(3));
		add(_limitQuantiles, new GBC(0, y++).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		// The box starts unchecked, so the fields start disabled until copyToCtrl shows the
		// options.
		updateEnabled();
	}

	/** @param opts the options read and written */
	public void setOptions(final OptionsToolsInterface opts)
	{
		_opts = opts;
	}

	private String getActivateID()
	{
		return _forIF ? "ActivatepropagIF" : "Activatepropag";
	}

	private String getConfidenceID()
	{
		return _forIF ? "ConfPercentIF" : "ConfPercent";
	}

	private void updateEnabled()
	{
		final boolean on = _activate.isSelected();
		_nbSamplesLbl.setEnabled(on);
		_nbSamples.setEnabled(on);
		_confidenceLbl.setEnabled(on);
		_confidence.setEnabled(on);
		_limitQuantiles.setEnabled(on);
	}

	/** Shows the options. */
	public void copyToCtrl()
	{
		// Without options the fields keep whatever they show.
		if (_opts == null)
			return;
		_activate.setSelected(_opts.isProperty(KEY, getActivateID()));
		final Object nb = _opts.getProperty(KEY, "Nbhisto");
		// A value that was never stored shows the default of 1000 samples.
		_nbSamples.setText(nb == null ? "1000" : nb.toString());
		final Object conf = _opts.getProperty(KEY, getConfidenceID());
		_confidence.setText(conf == null ? "90.0" : conf.toString());
		_limitQuantiles.setSelected(_opts.isProperty(KEY, "LimitQuantilesPointsResult"));
		updateEnabled();
	}

	/**
	 * Checks and writes the options: a number of samples of at least 2, a level of confidence
	 * strictly between 0 and 100 %.
	 */
	public void copyFromCtrl() throws DialogException
	{
		if (_opts == null)
			return;
		// When propagation is off, only the activation flag is written. The stored samples,
		// confidence and quantile options stay as they were, and are shown again when it is
		// switched back on.
		final boolean on = _activate.isSelected();
		long nb = 1000L;
		double conf = 90.0;
		if (on)
		{
			try
			{
				nb = Long.parseLong(_nbSamples.getText().trim());
			}
			catch (NumberFormatException e)
			{
				// Unparsable text becomes -1 so it fails the same check as an out-of-range number.
				// For example, "abc" gives -1, which is below 2.
				nb = -1;
			}
			if (nb < 2)
				throw new DialogException(ResAralia.getString("DLG_DATABOX_UNCERTAINTY_ERROR_NB_SAMPLES"), _nbSamples);
			try
			{
				conf = Double.parseDouble(_confidence.getText().trim());
			}
			catch (NumberFormatException e)
			{
				conf = -1;
			}
			// Written as a negation so that "NaN", which parses, is refused as well: every
			// comparison with NaN is false.
			if (!(conf > 0 && conf < 100))
				throw new DialogException(ResAralia.getString("DLG_DATABOX_UNCERTAINTY_ERROR_CONFIDENCE"), _confidence);
			// Nothing is written until both checks pass, so a refused entry leaves every option
			// unchanged.
			_opts.setProperty(KEY, "Nbhisto", Long.valueOf(nb));
			_opts.setProperty(KEY, getConfidenceID(), Double.valueOf(conf));
			_opts.setProperty(KEY, "LimitQuantilesPointsResult", Boolean.valueOf(_limitQuantiles.isSelected()));
		}
		// Not reached after a refusal, so the activation flag also keeps its old value then.
		_opts.setProperty(KEY, getActivateID(), Boolean.valueOf(on));
	}

	/** Resizes the window of the panel to its content (after a change of the shown options). */
	public void packParentBox()
	{
		final Window win = SwingUtilities.getWindowAncestor(this);
		if (win != null)
			win.pack();
	}
}
