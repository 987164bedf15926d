package Cvt;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogUser;
import Cvt.Logical.Logical;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;

import Util.Exception.GrifException;
import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Vérifications de cohérence interne d'un document (mise au point) : chaque Logical référencé
 * par un FormatLogicals doit le connaître comme utilisateur, et chaque utilisateur enregistré
 * doit bien référencer le Logical et appartenir à un Logical du modèle.
 */
public final class DocumentVerifier {

    private DocumentVerifier() {
    }

    /** FormatLogicals portés par un Logical */
    private static Collection<FormatLogicals> collectFL(Logical log) {
        // The Logical reports the FormatLogicals it carries through compilFormat into this
        // collector. Each call starts from a new empty list.
        RecupFL recup = new RecupFL(new ArrayList<>());
        log.compilFormat(recup);
        return recup.getFormatLogicals();
    }

    /** Logicals attachés d'un FormatLogicals */
    private static List<Logical> attached(FormatLogicals fl) {
        // Only non-null references flagged as attached are kept. Index i must address the same
        // reference in getLogicals() and isAttached(). A null list gives an empty result, so
        // callers never test for null.
        List<Logical> result = new ArrayList<>();
        List<Logical> logs = fl.getLogicals();
        if (logs == null)
            return result;
        for (int i = 0; i < logs.size(); i++) {
            Logical log = logs.get(i);
            if (log != null && fl.isAttached(i))
                result.add(log);
        }
        return result;
    }

    /**
     * Vérifie les utilisateurs de tous les Logicals d'un document
     * @param doc le document
     * @param sb reçoit la description des incohérences
     * @return true si aucune incohérence n'est trouvée
     */
    public static boolean verifyLogicalUsers(Document doc, StringBuffer sb) {
        DataManager mng = doc.getLogicalManager();
        boolean ok = true;
        Set<LogUser> allUsers = new HashSet<>();
        // First pass, from the references. Each FormatLogicals must be registered as a user of
        // every Logical it attaches, and that Logical must belong to the manager.
        for (Iterator<? extends Logical> it = mng.iterator(0); it.hasNext();) {
            Logical log = it.next();
            for (FormatLogicals fl : collectFL(log)) {
                allUsers.add(fl);
                for (Logical used : attached(fl)) {
                    Collection<LogUser> users = used.getUsers();
                    // A null user collection counts as having no users.
                    if (users == null || !users.contains(fl)) {
                        // Checking goes on after a failure, so every inconsistency ends up in sb
                        // rather than only the first one.
                        ok = false;
                        sb.append(log.getExport()).append(" uses ").append(used.getExport())
                          .append(" (").append(fl.getFormatedText()).append(") but is not one of its users\n");
                    }
                    if (!mng.containsData(used)) {
                        ok = false;
                        sb.append(log.getExport()).append(" uses ").append(used.getExport())
                          .append(" which is not in the model\n");
                    }
                }
            }
        }
        // Second pass, from the users. Each registered user needs a parent that is in the model. A
        // FormatLogicals user must also still attach this Logical; other kinds of user are only
        // checked for their parent.
        for (Iterator<? extends Logical> it = mng.iterator(0); it.hasNext();) {
            Logical log = it.next();
            Collection<LogUser> users = log.getUsers();
            if (users == null)
                continue;
            for (LogUser user : users) {
                Logical parent = user.getParent();
                if (parent == null) {
                    ok = false;
                    sb.append(log.getExport()).append(" has a user without parent: ").append(user).append("\n");
                } else if (!mng.containsData(parent)) {
                    ok = false;
                    sb.append(log.getExport()).append(" has a user whose parent ").append(parent.getExport())
                      .append(" is not in the model\n");
                }
                if (user instanceof FormatLogicals && !attached((FormatLogicals) user).contains(log)) {
                    ok = false;
                    sb.append(log.getExport()).append(" has a user which does not use it: ").append(user).append("\n");
                }
            }
        }
        return ok;
    }

    /**
     * Rétablit les utilisateurs des Logicals d'un document à partir des FormatLogicals portés par
     * les Logicals du modèle.
     */
    public static void correctionLogicalUsers(Document doc) {
        DataManager mng = doc.getLogicalManager();
        // Every FormatLogicals carried by a Logical of the model. In the second pass, any user
        // outside this set is removed.
        Set<LogUser> validUsers = new HashSet<>();
        // les références des Logicals du modèle sont enregistrées chez les Logicals référencés
        for (Iterator<? extends Logical> it = mng.iterator(0); it.hasNext();) {
            Logical log = it.next();
            for (FormatLogicals fl : collectFL(log)) {
                // A FormatLogicals with no parent takes the Logical that carries it. A different
                // parent that is already set is left unchanged.
                if (fl.getParent() == null)
                    fl.setParent(log);
                validUsers.add(fl);
                // This pass must finish before the removal pass. Otherwise validUsers would still
                // be incomplete, and valid users of Logicals visited early would be deleted.
                for (Logical used : attached(fl)) {
                    Collection<LogUser> users = used.getUsers();
                    if (users == null || !users.contains(fl)) {
                        Loggeur.log(Level.WARNING, "Correction: " + fl + " added to the users of " + used.getExport());
                        used.addUser(fl);
                    }
                }
            }
        }
        // les utilisateurs qui ne correspondent plus à une référence du modèle sont retirés
        for (Iterator<? extends Logical> it = mng.iterator(0); it.hasNext();) {
            Logical log = it.next();
            Collection<LogUser> users = log.getUsers();
            if (users == null)
                continue;
            // Walks a copy because delUser may change the collection being iterated.
            for (LogUser user : new ArrayList<>(users)) {
                // Only FormatLogicals are ever put in validUsers, so a user of any other kind is
                // always removed. A FormatLogicals user is kept only while it still attaches this
                // Logical.
                boolean valid = validUsers.contains(user)
                        && !(user instanceof FormatLogicals && !attached((FormatLogicals) user).contains(log));
                if (!valid) {
                    Loggeur.log(Level.WARNING, "Correction: " + user + " removed from the users of " + log.getExport());
                    log.delUser(user);
                }
            }
        }
    }

    /**
     * Vérifie un Logical : ses références et ses utilisateurs
     * @throws GrifException décrivant les incohérences trouvées
     */
    public static void verifyLog(Logical log) throws GrifException {
        StringBuilder sb = new StringBuilder();
        Document doc = log.getDoc();
        // With no document there is no manager, so the model membership checks are skipped and
        // only references and users are checked.
        DataManager mng = doc == null ? null : doc.getLogicalManager();
        if (mng != null && !mng.containsData(log))
            sb.append(log.getExport()).append(" is not in the model\n");
        for (FormatLogicals fl : collectFL(log)) {
            // A null parent is accepted here; only a parent other than log is reported.
            if (fl.getParent() != null && fl.getParent() != log)
                sb.append(log.getExport()).append(": ").append(fl).append(" has another parent\n");
            for (Logical used : attached(fl)) {
                Collection<LogUser> users = used.getUsers();
                if (users == null || !users.contains(fl))
                    sb.append(log.getExport()).append(" uses ").append(used.getExport()).append(" but is not one of its users\n");
                if (mng != null && !mng.containsData(used))
                    sb.append(log.getExport()).append(" uses ").append(used.getExport()).append(" which is not in the model\n");
            }
        }
        Collection<LogUser> users = log.getUsers();
        if (users != null) {
            for (LogUser user : users) {
                if (user instanceof FormatLogicals && !attached((FormatLogicals) user).contains(log))
                    sb.append(log.getExport()).append(" has a user which does not use it: ").append(user).append("\n");
            }
        }
        // All findings go into one exception message. Nothing is thrown when log is consistent.
        if (sb.length() > 0)
            throw new GrifException(sb.toString());
    }

    /**
     * Vérifie le résultat d'une commande de modification d'une propriété : la propriété doit avoir
     * la nouvelle valeur et le Logical modifié doit être cohérent.
     * @return true si aucune incohérence n'est trouvée (les incohérences sont écrites dans le journal)
     */
    public static boolean verifyCmdLogModifier(CmdLogModifier cmd) {
        Logical log = cmd.getLogical();
        // A command with no Logical counts as consistent.
        if (log == null)
            return true;
        boolean ok = true;
        String key = cmd.getPropertyKey();
        // The property value is compared only when the command names a key and has an effect.
        if (key != null && cmd.getCommand() != null && !cmd.getCommand().noEffect()) {
            Object value = log.getProperty(key);
            Object expected = cmd.getNewProperty();
            if (!CvtProperties.equals(value, expected)) {
                ok = false;
                Loggeur.log(Level.SEVERE, log.getExport() + "." + key + " = " + value + " instead of " + expected);
            }
        }
        try {
            // verifyLog runs only for a Logical that belongs to a document. Its exception is
            // logged and turned into false, so it never reaches the caller.
            if (log.getDoc() != null)
                verifyLog(log);
        } catch (GrifException e) {
            ok = false;
            Loggeur.log(Level.SEVERE, e.getMessage());
        }
        return ok;
    }
}
