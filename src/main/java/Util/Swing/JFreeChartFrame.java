/*
 * Shows a JFreeChart chart in its own frame, with the chart panel as the content pane, and
 * disposes the frame when it is closed.
 */
package Util.Swing;

import java.awt.Dimension;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.ui.ApplicationFrame;

/**
 * Frame containing an embedded chart.
 */
public class JFreeChartFrame extends ApplicationFrame {

  public JFreeChartFrame(JFreeChart chart) {
    super( "DLG_COURBE_WINDOW" );

    JPanel chartPanel = new ChartPanel(chart);
    chartPanel.setPreferredSize(new java.awt.Dimension(500, 270));
    this.setContentPane(chartPanel);
    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
  }
  
  /**
   * Overriding the inherited window-closing handler limits closing to hiding and disposing this
   * frame only.
   */
  @Override
  public void windowClosing(WindowEvent e) {
    setVisible(false);
    this.dispose();
  }
}
