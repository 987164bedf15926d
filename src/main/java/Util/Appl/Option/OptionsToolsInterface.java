/*
 * Declares a store of option properties addressed by a key ID plus a name. It offers typed reads,
 * defining and removing entries, cloning in whole or by key IDs, and copying. It also reads and
 * writes java.util.Properties profiles and holds profilers per option class or per key ID and
 * name. Change listeners can be added and removed.
 */
package Util.Appl.Option;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface OptionsToolsInterface {
  
  void setProperty(String keyID, String name, Object value);
  
  Object getProperty(String keyID, String name);
  
  boolean isProperty(String keyID, String name);
  
  long getLongProperty(String keyID, String name);
  
  double getFloatProperty(String keyID, String name);
  
  void defineProperty(String keyID, String name, Object value);
  
  void removeProperty(String keyID, String name);
  
  OptionsToolsInterface clone();
  
 
  /**
   * Profilers can be registered per class or per key ID and name; getProfilers and
   * getKeyIDProfilers expose the two resulting maps.
   */
  void addOptionToolsProfiler(Class optionToolsClass, OptionToolsProfiler profiler); 
  
  void addOptionToolsProfiler(String optionsToolskeyID, String nameID, OptionToolsProfiler profiler);
  
  void readProfile(Properties properties);
  
  void writeProfile(Properties properties);
  
  boolean equalsBut(OptionsToolsInterface otherOptsTools, List<String> butLst);
  
  /**
   * Varargs, so any number of key IDs may be given, including none.
   */
  OptionsToolsInterface cloneKey(String ...keyIds);

  void copy(OptionsToolsInterface newValue, boolean modifyContent);

  void defineProperties(OptionsToolsInterface optTools);

  Iterator<? extends OptionToolsInterface> iterator();

  Map<Class, OptionToolsProfiler> getProfilers();

  Map<String, OptionToolsProfiler> getKeyIDProfilers();

  public void addOptionsToolsListener(OptionsToolsListener l);

  public void removeOptionsToolsListener(OptionsToolsListener l);
  
}
