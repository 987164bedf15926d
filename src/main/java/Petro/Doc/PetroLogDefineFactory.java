/*
 * Assembles the list of logical type definitions for this application on top of the inherited
 * simulation factory. getDefines takes the parent's list and appends definitions for blocs,
 * connectors, links, flows, contributors, costs and geographic zones, while four inherited
 * creators are overridden only to swap in a different table model. getBlocDefines and
 * getConnectDefines list the concrete component classes, each passed through createComponentEx,
 * which instantiates the class once to read its data type and returns a preconfigured
 * LogTypeDefineBuilder. Blocs then get attributes enabled, resources are additionally made
 * switchable, and connectors keep the builder settings as returned. Flow definitions use
 * _patternFlow for names, while every other definition set here uses the inherited
 * _patternParameter.
 */
package Petro.Doc;

import Cvt.Bloc.BlocLogDefineFactory;
import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLog;

import Flex.Doc.ULogConnectGeneric;
import Flex.Tables.UModelTableConnectorGeneric;

import Petri.Doc.SimulLogDefineFactory;

import Petri12.Tables.QModelTableCst;

import Petro.Doc.Blocs.OLogBlocGeneric;
import Petro.Doc.Blocs.OLogBlocPiquage;
import Petro.Doc.Blocs.OLogBlocProcessInput;
import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.Blocs.OLogBlocProcessProfiled;
import Petro.Doc.Blocs.OLogBlocProcessSource;
import Petro.Doc.Blocs.OLogBlocRampUp;
import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Doc.Blocs.OLogBlocRessourceGeneric;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OLogBlocRessourceTimer;
import Petro.Doc.Blocs.OLogBlocStat;
import Petro.Doc.Blocs.OLogBlocTank;
import Petro.Doc.Blocs.OLogBlocTorch;
import Petro.Doc.Blocs.OLogBlocUtilityInput;
import Petro.Doc.Blocs.OLogBlocUtilityOutput;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.Connector.OLogConnectSep;
import Petro.Doc.Connector.OLogConnectTorch;
import Petro.OAppl;
import Petro.Tables.OModelTableBloc;
import Petro.Tables.OModelTableBlocCCF;
import Petro.Tables.OModelTableBlocFlare;
import Petro.Tables.OModelTableBlocProcessInput;
import Petro.Tables.OModelTableBlocProcessOutput2;
import Petro.Tables.OModelTableBlocRampUp;
import Petro.Tables.OModelTableBlocSpare;
import Petro.Tables.OModelTableBlocStat;
import Petro.Tables.OModelTableBlocTank;
import Petro.Tables.OModelTableBlocTeam;
import Petro.Tables.OModelTableBlocTimer;
import Petro.Tables.OModelTableBlocUtilityInput;
import Petro.Tables.OModelTableBlocUtilityOutput;
import Petro.Tables.OModelTableConnectorFlare;
import Petro.Tables.OModelTableConnectorSep;
import Petro.Tables.OModelTableConnectorsAllSimple;
import Petro.Tables.OModelTableContrib;
import Petro.Tables.OModelTableFlow;
import Petro.Tables.OModelTableRotatingMachine2;
import Petro.Tables.OModelTableTab;
import Petro.Tables.OModelTableTabProfil;
import Petro.Tables.OModelTableVar;
import Petro.Tables.OModelTableZoneGeo;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PetroLogDefineFactory extends SimulLogDefineFactory implements BlocLogDefineFactory
{
	/**
	 * Name rule for flows only: an ASCII letter followed by any number of ASCII letters or digits,
	 * so "Gas2" fits the pattern while "Gas_2" contains a character outside it.
	 */
	private final Pattern _patternFlow = Pattern.compile("[A-Za-z][A-Za-z0-9]*");

	@Override
	public List<LogTypeDefine> getDefines()
	{
		// The added definitions follow the inherited ones in the returned list, in the fixed order
		// below.
		List<LogTypeDefine> re = super.getDefines();
		re.add(createLogBloc());
		re.add(createLogConnect());
		re.add(createLogLink());
		re.add(createFlows());
		re.add(createContribs());
		re.add(createCosts());
		re.add(createZoneGeo());
		return re;
	}

	@Override
	protected LogTypeDefine createLogCst()
	{
		// The copy constructor starts from the parent's finished definition, so only the table
		// model changes and every other setting is inherited; the next three overrides work the
		// same way.
		return new LogTypeDefineBuilder(super.createLogCst()).setTableModel(QModelTableCst.class).createLogTypeDefine();
	}

	@Override
	protected LogTypeDefine createVars()
	{
		return new LogTypeDefineBuilder(super.createVars()).setTableModel(OModelTableVar.class).createLogTypeDefine();
	}

	@Override
	protected LogTypeDefine createTabs()
	{
		return new LogTypeDefineBuilder(super.createTabs()).setTableModel(OModelTableTab.class).createLogTypeDefine();
	}

	@Override
	protected LogTypeDefine createTabsProfil()
	{
		return new LogTypeDefineBuilder(super.createTabsProfil()).setTableModel(OModelTableTabProfil.class).createLogTypeDefine();
	}

	protected LogTypeDefine createFlows()
	{
		// Flows are the only definition here with data type 89, short name "flow" and the stricter
		// _patternFlow; they are renumberable, renamable and collect statistics.
		return new LogTypeDefineBuilder().setDataType(89).setPropNameDefined(true)
				.setIsData(true).setIsSwitchable(true).setWithDataRenamer(false)
				.setTypeNameKey("MENU_NET_FLOW").setIsRenumberable(true).setIsRenamable(true)
				.setShortName("flow").setTableModel(OModelTableFlow.class)
				.setNamePattern(_patternFlow).setNamePatternDescKey("VERIFY_PATTERN_FLOW")
				.setWithStatistics(true).createLogTypeDefine();
	}

	protected LogTypeDefine createContribs()
	{
		// Contributors (data type 93) mirror flows but use the general parameter name pattern and
		// set no short name.
		return new LogTypeDefineBuilder().setDataType(93).setPropNameDefined(true)
				.setIsData(true).setIsSwitchable(true).setWithDataRenamer(false)
				.setIsRenumberable(true).setIsRenamable(true)
				.setTypeNameKey("MENU_NET_CONTRIBUTOR").setTableModel(OModelTableContrib.class)
				.setNamePattern(_patternParameter).setWithStatistics(true).createLogTypeDefine();
	}

	protected LogTypeDefine createCosts()
	{
		// Costs (data type 94) get no table model, statistics, renumber or rename settings here,
		// so those stay at the builder defaults.
		return new LogTypeDefineBuilder().setDataType(94).setPropNameDefined(true)
				.setIsData(true).setIsSwitchable(true).setWithDataRenamer(false)
				.setTypeNameKey("MENU_NET_COSTS").setNamePattern(_patternParameter)
				.createLogTypeDefine();
	}

	protected LogTypeDefine createZoneGeo()
	{
		// Geographic zones (data type 54) leave the data renamer setting at its default, unlike
		// flows, contributors and costs, which switch it off.
		return new LogTypeDefineBuilder().setDataType(54).setPropNameDefined(true)
				.setIsData(true).setIsSwitchable(true)
				.setTypeNameKey("MENU_NET_ZONEGEOS").setTableModel(OModelTableZoneGeo.class)
				.setNamePattern(_patternParameter).createLogTypeDefine();
	}

	protected LogTypeDefine createLogLink()
	{
		// The parent supplies the partly built link builder; only the name pattern is added before
		// building.
		return createLogLinkEx().setNamePattern(_patternParameter).createLogTypeDefine();
	}

	protected LogTypeDefine createLogBloc()
	{
		// This aggregate bloc definition is locked down: no renumbering, renaming, batch
		// modification or attributes. Individual bloc types from createBloc differ because they
		// are renumberable, renamable and have attributes.
		return createLogBlocEx()
				.setPropNameDefined(true)
				.setIsRenumberable(false)
				.setIsRenamable(false)
				.setWithBatchModifier(false)
				.setTableModel(OModelTableBloc.class)
				.setNamePattern(_patternParameter)
				.setWithAttribut(false)
				.createLogTypeDefine();
	}

	protected LogTypeDefine createLogConnect()
	{
		// Same restrictions as the aggregate bloc definition, but with the table model that covers
		// all simple connectors.
		return createLogConnectEx()
				.setPropNameDefined(true)
				.setIsRenumberable(false)
				.setIsRenamable(false)
				.setWithBatchModifier(false)
				.setTableModel(OModelTableConnectorsAllSimple.class)
				.setNamePattern(_patternParameter)
				.setWithAttribut(false)
				.createLogTypeDefine();
	}

	public List<LogTypeDefine> getBlocDefines()
	{
		List<LogTypeDefine> re = new ArrayList<LogTypeDefine>();
		// The finished rotating-machine definition is copied into a new builder only to add the
		// short name "equipment".
		re.add(new LogTypeDefineBuilder(createBloc(OLogRotatingMachine.class, "MENU_ARBO_ROTATINGMACHINE", OModelTableRotatingMachine2.class))
				.setShortName("equipment").createLogTypeDefine());
		re.add(createBloc(OLogBlocGeneric.class, "TOOL_BLOC_USER", OModelTableBloc.class));
		re.add(createBloc(OLogBlocRampUp.class, "TOOL_BLOC_RAMPUP", OModelTableBlocRampUp.class));
		re.add(createBloc(OLogBlocTank.class, "TOOL_BLOC_TANK", OModelTableBlocTank.class));
		re.add(createBloc(OLogBlocProcessInput.class, "TOOL_BLOC_PROCESS_INPUT", OModelTableBlocProcessInput.class));
		re.add(createBloc(OLogBlocProcessOutput.class, "TOOL_BLOC_PROCESS_OUTPUT", OModelTableBlocProcessOutput2.class));
		// A null table model is passed straight to setTableModel; source, profiled and piquage
		// blocs get no dedicated table.
		re.add(createBloc(OLogBlocProcessSource.class, "TOOL_SOURCE_PROCESS", null));
		re.add(createBloc(OLogBlocProcessProfiled.class, "TOOL_BLOC_PROFILED", null));
		re.add(createBloc(OLogBlocTorch.class, "TOOL_BLOC_TORCH", OModelTableBlocFlare.class));
		re.add(createBloc(OLogBlocPiquage.class, "TOOL_BLOC_PIQUAGE", null));
		re.add(createBloc(OLogBlocUtilityInput.class, "TOOL_BLOC_UTILITY_INPUT", OModelTableBlocUtilityInput.class));
		re.add(createBloc(OLogBlocUtilityOutput.class, "TOOL_BLOC_UTILITY_OUTPUT", OModelTableBlocUtilityOutput.class));
		// The remaining entries go through createRessource, so on top of the bloc settings they
		// are also switchable.
		re.add(createRessource(OLogBlocStat.class, "TOOL_BLOC_STAT", OModelTableBlocStat.class));
		re.add(createRessource(OLogBlocRessourceGeneric.class, "TOOL_BLOC_RESOURCE_USER", OModelTableBloc.class));
		re.add(createRessource(OLogBlocRessourceCCF.class, "MENU_NET_CCF", OModelTableBlocCCF.class));
		re.add(createRessource(OLogBlocRessourceSpare.class, "MENU_NET_SPARE", OModelTableBlocSpare.class));
		re.add(createRessource(OLogBlocRessourceTeam.class, "MENU_NET_TEAM", OModelTableBlocTeam.class));
		re.add(createRessource(OLogBlocRessourceTimer.class, "MENU_NET_BLOC_TIMER", OModelTableBlocTimer.class));
		return re;
	}

	public List<LogTypeDefine> getConnectDefines()
	{
		List<LogTypeDefine> re = new ArrayList<LogTypeDefine>();
		re.add(createConnect(OLogConnectConvDiv.class, "TOOL_CONNECTOR", null));
		re.add(createConnect(OLogConnectSep.class, "TOOL_CONNECTOR_SEP", OModelTableConnectorSep.class));
		re.add(createConnect(OLogConnectTorch.class, "TOOL_CONNECTOR_TORCH", OModelTableConnectorFlare.class));
		// The generic flexible connector is listed only when this application flag is set; it also
		// gets short name "equipmentflex" and attributes, which the other connectors lack.
		if (OAppl.OAPPL_CONNECTOR_GEN)
		{
			re.add(new LogTypeDefineBuilder(createConnect(ULogConnectGeneric.class, "MENU_ARBO_FLEX_COMP", UModelTableConnectorGeneric.class))
					.setShortName("equipmentflex").setWithAttribut(true).createLogTypeDefine());
		}
		return re;
	}

	protected LogTypeDefine createBloc(Class<? extends OComponent> cl, String typeNameKey, Class<? extends ModelTableLog> tableModel)
	{
		// Turns attributes on over the common component settings; a bloc definition is otherwise
		// identical to a connector definition built from the same arguments.
		return createComponentEx(cl, typeNameKey, tableModel).setWithAttribut(true).createLogTypeDefine();
	}

	protected LogTypeDefine createRessource(Class<? extends OComponent> cl, String typeNameKey, Class<? extends ModelTableLog> tableModel)
	{
		// Starts from the completed bloc definition, so a resource keeps the attribute flag and
		// adds switchability.
		return new LogTypeDefineBuilder(createBloc(cl, typeNameKey, tableModel)).setIsSwitchable(true).createLogTypeDefine();
	}

	protected LogTypeDefine createConnect(Class<? extends OComponent> cl, String typeNameKey, Class<? extends ModelTableLog> tableModel)
	{
		// Connectors keep exactly the settings from createComponentEx, with attributes left at the
		// builder default.
		return createComponentEx(cl, typeNameKey, tableModel).createLogTypeDefine();
	}

	private LogTypeDefineBuilder createComponentEx(Class<? extends OComponent> cl, String typeNameKey, Class<? extends ModelTableLog> tableModel)
	{
		try
		{
			// The class is instantiated through its no-argument constructor only to ask the
			// instance for its data type; the log class recorded next is that instance's runtime
			// class, i.e. cl itself.
			OComponent res = cl.newInstance();
			return new LogTypeDefineBuilder().setDataType(res.getDataType()).setPropNameDefined(true)
					.setLogClass(((Logical) res).getClass()).setTypeNameKey(typeNameKey).setTableModel(tableModel)
					.setIsRenumberable(true).setIsRenamable(true).setNamePattern(_patternParameter);
		}
		catch (Exception ex)
		{
			// Any failure, such as a class that cannot be instantiated, is logged and null is
			// returned in place of a builder.
			Loggeur.log(ex);
			return null;
		}
	}

}
