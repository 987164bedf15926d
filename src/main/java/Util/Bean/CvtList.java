/*
 * An ArrayList that deep-clones its elements and hands format compilation and parent-reference
 * updates down to them. Cloning uses each element's own clone for CvtCloneable, a new String for
 * strings, the same instance for enums, and null for null. Any other element type throws.
 */
package Util.Bean;

import Cvt.Logical.CvtProperties;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogPropParent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

/**
 *
 * List compatible with CvtCloneable
 */
public class CvtList<T> extends ArrayList<T>  implements CvtCloneable,CompilFormater, CvtProperties.WithParentRef {

  public CvtList() {
    super();
  }

  public CvtList(Collection<? extends T> lst) {
    super(lst);
  }

  public CvtList(T ... lst) {
    super(Arrays.asList(lst));
  }
  
  /**
   * Enum constants are singletons, so they are shared; any other type throws
   * UnsupportedOperationException, which aborts the whole list clone.
   */
  private T clone(T val){
    if (val ==null)
      return null;
    if (val instanceof CvtCloneable)
      return (T)((CvtCloneable)val).clone();
    else if (val instanceof String)
      return (T)new String((String)val);
    else if (val instanceof Enum)
      return val;
    else
      throw new UnsupportedOperationException("clone on " +val.getClass() + " is undefined");
  }
  

  @Override
  public CvtList<T> clone() {
    // Keeps element order in a new list, so later adds or removes on either list do not affect the
    // other.
    CvtList<T> copy = new CvtList<>();
    for (T obj : this) {
      copy.add(clone(obj));
    }
    return copy;
  }

  @Override
  public void compilFormat(FormatLogsCompiler lfc) {
    for (T o:this)
    {
      // Visits elements in order until the first one that is not a CompilFormater; that element
      // and every element after it are skipped.
      if ( !(o instanceof CompilFormater))
      {
        break;
      }
      
      ((CompilFormater)o).compilFormat(lfc);
    }
  }

  @Override
  public Consumer<LogPropParent> getParentRefUpdater() {
    // The consumer reads the list when it runs, not when it is created, stops at the first element
    // that is not a WithParentRef, and skips null updaters.
    return (LogPropParent parent) -> {
      for (T o: this) {
        if (!(o instanceof CvtProperties.WithParentRef)) {
          break;
        }

        Consumer<LogPropParent> c = ((CvtProperties.WithParentRef)o).getParentRefUpdater();
        if (c != null) 
          c.accept(parent);
      }
    };
  
  }

  
}
