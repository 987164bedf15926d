package Petro.Doc.Blocs;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Res.Icon.ToolIcon;

import Petro.Cmd.OCmdEditSpare;
import Petro.Doc.OToolBlocRessource;
import Petro.Res.Blocs.Misc.ResourceSpare;

import java.util.HashMap;
import java.util.Map;

/**
 * Graphic of the stocks of spare parts (OLogBlocRessourceSpare).
 */
public class OToolBlocRessourceSpare extends OToolBlocRessource
{
    /** Icons shared by the graphics, one for each use. */
    private static final Map<ToolIcon.IconConfiguration, ToolIcon> ICONS = new HashMap<>();

    public OToolBlocRessourceSpare()
    {
        super();
    }

    /** The icon of these blocs for the use. */
    public static ToolIcon getIcon(ToolIcon.IconConfiguration cfg)
    {
        // The lock makes the lookup and the insert atomic on a HashMap, so each configuration gets
        // one ResourceSpare icon.
        synchronized (ICONS)
        {
            ToolIcon icon = ICONS.get(cfg);
            if (icon == null)
            {
                icon = new ResourceSpare();
                // Configured before the put, so cached icons are never left unconfigured.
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
        OToolBlocRessourceSpare clone = new OToolBlocRessourceSpare();
        clone.copy(this);
        return clone;
    }

    @Override
    public String getXMLType()
    {
        // Tag of this kind, distinct from the tags of the other bloc graphics in this package.
        return "blocr-spare";
    }

    /** Opens the edition of the bloc; the command is undoable. */
    @Override
    public void setProperties()
    {
        Document doc = getParentDoc();
        // With no parent document the edition is skipped.
        if (doc == null)
            return;
        Command cmd = new OCmdEditSpare(doc, this);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }
}
