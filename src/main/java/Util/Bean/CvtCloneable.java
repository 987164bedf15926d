package Util.Bean;

/**
 * An object that can be copied through a public {@link #clone()}. The logical properties, the
 * options and the graphical objects implement it, so that a copy of a document or of a selection
 * never shares its values with the original.
 */
public interface CvtCloneable extends Cloneable
{
  /**
   * @return a copy of this object, which shares no mutable value with it
   */
  Object clone();
}
