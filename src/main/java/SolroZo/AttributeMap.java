package SolroZo;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered name/value pairs.
 */
class AttributeMap {
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    /** Appends value under its index as name. */
    public void add(String value) {
        put(String.valueOf(names.size()), value);
    }

    /** Sets the value of name, appending a new pair when name is absent. */
    public void put(String name, String value) {
        int i = names.indexOf(name);
        if (i < 0) {
            names.add(name);
            values.add(value);
        } else
            values.set(i, value);
    }

    public int size() {
        return names.size();
    }

    public String nameAt(int i) {
        return names.get(i);
    }

    public String valueAt(int i) {
        return values.get(i);
    }
}
