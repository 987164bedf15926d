/*
 * Gives rules, events, states and strategies float-valued allocation and target properties, read
 * from the element's own properties under the keys AllocValue and TgtValue. Both values are
 * editable by default, and implementers may override these methods to lock either one.
 */
package Bool.Doc;

import Cvt.Logical.CvtProperties;
import Cvt.Logical.LogPropParent;

/**
 * Interface pour les rule et events, etats, stratégie qui peuvent avoir des allocations.
 */
public interface WithAllocation extends LogPropParent {
  String PROP_ALLOCATION = "AllocValue";
  String PROPERTY_TARGET_VALUE = "TgtValue";
  String ALLOC_PREFIX = "GRIF.ALLOC_";
  String ALLOC_ATTRIBUT = "WithAllocation";

  default boolean isTargetEditable() {
    return true;
  }

  default boolean isAllocationEditable() {
    return true;
  }

  default double getAllocation() {
    return CvtProperties.getFloatProperty(this, PROP_ALLOCATION);
  }

  default double getTarget() {
    return CvtProperties.getFloatProperty(this, PROPERTY_TARGET_VALUE);
  }


}
