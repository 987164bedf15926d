/*
 * Shows the outcome of a case analysis in a tabbed dialog panel. The tabs are those the subclass
 * adds, one read-only monospaced text tab per result file, and a plain-text info tab. doCreate
 * builds the tabs. copyToCtrl then fills each file tab from the file the case analysis returns for
 * its key and fills the info tab from the subclass HTML summary reduced to text. After that it
 * applies the digits formatter, hides tabs left empty and brings StdErr forward when it has text.
 * copyToCtrl needs doCreate to have run first, because it writes into the text areas and info area
 * that doCreate creates.
 */
package Computation.Ihm;

import Computation.Case.CaseAnalysis;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.CvtJTabbedPanelEX;

import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.File.FileCopyUtility;
import Util.Logging.Loggeur;
import Util.Swing.CvtJScrollPane;
import Util.Swing.GBC;
import Util.Txt.TextWrapper;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public abstract class CAResultTabsPanel extends BoxDialogEXPanel
{
  protected final CaseAnalysis _ca;
  protected DigitsFormater _df;
  protected final Document _doc;
  protected CvtJTabbedPanelEX _allTabs;
    
  private JEditorPane _infoArea;
  protected CvtJScrollPane _infoScrollPanel;
  
  /**
   * Maps each file key (first column of getShowableFiles) to the scroll pane wrapping its text
   * area; filled by doCreate and read back by copyToCtrl and hideEmptyTabs with the same keys.
   */
  private final Map<String, CvtJScrollPane> _fileAreas = new HashMap<String, CvtJScrollPane>();

  public CAResultTabsPanel(Document doc, CaseAnalysis ca)
  {
    _doc = doc;
    _ca = ca;
    _df = ca.getParams().getFormater();
  }

   protected CaseAnalysis getCA()
  {
    return _ca;
  }

  protected final Document getDoc()
  {
    return _doc;
  }

  public final DigitsFormater getDigitFormater()
  {
    return _df;
  }

  public final void setDigitFormater(DigitsFormater df)
  {
    // The field is set before the hook runs so a subclass reading getDigitFormater inside
    // applyDigitsFormater sees the new value; the repaint needs _allTabs, which exists only after
    // doCreate.
    _df = df;
    applyDigitsFormater(df);
    _allTabs.repaint();
  }
  
  protected abstract void applyDigitsFormater(DigitsFormater df);
  
  @Override
  public final void doCreate()
  {
    _allTabs = new CvtJTabbedPanelEX();
    
    // Subclass tabs are added first, ahead of the file tabs and the info tab.
    createTabPanels();

    String[][] files = getShowableFiles();
    for (int i = 0; i < files.length; i++)
    {
      String fileKey = files[i][0];
      String fileTabDescKey = files[i][1];
      JTextArea txtArea = new JTextArea();
      txtArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
      txtArea.setMargin(new Insets(3, 3, 3, 3));
      txtArea.setEditable(false);
      txtArea.setLineWrap(false);
      // Each area gets its own empty PlainDocument, which copyToCtrl later fills with
      // insertString.
      txtArea.setDocument(new PlainDocument());
      CvtJScrollPane resultScroll = new CvtJScrollPane(txtArea);
      resultScroll.setKeyTitle(fileTabDescKey);
      _allTabs.addAvailableTab(resultScroll);
      _fileAreas.put(fileKey, resultScroll);
    }
    // info :
    {
      _infoScrollPanel = createInfoPanel();
      _allTabs.addAvailableTab(_infoScrollPanel);
    }

    this.setPreferredSize(new Dimension(800, 600));

    this.add(_allTabs, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
  }
  
  protected abstract void createTabPanels();

  /**
   * Each row is {file key, resource key of the tab title}; the file key is what
   * CaseAnalysis.getFile receives and what _fileAreas is keyed by, so overriding this changes
   * which file tabs exist.
   */
  protected String[][] getShowableFiles()
  {
    return new String[][]{
        {"Result", "DLG_CASEANALYSIS_ENGINE_RESULTS"}, //$NON-NLS-1$
        {"StdOut", "DLG_CASEANALYSIS_RESULTBOX_STDOUT"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"StdErr", "DLG_CASEANALYSIS_RESULTBOX_STDERR"},}; //$NON-NLS-1$ //$NON-NLS-2$
  }

  protected final CvtJScrollPane createInfoPanel()
  {
    _infoArea = new JEditorPane();
    _infoArea.setEditable(false);
    _infoArea.setBorder(BorderFactory.createEmptyBorder());
    _infoArea.setDocument(new PlainDocument());

    JPanel infoPanel = new JPanel(new GridBagLayout());
    infoPanel.add(_infoArea, new GBC(0, 0).setAnchor(GBC.NORTHWEST).setInsets(15).setWeight(100, 100).setFill(
        GBC.BOTH).setAnchor(GBC.NORTHWEST));

    CvtJScrollPane infoScrollPanel = new CvtJScrollPane(infoPanel);
    infoScrollPanel.setKeyTitle("GLOBAL_INFO");
    return infoScrollPanel;
  }

  protected abstract String getHTMLInfo();  

  protected void hideEmptyTabs()
  {
    _allTabs.hideEmptyTabs();

    // The info tab is hidden unconditionally, then shown again only if its text is not blank after
    // trimming.
    _allTabs.hideTab(_infoScrollPanel);
    if (_infoArea.getText().trim().length() > 0)
    {
      _allTabs.showTab(_infoScrollPanel);
    }

    String[][] files = getShowableFiles();
    for (int i = 0; i < files.length; i++)
    {
      String fileType = files[i][0];
      CvtJScrollPane pane = _fileAreas.get(fileType);
      if (pane != null)
      {
        JTextArea area = (JTextArea) pane.getComponent();
        // Unlike the info tab, a file tab holding only whitespace stays visible, since only an
        // exactly empty text hides it.
        if (area.getText().isEmpty())
        {
          _allTabs.hideTab(pane);
        }
      }
    }
  }

  @Override
  public void copyToCtrl()
  {
    String[][] files = getShowableFiles();

    for (int i = 0; i < files.length; i++)
    {
      String fileType = files[i][0];
      StringBuffer buffer = new StringBuffer();

      try
      {
        // A file that does not exist leaves the buffer empty, so its tab ends up hidden by
        // hideEmptyTabs; an IOException is logged and whatever was read so far is still shown.
        File fileOnDisk = _ca.getFile(fileType);
        if (fileOnDisk.exists())
        {
          MemoryUsage memusage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();

          // Treats memory as nearly full when used heap plus three times the file size exceeds the
          // maximum heap, e.g. max 1000 MB, used 950 MB, file 20 MB gives 950 + 60 > 1000, so the
          // file is read in limited form.
          boolean almostFullMemory = memusage.getUsed() + (fileOnDisk.length() * 3) > memusage.getMax();

          // Integer division makes the cutoff 20 MiB: 20,971,519 bytes gives 19 and a full read,
          // 20,971,520 bytes gives 20 and the limited read with the 20 argument, followed by an
          // ellipsis and a localized too-big message.
          if (((fileOnDisk.length() / 1024 / 1024) < 20) && !almostFullMemory)
          {
            FileCopyUtility.readTextFile(_ca.getFile(fileType), buffer);
          }
          else
          {
            FileCopyUtility.readTextFile(_ca.getFile(fileType), buffer, 20);
            buffer.append("...\n\n");
            buffer.append(ResCvt.getString("DLG_CASEANALYSIS_TOO_BIG_RESULTS"));
          }
        }
      }
      catch (IOException e)
      {
        Loggeur.log(e);
      }

      CvtJScrollPane pane = _fileAreas.get(fileType);
      // The cast relies on the pane holding the JTextArea built for this key in doCreate; every
      // showable key has a pane there.
      JTextArea area = (JTextArea) pane.getComponent();
      try
      {
        // Text goes in at offset 0, ahead of anything already in the document.
        area.getDocument().insertString(0, buffer.toString(), null);
      }
      catch (BadLocationException e)
      {
        Loggeur.log(e);
      }
      // Moves the caret to the start so the view opens on the first line rather than the end of
      // the inserted text.
      area.setCaretPosition(0);
    }

    // Pour l'information globale
    if (_ca.getLastComputing() != null)
    {
      // The subclass summary is only built when a computation exists; unHtml turns it into plain
      // text using newlines as separators.
      String htmlInfo = getHTMLInfo();

      htmlInfo = TextWrapper.unHtml(htmlInfo, "\n");

      try
      {
        _infoArea.getDocument().insertString(0, htmlInfo, null);
      }
      catch (BadLocationException e)
      {
        Loggeur.log(e);
      }
    }
    else
    {
      _infoArea.setText(ResCvt.getString("DLG_CASEANALYSIS_NORESULTS"));
    }

    // Formatting and tab hiding run only after every area is filled, because hiding decides from
    // the text content.
    applyDigitsFormater(_df);
    hideEmptyTabs();
    // When the StdErr tab has text it becomes the selected tab so errors show first; a subclass
    // whose file list lacks "StdErr" simply skips this.
    CvtJScrollPane pane = _fileAreas.get("StdErr");
    if (pane != null)
    {
      JTextArea area = (JTextArea)pane.getComponent();
      if (!area.getText().isEmpty())
      {
        _allTabs.setSelectedComponent(pane);
      }
    }
  }

  @Override
  public void copyFromCtrl() throws DialogException
  {
    // pas d'implémentation
  }
}
