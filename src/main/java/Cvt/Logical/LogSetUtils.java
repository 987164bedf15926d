/*
 * Static helpers that read or check the set held in one FormatLogicals property of a Logical,
 * named by the caller's key; LogSet delegates here.
 */
package Cvt.Logical;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.List;

public class LogSetUtils
{

   public static void writeContentXML(IndentWriter out, Logical log, String propKeySet) throws IOException
   {
      log.writeFLRessource(out, propKeySet, "");
   }

   public static List<Logical> getLogChildren(Logical log, String propKeySet)
   { 
      return getLogChildren(log, Logical.class, propKeySet); 
   }

   public static <T> List<T> getLogChildren(Logical log, Class<T> clazz, String propKeySet)
   { 
      // The property is dereferenced directly, so the key must already hold a FormatLogicals.
      return log.getFLProperty(propKeySet).getAttachedLogicals(clazz);
   }

   public static boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts, 
           Logical log, String propKeySet)
   {
      FormatLogicals lf = log.getFLProperty(propKeySet);
      // The result is whatever FormatLogicals.isCorrect reports, given the "VERIFY_SET_DETACH"
      // message and both flags set to true.
      return FormatLogicals.isCorrect(log, mess, opts, lf, ResCvt.getString("VERIFY_SET_DETACH"), true, true);
   }


   public static boolean isEmpty(Logical log, String propKey)
   {
      FormatLogicals fl = (FormatLogicals) log.getProperty(propKey);
      // A missing property counts as empty, as does one with zero attached logicals.
      return (fl == null) || (fl.getAttachedCount() == 0);
   }


}
