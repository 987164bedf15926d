package Bool.Computation;

import Bool.Doc.BFRCCFType;

import Util.Appl.Option.OptionsToolsInterface;

import com.total.albizia.api.AlbiCCF;
import com.total.albizia.api.AlbiProperties;

/**
 * Properties given to the boolean engine for one of its treatments (expansion of the CCF,
 * computation of the results, enumeration of the products): named values set by
 * {@link #put(String, Object)}; a name not set takes the default of the engine. Built from the
 * options of a computation, they hold the options that the engine reads.
 */
public class DefaultAlbiProperties extends AlbiProperties.Default
{
	/**
	 * Empty properties: the engine takes its defaults.
	 */
	public DefaultAlbiProperties()
	{
		super();
	}

	/**
	 * The properties of the engine taken from the options of a computation ("Aralia" group): the
	 * algorithm of the BFR CCF, the means and sums over time, the propagation of the
	 * uncertainties, the truncations and the kind of the products.
	 *
	 * @param opts the options of the computation
	 */
	public DefaultAlbiProperties(final OptionsToolsInterface opts)
	{
		this();
		final Object bfr = opts.getProperty("Aralia", "BFRAlgo");
		// When the option holds no BFR CCF type, nothing is set and the engine default applies.
		if (bfr instanceof BFRCCFType)
			put(AlbiCCF.PROP_BFR_ALGO, ((BFRCCFType) bfr).getAlbiziaType());
		// Mean and sum are always set, true or false, so the engine defaults never apply to them.
		put(PROP_DISPLAY_MEAN, Boolean.valueOf(opts.isProperty("Aralia", "Mean")));
		put(PROP_DISPLAY_SUM, Boolean.valueOf(opts.isProperty("Aralia", "Sum")));
		// The sample and quantile counts are given only when either propagation option is on.
		// Otherwise the engine defaults stay.
		if (opts.isProperty("Aralia", "Activatepropag") || opts.isProperty("Aralia", "ActivatepropagIF"))
		{
			put(PROP_UNCERTAINTY_SAMPLES, Long.valueOf(opts.getLongProperty("Aralia", "Nbhisto")));
			put(PROP_UNCERTAINTY_QUANTILES, Integer.valueOf(QuantilisableResultUtil.getNbOfItvQuantilesProba(opts)));
		}
		// Prime implicants are used only for the exact value "PI". Any other value, or none, gives
		// false.
		put(PROP_PRODUCTS_PRIME_IMPLICANTS, Boolean.valueOf("PI".equals(opts.getProperty("Aralia", "CutsetsAlgo"))));
		final long order = opts.getLongProperty("Aralia", "CutsetTruncatedOrder");
		// An order of 0 or less sets no maximum order, and the engine default applies.
		if (order > 0)
			put(PROP_PRODUCTS_MAX_ORDER, Long.valueOf(order));
		final double proba = opts.getFloatProperty("Aralia", "CutsetTruncatedProba");
		// A probability of 0 or less sets no minimum probability.
		if (proba > 0)
			put(PROP_PRODUCTS_MIN_PROBABILITY, Double.valueOf(proba));
	}
}
