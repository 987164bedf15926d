/*
 * Variant of the "run until" step that advances by a relative duration instead of to an absolute
 * date. It clears the inherited time property, stores a duration formula that defaults to "1", and
 * overrides getTimeProperty so the inherited code works on the duration. When played, the duration
 * is converted with getHours and passed to runMoreTime.
 */
package Petri12.SimulLog.Actions;

import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.SimulAction;

import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Math.TimeUnit;

import java.io.IOException;

/**
 * Fait avancer la simulation pendant une duree ("duration", dans l'unite "unit") : les transitions
 * programmees jusqu'a la date courante plus la duree sont tirees.
 */
public class RunMoreTimeSimulAction extends RunUntilSimulAction
{
  public static final String ID_XML = "runmoretime";
  public static final String PROP_DURATION = "duration";

  public RunMoreTimeSimulAction()
  {
    super();
    // The inherited absolute time is cleared so the step holds only the duration.
    setProperty(PROP_TIME, null);
    setProperty(PROP_DURATION, new FormatLogicals("1"));
  }

  @Override
  public SimulAction clone()
  {
    RunMoreTimeSimulAction clone = new RunMoreTimeSimulAction();
    clone.copy(this);
    return clone;
  }

  @Override
  public String getXMLType()
  {
    return ID_XML;
  }

  @Override
  public String getDescKey()
  {
    return "DLG_SIMUL_ACTION_RUN_MORE_TIME";
  }

  @Override
  protected String getTimeProperty()
  {
    return PROP_DURATION;
  }

  @Override
  public void play(Document doc, MocaSimulationHelper helper, MocaSimulationHelper.ErrorHandler errHandler)
  {
    try
    {
      // A formula that cannot be evaluated or a bad number is reported through errHandler.fail
      // instead of propagating.
      helper.runMoreTime(getHours(doc, PROP_DURATION));
    }
    catch (GrifException | NumberFormatException e)
    {
      errHandler.fail(e.getMessage());
    }
  }

  @Override
  protected String getParamText()
  {
    FormatLogicals fl = getFLProperty(PROP_DURATION);
    // For example, a duration "2" gives "2" plus a space and the unit's symbol. With no duration,
    // the text starts with that space.
    return (fl == null ? "" : fl.getUserUnderstandableName()) + " " + TimeUnit.getUnit((String)getProperty(PROP_UNIT)).getSymbol();
  }

  @Override
  public void writeContentXML(IndentWriter out) throws IOException
  {
    // Only the duration formula is written as XML content.
    writeFLRessource(out, PROP_DURATION);
  }
}
