/*
 * Builds the tool palettes and toolbars of the process and utility editing modes. defineTool turns
 * an identifier into a new ToolGraph. fillModesWithDefaultTools registers the shared tools into a
 * ToolsMode, each with two resource keys, a null argument and an icon. fillModesProcess and
 * fillModesUtility each call it first and then register their own tools. Only after that do they
 * lay out the toolbar, using addUserEquipments, single or grouped identifiers, and
 * addUserDrawings, in that order.
 */
package Petro;

import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Bloc.ConnectorIcon;
import Cvt.DefaultToolCreator;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Res.Icon.InputIcon;
import Cvt.Res.Icon.OutputIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.Icon.ToolLinkIcon;
import Cvt.ToolsMode.ToolsMode;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.Blocs.OToolBlocGeneric;
import Petro.Doc.Blocs.OToolBlocPiquage;
import Petro.Doc.Blocs.OToolBlocProcessInput;
import Petro.Doc.Blocs.OToolBlocProcessOutput;
import Petro.Doc.Blocs.OToolBlocProcessProfiled;
import Petro.Doc.Blocs.OToolBlocProcessSource;
import Petro.Doc.Blocs.OToolBlocRampUp;
import Petro.Doc.Blocs.OToolBlocRessourceCCF;
import Petro.Doc.Blocs.OToolBlocRessourceGeneric;
import Petro.Doc.Blocs.OToolBlocRessourceSpare;
import Petro.Doc.Blocs.OToolBlocRessourceTeam;
import Petro.Doc.Blocs.OToolBlocRessourceTimer;
import Petro.Doc.Blocs.OToolBlocStat;
import Petro.Doc.Blocs.OToolBlocTank;
import Petro.Doc.Blocs.OToolBlocTorch;
import Petro.Doc.Blocs.OToolBlocUtilityInput;
import Petro.Doc.Blocs.OToolBlocUtilityOutput;
import Petro.Doc.Blocs.OToolRotatingMachine;
import Petro.Doc.Connector.OToolConnectConvDiv;
import Petro.Doc.Connector.OToolConnectSep;
import Petro.Doc.Connector.OToolConnectTorch;
import Petro.Doc.OBlocToolGroup;
import Petro.Doc.OToolBloc;
import Petro.Doc.OToolLink;
import Petro.Doc.OToolTagInput;
import Petro.Doc.OToolTagOutput;

/**
 * Palettes d'outils des modes d'édition de Petro : le mode process (réseau de production) et le
 * mode utility (réseau des utilités). Les outils communs aux deux modes sont ajoutés par
 * {@link #fillModesWithDefaultTools(ToolsMode)} ; chaque mode ajoute ses entrées, ses sorties et
 * ses outils propres, puis organise sa barre d'outils.
 */
public class OApplToolsModeCreator
{
	/**
	 * Each identifier is both a key matched by defineTool and a name placed on the toolbars. They
	 * must differ from one another and from every EngineType name, because defineTool tests the
	 * engine-type names before these keys.
	 */
	public static final String TOOL_ID_SERIAL_LINK = "SerialLink";
	public static final String TOOL_ID_BLOC_GEN = "BlocGen";
	public static final String TOOL_ID_PROCESS_INPUT = "BlocProcessInput";
	public static final String TOOL_ID_PROCESS_OUTPUT = "BlocProcessOutput";
	public static final String TOOL_ID_PROCESS_SOURCE = "BlocProcessSource";
	public static final String TOOL_ID_PROCESS_PROFILED = "BlocProcessProfiled";
	public static final String TOOL_ID_PIQUAGE = "BlocPiquage";
	public static final String TOOL_ID_RAMPUP = "BlocRampUp";
	public static final String TOOL_ID_TANK = "BlocTank";
	public static final String TOOL_ID_TORCH = "BlocTorch";
	public static final String TOOL_ID_UTILITY_INPUT = "BlocUtilityInput";
	public static final String TOOL_ID_UTILITY_OUTPUT = "BlocUtilityOutput";
	public static final String TOOL_ID_STAT = "BlocStat";
	public static final String TOOL_ID_TEAM = "BlocRessourceTeam";
	public static final String TOOL_ID_SPARE = "BlocRessourceSpare";
	public static final String TOOL_ID_CCF = "BlocRessourceCCF";
	public static final String TOOL_ID_TIMER = "BlocRessourceTimer";
	public static final String TOOL_ID_RESOURCE_GENERIC = "BlocRessourceGeneric";
	public static final String TOOL_ID_CONNECTOR = "Connector";
	public static final String TOOL_ID_CONNECTOR_SEP = "ConnectorSep";
	public static final String TOOL_ID_CONNECTOR_FLARE = "ConnectorFlare";
	public static final String TOOL_ID_TAG_INPUT = "TabInput";
	public static final String TOOL_ID_TAG_OUTPUT = "TabOutput";

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private OApplToolsModeCreator()
	{
	}

	/**
	 * Nouvel outil de l'identifiant ; les types d'équipements tournants ont pour identifiant le nom
	 * de leur type. Les identifiants inconnus sont confiés à {@link Appl#defineTool(String)}.
	 */
	public static ToolGraph defineTool(String key)
	{
		// Engine types are tested first. A key equal to the name of type X returns new
		// OToolRotatingMachine(X) even if a constant below had the same text.
		for (OLogRotatingMachine.EngineType type : OLogRotatingMachine.EngineType.values())
			if (type.name().equals(key))
				return new OToolRotatingMachine(type);
		// The key must not be null. The loop above passes over it, since equals(null) is false,
		// and then the String switch throws NullPointerException.
		switch (key)
		{
		// The group identifier belongs to Appl but yields Petro's own group tool.
		// fillModesWithDefaultTools casts that tool to ToolGroup.
		case Appl.TOOL_ID_GROUP:
			return new OBlocToolGroup();
		case TOOL_ID_SERIAL_LINK:
			return new OToolLink();
		case TOOL_ID_BLOC_GEN:
			return new OToolBlocGeneric();
		case TOOL_ID_PROCESS_INPUT:
			return new OToolBlocProcessInput();
		case TOOL_ID_PROCESS_OUTPUT:
			return new OToolBlocProcessOutput();
		case TOOL_ID_PROCESS_SOURCE:
			return new OToolBlocProcessSource();
		case TOOL_ID_PROCESS_PROFILED:
			return new OToolBlocProcessProfiled();
		case TOOL_ID_PIQUAGE:
			return new OToolBlocPiquage();
		case TOOL_ID_RAMPUP:
			return new OToolBlocRampUp();
		case TOOL_ID_TANK:
			return new OToolBlocTank();
		case TOOL_ID_TORCH:
			return new OToolBlocTorch();
		case TOOL_ID_UTILITY_INPUT:
			return new OToolBlocUtilityInput();
		case TOOL_ID_UTILITY_OUTPUT:
			return new OToolBlocUtilityOutput();
		case TOOL_ID_STAT:
			return new OToolBlocStat();
		case TOOL_ID_TEAM:
			return new OToolBlocRessourceTeam();
		case TOOL_ID_SPARE:
			return new OToolBlocRessourceSpare();
		case TOOL_ID_CCF:
			return new OToolBlocRessourceCCF();
		case TOOL_ID_TIMER:
			return new OToolBlocRessourceTimer();
		case TOOL_ID_RESOURCE_GENERIC:
			return new OToolBlocRessourceGeneric();
		case TOOL_ID_CONNECTOR:
			return new OToolConnectConvDiv();
		case TOOL_ID_CONNECTOR_SEP:
			return new OToolConnectSep();
		case TOOL_ID_CONNECTOR_FLARE:
			return new OToolConnectTorch();
		case TOOL_ID_TAG_INPUT:
			return new OToolTagInput();
		case TOOL_ID_TAG_OUTPUT:
			return new OToolTagOutput();
		// Any key not matched above is delegated to Appl.defineTool, and its result is returned
		// unchanged.
		default:
			return Appl.defineTool(key);
		}
	}

	/**
	 * Outils communs aux modes process et utility : sélection, groupe, commentaires et dessins
	 * (outils par défaut), lien, équipements (types d'équipements tournants et bloc générique),
	 * ressources (équipe, pièces de rechange, DCC, temporisateur, ressource générique), bloc
	 * statistique, montée en production, connecteur et étiquettes. Les entrées et sorties, propres
	 * à chaque mode, n'en font pas partie.
	 */
	public static void fillModesWithDefaultTools(final ToolsMode create)
	{
		// Default tools are added first. Their group tool comes from defineTool, so the cast
		// relies on the group case returning a ToolGroup, and a ClassCastException would be thrown
		// otherwise.
		DefaultToolCreator.addDefaultToolsToMode(create, (ToolGroup) defineTool(Appl.TOOL_ID_GROUP));
		// The size is read once. It sizes the link and tag icons as size by size squares, while
		// the other icons come from their classes configured for TOOLMODE.
		int size = ApplFrame.getToolModeSize();

		// Each addTool call passes the same constant as the identifier and to defineTool. This
		// keeps each registered name tied to the tool class that defineTool builds for it.
		create.addTool(TOOL_ID_SERIAL_LINK, defineTool(TOOL_ID_SERIAL_LINK), "GLOBAL_LINKS", "Diagramme.Saisie.Link", null, new ToolLinkIcon(size, size, false, true));

		// One tool is added per engine type, identified by the type's name as defineTool expects.
		// A new EngineType constant therefore gets a tool here and a toolbar entry in
		// addUserEquipments without further changes.
		for (OLogRotatingMachine.EngineType type : OLogRotatingMachine.EngineType.values())
			create.addTool(type.name(), defineTool(type.name()), type.getDescKey(), "Diagramme.Saisie.RotatingMachine", null, OToolBloc.getIcon(type, ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_BLOC_GEN, defineTool(TOOL_ID_BLOC_GEN), "TOOL_BLOC_USER", "Diagramme.Saisie.BlocGeneric", null, OToolBlocGeneric.getIcon(ToolIcon.IconConfiguration.TOOLMODE));

		// The resource tools and the stat and ramp-up blocs are shared by both modes. They are
		// grouped on the toolbars by each fill method.
		create.addTool(TOOL_ID_TEAM, defineTool(TOOL_ID_TEAM), "MENU_NET_BLOC_TEAM", "Diagramme.Saisie.Resources.Team", null, OToolBlocRessourceTeam.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_SPARE, defineTool(TOOL_ID_SPARE), "MENU_NET_BLOC_SPARE", "Diagramme.Saisie.Resources.Spare", null, OToolBlocRessourceSpare.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_CCF, defineTool(TOOL_ID_CCF), "MENU_NET_BLOC_CCF", "Diagramme.Saisie.Resources.CCF", null, OToolBlocRessourceCCF.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_TIMER, defineTool(TOOL_ID_TIMER), "MENU_NET_BLOC_TIMER", "Diagramme.Saisie.Resources.Timer", null, OToolBlocRessourceTimer.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_RESOURCE_GENERIC, defineTool(TOOL_ID_RESOURCE_GENERIC), "TOOL_BLOC_RESOURCE_USER", "Diagramme.Saisie.Resources.Generic", null, OToolBlocRessourceGeneric.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_STAT, defineTool(TOOL_ID_STAT), "TOOL_BLOC_STAT", "Diagramme.Saisie.Stat", null, OToolBlocStat.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_RAMPUP, defineTool(TOOL_ID_RAMPUP), "TOOL_BLOC_RAMPUP", "Diagramme.Saisie.RampUp", null, OToolBlocRampUp.getIcon(ToolIcon.IconConfiguration.TOOLMODE));

		// The general connector is shared by both modes. The separator and flare connectors are
		// registered only by fillModesProcess.
		create.addTool(TOOL_ID_CONNECTOR, defineTool(TOOL_ID_CONNECTOR), "TOOL_CONNECTOR", "Diagramme.Saisie.Connectors.ConvDiv", null, new ConnectorIcon(4).configure(ToolIcon.IconConfiguration.TOOLMODE));
		// Both tags use the same help key and differ only by identifier, label key and icon class.
		create.addTool(TOOL_ID_TAG_INPUT, defineTool(TOOL_ID_TAG_INPUT), "MENU_NET_TAG_INPUT", "Diagramme.Saisie.Tag", null, new InputIcon(size, size, ""));
		create.addTool(TOOL_ID_TAG_OUTPUT, defineTool(TOOL_ID_TAG_OUTPUT), "MENU_NET_TAG_OUPUT", "Diagramme.Saisie.Tag", null, new OutputIcon(size, size, ""));
	}

	/** Début commun des barres d'outils : sélection, groupe, lien puis équipements. */
	private static void addUserEquipments(final ToolsMode create)
	{
		// The toolbar shows entries in call order: selection, group and link, then the equipments.
		create.addUserTool(Appl.TOOL_ID_SELECT);
		create.addUserTool(Appl.TOOL_ID_GROUP);
		create.addUserTool(TOOL_ID_SERIAL_LINK);
		// The cast picks the String overload, because a bare null would be ambiguous between
		// addUserTool(String) and addUserTool(String[]). The null entry is placed between groups.
		create.addUserTool((String) null);
		// The engine types appear in the same enumeration order used when registering them.
		for (OLogRotatingMachine.EngineType type : OLogRotatingMachine.EngineType.values())
			create.addUserTool(type.name());
		create.addUserTool(TOOL_ID_BLOC_GEN);
		create.addUserTool((String) null);
	}

	/** Fin commune des barres d'outils : commentaires, dessins, images et courbes. */
	private static void addUserDrawings(final ToolsMode create)
	{
		// The drawing entries come after a null entry that closes the mode-specific groups.
		create.addUserTool((String) null);
		create.addUserTool(DefaultToolCreator.getDrawingCommentsID());
		create.addUserTool(DefaultToolCreator.getDrawingToolsID());
		create.addUserTool(Appl.TOOL_ID_PICTURE);
		create.addUserTool(Appl.TOOL_ID_CURVE);
		// Selection is made current last, so each mode starts with the selection tool once its
		// toolbar is complete.
		create.setCurrentTool(Appl.TOOL_ID_SELECT);
	}

	/**
	 * Mode process : outils communs, entrées et sorties process, source, bloc profilé, piquage,
	 * réservoir, torchère, séparateur et connecteur de torchère.
	 */
	public static void fillModesProcess(final ToolsMode create)
	{
		// The shared tools are registered first, then the process-only tools, and only then the
		// toolbar layout.
		fillModesWithDefaultTools(create);
		create.addTool(TOOL_ID_PROCESS_INPUT, defineTool(TOOL_ID_PROCESS_INPUT), "MENU_NET_SOURCE", "Diagramme.Saisie.Process.Input", null, OToolBlocProcessInput.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_PROCESS_OUTPUT, defineTool(TOOL_ID_PROCESS_OUTPUT), "MENU_NET_TARGET", "Diagramme.Saisie.Process.Output", null, OToolBlocProcessOutput.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_PROCESS_SOURCE, defineTool(TOOL_ID_PROCESS_SOURCE), "TOOL_SOURCE_PROCESS", "Diagramme.Saisie.Process.Source", null, OToolBlocProcessSource.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_PROCESS_PROFILED, defineTool(TOOL_ID_PROCESS_PROFILED), "TOOL_BLOC_PROFILED", "Diagramme.Saisie.Process.Profiled", null, OToolBlocProcessProfiled.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_PIQUAGE, defineTool(TOOL_ID_PIQUAGE), "TOOL_BLOC_PIQUAGE", "Diagramme.Saisie.Piquage", null, OToolBlocPiquage.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_TANK, defineTool(TOOL_ID_TANK), "TOOL_BLOC_TANK", "Diagramme.Saisie.Tank", null, OToolBlocTank.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_TORCH, defineTool(TOOL_ID_TORCH), "TOOL_BLOC_TORCH", "Diagramme.Saisie.Flare", null, OToolBlocTorch.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		// Both connector icons take their default configuration from constants of the matching
		// tool classes, so the palette icon follows the tool's default.
		create.addTool(TOOL_ID_CONNECTOR_SEP, defineTool(TOOL_ID_CONNECTOR_SEP), "TOOL_CONNECTOR_SEP", "Diagramme.Saisie.Connectors.Sep", null,
				new ConnectorIcon(3).configure(ToolIcon.IconConfiguration.TOOLMODE).setDefaultCfg(OToolConnectSep.DEFAULT_SEP_CONFIGURATION));
		create.addTool(TOOL_ID_CONNECTOR_FLARE, defineTool(TOOL_ID_CONNECTOR_FLARE), "TOOL_CONNECTOR_TORCH", "Diagramme.Saisie.Connectors.Flare", null,
				new ConnectorIcon(2).configure(ToolIcon.IconConfiguration.TOOLMODE).setDefaultCfg(OToolConnectTorch.DEFAULT_FLARE_CFG));

		// Each String array forms one toolbar entry grouping several identifiers, for example the
		// three process input kinds.
		addUserEquipments(create);
		// The grouping differs from the registration order. Ramp-up, registered with the shared
		// tools, sits here beside tank and torch.
		create.addUserTool(new String[] { TOOL_ID_PROCESS_INPUT, TOOL_ID_PROCESS_SOURCE, TOOL_ID_PROCESS_PROFILED });
		create.addUserTool(new String[] { TOOL_ID_PROCESS_OUTPUT, TOOL_ID_PIQUAGE });
		create.addUserTool(new String[] { TOOL_ID_TANK, TOOL_ID_TORCH, TOOL_ID_RAMPUP });
		// The resource group is identical in fillModesUtility.
		create.addUserTool(new String[] { TOOL_ID_TEAM, TOOL_ID_SPARE, TOOL_ID_CCF, TOOL_ID_TIMER, TOOL_ID_RESOURCE_GENERIC, TOOL_ID_STAT });
		create.addUserTool(new String[] { TOOL_ID_CONNECTOR, TOOL_ID_CONNECTOR_SEP, TOOL_ID_CONNECTOR_FLARE, TOOL_ID_TAG_INPUT, TOOL_ID_TAG_OUTPUT });
		addUserDrawings(create);
	}

	/**
	 * Mode utility : outils communs, entrées et sorties utility.
	 */
	public static void fillModesUtility(final ToolsMode create)
	{
		// Utility mode reuses the shared tools and adds only its input and output blocs.
		fillModesWithDefaultTools(create);
		create.addTool(TOOL_ID_UTILITY_INPUT, defineTool(TOOL_ID_UTILITY_INPUT), "TOOL_BLOC_UTILITY_INPUT", "Diagramme.Saisie.Utility.Input", null, OToolBlocUtilityInput.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(TOOL_ID_UTILITY_OUTPUT, defineTool(TOOL_ID_UTILITY_OUTPUT), "TOOL_BLOC_UTILITY_OUTPUT", "Diagramme.Saisie.Utility.Output", null, OToolBlocUtilityOutput.getIcon(ToolIcon.IconConfiguration.TOOLMODE));

		addUserEquipments(create);
		// Unlike the process mode, input and output are separate single entries.
		create.addUserTool(TOOL_ID_UTILITY_INPUT);
		create.addUserTool(TOOL_ID_UTILITY_OUTPUT);
		create.addUserTool(new String[] { TOOL_ID_TEAM, TOOL_ID_SPARE, TOOL_ID_CCF, TOOL_ID_TIMER, TOOL_ID_RESOURCE_GENERIC, TOOL_ID_STAT });
		// The separator and flare connectors are not registered in this mode, so the connector
		// group holds only the general connector and the two tags.
		create.addUserTool(new String[] { TOOL_ID_CONNECTOR, TOOL_ID_TAG_INPUT, TOOL_ID_TAG_OUTPUT });
		addUserDrawings(create);
	}
}
