package annotations;

/**
 * The value stored under {@link Tag} in a field's properties.
 */
public final class TagValue {
}
