/*
 * Extends QCompilHelper with one parser per parsing mode and switches the inherited _parser
 * between them by mode code. A deprecated mode changes checkMissings: instead of the inherited
 * check, it tries to create each missing name through the manager's syntax verify helper,
 * recording the commands so they can be undone.
 */
package Petro.Util.Compiler;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;

import Petri12.QCompilHelper;
import Petri12.QCompilParser;

import Util.Exception.GrifException;
import Util.Logging.Loggeur;

import java.util.Set;

public class OCompilHelper extends QCompilHelper
{
    public static final int
            BLOCNAMEPARSING = 0, 
            EXPRPARSING = 1, 
            COMPONENTPARSING = 2, 
            CSTPARSING = 3, 
            FLOWPARSING = 4, 
            TABPROFILPARSING = 5, 
            LAWPARSING = 6,
            AFFECTATION_TR_PARSING = 8;
    
    /**
     * Each parser is built once per helper and reused whenever its mode is selected again, so any
     * state it keeps carries over between uses.
     */
    QCompilParser _exprParser =  new OExpressionCompilParser();
    QCompilParser _blocNameParser =  new OBlocNameCompilParser();
    QCompilParser _compNameParser =  new OComponentNameCompilParser();
    QCompilParser _cstParser =  new OConstantNameCompilParser();
    QCompilParser _flowParser =  new OLogFlowCompilParser();
    QCompilParser _tabProfilParser =  new OTabProfilCompilParser();
    QCompilParser _lawParser =  new OCompilParser();
    QCompilParser _affectationParser =  new QCompilParser();
    
    public OCompilHelper()
    {
        super();
    }    
    
    /**
     * A code matching none of the constants, such as 7, leaves the current parser in place.
     */
    public void setParsingType(int type)
    {
        if (type == EXPRPARSING)
        {
            _parser = _exprParser;
        }
        else if (type == BLOCNAMEPARSING)
        {
            _parser = _blocNameParser;
        }
        else if (type == COMPONENTPARSING)
        {
            _parser = _compNameParser;
        }
        else if (type == CSTPARSING)
        {
            _parser = _cstParser;
        }
        else if (type == FLOWPARSING)
        {
            _parser = _flowParser;
        }
        else if (type == TABPROFILPARSING)
        {
            _parser = _tabProfilParser;
        }  
        else if (type == LAWPARSING)
        {
            _parser = _lawParser;
        }  
        else if (type == AFFECTATION_TR_PARSING)
        {
            _parser = _affectationParser;
        }  
        
    }

    /**
     * Change model's behavior. Model will create missing var if necessary.
     * @param createMissings Must be true
     * @param undoCommands output =&gt; all created command to be printed
     */
    private boolean _createMissings = false;
    /**
     * Receives the commands made while creating missing names; it is the array undone when the
     * user interrupts.
     */
    private CmdArray _cmds = null;
    @Deprecated
    public void createMissings(final boolean createMissings, final CmdArray undoCommands)
    {
        _createMissings = createMissings;
        _cmds = undoCommands;
    }
    
    @Deprecated
    public Set<String> getMissings()
    {
        return _parser.getNewVarsToBeCreated();
    }

    /**
     * With creation off, the inherited check is used. With it on, each name from the parser is
     * passed to verifySyntax, with auto-create and user recovery both off and the default
     * expression target. It returns false at the first failure and true once every name is done,
     * including when there are none.
     */
    protected boolean checkMissings()
    {
        if (!_createMissings) return super.checkMissings();
        assert false;
        final Set<String> newVars = _parser.getNewVarsToBeCreated();
        final FormatLogsVerifyHelper createHelper = _mng.getSyntaxVerifyHelper();
        for (final String newVar : newVars)
        {
            try
            {
                createHelper.verifySyntax(
                    _mng, 
                    _cmds, 
                    false, //Create auto ? 
                    createHelper.getDefaultExpressionTarget(), 
                    false, //Recup Users ?
                    newVar);
            }
            catch (GrifException e)
            {
                Loggeur.log(Loggeur.SEVERE, newVar + " : " + e.getMessage());
                // On an exception, commands already recorded are left in _cmds and not undone.
                return false;
            }
            if (createHelper.getUserInterrupt())
            {
                // An interrupt undoes every command in _cmds, not just the ones for the current
                // name.
                _cmds.undo();
                return false;
            }
        }

        return true;
    }    
    
}
