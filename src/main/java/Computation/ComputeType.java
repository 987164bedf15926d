/*
 * Marker type for kinds of computation, adding nothing beyond tooltip support.
 */
package Computation;

import Util.Swing.WithToolTip;

public interface ComputeType extends WithToolTip
{
}
