package Util.Bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static helpers to copy containers of {@link CvtCloneable} values.
 */
public final class CvtCloneableUtils
{
  private CvtCloneableUtils()
  {
  }

  /**
   * Copies a map: the keys are shared, each value that is a {@link CvtCloneable} is cloned, and the
   * other values (strings, enums, immutable numbers) are shared. The copy keeps the order of the
   * source.
   *
   * @param src the map to copy, may be null
   * @return the copy, or null when src is null
   */
  @SuppressWarnings("unchecked")
  public static <K, V> Map<K, V> clone(Map<K, V> src)
  {
    if (src == null)
      return null;
    // Twice the size keeps the copy under the default load factor of 0.75, so filling it never
    // rehashes.
    Map<K, V> copy = new LinkedHashMap<>(src.size() * 2);
    for (Map.Entry<K, V> entry : src.entrySet())
      copy.put(entry.getKey(), clone(entry.getValue()));
    return copy;
  }

  /**
   * @param val a value, may be null
   * @return a clone of val when it is a {@link CvtCloneable}, else val itself
   */
  @SuppressWarnings("unchecked")
  public static <V> V clone(V val)
  {
    // A null value fails the instanceof test and is returned as is.
    if (val instanceof CvtCloneable)
      return (V) ((CvtCloneable) val).clone();
    return val;
  }
}
