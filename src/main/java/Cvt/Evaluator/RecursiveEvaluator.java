package Cvt.Evaluator;

import Cvt.Logical.Logical;

import Util.Exception.GrifException;

import java.util.List;

/**
 * Évalue les données nommées d'un modèle (variables définies par une formule) en évaluant
 * d'abord les données dont elles dépendent. La valeur calculée devient la valeur initiale de la
 * donnée.
 */
public interface RecursiveEvaluator {

    /**
     * Évalue une donnée et, avant elle, toutes les données nommées que sa définition utilise.
     * @param log la donnée à évaluer
     * @param chain la chaîne des données en cours d'évaluation (remplie au fil de la récursion,
     *        elle sert à détecter les boucles et à les décrire)
     * @throws GrifException en cas de boucle ou si une définition ne peut être évaluée
     */
    void evaluateNamedData(Logical log, List<Logical> chain) throws GrifException;
}
