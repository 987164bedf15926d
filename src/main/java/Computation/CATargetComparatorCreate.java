package Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;

import Cvt.Logical.Logical;

import Util.Bean.CvtNumber;

import java.util.Comparator;

/**
 * Orders targets by the creation order of their logicals (property "$Create"), so that results
 * come in the order in which the user made the objects. Targets without logical come after, in
 * the natural order of the targets (engineID).
 */
public class CATargetComparatorCreate implements Comparator<CATarget>
{
    @Override
    public int compare(CATarget t1, CATarget t2)
    {
        if (t1 == t2)
            return 0;
        Long c1 = getCreate(t1);
        Long c2 = getCreate(t2);
        // Both targets have a creation number: they are compared numerically, and a tie falls
        // through to the engineID order.
        if (c1 != null && c2 != null)
        {
            int res = c1.compareTo(c2);
            if (res != 0)
                return res;
        }
        else if (c1 != null)
            return -1;
        else if (c2 != null)
            return 1;
        // Falling back to the target order keeps distinct engineIDs from comparing equal, so a
        // sorted map or set does not merge them.
        return t1.compareTo(t2);
    }

    private static Long getCreate(CATarget tgt)
    {
        if (!(tgt instanceof CATargetLogical))
            return null;
        Logical log = ((CATargetLogical) tgt).getLogical();
        if (log == null)
            return null;
        // The property may be a CvtNumber, a Number or text; text that does not parse counts as no
        // creation number, and the target goes after the numbered ones.
        Object create = log.getProperty("$Create");
        if (create instanceof CvtNumber)
            return ((CvtNumber) create).Long();
        if (create instanceof Number)
            return ((Number) create).longValue();
        if (create != null)
        {
            try
            {
                return Long.valueOf(create.toString().trim());
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return null;
    }
}
