package Petro.Export;

import Cvt.Graphic.Page;

import Petri12.QDoc;

import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithPM;
import Petro.Doc.PetroDoc;
import Petro.Planning.CvtPeriod;

import java.awt.geom.Point2D;

/**
 * Preventive maintenances planned in operational time: the dates of the periods count the time
 * the component has worked. The transition starting the periods is enabled only while the
 * component works and keeps the time elapsed when it stops (memory), so its delay, the operating
 * time between two periods, counts the working time only.
 */
public class OPeriodsExportMaintenanceOperationalTime extends OPeriodsExport {

	public OPeriodsExportMaintenanceOperationalTime(final PetroDoc petroDoc, final QDoc qDoc, final Page dstPage, final OComponentWithPM comp) {
		super(petroDoc, qDoc, dstPage, comp);
	}

	@Override
	protected String getSuffix() {
		return "PMOpTime";
	}

	@Override
	protected boolean accept(final CvtPeriod period) {
		return period.isOperationalTime();
	}

	@Override
	protected Point2D getOrigin() {
		return new Point2D.Double(100, 1000);
	}

	/**
	 * Operating time between the previous period (or the start) and the next one.
	 */
	@Override
	protected String getDelayExpression() {
		final String idx = getVarNameIdx();
		final String t0 = getTabVarReal(getVarNameT0(), idx);
		// max keeps the index at 1 or more. The value read for Idx = 1 is not used.
		final String prev = getTabVarReal(getVarNameT0(), max("1", idx + " - 1"));
		// For example, starts 100, 250, 400 give working-time delays of 100, 150, 150. A start
		// earlier than the previous one gives 0.
		return max("0.0", ite(idx + " > 1", t0 + " - " + prev, t0));
	}

	/** The component works. */
	@Override
	protected String getGuard() {
		// A component without attributes has no state variable: the guard stays empty and the
		// delay counts all the time.
		if (_comp instanceof OComponentWithAttributs)
			return ((OComponentWithAttributs) _comp).getVarNameState() + " == " + OComponentWithAttributs.ComponentState.Work.getValue();
		return "";
	}

	@Override
	protected boolean withMemory() {
		return true;
	}
}
