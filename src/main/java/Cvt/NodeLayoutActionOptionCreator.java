package Cvt;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Cmd.Command;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Option.OptionsTools;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Disposition automatique des noeuds d'une page en couches, dans le sens des liens : chaque noeud
 * est placé une couche après le plus éloigné de ses prédécesseurs. Quatre actions de
 * l'application (une par sens : gauche vers droite, droite vers gauche, haut vers bas, bas vers
 * haut) disposent les noeuds sélectionnés, ou tous les noeuds de la page si moins de deux sont
 * sélectionnés. Le dernier sens utilisé est gardé dans l'option "Options / NodeAutoLayoutDir".
 */
public final class NodeLayoutActionOptionCreator {

    /**
     * Each value is also the index of its action in ACTION_IDS and ACTION_LABELS, so both arrays
     * must keep this order.
     */
    public static final int LEFT_TO_RIGHT = 0;
    public static final int RIGHT_TO_LEFT = 1;
    public static final int TOP_TO_BOTTOM = 2;
    public static final int BOTTOM_TO_TOP = 3;

    /** identifiants des actions, dans l'ordre des sens */
    public static final String[] ACTION_IDS = {
        "align-AutoLeftRight", "align-AutoRightLeft", "align-AutoTopBottom", "align-AutoBottomTop"
    };
    private static final String[] ACTION_LABELS = {
        "MENU_TOOLS_ALIGN_AUTO_LEFT_RIGHT", "MENU_TOOLS_ALIGN_AUTO_RIGHT_LEFT",
        "MENU_TOOLS_ALIGN_AUTO_TOP_BOTTOM", "MENU_TOOLS_ALIGN_AUTO_BOTTOM_TOP"
    };

    /** option du sens de disposition */
    public static final String OPTION_KEY = "Options";
    public static final String OPTION_ID = "NodeAutoLayoutDir";

    /** écart entre deux couches et entre deux noeuds d'une couche */
    private static final double GAP = 40.0;

    /**
     * Holds the last direction per application. getLayoutDirection falls back to LEFT_TO_RIGHT
     * when none is set.
     */
    private static final Map<Appl, Integer> __directions = new HashMap<>();

    private NodeLayoutActionOptionCreator() {
    }

    /**
     * Fixe le sens de disposition par défaut d'une application
     * @param appl l'application
     * @param direction sens (LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM ou BOTTOM_TO_TOP)
     */
    public static void setLayoutDirection(Appl appl, int direction) {
        // Out-of-range values fall back to LEFT_TO_RIGHT.
        if (direction < LEFT_TO_RIGHT || direction > BOTTOM_TO_TOP)
            direction = LEFT_TO_RIGHT;
        __directions.put(appl, direction);
        OptionsTools opts = appl.getApplOptions();
        if (opts != null) {
            // The option is defined on first use and only updated afterwards.
            if (opts.getProperty(OPTION_KEY, OPTION_ID) == null)
                opts.defineProperty(OPTION_KEY, OPTION_ID, Long.valueOf(direction));
            else
                opts.setProperty(OPTION_KEY, OPTION_ID, Long.valueOf(direction));
        }
    }

    /** @return le sens de disposition par défaut de l'application */
    public static int getLayoutDirection(Appl appl) {
        Integer dir = __directions.get(appl);
        return dir == null ? LEFT_TO_RIGHT : dir.intValue();
    }

    /**
     * Ajoute les actions de disposition (une par sens) aux actions de l'application
     */
    public static void createAction(final Appl appl, GrifActionMap actionMap) {
        for (int i = 0; i < ACTION_IDS.length; i++) {
            final int direction = i;
            actionMap.addAction(ACTION_IDS[i], new DocGrifAbstractAction(ACTION_LABELS[i], null, null) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(Document doc, ActionEvent ae) {
                    // The direction is remembered even if the layout then moves nothing.
                    setLayoutDirection(appl, direction);
                    NodeLayoutCommand cmd = new NodeLayoutCommand(doc, direction);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            });
        }
    }

    /**
     * Commande de disposition en couches des noeuds de la page courante.
     */
    public static class NodeLayoutCommand extends Command {

        private final int _direction;
        private final Map<ToolNode, double[]> _moves = new HashMap<>();

        public NodeLayoutCommand(Document doc, int direction) {
            super(doc);
            _direction = direction;
        }

        @Override
        public boolean isUndoable() {
            return true;
        }

        /** Noeuds à disposer : les noeuds sélectionnés, ou tous ceux de la page */
        private List<ToolNode> getNodes() {
            List<ToolNode> selected = new ArrayList<>();
            List<ToolNode> all = new ArrayList<>();
            Page page = _page;
            if (page == null)
                return all;
            for (int i = 0; i < page.size(); i++) {
                ToolGraph tg = page.graphAt(i);
                if (tg instanceof ToolNode) {
                    all.add((ToolNode) tg);
                    if (tg.isSelected())
                        selected.add((ToolNode) tg);
                }
            }
            // A single selected node counts as no selection, and the whole page is laid out.
            return selected.size() >= 2 ? selected : all;
        }

        @Override
        public void firstdo() {
            List<ToolNode> nodes = getNodes();
            // With fewer than two nodes there is nothing to arrange.
            if (nodes.size() < 2) {
                withoutEffect = true;
                return;
            }
            // The set gives fast contains() lookups for predecessors and keeps page order for the
            // layer pass.
            Set<ToolNode> set = new LinkedHashSet<>(nodes);
            Map<ToolNode, Integer> layers = computeLayers(set);

            // position d'origine : coin du cadre des noeuds
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxW = 0, maxH = 0;
            for (ToolNode node : nodes) {
                Rectangle2D b = node.getBounds();
                minX = Math.min(minX, b.getX());
                minY = Math.min(minY, b.getY());
                maxW = Math.max(maxW, b.getWidth());
                maxH = Math.max(maxH, b.getHeight());
            }
            int maxLayer = 0;
            for (int l : layers.values())
                maxLayer = Math.max(maxLayer, l);

            final boolean horizontal = _direction == LEFT_TO_RIGHT || _direction == RIGHT_TO_LEFT;
            Map<Integer, List<ToolNode>> byLayer = new HashMap<>();
            for (ToolNode node : nodes)
                byLayer.computeIfAbsent(layers.get(node), k -> new ArrayList<>()).add(node);

            // For example, with the largest node 60 wide and 30 high, left to right: layers are
            // 100 apart on x, and nodes within a layer are 70 apart on y.
            double stepLayer = (horizontal ? maxW : maxH) + GAP;
            double stepInLayer = (horizontal ? maxH : maxW) + GAP;
            for (Map.Entry<Integer, List<ToolNode>> entry : byLayer.entrySet()) {
                int layer = entry.getKey();
                // Reversed directions mirror the index: with maxLayer 3, layer 0 takes slot 3 and
                // layer 3 takes slot 0.
                int pos = (_direction == RIGHT_TO_LEFT || _direction == BOTTOM_TO_TOP) ? maxLayer - layer : layer;
                List<ToolNode> inLayer = entry.getValue();
                // l'ordre dans la couche suit la position actuelle des noeuds
                inLayer.sort(Comparator.comparingDouble(n -> horizontal ? n.getBounds().getY() : n.getBounds().getX()));
                for (int i = 0; i < inLayer.size(); i++) {
                    ToolNode node = inLayer.get(i);
                    Rectangle2D b = node.getBounds();
                    double x = horizontal ? minX + pos * stepLayer : minX + i * stepInLayer;
                    double y = horizontal ? minY + i * stepInLayer : minY + pos * stepLayer;
                    double dx = x - b.getX();
                    double dy = y - b.getY();
                    // Only nodes that actually move are recorded, so undo and redo touch nothing
                    // else.
                    if (dx != 0 || dy != 0)
                        _moves.put(node, new double[] {dx, dy});
                }
            }
            if (_moves.isEmpty()) {
                withoutEffect = true;
                return;
            }
            // Moves go through the recorded offsets so undo can replay them with sign -1.
            move(1);
        }

        /** Couche de chaque noeud : un de plus que le plus éloigné de ses prédécesseurs */
        private static Map<ToolNode, Integer> computeLayers(Set<ToolNode> nodes) {
            // Layers are memoised in the map, and inProgress holds the current recursion path. For
            // example, A→B, B→C, A→C gives A 0, B 1, C 2.
            Map<ToolNode, Integer> layers = new HashMap<>();
            Set<ToolNode> inProgress = new HashSet<>();
            for (ToolNode node : nodes)
                computeLayer(node, nodes, layers, inProgress);
            return layers;
        }

        private static int computeLayer(ToolNode node, Set<ToolNode> nodes, Map<ToolNode, Integer> layers,
                                        Set<ToolNode> inProgress) {
            Integer known = layers.get(node);
            if (known != null)
                return known;
            // une boucle est coupée : le lien qui y revient est ignoré
            if (!inProgress.add(node))
                return -1;
            int layer = 0;
            for (ToolNode prev : node.getPrevs()) {
                // Self-links and predecessors outside the set are ignored. A node with none left
                // is in layer 0.
                if (prev != node && nodes.contains(prev)) {
                    int prevLayer = computeLayer(prev, nodes, layers, inProgress);
                    // -1 marks a predecessor on the current path. Which link of a cycle is cut
                    // depends on the order in which nodes are visited.
                    if (prevLayer >= 0)
                        layer = Math.max(layer, prevLayer + 1);
                }
            }
            inProgress.remove(node);
            layers.put(node, layer);
            return layer;
        }

        private void move(int sign) {
            for (Map.Entry<ToolNode, double[]> entry : _moves.entrySet()) {
                ToolNode node = entry.getKey();
                // The area is recorded before and after the move, so both the old and new places
                // fall in the refresh area.
                addClipArea(node);
                node.translate(sign * entry.getValue()[0], sign * entry.getValue()[1], false);
                addClipArea(node);
            }
            // Links are updated only after every node has moved, so both ends are in their final
            // place.
            for (ToolNode node : _moves.keySet()) {
                for (ToolLink link : node.getLinks()) {
                    addClipArea(link);
                    link.updateRessources(null);
                    addClipArea(link);
                }
            }
            _doc.setModified(true);
            refresh();
        }

        @Override
        public void undo() {
            move(-1);
        }

        @Override
        public void redo() {
            move(1);
        }
    }
}
