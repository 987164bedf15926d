/*
 * Compiles the text of a FormatLogicals into executable code plus the list of logicals it uses,
 * with one QCompilParser reused for every call. The caller first calls init(mng, parent) to set
 * the data manager and owning logical and setTarget to choose the grammar target. It may also call
 * init(collection) to collect the state names that compiled code assigns. action then handles each
 * FormatLogicals in turn. For expression and condition targets a plain numeric constant is
 * compiled directly. Other text goes through the shared parser: syntax errors are printed to
 * standard error, and code that would need new variables is rejected.
 */
package Petri12;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsRecupData;
import Cvt.Logical.Logical;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

//##########################################################
/**
 * Compilation d'une formatLogicals
 */
public class QCompilHelper implements FormatLogsCompileHelper, FormatLogsRecupData {

	/**
	 * Le manager de données 
	 */
	protected DataManager _mng = null;
	
	/**
	 * La donnée sur laquelle s'exécute la compilation 
	 */
	protected Logical _log = null;
	
	/**
	 * Le type de compilation 
	 */
	protected int _type = -1;	
	
	/**
	 * Parser utilisé 
	 */
	protected QCompilParser _parser = new QCompilParser();
	
	/**
	 * Collector for assigned state names; it stays null unless init(Collection) is called, and
	 * action appends to it on every call without clearing it.
	 */
	private Collection _varAffected = null;
	//---------------------------------------------------------------------
	@Override
	public void init(Collection varAffected){
		_varAffected = varAffected;
	}
	//=====================================================================
	//	Methode definie dans la classe FormatLogsCompileHelper 
	//=====================================================================
	//---------------------------------------------------------------------
	/**
	 * Déclenche l'action de compilation sur FormatLogicals
	 * @param logsFormat la formatLogicals implicite
	 * @return vrai si la compilation s'est bien passée. Dans le cas d'echec
	 * un message détaillé est mis dans la sortie d'erreur standard.
	 */
	@Override
	public boolean action(FormatLogicals logsFormat){
		
		// The parent is set before any other check, so even empty or already compiled formats
		// point at the logical given to init.
		logsFormat.setParent(_log);
		List uses = logsFormat.getLogicals();
		
		// A non-null logicals list means the format is already compiled, and the method returns
		// true without parsing.
		if (uses == null) {
			String code = logsFormat.getText();
			if (code.length() > 0){
			
				// La formatLogicals est une constante numerique
				if ((_type == QCompilParser.TARGET_EXPRESSION) || (_type == QCompilParser.TARGET_CONDITION)){
					try {
						// Used only as a test: text such as "3.5" parses and is compiled with an
						// empty logicals list, while "x+1" throws and falls through to the parser.
						Double.valueOf(Double.parseDouble(code));
						logsFormat.compile(code, new ArrayList());
						return true;
					} catch (NumberFormatException e) {
					}
				}
		
				// Activation du parseur
				StringReader reader = new StringReader(code);
				// The parser instance is shared between calls, so restart must reset it with the
				// new reader, target and manager before run.
				_parser.restart(reader, _type, _mng);
				_parser.run();
		
				if (_parser.withError()) {
					StringWriter writer = new StringWriter(128);
					try {
						writer.write("Error to compil LogicalsFormat :" + code + "\n");
						_parser.printError(writer);
						writer.close();
						System.err.print(writer.toString());
					} catch (IOException e) {
						e.printStackTrace();
					}
					return false;
				}
				
				// Runs only after a clean parse; a non-empty set of variables to be created makes
				// compilation fail without printing a message.
				if (!checkMissings()) {
					return false;
				}
		
				Set affectations = _parser.getStates();
				if ((_varAffected != null) && (affectations != null) && (!affectations.isEmpty())){
					_varAffected.addAll(affectations);
				}
			
				// Copies the parser's list, so the format keeps its own list after the parser is
				// restarted for the next text.
				List logs = new ArrayList(_parser.getLogicals());
				logsFormat.compile(_parser.getCode(), logs);
		
			}
		}
			
		return true;
	}

	protected boolean checkMissings() {
		Set newVars = _parser.getNewVarsToBeCreated();
		assert newVars.size() == 0;
		return newVars.size() == 0;
	}
	
	//---------------------------------------------------------------------
	/**
	 * Initialise le type de compilation 
	 * @param type
	 */
	@Override
	public void setTarget(int type){
		// Maps the interface's target numbers 1 to 7 onto parser targets; any other value trips
		// the assertion when assertions are enabled and otherwise sets the target to -1.
		switch (type){
			case 1:
				_type = QCompilParser.TARGET_EXPRESSION;
			break;
			case 2:
				_type = QCompilParser.TARGET_CONDITION;
			break;
			case 3:
				_type = 260;
			break;
			case 4:
				_type = QCompilParser.TARGET_PARALLEL_AFFECT;
			break;
			case 5:
				_type = QCompilParser.TARGET_LAW_PARAM;
			break;

			case 6:
				_type = 264;
			break;
			case 7:
				_type = QCompilParser.TARGET_SEQUENTIAL;
			break;
			
			default:
				assert false;
				_type = -1;
			break;
		}
	}
	
	//=====================================================================
	//  Methode specifiée dans FormatLogs
	//=====================================================================
	//--------------------------------------------------------------------- 
	@Override
	public void init(DataManager mng, Logical parent){
		// Must run before action, which sets this logical as the parent and passes the manager to
		// the parser.
		_mng = mng;
		_log = parent;
	}
	//---------------------------------------------------------------------
	@Override
	public int getExpressionTarget(){ return 1; }
	//---------------------------------------------------------------------
}
///////////////////////////////////////////////////////////////////////////
