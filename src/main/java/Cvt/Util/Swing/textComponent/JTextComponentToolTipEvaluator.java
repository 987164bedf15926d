package Cvt.Util.Swing.textComponent;

import Cvt.Action.GrifAbstractAction;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogCst;

import Petri.Doc.PLogPlace;

import Util.Event.CvtEvent;
import Util.Math.CvtUnitUtils;
import Util.Swing.CvtOptionPane;
import Util.Swing.textComponent.ToolTipTextProvider;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;

/**
 * Class that allow to have the value of a parameter or of a variable as a tootl tip (detect positioning of the carret in the text component.
 */
public class JTextComponentToolTipEvaluator implements ToolTipTextProvider
{
   /**
    * Shared compiled pattern for numeric literals; the matcher built from it is reset against the
    * current text on every tooltip request.
    */
   private final static Pattern __pattern_double = EvaluateHelper.DOUBLE_PATTERN;

   protected final static String __VAR_REGEXP   = "[A-Za-z_][A-Za-z0-9_\\.\\-]*";
   private final static Pattern  __pattern_vars = Pattern.compile("([A-Za-z_][A-Za-z0-9_\\.\\-]*)");

   /**
    * The capture group holds all the digits, so group(1) is the whole place number.
    */
   protected final static String __PLACES_REGEXP   = "#([0-9]+)";
   /**
    * Used with varSearchOnly true, so the place id comes from group(1); "#12" gives group(1) =
    * "12".
    */
   private final static Pattern  __pattern_places = Pattern.compile("#([0-9]+)");

   /**
    * Rebuilt only when the DataManager instance changes; see updateEvaluator.
    */
   private Pattern _pattern_functions = null;
   private Pattern _pattern_vars      = null;

   // Regular expressions matcher for the function, the double, the variables. (lazy initialisation)
   private Matcher _matcherDoubles ;
   /**
    * Matchers are rebound to the current text on each updateEvaluator call and are never shared
    * between components.
    */
   private Matcher _matcherVars;
   private Matcher _matcherPlaces;
   private Matcher _matcherFunctions;

   private final SimpleAttributeSet         _attributSet;
   /**
    * Weak so that this shared evaluator does not keep a closed document's DataManager alive; a
    * cleared reference forces the patterns to be recompiled.
    */
   private WeakReference<DataManager>       _previousCompiledManager;

   /**
    * List of association between a JTextComponent and a Provider of a DataManager.
    */
   private final WeakHashMap<JTextComponent, Function<JTextComponent, DataManager>> datamanagerProviders = new WeakHashMap<JTextComponent, Function<JTextComponent, DataManager>>();
   /**
    * Created lazily by sharedInstance from the class stored in UIManager under this class name.
    */
   private static JTextComponentToolTipEvaluator __instance;

   /**
    * Constructeur.
    */
   public JTextComponentToolTipEvaluator()
   {
      _attributSet = new SimpleAttributeSet();
      StyleConstants.setFontFamily(_attributSet, "Dialog");
      StyleConstants.setFontSize(_attributSet, 12);
      StyleConstants.setBold     (_attributSet, true);
      StyleConstants.setItalic   (_attributSet, true);
      StyleConstants.setBackground(_attributSet, new Color(0, 0, 255, 100));
   }

   /**
    * @return the unique instance of the JTextComponentToolTipEvaluator.
    */
   public static JTextComponentToolTipEvaluator sharedInstance()
   {
      if (__instance == null)
      {
         // The concrete class comes from UIManager, so a subclass can be installed without
         // changing callers. Without that entry the method returns null.
         Class clazz = (Class)UIManager.get("JTextComponentToolTipEvaluator");
         if (clazz == null)
         {
            assert false;
            return null;
         }
         try
         {
            // A failed instantiation leaves __instance null, so the next call tries again.
            __instance = (JTextComponentToolTipEvaluator)clazz.newInstance();
         }
         catch (Exception e)
         {
            e.printStackTrace();
            assert false;
         }
      }
      return __instance;
   }

   /**
    * Register the specified JTextComponent for Tooltip evaluation, the DataManager is retrieved following the provider of specified for the JTextComponent.
    * @param jTxtComponent JTextComponent where to do the evaluation.
    * @param datamanagerProvider provider of the DataManager associated with the JTextComponent.
    */
   public void registerComponent(JTextComponent jTxtComponent, Function<JTextComponent, DataManager> datamanagerProvider)
   {
      // A WeakHashMap keeps the provider only while the component is reachable. Registering again
      // replaces the previous provider.
      this.datamanagerProviders.put(jTxtComponent, datamanagerProvider);
      ToolTipManager.sharedInstance().registerComponent(jTxtComponent);
      // Removing the listener first keeps repeated registration from adding the same listener
      // twice.
      jTxtComponent.removeMouseListener(_popupTrigger);
      jTxtComponent.addMouseListener(_popupTrigger);
      jTxtComponent.removeKeyListener(_resetEvalTrigger);
      jTxtComponent.addKeyListener(_resetEvalTrigger);
   }
   
   /**
    * Compute the dataManager associated to the specified JTextComponent.
    * @param jTxtComponent  JTextComponent where to do the evaluation.
    * @return the dataManager for evaluation.
    */
   protected DataManager getDataManager(JTextComponent jTxtComponent)
   {
      // Precondition: the component must have been registered, otherwise get returns null and
      // apply throws.
      return this.datamanagerProviders.get(jTxtComponent).apply(jTxtComponent);
   }

   /**
    * Mouse action that trigger the evaluation.
    */
   private final MouseAdapter _popupTrigger = new MouseAdapter()
   {
      @SuppressWarnings("synthetic-access")
      @Override
      public void mousePressed(MouseEvent e)
      {
         // Popup triggers fire on press on some platforms and on release on others, so both
         // handlers check for it.
         if (CvtEvent.isPopupTrigger(e))
         {
            JTextComponentToolTipEvaluator.this.evaluate(e);
            e.consume();
         }
      }

      @SuppressWarnings("synthetic-access")
      @Override
      public void mouseReleased(MouseEvent e)
      {
         if (CvtEvent.isPopupTrigger(e))
         {
            JTextComponentToolTipEvaluator.this.evaluate(e);
            e.consume();
         }
      }
   };

   /**
    * Key action that trigger the evaluation un-high-lighting.
    */
   private final KeyListener _resetEvalTrigger = new KeyAdapter()
   {
      @SuppressWarnings("synthetic-access")
      @Override
      public void keyPressed(KeyEvent e)
      {
         // Any key press may shift offsets in the text, so the remembered word position is dropped
         // before it can point at the wrong range.
         JTextComponentToolTipEvaluator.this.resetEvaluation();
      }
   };

   /**
    * Evaluate the specified selected text for the specified component.
    * @param e     Event that triggered the evaluation.
    */
   private void evaluate(MouseEvent e)
   {
      JTextComponent jTxtComponent = (JTextComponent) e.getSource();
      // The selection is captured now, so the menu action evaluates what was selected when the
      // menu opened, even if the selection changes later.
      final String selectedText = jTxtComponent.getSelectedText();
      if (selectedText == null)
      {
         return;
      }
      JPopupMenu menu = new JPopupMenu();
      menu.add(new GrifAbstractAction("GLOBAL_EVALUATE")
      {
         @Override
         public void actionPerformed(ActionEvent ae)
         {
            // evaluate the selected text with the specified DataManager.
            DataManager mng = JTextComponentToolTipEvaluator.this.getDataManager(jTxtComponent);
            if (mng == null)
            {
               return;
            }
            String value    = JTextComponentToolTipEvaluator.this.evaluate(jTxtComponent, selectedText);
            if (value != null)
            {
               CvtOptionPane.showMessageDialog(jTxtComponent, new JTextField(value));
            }
         }
      });
      menu.show(jTxtComponent, e.getX(), e.getY());
   }

   /**
    * Update the Evaluator according the current state of JTextField
    * When the instance of the DataManager change, then a new pattern functions is compute.
    * As the matcher must be associated to the current text component, they are lazy initialized.
    */
   protected void updateEvaluator(JTextComponent jTxtComponent)
   {
      String txtComp = jTxtComponent.getText();
      DataManager mng = getDataManager(jTxtComponent);
      DataManager old = _previousCompiledManager == null ? null : _previousCompiledManager.get();
      // Compares by identity. Function and variable patterns depend on the manager, so they are
      // recompiled only when another instance is in use.
      if (mng != old)
      {
         // With no manager the function list is empty, which gives the pattern "\b()\b"; it
         // matches only an empty string.
         List<String> functions = (mng == null) ? new ArrayList<String>() : mng.getEvaluateHelper().getFunctions();
         _pattern_functions = createPatternFunctions(functions);
         _pattern_vars = mng == null ? __pattern_vars : mng.getPattern(101);
         _previousCompiledManager = mng == null ? null : new WeakReference<DataManager>(mng);
      }

      _matcherDoubles   = __pattern_double.matcher(txtComp);
      _matcherVars      = _pattern_vars     .matcher(txtComp);
      _matcherPlaces    = __pattern_places .matcher(txtComp);
      // All four matchers must be rebuilt on every call because each is bound to the text read
      // above.
      _matcherFunctions = _pattern_functions.matcher(txtComp);
   }

   /**
    * Compute the pattern string of the specified functions.
    * @param functions List of functions to be compiler as Pattern.
    * @return Pattern associate to the functions, command, etc.
    */
   private Pattern createPatternFunctions(List<String> functions)
   {
      // Function names are joined without quoting, so any regex metacharacter in a name changes
      // the pattern. Example: [sin, cos] gives \b(sin|cos)\b.
      StringBuffer   pattern = new StringBuffer("\\b(");
      boolean        added   = false;
      for (String function : functions)
      {
         if (added)
         {
            pattern.append("|");
         }
         pattern.append(function);
         added = true;
      }
      pattern.append(")\\b");
      return Pattern.compile(pattern.toString());
   }

   private MouseEvent  _currentEvent = null;
   private String      _currentTooltip = null;

   /**
    * Return tooltip text associated with the text component containing the carret.
    *
    * @param e triger mouse event
    */
   @Override
   public String getToolTipText(MouseEvent e)
   {
      // The event is cached so getToolTipLocation can reuse this result instead of evaluating
      // again.
      _currentEvent   = e;
      _currentTooltip = null;

      JTextComponent jTxtComponent = (JTextComponent) e.getSource();
      if (getDataManager(jTxtComponent) == null)
      {
         return null;
      }
      this.updateEvaluator(jTxtComponent);

      String  tooltip     = null;
      // The mouse position is converted to a model offset; an offset equal to the text length, at
      // the end of the text, gives no tooltip.
      int     caretPosition = jTxtComponent.viewToModel(e.getPoint());
      if (caretPosition < jTxtComponent.getText().length())
      {  // Evaluate the tootls from an ordered list of evaluator.
         tooltip  = displayTooltipFunction(jTxtComponent, caretPosition);
         if (tooltip == null)
         {
            tooltip = displayTooltipVar(jTxtComponent, caretPosition);
         }
         if (tooltip == null)
         {
            tooltip = displayTooltipPlace(jTxtComponent, caretPosition);
         }
         if (tooltip == null)
         {
            tooltip = displayTooltipDouble(jTxtComponent, caretPosition);
         }
      }
      _currentTooltip = tooltip;
      return tooltip;
   }

   /**
    * compute the location where to display the tootip : 10 pixels  and 20 pixels from the top left corner of the mouse selection.
    *
    * @param event the MouseEvent that requested the type
    *
    * @return position where to display the tooltip.
    */
   @Override
   public Point getToolTipLocation(MouseEvent event)
   {
      String  text;
      // Swing asks for the text and then the location for the same event; comparing by identity
      // avoids a second evaluation.
      if (event == _currentEvent)
      {
         text = _currentTooltip; // Reuse the tooltip already computed for this event.
      }
      else
      {
         text = getToolTipText(event);
      }
      if ((text == null) || text.isEmpty())
      {
         return null;
      }
      // Offset from the mouse point; example: a click at (100, 50) puts the tooltip at (110, 70).
      return new Point(event.getX() + 10, event.getY() + 20);
   }

   private int _currentWordStartIdx  = -1;
   private String _currentWord       = null;

   /**
    * Do not display bold at the next diplayBold.
    */
   public void resetEvaluation()
   {
      _currentWordStartIdx  = -1;
      _currentWord          = null;
   }

   /**
    * Update the graphic interface following the result of an evaluation : place the appropriate place in italic and bold.
    * @param jTxtComponent JTextComponent where to do put the bold
    * @param tooltip       tooltip content if any : to check if it is null.
    * @param word          Word where to do the graphic treatment.
    * @param wordStartIdx  index of the beginning of the word in the textcomponent.
    */
   protected void memorizedEvaluation(JTextComponent jTxtComponent, String tooltip, String word, int wordStartIdx)
   {
      // The previous highlight is removed before a new word is remembered, so at most one word is
      // ever highlighted.
      this.diplayBold(jTxtComponent, false);
      _currentWordStartIdx = -1;
      _currentWord         = null;
      if (tooltip != null)
      {
         _currentWordStartIdx = wordStartIdx;
         _currentWord         = word;
         this.diplayBold(jTxtComponent, true);
      }
   }

   /**
    * Put in bold the word specified before by the memorizeEvaluation in the document of the JTextComponent.
    * @param jTxtComponent JTextComponent where to do put the bold
    * @param toBold        if true display in bold in italic else in normal.
    */
   private void diplayBold(JTextComponent jTxtComponent, boolean toBold)
   {
      // Nothing is highlighted after resetEvaluation or after a failed evaluation.
      if ((_currentWord == null) || (_currentWordStartIdx == -1))
      {
         return;
      }
      AbstractDocument doc = (AbstractDocument) jTxtComponent.getDocument();
      // Only styled documents carry attributes. Rewriting the text while a selection exists would
      // lose that selection, so the word is left unstyled then.
      if ((doc instanceof DefaultStyledDocument) && (jTxtComponent.getSelectedText() == null))
      {
         try
         {
            // Removing and reinserting the same word changes only its attributes, but it still
            // fires document edit events. A null attribute set gives plain text.
            doc.remove(_currentWordStartIdx, _currentWord.length());
            doc.insertString  (_currentWordStartIdx, _currentWord, (toBold) ? _attributSet : null);
         } catch (BadLocationException e)
         {
         }
      }
   }

   /**
    * Create EvaluateHelper from a DataManager.
    * @param mng DataManager related to the LogDoc
    * @return the EvaluateHelper or null if there are not.
    */
   protected EvaluateHelper getEvaluateHelper(DataManager mng)
   {
      if (mng == null)
      {
         return null;
      }
      return mng.getEvaluateHelper();
   }

   /**
    * Evaluate text with the datamanager of the specified component
    * @param jTxtComponent JTextComponent whose DataManager is used as context for evaluation
    * @param text text to be evaluated.
    * @return     String that display the result.
    */
   protected final String evaluate(JTextComponent jTxtComponent, String text)
   {
      DataManager mng   = getDataManager(jTxtComponent);
      if (mng == null)
      {
         return null;
      }
      // Lookup order: a parameter by name, then a place, and only then evaluation of an
      // expression.
      LogCst cst   = (LogCst) mng.findByName(101, text);
      if (cst != null)
      {
         String str = getUncertaintyLawFromParameter(cst);
         // A parameter with an active uncertainty law shows the law instead of its value.
         if ((str != null) && (! str.isEmpty()))
         {
            return str;
         }
         return CvtUnitUtils.getBaseAndUnit(cst.getUnit(), cst.getBaseValue(), mng.getDoc().getDocOptions().getFormater(), true);
      }
      PLogPlace place = (PLogPlace)mng.findByName(3, text);
      if (place != null)
      {
         return place.getUserUnderstandableName();
      }
      EvaluateHelper helper = getEvaluateHelper(mng);
      if (helper == null)
      {
         return null;
      }
      try
      {
         double value = helper.evaluate(text);
         return String.valueOf(value);
      }
      catch (Exception e)
      {
         // Text that does not parse or evaluate gives no tooltip rather than an error.
         return null;
      }
   }

   /**
    * The match text and its [begin, end) offsets in the whole document text.
    */
   protected class MatchInfos
   {
      public String _text;
      public int    _begin;
      public int    _end;

      MatchInfos(String text, int begin, int end)
      {
         _text  = text;
         _begin = begin;
         _end   = end;
      }
   }

   /**
    * Search if the specified matcher matched the region in which the caret is inside.
    * @param jTxtComponent JTextComponent where to do the matching.
    * @param caretPosition Where is located the caret in the JTextComponent.
    * @param matcher Matcher to be used.
    * @param varSearchOnly  if true get the value of the first group else the entire value.
    * @return the match infos, whose text is null if there are not
    */
   protected MatchInfos isMatching(JTextComponent jTxtComponent, int caretPosition, Matcher matcher, boolean varSearchOnly)
   {
      int     offs = caretPosition;
      int     begin = -1;
      int     end   = -1;
      String  text  = null;
      DataManager mng = getDataManager(jTxtComponent);
      try
      {
         // The search is limited to the caret's row, so a match cannot cross a line break.
         int begOffs = Utilities.getRowStart(jTxtComponent, offs);
         int endOffs = Utilities.getRowEnd(jTxtComponent, offs);
         matcher.region(begOffs, endOffs);
         while (matcher.find())
         {
            begin = matcher.start();
            end   = matcher.end();
            // The end is inclusive, so a caret just after the last character still counts as
            // inside the match.
            if ((begin <= caretPosition) && (caretPosition <= end))
            {
               if (varSearchOnly && (matcher.groupCount() > 0))
               {
                  text = matcher.group(1);
               }
               if (text == null)
               {
                  text = matcher.group();
               }
               if (! varSearchOnly)
               {
                  break;
               }
               else if ((mng != null) && ((mng.findByName(101, text) != null) || (mng.findByName(100, text) != null)))
               {
                  break;
               }
               else if (mng.findById(3, Integer.valueOf(text).intValue()) != null)
               {
                  text = mng.findById(3, Integer.valueOf(text).intValue()).getUserUnderstandableName();
                  break;
               }
               text = null;
            }
         }
      }
      catch (BadLocationException e)
      {
      } catch (NumberFormatException nfe)
      {
      }
      // Begin and end hold the last match examined, even when the text is null.
      return new MatchInfos(text, begin, end);
   }
   

   /**
    * Search if in the DisplayValue in a function located at the specified position in the text area.
    * 
    * @param jTxtComponent JTextComponent where to do the matching.
    * @param caretPosition Where is located the caret in the JTextComponent.
    * @return display text or null if there are not
    */
   protected String displayTooltipFunction(JTextComponent jTxtComponent, int caretPosition)
   {
      String         tooltip = null;
      MatchInfos  infos       = isMatching(jTxtComponent, caretPosition, _matcherFunctions, false);
      if (infos._text  != null)
      {  // get the content, until the topLevel closing brace
         // Starting just after the function name, this scans for the ')' that closes the first '('
         // after it. Example: "max(a,(b))" is cut at the final ')'.
         int bracetsIn  = 0;
         String textArea = jTxtComponent.getText();
         int    maxCount = textArea.length();
         int    lastIndex = -1;
         for (int i = infos._end; i < maxCount; i++)
         {
            char c = textArea.charAt(i);
            if (')' == c)
            {
               if (bracetsIn == 1)
               {
                  lastIndex = i;
                  break;
               }
               bracetsIn--;
            }
            else if ('(' == c)
            {
               bracetsIn++;
            }
         }
         // A call with no closing parenthesis is not evaluated, but memorizedEvaluation still runs
         // so the old highlight is removed.
         if (lastIndex != -1)
         {
            infos._text = textArea.substring(infos._begin, lastIndex + 1);
            tooltip = evaluate(jTxtComponent, infos._text);
         }
      }
      // This also runs when nothing matched, which clears any highlight left from earlier.
      memorizedEvaluation(jTxtComponent, tooltip, infos._text, infos._begin);
      return tooltip;
   }

   /**
    * Search if in the DisplayValue in a var located at the specified position in the text area.
    * 
    * @param jTxtComponent JTextComponent where to do the matching.
    * @param caretPosition Where is located the caret in the JTextComponent.
    * @return display text or null if there are not
    */
   protected String displayTooltipVar(JTextComponent jTxtComponent, int caretPosition)
   {
      String         tooltip = null;
      MatchInfos  infos       = isMatching(jTxtComponent, caretPosition, _matcherVars, true);
      if (infos._text  != null)
      {
         tooltip = evaluate(jTxtComponent, infos._text);
      }
      memorizedEvaluation(jTxtComponent, tooltip, infos._text, infos._begin);
      return tooltip;
   }

   /**
    * Search if in the DisplayValue in a place located at the specified position in the text area.
    * 
    * @param jTxtComponent JTextComponent where to do the matching.
    * @param caretPosition Where is located the caret in the JTextComponent.
    * @return display text or null if there are not
    */
   protected String displayTooltipPlace(JTextComponent jTxtComponent, int caretPosition)
   {
      String         tooltip = null;
      MatchInfos  infos       = isMatching(jTxtComponent, caretPosition, _matcherPlaces, true);
      if (infos._text  != null)
      {
         tooltip = evaluate(jTxtComponent, infos._text);
         infos._text = jTxtComponent.getText().substring(infos._begin, infos._end);
      }
      memorizedEvaluation(jTxtComponent, tooltip, infos._text, infos._begin);
      return tooltip;
   }

   /**
    * Search if in the DisplayValue in a double located at the specified position in the text area.
    * 
    * @param jTxtComponent JTextComponent where to do the matching.
    * @param caretPosition Where is located the caret in the JTextComponent.
    * @return display text or null if there are not
    */
   protected String displayTooltipDouble(JTextComponent jTxtComponent, int caretPosition)
   {
      String         tooltip = null;
      MatchInfos  infos       = isMatching(jTxtComponent, caretPosition, _matcherDoubles, false);
      if (infos._text != null)
      {
         tooltip = evaluate(jTxtComponent, infos._text);
      }
      memorizedEvaluation(jTxtComponent, tooltip, infos._text, infos._begin);
      return tooltip;
   }

   /**
    * Get the formating law of a parameter
    * @param cst Parameter to search for the property.
    * @return the formating law as a string or null if no law already  there.
    */
   private String getUncertaintyLawFromParameter(LogCst cst)
   {
      // The law is shown only when the UncertActivate flag is set on the parameter.
      if (! cst.getBoolProperty("UncertActivate"))
      {
         return null;
      }
      FormatLogicals law = cst.getFLProperty("Uncert");
      return (law != null) ? law.toString() : null;
   }
}
