/*
 * Names the SelbeNex string bundle from its package and delegates lookups to ResCvt.
 */
package SelbeNex.Res;

import Cvt.Res.ResCvt;

public class ResSelbeNex 
{
   public final static String RESOURCES = ResSelbeNex.class.getPackage().getName()+".K2StringResources";  
   
   public static String getString(String key) {return ResCvt.getString(key);}
}
