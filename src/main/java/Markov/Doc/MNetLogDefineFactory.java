/*
 * Supplies the logical type definitions for Markov graphs: the base definitions plus states,
 * transitions and matrices. Constants and attributes are also restricted to a shared name pattern.
 * Each definition is built through LogTypeDefineBuilder, starting either from the base definition
 * or from scratch, and getDefines appends the three Markov types after whatever the base returns.
 */
package Markov.Doc;

import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;
import Cvt.Logical.LogTypeDefineFactory;

import Markov.Tables.MModelTableCst;
import Markov.Tables.MModelTableStates;
import Markov.Tables.MModelTableTranss;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Renvoie les differents types de modele logique pour la creation d'un graphe
 * de Markov.
 *
 */
public class MNetLogDefineFactory extends LogTypeDefineFactory
{
    /**
     * A name must start with an ASCII letter, followed by letters, digits, underscores or dots:
     * S1.up matches, while 1S and S-1 do not.
     */
    private static final Pattern _nodePattern = Pattern.compile("[A-Za-z][A-Za-z0-9_\\.]*");

    public List<LogTypeDefine> getDefines()
    {
        // The list from the base must be mutable, because the three Markov types are appended to
        // it in the order states, transitions, matrices.
        List<LogTypeDefine> defines = super.getDefines();
        defines.add(createNodes());
        defines.add(createLink());
        defines.add(createMatrix());
        return defines;
    }

    protected LogTypeDefine createLogCst()
    {
        // Starts from the base constant definition and adds statistics, the name pattern and the
        // Markov constant table model.
        return new LogTypeDefineBuilder(super.createLogCst())
                .setWithStatistics(true)
                .setNamePattern(_nodePattern)
                .setTableModel(MModelTableCst.class)
                .createLogTypeDefine();
    }

    protected LogTypeDefine createLogAttribut()
    {
        return new LogTypeDefineBuilder(super.createLogAttribut())
                .setNamePattern(_nodePattern)
                .createLogTypeDefine();
    }

    /**
     * A state requires a name, but the name may repeat across states; states can be renumbered,
     * renamed or auto-named, and they are shown in the state table.
     */
    protected LogTypeDefine createNodes()
    {
        // data type 30: Markov states
        return new LogTypeDefineBuilder()
                .setDataType(30)
                .setPropNameDefined(true)
                .setPropNameUnique(false)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setWithStatistics(true)
                .setWithAttribut(true)
                .setTypeNameKey("GLOBAL_STATES")
                .setShortName("state")
                .setTableModel(MModelTableStates.class)
                .setNamePattern(_nodePattern)
                .setIsAutonameAllowed(true)
                .createLogTypeDefine();
    }

    /**
     * Transitions have no name property of their own, but they allow batch modification and use
     * the transition table model.
     */
    protected LogTypeDefine createLink()
    {
        // data type 31: Markov transitions
        return new LogTypeDefineBuilder()
                .setDataType(31)
                .setPropNameDefined(false)
                .setIsRenumberable(true)
                .setWithStatistics(true)
                .setTypeNameKey("GLOBAL_LINKS")
                .setShortName("transition")
                .setWithBatchModifier(true)
                .setTableModel(MModelTableTranss.class)
                .setNamePattern(_nodePattern)
                .createLogTypeDefine();
    }

    /**
     * Matrices are named and renamable, but no table model is set for them here.
     */
    protected LogTypeDefine createMatrix()
    {
        // data type 200: matrixes
        return new LogTypeDefineBuilder()
                .setDataType(200)
                .setPropNameDefined(true)
                .setIsRenumberable(true)
                .setIsRenamable(true)
                .setWithStatistics(true)
                .setTypeNameKey("DLG_EDIT_MATRIXES")
                .setShortName("matrix")
                .setNamePattern(_nodePattern)
                .createLogTypeDefine();
    }
}
