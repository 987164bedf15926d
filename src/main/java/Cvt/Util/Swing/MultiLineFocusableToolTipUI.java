package Cvt.Util.Swing;

import Cvt.Res.ResCvt;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Txt.TextWrapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;
import javax.swing.text.html.HTMLDocument;

/**
 * A UI for CvtMultiLineFocusableToolTip components.
 */
class MultiLineFocusableToolTipUI extends BasicToolTipUI
{
	/**
	 * One instance is shared by every tooltip, so _area holds whichever tooltip was sized last and
	 * _rendererPane whichever was installed last. createPanel is synchronized for this reason.
	 */
	private static MultiLineFocusableToolTipUI __sharedInstance=new MultiLineFocusableToolTipUI();
	private CellRendererPane _rendererPane;
	private JPanel _area;
	
	/**
	 * Returns the shared instance of this UI.
	 * 
	 * @param c the component
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return __sharedInstance;
	}

	private MultiLineFocusableToolTipUI()
	{
		super();
	}

	@Override
	public void installUI(JComponent c)
	{
		super.installUI(c);
		_rendererPane=new CellRendererPane();
		c.add(_rendererPane);
	}

	@Override
	public void uninstallUI(JComponent c)
	{
		super.uninstallUI(c);
		CellRendererPane pane=rendererPaneOf(c);
		if(pane!=null)
			c.remove(pane);
		if(pane==_rendererPane)
			_rendererPane=null;
	}

	private static CellRendererPane rendererPaneOf(JComponent c)
	{
		for(Component child:c.getComponents())
			if(child instanceof CellRendererPane)
				return (CellRendererPane)child;
		return null;
	}

	@Override
	public void paint(Graphics g,JComponent c)
	{
		Dimension size=c.getSize();
		// The panel is painted with a 1 px offset, which matches the extra 1 px added to the width
		// and height in getPreferredSize.
		rendererPaneOf(c).paintComponent(g,_area,c,1,1,size.width-1,size.height-1,true);
	}

	@Override
	public Dimension getPreferredSize(JComponent c)
	{
		// The panel is rebuilt on every size query, and paint() uses the panel built here. paint
		// therefore relies on a size query having happened first.
		createPanel(c);
		Dimension dim=_area.getPreferredSize();
		++dim.height;
		++dim.width;
		return dim;
	}
	
	/**
	 * Return a class loader to use: the context class loader if set,
	 * otherwise the class loader of the given class, otherwise the system class loader.
	 * 
	 * @return a class loader that represents the desired visibility 
	 *	from the perspective of this class.
	 */
	private ClassLoader findClassLoaderForContext(Class<?> klass)
	{
		ClassLoader context=Thread.currentThread().getContextClassLoader();
		ClassLoader me=klass.getClassLoader();
		ClassLoader system=ClassLoader.getSystemClassLoader();
		return(context==null)?(me!=null?me:system):context;
	}
	
	private synchronized void createPanel(JComponent c)
	{
		String tipText=((CvtMultiLineFocusableToolTip)c).getTipText();
		if(tipText==null)
			tipText="";

		// A null tip is shown as empty text. The text is wrapped to HTML with a width of 800.
		tipText=TextWrapper.wrapToHtml(tipText,800);

		JEditorPane textPane=new JEditorPane();
		
		// le type de contenu HTML est positionné avec un class loader adapté, puis l'ancien est restauré
		Thread thread=Thread.currentThread();
		ClassLoader old=thread.getContextClassLoader();
		// The HTML editor kit is loaded through the context class loader. Restoring the previous
		// loader in finally keeps the thread unchanged, even when setContentType throws.
		thread.setContextClassLoader(findClassLoaderForContext(getClass()));
		
		try
		{
			textPane.setContentType("text/html");
		}
		finally
		{
			thread.setContextClassLoader(old);
		}
		textPane.setText(tipText);
		textPane.setBackground(c.getBackground());
		textPane.setForeground(c.getForeground());
		Font f=c.getFont();
		// The HTML body uses the tooltip's own font family and point size, so the rendered text
		// matches the component font.
		String bodyRule="body { font-family: "+f.getFamily()+"; "+ "font-size: "+f.getSize()+"pt; }";
		((HTMLDocument)textPane.getDocument()).getStyleSheet().addRule(bodyRule);
		
		JSeparator sep=new JSeparator(SwingConstants.HORIZONTAL);
		
		JLabel focusableLbl = new JLabel(ResCvt.getString("DLG_TABLE_TOOLTIP_FOCUSABLE"));
		
		_area=new CvtJPanel();
		_area.setBackground(c.getBackground());
		_area.add(textPane,new GBC(0,0).setFill(GridBagConstraints.BOTH).setWeight(100,100));
		
		// The separator and the focus hint label are added only for focusable tooltips.
		if(((CvtMultiLineFocusableToolTip)c).tooltipFocusable)
		{
			_area.add(sep,new GBC(0,1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100,0).setInsets(5,2,2,2));
			_area.add(focusableLbl,new GBC(0,2).setFill(GridBagConstraints.NONE).setWeight(0,0).setAnchor(GridBagConstraints.EAST).setInsets(5,2,2,2));
		}
		
		CellRendererPane pane=rendererPaneOf(c);
		pane.removeAll();
		pane.add(_area);
		pane.validate();
	}

	@Override
	public Dimension getMinimumSize(JComponent c)
	{
		return getPreferredSize(c);
	}

	@Override
	public Dimension getMaximumSize(JComponent c)
	{
		return getPreferredSize(c);
	}
	
}
