package Bool.Computation;

import Bool.Computation.Cuts.BDDCAResultCutsBytes;
import Bool.Computation.Cuts.ZDisplayCutsBytesReader;

import Computation.Case.CATarget;
import Computation.EngineComputeHelper;

import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Reads the result file of the boolean engine with its cut sets ({@code <cuts type target
 * cutsxml><data>...</data><freq>...</freq></cuts>}, the cut sets and their frequencies encoded in
 * Base64 by {@link Bool.Computation.Cuts.ZDisplayCutsBytesWriter}). The values of the leaves read
 * before the cut sets are given to the case first: the cut sets take their probabilities and
 * frequencies from them.
 */
public class Aralia4XMLReaderCuts extends Aralia4XMLReader
{
	private final ZDisplayCutsBytesReader _cutsReader;

	private StringBuffer _data;
	private StringBuffer _freq;

	public Aralia4XMLReaderCuts(final BDDDefaultCaseAnalysis ca, final EngineComputeHelper helper)
	{
		super(ca, helper);
		_cutsReader = new ZDisplayCutsBytesReader(ca, helper);
	}

	@Override
	protected void startEntity(final String name, final Map attribMap) throws SAXException
	{
		if ("cuts".equals(name))
		{
			// The leaf values read so far go to the case before the cut sets, which take their
			// probabilities and frequencies from them.
			flushResults();
			// The text of an earlier cuts element is cleared so it cannot be paired with this one.
			_data = null;
			_freq = null;
			return;
		}
		super.startEntity(name, attribMap);
	}

	@Override
	protected void endEntity(final String name, final Map attribMap) throws SAXException
	{
		switch (name)
		{
			case "data":
				// The text of data and freq is kept until the closing cuts tag, which reads both
				// together.
				_data = attribMap == null ? null : (StringBuffer) attribMap.get(CHAR_KEY);
				break;
			case "freq":
				_freq = attribMap == null ? null : (StringBuffer) attribMap.get(CHAR_KEY);
				break;
			case "cuts":
				readCuts(attribMap);
				break;
			default:
				super.endEntity(name, attribMap);
				break;
		}
	}

	private void readCuts(final Map attribMap) throws SAXException
	{
		// A cuts element without data text is skipped without error.
		if (attribMap == null || _data == null)
			return;
		final Object typeName = attribMap.get("type");
		BDDComputeTypes type;
		try
		{
			// The type is read as a constant name first, then as an engine name; an unknown name
			// gives null and the cut sets are skipped.
			type = BDDComputeTypes.valueOf(String.valueOf(typeName));
		}
		catch (IllegalArgumentException e)
		{
			type = BDDComputeTypes.getAraliaComputeType(String.valueOf(typeName));
		}
		if (type == null)
			return;
		final CATarget tgt = getTarget((String) attribMap.get("target"));
		if (tgt == null)
			return;
		final BDDCAResultCutsBytes res = new BDDCAResultCutsBytes();
		res.setTarget(tgt);
		res.setComputeType(type);
		res.setCutsXML(Boolean.parseBoolean(String.valueOf(attribMap.get("cutsxml"))));
		try
		{
			_cutsReader.read(res, _data, _freq);
		}
		catch (IOException e)
		{
			Loggeur.log(e);
			// A read error is logged and then stops the whole parse.
			throw new SAXException(e);
		}
		_ca.addResult(res);
		// Cleared so the next cuts element starts with no text.
		_data = null;
		_freq = null;
	}
}
