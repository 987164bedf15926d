package Util.Bean;

import Cvt.Logical.AssocValue;

import ETree.Doc.BarrierMode;

import Util.IO.IndentWriter;
import Util.Math.CvtDimension;
import Util.Xml.XMLAttributHelper;
import Util.Xml.XMLEscape;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Define static methods to read XML attributes objects of a given class.
 */
public abstract class CloneableLogProperties {

  /**
   * create a property implementing CloneableLogProperty. The method readLogPropertyXML of the created object
   * is called. The class to instantiate is given by the class attribute
   */
  public static Object createProperty(Map attribMap,
          XMLAttributHelper helper) throws SAXParseException {
    //Result : <logprop class="ex1.xml_test.ABC" value="133"/>
    String className = helper.getAttribut(attribMap, "class");
    Class clazz = loadClass(helper, className);
    return createObject(attribMap, helper, clazz);
  }

  /**
   * Load the class name
   *
   * @param helper Positionner sur evenement "factoryProperty".
   * @param className Nom de la classe à charger
   * @return la classe
   * @throws SAXParseException
   */
  public static Class loadClass(XMLAttributHelper helper,
          String className) throws SAXParseException {

    Class clazz = null;

    try {
      // Chargement par le ClassLoader du système
      clazz = ClassLoader.getSystemClassLoader().loadClass(className);
    } catch (Exception e) {
      // Nouveau nom de classe pour les anciens noms
      try {
        // Fallback for class names that the system class loader could not find, such as short
        // names without a package.
        clazz = ClassLoader.getSystemClassLoader().loadClass(findNewClassName(className));
      } catch (ClassNotFoundException e2) {
      
        // The first failure's message and cause are reported, not the fallback's.
        throw new SAXParseException(e.getMessage(), helper.getLocator(), e);
      }
    }

    return clazz;
  }

  /**
   *
   * @param attribMap
   * @param helper Positionner sur evenement "factoryProperty".
   * @param clazz
   * @return
   * @throws SAXParseException
   */
  private static Object createObject(Map attribMap,
          XMLAttributHelper helper,
          Class clazz) throws SAXParseException {
    // On sait que clazz ne sera pas null

    Object obj;

    // Strings and enums are read from the value attribute directly; every other class must
    // implement CloneableLogProperty.
    if (clazz == String.class) {
      //<logprop class="java.lan.String" value="abd"/>
      //<logprop class="java.lan.String" value="1451240991774"/>
      String st = helper.getAttribut(attribMap, "value");
      // Undoes the escaping applied by writeStringProperty via XMLEscape.toXML.
      st = XMLEscape.fromXML(st, true);
      obj = st;

    } else if (clazz.isEnum()) {
      //<logprop class="ex1.xml_test.ABC" value="a1"/>
      String name = helper.getAttribut(attribMap, "value");
      obj = createEnum(helper, clazz, name);
    } else {
      // This loads the class again from the class attribute instead of reusing clazz.
      obj = createCloneableLogProperty(attribMap, helper);
    }

    return obj;
  }

  /**
   * Create enum constant
   *
   * @param helper Positionner sur evenement "factoryProperty".
   * @param clazz classe de constante
   * @param name nom de la constante
   * @return enum_definit
   * @throws org.xml.sax.SAXParseException
   */
  public static Object createEnum(XMLAttributHelper helper, Class clazz, String name) throws SAXParseException {

    Class<Enum> claassEnum = clazz;
    Enum[] enums = claassEnum.getEnumConstants();

    for (int i = 0; i < enums.length; i++) {
      Enum enum1 = enums[i];
      if (enum1.name().equals(name)) {
        return enum1;
      }
    }

    // Names are matched exactly, so case matters.
    throw new SAXParseException("Bad enum " + name, helper.getLocator());
  }

  /**
   * Mise à niveau des noms de classe pour les anciennes versions. Les noms de classe
   * comportaient uniquement le nom de la classe (sans les packages)
   *
   * @param className nom de la classe
   * @return nouveau nom de la classe
   */
  private static String findNewClassName(String className) {

    // For example, "a.b.CvtBool" gives ["a","b","CvtBool"], and only the last segment is matched
    // below.
    String[] path = className.split("\\.");

    // split returns an empty array for input made only of dots, such as "..".
    if (path.length == 0) {
      return className;
    }

    String name = path[path.length - 1];

    switch (name) {
      case "CvtBool": {
        return CvtBool.class.getCanonicalName();
      }

      case "CvtFloat": {
        return CvtFloat.class.getCanonicalName();
      }

      case "CvtFloatEspsilon": {
        return CvtFloatEspsilon.class.getCanonicalName();
      }

      case "CvtLong": {
        return CvtLong.class.getCanonicalName();
      }

      case "CvtColor": {
        return CvtColor.class.getCanonicalName();
      }

      case "FinalCvtBool": {
        return FinalCvtBool.class.getCanonicalName();
      }

      case "AttValue": {
        return AssocValue.class.getCanonicalName();
      }

      case "BarrierMode": {
        return BarrierMode.class.getCanonicalName();
      }
    }

    // Unknown names come back unchanged, so the second load in loadClass fails in the same way as
    // the first.
    return className;
  }

  /**
   *
   * @param attribMap
   * @param helper
   * @return
   * @throws SAXParseException
   */
  private static CloneableLogProperty createCloneableLogProperty(
          Map attribMap,
          XMLAttributHelper helper) throws SAXParseException {
    /*<logprop class="ex1.xml_test.ABC" value="133" toto="uu"/>*/

    String className = helper.getAttribut(attribMap, "class");

    try {
      Class clazz = loadClass(helper, className);

      if (!CloneableLogProperty.class.isAssignableFrom(clazz)) {
        throw new SAXParseException("Bad class " + className, helper.getLocator());
      }

      // A public no-argument constructor is required; its absence becomes a SAXParseException.
      Constructor constructor = clazz.getConstructor();
      CloneableLogProperty logProp = (CloneableLogProperty) constructor.newInstance();
      // The returned object is used as is. Implementations such as CvtColor return a new instance
      // rather than this.
      logProp.readLogPropertyXML(attribMap, helper);

      return logProp;
    } catch (Exception e) {
      // This also wraps the "Bad class" exception thrown above, giving it a second level of
      // wrapping.
      throw new SAXParseException(e.getMessage(), helper.getLocator(), e);
    }
  }

  /**
   * Write a property String attribute
   * 
   * @param out Ecriture
   * @param string attribut
   * @param propName nom de l'attribut
   * @throws java.io.IOException
   */
  public static void writeStringProperty(IndentWriter out,
          String string,
          String propName) throws IOException {
    // <logprop name="categorie" value="120"/>
    out.append("<");
    out.append("logprop");
    out.append(" ");

    out.append("name");
    out.append("=\"");
    out.append(propName);
    out.append("\" ");

    out.append("value");
    out.append("=\"");
    // Escaping keeps quotes and markup in the value from breaking the attribute.
    string = XMLEscape.toXML(string, true);
    out.append(string);
    out.append("\"/>\n");

  }

  /**
   * Write a property Enum attribute
   * 
   * @param out
   * @param enumVal
   * @param propName
   * @throws java.io.IOException
   */
  public static void writeEnumProperty(IndentWriter out,
          Enum enumVal,
          String propName) throws IOException {
    //<logprop class="java.lang.String" value="fdsf"/>

    //<logprop name="categorie" class="ManagerValue.Categorie.Variable" value="X"/>
    out.append("<");
    out.append("logprop");
    out.append(" ");

    out.append("class");
    out.append("=\"");
    // getDeclaringClass gives the enum type even for constants with bodies, so createEnum can load
    // it.
    out.append(enumVal.getDeclaringClass().getCanonicalName());
    out.append("\" ");

    out.append("name");
    out.append("=\"");
    out.append(propName);
    out.append("\" ");

    out.append("value");
    out.append("=\"");
    // Written unescaped, which relies on enum names being valid inside XML attributes.
    out.append(enumVal.name());
    out.append("\"/>\n");

  }

  public static void main(String[] args) {
    System.out.println(CvtDimension.FACTOR.getDeclaringClass().getCanonicalName());
  }

}
