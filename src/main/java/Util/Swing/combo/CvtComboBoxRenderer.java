/*
 * Renders combo items as BasicComboBoxRenderer does unless a subclass supplies a delegate
 * renderer, then marks the highlight text inside the label text through HtmlHighlighter. Both
 * hooks return null here, so highlighting is off by default.
 */
package Util.Swing.combo;

import Util.Swing.HtmlHighlighter;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class CvtComboBoxRenderer extends BasicComboBoxRenderer
{
  protected String getHighlightText()
  { return null;
  }
  protected ListCellRenderer getDelegateRenderer()
  { return null;
  }
  @Override
  public Component getListCellRendererComponent(JList list,
                                                Object value, int index, boolean isSelected, boolean cellHasFocus)
  { ListCellRenderer rdr = getDelegateRenderer();
    JLabel comp;
    // Whichever renderer is used must return a JLabel, as the result is cast to one.
    if (rdr == null)
      comp = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    else
      comp = (JLabel)rdr.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    String highlightText = getHighlightText();
    if (highlightText != null)
    { String text = comp.getText();
      text = HtmlHighlighter.highlightText(text, highlightText, isSelected);
      comp.setText(text);
    }
    return comp;
  }
}
