package Util.Bean;

import Cvt.Util.Compare.CvtDifferences;

/**
 * An object that the document comparison can compare property by property. The differences found
 * are recorded in a {@link CvtDifferences}.
 */
public interface CvtComparable
{
  /**
   * Compares this object with obj and records each difference in diffs.
   *
   * @param obj the other object
   * @param diffs where the differences go, may be null when only the result is wanted
   * @param parentProp the property that holds this object, or null
   * @return true when the two objects are equal
   */
  boolean equals(Object obj, CvtDifferences diffs, String parentProp);

  /**
   * @return true when the differences of this object go in a {@link CvtDifferences} of their own,
   *         false when they are added to the caller's
   */
  boolean createNewCvtDifferences();

  /**
   * @return the name shown to the user for this object in the comparison windows
   */
  default String getUserUnderstandableName()
  {
    // An implementation that keeps Object.toString() shows the user its class name and hash code
    // in the comparison windows.
    return toString();
  }
}
