package Cvt.Graphic;

import Cvt.Cmd.CmdCreateNode;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Util.Draw.LinePaintConfiguration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.PrintGraphics;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * class ToolNode Elément dessinable
 */
public abstract class ToolNode
		extends ToolDraw
		implements NodeObservable {
	// ----------------------------------------------------------------------
	// Variables membres
	// ----------------------------------------------------------------------
	/** Pour l'usage des liaisons */
	protected Point2D _pointSrc, _pointDst;

	/** Liste des 'observers' */
	protected ArrayList<NodeObserver> _observers = new ArrayList<NodeObserver>();
	/** Nombre de renvois assignés */
	protected int _nbrRenvoi = 0;

	/** Notifie que le noeud est déplacé / modifié */
	public final static int NOTIFY_MOVE = 1;
	/** Notifie que la propriété est changée */
	public final static int NOTIFY_PROPERTY = 2;
	/** Notifie un changement de report / lien */
	public final static int NOTIFY_REPORT = 3;

	// ----------------------------------------------------------------------
	// Constructeurs
	// ----------------------------------------------------------------------
	/** constructeur par défaut */
	protected ToolNode() {
		super();

		_pointSrc = new Point2D.Double();
		_pointDst = new Point2D.Double();
	}

	/**
	 * Duplication d'un élément
	 * @param src l'élément à copier
	 */
	@Override
	public void copy(ToolGraph src) {
		// Copies the link points into new objects so the copy never shares mutable points with the
		// source node.
		assert(src instanceof ToolNode);
		super.copy(src);

		ToolNode Src = (ToolNode) src;
		if (Src._pointSrc != null)
			_pointSrc = new Point2D.Double(Src._pointSrc.getX(), Src._pointSrc.getY());
		if (Src._pointDst != null)
			_pointDst = new Point2D.Double(Src._pointDst.getX(), Src._pointDst.getY());
	}

	/**
	 * Dessine ou non le réticule
	 * @return true si le réticule est dessiné
	 */
	@Override
	protected boolean displayReticule() {
		return true;
	}

	/**
	 * Type de l'objet en format XML
	 * @return Type de l'objet en format XML
	 */
	@Override
	protected String getXMLType() {
		return "node";
	}

	/**
	 * Recupére le point de source de la liaison.
	 * @return Pt source de la liaison
	 */
	public final Point2D getPtSrc() {
		return _pointSrc;
	}

	/**
	 * Indique à la cible des liens sortants le poit de départ à utiliser par le lien
	 * Ce peut être en effet, un noeud fictif.
	 * @param askingLink linked asking the starting point
	 * @param specPoint nearest position of askingLink boundaries to this point
	 * @return The link's starting point
	 */
	public Point2D getRealPtSrc(ToolLink askingLink, Point2D specPoint) {
		return _pointSrc;
	}

	/**
	 * Recupére le point de destination de la liaison.
	 * @return Pt de dest de la liaison
	 */
	public final Point2D getPtDst() {
		return _pointDst;
	}

	/**
	 * Indique à la cible des liens entrants le poit d'arrivé à utiliser par le lien
	 * Ce peut être en effet, un noeud fictif.
	 * @param askingLink linked asking the arrival point
	 * @param specPoint nearest position of askingLink boundaries to this point
	 * @return The link's ending point
	 */
	public Point2D getRealPtDst(ToolLink askingLink, Point2D specPoint) {
		return _pointDst;
	}

	/**
	 * Appelé en cas de reconstruction du document
	 */
	@Override
	public void clear() {
		super.clear();

		// Replaces the list instead of emptying it, so any caller still holding the old list from
		// getObservers keeps its contents; _nbrRenvoi is reset along with it.
		_observers = new ArrayList<NodeObserver>();
		_nbrRenvoi = 0;
	}

	/** Calcul la position des points chauds */
	@Override
	public void refreshHeatPoint() {
		super.refreshHeatPoint();
		// Calcul de la position de la source et de la destination
		// de la liaison
		if (_pointSrc == null)
			_pointSrc = new Point2D.Double();
		// Source and destination both start at the centre of the node; subclasses move them to the
		// edges.
		_pointSrc.setLocation(_x + _width / 2.0, _y + _height / 2.0);
		if (_pointDst == null)
			_pointDst = new Point2D.Double();
		_pointDst.setLocation(_x + _width / 2.0, _y + _height / 2.0);
	}

	// ----------------------------------------------------------------------
	// Gestion des NodeObservers
	// ----------------------------------------------------------------------
	/**
	 * Retourne la liste des objets notifiés lors des changements d'état de l'élément
	 * @return la liste des observeurs
	 */
	public List<NodeObserver> getObservers() {
		return _observers;
	}

	/**
	 * method createListOfReports
	 *
	 * @return List < NodeReport >
	 */
	public List<NodeReport> createListOfReports() {
		List<NodeReport> reports = new ArrayList<NodeReport>();
		Iterator<NodeObserver> i = _observers.iterator();
		NodeObserver tmp;
		while (i.hasNext()) {
			tmp = i.next();
			if (tmp instanceof NodeReport) {
				reports.add((NodeReport) tmp);
			}
		}
		return reports;
	}

	/**
	 * Retourne la liste des renvois de ce module
	 * @return liste des renvois
	 */
	public String getObserversString() {
		// Only a node with at least one report lists names; the result is the full names of the
		// report pages joined by " ; ", or an empty string.
		if (isReference()) {
			StringBuffer sb = new StringBuffer(64);
			for (Iterator<NodeObserver> i = _observers.iterator(); i.hasNext(); ) {
				NodeObserver obs = i.next();
				if (obs instanceof ToolReport) {
					if (sb.length() > 0)
						sb.append(" ; ");
					((ToolReport) obs).getParentPage().getFullName(sb);
				}
			}
			return sb.toString();
		}
		else
			return "";
	}

	// ------------------------------------------------------------------------
	// Interface des noeuds
	// ------------------------------------------------------------------------
	/**
	 * Permet la propagation du drapeau et marque l'élément tel que parcouru
	 * @param val Valeur du drapeau
	 * @param src élément source
	 */
	@Override
	public void propageFlag(long val, Object src) {
		// Stops at a node already carrying this flag value, so cycles through links or reports end
		// instead of recursing forever; callers must pass a value different from the current one
		// to start a new walk.
		if (_flag == val)
			return;

		_flag = val;
		for (Iterator<NodeObserver> i = _observers.iterator(); i.hasNext(); )
			i.next().propageFlag(val, this);
	}

	/**
	 * Permet la propagation du drapeau en marquant celui-ci et en retournant
	 * la surface de cet élément, soit ses propres limites plus celles des element
	 * aguaché et les défrontières de ses liaisons
	 *
	 * @param val Valeur du drapeau
	 * @param src élément source
	 * @param dir direction de déplacement
	 * @param selectedOnly true si seul les éléments sélectionnés sont considéré
	 * @return les limites parcourues
	 *
	 */
	@Override
	public Rectangle2D propageFlagGraphic(long val, Object src,
	                                      GraphManager.Direction dir, boolean selectedOnly) {
		// A node already visited still contributes its bounds, so the caller's union stays
		// complete, but it is not walked again, which ends cycles.
		if (_flag == val) // déja marqué
			return getBounds(true);
		// When only the selection counts, an unselected node adds its bounds but is not flagged
		// and does not pass the walk on, so the chain stops at it.
		if (selectedOnly && !isSelected()) // sélection uniquement et cet obj n'est pas selectionné
			return getBounds(true);

		Rectangle2D r = getBounds(true);
		_flag = val;

		// propage sur la glu si il y en a une
		if (isInGlue())
			r = r.createUnion(getGlue().propageFlagGraphic(val, src, dir, selectedOnly));

		for (Iterator<NodeObserver> i = _observers.iterator(); i.hasNext(); ) {
			NodeObserver obs = i.next();

			if (obs instanceof ToolLink) {
				// garantie de la continuité de la chaine
				ToolLink link = (ToolLink) obs;
				// A link is followed only in the asked direction: downstream when this node is its
				// source, upstream when it is its destination; with BIDIR both tests can pass for
				// a link that loops on this node.
				if ((dir == GraphManager.Direction.DOWNSTREAM
						|| dir == GraphManager.Direction.BIDIR)
				    && link.getSource() == this)
					r = r.createUnion(link.propageFlagGraphic(val, this, dir, selectedOnly));
				if ((dir == GraphManager.Direction.UPSTREAM
						|| dir == GraphManager.Direction.BIDIR)
				    && link.getDestination() == this)
					r = r.createUnion(link.propageFlagGraphic(val, this, dir, selectedOnly));
			}
		}

		return r;
	}

	/**
	 * Attache un noeud ou enregistre une reférérence vers cette instance
	 *
	 * @param observer nouvel attaché/ioservateur
	 * @param updateRessource true si les ressources doivent être mise à jour si
	 *                        observer est un report
	 */
	@Override
	public void attach(NodeObserver observer, boolean updateRessource) {
		// Duplicates are ignored below, so _nbrRenvoi counts each report once and stays in step
		// with the list.
		assert(observer != null);
		// ne pas réajouter l'objet s'il est déjà dans la liste 'observers'
		if (_observers.contains(observer))
			return;

		if (observer instanceof NodeReport)
			_nbrRenvoi++;
		_observers.add(observer);

		if (observer instanceof NodeReport
		    && updateRessource) // mening only for NodeReport
		{
			notifyObservers(NOTIFY_REPORT);
			// The value passed is the count before this attach, letting the subclass compare old
			// and new counts; the document refreshes only when it returns true, which the base
			// version always does.
			if (changeFromRenvoi(_nbrRenvoi - 1))
				getParentDoc().refresh(this);
		}
	}

	/**
	 * Enlève un observeur de la liste
	 * @param observer Observeur à retirer
	 */
	@Override
	public void detach(NodeObserver observer) {
		// Loops until every copy is gone, although attach never adds one twice.
		while (_observers.contains(observer))
			_observers.remove(observer);

		// The count drops even if the report was not in the list, so detaching an unknown report
		// can make _nbrRenvoi wrong or negative and isReference false.
		if (observer instanceof NodeReport) {
			_nbrRenvoi--;
			// Notifie tout changements
			notifyObservers(NOTIFY_REPORT);
			// Passes the count from before the detach, mirroring attach.
			if (changeFromRenvoi(_nbrRenvoi + 1))
				getParentDoc().refresh(this);
		}
	}

	/**
	 * Notifie tout les obeservers d'un changement d'état.
	 * @param type Type de Notifie à transmettre
	 *
	 * Notifications possibles :
	 *	NOTIFY_MOVE	1			-> Mon parent s'est déplacé
	 *	NOTIFY_PROPERTY	2			-> Parent Prop change
	 *	NOTIFY_REPORT	3			-> Report change
	 */
	@Override
	public void notifyObservers(int type) {
		for (Iterator<NodeObserver> i = _observers.iterator(); i.hasNext(); )
			i.next().update(this, type);
	}

	/**
	 * Retourne la source du linck
	 * @return this bien évidement
	 */
	public ToolNode getSource() {
		return this;
	}

	/**
	 * Renvoi si cette instance a des renvois poitants vers elle-même
	 * @return true si nombre de renvois supérieur à 0
	 */
	public boolean isReference() {
		return _nbrRenvoi > 0;
	}

	/**
	 * Change si nécessaire les propriétés des liaisons où il est borne d'arrivé.
	 * Utilisé lors de changement du type de référence pointée
	 */
	protected boolean changeFromRenvoi(int lastNbr) {
		return true;
	}

	// ----------------------------------------------------------------------
	// Méthodes de la classe
	// ----------------------------------------------------------------------
	@Override
	public ToolGraph create(Document doc) {
		// The tool acts as a prototype: the clone is added to the document through an undoable
		// command, and this instance stays unchanged.
		ToolNode create = (ToolNode) clone();

		CmdCreateNode cmd = new CmdCreateNode(doc, create);
		cmd.firstdo();
		doc.addCommandUndo(cmd);
		return create;
	}

	/**
	 * liste tous les liens partants ou arrivants du noeud
	 * @return une liste de liens
	 */
	public List<ToolLink> getLinks() {
		List<ToolLink> links = new ArrayList<ToolLink>();
		for (Iterator obss = getObservers().iterator(); obss.hasNext(); ) {
			NodeObserver obs;
			if ((obs = (NodeObserver) obss.next()) instanceof ToolLink)
				links.add((ToolLink) obs);
		}
		return links;
	}

	/**
	 * Teste si une liaison passe par ce noeud
	 * @return true si un lien au moins existe
	 */
	public boolean isConnectedNode() {
		NodeObserver obs;
		for (Iterator obss = getObservers().iterator(); obss.hasNext(); )
			if ((obs = (NodeObserver) obss.next()) instanceof ToolLink)
				return true;
		return false;
	}

	/**
	 * liste tous les liens partants du noeud
	 * @return une liste de liens
	 */
	public List<ToolLink> getOutGoingLinks() {
		List<ToolLink> links = new ArrayList<ToolLink>();
		for (Iterator obss = getObservers().iterator(); obss.hasNext(); ) {
			NodeObserver obs;
			ToolLink link;
			if ((obs = (NodeObserver) obss.next()) instanceof ToolLink && (link = (ToolLink) obs).getSource() == this)
				links.add(link);
		}
		return links;
	}

	/**
	 * liste tous les liens arrivants du noeud
	 * @return une liste de liens
	 */
	public List<ToolLink> getArrivingLinks() {
		List<ToolLink> links = new ArrayList<ToolLink>();
		for (Iterator obss = getObservers().iterator(); obss.hasNext(); ) {
			NodeObserver obs;
			ToolLink link;
			if ((obs = (NodeObserver) obss.next()) instanceof ToolLink && (link = (ToolLink) obs).getDestination() == this)
				links.add(link);
		}
		return links;
	}

	/** Retourne la liste des élements suivant le noeud */
	public List<ToolNode> getNexts() {
		List<ToolNode> nexts = new ArrayList<ToolNode>();
		List<ToolLink> links = getOutGoingLinks();

		for (ToolLink toolLink : links) {
			nexts.add(toolLink.getDestination());
		}

		return nexts;
	}

	/** Retourne la liste des élément précédent ce noeud */
	public List<ToolNode> getPrevs() {
		List<ToolNode> prevs = new ArrayList<ToolNode>();
		List<ToolLink> links = getArrivingLinks();

		for (ToolLink toolLink : links) {
			prevs.add(toolLink.getSource());
		}

		return prevs;
	}

	public ToolNode getPrev(Logical prev) {
		NodeObserver obs;
		ToolLink link;
		Mediator med = getParentDoc().getMediator();

		for (Iterator obss = getObservers().iterator(); obss.hasNext(); ) {
			if ((obs = (NodeObserver) obss.next()) instanceof ToolLink
			    && (link = (ToolLink) obs).getDestination() == this) {
				// The source of a link answers getSource with itself for a plain node, so this
				// call yields the node whose logical object is compared.
				ToolNode sourceNode = link.getSource().getSource();
				if (med.getLogical(sourceNode) == prev)
					return sourceNode;
			}
		}

		return null;
	}

	/** Nombre de successeurs */
	public final int getCountNext() {
		int result = 0;
		NodeObserver obs;
		for (Iterator obss = getObservers().iterator(); obss.hasNext(); ) {
			if ((obs = (NodeObserver) obss.next()) instanceof ToolLink
			    && ((ToolLink) obs).getSource() == this)
				result++;
		}
		return result;
	}

	/** Nombre de préccesseurs */
	public final int getCountPrev() {
		int result = 0;
		NodeObserver obs;
		for (Iterator obss = getObservers().iterator(); obss.hasNext(); ) {
			if ((obs = (NodeObserver) obss.next()) instanceof ToolLink
			    && ((ToolLink) obs).getDestination() == this)
				result++;
		}
		return result;
	}

	/**
	 * Dessine les flèches qui pointent vers ce noeuds
	 */
	protected final void drawIncomingArrows(Graphics2D g, DrawingInfos drawingInfo, String linkOptionKey) {
		if (isOption(linkOptionKey, "Arrow.Raised")) {
			Iterator obss = getObservers().iterator();
			while (obss.hasNext()) {
				NodeObserver obs;
				ToolLink link;
				if ((obs = (NodeObserver) obss.next()) instanceof ToolLink) {
					link = (ToolLink) obs;

					// dessin des flèches destination
					if (link.getDestination() == this || link.isBidirectional()) {
						// Sauvegarde pour rétablir les couleurs
						Color oldCol = g.getColor();
						Stroke oldStroke = g.getStroke();

						Color color = getColorIncomingArrows(link);
						g.setColor(color);

						// For the selection proxy, only arrows of selected links are drawn; for
						// printing, arrows take the plain node colour with no link styling.
						if (g instanceof ProxyPrintGraphics2DForSelection) {
							if (link.isSelected()) {
								link.drawArrow(g, drawingInfo);
							}
						}
						else if (g instanceof PrintGraphics)
							link.drawArrow(g, drawingInfo);
						else {
							LinePaintConfiguration conf = link.getConfiguration();
							// The link configuration sets its own stroke and colour; the red
							// selection colour is applied after it, and a non-black node colour
							// overrides both.
							conf.configureGraphic(g);// dessin avec la couleur spécifique linkColor
							if (drawingInfo.isDrawSelectionBounds() && link.isSelected())
								g.setColor(Color.red);
							// Compares references, so only the constant Color.BLACK counts as
							// black here.
							if (color != Color.BLACK) // déjà mise
								g.setColor(color);
							link.drawArrow(g, drawingInfo);
						}
						// Restores the colour and stroke so later drawing with the same Graphics2D
						// is unaffected.
						g.setColor(oldCol);
						g.setStroke(oldStroke);
					}
				}
			}
		}
	}

	/**
	  * Retourne la couleur du lien spécifiée liens pointant vers ce noeud
	  * @param link lien dont la couleur est à trouver
	  */
	public Color getColorIncomingArrows(ToolLink link) {
		return Color.BLACK;
	}

	/** liste tous les report liés à ce noeud */
	public List<ToolReport> getReports() {
		List<ToolReport> reports = new ArrayList<ToolReport>();
		for (Iterator obss = getObservers().iterator(); obss.hasNext(); ) {
			NodeObserver obs;
			if ((obs = (NodeObserver) obss.next()) instanceof ToolReport) {
				reports.add((ToolReport) obs);
			}
		}
		return reports;
	}

	public final double getZoomElement() {
		// Throws if the "Element"/"Zoom" option is missing or is not a Double.
		return ((Double) getOption("Element", "Zoom")).doubleValue();
	}

}
