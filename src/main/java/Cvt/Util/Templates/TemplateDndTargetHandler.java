package Cvt.Util.Templates;

import Cvt.Logging.GRIFMessagesBox;
import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;

import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

/**
 * Dépôt de documents modèles ({@link TemplateDndTransferable}) sur un composant qui les reçoit.
 */
public final class TemplateDndTargetHandler {

	private TemplateDndTargetHandler() {
	}

	/**
	 * @param flavors les formats proposés
	 * @return vrai si l'un d'eux est celui des modèles
	 */
	public static boolean containsTemplateFlavor(DataFlavor[] flavors) {
		if (flavors == null) {
			return false;
		}
		for (DataFlavor f : flavors) {
			// Order does not matter; any matching flavor in the array is enough.
			if (TemplateDndTransferable.templateFlavor.equals(f)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Donne les modèles déposés au receveur ; les problèmes sont montrés à l'utilisateur.
	 * @param tr les données déposées
	 * @param receiver le receveur
	 * @param location point de dépôt, null pour la position de la souris
	 * @return vrai si des modèles ont été reçus
	 */
	public static boolean drop(Transferable tr, TemplateDndReceiver receiver, Point location) {
		final List<TemplateTreeNodeDoc> templates = new ArrayList<>();
		try {
			// Only TemplateTreeNodeDoc elements are kept and anything else in the list is ignored.
			// Any failure while reading the data is logged, and false is returned without telling
			// the user.
			final Object data = tr.getTransferData(TemplateDndTransferable.templateFlavor);
			if (data instanceof List) {
				for (Object o : (List<?>) data) {
					if (o instanceof TemplateTreeNodeDoc) {
						templates.add((TemplateTreeNodeDoc) o);
					}
				}
			}
		} catch (Exception e) {
			Loggeur.log(e);
			return false;
		}
		// Nothing usable was dropped, so the receiver is not called.
		if (templates.isEmpty()) {
			return false;
		}
		// Messages are shown over the receiver when it is a component, and with no parent
		// otherwise.
		final Component parent = receiver instanceof Component ? (Component) receiver : null;
		try {
			final GRIFMessages msgs = new GRIFMessages();
			receiver.receiveDocuments(msgs, templates, location);
			// Non-blocking messages are shown, but the drop still counts as received.
			if (!msgs.isEmpty()) {
				GRIFMessagesBox.showMessages(parent, msgs);
			}
			return true;
		} catch (GrifException e) {
			Loggeur.log(e);
			GRIFMessagesBox.showMessages(parent, e);
			return false;
		}
	}
}
