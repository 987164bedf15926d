/*
 * Dialog panel that shows a stored text in an editable styled text pane whose tooltips come from a
 * shared evaluator tied to a DataManager. init stores the manager and text, doCreate builds the
 * pane, and both must run before copyToCtrl writes the text into it. copyFromCtrl and onCancel do
 * nothing, so edits in the pane are never read back.
 */
package Cvt.Util.Swing;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Logical.DataManager;
import Cvt.Util.Swing.textComponent.JTextComponentToolTipEvaluator;

import Util.Exception.DialogException;
import Util.Swing.GBC;
import Util.Txt.TextWrapper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

class ToolTipBoxDialog extends BoxDialogEXPanel
{
	private DataManager		_mng;
	private String			_txt;
	private JTextPane		_area;


	public ToolTipBoxDialog(  )
	{
		super();
		setFocusable( true );
	}

	public void init( DataManager mng, String text )
	{
		_mng = mng;
		// Only text starting with lowercase "<html>" is flattened, with a newline as separator; a
		// null text throws NullPointerException.
		if (text.startsWith( "<html>" ))
			_txt = TextWrapper.unHtml( text, "\n" );
		else
			_txt = text;
	}


	@Override
	public void doCreate()
	{
	    StyleContext sc = new StyleContext();
	    DefaultStyledDocument doc = new DefaultStyledDocument(sc);

		_area = new JTextPane( doc )
		{
			@Override
			public String getToolTipText( MouseEvent e )
			{
				final String tooltip = JTextComponentToolTipEvaluator.sharedInstance().getToolTipText(e);
				// Falls back to the pane's own tooltip when the evaluator has none for this point.
				return tooltip != null ? tooltip : super.getToolTipText(e);
			}

			@Override
			public Point getToolTipLocation( MouseEvent event )
			{
				return JTextComponentToolTipEvaluator.sharedInstance().getToolTipLocation(event);
			}
		};
		_area.setEditable( true );
		_area.setDropTarget(null);

		add( new JScrollPane( _area ), new GBC( 0, 0 ).setFill( GridBagConstraints.BOTH ).setWeight( 100, 100 ) );
		setPreferredSize( new Dimension( 600, 400 ) );
		
		// The lambda reads _mng when it is called, so a later init with another manager is seen by
		// the evaluator.
		JTextComponentToolTipEvaluator.sharedInstance().registerComponent(_area, (textComponent)->_mng);
	}

	protected JTextPane getArea()
	{
		return _area;
	}
	
	
	@Override
	public void copyToCtrl()
	{
		_area.setText( _txt );
	}

	@Override
	public void copyFromCtrl() throws DialogException
	{

	}

	@Override
	public void onCancel()
	{

	}



	
}
