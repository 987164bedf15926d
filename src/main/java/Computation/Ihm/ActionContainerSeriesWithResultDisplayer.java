package Computation.Ihm;

import Computation.ResultDisplayableAction;
import Computation.ResultDisplayer;

import Util.Action.ActionContainerSeries;

/**
 * Series of actions (compute, parse, save...) holding the displayer of its results, so that the
 * compute manager can open them when the series is over.
 */
public class ActionContainerSeriesWithResultDisplayer extends ActionContainerSeries implements ResultDisplayableAction
{
    /**
     * Null until set; a series may then have no displayer, and callers must allow for a null
     * result.
     */
    private ResultDisplayer _resultDisplayer = null;

    public ActionContainerSeriesWithResultDisplayer(String name)
    {
        super(name);
    }

    /**
     * Null takes the displayer away.
     */
    public void setResultDisplayer(ResultDisplayer displayer)
    {
        _resultDisplayer = displayer;
    }

    @Override
    public ResultDisplayer getResultDisplayer()
    {
        return _resultDisplayer;
    }
}
