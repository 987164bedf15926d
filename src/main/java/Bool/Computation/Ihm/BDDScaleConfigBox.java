package Bool.Computation.Ihm;

import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.ComputationTarget;
import Bool.Res.ResAralia;

import Util.Appl.Option.OptionsToolsInterface;
import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Configuration of the scales on which the sojourn times of the results are computed: for U(t),
 * w(t), the equivalent failure rate and F(t), no scale, the SIL bands of the PFD or of the PFH, or
 * a list of bounds given by the user (separated by ';').
 */
public class BDDScaleConfigBox extends BoxDialogEX
{
	private static final long					serialVersionUID	= 1L;

	/** The option of the scale of each kind of result. */
	private static final String[]				SCALE_OPTIONS		= { "Probabilityscales", "Probawscales", "Probalbdeqscales",
			"ProbaFscales" };
	private static final BDDComputeTypes[]		SCALE_TYPES			= { BDDComputeTypes.PR, BDDComputeTypes.UFI, BDDComputeTypes.LBDEQ,
			BDDComputeTypes.F };
	/**
	 * These are only the preset entries. The combos are editable so that a list of bounds
	 * separated by ';' can be typed instead.
	 */
	private static final String[]				SCALES				= { "NONE", "PFD", "PFH" };

	/** The options edited (a copy, read back when the box is validated). */
	public OptionsToolsInterface				options;
	/** The targets of the model (not edited here, kept for the computations on scales). */
	public ComputationTarget[]					targetList;

	private final JComboBox<String>[]			_scaleCtrls;

	@SuppressWarnings("unchecked")
	public BDDScaleConfigBox(final Window parent)
	{
		super(parent);
		_scaleCtrls = new JComboBox[SCALE_OPTIONS.length];
	}

	@Override
	protected void doCreate()
	{
		setTitle(ResAralia.getString("DLG_DATABOX_SCALES_CONFIG"));
		final JPanel pane = new CvtJPanel();
		for (int i = 0; i < SCALE_OPTIONS.length; i++)
		{
			_scaleCtrls[i] = new JComboBox<>(SCALES);
			_scaleCtrls[i].setEditable(true);
			_scaleCtrls[i].setToolTipText(ResAralia.getString("DLG_DATABOX_SCALES_CONFIG_TOOLTIP"));
			pane.add(new JLabel(SCALE_TYPES[i].getFunctionName()), new GBC(0, i).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));
			pane.add(_scaleCtrls[i], new GBC(1, i).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		}
		_root.add(pane, BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons();
		pack();
		centerBox();
	}

	@Override
	protected void copyToCtrl()
	{
		for (int i = 0; i < SCALE_OPTIONS.length; i++)
		{
			final Object value = options == null ? null : options.getProperty("Aralia", SCALE_OPTIONS[i]);
			// A missing option is shown as NONE.
			_scaleCtrls[i].setSelectedItem(value == null ? "NONE" : value.toString());
		}
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		for (int i = 0; i < SCALE_OPTIONS.length; i++)
		{
			final Object item = _scaleCtrls[i].getSelectedItem();
			final String scale = item == null ? "NONE" : item.toString().trim();
			// Any entry other than NONE (in any case) must be accepted by getScaleBounds, where
			// null means invalid. The error focuses the combo at fault. Example of a valid entry:
			// "1e-5;1e-4".
			if (!"NONE".equalsIgnoreCase(scale) && BDDDefaultCaseAnalysis.getScaleBounds(scale) == null)
				throw new DialogException(ResAralia.msgFormat("DLG_DATABOX_SCALES_CONFIG_ERROR_MF", scale), _scaleCtrls[i]);
			// The entry is stored trimmed, and a blank entry is stored as NONE.
			options.setProperty("Aralia", SCALE_OPTIONS[i], scale.isEmpty() ? "NONE" : scale);
		}
	}
}
