package runtime;

/**
 * Settings that a ConfiguredContext pairs with its Context.
 */
public final class ContextConfig {
}
