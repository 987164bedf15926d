package Petro.Planning.Impl.PM;

import Cvt.Evaluator.EvaluateHelper;

import Petro.Planning.CvtPeriodComparator;

/**
 * Ordre des périodes de maintenance : début, durée, puis type de maintenance. Deux périodes ne
 * sont fusionnées que si elles ont même début, même durée et même type.
 */
public class OPeriodMaintenanceComparator extends CvtPeriodComparator<OPeriodMaintenance> {

	public OPeriodMaintenanceComparator(EvaluateHelper helper) {
		super(helper);
	}

	@Override
	public int compare(OPeriodMaintenance p1, OPeriodMaintenance p2) {
		int ret = super.compare(p1, p2);
		if (ret != 0) {
			return ret;
		}
		// Equal start and length fall back to the enum's declaration order, so TYPE_0 sorts first.
		return p1.getType().compareTo(p2.getType());
	}
}
