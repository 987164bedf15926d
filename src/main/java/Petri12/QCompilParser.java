package Petri12;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Compilation du code Moca saisi par l'utilisateur (expressions, conditions, affectations, code
 * sequentiel, parametres de lois) : chaque nom de donnee
 * (variable, constante, tableau, profil ; ecrit tel quel ou entre quotes) est remplace par une
 * reference "$n$" a la n-ieme donnee de {@link #getLogicals()} (n a partir de 1). Le reste du
 * texte (nombres, operateurs, fonctions, mots reserves, marquages "#id", variables locales du code
 * sequentiel, commentaires) est garde tel quel.
 * <p>
 * Un nom inconnu est garde (entre quotes) et note comme variable a creer
 * ({@link #getNewVarsToBeCreated()}). Les noms affectes (cibles 261 et 262) sont rendus par
 * {@link #getStates()}, ecrits comme pour le moteur ({@link MocaEngineManager#quote(String)}).
 * <p>
 * Les sous-classes choisissent les donnees designees par un nom en redefinissant
 * {@link #appendNamed(String)} avec {@link #appendLog(Logical)}, {@link #append(String)} et
 * {@link #appendVar(String)}.
 * <p>
 * Cibles : 258 expression, 259 condition, 260 (inutilisee), 261 affectations paralleles, 262 code
 * sequentiel, 263 parametre de loi, 264 (inutilisee).
 */
public class QCompilParser
{
  /**
   * 260 and 264 have no constant; isAffectTarget relies on 261 and 262 only.
   */
  public static final int TARGET_EXPRESSION = 258;
  public static final int TARGET_CONDITION = 259;
  public static final int TARGET_PARALLEL_AFFECT = 261;
  public static final int TARGET_SEQUENTIAL = 262;
  public static final int TARGET_LAW_PARAM = 263;

  /** Types de donnees designees par un nom, dans l'ordre de recherche */
  protected static final int[] DEFAULT_NAMED_TYPES = { 100, 101, 105, 107 };

  /** Mots du langage gardes tels quels */
  protected static final Set<String> LANGUAGE_WORDS = new HashSet<String>(Arrays.asList("true", "false", "if", "else", "while",
      "bool", "int", "float"));

  /** Types des declarations de variables locales */
  protected static final Set<String> LOCAL_TYPES = new HashSet<String>(Arrays.asList("bool", "int", "float"));

  protected DataManager _manager;
  protected int _target;

  private String _source = "";
  private StringBuilder _code = new StringBuilder();
  private final List<Logical> _logicals = new ArrayList<Logical>();
  private final Set<String> _states = new LinkedHashSet<String>();
  private final Set<String> _newVars = new LinkedHashSet<String>();
  /**
   * Locals only need membership; the other sets keep the order in which names first appear.
   */
  private final Set<String> _locals = new HashSet<String>();
  private final List<String> _errors = new ArrayList<String>();

  public QCompilParser()
  {
  }

  /**
   * Prepare une nouvelle compilation.
   *
   * @param reader le code
   * @param target la cible (258 a 264)
   * @param mng le gestionnaire des donnees (null : tous les noms sont inconnus)
   */
  public void restart(Reader reader, int target, DataManager mng)
  {
    _manager = mng;
    _target = target;
    // Every result is reset so one parser can compile many sources; _pos is reset by run and
    // _lastName by handleName.
    _code = new StringBuilder();
    _logicals.clear();
    _states.clear();
    _newVars.clear();
    _locals.clear();
    _errors.clear();
    StringBuilder sb = new StringBuilder();
    try
    {
      char[] buf = new char[512];
      int n;
      // Reads to the end of the reader; on an IOException the text read so far is kept and the
      // message becomes an error.
      while ((n = reader.read(buf)) > 0)
        sb.append(buf, 0, n);
    }
    catch (IOException e)
    {
      _errors.add(e.getMessage());
    }
    _source = sb.toString();
  }

  public int getTarget()
  {
    return _target;
  }

  /** @return true si le code est une affectation (les noms affectes sont notes) */
  protected boolean isAffectTarget()
  {
    return _target == TARGET_PARALLEL_AFFECT || _target == TARGET_SEQUENTIAL;
  }

  // ------------------------------------------------------------------------------------------
  // Accroches des sous-classes
  // ------------------------------------------------------------------------------------------

  /**
   * Traite un nom de donnee (tel qu'ecrit : avec ou sans quotes). Par defaut : la variable, la
   * constante, le tableau ou le profil de ce nom, sinon une variable a creer.
   */
  public void appendNamed(String name)
  {
    // Exact names are tried across all types before any namespace match, so an exact name of any
    // type wins.
    String plain = DataManager.unQuote(name);
    if (_manager != null)
    {
      for (int type : DEFAULT_NAMED_TYPES)
      {
        Logical log = _manager.findByName(type, plain);
        if (log != null)
        {
          appendLog(log);
          return;
        }
      }
      for (int type : DEFAULT_NAMED_TYPES)
      {
        Logical log = _manager.findByNamespace(type, plain);
        if (log != null)
        {
          appendLog(log);
          return;
        }
      }
    }
    // With no manager or no match, the name becomes a variable to create.
    appendVar(plain);
  }

  /** Ajoute une reference a la donnee ("$n$", la meme donnee gardant le meme numero) */
  protected void appendLog(Logical log)
  {
    // The same data keeps its number: "a + b + a" compiles to "$1$ + $2$ + $1$" with two logicals.
    int idx = _logicals.indexOf(log);
    if (idx < 0)
    {
      _logicals.add(log);
      idx = _logicals.size() - 1;
    }
    _code.append('$').append(idx + 1).append('$');
    // Kept so handleName can record the engine name of an assigned data.
    _lastName = (log == null) ? null : MocaEngineManager.quote(String.valueOf(log.getProperty("Name")));
  }

  /** Ajoute du texte tel quel */
  protected void append(String txt)
  {
    _code.append(txt);
  }

  /** Ajoute un nom inconnu : il est garde (pour le moteur) et note comme variable a creer */
  protected void appendVar(String name)
  {
    String plain = DataManager.unQuote(name);
    _newVars.add(plain);
    String quoted = MocaEngineManager.quote(plain);
    _code.append(quoted);
    _lastName = quoted;
  }

  /** Nom (pour le moteur) de la derniere donnee ajoutee, pour noter les affectations */
  private String _lastName = null;

  // ------------------------------------------------------------------------------------------
  // Analyse
  // ------------------------------------------------------------------------------------------

  private int _pos;

  /** Compile le code donne a {@link #restart(Reader, int, DataManager)} */
  public void run()
  {
    _pos = 0;
    int depthParen = 0;
    int depthBracket = 0;
    int depthBrace = 0;
    // Paren depth at which an if or while was seen; when its ')' brings the depth back, the body
    // starts a statement, so in "if (x > 0) y = 1" y is recorded as assigned.
    int condParen = -1;
    String s = _source;
    int n = s.length();
    // True where an assignment target may appear: at the start, after ';', ',', '{', '}', after
    // else and after an if or while condition.
    boolean statementStart = true;
    while (_pos < n)
    {
      char c = s.charAt(_pos);
      // blancs
      if (Character.isWhitespace(c))
      {
        // Blanks are copied and leave statementStart unchanged.
        _code.append(c);
        _pos++;
        continue;
      }
      // commentaires
      if (c == '/' && _pos + 1 < n && s.charAt(_pos + 1) == '*')
      {
        int end = s.indexOf("*/", _pos + 2);
        if (end < 0)
        {
          error("unterminated comment");
          _code.append(s.substring(_pos));
          _pos = n;
        }
        else
        {
          _code.append(s, _pos, end + 2);
          _pos = end + 2;
        }
        continue;
      }
      // nombres
      if (Character.isDigit(c) || (c == '.' && _pos + 1 < n && Character.isDigit(s.charAt(_pos + 1))))
      {
        int start = _pos;
        // A sign is taken only right after E or e, so "1.5e-3" is one token; reading _pos - 1 is
        // valid since the token starts with a digit or '.'. Letters are swallowed too, so "12abc"
        // is reported as a bad number.
        while (_pos < n && (Character.isLetterOrDigit(s.charAt(_pos)) || s.charAt(_pos) == '.'
            || ((s.charAt(_pos) == '-' || s.charAt(_pos) == '+') && (s.charAt(_pos - 1) == 'E' || s.charAt(_pos - 1) == 'e'))))
          _pos++;
        String num = s.substring(start, _pos);
        if (!isNumber(num))
          error("bad number " + num);
        _code.append(num);
        statementStart = false;
        continue;
      }
      // marquage d'une place
      if (c == '#')
      {
        // A '#' with no digits is reported but still copied.
        int start = _pos++;
        while (_pos < n && Character.isDigit(s.charAt(_pos)))
          _pos++;
        if (_pos == start + 1)
          error("marking without place id");
        _code.append(s, start, _pos);
        statementStart = false;
        continue;
      }
      // noms entre quotes
      if (c == '\'' || c == '`')
      {
        // A quoted name ends at the next identical quote, with no escaping; the quotes stay in the
        // name and appendNamed removes them.
        int end = s.indexOf(c, _pos + 1);
        if (end < 0)
        {
          error("unterminated name " + s.substring(_pos));
          _code.append(s.substring(_pos));
          _pos = n;
          continue;
        }
        String name = s.substring(_pos, end + 1);
        _pos = end + 1;
        handleName(name, true, statementStart);
        statementStart = false;
        continue;
      }
      // identifiants
      if (Character.isLetter(c) || c == '_')
      {
        int start = _pos;
        while (_pos < n && (Character.isLetterOrDigit(s.charAt(_pos)) || s.charAt(_pos) == '_'))
          _pos++;
        String word = s.substring(start, _pos);
        // Only in sequential code, and only when not followed by '(', is a type word a
        // declaration; the local name is then copied as is on every later use.
        if (LOCAL_TYPES.contains(word) && _target == TARGET_SEQUENTIAL && nextNonBlank() != '(')
        {
          // declaration d'une variable locale
          _code.append(word);
          int save = _pos;
          while (_pos < n && Character.isWhitespace(s.charAt(_pos)))
            _pos++;
          int nameStart = _pos;
          while (_pos < n && (Character.isLetterOrDigit(s.charAt(_pos)) || s.charAt(_pos) == '_'))
            _pos++;
          if (_pos == nameStart)
          {
            // Restoring the position lets the following text be scanned normally.
            _pos = save;
            error("declaration without name after " + word);
          }
          else
          {
            _code.append(s, save, nameStart);
            String local = s.substring(nameStart, _pos);
            _locals.add(local);
            _code.append(local);
          }
          statementStart = false;
          continue;
        }
        // A word followed by '(' is a function call and is never looked up as data.
        if (LANGUAGE_WORDS.contains(word) || nextNonBlank() == '(' || _locals.contains(word))
        {
          _code.append(word);
          if (word.equals("if") || word.equals("while"))
            condParen = depthParen;
          // Only else starts a statement here; after if or while the statement starts at the
          // closing ')' of the condition.
          statementStart = word.equals("else");
          continue;
        }
        handleName(word, false, statementStart);
        statementStart = false;
        continue;
      }
      // separateurs
      switch (c)
      {
      case '(':
        depthParen++;
        break;
      case ')':
        // The depth stays negative, so the final check also reports the imbalance.
        if (--depthParen < 0)
          error("unbalanced ')'");
        else if (depthParen == condParen)
        {
          statementStart = true;
          condParen = -1;
        }
        break;
      case '[':
        depthBracket++;
        break;
      case ']':
        if (--depthBracket < 0)
          error("unbalanced ']'");
        break;
      case '{':
        depthBrace++;
        break;
      case '}':
        if (--depthBrace < 0)
          error("unbalanced '}'");
        break;
      default:
        // Any other character is reported but still copied.
        if ("+-*/<>=!&|,;:.?%^".indexOf(c) < 0)
          error("unexpected character '" + c + "'");
        break;
      }
      _code.append(c);
      _pos++;
      // A ')' keeps the statementStart set by the switch, true at the end of an if or while
      // condition.
      if (c == ';' || c == ',' || c == '{' || c == '}')
        statementStart = true;
      else if (c != ')')
        statementStart = false;
    }
    if (depthParen != 0)
      error("unbalanced parentheses");
    if (depthBracket != 0)
      error("unbalanced brackets");
    if (depthBrace != 0)
      error("unbalanced braces");
  }

  /** Un nom de donnee ; s'il commence une affectation ("nom =" ou "nom[...] ="), il est note */
  private void handleName(String name, boolean quoted, boolean statementStart)
  {
    // Cleared so that an appendNamed override adding no data records no assignment.
    _lastName = null;
    // Only the unquoted form is read as a local; a quoted name is always looked up as data.
    if (!quoted && _locals.contains(name))
    {
      _code.append(name);
      return;
    }
    appendNamed(name);
    // Names are recorded only at a statement start in targets 261 and 262; "a == b" is not an
    // assignment.
    if (isAffectTarget() && statementStart && isAssignmentAhead() && _lastName != null)
      _states.add(_lastName);
  }

  /** @return true si le texte suivant est "=" (pas "==") ou "[...] =" */
  private boolean isAssignmentAhead()
  {
    String s = _source;
    int p = _pos;
    int n = s.length();
    while (p < n && Character.isWhitespace(s.charAt(p)))
      p++;
    if (p < n && s.charAt(p) == '[')
    {
      // Index brackets are skipped with nesting, so "t[i[0]] = 1" assigns t; an unclosed bracket
      // runs to the end and gives false.
      int depth = 0;
      for (; p < n; p++)
      {
        char c = s.charAt(p);
        if (c == '[')
          depth++;
        else if (c == ']' && --depth == 0)
        {
          p++;
          break;
        }
      }
      while (p < n && Character.isWhitespace(s.charAt(p)))
        p++;
    }
    return p < n && s.charAt(p) == '=' && (p + 1 >= n || s.charAt(p + 1) != '=');
  }

  private char nextNonBlank()
  {
    int p = _pos;
    while (p < _source.length() && Character.isWhitespace(_source.charAt(p)))
      p++;
    // '\0' at the end of the text lets callers compare without a bounds check.
    return (p < _source.length()) ? _source.charAt(p) : '\0';
  }

  private static boolean isNumber(String txt)
  {
    try
    {
      Double.parseDouble(txt);
      return true;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }

  private void error(String msg)
  {
    // Line and column are 1-based and taken at the current _pos.
    _errors.add("line " + lineOf(_pos) + " (char " + columnOf(_pos) + ") : " + msg);
  }

  private int lineOf(int pos)
  {
    int line = 1;
    for (int i = 0; i < pos && i < _source.length(); i++)
      if (_source.charAt(i) == '\n')
        line++;
    return line;
  }

  private int columnOf(int pos)
  {
    int col = 1;
    // In "ab\ncd" at position 4 (the 'd') the line is 2 and the column 2.
    for (int i = Math.min(pos, _source.length()) - 1; i >= 0 && _source.charAt(i) != '\n'; i--)
      col++;
    return col;
  }

  // ------------------------------------------------------------------------------------------
  // Resultats
  // ------------------------------------------------------------------------------------------

  public boolean withError()
  {
    return !_errors.isEmpty();
  }

  /** Ecrit les erreurs, une par ligne */
  public void printError(Writer out) throws IOException
  {
    for (String err : _errors)
    {
      out.write(err);
      out.write('\n');
    }
  }

  public List<String> getErrors()
  {
    // A copy, whereas the getters below return the live collections that the next restart clears.
    return new ArrayList<String>(_errors);
  }

  /** @return le code compile ("$n$" pour la n-ieme donnee) */
  public String getCode()
  {
    return _code.toString();
  }

  /** @return les donnees citees, dans l'ordre de leurs numeros */
  public List<Logical> getLogicals()
  {
    return _logicals;
  }

  /** @return les noms (pour le moteur) des donnees affectees */
  public Set<String> getStates()
  {
    return _states;
  }

  /** @return les noms inconnus (variables a creer) */
  public Set<String> getNewVarsToBeCreated()
  {
    return _newVars;
  }

  /** @return les variables locales declarees (code sequentiel) */
  public Set<String> getLocals()
  {
    return _locals;
  }
}
