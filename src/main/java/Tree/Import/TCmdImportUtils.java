/*
 * Holds helpers shared by table imports for compiling the laws of imported nodes and for copying
 * their properties into a document. compileNewNodeAndCreateMissingData runs one law-compiler
 * command per node, adds each command to the caller's command array and collects the variables it
 * creates. copyProperty picks a copy strategy from the value's type.
 */
package Tree.Import;

import Bool.Cmd.CmdLogModifierLawBoolParamCompiler;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompilerForSwitchMap;
import Cvt.Logical.LogUser;
import Cvt.Logical.Logical;

import Util.Bean.CvtCloneable;
import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract  class TCmdImportUtils {
    
    /**
     * Each node must carry a Law property. The law is cloned so the command sets a fresh copy,
     * auto-create is turned on, and the variables the command reports as created are gathered and
     * returned.
     */
    static public Collection<? extends Logical> compileNewNodeAndCreateMissingData(List<Logical> toBeRecompiled, GRIFMessages msgs, CmdArray cmds) {
        ArrayList<Logical> newVars = new ArrayList<>();
        // An empty list returns an empty result, which also avoids reading the document from
        // element 0.
        if (toBeRecompiled.size() == 0) {
            return newVars;
        }
        // On considère que les règles ne sont pas compilées
        // le contenu des autres propriétés est considéré comme correct
        Document doc = toBeRecompiled.get(0).getDoc();
        for (Logical logical : toBeRecompiled) {
            Law importedLaw = (Law) logical.getProperty("Law");
            Law newLaw = importedLaw.clone();
            CmdLogModifierLawBoolParamCompiler cmd = new CmdLogModifierLawBoolParamCompiler(
                    doc,
                    logical,
                    "Law", // NOI18N
                    newLaw);
            cmd.setAutoCreate(true);
            // The command is executed here and then added to cmds, so cmds holds commands that are
            // already applied.
            cmd.firstdo();
            cmds.add(cmd);
            newVars.addAll(cmd.getCreatedVars());
        }
        return newVars;
    }

    protected static Object copyProperty(
            Logical logSrc,
            Object prop,
            Logical logDest,
            GRIFMessages msgs,
            Map<Logical, Logical> switchMap) {
        // The type checks run in order and the first match wins; anything not matched is left to
        // the source node's own copyProperty.
        if (prop == null) {
            return null;
        }
        if (prop instanceof LogUser) {
            return new FormatLogicals(prop.toString());
        }
        if (prop instanceof Law) {
            Law tmpLaw = (Law) prop;
            return tmpLaw.createUncompiledClone();
        }
        // A value that is both a formatter and cloneable gets its own copy, compiled with
        // switchMap, which the table import passes as null.
        if (prop instanceof CompilFormater && prop instanceof CvtCloneable) {
            // clone
            CompilFormater newProp = (CompilFormater) ((CvtCloneable) prop).clone();
            // compile against the destination document
            newProp.compilFormat(new FormatLogsCompilerForSwitchMap(switchMap,logDest.getDoc()));
            return newProp;
        }
       return logSrc.copyProperty(prop, logDest);
    }
}
