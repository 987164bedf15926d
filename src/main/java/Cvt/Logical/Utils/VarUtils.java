package Cvt.Logical.Utils;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Res.ResCvt;

import Util.Exception.GrifException;

import java.util.List;

/**
 * Outils pour la saisie des valeurs des données (variables et constantes).
 */
public final class VarUtils {

    private VarUtils() {
    }

    /**
     * Vérifie et évalue une valeur saisie : un nombre ou une expression qui utilise les données
     * du modèle (par leur nom).
     * @param doc le document dont les données sont utilisées
     * @param txt la valeur saisie
     * @param withVariables false si l'expression ne peut utiliser que des constantes (valeur d'une
     *        constante)
     * @return la valeur de l'expression
     * @throws GrifException si la valeur est vide, si l'expression est incorrecte ou si elle
     *         utilise une variable alors que ce n'est pas permis
     */
    public static double verifyAndEvaluate(Document doc, String txt, boolean withVariables) throws GrifException {
        // Null and blank input are rejected before trimming.
        if (txt == null || txt.trim().isEmpty())
            throw new GrifException(ResCvt.getString("VERIFY_DEFINE_EMPTY"));
        String code = txt.trim();
        DataManager mng = doc.getLogicalManager();

        // Compilation : les noms de l'expression sont liés aux données du modèle
        FormatLogicals fl = new FormatLogicals(code);
        FormatLogsCompileHelper compiler = mng.getCompileHelper();
        // Without a compile helper no name is bound, so the text is evaluated as is below.
        if (compiler != null) {
            compiler.init(mng, null);
            compiler.setTarget(compiler.getExpressionTarget());
            compiler.action(fl);
        }

        if (!withVariables && !LogCst.isCstLogicalFormats(fl)) {
            StringBuilder names = new StringBuilder();
            List<Logical> logs = fl.getLogicals();
            if (logs != null) {
                for (Logical log : logs) {
                    // The message lists only the non-constant data, and null entries are skipped.
                    if (log != null && !(log instanceof LogCst)) {
                        if (names.length() > 0)
                            names.append(", ");
                        names.append(log.getProperty(Logical.PROP_NAME));
                    }
                }
            }
            throw new GrifException(ResCvt.msgFormat("VERIFY_CST_DEFINE_WITH_VAR_MF", names.toString()));
        }

        double value;
        // When no data is referenced, e.g. "2*3", the text is evaluated directly.
        if (fl.getLogicals() == null || fl.getLogicals().isEmpty())
            value = mng.getEvaluateHelper().evaluate(code);
        else
            value = mng.getEvaluateHelper().evaluate(fl);
        // A NaN result is reported as a domain error instead of being returned.
        if (Double.isNaN(value))
            throw new GrifException(ResCvt.msgFormat("DLG_ERROR_WRONG_DOMAIN_MF", code));
        return value;
    }
}
