package Util.Logging;

import org.xml.sax.SAXParseException;

/**
 * Message d'erreur d'une lecture XML : le texte donne la ligne et la colonne de l'erreur dans le
 * fichier lu.
 */
public class GRIFMessageSaxParseException extends GRIFMessageException
{
	/**
	 * @param spe l'erreur de lecture
	 */
	public GRIFMessageSaxParseException(SAXParseException spe)
	{
		super(spe, createMessage(spe));
	}

	/**
	 * @param spe l'erreur de lecture
	 * @return le texte de l'erreur : "Line l, column c : message" suivi du fichier quand il est connu
	 */
	public static String createMessage(SAXParseException spe)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Line ").append(spe.getLineNumber());
		sb.append(", column ").append(spe.getColumnNumber());
		sb.append(" : ");
		String msg = spe.getLocalizedMessage();
		// When there is no message, the text of the wrapped exception is used before falling back
		// to the class name.
		if (msg == null && spe.getException() != null)
			msg = spe.getException().toString();
		sb.append(msg == null ? spe.getClass().getName() : msg);
		if (spe.getSystemId() != null)
			sb.append(" (").append(spe.getSystemId()).append(')');
		return sb.toString();
	}
}
