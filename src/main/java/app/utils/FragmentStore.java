package app.utils;

/**
 * The fragment manager handed to a kind-1 MultiRoleHolder.
 */
public interface FragmentStore {
}
