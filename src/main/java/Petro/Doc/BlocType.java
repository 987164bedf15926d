package Petro.Doc;

import Petro.Res.ResPetro;

import Util.EnumWithDesc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Kind of a bloc, shown in the table of the blocs and used to classify the costs. The rotating
 * machines have their own kinds (OLogRotatingMachine.EngineType, with an icon); the other blocs
 * have the kind of their component (process input, tank, team...).
 */
public interface BlocType extends EnumWithDesc {

    /** Resource key of the description. */
    public String getDescKey();

    /** The kind of the blocs whose type name has this resource key. */
    public static BlocType getBlocType(String typeNameKey) {
        // One shared instance per key, created on first request, so two kinds with the same key
        // are the same object. The lock guards the static registry used by every caller.
        synchronized (ComponentKind.KINDS) {
            ComponentKind kind = ComponentKind.KINDS.get(typeNameKey);
            if (kind == null) {
                kind = new ComponentKind(typeNameKey);
                ComponentKind.KINDS.put(typeNameKey, kind);
            }
            return kind;
        }
    }

    /** Kind of a bloc given by its kind of component. */
    public static final class ComponentKind implements BlocType, Comparable<ComponentKind> {

        /**
         * Insertion order: getValues lists the kinds in the order they were first requested.
         */
        private static final Map<String, ComponentKind> KINDS = new LinkedHashMap<>();

        private final String _key;

        private ComponentKind(String key) {
            _key = key;
        }

        @Override
        public String getDescKey() {
            return _key;
        }

        @Override
        public String getDesc() {
            return ResPetro.getString(_key);
        }

        @Override
        public EnumWithDesc[] getValues() {
            synchronized (KINDS) {
                // Snapshot taken under the lock; kinds registered afterwards are not in the
                // returned array.
                return KINDS.values().toArray(new EnumWithDesc[0]);
            }
        }

        @Override
        public String name() {
            return _key;
        }

        @Override
        public int compareTo(ComponentKind o) {
            // Ordered by the translated description, so the order follows the resources. Two kinds
            // with the same description compare as equal.
            return getDesc().compareTo(o.getDesc());
        }

        @Override
        public String toString() {
            return getDesc();
        }
    }
}
