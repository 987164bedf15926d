/*
 * Displays a list of GRIFMessages as a sorted table above an HTML detail pane, and moves the
 * application to whatever a selected message refers to. doCreate must run first, since copyToCtrl
 * uses the table, model and label it builds. copyToCtrl remembers the current page and graphic
 * selection, fills the table from the list given to setMessages, and selects the first row. The
 * selection listener then renders that message in full and shows its origin, and copyFromCtrl
 * later restores the remembered selection or page. The inner table model supplies four columns,
 * and its renderer colours rows by level and gives the message column a full-text tooltip.
 */
package Cvt.Logging;

import Cvt.Appl;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.CvtDesktop;
import Util.Exception.DialogException;
import Util.Graphics.ColorConvert;
import Util.Logging.GRIFMessage;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtJScrollPane;
import Util.Swing.GBC;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.Table.TableModelWithColumnDefines;
import Util.Txt.TextWrapper;
import Util.Xml.XMLEscape;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class GRIFMessagesPanel extends BoxDialogEXPanel
{
  private JTable _messagesTable;
  private MessageTableModel _messagesModel;
  private String _introMessage;
  private JLabel _introLabel;
  private JTextPane _detailedMessage;
  /**
   * _oldPage and _oldSelection hold the document's page and selected graphic captured by
   * copyToCtrl, so copyFromCtrl can return there after browsing messages has moved the view.
   */
  private Page _oldPage;
  private ToolGraph _oldSelection;
  private GRIFMessages _messages = null;
  private CvtJScrollPane _tableScroll;
  /**
   * This caps, in characters, a message's text in the table's message column only; the detail pane
   * and tooltip use the full text.
   */
  private static final int MAX_MSG_SIZE = 200000;

  public void setMessages(GRIFMessages mess)
  {
    _messages = mess;
  }

  public GRIFMessages getMEssages()
  {
    return _messages;
  }

  public void setIntro(String intro)
  {
    _introMessage = intro;
  }

  @Override
  public void doCreate()
  {
    _introLabel = new CvtJLabel("");
    _messagesModel = new MessageTableModel();
    _messagesTable = new CvtJXTable(_messagesModel);
    ListSelectionModel selectionModel = _messagesTable.getSelectionModel();
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Each selection change rebuilds the detail pane from scratch; an empty selection (-1) leaves
    // it blank.
    selectionModel.addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        int selectedIdx = _messagesTable.getSelectedRow(); // this is view index !!!
        StringBuilder msgBuffer = new StringBuilder();
        if (selectedIdx != -1)
        {
          // The model keeps rows in the order copyToCtrl set, so converting keeps the lookup right
          // when the view order differs, e.g. after sorting.
          int modelIdx = _messagesTable.convertRowIndexToModel(selectedIdx);
          GRIFMessage message = _messagesModel._msgsList.get(modelIdx);
          // intialization
          msgBuffer.append(getMessageEx(message, true));
          // Selecting a row also moves the application to the message's origin.
          localiseMessage(message);
        }
        // [Update detailed message zone]
        _detailedMessage.setText(msgBuffer.toString());
        _detailedMessage.repaint();
      }
    });
    _messagesTable.setRowSelectionAllowed(true);
    _messagesTable.setColumnSelectionAllowed(true);
    _messagesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    _messagesTable.setPreferredScrollableViewportSize(new Dimension(600, 120));
    _tableScroll = new CvtJScrollPane(_messagesTable);

    _detailedMessage = new JTextPane();
    // The HTML content type lets text built by getMessageEx with an <html> prefix render as
    // markup, including links handled below.
    _detailedMessage.setContentType("text/html");
    _detailedMessage.setEditable(false);
    _detailedMessage.setOpaque(false);
    _detailedMessage.addHyperlinkListener(new HyperlinkListener()
    {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent hle)
      {
        // Only activation acts; enter and exit events are ignored. A link that cannot be converted
        // to a URI or opened is logged.
        if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType()))
        {
          System.out.println(hle.getURL());
          try
          {
            CvtDesktop.browse(hle.getURL().toURI().toString());
          } catch (Exception ex)
          {
            Loggeur.log(ex);
          }
        }
      }
    });
    JScrollPane messageScroll = new JScrollPane(_detailedMessage);
    messageScroll.setPreferredSize(new Dimension(600, 150));
    messageScroll.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_MESSAGE")));
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.add(_tableScroll);
    splitPane.add(messageScroll);
    // Layout
    add(_introLabel, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100.0, 0.0).setInsets(5));
    add(splitPane, new GBC(0, 1).setFill(GBC.BOTH).setInsets(5).setWeight(100.0, 100.0));
  }

  private void localiseMessage(GRIFMessage message)
  {
    // A null origin or one of an unrecognised type is ignored. A Page origin is shown by making it
    // its document's current page.
    Object origin = message.getOrigin();
    if (origin == null)
      return;
    try
    {
      if (origin instanceof Logical)
        Appl.getAppl().displayLogical((Logical) origin);
      else if (origin instanceof ToolGraph)
        Appl.getAppl().displayGraphical((ToolGraph) origin);
      else if (origin instanceof Page pg)
        pg.getParentDoc().setCurrentPage(pg);
    } catch (Exception e) // [Display error is not in error or warning]
    {
      Loggeur.log(e);
    }
  }

  // If we can localise an element in an opened document.
  private Document getOriginDoc(GRIFMessage message)
  {
    // This maps the same three origin kinds as localiseMessage to their document; anything else
    // gives null.
    Object origin = message.getOrigin();
    if (origin == null)
      return null;
    if (origin instanceof Logical)
    {
      return ((Logical) origin).getDoc();
    } else if (origin instanceof ToolGraph)
    {
      return ((ToolGraph) origin).getParentDoc();
    } else if (origin instanceof Page pg)
    {
      return pg.getParentDoc();
    }
    return null;
  }

  // Truncates too long messages for the table display.
  private String getMessage(GRIFMessage msg)
  {
    String message = msg.getMessage();
    // substring keeps the first MAX_MSG_SIZE characters: a 250000-character message shows its
    // first 200000.
    if (message.length() > MAX_MSG_SIZE)
      message = message.substring(0, MAX_MSG_SIZE);
    return message;
  }

  private String getMessageEx(GRIFMessage msg, boolean htmlIfPossible)
  {
    String msgTxt = msg.getMessage();
    // HTML is used only when asked for and when the text already starts with <html>, as texts
    // wrapped by GRIFMessagesBox do. Its own header and footer are stripped, so the result has a
    // single <html> wrapper closed at the end.
    boolean html = htmlIfPossible && msgTxt.startsWith("<html>");
    StringBuilder sb = new StringBuilder();
    if (html)
    {
      sb.append("<html>");
      sb.append(TextWrapper.removeHtmlHeaderFooter(msgTxt));
      sb.append("<br/>");
    } else
    {
      // Otherwise tags are removed with line breaks as separators, and XML entities are turned
      // back into characters, giving plain text.
      sb.append(XMLEscape.fromXML(TextWrapper.unHtml(msgTxt, "\n")));
      sb.append("\n");
    }
    Appl appl = Appl.getAppl();
    Document docOfMessage = getOriginDoc(msg);

    // No application or no origin document adds nothing. The file path is appended only for a
    // document other than the application's current one, and only once it has been saved to a
    // file.
    if (appl == null || docOfMessage == null);
    else if (appl.getDocument() != docOfMessage) // Fichier externe
    {
      if (docOfMessage.isFileAlreadySaved())
      {
        if (html)
          sb.append(TextWrapper.toHtml(docOfMessage.getFile().toString()));
        else
          sb.append(docOfMessage.getFile());
      }
    }
    if (html)
    {
      sb.append("</html>");
    }
    return sb.toString();
  }

  @Override
  public void copyToCtrl()
  {
    // [Remember the selected element to reselect it if ok close display tool]
    Document doc = Appl.getAppl().getDocument();
    if (doc != null)
    {
      _oldPage = doc.getCurrentPage();
      _oldSelection = doc.getGraphicManager().getSelectedGraph();
    }

    // Without messages, the table keeps its previous rows and the intro, first-row selection and
    // packing are skipped.
    if (_messages == null)
      return;
    List<GRIFMessage> msgsList = new ArrayList<>();
    int errorCount = 0;
    int warnCount = 0;
    for (GRIFMessage grifMessage : _messages)
    {
      msgsList.add(grifMessage);
      errorCount += grifMessage.getLevel() == Level.SEVERE ? 1 : 0;
      warnCount += grifMessage.getLevel() == Level.WARNING ? 1 : 0;
    }
    // Sorting uses GRIFMessage's natural ordering, so row order follows its compareTo rather than
    // the list order.
    Collections.sort(msgsList);
    _messagesModel.setMessages(msgsList);

    // A null or empty intro hides the label so it takes no space.
    if (_introMessage != null && _introMessage.length() > 0)
    {
      _introLabel.setText(_introMessage);
      _introLabel.setVisible(true);
    } else
    {
      _introLabel.setVisible(false);
    }
    // The pane is cleared first. Selecting row 0 then fires the selection listener, which fills
    // the pane with the first message and moves to its origin.
    _detailedMessage.setText("");
    if (_messagesModel.getRowCount() > 0)
    {
      _messagesTable.setRowSelectionInterval(0, 0);
    }
    // Row heights are computed once the rows exist, then the parent box is packed to the new
    // content size.
    updateRowHeights(_messagesTable);
    packParentBox();
  }

  @Override
  public void copyFromCtrl() throws DialogException
  {
    // [Reselect the selected element]
    Document doc = Appl.getAppl().getDocument();
    // A remembered graphic selection takes priority: it is reselected and displayed, and only
    // without one is the remembered page restored. Nothing is restored when no document is open.
    if (doc != null)
    {
      if (_oldSelection != null)
      {
        doc.getGraphicManager().setSelected(_oldSelection, true, true);
        Appl.getAppl().displayGraphical(_oldSelection);
      } else if (_oldPage != null)
      {
        doc.setCurrentPage(_oldPage);
      }
    }
  }

  @Override
  public void onCancel()
  {
  }

  private class MessageTableModel extends AbstractTableModel implements TableModelWithColumnDefines
  {
    /**
     * These are model column indexes. Renderers convert view columns through the table before
     * comparing with them, since columns can be moved.
     */
    private static final int IDX_LEVEL = 0;
    private static final int IDX_LOCALISATION = 1;
    private static final int IDX_ORIGINE = 2;
    private static final int IDX_MESSAGE = 3;
    /**
     * setMessages replaces this backing list wholesale; the selection listener reads it directly
     * with model indexes.
     */
    private final List<GRIFMessage> _msgsList = new ArrayList<>();

    @Override
    public int getRowCount()
    {
      return _msgsList.size();
    }

    public void setMessages(List<GRIFMessage> msgs)
    {
      _msgsList.clear();
      _msgsList.addAll(msgs);
      fireTableDataChanged();
    }

    public GRIFMessage getMessageAt(int rowIdx)
    {
      return _msgsList.get(rowIdx);
    }

    @Override
    public int getColumnCount()
    {
      return 4;
    }

    @Override
    public String getColumnName(int column)
    {
      switch (column)
      {
        case IDX_LEVEL:
          return ResCvt.getString("DLG_MESSAGES_COLNAME_LEVEL");
        case IDX_LOCALISATION:
          return ResCvt.getString("DLG_MESSAGES_COLNAME_LOCALISATION");
        case IDX_ORIGINE:
          return ResCvt.getString("DLG_MESSAGES_COLNAME_SOURCE");
        case IDX_MESSAGE:
          return ResCvt.getString("DLG_MESSAGES_COLNAME_MESSAGE");
      }
      return "";
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
      // Declaring Level as the level column's class tells the table that column holds Level
      // values; the other columns fall back to Object.
      if (columnIndex == IDX_LEVEL)
        return Level.class;
      return super.getColumnClass(columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      GRIFMessage msg = _msgsList.get(rowIndex);
      switch (columnIndex)
      {
        case IDX_LEVEL:
          return msg.getLevel();
        case IDX_LOCALISATION:
        {
          // Localisation and origin show their toString, or an empty cell when null; for a
          // GRIFMessageLog the origin is the Logical or its log delegate.
          Object loc = msg.getLocalisation();
          return loc == null ? "" : loc.toString();
        }
        case IDX_ORIGINE:
        {
          Object origine = msg.getOrigin();
          return origine == null ? "" : origine.toString();
        }
        case IDX_MESSAGE:
        {
          // The message cell is truncated to MAX_MSG_SIZE, stripped of tags with spaces as
          // separators, and unescaped, so HTML messages show on one line.
          return XMLEscape.fromXML(TextWrapper.unHtml(getMessage(msg), " "));
        }
      }
      return null;
    }

    @Override
    public int getColPreferedSize(int col)
    {
      // Preferred widths are 80 for level, localisation and origin and 360 for the message: 3 × 80
      // + 360 = 600, the table's preferred viewport width.
      switch (col)
      {
        case IDX_LEVEL:
        case IDX_LOCALISATION:
        case IDX_ORIGINE:
          return 80;
        case IDX_MESSAGE:
          return 360;
      }
      return 0;
    }

    @Override
    public int getColMaxSize(int col)
    {
      return 0;
    }

    @Override
    public int getColMinSize(int col)
    {
      return 0;
    }

    @Override
    public TableCellEditor getColumnCellEditor(int col)
    {
      return null;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int col)
    {
      return null;
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int col)
    {
      // Every column gets a new LevelTableCellRenderer, so the whole row, not just the level cell,
      // is coloured by level.
      return new LevelTableCellRenderer(this);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int col)
    {
      return null;
    }
  }

  private class LevelTableCellRenderer extends CvtTableCellRenderer
  {
    private MessageTableModel _model;

    public LevelTableCellRenderer(MessageTableModel model)
    {
      _model = model;
    }

    @Override
    protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      super.setPersonalisedComponent(table, comp, value, isSelected, hasFocus, row, column);
      // The level is read from this row's level column, found in view coordinates, so every cell
      // of a row gets the same colour even after columns are moved.
      int levelColInTable = table.convertColumnIndexToView(MessageTableModel.IDX_LEVEL);
      Level level = (Level) table.getValueAt(row, levelColInTable);
      Color color = Color.BLACK;
      // SEVERE is red, WARNING a fixed HTML colour, and any other level black; the comparisons use
      // identity with the standard Level constants.
      if (level == Level.SEVERE)
      {
        color = Color.RED;
      } else if (level == Level.WARNING)
      {
        color = ColorConvert.getColorFromHtml("FF9300");
      }
      comp.setForeground(color);
    }

    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      int colModel = table.convertColumnIndexToModel(column);
      // The level cell shows the level's localized name.
      if (colModel == MessageTableModel.IDX_LEVEL)
      {
        Level level = (Level) value;
        return level.getLocalizedName();
      }
      return super.getText(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
      int colModel = table.convertColumnIndexToModel(tableColumn);
      // Only the message column gets a special tooltip: the full HTML form from getMessageEx, so
      // text cut at MAX_MSG_SIZE in the cell can still be read.
      if (colModel == MessageTableModel.IDX_MESSAGE)
      {
        int rowModel = table.convertRowIndexToModel(tableRow);
        if (rowModel == -1)
          return "";
        GRIFMessage msg = _model.getMessageAt(rowModel);
        return getMessageEx(msg, true);
      }
      return super.getToolTipText(table, value, isSelected, hasFocus, tableRow, tableColumn);
    }
  }

  private void updateRowHeights(JTable table)
  {
    try
    {
      // Each row's height is the largest of the table's default row height and every cell
      // renderer's preferred height, e.g. a default of 16 and one cell preferring 48 gives 48, so
      // tall cells are not clipped.
      for (int row = 0; row < table.getRowCount(); row++)
      {
        int rowHeight = table.getRowHeight();
        for (int column = 0; column < table.getColumnCount(); column++)
        {
          Component comp = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
          rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
        }
        table.setRowHeight(row, rowHeight);
      }
    } catch (ClassCastException e)
    {
    }
  }
}
