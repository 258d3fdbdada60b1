package annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Key under which a field's TagValue is kept.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Tag {
}
