package SIL.Cmd;

import Bool.AraliaOptions;
import Bool.Cmd.CmdComputeAlbizia;
import Bool.Computation.ComputationTarget;

import Computation.Case.CaseAnalysis;
import Computation.ResultDisplayer;

import Cvt.Document;
import Cvt.Logical.Logical;

import SIL.Doc.SSIF;
import SIL.Doc.WithReportProp;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Computes the SIF of a document with the BDD engine: their PFD and PFH over time and their means,
 * the time spent in each SIL band, and the minimal cut sets of components (which give the hardware
 * fault tolerance). Every variable of the document is a target, so the parts, the chanels and the
 * spurious trips are computed too. Once computed, the SIF are valid again and their charts show
 * their results.
 */
public class SCmdCompute extends CmdComputeAlbizia
{
	/** The SIF (or system of SIF) asked for, null for all of them. */
	private final WithReportProp _elem;
	/** True to show the results at the end of the computation. */
	private final boolean _displayResults;

	/**
	 * Computes the document for one SIF (or one system of SIF); the results are not shown.
	 *
	 * @param doc the document
	 * @param elem the SIF
	 */
	public SCmdCompute(Document doc, WithReportProp elem)
	{
		// The document must have an application here, because its frame is read.
		super(doc, doc.getAppl().getFrame());
		_elem = elem;
		_displayResults = false;
	}

	/**
	 * Computes every SIF of the document.
	 *
	 * @param doc the document
	 * @param displayResults true to show the results at the end of the computation
	 */
	public SCmdCompute(Document doc, boolean displayResults)
	{
		super(doc, doc.getAppl().getFrame());
		_elem = null;
		_displayResults = displayResults;
	}

	/**
	 * Options of the cut sets and of the importance factors of the SIL: the cut sets of components
	 * of every variable (they give the hardware fault tolerance), without importance factors. In
	 * the application of several boolean models the cut sets of failure modes are kept.
	 *
	 * @param opts the options
	 * @param isMulti true in the application of several boolean models
	 */
	public static void configureCutsAndIF(OptionsToolsInterface opts, boolean isMulti)
	{
		// Importance factors are off for the SIL.
		AraliaOptions.setIFOptions(opts, false);
		opts.setProperty(AraliaOptions.ARALIA, "Cutslist", true);
		opts.setProperty(AraliaOptions.ARALIA, "ProductsFailureComponent", true);
		// With several boolean models, the cut sets of failure modes keep whatever value the
		// options already hold.
		if (!isMulti)
			opts.setProperty(AraliaOptions.ARALIA, "ProductsFailureMode", false);
		// Cut sets are asked for every variable, not only for the SIF.
		AraliaOptions.setTarget(opts, "TargetsProduct", ComputationTarget.TARGET_ALL);
	}

	/**
	 * Options of the probabilities of the SIL: the PFD (unavailability) and the PFH (frequency),
	 * their means over the mission time, and the time spent in the bands of the SIL.
	 *
	 * @param doc the document
	 * @param opts the options
	 */
	public static void configureComputation(Document doc, OptionsToolsInterface opts)
	{
		opts.setProperty(AraliaOptions.ARALIA, "Probability", true);
		opts.setProperty(AraliaOptions.ARALIA, "Probaw", true);
		opts.setProperty(AraliaOptions.ARALIA, "Mean", true);
		opts.setProperty(AraliaOptions.ARALIA, "Sum", true);
		opts.setProperty(AraliaOptions.ARALIA, "Scales", true);
		opts.setProperty(AraliaOptions.ARALIA, "Probabilityscales", "PFD");
		opts.setProperty(AraliaOptions.ARALIA, "Probawscales", "PFH");
	}

	@Override
	public void firstdo()
	{
		// The options are written into the document options themselves, so they stay set after the
		// computation.
		OptionsToolsInterface opts = _doc.getDocOptions();
		configureCutsAndIF(opts, _doc.getLogicalManager().isMultiManager());
		configureComputation(_doc, opts);
		AraliaOptions.setTarget(opts, "Target", ComputationTarget.TARGET_ALL);
		setUpdateOptionsFromDoc(true);

		super.firstdo();
		// A computation with no effect leaves the validity and the charts of the SIF untouched.
		if (noEffect())
			return;

		// the SIF computed are valid again, and their charts show their results
		CaseAnalysis ca = _doc.getResultBank().getDisplayedCase();
		for (SSIF sif : getComputedSifs())
		{
			sif.setProperty(SSIF.PROP_VALID, new CvtBool(true));
			if (ca != null)
			{
				// The chart command is run and not kept, so nothing in this class undoes it.
				new SCmdConfigureSIF(_doc, ca, sif).firstdo();
			}
		}
	}

	/** @return the SIF concerned by the computation */
	private List<SSIF> getComputedSifs()
	{
		List<SSIF> sifs = new ArrayList<SSIF>();
		// A single SIF gives only itself; null or a system of SIF gives every SIF of the document.
		if (_elem instanceof SSIF)
		{
			sifs.add((SSIF) _elem);
			return sifs;
		}
		Iterator<? extends Logical> it = _doc.getLogicalManager().getSubManager(2).iterator(501);
		while (it.hasNext())
		{
			Logical log = it.next();
			if (log instanceof SSIF)
				sifs.add((SSIF) log);
		}
		return sifs;
	}

	@Override
	protected ResultDisplayer getResultDisplayer(Document doc, CaseAnalysis caCompute, CaseAnalysis caDest)
	{
		// A null displayer shows nothing; the constructor for one SIF always gives null here.
		return _displayResults ? super.getResultDisplayer(doc, caCompute, caDest) : null;
	}
}
