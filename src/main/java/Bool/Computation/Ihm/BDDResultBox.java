/*
 * Result dialog for a BDD case analysis. It supplies the BDD-specific tabs panel and builds the
 * warning text handed back to the base result box. The text names the truncation order when that
 * order is positive. When any of four probability options is enabled, it also checks the PR
 * results and adds a message if one of them does not start at time 0 with value 0.
 */
package Bool.Computation.Ihm;

import Bool.AraliaOptions;
import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Res.ResAralia;

import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;
import Computation.Ihm.CAResultBox;
import Computation.Ihm.CAResultTabsPanel;

import Cvt.Document;
import Cvt.Res.ResCvt;

import java.awt.Window;
import java.util.Collection;

public class BDDResultBox extends CAResultBox
{
    public BDDResultBox(Window parent, Document doc, BDDDefaultCaseAnalysis ca)
    {
        super(parent, doc, ca);
    }

    @Override
    public CAResultTabsPanel createPanelResults()
    {
        // The constructor only accepts a BDDDefaultCaseAnalysis, which is what makes this cast
        // hold.
        return new BDDResultTabsPanel(_doc, (BDDDefaultCaseAnalysis) _ca);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected String getWarnings()
    {
        StringBuilder sb = new StringBuilder();
        // A truncation order of zero or less adds nothing. A positive order, e.g. 3, adds the
        // formatted message followed by a space, so a later message stays separated.
        int truncationOrder = AraliaOptions.getTruncationOrder(_ca.getParams());
        if (truncationOrder > 0)
            sb.append(ResCvt.msgFormat("DLG_RESULT_TRUNCATION_WARNING_MF", truncationOrder)).append(" ");

        // The time-zero check runs only when at least one of Probaw, Probalbdeq, ProbaR or ProbaF
        // is true.
        boolean needAvailabilityAtT0 = AraliaOptions.countTrueOptions(_ca.getParams(), "Probaw", "Probalbdeq", "ProbaR", "ProbaF") > 0;
        if (needAvailabilityAtT0)
        {
            boolean t0Error = false;

            // The first point of each result must be at time 0 with a value of 0
            Collection<BDDCAResult<CAPoint>> uResults = ((BDDDefaultCaseAnalysis) _ca).getCAResults(BDDComputeTypes.PR);
            for (BDDCAResult<CAPoint> result : uResults)
            {
                // An empty result has no first point, so it is skipped rather than counted as an
                // error.
                if (result.isEmpty()) continue;

                CAPointTimeValue first = (CAPointTimeValue)result.get(0);
                // Double.compare is exact, so a first point at time 1e-9 or with value 0.001 is an
                // error. The loop stops at the first bad result because one message covers them
                // all.
                if (Double.compare(0.0, first.getTimeInDouble()) != 0 || Double.compare(0.0, first.getValue()) != 0)
                {
                    t0Error = true;
                    break;
                }
            }

            if (t0Error)
            {
                sb.append(ResAralia.getString("MSG_DATABOX_FIAB_KO_TIME_0"));
            }
        }
        return sb.toString();
    }
}
