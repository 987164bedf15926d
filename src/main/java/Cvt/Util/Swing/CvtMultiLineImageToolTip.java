package Cvt.Util.Swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tooltip showing its text (on several lines when it is HTML) above an image, for instance the
 * preview of a document. Without image it is an ordinary tooltip.
 */
public class CvtMultiLineImageToolTip extends JToolTip
{
	private static final long serialVersionUID = 1L;

	private final JLabel _textLbl = new JLabel();
	private final JLabel _imageLbl = new JLabel();

	/**
	 * @param image the image shown under the text, or null
	 */
	public CvtMultiLineImageToolTip(Image image)
	{
		super();
		// 4 pixels between the text and the image below it.
		setLayout(new BorderLayout(0, 4));
		// A 2-pixel margin inside the border of the look and feel.
		setBorder(BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		// Not opaque, so the tooltip's background shows behind the labels.
		_textLbl.setOpaque(false);
		_imageLbl.setOpaque(false);
		add(_textLbl, BorderLayout.NORTH);
		if (image != null)
		{
			_imageLbl.setIcon(new ImageIcon(image));
			add(_imageLbl, BorderLayout.CENTER);
		}
	}

	/**
	 * The text and the image are drawn by labels: the look of the tooltip only draws its
	 * background and takes the size of its content.
	 */
	@Override
	public void updateUI()
	{
		// JToolTip's constructor calls this before the labels exist, so this UI must not use them.
		// A change of look and feel keeps this UI.
		setUI(new BasicToolTipUI()
		{
			@Override
			public void paint(Graphics g, JComponent c)
			{
				// The labels draw the content.
			}

			@Override
			public Dimension getPreferredSize(JComponent c)
			{
				Container container = (Container) c;
				// Without a layout the base size of the look and feel is used.
				return container.getLayout() == null ? super.getPreferredSize(c)
						: container.getLayout().preferredLayoutSize(container);
			}
		});
	}

	@Override
	public void setTipText(String tipText)
	{
		super.setTipText(tipText);
		_textLbl.setText(tipText);
		// Font and colour are copied from the tooltip at each text change so that the label
		// matches it.
		_textLbl.setFont(getFont());
		_textLbl.setForeground(getForeground());
	}
}
