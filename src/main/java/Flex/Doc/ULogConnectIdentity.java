/*
 * Models a connector that, per its own description, maps every input to every output with the same
 * flow. Its methods only fix its XML key, base name, data type, editing tool and Petri exporter.
 * The constructor adds nothing beyond the superclass.
 */
package Flex.Doc;

import Flex.Export.UExpLogConnectId;

import Petro.Doc.Connector.OToolConnectConvDiv;
import Petro.Doc.OLogConnect;
import Petro.Export.OComponentExportPetri12;

/**
 * LogConnectIdentity map all input to all output whith a same flow.
 */
public class ULogConnectIdentity extends OLogConnect
{
    public ULogConnectIdentity()
    {
        // NOTHING to do
    }

    @Override
    public ULogConnectIdentity clone()
    {
        // The copy is built through the constructor, then copy fills it with this connector's
        // state.
        ULogConnectIdentity clone = new ULogConnectIdentity();
        clone.copy(this);
        return clone;
    }

    @Override
    public Class getToolClass()
    {
        return OToolConnectConvDiv.class;
    }

    @Override
    public String getXMLKey()
    {
        return "conex-id";
    }

    @Override
    public OComponentExportPetri12 getPetri12Exporter()
    {
        return new UExpLogConnectId();
    }

    @Override
    public String getBaseName()
    {
        return "C";
    }

    @Override
    public int getDataType()
    {
        return 68;
    }

}
