/*
 * Single-method supplier interface; Factory extends it for providers that build values.
 */
package provider;

public interface ValueProvider {
    Object get();
}
