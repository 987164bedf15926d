/*
 * Converts a Law to and from profile text of the form "[managerId]" followed by the law's engine
 * text, for both Properties and XML profiles. Writing takes the manager from the law itself.
 * Reading looks the manager up in LawManager's static registry by the bracketed id and lets it
 * parse the rest, so that manager must already have been added there.
 */
package Cvt.Law;

import Cvt.Import.XMLVersionHandler;
import Cvt.Option.Profilers.OptionToolsProfilerAbstract;

import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.Properties;

public class LawProfiler extends OptionToolsProfilerAbstract {
    @Override
    public Object readProfile(Properties prop, String key)  {
        String str = prop.getProperty(key);
        try {
            // Parse errors are logged and turned into null here, whereas the XML path below lets
            // the LawException propagate.
            return readLaw(str);
        }
        catch(LawException e) {
            Loggeur.log(e);
            return null;
        }
    }

    @Override
    public void writeProfile(Properties prop, String key, Object object) {
        Law law = (Law)object;
        prop.setProperty(key, writeLaw(law));
    }

    @Override
    public Object readProfileXML(String str,XMLVersionHandler helper)
            throws Exception {
        return readLaw(str);
    }


    @Override
    public String writeProfileXML(Object object) {
        Law law = (Law)object;
        return writeLaw(law);
    }

    private String writeLaw(Law law) {
        LawManager mng = law.getManager();
        assert mng != null;
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(mng.getID());
        sb.append("]");
        try {
            // With a null evaluator, evaluate false and a null engine, expressions stay unresolved
            // and any factor modifier is written as its formatted text.
            mng.writeForEngine(law, sb, null, false, null, " ", "");
        } catch (IOException e) {
            Loggeur.log(e);
            return null;
        }
        return sb.toString();
    }

    private Law readLaw(String text) throws LawException {
        if (text == null) {
            return null;
        }
        int beg = text.indexOf('[');
        int end = text.indexOf(']');
        // Requires a non-empty id between the brackets: "[]normal" gives beg 0 and end 1, so beg+1
        // >= end and null is returned.
        if (beg == -1 || end == -1 || beg+1 >= end) {
            return null;
        }

        LawManager mng = LawManager.getManager(text.substring(beg+1, end));
        if (mng == null) {
            return null;
        }
        // For "[ID]normal 0 1", the text " normal 0 1" is parsed; the leading space is skipped by
        // the tokenizer.
        return mng.parseLaw(text.substring(end+1));
    }
}
