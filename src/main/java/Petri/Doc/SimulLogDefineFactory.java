/*
 * Extends the base list of logical type definitions with four simulation entries: variables,
 * tables, table profiles and scenarios, each built with LogTypeDefineBuilder. Names of these
 * types, and of the constants and attributes overridden here, must match the parameter pattern
 * from MocaEngineManager. Constants also get statistics.
 */
package Petri.Doc;

import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;
import Cvt.Logical.LogTypeDefineFactory;

import Moca.Computation.MocaEngineManager;

import Petri12.SimulLog.UI.ModelTableLogSimulTestCase;

import java.util.List;
import java.util.regex.Pattern;

public class SimulLogDefineFactory extends LogTypeDefineFactory {
	
	/**
	 * Each pattern is created once per factory instance and shared by all the definitions it
	 * builds.
	 */
	protected final Pattern _patternParameter = MocaEngineManager.createParameterPattern();
	protected final Pattern _patternNode= MocaEngineManager.createNodeIdentifierPattern();

	@Override
	public List<LogTypeDefine> getDefines() {
		// The extra definitions are appended to the list returned by the superclass, in this
		// order, so that list must accept additions.
		List<LogTypeDefine> defines = super.getDefines();
		//Variable
		defines.add(createVars());
		//Table
		defines.add(createTabs());
		//Profil sur tables
		defines.add(createTabsProfil());
		//Scenario
		defines.add(createLogSimulTestCase());
		return defines;
	}
	
	protected LogTypeDefine createLogCst() {
		// Starts from the base constant definition and overrides only statistics and the name
		// pattern.
		return new LogTypeDefineBuilder(super.createLogCst())
				.setWithStatistics(true)
				.setNamePattern(_patternParameter)
				.createLogTypeDefine();
				
	}
	
	@Override
	protected  LogTypeDefine createLogAttribut()
	{
		// Keeps the base attribute settings apart from the name pattern.
		return new LogTypeDefineBuilder(super.createLogAttribut())
				.setNamePattern(_patternParameter)
				.createLogTypeDefine();
	}

	protected LogTypeDefine createVars()
	{
		// Variables must be named by the user (no automatic names), can be renamed, and carry
		// attributes and a batch modifier.
		return new LogTypeDefineBuilder()
				.setDataType(100)
				.setPropNameDefined(true)
				.setNamePattern(_patternParameter)
				.setIsAutonameAllowed(false)
				.setIsRenamable(true)
				.setWithStatistics(true)
				.setIsCleanable(true)
				.setTypeNameKey("GLOBAL_VARIABLES")
				.setShortName("variable")
				.setIsData(true)
				.setIsSwitchable(true)
				.setWithBatchModifier(true)
				.setWithAttribut(true)
				.createLogTypeDefine();
	}
	
	protected LogTypeDefine createTabs()
	{
		// Tables differ from variables by being renumberable and having no attribute flag.
		return new LogTypeDefineBuilder()
				.setDataType(105)
				.setPropNameDefined(true)
				.setNamePattern(_patternParameter)
				.setIsAutonameAllowed(false)
				.setIsRenumberable(true)
				.setIsRenamable(true)
				.setWithStatistics(true)
				.setIsCleanable(true)
				.setTypeNameKey("GLOBAL_TABS")
				.setShortName("table")
				.setIsData(true)
				.setIsSwitchable(true)
				.setWithBatchModifier(true)
				.createLogTypeDefine();
	}
	
	protected LogTypeDefine createTabsProfil()
	{
		// Same flags as tables; only the data type, name key and short name differ.
		return new LogTypeDefineBuilder()
				.setDataType(107)
				.setPropNameDefined(true)
				.setNamePattern(_patternParameter)
				.setIsAutonameAllowed(false)
				.setIsRenumberable(true)
				.setIsRenamable(true)
				.setWithStatistics(true)
				.setIsCleanable(true)
				.setTypeNameKey("GLOBAL_TABS_PROFIL")
				.setShortName("profile")
				.setIsData(true)
				.setIsSwitchable(true)
				.setWithBatchModifier(true)
				.createLogTypeDefine();
	}

	protected LogTypeDefine createLogSimulTestCase() {
		// Scenarios set fewer flags than the other data types and supply their own table model
		// class.
		return new LogTypeDefineBuilder()
				.setDataType(32)
				.setPropNameDefined(true)
				.setIsData(true)
				.setIsSwitchable(true)
				.setTypeNameKey("GLOBAL_SCENARIOS")
				.setTableModel(ModelTableLogSimulTestCase.class)
                .setNamePattern(_patternParameter)
                .createLogTypeDefine();
	}

}
