/*
 * Lists the block, resource and connector types offered in Flex documents. Each entry pairs a
 * class with a resource label key and the model table class used to show it. The lists are rebuilt
 * on every call, in the order they are added.
 */
package Flex.Doc;

import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;

import Flex.Tables.UModelTableConnectorGeneric;

import Petro.Doc.Blocs.OLogBlocProcessInput;
import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Doc.Blocs.OLogBlocRessourceGeneric;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.PetroLogDefineFactory;
import Petro.Tables.OModelTableBloc;
import Petro.Tables.OModelTableBlocCCF;
import Petro.Tables.OModelTableBlocProcessInput;
import Petro.Tables.OModelTableBlocProcessOutput2;
import Petro.Tables.OModelTableBlocSpare;
import Petro.Tables.OModelTableBlocTeam;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for the logical type definitions of Flex documents.
 */
public class ULogDefineFactory extends PetroLogDefineFactory
{
    @Override
    public List<LogTypeDefine> getBlocDefines()
    {
        List<LogTypeDefine> defines = new ArrayList<LogTypeDefine>();
        // Entries are added in a fixed order: the process input and output blocks first, then the
        // CCF, spare, team and generic resources.
        defines.add(createBloc(OLogBlocProcessInput.class,
                "TOOL_BLOC_PROCESS_INPUT", OModelTableBlocProcessInput.class));

        defines.add(createBloc(OLogBlocProcessOutput.class,
                "TOOL_BLOC_PROCESS_OUTPUT", OModelTableBlocProcessOutput2.class));

        defines.add(createRessource(OLogBlocRessourceCCF.class,
                "MENU_NET_CCF", OModelTableBlocCCF.class));

        defines.add(createRessource(OLogBlocRessourceSpare.class,
                "MENU_NET_SPARE", OModelTableBlocSpare.class));

        defines.add(createRessource(OLogBlocRessourceTeam.class,
                "MENU_NET_TEAM", OModelTableBlocTeam.class));
        // The user-defined resource is shown through the plain OModelTableBloc table rather than a
        // dedicated one.
        defines.add(createRessource(OLogBlocRessourceGeneric.class,
                "TOOL_BLOC_RESOURCE_USER", OModelTableBloc.class));

        return defines;
    }

    @Override
    public List<LogTypeDefine> getConnectDefines()
    {
        List<LogTypeDefine> defines = new ArrayList<LogTypeDefine>();
        // The generic connector is wrapped in a builder that gives it the short name
        // "equipmentflex" and enables attributes. The identity connector that follows is
        // registered with a null model table.
        defines.add(new LogTypeDefineBuilder(
                createConnect(ULogConnectGeneric.class,
                "MENU_ARBO_FLEX_COMP", UModelTableConnectorGeneric.class))
             .setShortName("equipmentflex")
             .setWithAttribut(true)
             .createLogTypeDefine());

        // make also connector identity for model building in menu
        defines.add(createConnect(ULogConnectIdentity.class,
                "MENU_NET_CONNECTORS_IDENTICAL", null)); // No model

        return defines;
    }
}
