package Util.Time;

import Util.IO.IndentWriter;
import Util.Xml.XMLEscape;

import java.io.IOException;

/**
 * Étape nommée d'un {@link DurationCounter}, avec sa durée en millisecondes.
 */
public class CounterStep
{
	private final String _stepName;
	private long _duration;

	/**
	 * @param stepName nom de l'étape
	 * @param duration durée en millisecondes
	 */
	public CounterStep(String stepName, long duration)
	{
		_stepName = stepName;
		_duration = duration;
	}

	/**
	 * Constructeur par copie.
	 *
	 * @param src l'étape copiée
	 */
	public CounterStep(CounterStep src)
	{
		this(src._stepName, src._duration);
	}

	public String getStepName()
	{
		return _stepName;
	}

	/**
	 * @return la durée en millisecondes
	 */
	public long getDuration()
	{
		return _duration;
	}

	/**
	 * @param duration la durée en millisecondes
	 */
	public void setDuration(long duration)
	{
		_duration = duration;
	}

	/**
	 * Écrit l'étape : {@code <counter-step name=".." duration=".."/>}.
	 *
	 * @param wr le flux
	 * @throws IOException en cas d'erreur d'écriture
	 */
	public void writeXML(IndentWriter wr) throws IOException
	{
		wr.write("<counter-step name=\"");
		// String.valueOf writes a null name as "null" rather than failing. The name is escaped for
		// use inside an attribute value.
		wr.write(XMLEscape.toXML(String.valueOf(_stepName), true));
		wr.write("\" duration=\"");
		// The duration is written as raw milliseconds.
		wr.write(String.valueOf(_duration));
		wr.write("\"/>");
	}

	@Override
	public String toString()
	{
		// This is shown in seconds, for example a duration of 1500 gives "name : 1.5 s".
		return _stepName + " : " + (_duration / 1000.0) + " s";
	}
}
