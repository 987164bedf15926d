package Util.Bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link LinkedHashMap} that can be stored as a logical property: its clone copies each value
 * that is a {@link CvtCloneable}, so the copy of a logical shares no value with the original.
 */
public class CvtLinkedHashMap<K, V> extends LinkedHashMap<K, V> implements CvtCloneable
{
  private static final long serialVersionUID = 1L;

  public CvtLinkedHashMap()
  {
    super();
  }

  public CvtLinkedHashMap(Map<? extends K, ? extends V> src)
  {
    super(src);
  }

  @Override
  public CvtLinkedHashMap<K, V> clone()
  {
    // A new map is filled instead of calling super.clone(), which would share the values. Values
    // that are not CvtCloneable are still shared.
    CvtLinkedHashMap<K, V> copy = new CvtLinkedHashMap<>();
    for (Map.Entry<K, V> entry : entrySet())
      copy.put(entry.getKey(), CvtCloneableUtils.clone(entry.getValue()));
    return copy;
  }
}
