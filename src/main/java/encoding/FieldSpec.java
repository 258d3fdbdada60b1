/*
 * Pairs a field name with a raw map from annotation type to value; the map is stored as given, not
 * copied.
 */
package encoding;

import java.util.Map;

/**
 * A field's name and its properties, keyed by annotation type.
 */
public final class FieldSpec {
    public final String name;
    public final Map properties;

    public FieldSpec(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }
}
