package Bool.Law;

import Bool.Res.ResAralia;

import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManager;

import Util.Exception.GrifException;
import Util.Swing.GBC;

import javax.swing.JLabel;

/**
 * Panel of the law Ω N/P (law 30): the probability of N failures among P demands, each demand
 * failing with the probability γ. Besides the parameters, the panel shows the resulting
 * probability C(P, N) γ^N (1 - γ)^(P - N), updated as the parameters are typed.
 */
public class ArlOmegaNPPanel extends ArlParamsPanel
{
	private static final long serialVersionUID = 1L;

	private final JLabel _omegaLabel = new CvtJLabel(" ");

	public ArlOmegaNPPanel(final LawManager lawManager, final DataManager mng, final CmdArray cmds)
	{
		super(lawManager, mng, cmds);
		addListener(e -> updateOmega());
	}

	@Override
	protected int definePanel(final int idLaw)
	{
		final int nbr = super.definePanel(idLaw);
		// The result label goes on row nbr, under the parameter lines, and only when the law has
		// parameters.
		if (nbr > 0)
		{
			add(_omegaLabel, new GBC(0, nbr, 4, 1).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
			updateOmega();
			revalidate();
		}
		return nbr;
	}

	/**
	 * Shows the probability of the parameters typed, or nothing when they cannot be evaluated.
	 */
	private void updateOmega()
	{
		// The three fields are read as N, P and γ, in that order.
		if (_valuesJTF.size() < 3 || _datamanager == null)
		{
			_omegaLabel.setText(" ");
			return;
		}
		final EvaluateHelper evaluator = _datamanager.getEvaluateHelper();
		try
		{
			final double n = evaluator.evaluate(getCurrentData(0));
			final double p = evaluator.evaluate(getCurrentData(1));
			final double gamma = evaluator.evaluate(getCurrentData(2));
			// N and P are rounded to the nearest integer: 2.6 counts as 3.
			final double omega = computeOmega((int) Math.round(n), (int) Math.round(p), gamma);
			if (Double.isNaN(omega))
				_omegaLabel.setText(" ");
			else
				_omegaLabel.setText(ResAralia.msgFormat("DLG_LAW_ARALIA_OMEGA_NP_VALUE_MF", omega));
		}
		catch (GrifException | RuntimeException e)
		{
			// Any failure of evaluation blanks the label rather than reporting an error while
			// typing.
			_omegaLabel.setText(" ");
		}
	}

	/**
	 * @param n the number of failures
	 * @param p the number of demands
	 * @param gamma the probability of failure of a demand
	 * @return C(p, n) gamma^n (1 - gamma)^(p - n), NaN for values out of their domain
	 */
	static double computeOmega(final int n, final int p, final double gamma)
	{
		// The negated test also rejects a NaN gamma.
		if (n < 0 || p < 0 || n > p || !(gamma >= 0 && gamma <= 1))
			return Double.NaN;
		// log of the binomial coefficient, to stay finite for large numbers of demands
		double logC = 0.0;
		// The product of (p - n + i) / i for i = 1..n is C(p, n). With p = 4 and n = 2: (3/1)(4/2)
		// = 6.
		for (int i = 1; i <= n; i++)
			logC += Math.log((double) (p - n + i) / i);
		// γ = 0 and γ = 1 are handled apart because log(0) is -infinity, and 0 * -infinity gives
		// NaN when n = 0 or n = p.
		if (gamma == 0)
			return n == 0 ? 1.0 : 0.0;
		if (gamma == 1)
			return n == p ? 1.0 : 0.0;
		// log1p keeps the precision of (1 - γ) when γ is very small.
		return Math.exp(logC + n * Math.log(gamma) + (p - n) * Math.log1p(-gamma));
	}
}
