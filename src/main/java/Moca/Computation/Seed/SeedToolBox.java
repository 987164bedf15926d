/*
 * Draws uniform numbers with java.util.Random for a chosen seed and shows them in a dialog with
 * their mean and standard deviation. The command reads the compute seed from the document options,
 * builds the panel with it and shows the dialog. The panel's copyToCtrl fills the fields from that
 * seed. The button then reads both fields, calls generate and writes the statistics followed by
 * the drawn values into the read-only text area. Nothing is written back to the document.
 */
package Moca.Computation.Seed;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Moca.MocaOptions;
import Moca.ResMoca;

import Util.Exception.DialogException;
import Util.Math.Interval;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Outil de test des graines des calculs : pour une graine et un nombre de tirages, les nombres
 * uniformes tires dans [0, 1) sont montres avec leur moyenne et leur ecart-type (0,5 et 0,2887
 * attendus). Le generateur est celui de Java (java.util.Random) : l'outil sert a verifier le
 * parametrage des graines, pas a reproduire les tirages du moteur.
 */
public final class SeedToolBox
{
  private SeedToolBox()
  {
  }

  /** @return les n premiers tirages uniformes de la graine */
  public static double[] generate(long seed, int n)
  {
    Random random = new Random(seed);
    // Math.max keeps a negative count from failing at array creation: n = -3 gives an empty array
    // and no draws.
    double[] values = new double[Math.max(0, n)];
    for (int i = 0; i < values.length; i++)
      values[i] = random.nextDouble();
    return values;
  }

  /** Panneau de l'outil : graine, nombre de tirages, bouton de generation et resultats */
  @SuppressWarnings("serial")
  public static class GenerateNumbersPanel extends BoxDialogEXPanel
  {
    /**
     * Fixed at construction and shown again by each copyToCtrl call.
     */
    private final long _initialSeed;
    private CvtJTextField _seed;
    private CvtJTextField _count;
    private CvtJTextArea _result;

    public GenerateNumbersPanel(long seed)
    {
      super();
      _initialSeed = seed;
    }

    @Override
    public String getTitle()
    {
      return ResMoca.getString("DLG_SEED_TOOL_TITLE");
    }

    @Override
    public void doCreate()
    {
      _seed = new CvtJTextField(12);
      _count = new CvtJTextField(6);
      _result = new CvtJTextArea(15, 30);
      _result.setEditable(false);
      JButton generate = new JButton(ResMoca.getString("DLG_SEED_TOOL_GENERATE"));
      generate.addActionListener(e -> generate());
      CvtJScrollPane scroll = new CvtJScrollPane(_result);
      scroll.setPreferredSize(new Dimension(350, 250));
      add(new JLabel(ResMoca.getString("DLG_DATABOX_SEED")), new GBC(0, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
      add(_seed, new GBC(1, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
      add(new JLabel(ResMoca.getString("DLG_SEED_TOOL_COUNT")), new GBC(0, 1).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
      add(_count, new GBC(1, 1).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
      add(generate, new GBC(2, 1).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
      add(scroll, new GBC(0, 2, 3, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
    }

    private void generate()
    {
      String err = ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR");
      try
      {
        // A DialogException from either getLong skips the rest of the block, and the catch shows
        // its message in place of the results.
        long seed = _seed.getLong(Interval.POSITIV_OR_NULL_INTERVAL, err);
        // The cap applies before the int cast, so the cast cannot overflow: 250000 becomes 100000.
        int n = (int)Math.min(100000, _count.getLong(Interval.POSITIV_INTERVAL, err));
        double[] values = SeedToolBox.generate(seed, n);
        StringBuilder sb = new StringBuilder();
        double sum = 0;
        double sum2 = 0;
        for (int i = 0; i < values.length; i++)
        {
          sum += values[i];
          sum2 += values[i] * values[i];
          // Every value enters the sums, but only the first 1000 are listed, keeping the text area
          // small.
          if (i < 1000)
            sb.append(i + 1).append('\t').append(values[i]).append('\n');
        }
        // n equals values.length here, because generate received the same n.
        double mean = sum / n;
        // Population deviation from E[x²] − mean²: for 0.2 and 0.4, 0.1 − 0.09 = 0.01 gives 0.1.
        // Math.max absorbs a slightly negative difference caused by rounding.
        double sd = Math.sqrt(Math.max(0, sum2 / n - mean * mean));
        // The statistics are known only after the loop, so they are inserted in front of the
        // listed values.
        sb.insert(0, ResMoca.getString("DLG_SEED_TOOL_MEAN") + " = " + mean + "\n" + ResMoca.getString("DLG_SEED_TOOL_SD") + " = " + sd + "\n\n");
        _result.setText(sb.toString());
        // Moves the caret back to the start, so the statistics stay in view.
        _result.setCaretPosition(0);
      }
      catch (DialogException e)
      {
        _result.setText(e.getMessage());
      }
    }

    @Override
    public void copyToCtrl()
    {
      _seed.setText(Long.toString(_initialSeed));
      _count.setText("100");
      _result.setText("");
    }

    @Override
    public void copyFromCtrl() throws DialogException
    {
    }
  }

  /** Ouvre l'outil de test des graines (sans effet sur le document) */
  public static class CmdOpenGenerateNumbersPanel extends Command
  {
    public CmdOpenGenerateNumbersPanel(Document doc)
    {
      super(doc);
    }

    @Override
    public void firstdo()
    {
      // Marks the command as leaving the document unchanged.
      withoutEffect = true;
      // Used when there is no document or the Seed option is not a Number.
      long seed = 12345678L;
      if (_doc != null)
      {
        Object val = _doc.getDocOptions().getProperty(MocaOptions.OPTION_COMPUTE, "Seed");
        if (val instanceof Number)
          seed = ((Number)val).longValue();
      }
      GenerateNumbersPanel panel = new GenerateNumbersPanel(seed);
      // Without a document, the dialog hangs from the application's main frame.
      java.awt.Window parent = (_doc != null) ? _doc.getAppl().getFrame() : Cvt.Appl.getAppl().getFrame();
      DefaultBoxDialogEx box = new DefaultBoxDialogEx(parent, panel);
      box.DoVisible();
    }

    @Override
    public void undo()
    {
    }

    @Override
    public void redo()
    {
    }

    @Override
    public boolean isUndoable()
    {
      return false;
    }
  }
}
