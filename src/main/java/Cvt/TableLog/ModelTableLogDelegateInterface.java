package Cvt.TableLog;

import Cvt.Util.Swing.table.ModelTableDelegateInterface;

/**
 *
 * Interface for properties Delegates models
 *
 * see {@link Cvt.TableLog.Delegates.ModelTableLogDelegate}
 *
 */
public interface ModelTableLogDelegateInterface extends ModelTableDelegateInterface, ModelTableLogInterface, TableModelWithLogProp {

}
