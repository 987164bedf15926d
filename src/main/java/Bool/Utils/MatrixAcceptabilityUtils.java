package Bool.Utils;

import Bool.Doc.LogAcceptability;
import Bool.Doc.LogMatrixModel;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Converts between a list of logicals and a coded text in which each distinct logical gets a
 * 1-based "$n$" code, separated by ";".
 */
public class MatrixAcceptabilityUtils {

    /**
     * Equal logicals share one code, so [a, b, a, null] gives "$1$;$2$;$1$;<unded>" with the list
     * [a, b]; a list with no non-null entry gives an empty text.
     */
    public static FormatLogicals createFormatLogical(List<Logical> logs) {
        HashMap<Logical, String> map       = null;
        ArrayList<Logical>       tmp       = null;
        int                      key       = 0;
        StringBuffer             sb        = null;
        String                   code      = null;
        Logical                  log       = null;
        int                      i         = 0;
        int                      size      = 0;

        map         = new HashMap();
        tmp         = new ArrayList();
        key         = 0;
        sb  = new StringBuffer();
        size        = logs.size();

        for(i = 0; i < size; i++) {
            log = logs.get(i);
            code = null;
            if(log == null) {
                code = "<unded>"; //$NON-NLS-1$
            } else {
                // got the cached code if any
                code = map.get(log);

                if(code == null) {
                    // New log not yet found
                    code = "$"+(key+1)+"$"; //$NON-NLS-1$ //$NON-NLS-2$
                    tmp.add(key,log);
                    map.put(log, code);
                    key++;
                }
            }
            sb.append(code);
            // The separator goes only between entries, never after the last one.
            if(((i+1) < size)) {
                sb.append(";"); //$NON-NLS-1$
            }
        }
        if(tmp.isEmpty()) {
            return new FormatLogicals(""); //$NON-NLS-1$
        } else {
            return new FormatLogicals(sb.toString(),tmp);
        }
    }

    /**
     * Rebuilds one entry per code, in text order, so duplicates come back repeated; an empty or
     * null text gives an empty list.
     */
    public static List<Logical> decompile(FormatLogicals logsFormat) {
        List<Logical>    logsLF            = null;
        List<Logical>    logsWithDuplicates = null;
        Logical          log               = null;
        String           codeLF            = null;
        String[]         codes             = null;
        String[]         tmp               = null;
        int              idx               = 0;

        // Get the informations of the logical formatter
        logsLF = logsFormat.getLogicals();
        codeLF = logsFormat.getText();

        // Check inputs
        logsWithDuplicates = new ArrayList();
        if(codeLF != null && !codeLF.isEmpty()) {
			codes = codeLF.split(";"); //$NON-NLS-1$
	        for(int i = 0; i < codes.length; i++){
	            // Any token not starting with "$" becomes a null entry, which covers the "<unded>"
	            // marker.
	            if(codes[i].charAt(0)== '$') {
	                //2 splits for the case $10$
	                tmp = codes[i].split("[$]"); //$NON-NLS-1$
	                // Splitting "$12$" on "$" gives ["", "12"], so the number is always at index
	                // 1, whatever its digit count.
	                idx = Integer.parseInt(tmp[1])-1;
	                log = logsLF.get(idx);
	                // Logicals the formatter reports as detached are replaced by null, keeping
	                // positions aligned.
	                if(!logsFormat.withDetach(log)) {
	                    logsWithDuplicates.add(log);
	                 } else {
	                    logsWithDuplicates.add(null);
	                 }
	            } else {
	                logsWithDuplicates.add(null);
	            }
			 }
        }

        return logsWithDuplicates;
    }

    /**
     * Utility to get the acceptability at (row, col)
     *
     * @param log the LogMatrixModel to get the acceptability from
     * @param row the row in the LogMatrixModel
     * @param col the column in the LogMatrixModel
     *
     * @return the acceptability [row,col] from the log matrix model
     */
    public static LogAcceptability getValueAt(LogMatrixModel log, int row, int col) {
        List<Logical> logs   = null;
        int           nbCols = 0;

        logs = log.getAcceptabilities();
        nbCols = log.nbCols();

        // Acceptabilities are stored row by row: with 3 columns, cell (2,1) is at index 2*3+1 = 7.
        return (LogAcceptability)logs.get(row*nbCols+col);
    }
}
