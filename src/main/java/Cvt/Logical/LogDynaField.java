package Cvt.Logical;

import Computation.Case.CaseAnalysis;

import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Script.ScriptContext;
import Cvt.Script.ScriptItem;
import Cvt.Script.ScriptItemResult;
import Cvt.Script.ScriptParser;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logical d'un champ dynamique : un texte posé sur une page dont les éléments de script
 * ("$data.Type.name(x).prop", "$result.bank(..).target(..)...", "$data.Type.list.mode(..)") sont
 * remplacés, à l'affichage, par la valeur qu'ils désignent. Le texte saisi (le code) est sa
 * description ("Desc").
 */
public class LogDynaField extends LogicalUtil {

    public static final String ID_XML = "dynafield";
    public static final String BASE_NAME = "DynaField";

    /**
     * The parser replaces each script item with "$n$", where n is its index in _items.
     * getDescription swaps these markers back for values.
     */
    private static final Pattern ITEM_PATTERN = Pattern.compile("\\$(\\d+)\\$");

    /** éléments de script du code, compilés pour le code courant */
    private transient List<ScriptItem> _items = null;
    /** code compilé (éléments remplacés par $n$) */
    private transient String _compiledCode = null;
    /** code à partir duquel les éléments ont été compilés */
    private transient String _compiledFrom = null;

    public LogDynaField() {
        super();
    }

    @Override
    public int getDataType() {
        return 103;
    }

    @Override
    public String getBaseName() {
        return BASE_NAME;
    }

    @Override
    public Logical clone() {
        LogDynaField clone = new LogDynaField();
        clone.copy(this);
        return clone;
    }

    /** @return le code saisi, avec ses éléments de script */
    public String getCodeArea() {
        Object code = getProperty(PROP_DESC);
        return code == null ? "" : code.toString();
    }

    /** Compile le code en éléments de script si le code a changé depuis la dernière fois */
    private synchronized void compile() {
        String code = getCodeArea();
        // Recompiles only when the code text changed or setProperty cleared _items. Otherwise the
        // cached items are reused.
        if (_items != null && code.equals(_compiledFrom))
            return;
        _items = new ArrayList<>();
        // Without a document or manager, the raw code is displayed unchanged with no items.
        // _compiledFrom stays null, so the next call compiles again.
        if (getDoc() == null || getDoc().getLogicalManager() == null) {
            _compiledCode = code;
            _compiledFrom = null;
            return;
        } else {
            _compiledCode = ScriptParser.parseScriptV2RegExp(code, getDoc().getLogicalManager(), _items);
        }
        _compiledFrom = code;
    }

    /** @return les éléments de script du code */
    public List<ScriptItem> getScriptItems() {
        compile();
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList<>(_items);
    }

    /**
     * Texte affiché : le code dont chaque élément de script est remplacé par sa valeur
     * @param context contexte d'évaluation (document, page)
     */
    public String getDescription(ScriptContext context) {
        compile();
        if (_items.isEmpty())
            return _compiledCode;
        Matcher m = ITEM_PATTERN.matcher(_compiledCode);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int idx = Integer.parseInt(m.group(1));
            String value;
            // A marker with no matching item is kept as written.
            if (idx < _items.size()) {
                String res = _items.get(idx).getResult(context);
                value = res == null ? ScriptItem.NOTFOUND : res;
            } else {
                value = m.group();
            }
            // quoteReplacement stops a "$" or "\" in a value from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** @return true si le champ affiche un résultat de ce cas de calcul */
    public boolean use(CaseAnalysis ca) {
        if (ca == null)
            return false;
        compile();
        for (ScriptItem item : _items) {
            // The case is matched by identity, not by equality.
            if (item instanceof ScriptItemResult && ((ScriptItemResult) item).getCa() == ca)
                return true;
        }
        return false;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        if (getDoc() == null)
            return;
        compile();
        for (ScriptItem item : _items)
            item.compilFormat(lfc);
    }

    @Override
    public Object setProperty(String key, Object value) {
        Object old = super.setProperty(key, value);
        // Dropping the items forces compile() to rebuild them on the next read.
        if (PROP_DESC.equals(key))
            _items = null;
        return old;
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<" + ID_XML);
        writeAttributXML(out);
        out.write("/>");
    }
}
