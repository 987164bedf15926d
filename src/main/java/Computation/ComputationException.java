/*
 * Computation failure that carries the messages to report together with the case analysis that
 * produced them, which getCASource returns.
 */
package Computation;

import Computation.Case.CaseAnalysis;

import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;

public class ComputationException extends GrifException
{
    private CaseAnalysis _caSource;

    public ComputationException(CaseAnalysis caSource, GRIFMessages msgs)
    {
        super(msgs);
        _caSource = caSource;
    }

    public CaseAnalysis getCASource()
    {
        return _caSource;
    }
}
