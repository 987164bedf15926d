/*
 * Writes a description of every logical type of the current document's data manager as key=value
 * lines. The keys use the prefix `module.<type>.log.<dt>.`, and the output is appended to a
 * properties file one directory above the working directory. The static `printInfos` builds the
 * text from a `DataManager`. The instance method adds a header line with the application title and
 * appends the result to the file, so running it for several applications collects all their blocks
 * in one file.
 */
package JUnit.LogTypeDefines;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.DataManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import javax.swing.table.TableModel;

public class LogTypeDefinesExporter {
	public void printInfos() throws IOException {
		Appl appl = Appl.getAppl();
		Document doc = appl.getDocument();
		DataManager mng = doc.getLogicalManager();
		StringBuilder sb = new StringBuilder();
		// The leading `#` makes the title a comment line in properties syntax, and the two
		// newlines separate it from the previous block.
		sb.append("\n\n#"+appl.getApplTitle());
		sb.append(printInfos(mng));
		// `CREATE` with `APPEND` creates the file if it is absent and otherwise adds to its end,
		// so earlier blocks are kept. `getBytes` uses the platform default charset.
		Files.write(Paths.get("../logicals.properties"), sb.toString().getBytes(), StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
	
	public static String printInfos(DataManager mng) {		
		 StringBuilder sb = new StringBuilder();
		 for (int dt : mng.getTypesLogical()) {
			 // Each line starts with a newline, so the block begins on a fresh line. For example,
			 // with `getType()` returning T and `dt` equal to 3, lines read
			 // `module.T.log.3.typeNameKey=...`.
			 String prefix = "\nmodule."+mng.getType()+".log."+dt+".";
			 sb.append(prefix + "typeNameKey="+ mng.getTypeName(dt));
			 sb.append(prefix + "propNameDefined=" + String.valueOf(mng.collect(dt).hasCacheByName()));
			 // Membership flags like this one are computed by a linear scan of the manager's int
			 // array for `dt`, and the array is fetched again for every type.
			 sb.append(prefix + "isRenamable="     + String.valueOf(Arrays.stream(mng.getRenamableLogTypes()).anyMatch(value -> value == dt)));
			 // A null pattern is written as an empty value rather than the text null. The same
			 // rule applies to the user-friendly description and the table model below.
			 sb.append(prefix + "namePattern="     + (mng.getPattern(dt)==null?"":mng.getPattern(dt).pattern()));
			 sb.append(prefix + "namePatternDescKey="												+ (mng.getPatternUserFriendly(dt)==null?"":mng.getPatternUserFriendly(dt)));
			 sb.append(prefix + "isAutonameAllowed="      + String.valueOf(mng.isAutonameAllowed(dt)));
			 sb.append(prefix + "propIdDefined="          + String.valueOf(mng.collect(dt).hasCacheById()));
			 sb.append(prefix + "isRenumberable="         + String.valueOf(Arrays.stream(mng.getRenumberableLogTypes()).anyMatch(value -> value == dt)));
			 sb.append(prefix + "isData="                 + String.valueOf(mng.isData(dt)));
			 sb.append(prefix + "isSwitchable="           + String.valueOf(mng.isSwitchable(dt)));
			 sb.append(prefix + "shortName="              + mng.getTypeShortName(dt));
			 sb.append(prefix + "withStatistics="         + String.valueOf(Arrays.stream(mng.getTypesForStat()).anyMatch(value -> value == dt)));
			 sb.append(prefix + "withAttribut="           + String.valueOf(Arrays.stream(mng.getTypesForAttributs()).anyMatch(value -> value == dt)));
			 sb.append(prefix + "withBatchModifier="      + String.valueOf(Arrays.stream(mng.getTypesForBatchModifier()).anyMatch(value -> value == dt)));
			 sb.append(prefix + "isNotPDFPrintableAsData=" + String.valueOf(Arrays.stream(mng.getTypesForNotPrint()).anyMatch(value -> value == dt)));
			 sb.append(prefix + "isNotComparable="         + String.valueOf(Arrays.stream(mng.getTypesNonComparable()).anyMatch(value -> value == dt)));
			 sb.append(prefix + "isCleanable="             + String.valueOf(Arrays.stream(mng.getCleanableType()).anyMatch(value -> value == dt)));
			 sb.append(prefix + "withDataRenamer="         + String.valueOf(mng.isDataRenamer(dt)));
			 TableModel tm = mng.createTableModel(dt);
			 // Only the simple class name of the model is written. A new table model is created
			 // per type just to read that name.
			 sb.append(prefix + "tableModel="         + (tm==null?"":String.valueOf(tm.getClass().getSimpleName())));			 			 
		}
		 // The final newline ends the last key line, so the next appended block's header starts
		 // cleanly.
		 sb.append("\n");
		 return sb.toString();
	}
}
