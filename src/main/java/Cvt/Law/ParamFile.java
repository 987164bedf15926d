/*
 * Holds the path of a data file together with cached preprocessing results: the engine text, the
 * discontinuities and the preprocessing time. When the cached engine text is present and
 * non-empty, writeForEngine writes it; otherwise it writes the quoted path. isPreprocObsolete
 * compares the file's modification time with the stored preprocessing time. isCorrect checks that
 * the file exists. The XML form carries the path and whichever cached values are set. Equality
 * looks only at class, id, manager and path.
 */
package Cvt.Law;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.DigitsFormater;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLEscape;

import java.io.File;
import java.io.IOException;

/**
 * Paramètre de loi qui désigne un fichier de données (loi empirique, profil ...). Le fichier peut
 * être prétraité pour le moteur : le texte obtenu, les discontinuités trouvées et la date du
 * prétraitement sont gardés avec le chemin.
 */
public class ParamFile extends Param {

    /**
     * Never null, because setFilePath maps null to "", so the isEmpty checks and equals/hashCode
     * need no null guard.
     */
    private String _filePath = "";
    /** texte du fichier prétraité pour le moteur, null s'il ne l'a pas été */
    private String _engineString = null;
    /** discontinuités relevées au prétraitement */
    private String _discontinuities = null;
    /** date du dernier prétraitement (ms), 0 s'il n'y en a pas eu */
    private long _lastPreprocTime = 0;

    public ParamFile(int id, LawManager mng) {
        super(id, mng);
    }

    public String getFilePath() {
        return _filePath;
    }

    public void setFilePath(String filePath) {
        _filePath = filePath == null ? "" : filePath;
    }

    public String getEngineString() {
        return _engineString;
    }

    public void setEngineString(String engineString) {
        _engineString = engineString;
    }

    public String getDiscontinuities() {
        return _discontinuities;
    }

    public void setDiscontinuities(String discontinuities) {
        _discontinuities = discontinuities;
    }

    public long getLastPreprocTime() {
        return _lastPreprocTime;
    }

    public void setLastPreprocTime(long lastPreprocTime) {
        _lastPreprocTime = lastPreprocTime;
    }

    /** @return true si le fichier a changé depuis son dernier prétraitement */
    public boolean isPreprocObsolete() {
        File f = new File(_filePath);
        // True when there was no preprocessing, the file is missing, or it changed later; for
        // example, preprocessing at 1000 ms and lastModified 1500 ms gives true.
        return _engineString == null || !f.exists() || f.lastModified() > _lastPreprocTime;
    }

    @Override
    public double getDoubleValue(EvaluateHelper evaluator) {
        return Double.NaN;
    }

    @Override
    public boolean writeForEngine(Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine)
            throws IOException {
        // A cached empty string counts as absent and falls through to the path, so "" never
        // reaches the engine as the file content.
        if (_engineString != null && !_engineString.isEmpty()) {
            sb.append(_engineString);
            return true;
        }
        if (_filePath.isEmpty())
            return false;
        // The path is written raw between double quotes, with no escaping of its characters.
        sb.append("\"");
        sb.append(_filePath);
        sb.append("\"");
        return true;
    }

    @Override
    public void writeBaseValueForLawPanel(Appendable sb, DigitsFormater formater) throws IOException {
        sb.append(_filePath);
    }

    @Override
    public String toString() {
        return _filePath;
    }

    @Override
    public boolean isCorrect(Logical log, GRIFMessages mess, String localisation, OptionsToolsInterface opts) {
        // Adds one error, prefixed by the Logical's export and the localisation when given, for an
        // empty path or a nonexistent file; mess must then be non-null.
        if (_filePath.isEmpty() || !new File(_filePath).exists()) {
            StringBuilder err = new StringBuilder();
            if (log != null) {
                err.append(log.getExport());
                err.append(" -> ");
            }
            if (localisation != null && !localisation.isEmpty()) {
                err.append(localisation);
                err.append(":");
            }
            err.append(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", _filePath));
            mess.addError(err.toString());
            return false;
        }
        return true;
    }

    @Override
    public ParamFile clone() {
        ParamFile clone = new ParamFile(_id, _mng);
        clone._filePath = _filePath;
        clone._engineString = _engineString;
        clone._discontinuities = _discontinuities;
        clone._lastPreprocTime = _lastPreprocTime;
        return clone;
    }

    @Override
    protected String getXMLType() {
        return XML_TYPE_FILE;
    }

    @Override
    protected void writeAttributXML(IndentWriter out) throws IOException {
        out.write(" path=\"");
        out.write(XMLEscape.toXML(_filePath));
        out.write("\"");
        // Each optional attribute is written only when set, so a parameter that was never
        // preprocessed writes just path; a preproc time of 0 means none.
        if (_engineString != null) {
            out.write(" engine=\"");
            out.write(XMLEscape.toXML(_engineString, true));
            out.write("\"");
        }
        if (_discontinuities != null) {
            out.write(" disc=\"");
            out.write(XMLEscape.toXML(_discontinuities, true));
            out.write("\"");
        }
        if (_lastPreprocTime != 0) {
            out.write(" preproc=\"");
            out.write(String.valueOf(_lastPreprocTime));
            out.write("\"");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        // The cast holds because super.equals already required the same class; parameters that
        // differ only in engine text, discontinuities or preprocessing time compare equal.
        return ((ParamFile) obj)._filePath.equals(_filePath);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + _filePath.hashCode();
    }
}
