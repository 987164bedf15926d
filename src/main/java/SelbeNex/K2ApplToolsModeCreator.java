/*
 * Fills the tool palettes of the process and utility modes that K2Appl.createModes builds. Each
 * fill method first adds the default tools, then registers its own input and output tools through
 * addTool with a tool graph from OApplToolsModeCreator.defineTool. It then lists tool IDs with
 * addUserTool, where a String array passes several IDs in one call and null entries appear between
 * groups.
 */
package SelbeNex;

import Cvt.ApplFrame;
import Cvt.Bloc.ConnectorIcon;
import Cvt.DefaultToolCreator;
import Cvt.Graphic.ToolGraph;
import Cvt.Res.Icon.InputIcon;
import Cvt.Res.Icon.OutputIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.ToolsMode.ToolsMode;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.Blocs.OToolBlocUtilityInput;
import Petro.Doc.Blocs.OToolBlocUtilityOutput;
import Petro.Doc.Connector.OToolConnectSep;
import Petro.OApplToolsModeCreator;

public class K2ApplToolsModeCreator
{
    /**
     * Delegates unchanged to OApplToolsModeCreator, so tool graphs are the same in both modes.
     */
    protected static ToolGraph defineTool(final String key) {
        return OApplToolsModeCreator.defineTool(key);
    }
    
    public static void fillModesProcess(final ToolsMode create) {
        OApplToolsModeCreator.fillModesWithDefaultTools(create);
        // The icon uses ApplFrame.getToolModeSize for both width and height, giving a square icon.
        create.addTool("BlocProcessInput", defineTool("BlocProcessInput"), "MENU_NET_SOURCE", "Diagramme.Saisie.Process.Input", null, new InputIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize(), ""));
        create.addTool("BlocProcessOutput", defineTool("BlocProcessOutput"), "MENU_NET_TARGET", "Diagramme.Saisie.Process.Output", null, new OutputIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize(), ""));
        // ConnectorSep is registered in the process mode only; the utility palette neither adds it
        // nor lists it.
        create.addTool("ConnectorSep", defineTool("ConnectorSep"), "TOOL_CONNECTOR_SEP", "Diagramme.Saisie.Connectors.Sep", null, new ConnectorIcon(3).configure(ToolIcon.IconConfiguration.TOOLMODE).setDefaultCfg(OToolConnectSep.DEFAULT_SEP_CONFIGURATION));
        create.addUserTool("Select");
        create.addUserTool("Group");
        create.addUserTool("SerialLink");
        // The cast picks the String overload, since addUserTool also takes a String[] and a bare
        // null would be ambiguous.
        create.addUserTool((String)null);
        // Engine types are listed by enum constant name, so these IDs follow any rename in
        // OLogRotatingMachine.EngineType.
        create.addUserTool(OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD.name());
        create.addUserTool(OLogRotatingMachine.EngineType.ROTATING_GENERIC.name());
        create.addUserTool(OLogRotatingMachine.EngineType.STATIC_GENERIC.name());
        create.addUserTool("BlocGen");
        create.addUserTool((String)null);
        create.addUserTool("BlocProcessInput");
        create.addUserTool("BlocProcessOutput");
        create.addUserTool(new String[] { "BlocRessourceTeam", "BlocRessourceSpare", "BlocRessourceCCF", "BlocStat", "BlocRampUp" });
        // ConnectorSep refers to the tool registered with addTool at the top of this method.
        create.addUserTool(new String[] { "Connector", "ConnectorSep", "TabInput" });
        create.addUserTool((String)null);
        create.addUserTool(DefaultToolCreator.getDrawingCommentsID());
        create.addUserTool(DefaultToolCreator.getDrawingToolsID());
        create.addUserTool("Picture");
        create.addUserTool("Courbe");
    }
    
    /**
     * Same order as fillModesProcess, except that the input and output tools are the utility ones
     * with icons from their block tool classes, and both ConnectorSep and BlocRampUp are left out.
     */
    public static void fillModesUtility(final ToolsMode create) {
        OApplToolsModeCreator.fillModesWithDefaultTools(create);
        create.addTool("BlocUtilityInput", defineTool("BlocUtilityInput"), "MENU_NET_SOURCE", "Diagramme.Saisie.Utility.Input", null, OToolBlocUtilityInput.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
        create.addTool("BlocUtilityOutput", defineTool("BlocUtilityOutput"), "MENU_NET_TARGET", "Diagramme.Saisie.Utility.Output", null, OToolBlocUtilityOutput.getIcon(ToolIcon.IconConfiguration.TOOLMODE));
        create.addUserTool("Select");
        create.addUserTool("Group");
        create.addUserTool("SerialLink");
        create.addUserTool((String)null);
        create.addUserTool(OLogRotatingMachine.EngineType.ROTATING_GENERIC_STD.name());
        create.addUserTool(OLogRotatingMachine.EngineType.ROTATING_GENERIC.name());
        create.addUserTool(OLogRotatingMachine.EngineType.STATIC_GENERIC.name());
        create.addUserTool("BlocGen");
        create.addUserTool((String)null);
        create.addUserTool("BlocUtilityInput");
        create.addUserTool("BlocUtilityOutput");
        // Unlike the process palette, this group has no BlocRampUp, in line with K2Appl
        // registering ramp-up export for the process mode only.
        create.addUserTool(new String[] { "BlocRessourceTeam", "BlocRessourceSpare", "BlocRessourceCCF", "BlocStat" });
        create.addUserTool(new String[] { "Connector", "TabInput" });
        create.addUserTool((String)null);
        create.addUserTool(DefaultToolCreator.getDrawingCommentsID());
        create.addUserTool(DefaultToolCreator.getDrawingToolsID());
        create.addUserTool("Picture");
        create.addUserTool("Courbe");
    }
}
