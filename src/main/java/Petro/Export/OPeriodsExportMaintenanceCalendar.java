package Petro.Export;

import Cvt.Graphic.Page;

import Petri12.QDoc;

import Petro.Doc.OComponentWithPM;
import Petro.Doc.PetroDoc;
import Petro.Planning.CvtPeriod;

import java.awt.geom.Point2D;

/**
 * Preventive maintenances planned in calendar time: a period begins at its date, whatever the
 * state of the component.
 */
public class OPeriodsExportMaintenanceCalendar extends OPeriodsExport {

	public OPeriodsExportMaintenanceCalendar(final PetroDoc petroDoc, final QDoc qDoc, final Page dstPage, final OComponentWithPM comp) {
		super(petroDoc, qDoc, dstPage, comp);
	}

	@Override
	protected String getSuffix() {
		return "PMCal";
	}

	@Override
	protected boolean accept(final CvtPeriod period) {
		return !period.isOperationalTime();
	}

	@Override
	protected Point2D getOrigin() {
		// The origin differs from the operational-time origin (100, 1000), so both automata of a
		// component stay apart on one page.
		return new Point2D.Double(100, 900);
	}

	/** Time remaining before the date of the next period (0 when it is passed). */
	@Override
	protected String getDelayExpression() {
		// For example, with a next start of 500 at time 320 the delay is 180. A date already
		// passed gives 0, so the period starts at once.
		return max("0.0", getTabVarReal(getVarNameT0(), getVarNameIdx()) + " - time()");
	}

	@Override
	protected String getGuard() {
		return "";
	}

	@Override
	protected boolean withMemory() {
		return false;
	}
}
