package inject;

import provider.ValueProvider;

/**
 * A ValueProvider that builds its value.
 */
public interface Factory extends ValueProvider {
}
