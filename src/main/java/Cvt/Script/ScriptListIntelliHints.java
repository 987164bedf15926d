package Cvt.Script;

import Computation.Bank.BankNode;
import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Bean.CvtLong;
import Util.Swing.textComponent.AbstractTextCompletionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.text.JTextComponent;

/**
 * Complétion des scripts des champs dynamiques : pendant la saisie d'un script
 * ({@code $data.<type>.name("..").<propriété>}, {@code $data.<type>.list.<mode>(..)},
 * {@code $result.bank(..).target(..)...}), la liste propose la suite possible du mot en cours.
 * <p>
 * Une seule instance sert tous les composants ({@link #sharedInstance()}); chaque composant est
 * enregistré avec le fournisseur de ses données ({@link ScriptDatasProvider}).
 */
public class ScriptListIntelliHints extends AbstractTextCompletionList {

	/** Fournisseur des données que les scripts d'un composant peuvent désigner */
	public interface ScriptDatasProvider {
		DataManager getDataManager();

		ResultBank getResultBank();
	}

	private static final String DATA = "$data";
	private static final String RESULT = ScriptItemResult.RESULT;

	/**
	 * Created lazily by sharedInstance under the class lock.
	 */
	private static ScriptListIntelliHints __instance;

	/** Fournisseurs des composants enregistrés */
	private final Map<JTextComponent, ScriptDatasProvider> _providers = new WeakHashMap<>();

	/** Propriétés proposées par type de donnée (dernière donnée rencontrée de ce type) */
	private final Map<Integer, List<ScriptEndTextAssistChoice>> _fieldAssists = new java.util.HashMap<>();

	private ScriptListIntelliHints() {
		super();
	}

	/** @return l'instance partagée */
	public static synchronized ScriptListIntelliHints sharedInstance() {
		if (__instance == null) {
			__instance = new ScriptListIntelliHints();
			// Set up once, right after construction.
			__instance.initInstance();
		}
		return __instance;
	}

	/**
	 * Active la complétion des scripts sur un composant
	 * @param component le composant de saisie
	 * @param provider le fournisseur de ses données
	 */
	public void registerComponent(JTextComponent component, ScriptDatasProvider provider) {
		// The provider is stored before the registration so updateHints finds it for this
		// component.
		_providers.put(component, provider);
		super.registerComponent(component);
	}

	@Override
	public void unregisterComponent(JTextComponent component) {
		_providers.remove(component);
		super.unregisterComponent(component);
	}

	/**
	 * Propriétés des scripts d'un type de donnée
	 * @param cache les propriétés déjà trouvées, par type de donnée
	 * @param dataType le type de donnée
	 * @param log une donnée de ce type (ses propriétés sont celles de sa classe), ou null pour
	 *        reprendre celles du cache
	 * @param updateCache true pour garder dans le cache les propriétés trouvées pour la donnée
	 * @return les propriétés, triées
	 */
	public static List<ScriptEndTextAssistChoice> getFieldAssists(Map<Integer, List<ScriptEndTextAssistChoice>> cache, int dataType,
			Logical log, boolean updateCache) {
		if (log == null) {
			List<ScriptEndTextAssistChoice> cached = cache == null ? null : cache.get(dataType);
			// Returns the cached list itself, not a copy, or an empty list.
			return cached == null ? Collections.<ScriptEndTextAssistChoice> emptyList() : cached;
		}
		List<ScriptEndTextAssistChoice> list = new ArrayList<>();
		for (String code : ScriptItemDataResolverMng.getInstance().getApplicableScriptCode(log))
			list.add(new ScriptEndTextAssistChoice(code));
		// The cache is updated only when asked, and a null cache is never written.
		if (updateCache && cache != null)
			cache.put(dataType, list);
		return list;
	}

	/** Les noms, filtres et chemins des scripts font partie du mot en cours */
	@Override
	protected boolean isContextChar(char c) {
		// These characters keep filters such as name("x"), case paths with slashes and argument
		// lists inside the current word.
		return super.isContextChar(c) || c == '(' || c == ')' || c == '"' || c == '/' || c == '-' || c == ',';
	}

	/** Le mot en cours est remplacé par son début (jusqu'au dernier point) suivi du code choisi */
	@Override
	protected String getTextToWrite(Object hint) {
		if (!(hint instanceof ScriptTextAssistChoice))
			return super.getTextToWrite(hint);
		String code = ((ScriptTextAssistChoice) hint).getCode();
		if (code == null)
			return null;
		// _prefix comes from the last updateHints call, so the choice must be written for the same
		// context it was built from.
		return _prefix + code;
	}

	/** Début du mot en cours, gardé quand une proposition est choisie */
	private String _prefix = "";

	@Override
	protected boolean updateHints(JTextComponent component, String context, boolean forceUpdate) {
		ScriptDatasProvider provider = _providers.get(component);
		if (provider == null)
			return false;
		String ctx = context == null ? "" : context;
		// Splits the word at its last dot: "$data.Var.na" gives the prefix "$data.Var." and the
		// start "na".
		int lastDot = ctx.lastIndexOf('.');
		_prefix = lastDot < 0 ? "" : ctx.substring(0, lastDot + 1);
		String last = lastDot < 0 ? ctx : ctx.substring(lastDot + 1);
		List<ScriptTextAssistChoice> choices = new ArrayList<>();

		// A word not starting with "$" gets the two roots only on a forced update, and the whole
		// word is then replaced.
		if (!ctx.startsWith("$")) {
			if (!forceUpdate)
				return false;
			_prefix = "";
			choices.add(new ScriptTextAssistChoice(DATA + "."));
			choices.add(new ScriptTextAssistChoice(RESULT + "."));
		} else if (lastDot < 0) {
			addIfMatches(choices, new ScriptTextAssistChoice(DATA + "."), last);
			addIfMatches(choices, new ScriptTextAssistChoice(RESULT + "."), last);
		} else if (ctx.toLowerCase().startsWith(DATA + ".")) {
			addDataChoices(choices, provider.getDataManager(), ctx.substring(DATA.length() + 1), last);
		} else if (ctx.toLowerCase().startsWith(RESULT + ".")) {
			addResultChoices(choices, provider.getResultBank(), provider.getDataManager(), ctx.substring(RESULT.length() + 1), last);
		}
		setListData(choices.toArray());
		// The list is shown only when something matches.
		return !choices.isEmpty();
	}

	private static void addIfMatches(List<ScriptTextAssistChoice> choices, ScriptTextAssistChoice choice, String start) {
		// The text is compared, not the code: the code of a result choice opens a dialog.
		String text = choice._text == null ? "" : choice._text;
		if (text.toLowerCase().startsWith(start.toLowerCase()))
			choices.add(choice);
	}

	/** Suite d'un script de données : type, filtre, mode de liste ou propriété */
	private void addDataChoices(List<ScriptTextAssistChoice> choices, DataManager mng, String rest, String last) {
		if (mng == null)
			return;
		// The -1 limit keeps a trailing empty part, so "Var." gives two parts and the word after
		// the dot is empty.
		String[] parts = rest.split("\\.", -1);
		// One part: the type short name is being typed.
		if (parts.length == 1) {
			for (int type : mng.getTypesLogical()) {
				String shortName = mng.getTypeShortName(type);
				// Types without a short name or not shown in scripts are not offered.
				if (shortName.isEmpty() || !mng.isScriptDisplayable(type))
					continue;
				addIfMatches(choices, new ScriptTextAssistChoice(shortName + ".", mng.getTypeName(type)), last);
			}
			return;
		}
		int type = mng.getShortNametype(parts[0]);
		// An unknown type offers nothing.
		if (type == -1)
			return;
		if (parts.length == 2) {
			addIfMatches(choices, new ScriptTextAssistChoice("name()."), last);
			addIfMatches(choices, new ScriptTextAssistChoice("id()."), last);
			addIfMatches(choices, new ScriptTextAssistChoice("list."), last);
			return;
		}
		// "list" is matched ignoring case; each mode is offered with empty parentheses.
		if (parts.length == 3 && "list".equalsIgnoreCase(parts[1])) {
			for (ScriptMode mode : mng.getScriptModes(type))
				addIfMatches(choices, new ScriptTextAssistChoice(mode.getScriptKey() + "()", mode.getRess()), last);
			return;
		}
		// Otherwise the second part is a filter: the properties of the data it finds, or the
		// cached ones for its type.
		if (parts.length == 3) {
			Logical log = findLogical(mng, type, parts[1]);
			for (ScriptEndTextAssistChoice field : getFieldAssists(_fieldAssists, type, log, true))
				addIfMatches(choices, field, last);
		}
	}

	/** @return la donnée désignée par un filtre name("..") ou id(..), ou null */
	private static Logical findLogical(DataManager mng, int type, String filter) {
		int open = filter.indexOf('(');
		int close = filter.lastIndexOf(')');
		// A filter without matching parentheses finds nothing.
		if (open < 0 || close < open)
			return null;
		String key = filter.substring(0, open).trim().toLowerCase();
		String value = filter.substring(open + 1, close).trim();
		// The quotes are removed only when the value both starts and ends with one.
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
			value = value.substring(1, value.length() - 1);
		if ("name".equals(key))
			return mng.findByName(type, value);
		if ("id".equals(key)) {
			try {
				return mng.findById(type, new CvtLong(Long.parseLong(value)));
			} catch (NumberFormatException e) {
				// An id that is not a long finds nothing.
				return null;
			}
		}
		return null;
	}

	/** Suite d'un script de résultats : cas de la banque puis résultat du cas */
	private void addResultChoices(List<ScriptTextAssistChoice> choices, ResultBank bank, DataManager mng, String rest, String last) {
		if (bank == null)
			return;
		String[] parts = rest.split("\\.", -1);
		// One part: every case of the bank is offered as bank(path).
		if (parts.length == 1) {
			List<CaseAnalysis> cases = new ArrayList<>();
			bank.fillAllCA_Rec(cases);
			for (CaseAnalysis ca : cases)
				addIfMatches(choices, new ScriptTextAssistChoice(ScriptItemResult.BANK + "(" + getUserPath(ca) + ")."), last);
			return;
		}
		if (parts.length == 2) {
			String bankPart = parts[0];
			int open = bankPart.indexOf('(');
			int close = bankPart.lastIndexOf(')');
			// A missing or unknown case falls back to the default case of the bank.
			CaseAnalysis ca = (open < 0 || close < open) ? null : bank.getCAFromScript(bankPart.substring(open + 1, close));
			if (ca == null)
				ca = bank.getDefaultCaseAnalysis();
			ScriptResultAssistChoice choice = new ScriptResultAssistChoice();
			choice.setCase(ca);
			choice.setMng(mng);
			addIfMatches(choices, choice, last);
		}
	}

	/** @return le chemin d'un cas dans les scripts ("/Batch/cas 1") */
	private static String getUserPath(CaseAnalysis ca) {
		StringBuilder sb = new StringBuilder();
		BankNode[] path = ResultBank.getCAPath(ca);
		// Index 0, the root, is skipped; empty names are written "default", and a path holding
		// only the root gives "/default".
		for (int i = 1; i < path.length; i++) {
			sb.append("/");
			String name = path[i].getName();
			sb.append(name == null || name.isEmpty() ? "default" : name);
		}
		return sb.length() == 0 ? "/default" : sb.toString();
	}
}
