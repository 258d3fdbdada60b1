/*
 * checkNotNullParam throws NullPointerException naming the parameter, as in "...is null: context",
 * when value is null.
 */
package params;

public final class ParamChecks {
    private ParamChecks() {
    }

    public static void checkNotNullParam(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
