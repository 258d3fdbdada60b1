/*
 * Immutable pair of a Context and its ContextConfig, both stored as given in final fields.
 */
package runtime;

import android.content.Context;

public final class ConfiguredContext {
    public final Context context;
    public final ContextConfig config;

    public ConfiguredContext(Context context, ContextConfig config) {
        this.context = context;
        this.config = config;
    }
}
