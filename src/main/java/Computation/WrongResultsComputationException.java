package Computation;

import Computation.Case.CaseAnalysis;

import Util.Logging.GRIFMessages;

/**
 * The results of a computation can't be read or don't match the case analysis (unknown target,
 * unreadable result file...).
 */
public class WrongResultsComputationException extends ComputationException
{
    public WrongResultsComputationException(CaseAnalysis caSource, GRIFMessages msgs)
    {
        super(caSource, msgs);
    }

    public WrongResultsComputationException(CaseAnalysis caSource, String message)
    {
        // A null message becomes an empty error, so the messages always hold exactly one error.
        super(caSource, new GRIFMessages().addError(message == null ? "" : message));
    }
}
