package Petro.Doc.Blocs;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Res.Icon.ToolIcon;

import Petro.Cmd.OCmdEditBlocGeneric;
import Petro.Doc.OToolBlocRessource;
import Petro.Res.Blocs.Misc.UserBloc;

import java.util.HashMap;
import java.util.Map;

/**
 * Graphic of the resources defined by the user (OLogBlocRessourceGeneric).
 */
public class OToolBlocRessourceGeneric extends OToolBlocRessource
{
    /** Icons shared by the graphics, one for each use. */
    private static final Map<ToolIcon.IconConfiguration, ToolIcon> ICONS = new HashMap<>();

    public OToolBlocRessourceGeneric()
    {
        super();
    }

    /** The icon of these blocs for the use. */
    public static ToolIcon getIcon(ToolIcon.IconConfiguration cfg)
    {
        // The lookup and the insert under one lock give a single icon per configuration. This
        // cache is separate from the one in OToolBlocGeneric.
        synchronized (ICONS)
        {
            ToolIcon icon = ICONS.get(cfg);
            if (icon == null)
            {
                icon = new UserBloc(UserBloc.Glyph.RESOURCE);
                // Set up before it is stored, so no caller sees an unconfigured icon.
                icon.configure(cfg);
                ICONS.put(cfg, icon);
            }
            return icon;
        }
    }

    @Override
    protected ToolIcon getBlocsIcon(ToolIcon.IconConfiguration cfg)
    {
        return getIcon(cfg);
    }

    @Override
    public Object clone()
    {
        OToolBlocRessourceGeneric clone = new OToolBlocRessourceGeneric();
        clone.copy(this);
        return clone;
    }

    @Override
    public String getXMLType()
    {
        return "blocr-gen";
    }

    /** Opens the edition of the bloc; the command is undoable. */
    @Override
    public void setProperties()
    {
        Document doc = getParentDoc();
        if (doc == null)
            return;
        // Same edition command as OToolBlocGeneric. It runs once, then goes on the document's undo
        // list.
        Command cmd = new OCmdEditBlocGeneric(doc, this);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }
}
