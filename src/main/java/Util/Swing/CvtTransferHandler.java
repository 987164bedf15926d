package Util.Swing;

import Util.Logging.Loggeur;

import javax.swing.TransferHandler;

/**
 * Transfer handler of the application (drag and drop, copy and paste). A failure while importing
 * is logged and reported as a refused import, instead of being lost in the drag and drop
 * machinery.
 */
public class CvtTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 1L;

    public CvtTransferHandler() {
        super();
    }

    @Override
    public boolean importData(TransferSupport support) {
        try {
            // Only RuntimeExceptions are caught; Errors still propagate.
            return super.importData(support);
        }
        catch (RuntimeException e) {
            Loggeur.log(e);
            return false;
        }
    }

    @Override
    public boolean canImport(TransferSupport support) {
        try {
            // canImport runs again and again during a drag, so a failing check refuses the drop
            // and is logged each time.
            return super.canImport(support);
        }
        catch (RuntimeException e) {
            Loggeur.log(e);
            return false;
        }
    }
}
