package app.utils;

/**
 * The owner of the dialog handed to a kind-17 MultiRoleHolder.
 */
public interface DialogOwner {
}
