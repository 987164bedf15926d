/*
 * Shows, for one SRS, what its requirement asks and what the referenced safety function reaches.
 * doCreate lays out the grid once: the reference editor across row 0, then five title/value label
 * rows and a filler. copyToCtrl refills the value labels from _log each time, so it needs doCreate
 * to have run first. The achieved rows are filled only when the reference is an SSIF whose PFD or
 * PFH can be computed.
 */
package Bool.SRS.Box;

import Bool.LogProp.Requirement;
import Bool.Res.ResAralia;
import Bool.SRS.LogSRS;

import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;
import Cvt.Logical.Logical;

import SIL.Doc.SSIF;
import SIL.Util.SILComputationUtils;

import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;

/**
 * Tab "Results" of the SRS editor: the element of the model whose results the SRS checks
 * ({@link SRSPanelModifierRefResults}), what the requirement asks (SIL, RRF or PFHavg) and, for a
 * safety function already computed, what it reaches and whether the requirement is met.
 */
public class SRSPanelModifierResults extends PanelLogModifierWithDelegates
{
	/**
	 * Scientific notation with up to three mantissa decimals, so 0.00025 shows as 2.5E-4.
	 */
	private final NumberFormat _format = new DecimalFormat("0.###E0");

	private JLabel _requiredSIL;
	private JLabel _requiredValue;
	private JLabel _achievedSIL;
	private JLabel _achievedValue;
	private JLabel _conclusion;

	/** @return the title of the tab */
	public String getTitle()
	{
		return ResAralia.getString("SRS_TAB_RESULTS");
	}

	@Override
	public void doCreate()
	{
		int y = 0;
		final SRSPanelModifierRefResults ref = new SRSPanelModifierRefResults();
		addModifier(ref);
		final GBC refGbc = new GBC(0, y++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL)
				.setWeight(100, 0).setInsets(5);
		// The reference editor spans both the title and the value columns.
		refGbc.gridwidth = 2;
		add(ref, refGbc);

		_requiredSIL = addValueRow(y++, "SRS_RESULT_REQUIRED_SIL");
		_requiredValue = addValueRow(y++, "SRS_RESULT_REQUIRED_VALUE");
		_achievedSIL = addValueRow(y++, "SRS_RESULT_ACHIEVED_SIL");
		_achievedValue = addValueRow(y++, "SRS_RESULT_ACHIEVED_VALUE");
		_conclusion = addValueRow(y++, "SRS_RESULT_CONCLUSION");
		SRSPanelModifierDescription.addFiller(this, y);
		super.doCreate();
	}

	/**
	 * Puts a fixed title in column 0 and an empty, horizontally stretched label in column 1 of row
	 * y, and returns that label for copyToCtrl to fill.
	 */
	private JLabel addValueRow(final int y, final String key)
	{
		add(new JLabel(ResAralia.getString(key)), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		final JLabel value = new JLabel();
		add(value, new GBC(1, y).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL)
				.setWeight(100, 0).setInsets(5));
		return value;
	}

	@Override
	public void copyToCtrl()
	{
		super.copyToCtrl();
		// Every value is cleared first, so nothing from the previously shown element stays when
		// one of the returns below stops early.
		_requiredSIL.setText("");
		_requiredValue.setText("");
		_achievedSIL.setText("");
		_achievedValue.setText("");
		_conclusion.setText("");
		if (!(_log instanceof LogSRS))
			return;
		final LogSRS srs = (LogSRS) _log;
		final Requirement req = srs.getRequirement();
		final int sil = srs.getRequieredSIL();
		_requiredSIL.setText(sil < 0 ? "-" : String.valueOf(sil));
		_requiredValue.setText(req.toString());

		final Logical ref = srs.getRefLogical();
		if (!(ref instanceof SSIF))
			return;
		final SSIF sif = (SSIF) ref;
		try
		{
			final boolean isPFD = sif.isPFD();
			final double value = isPFD ? SILComputationUtils.getPFD(sif.getDoc(), sif)
					: SILComputationUtils.getPFH(sif.getDoc(), sif);
			// A NaN or negative result leaves the achieved rows empty.
			if (Double.isNaN(value) || value < 0)
				return;
			_achievedSIL.setText(String.valueOf(sif.getAchievedSIL()));
			_achievedValue.setText((isPFD ? "PFDavg = " : "PFHavg = ") + _format.format(value));
			// OK needs three things: the requirement is met by the function, the required SIL is
			// not above what its architecture allows, and there is no process safety time warning.
			// A required SIL of -1 always passes the second check.
			final boolean ok = req.isValid(sif, isPFD) && sil <= sif.getMaxSILOfArchitecture()
					&& srs.getPSTWarning() == null;
			_conclusion.setText(ResAralia.getString(ok ? "SRS_RESULT_OK" : "SRS_RESULT_KO"));
		}
		catch (RuntimeException e)
		{
			// not computed yet
			_achievedSIL.setText("-");
		}
	}
}
