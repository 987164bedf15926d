package Moca;

/**
 * Lois de tir des transitions Petri12 ("Fire12") : ce que le tir fait des jetons.
 * <table summary="lois">
 * <tr><th>id</th><th>loi (export)</th><th>parametres (id)</th></tr>
 * <tr><td>0</td><td>standard (std)</td><td></td></tr>
 * <tr><td>1</td><td>probabiliste (prob) : les sorties recoivent leurs jetons avec la probabilite p</td><td>p (0)</td></tr>
 * <tr><td>40</td><td>choix d'une sortie (sol) : une seule place de sortie, choisie selon les poids des arcs</td><td></td></tr>
 * </table>
 */
public class MoK12FireManager extends MoK12Manager
{
  /** Identifiant du gestionnaire */
  public static final String ID = "Fire12";

  public static final int LAW_STANDARD = 0;
  public static final int LAW_PROBABILITY = 1;
  public static final int LAW_SOL = 40;

  public MoK12FireManager()
  {
    // The standard law, which has no parameters, is the default.
    super(ID, LAW_STANDARD);
    law(LAW_STANDARD, "DLG_LAW_MOCA_FIRE_STANDARD", "std");
    // Default probability 0.5, used by the "prob" law.
    param(0, "DLG_PARAM_MOCA_PROBABILITY", 0.5);
    law(LAW_PROBABILITY, "DLG_LAW_MOCA_FIRE_PROBABILITY", "prob", 0);
    law(LAW_SOL, "DLG_LAW_MOCA_FIRE_SOL", "sol");
  }
}
