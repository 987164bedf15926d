/*
 * Compiles the text of a FormatLogicals that has no logicals yet, using a lazily created
 * ExpressionParser, then attaches the format to the Logical given to init. init must run before
 * action, because action passes the stored DataManager to the parser and sets the stored Logical
 * as the parent.
 */
package Bool.Parsing;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.Logical;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ParamCompiler implements FormatLogsCompileHelper
{
    protected DataManager _mng = null;
    protected Document _doc = null;
    protected Logical _log = null;
    /**
     * Handed to the parser on each action; setTarget replaces it.
     */
    protected int _target = 347;

    protected ExpressionParser _parser = null;
    /**
     * Creates the parser on first use and returns the same instance on later calls.
     */
    protected ExpressionParser getExpressionParser()
    {
        if (this._parser == null)
            this._parser = new ExpressionParser();
        return this._parser;
    }


    @Override
    public void init(DataManager mng, Logical log)
    {
        this._mng = mng;
        this._log = log;
    }

    @Override
    public int getExpressionTarget()
    {
        return 347;
    }

    @Override
    public void setTarget(int target)
    {
        this._target = target;
    }


    @Override
    public boolean action(FormatLogicals logsFormat)
    {
        List uses = logsFormat.getLogicals();
        // Only a format without logicals and with non-empty text is parsed; in every case the
        // format still gets its parent set and action returns true.
        if (uses == null) {
            String code = logsFormat.getText();
            if (code.length() > 0) {
                StringReader reader = new StringReader(code);
                ExpressionParser parser = this._parser = this.getExpressionParser();

                // Each run starts by resetting the parser with the text, the current target and
                // the data manager.
                parser.restart(reader, this._target, this._mng);
                parser.run();
                // A parse error is written into a local writer and reported; the text is then not
                // compiled.
                if (parser.withError()) {
                    StringWriter writer = new StringWriter(128);
                    try {
                        writer.write("Error to compil LogicalsFormat\n");
                        parser.printError(writer);
                        writer.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.err.print(writer.toString());
                }


                Set<String> newVars = parser.getNewVarsToBeCreated(); // should be 0
                assert(newVars.size() == 0);

                // The parser's logicals are copied into a new list, and compile is called only
                // when parsing had no error, so a failed parse leaves the format uncompiled.
                List logs = new ArrayList<>(parser.getLogicals());
                if (!parser.withError())
                    logsFormat.compile(parser.getCode(), logs);
            }
        }
        logsFormat.setParent(this._log);
        return true;
    }

}
