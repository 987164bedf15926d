/*
 * Builds the Flex process-mode tool palette. defineTool turns a key into a ToolGraph: the
 * equipment key gives a UToolConnectGeneric, and every other key goes to OApplToolsModeCreator.
 * fillModesProcess first adds the default tools. It then registers each palette tool with addTool,
 * passing the tool from defineTool and its icon. Next it sets the toolbar layout with an ordered
 * run of addUserTool calls that refer to those ids. Finally it selects the select tool.
 */
package Flex;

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

import Flex.Doc.UToolConnectGeneric;

import Petro.Doc.Blocs.OToolBlocProcessInput;
import Petro.Doc.Blocs.OToolBlocProcessOutput;
import Petro.Doc.Blocs.OToolBlocRessourceCCF;
import Petro.Doc.Blocs.OToolBlocRessourceGeneric;
import Petro.Doc.Blocs.OToolBlocRessourceSpare;
import Petro.Doc.Blocs.OToolBlocRessourceTeam;
import Petro.OApplToolsModeCreator;

/**
 * Palette d'outils du mode process de Flex : équipements génériques (chacun avec son propre modèle
 * de Petri), entrées et sorties process, ressources (équipe, pièces de rechange, DCC, ressource
 * générique) et connecteurs identité (chaque entrée reliée à chaque sortie du même flux).
 */
public class UApplToolsModeCreator
{
	/** Identifiant de l'outil des équipements génériques. */
	public static final String TOOL_ID_EQUIPMENT = "EquipmentFlex";

	/**
	 * Only static methods are offered, so the class is never instantiated.
	 */
	private UApplToolsModeCreator()
	{
	}

	/**
	 * Nouvel outil de l'identifiant ; les outils communs sont ceux de Petro (le connecteur y crée
	 * un connecteur identité, voir le médiateur de Flex).
	 */
	public static ToolGraph defineTool(String key)
	{
		// Calling equals on the constant means a null key skips this branch and goes to Petro
		// without a NullPointerException.
		if (TOOL_ID_EQUIPMENT.equals(key))
			return new UToolConnectGeneric();
		// Every other id, including TOOL_ID_CONNECTOR, is resolved by Petro's creator, so what an
		// unknown key yields depends on that method.
		return OApplToolsModeCreator.defineTool(key);
	}

	public static void fillModesProcess(final ToolsMode create)
	{
		// The default tools are added before any Flex tool. The cast needs Petro's tool for
		// Appl.TOOL_ID_GROUP to be a ToolGroup, or a ClassCastException is thrown here.
		DefaultToolCreator.addDefaultToolsToMode(create, (ToolGroup) defineTool(Appl.TOOL_ID_GROUP));
		// Read once and used as both width and height of the link icon and the two tag icons.
		int size = ApplFrame.getToolModeSize();

		// Each tool is registered under the same id that is later passed to addUserTool. Tool and
		// icon are built on each call of this method.
		create.addTool(OApplToolsModeCreator.TOOL_ID_SERIAL_LINK, defineTool(OApplToolsModeCreator.TOOL_ID_SERIAL_LINK), "GLOBAL_LINKS", "Diagramme.Saisie.Link", null, new ToolLinkIcon(size, size, false, true));
		// The equipment tool gets its icon from UToolConnectGeneric with the TOOLMODE
		// configuration, the same source the table panel uses with TREENODE.
		create.addTool(TOOL_ID_EQUIPMENT, defineTool(TOOL_ID_EQUIPMENT), "MENU_ARBO_FLEX_COMP", "Diagramme.Saisie.Equipment", null, UToolConnectGeneric.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT, defineTool(OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT), "MENU_NET_SOURCE", "Diagramme.Saisie.Process.Input", null, OToolBlocProcessInput.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT, defineTool(OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT), "MENU_NET_TARGET", "Diagramme.Saisie.Process.Output", null, OToolBlocProcessOutput.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(OApplToolsModeCreator.TOOL_ID_TEAM, defineTool(OApplToolsModeCreator.TOOL_ID_TEAM), "MENU_NET_BLOC_TEAM", "Diagramme.Saisie.Resources.Team", null, OToolBlocRessourceTeam.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(OApplToolsModeCreator.TOOL_ID_SPARE, defineTool(OApplToolsModeCreator.TOOL_ID_SPARE), "MENU_NET_BLOC_SPARE", "Diagramme.Saisie.Resources.Spare", null, OToolBlocRessourceSpare.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(OApplToolsModeCreator.TOOL_ID_CCF, defineTool(OApplToolsModeCreator.TOOL_ID_CCF), "MENU_NET_BLOC_CCF", "Diagramme.Saisie.Resources.CCF", null, OToolBlocRessourceCCF.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		create.addTool(OApplToolsModeCreator.TOOL_ID_RESOURCE_GENERIC, defineTool(OApplToolsModeCreator.TOOL_ID_RESOURCE_GENERIC), "TOOL_BLOC_RESOURCE_USER", "Diagramme.Saisie.Resources.Generic", null, OToolBlocRessourceGeneric.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
		// The connector keeps Petro's id and tool but gets the "=" connector icon, built like the
		// one of the identity connector table panel.
		create.addTool(OApplToolsModeCreator.TOOL_ID_CONNECTOR, defineTool(OApplToolsModeCreator.TOOL_ID_CONNECTOR), "MENU_NET_CONNECTORS_IDENTICAL", "Diagramme.Saisie.Connectors.Identical", null,
				new ConnectorIcon(2).setTextUnder("=").configure(ToolIcon.IconConfiguration.TOOLMODE));
		// The tag tools use input and output icons of the palette size with empty text.
		create.addTool(OApplToolsModeCreator.TOOL_ID_TAG_INPUT, defineTool(OApplToolsModeCreator.TOOL_ID_TAG_INPUT), "MENU_NET_TAG_INPUT", "Diagramme.Saisie.Tag", null, new InputIcon(size, size, ""));
		create.addTool(OApplToolsModeCreator.TOOL_ID_TAG_OUTPUT, defineTool(OApplToolsModeCreator.TOOL_ID_TAG_OUTPUT), "MENU_NET_TAG_OUPUT", "Diagramme.Saisie.Tag", null, new OutputIcon(size, size, ""));

		// The calls below run in the order in which the ids are laid out in the toolbar.
		create.addUserTool(Appl.TOOL_ID_SELECT);
		create.addUserTool(Appl.TOOL_ID_GROUP);
		create.addUserTool(OApplToolsModeCreator.TOOL_ID_SERIAL_LINK);
		create.addUserTool((String) null);
		create.addUserTool(TOOL_ID_EQUIPMENT);
		create.addUserTool((String) null);
		create.addUserTool(OApplToolsModeCreator.TOOL_ID_PROCESS_INPUT);
		create.addUserTool(OApplToolsModeCreator.TOOL_ID_PROCESS_OUTPUT);
		// The four resource ids are passed together as one array entry, not as four separate
		// calls. The connector and the two tags are grouped the same way on the next line.
		create.addUserTool(new String[] { OApplToolsModeCreator.TOOL_ID_TEAM, OApplToolsModeCreator.TOOL_ID_SPARE, OApplToolsModeCreator.TOOL_ID_CCF, OApplToolsModeCreator.TOOL_ID_RESOURCE_GENERIC });
		create.addUserTool(new String[] { OApplToolsModeCreator.TOOL_ID_CONNECTOR, OApplToolsModeCreator.TOOL_ID_TAG_INPUT, OApplToolsModeCreator.TOOL_ID_TAG_OUTPUT });
		create.addUserTool((String) null);
		create.addUserTool(DefaultToolCreator.getDrawingCommentsID());
		create.addUserTool(DefaultToolCreator.getDrawingToolsID());
		create.addUserTool(Appl.TOOL_ID_PICTURE);
		create.addUserTool(Appl.TOOL_ID_CURVE);
		// Runs after all tools are placed, so the mode starts with the select tool current.
		create.setCurrentTool(Appl.TOOL_ID_SELECT);
	}
}
