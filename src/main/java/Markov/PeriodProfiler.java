package Markov;

import Cvt.Import.XMLVersionHandler;
import Cvt.Option.Profilers.OptionToolsProfilerAbstract;

import Markov.Doc.MPeriod;

import Util.Logging.Loggeur;
import Util.Xml.XMLEscape;

import java.util.Properties;

/**
 * Profiler of the period option of the Markov computations ({@link MPeriod}): the period is written
 * as its text, one phase per line "id;model;duration;next;chain" (lines separated by '|' in the
 * settings file).
 */
public class PeriodProfiler extends OptionToolsProfilerAbstract {

	public PeriodProfiler() {
	}

	@Override
	public Object readProfile(Properties prop, String key) {
		String txt = prop.getProperty(key);
		// A missing key gives null, so the default period is kept.
		if (txt == null)
			return null;
		try {
			return MPeriod.fromText(txt);
		} catch (IllegalArgumentException e) {
			// a wrong value is ignored, the default period is kept
			Loggeur.log(Loggeur.WARNING, "Bad Markov period " + key + "=" + txt);
			return null;
		}
	}

	@Override
	public void writeProfile(Properties prop, String key, Object object) {
		if (object == null) {
			// With no period the key is removed rather than written empty, so reading it back
			// gives null.
			prop.remove(key);
			return;
		}
		prop.setProperty(key, ((MPeriod) object).toString());
	}

	@Override
	public Object readProfileXML(String str, XMLVersionHandler helper) throws Exception {
		// Unlike readProfile, a bad text is not caught here and the exception goes to the caller.
		return MPeriod.fromText(str);
	}

	@Override
	public String writeProfileXML(Object object) {
		if (object == null)
			return "";
		return XMLEscape.toXML(((MPeriod) object).toString());
	}
}
