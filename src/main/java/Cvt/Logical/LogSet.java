/*
 * Exposes child logicals stored in the "Logicals" FormatLogicals property. Each default method
 * casts this to Logical and delegates to LogSetUtils, so implementers must extend Logical.
 */
package Cvt.Logical;

import java.util.List;

public interface LogSet extends LogPropParent
{
   public static final String PROP_LOGICALS = "Logicals";

   default List<Logical> getLogChildren()
   { 
      return LogSetUtils.getLogChildren((Logical)this, Logical.class, PROP_LOGICALS); 
   }

   default <T> List<T> getLogChildren(Class<T> clazz)
   { 
      return LogSetUtils.getLogChildren((Logical)this, clazz, PROP_LOGICALS); 
   }

   default boolean isEmpty()
   { 
      return LogSetUtils.isEmpty((Logical)this, PROP_LOGICALS); 
   }

}
