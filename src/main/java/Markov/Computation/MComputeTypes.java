package Markov.Computation;

import Moca.ResMoca;

import Util.Swing.WithToolTip;

/**
 * Enumerate all possible type for computation for data
 */
public enum MComputeTypes implements WithToolTip {
  /**
   * The first argument is the engine code matched by getXPRComputeType; XML paths use the constant
   * names instead, so renaming a constant breaks saved paths.
   */
  PROBA("PR", "DLG_CASEANALYSIS_COMPUTE_TYPE_PROBA"),
  SOJOURN("SOJOURN", "DLG_CASEANALYSIS_COMPUTE_TYPE_SOJOURN"),
  EFF("Eff.", "DLG_CASEANALYSIS_COMPUTE_TYPE_EFF"),
  UNEFF("UnEff.", "DLG_CASEANALYSIS_COMPUTE_TYPE_UNEFF"),
  AVAIL("AVAIL", "DLG_CASEANALYSIS_COMPUTE_TYPE_AVAIL"),
  UNAVAIL("UnAvailable.", "DLG_CASEANALYSIS_COMPUTE_TYPE_UNAVAIL"),
  LBDEQ("OK.", "DLG_CASEANALYSIS_COMPUTE_TYPE_LBDEQ"),
  W("W", "DLG_CASEANALYSIS_COMPUTE_TYPE_W");

  // The internal code
  private String _code;

  private String _tooltipKey;

  /**
   * Create a new MComputeTypes
   * @param code
   *          the internal code (for XPR engine)
   * @param tooltipKey
   *          the i18n keys
   */
  MComputeTypes(String code, String tooltipKey) {
    _tooltipKey = tooltipKey;
    _code = code;
  }

  /**
   * The method which Return a tooltip for this enumerate
   * @return a string
   */
  @Override
  public String getToolTip() {
    return ResMoca.getString(_tooltipKey);
  }

  /**
   * The override to toString method
   * @return the tooltip of the MComputeTypes
   */
  @Override
  public String toString() {
    // toString returns the localized label, so it is unsuitable as a key; use name() or getCode().
    return getToolTip();
  }

  /**
   * Accessor for code
   * @return readonly acces to the code
   */
  public String getCode() {
    return _code;
  }

  /**
   * Get the MComputeTypes corresponding to code computeType
   * @param computeType
   *          the compute type
   * @return a MComputeTypes
   */
  public static MComputeTypes getXPRComputeType(String computeType) {
    // Matching ignores case, e.g. "eff." finds EFF. Returns null for an unknown code, and a null
    // argument raises NullPointerException.
    MComputeTypes[] vals = values();
    for (int i = 0; i < vals.length; i++) {
      if (vals[i]._code.toLowerCase().equals(computeType.toLowerCase())) {
        return vals[i];
      }
    }
    return null;
  }
}
