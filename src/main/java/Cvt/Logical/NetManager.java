package Cvt.Logical;

/**
 * Marque les gestionnaires de Logicals des modèles en réseau (noeuds reliés par des liens, comme
 * les réseaux de Petri ou les réseaux de fiabilité), par opposition aux modèles arborescents.
 * Les types de données de liens sont donnés par {@link DataManager#isLink(int)} et
 * {@link DataManager#getLinkDataType(int)}.
 */
public interface NetManager {
}
