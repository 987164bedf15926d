package Moca.Computation;

import Computation.ComputeType;

import Moca.ResMoca;

import java.util.ArrayList;
import java.util.List;

/**
 * Les resultats d'un calcul Moca : pour les variables observees, les 9 types de statistiques
 * (TS1 a TS9) a chaque instant, leurs histogrammes (valeurs par histoire, pas fixe,
 * equiprobables, bornes definies), le chronogramme et la convergence ; pour les places les temps
 * de sejour et marquages ; pour les transitions les frequences et histogrammes de tir ; et les
 * sequences.
 */
public enum MocaComputeType implements ComputeType
{
  /**
   * getComputeType returns the first constant with a given family and number, so each (family,
   * number) pair must name one constant only. getComputeTypes lists them in this declaration
   * order.
   */
  STAT_TYPE1(MocaComputeSubType.STAT, 1, "TS1", "DLG_DATABOX_TYPE1"),
  STAT_TYPE2(MocaComputeSubType.STAT, 2, "TS2", "DLG_DATABOX_TYPE2"),
  STAT_TYPE3(MocaComputeSubType.STAT, 3, "TS3", "DLG_DATABOX_TYPE3"),
  STAT_TYPE4(MocaComputeSubType.STAT, 4, "TS4", "DLG_DATABOX_TYPE4"),
  STAT_TYPE5(MocaComputeSubType.STAT, 5, "TS5", "DLG_DATABOX_TYPE5"),
  STAT_TYPE6(MocaComputeSubType.STAT, 6, "TS6", "DLG_DATABOX_TYPE6"),
  STAT_TYPE7(MocaComputeSubType.STAT, 7, "TS7", "DLG_DATABOX_TYPE7"),
  STAT_TYPE8(MocaComputeSubType.STAT, 8, "TS8", "DLG_DATABOX_TYPE8"),
  STAT_TYPE9(MocaComputeSubType.STAT, 9, "TS9", "DLG_DATABOX_TYPE9"),
  STAT_HST_TYPE1(MocaComputeSubType.STAT_HST, 1, "HST_TS1", "DLG_DATABOX_TYPE1"),
  STAT_HST_TYPE2(MocaComputeSubType.STAT_HST, 2, "HST_TS2", "DLG_DATABOX_TYPE2"),
  STAT_HST_TYPE3(MocaComputeSubType.STAT_HST, 3, "HST_TS3", "DLG_DATABOX_TYPE3"),
  STAT_HST_TYPE4(MocaComputeSubType.STAT_HST, 4, "HST_TS4", "DLG_DATABOX_TYPE4"),
  STAT_HST_TYPE5(MocaComputeSubType.STAT_HST, 5, "HST_TS5", "DLG_DATABOX_TYPE5"),
  STAT_HST_TYPE6(MocaComputeSubType.STAT_HST, 6, "HST_TS6", "DLG_DATABOX_TYPE6"),
  STAT_HST_TYPE7(MocaComputeSubType.STAT_HST, 7, "HST_TS7", "DLG_DATABOX_TYPE7"),
  STAT_HST_TYPE8(MocaComputeSubType.STAT_HST, 8, "HST_TS8", "DLG_DATABOX_TYPE8"),
  STAT_HST_TYPE9(MocaComputeSubType.STAT_HST, 9, "HST_TS9", "DLG_DATABOX_TYPE9"),
  STAT_HSTFIX_TYPE1(MocaComputeSubType.STAT_FIX, 1, "HSTFIX_TS1", "DLG_DATABOX_TYPE1"),
  STAT_HSTFIX_TYPE2(MocaComputeSubType.STAT_FIX, 2, "HSTFIX_TS2", "DLG_DATABOX_TYPE2"),
  STAT_HSTFIX_TYPE3(MocaComputeSubType.STAT_FIX, 3, "HSTFIX_TS3", "DLG_DATABOX_TYPE3"),
  STAT_HSTFIX_TYPE4(MocaComputeSubType.STAT_FIX, 4, "HSTFIX_TS4", "DLG_DATABOX_TYPE4"),
  STAT_HSTFIX_TYPE5(MocaComputeSubType.STAT_FIX, 5, "HSTFIX_TS5", "DLG_DATABOX_TYPE5"),
  STAT_HSTFIX_TYPE6(MocaComputeSubType.STAT_FIX, 6, "HSTFIX_TS6", "DLG_DATABOX_TYPE6"),
  STAT_HSTFIX_TYPE7(MocaComputeSubType.STAT_FIX, 7, "HSTFIX_TS7", "DLG_DATABOX_TYPE7"),
  STAT_HSTFIX_TYPE8(MocaComputeSubType.STAT_FIX, 8, "HSTFIX_TS8", "DLG_DATABOX_TYPE8"),
  STAT_HSTFIX_TYPE9(MocaComputeSubType.STAT_FIX, 9, "HSTFIX_TS9", "DLG_DATABOX_TYPE9"),
  STAT_HSTEQ_TYPE1(MocaComputeSubType.STAT_EQUI, 1, "HSTEQ_TS1", "DLG_DATABOX_TYPE1"),
  STAT_HSTEQ_TYPE2(MocaComputeSubType.STAT_EQUI, 2, "HSTEQ_TS2", "DLG_DATABOX_TYPE2"),
  STAT_HSTEQ_TYPE3(MocaComputeSubType.STAT_EQUI, 3, "HSTEQ_TS3", "DLG_DATABOX_TYPE3"),
  STAT_HSTEQ_TYPE4(MocaComputeSubType.STAT_EQUI, 4, "HSTEQ_TS4", "DLG_DATABOX_TYPE4"),
  STAT_HSTEQ_TYPE5(MocaComputeSubType.STAT_EQUI, 5, "HSTEQ_TS5", "DLG_DATABOX_TYPE5"),
  STAT_HSTEQ_TYPE6(MocaComputeSubType.STAT_EQUI, 6, "HSTEQ_TS6", "DLG_DATABOX_TYPE6"),
  STAT_HSTEQ_TYPE7(MocaComputeSubType.STAT_EQUI, 7, "HSTEQ_TS7", "DLG_DATABOX_TYPE7"),
  STAT_HSTEQ_TYPE8(MocaComputeSubType.STAT_EQUI, 8, "HSTEQ_TS8", "DLG_DATABOX_TYPE8"),
  STAT_HSTEQ_TYPE9(MocaComputeSubType.STAT_EQUI, 9, "HSTEQ_TS9", "DLG_DATABOX_TYPE9"),
  STAT_HSTDEF_TYPE1(MocaComputeSubType.STAT_DEFINED, 1, "HSTDEF_TS1", "DLG_DATABOX_TYPE1"),
  STAT_HSTDEF_TYPE2(MocaComputeSubType.STAT_DEFINED, 2, "HSTDEF_TS2", "DLG_DATABOX_TYPE2"),
  STAT_HSTDEF_TYPE3(MocaComputeSubType.STAT_DEFINED, 3, "HSTDEF_TS3", "DLG_DATABOX_TYPE3"),
  STAT_HSTDEF_TYPE4(MocaComputeSubType.STAT_DEFINED, 4, "HSTDEF_TS4", "DLG_DATABOX_TYPE4"),
  STAT_HSTDEF_TYPE5(MocaComputeSubType.STAT_DEFINED, 5, "HSTDEF_TS5", "DLG_DATABOX_TYPE5"),
  STAT_HSTDEF_TYPE6(MocaComputeSubType.STAT_DEFINED, 6, "HSTDEF_TS6", "DLG_DATABOX_TYPE6"),
  STAT_HSTDEF_TYPE7(MocaComputeSubType.STAT_DEFINED, 7, "HSTDEF_TS7", "DLG_DATABOX_TYPE7"),
  STAT_HSTDEF_TYPE8(MocaComputeSubType.STAT_DEFINED, 8, "HSTDEF_TS8", "DLG_DATABOX_TYPE8"),
  STAT_HSTDEF_TYPE9(MocaComputeSubType.STAT_DEFINED, 9, "HSTDEF_TS9", "DLG_DATABOX_TYPE9"),
  /**
   * Number 0, so getOptionKey gives null and no "TSn" option asks for the chronogram.
   */
  STAT_CHRO(MocaComputeSubType.CHRO, 0, "CHRO", "DLG_DATABOX_CHRONOGRAM"),
  STAT_MGRF1(MocaComputeSubType.MERGGRF, 1, "CVG_TS1", "DLG_DATABOX_TYPE1"),
  STAT_MGRF2(MocaComputeSubType.MERGGRF, 2, "CVG_TS2", "DLG_DATABOX_TYPE2"),
  STAT_MGRF3(MocaComputeSubType.MERGGRF, 3, "CVG_TS3", "DLG_DATABOX_TYPE3"),
  STAT_MGRF4(MocaComputeSubType.MERGGRF, 4, "CVG_TS4", "DLG_DATABOX_TYPE4"),
  STAT_MGRF5(MocaComputeSubType.MERGGRF, 5, "CVG_TS5", "DLG_DATABOX_TYPE5"),
  STAT_MGRF6(MocaComputeSubType.MERGGRF, 6, "CVG_TS6", "DLG_DATABOX_TYPE6"),
  STAT_MGRF7(MocaComputeSubType.MERGGRF, 7, "CVG_TS7", "DLG_DATABOX_TYPE7"),
  STAT_MGRF8(MocaComputeSubType.MERGGRF, 8, "CVG_TS8", "DLG_DATABOX_TYPE8"),
  STAT_MGRF9(MocaComputeSubType.MERGGRF, 9, "CVG_TS9", "DLG_DATABOX_TYPE9"),
  /**
   * -1 marks results not tied to variables. Several constants share (PLACE, -1) or (TRANS, -1), so
   * getComputeType finds only the first of each: PLACE_SOUJOURN and TRANS_FREQ.
   */
  PLACE_SOUJOURN(MocaComputeSubType.PLACE, -1, "PLACE_SOJOURN", "DLG_PLACE_SOJOURN_ALL_PLACES"),
  PLACE_SOJOURN_SPECIF(MocaComputeSubType.PLACE, -1, "PLACE_SOJOURN_SPECIF", "DLG_PLACE_SOJOURN_SPECIF_PLACES"),
  TRANS_FREQ(MocaComputeSubType.TRANS, -1, "TRANS_FREQ", "DLG_TRANS_FREQ_TITLE"),
  TRANS_FREQ_SPECIF(MocaComputeSubType.TRANS, -1, "TRANS_FREQ_SPECIF", "DLG_TRANS_FREQ_SPECIF_TITLE"),
  TRANS_HISTO(MocaComputeSubType.TRANS, -1, "TRANS_HISTO", "DLG_TRANS_HISTO_TITLE"),
  SEQUENCE(MocaComputeSubType.SEQUENCE, -1, "SEQUENCE", "DLG_SEQUENCES_TITLE");

  /**
   * Famille d'un resultat.
   */
  public enum MocaComputeSubType
  {
    /** statistique TSn aux instants de calcul */
    STAT,
    /** valeurs de la statistique par histoire (histogramme des valeurs) */
    STAT_HST,
    /** histogramme a pas fixe */
    STAT_FIX,
    /** histogramme a classes equiprobables */
    STAT_EQUI,
    /** histogramme a bornes definies */
    STAT_DEFINED,
    /** chronogramme */
    CHRO,
    /** convergence de la statistique au fil des histoires */
    MERGGRF,
    /** resultats des places */
    PLACE,
    /** resultats des transitions */
    TRANS,
    /** sequences */
    SEQUENCE;
  }

  private final MocaComputeSubType _subType;
  private final int _statNumber;
  private final String _code;
  private final String _descKey;

  /**
   * The code is also the export sheet name, so codes differ across all constants.
   */
  MocaComputeType(MocaComputeSubType subType, int statNumber, String code, String descKey)
  {
    _subType = subType;
    _statNumber = statNumber;
    _code = code;
    _descKey = descKey;
  }

  /** @return la famille du resultat */
  public MocaComputeSubType getSubType()
  {
    return _subType;
  }

  /**
   * @return le numero du type de statistique (1 a 9), 0 pour le chronogramme, -1 pour les
   *         resultats qui ne portent pas sur les variables
   */
  public int getStatNumber()
  {
    return _statNumber;
  }

  /** @return le code court du resultat (nom de feuille d'export, par exemple "TS1") */
  public String getCode()
  {
    return _code;
  }

  /** @return le libelle du resultat */
  public String getDesc()
  {
    return ResMoca.getString(_descKey);
  }

  /** @return la clef de l'option qui demande ce type de statistique ("TS1" a "TS9"), ou null */
  public String getOptionKey()
  {
    // Only numbers 1 to 9 give a key. All families of one number share it: STAT_TYPE3 and
    // STAT_HST_TYPE3 both give "TS3".
    return (_statNumber >= 1) ? "TS" + _statNumber : null;
  }

  /**
   * @return le nom du noeud de ce resultat dans l'arbre des resultats : la famille puis le type,
   *         par exemple "TS3 - ..." ou "Histo TS3 - ..."
   */
  public String getResultProviderNodeName()
  {
    // STAT gives "TS" + number + " - " + description. CHRO, PLACE, TRANS and SEQUENCE show the
    // description alone.
    switch (_subType)
    {
      case STAT:
        return "TS" + _statNumber + " - " + getDesc();
      case STAT_HST:
        return ResMoca.getString("DLG_ES_HST") + " TS" + _statNumber + " - " + getDesc();
      case STAT_FIX:
        return ResMoca.getString("DLG_CONFIGBOX_HISTO_FIXSTEP") + " TS" + _statNumber + " - " + getDesc();
      case STAT_EQUI:
        return ResMoca.getString("DLG_CONFIGBOX_HISTO_EQUIPROB") + " TS" + _statNumber + " - " + getDesc();
      case STAT_DEFINED:
        return ResMoca.getString("DLG_CONFIGBOX_HISTO_DEFINEDSTEP") + " TS" + _statNumber + " - " + getDesc();
      case MERGGRF:
        return ResMoca.getString("DLG_DATABOX_CONVGRAPH") + " TS" + _statNumber + " - " + getDesc();
      default:
        return getDesc();
    }
  }

  @Override
  public String getToolTip()
  {
    return getDesc();
  }

  /** @return les types d'une famille, dans l'ordre de l'enumeration */
  public static List<MocaComputeType> getComputeTypes(MocaComputeSubType subType)
  {
    // A new list on each call, so callers may change it.
    List<MocaComputeType> res = new ArrayList<MocaComputeType>();
    for (MocaComputeType type : values())
    {
      if (type._subType == subType)
        res.add(type);
    }
    return res;
  }

  /** @return le type de statistique n (1 a 9) d'une famille, ou null */
  public static MocaComputeType getComputeType(MocaComputeSubType subType, int statNumber)
  {
    for (MocaComputeType type : values())
    {
      if (type._subType == subType && type._statNumber == statNumber)
        return type;
    }
    // null when no constant matches, e.g. STAT with 10 or CHRO with 1.
    return null;
  }
}
