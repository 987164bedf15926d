package Moca;

import Util.File.FileCopyUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recherche des boucles de tirs signalees par le moteur dans sa sortie d'erreur : lignes
 * "error : loop at time t : 'T1' 'T2' ...". {@link #run()} reduit chaque boucle a son cycle
 * elementaire (la plus courte suite de tirs qui se repete).
 */
public class MocaLoopFinder implements Runnable
{
  /**
   * find() lets any prefix such as "error : " come first. Group 1 runs up to the next colon and
   * group 2 holds the quoted names.
   */
  private static final Pattern LOOP_LINE = Pattern.compile("loop at time ([^:]+):(.*)$");
  private static final Pattern NAME = Pattern.compile("'([^']*)'");

  /** Une boucle lue : sa date et ses tirs */
  public static class Loop
  {
    private final double _time;
    private final List<String> _firings;
    private List<String> _cycle;

    Loop(double time, List<String> firings)
    {
      _time = time;
      _firings = firings;
      // Until run() is called, the cycle is the whole list of firings.
      _cycle = firings;
    }

    public double getTime()
    {
      return _time;
    }

    /** @return les tirs de la boucle, dans l'ordre */
    public List<String> getFirings()
    {
      return Collections.unmodifiableList(_firings);
    }

    /** @return le cycle elementaire de la boucle (apres {@link MocaLoopFinder#run()}) */
    public List<String> getCycle()
    {
      return Collections.unmodifiableList(_cycle);
    }
  }

  private final List<Loop> _loops = new ArrayList<Loop>();

  /** Lit la sortie d'erreur du moteur */
  public void parseFile(File errFile) throws IOException
  {
    // Earlier loops are dropped first. A null or absent file leaves no loops.
    _loops.clear();
    if (errFile == null || !errFile.exists())
      return;
    StringBuilder sb = new StringBuilder();
    FileCopyUtility.readTextFile(errFile, sb);
    parse(sb.toString());
  }

  /** Lit des messages d'erreur du moteur */
  public void parse(String text)
  {
    for (String line : text.split("\r?\n"))
    {
      Matcher m = LOOP_LINE.matcher(line);
      if (!m.find())
        continue;
      double time;
      try
      {
        // For "error : loop at time 12.5 : 'T1' 'T2'", the time is 12.5 and the firings are T1 and
        // T2.
        time = Double.parseDouble(m.group(1).trim());
      }
      catch (NumberFormatException e)
      {
        // A time that cannot be read is kept as NaN, and the loop is still recorded.
        time = Double.NaN;
      }
      List<String> firings = new ArrayList<String>();
      Matcher n = NAME.matcher(m.group(2));
      while (n.find())
        firings.add(n.group(1));
      _loops.add(new Loop(time, firings));
    }
  }

  /** @return true si une boucle a ete lue */
  public boolean loopError()
  {
    return !_loops.isEmpty();
  }

  /** @return les boucles lues */
  public List<Loop> getLoops()
  {
    return Collections.unmodifiableList(_loops);
  }

  /** Reduit chaque boucle a son cycle elementaire */
  @Override
  public void run()
  {
    for (Loop loop : _loops)
      loop._cycle = findCycle(loop._firings);
  }

  /**
   * @return la plus courte suite qui, repetee, donne la fin de la liste (la boucle a pu commencer
   *         apres les premiers tirs lus)
   */
  static List<String> findCycle(List<String> firings)
  {
    // For A B C B C, len 1 fails (C against B) and len 2 matches, giving B C. With no period up to
    // n/2, the whole list is returned; an empty list gives an empty list.
    int n = firings.size();
    for (int len = 1; len <= n / 2; len++)
    {
      boolean ok = true;
      // the last 2*len firings must repeat with period len
      for (int i = n - 1; i >= n - len && ok; i--)
      {
        if (!firings.get(i).equals(firings.get(i - len)))
          ok = false;
      }
      if (ok)
        return new ArrayList<String>(firings.subList(n - len, n));
    }
    return new ArrayList<String>(firings);
  }
}
