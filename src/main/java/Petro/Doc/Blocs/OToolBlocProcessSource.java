package Petro.Doc.Blocs;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Res.Icon.ToolIcon;

import Petro.Cmd.OCmdEditBlocProcessSource;
import Petro.Doc.OToolBloc;
import Petro.Res.Blocs.Misc.UserBloc;

import java.util.HashMap;
import java.util.Map;

/**
 * Graphic of the process sources (OLogBlocProcessSource).
 */
public class OToolBlocProcessSource extends OToolBloc
{
    /** Icons shared by the graphics, one for each use. */
    private static final Map<ToolIcon.IconConfiguration, ToolIcon> ICONS = new HashMap<>();

    public OToolBlocProcessSource()
    {
        super();
    }

    /** The icon of these blocs for the use. */
    public static ToolIcon getIcon(ToolIcon.IconConfiguration cfg)
    {
        // HashMap is not thread-safe, so the lookup, the creation and the insert all happen under
        // this lock. An icon is made at most once per configuration.
        synchronized (ICONS)
        {
            ToolIcon icon = ICONS.get(cfg);
            if (icon == null)
            {
                icon = new UserBloc(UserBloc.Glyph.SOURCE);
                // Configured first, so a caller that finds it in the map never sees it half set
                // up.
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
        OToolBlocProcessSource clone = new OToolBlocProcessSource();
        clone.copy(this);
        return clone;
    }

    @Override
    public String getXMLType()
    {
        return "bloc-ps";
    }

    /** Opens the edition of the bloc; the command is undoable. */
    @Override
    public void setProperties()
    {
        Document doc = getParentDoc();
        if (doc == null)
            return;
        // Run once here, then recorded so it can be undone.
        Command cmd = new OCmdEditBlocProcessSource(doc, this);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }
}
