package Cvt.Import;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;

import java.util.ArrayList;
import java.util.List;

/**
 * Remise en relation des expressions des options d'un cas d'analyse avec les Logicals d'un
 * gestionnaire : une expression lue (texte seul) est compilée, une expression qui désigne des
 * Logicals d'un autre modèle (document calculé, ancienne lecture) est reliée aux Logicals de
 * même type et de même nom du gestionnaire.
 */
public class FixOptionsLogs implements FormatLogsCompiler {

	/** Gestionnaire des Logicals désignés */
	private final DataManager _mng;

	/** @param mng le gestionnaire dont les Logicals doivent être désignés */
	public FixOptionsLogs(DataManager mng) {
		_mng = mng;
	}

	@Override
	public boolean action(FormatLogicals fl) {
		if (fl == null || _mng == null)
			return true;
		List<Logical> logs = fl.getLogicals();
		// With no Logicals the expression holds text only, so it is compiled against the manager
		// in the context of its parent Logical. Blank text is left as it is.
		if (logs == null) {
			String text = fl.getText();
			if (text != null && !text.trim().isEmpty()) {
				FormatLogsCompileHelper compiler = _mng.getCompileHelper();
				if (compiler != null) {
					compiler.init(_mng, fl.getParent());
					compiler.setTarget(compiler.getExpressionTarget());
					compiler.action(fl);
				}
			}
			return true;
		}
		boolean changed = false;
		List<Logical> newLogs = new ArrayList<>(logs.size());
		for (Logical log : logs) {
			Logical target = log;
			// A Logical the manager does not hold is replaced by the manager's Logical of the same
			// data type and name. With no name, the slot becomes null but stays in the list, so
			// later arguments keep their index.
			if (log != null && !_mng.containsData(log)) {
				Object name = log.getProperty(Logical.PROP_NAME);
				target = name == null ? null : _mng.findByName(log.getDataType(), name.toString());
				changed = true;
			}
			newLogs.add(target);
		}
		// The expression is recompiled with its own text only when a Logical was replaced.
		if (changed)
			fl.compile(fl.getText(), newLogs);
		return true;
	}
}
