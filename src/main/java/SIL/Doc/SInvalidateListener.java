package SIL.Doc;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventProp;
import Cvt.Logical.Event.LogListenerAdapter;
import Cvt.Logical.LogUser;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Marks the SIF as not valid ({@link SSIF#PROP_VALID} false) when something they are computed from
 * changes: a variable of their architecture, a component or one of its failure modes, a CCF, a
 * parameter used by their formulas... Their results then have to be computed again. The mark is
 * not a command: it follows the changes, undone or not, and a new computation clears it.
 */
public class SInvalidateListener extends LogListenerAdapter {

    private final Document _doc;

    public SInvalidateListener(Document doc) {
        _doc = doc;
    }

    @Override
    public void added(LogEvent... evts) {
        invalidate(evts);
    }

    @Override
    public void removed(LogEvent... evts) {
        invalidate(evts);
    }

    @Override
    public void modified(LogEvent... evts) {
        invalidate(evts);
    }

    /**
     * All three notifications share this path, so additions, removals and edits invalidate the
     * same SIF.
     */
    private void invalidate(LogEvent... evts) {
        // A linked set marks each SIF once, in the order found, even when several events or paths
        // reach it.
        Set<SSIF> sifs = new LinkedHashSet<>();
        for (LogEvent evt : evts) {
            Logical log = evt.getLogical();
            if (log == null) {
                continue;
            }
            // the validity of a SIF is not a change of its data
            if ((log instanceof SSIF) && (evt instanceof LogEventProp)) {
                // An event that names no property at all also counts as only validity and is
                // skipped. Any other property still invalidates.
                boolean onlyValidity = true;
                for (String prop : ((LogEventProp) evt).getProperties()) {
                    if (!SSIF.PROP_VALID.equals(prop) && !Logical.PROP_NAME.equals(prop) && !Logical.PROP_DESC.equals(prop)) {
                        onlyValidity = false;
                        break;
                    }
                }
                if (onlyValidity) {
                    continue;
                }
            }
            // Each event gets its own visited set, so a logical already seen for one event is
            // walked again for the next.
            collectSIFs(log, sifs, new LinkedHashSet<Logical>());
        }
        for (SSIF sif : sifs) {
            // SIF already marked are left alone, so no change is made that sets the same value
            // again.
            if (!sif.isInvalidate()) {
                sif.setProperty(SSIF.PROP_VALID, new CvtBool(false));
            }
        }
    }

    /**
     * Collects the SIF that depend on a logical: its own SIF for a variable of a SIF, the SIF of
     * the components for a failure mode, then the SIF of every logical that uses it.
     */
    private static void collectSIFs(Logical log, Set<SSIF> sifs, Set<Logical> visited) {
        // Users can point back to a logical already walked; the visited set ends the walk there
        // instead of recursing without end.
        if (!visited.add(log)) {
            return;
        }
        if (log instanceof SLogComponent) {
            sifs.addAll(((SLogComponent) log).getParentSIFs());
        } else if (log instanceof LogSILBDDVariable) {
            SSIF sif = ((LogSILBDDVariable) log).getSif();
            if (sif != null) {
                sifs.add(sif);
            }
        } else if (log instanceof SLogSys) {
            // A system is neither a SIF nor a component, and its users are not followed.
            return;
        }
        Collection<LogUser> users = log.getUsers();
        if (users == null) {
            return;
        }
        // The walk goes over a copy of the users.
        for (LogUser user : users.toArray(new LogUser[0])) {
            Logical parent = user.getParent();
            // A parent that is a system is never entered, as in the check above.
            if ((parent != null) && !(parent instanceof SLogSys)) {
                collectSIFs(parent, sifs, visited);
            }
        }
    }

    /**
     * Marks the given SIF as not valid, with commands already done.
     *
     * @param doc the document
     * @param sifs the SIF (logicals of type 501)
     * @return the commands, to undo to give the SIF back their state
     */
    public static CmdArray setInvalidate(Document doc, Collection<?> sifs) {
        // Elements that are not SIF are ignored, and an empty collection gives an empty array.
        CmdArray cmds = new CmdArray(doc);
        for (Object obj : sifs) {
            if (obj instanceof SSIF) {
                SSIF sif = (SSIF) obj;
                if (!sif.isInvalidate()) {
                    CmdLogChgDataProperty<CvtBool> cmd = new CmdLogChgDataProperty<>(doc, sif, SSIF.PROP_VALID, new CvtBool(false));
                    // Each command is done here, before it is added. SIF already not valid get no
                    // command, so undoing the array restores only the SIF it changed.
                    cmd.firstdo();
                    cmds.add(cmd);
                }
            }
        }
        return cmds;
    }
}
