/*
 * Renders the selected SRS as a read-only HTML page. copyToCtrl rebuilds the whole text from _log
 * through toHtml, which fills a table with row and escapes every title and value with escape. Rows
 * whose value is empty are left out, and a process safety time warning is added in red below the
 * table.
 */
package Bool.SRS;

import Bool.Res.ResAralia;

import Cvt.Box.Modifiers.PanelLogModifier;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Detail shown beside the tree of the SRS: a read-only summary of the selected specification (its
 * name, the element whose results it checks, its requirement and the properties that are given).
 */
public class SRSDescriptionForTreePanel extends PanelLogModifier
{
	private JEditorPane _text;

	@Override
	public void doCreate()
	{
		_text = new JEditorPane("text/html", "");
		_text.setEditable(false);
		add(new JScrollPane(_text), new GBC(0, 0).setAnchor(GridBagConstraints.NORTHWEST)
				.setFill(GridBagConstraints.BOTH).setWeight(100, 100));
	}

	@Override
	public void copyToCtrl()
	{
		super.copyToCtrl();
		// Guards against a call before doCreate has created the pane.
		if (_text == null)
			return;
		_text.setText(_log instanceof LogSRS ? toHtml((LogSRS) _log) : "");
		// Brings the view back to the top of the new text.
		_text.setCaretPosition(0);
	}

	/**
	 * @param srs a specification
	 * @return its summary, in HTML
	 */
	static String toHtml(final LogSRS srs)
	{
		final StringBuilder sb = new StringBuilder("<html><body>");
		sb.append("<h3>").append(escape(srs.getUserUnderstandableName())).append("</h3>");
		sb.append("<table>");
		final Logical ref = srs.getRefLogical();
		row(sb, ResAralia.getString("SRS_RES_REF_MODEL"), ref == null ? "" : ref.getUserUnderstandableName());
		row(sb, ResAralia.getString("SRS_REQUIREMENT"), srs.getRequirement().toString());
		// PropSRS maps the key Desc to the global description title.
		row(sb, ResCvt.getString(PropSRS.getResKey("Desc")), srs.getProperty(Logical.PROP_DESC));
		for (final String prop : PropSRS.getProperties())
			row(sb, ResCvt.getString(PropSRS.getResKey(prop)), srs.getProperty(prop));
		sb.append("</table>");
		final String warning = srs.getPSTWarning();
		if (warning != null)
			sb.append("<p><font color=\"red\">").append(escape(warning)).append("</font></p>");
		sb.append("</body></html>");
		return sb.toString();
	}

	private static void row(final StringBuilder sb, final String title, final Object value)
	{
		// Null, empty or blank values give no row.
		if (value == null || value.toString().trim().isEmpty())
			return;
		// Newlines become br tags after escaping, so the inserted tags are not escaped themselves.
		sb.append("<tr><td valign=\"top\"><b>").append(escape(title)).append("</b></td><td>")
				.append(escape(value.toString()).replace("\n", "<br>")).append("</td></tr>");
	}

	private static String escape(final String txt)
	{
		// The ampersand is replaced first; if it were replaced later, it would turn the entities
		// made for < and > into &amp;lt; and &amp;gt;.
		return txt == null ? "" : txt.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
