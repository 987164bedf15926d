package Petri12.Tables;

import Util.Bean.CvtBool;
import Util.Swing.Table.Renderer.BooleanRenderer;

import java.util.Map;

/**
 * Reports a cell as selected only when its value is a Map whose "Observed" entry is a true
 * CvtBool; values that are not maps, including null, and a missing entry report false.
 */
@SuppressWarnings("serial")
public class QConfigCompureRenderer extends BooleanRenderer  {

    @Override
    @SuppressWarnings("ConstantConditions")
    protected boolean isCellSelected(final Object value) {
        if (! (value instanceof Map<?,?> map)) {
            return false;
        }
        final CvtBool obs = map == null ? null : (CvtBool) map.get("Observed");
        return obs != null && obs.Bool();
    }
}
