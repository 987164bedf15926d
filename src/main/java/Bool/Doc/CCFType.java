package Bool.Doc;

import Cvt.Res.ResCvt;

import com.total.albizia.api.AlbiCCF;

/**
 * This enumeration list all supported CCF types
 *
 *
 */
public enum CCFType {
    /**
     * Each constant takes its Albizia type, a translation key for its displayed name, then one or
     * more translation keys for its factor parameters.
     */
    BETA_TOTAL(AlbiCCF.Type.BETAMod, "DLG_LAW_BETATOTAL", "DLG_PARAM_BETATOTAL"),
    BETA_FACTOR(AlbiCCF.Type.BETA, "DLG_LAW_BETANUCLEAR", "DLG_PARAM_BETANUCLEAR"),
    MGL(AlbiCCF.Type.MGL,"DLG_LAW_MGL", "SYMBOL_RHO_MIN"),
    ALPHA_FACTOR(AlbiCCF.Type.ALPHA, "DLG_LAW_ALPHA_FACTOR", "DLG_PARAM_ALPHA_FACTOR"),
    ALPHA_FACTOR_STAGGERED(AlbiCCF.Type.ALPHAStaggered, "DLG_LAW_ALPHA_FACTOR_STAGGERED", "DLG_PARAM_ALPHA_FACTOR"),
    PHI_FACTOR(AlbiCCF.Type.PHI, "DLG_LAW_PHI_FACTOR", "DLG_PARAM_PHI_FACTOR"),
    BFR(AlbiCCF.Type.BFR, "DLG_LAW_BFR", "DLG_PARAM_BFR_FACTOR"),
    /**
     * SHOCK_MODEL_TOTAL shares the Albizia type of SHOCK_MODEL but keeps a single total beta
     * parameter; it is the only type isAConvertibleCCF accepts for conversion into SHOCK_MODEL.
     */
    SHOCK_MODEL(AlbiCCF.Type.SHOCKMODEL, "DLG_LAW_SHOCK_MODEL_ISO", "DLG_PARAM_BFR_FACTOR_LETAL", "DLG_PARAM_BFR_FACTOR_NON_LETAL"),
    SHOCK_MODEL_TOTAL(AlbiCCF.Type.SHOCKMODEL, "DLG_LAW_SHOCK_MODEL_TOTAL", "DLG_PARAM_BETATOTAL");

    private AlbiCCF.Type _albiType;
    private String _keyName;
    private String _paramKeyName[];

    /**
     * The varargs array is stored as given, so its length is the number of parameter keys of the
     * type: two for SHOCK_MODEL, one for the others.
     */
    private CCFType(AlbiCCF.Type albiType, final String keyName, final String ... paramKeyName){
        _albiType = albiType;
        _keyName = keyName;
        _paramKeyName = paramKeyName;
    }

    /**
     * Get the type of this CCF type that should be used by Albizia
     * @return the type that should be used by Albizia
     */
    public AlbiCCF.Type getAlbiType(){ return _albiType; }

    /**
     * Get the name of this CCF type. This name is the translated displayed name of this type
     * @return the name of this type
     */
    public String getName(){ return ResCvt.getString(_keyName); }

    /**
     * This return the list of translation keys used for the factors of this type of factor
     * @return the key used to translate the name of factors
     */
    public String[] getParamKeyName(){
        // The stored array itself is returned, so a caller that writes into it changes the keys
        // for every later user of this constant.
        return _paramKeyName;
    }

    @Override
    public String toString(){ return getName(); }

    /**
     * This method returns true if a first level factor must be used on top
     * of a CCF of this type when the CCF have at least one impacted element
     * @return true if a first level factor must be created above the CCF
     */
    public boolean useFirstLevelFactor(){
        // MGL is the only type that gets no first level factor.
        return this != MGL;
    }

    /**
     * This return the number of factors that are expected to create a CCF of this
     * type with the given number of impacted elements.
     * @param nbOfImpacted The number of impacted element in this CCF
     * @return the number of factors used by this model to create a CCF
     */
    public int getExpectedNbOfFactors(int nbOfImpacted){
        // For MGL with 3 impacted elements this gives 2 factors, and for the alpha and phi
        // families it gives 3; shock and beta types ignore the count.
        switch (this){
            case BETA_TOTAL:
            case BETA_FACTOR:
                return 1;
            case MGL:
                return nbOfImpacted - 1;
            case ALPHA_FACTOR:
            case ALPHA_FACTOR_STAGGERED:
            case PHI_FACTOR:
                return nbOfImpacted;
            case BFR:
                return 1;
            case SHOCK_MODEL:
                return 2;
            case SHOCK_MODEL_TOTAL:
                return 1;
            default:
                // Every constant has a case, so this branch is reached only if a constant is added
                // without extending the switch.
                assert false;
                return -1;
        }
    }

    /**
     * This method indicates that the number of factor for this type is fixed (at least for one impacted element)
     * and there should not possibility to add or remove one in GRIF (or display as if it is the case)
     * @return true if the number of factor for this type cannot change
     */
    public boolean fixedNumberOfParameters(){
        // Both shock models are fixed, at two and one factors, whatever the number of impacted
        // elements.
        return this == SHOCK_MODEL || this == SHOCK_MODEL_TOTAL;
    }

    /**
     * This method indicate that this CCF model will have a law both for lethal event and non lethal event.
     * This usually impact the factor structure (with either one or two parameter for each impacted value).
     * If the model has two law, the one for lethal value comes first
     * @return true if there is one lethal law for lethal value and one non lethal law for non lethal value of this model
     */
    public boolean hasLethalLaw(){
        // Only the two total models lack a lethal law; BFR alone also has a non lethal law.
        return this != BETA_TOTAL && this != SHOCK_MODEL_TOTAL;
    }

    /**
     * This method indicate that this type has a specific law for non lethal event.
     * @see #hasLethalLaw()
     * @return true if this type has lethal and non lethal law to specify the lethality of each value
     */
    public boolean hasNonLethalLaw(){
        return this == BFR;
    }

    /**
     * This indicates that this CCF type can be converted into another CCF type.
     * This is currently limited to shock model total.
     * @return true if this type can be converted
     */
    public boolean isAConvertibleCCF(){
        return this == SHOCK_MODEL_TOTAL;
    }

    public boolean isShockCCF(){
        return this == SHOCK_MODEL || this == SHOCK_MODEL_TOTAL;
    }
}
