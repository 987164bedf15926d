package Moca;

/**
 * Lois de delai des transitions des reseaux de Petri 1.0 ("Delay10") : les lois de delai du
 * moteur Moca sans les lois a tableaux. Les fichiers Petri 1.0 importes dans Petri12 voient leurs
 * lois converties en lois "Delay12" de meme nom (voir QLogTrans.setInitialDelay).
 */
public class MoK10LawManager extends MoK12Manager
{
  /** Identifiant du gestionnaire */
  public static final String ID = "Delay10";

  public MoK10LawManager()
  {
    super(ID, LAW_EXPONENTIAL);
    // Without table laws, "emp", "hzr" and "hzra" are unknown to this manager.
    defineDelayLaws(false);
  }
}
