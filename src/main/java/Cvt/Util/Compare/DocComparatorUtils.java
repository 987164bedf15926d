package Cvt.Util.Compare;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResLogProp;

import Util.Bean.CvtPair;
import Util.EnumWithDesc;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains some utilities services.
 */
public abstract class DocComparatorUtils
{
    private DocComparatorUtils() {}

    /**
     * Compares the logicals of two documents, type by type, and collects the differences.
     *
     * @param doc1 The first document to compare
     * @param doc2 The second document to compare
     * @param _dataType The data type to use as 'context', or 0 to use all comparable types.
     * @param onlyDiff Indicate if only differing logicals must be stored (true) or all of them (false)
     * @param comparisonMode The comparison mode used to identify logicals
     * @param listToFill The differences will be stored in this list
     * @return Number of logicals found in both documents
     */
    public static int compare(Document doc1, Document doc2, int _dataType, boolean onlyDiff, CompareLogicalsPanel.ComparisonMode comparisonMode,
            List<CvtDifferences> listToFill)
    {
        // Returns before touching the identifier, so a missing document gives zero matches and
        // leaves listToFill unchanged.
        if((doc1 == null) || (doc2 == null))
            return 0;
        LogIdentifier identifier = LogIdentifier.getInstance();
        identifier.init(comparisonMode);
        DataManager mng1 = doc1.getLogicalManager();
        DataManager mng2 = doc2.getLogicalManager();
        // Documents whose managers have different types are not compared at all; the result is 0
        // and nothing is added.
        if(mng1.getType() != mng2.getType())
            return 0;

        int[] types;
        // A zero type means every comparable type of the first manager; otherwise only the given
        // type is compared.
        if(_dataType == 0)
            types = mng1.getTypesComparable();
        else
            types = new int[]{_dataType};
        int nbMatch = 0;
        for(int i=0; i<types.length; i++)
        {
            // I do all types
            List<CvtPair<Logical, Logical>> rows = identifier.identify(mng1, mng2, types[i]);
            // simply compare double logical
            for(int j=0; j<rows.size(); j++)
            {
                CvtPair<Logical, Logical> p = rows.get(j);
                Logical l1 = p.getE1();
                Logical l2 = p.getE2();
                // A logical not found is simply logical == null
                assert((l1 != null) || (l2 != null));
                CvtDifferences diff = new CvtDifferences(l1, l2);
                // Only logicals present on both sides count as matches; a one-sided row is always
                // recorded as a difference, even when onlyDiff is set.
                if((l1 != null) && (l2 != null))
                {
                    nbMatch++;
                    // The call fills diff with property differences as a side effect, so diff must
                    // exist before the comparison.
                    boolean eq = l1.equals(l2, diff, null);
                    if(onlyDiff && eq)
                        continue;
                }
                listToFill.add(diff);
            }
        }
        // Add comparable properties to differences
        for(CvtDifferences diff : listToFill)
        {
            // At least one side is non-null for each stored row, so falling back to the right
            // logical always yields a logical here.
            Logical log = (Logical) diff.getLogicalLeft();
            if(log == null)
                log = (Logical) diff.getLogicalRight();
            Set<String> props = new HashSet<>(log.getComparableProperties());
            if(diff.getLogicalRight() != null)
                props.addAll(((Logical) diff.getLogicalRight()).getComparableProperties());
            for(String prop : props)
            {
                // Properties without a recorded difference have no entry and are skipped.
                CvtPair pair = diff._propertiesDiffs.get(ResLogProp.getLogPropCode(prop));
                if(pair == null)
                    continue;
                Object element = pair.getE1();
                if(element == null)
                    element = pair.getE2();
                // The type is taken from whichever side is present, since one side of the pair may
                // be null.
                if(element instanceof FormatLogicals)
                {
                	FormatLogicals fl1 = (FormatLogicals) pair.getE1();
                	FormatLogicals fl2 = (FormatLogicals) pair.getE2();
                	String text1 = null;
                	String text2 = null;
                	//[u1;id_var1] = [((v1))] => [u1;id_var1] is used
					//but text does not use id but their names
					//so we need to replace then in text formated
                	if (fl1 != null) {
                		text1 = fl1.getFormatedText();
                		if (fl1.getLogicals() != null) {
                			for (Logical logFL : fl1.getLogicals()) {
                				String betterTxt = logFL.getUserUnderstandableName();
                				// Replaces only the first occurrence of each name; quoting keeps
                				// regex characters in the name and "$" or "\" in the replacement
                				// literal.
                				text1=text1.replaceFirst(Pattern.quote((String) logFL.getProperty("Name")), Matcher.quoteReplacement(betterTxt));
                			}
                		}
                	}

                	if (fl2 != null) {
                		text2 = fl2.getFormatedText();
                		if (fl2.getLogicals() != null) {
                			for (Logical logFL : fl2.getLogicals()) {
                				String betterTxt = logFL.getUserUnderstandableName();
                				text2=text2.replaceFirst(Pattern.quote((String) logFL.getProperty("Name")), Matcher.quoteReplacement(betterTxt));
                			}
                		}
                	}
                    // Re-adding under the same code replaces the raw values with the readable
                    // texts; a missing side stays null.
                    diff.add(ResLogProp.getLogPropCode(prop), text1, text2);
                }
                // Enum : get descriptions
                else if(element instanceof EnumWithDesc)
                {
                    EnumWithDesc enum1 = (EnumWithDesc) pair.getE1();
                    EnumWithDesc enum2 = (EnumWithDesc) pair.getE2();
                    // Enum values are replaced by their descriptions, keeping null for a missing
                    // side.
                    diff.add(ResLogProp.getLogPropCode(prop), (enum1 != null) ? enum1.getDesc() : null,
                            (enum2 != null) ? enum2.getDesc() : null);
                }
                // Other... done
            }
        }
        // All done
        return nbMatch;
    }
}
