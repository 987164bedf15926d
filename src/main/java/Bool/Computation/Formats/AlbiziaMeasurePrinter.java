package Bool.Computation.Formats;

import Util.Xml.XMLEscape;

import com.total.albizia.Resources;
import com.total.albizia.api.AlbiResultHandler;
import com.total.albizia.api.AlbiWriter;

import java.io.IOException;

/**
 * Writes in the result file of the boolean engine a series of values played by the engine
 * ({@code AlbiBDD.playMeasure}): the element of the series ({@code <measure type target played>} or
 * {@code <factor type system event>}) holding one point by time,
 * {@code <pt t v [mean] [sum] [std]>}, with the quantiles of the samples when the uncertainties
 * are propagated ({@code <quantiles number><q num v/>...</quantiles></pt>}). The values are
 * printed by {@link BDDResultPrinter}; each point is written (no hiding of equal values).
 */
public class AlbiziaMeasurePrinter extends BDDResultPrinter
{
	/** Name of the element of the series being written. */
	private String _element;
	/** Its attributes, already escaped, with their leading space. */
	private String _attributes;

	/**
	 * @param writer the result file
	 */
	public AlbiziaMeasurePrinter(final AlbiWriter writer)
	{
		super(writer, false, -1, -1);
	}

	/**
	 * Sets the element of the next series played: a measure of a target.
	 *
	 * @param type the name of the kind of result (a name of BDDComputeTypes)
	 * @param target the name of the target
	 */
	public void setMeasure(final String type, final String target)
	{
		_element = "measure";
		// Each attribute string starts with a space so it can follow the element name directly.
		// setMeasure or setFactor must be called before the series is played, because startElement
		// writes _element and _attributes.
		_attributes = " type=\"" + XMLEscape.toXML(type) + "\" target=\"" + XMLEscape.toXML(target) + "\" played=\"true\"";
	}

	/**
	 * Sets the element of the next series played: an importance factor of an event for a system.
	 *
	 * @param type the name of the factor (a name of BDDComputeTypes)
	 * @param system the name of the system
	 * @param event the name of the event
	 */
	public void setFactor(final String type, final String system, final String event)
	{
		_element = "factor";
		_attributes = " type=\"" + XMLEscape.toXML(type) + "\" system=\"" + XMLEscape.toXML(system) + "\" event=\""
				+ XMLEscape.toXML(event) + "\"";
	}

	@Override
	public void startElement(final String balise, final Object userdata) throws IOException
	{
		if (AlbiResultHandler.ELEMENT_MEASURE.equals(balise))
		{
			// The values of the previous series are cleared before the new element opens.
			reinitializeValues();
			_writer.append(" <").append(_element).append(_attributes).append(">").append(Resources.CR);
		}
		else if (AlbiResultHandler.ELEMENT_TIME.equals(balise))
		{
			_currentTime = ((Number) userdata).doubleValue();
			// The point is opened without closing its tag. Resetting the flag here makes the point
			// close with "/>" unless the flag becomes true before the time ends, in which case it
			// closes with "</pt>".
			_fullTimeClosing = false;
			_intermediateStringBuilder.append("  <pt t='").append(String.valueOf(_currentTime)).append("'");
		}
	}

	@Override
	public void endElement(final String balise, final Object userdata) throws IOException
	{
		if (AlbiResultHandler.ELEMENT_TIME.equals(balise))
			_intermediateStringBuilder.append(_fullTimeClosing ? "  </pt>" : "/>").append(Resources.CR);
		super.endElement(balise, userdata);
		// The series element is closed only after the superclass's end handling, so anything
		// written for the end of the measure stays inside the element.
		if (AlbiResultHandler.ELEMENT_MEASURE.equals(balise))
			_writer.append(" </").append(_element).append(">").append(Resources.CR);
	}
}
