/*
 * Lexical variable environment: each scope keeps its own map and a parent link, lookups walk
 * outward to the root, and every child shares the root's interpreter. Statements and blocks run by
 * handing each node to that interpreter, so commands see the scope they were evaluated in.
 * constants marks names per scope; declare ignores it, while assign honours it.
 */
package interpreter;

import app.utils.MultiRoleHolder;

import com.google.android.gms.internal.measurement.ArrayValue;
import com.google.android.gms.internal.measurement.ControlValue;
import com.google.android.gms.internal.measurement.Value;

import java.util.HashMap;
import java.util.Map;

/**
 * Variables of a script, looked up through parent scopes; command nodes go to the kind-21
 * MultiRoleHolder that the root scope was built on.
 */
public final class Scope {
    /** Names declared by CONST in this scope; assign refuses them. */
    public final Map<String, Boolean> constants = new HashMap<>();
    private final Map<String, Value> values = new HashMap<>();
    private final MultiRoleHolder interpreter;
    private final Scope parent;

    public Scope(MultiRoleHolder interpreter) {
        this(interpreter, null);
    }

    private Scope(MultiRoleHolder interpreter, Scope parent) {
        this.interpreter = interpreter;
        this.parent = parent;
    }

    public Scope createChild() {
        // The child starts empty, so its declarations shadow the parent's without changing them.
        return new Scope(interpreter, this);
    }

    /** Runs a command node; any other value comes back as it is. */
    public Value evaluate(Value node) {
        return interpreter.evaluate(this, node);
    }

    /** Runs the statements in order; a control value ends the block and is returned. */
    public Value evaluateBlock(ArrayValue block) {
        // An empty block gives UNDEFINED; otherwise the result is the last statement's value.
        Value result = Value.UNDEFINED;
        for (Value statement : block) {
            result = evaluate(statement);
            if (result instanceof ControlValue) {
                // Stopping here lets break, continue and return reach the loop or function that
                // owns them.
                break;
            }
        }
        return result;
    }

    public boolean has(String name) {
        // This is true even when the stored value is UNDEFINED, which get cannot tell apart from a
        // missing name.
        return holder(name) != null;
    }

    public Value get(String name) {
        Scope scope = holder(name);
        return scope == null ? Value.UNDEFINED : scope.values.get(name);
    }

    public void declare(String name, Value value) {
        // Always writes to this scope, overwriting any earlier value and ignoring constants.
        values.put(name, value);
    }

    /** Sets the name in the scope that holds it, else in this one. */
    public void assign(String name, Value value) {
        Scope scope = holder(name);
        if (scope == null) {
            // An unknown name is created in this scope, not in the root.
            scope = this;
        } else if (scope.constants.containsKey(name)) {
            // Only the holding scope's constants are checked, so a const in a child blocks
            // assignment before a same-named outer variable is reached.
            throw new IllegalStateException(String.format("Attempting to assign const variable %s", name));
        }
        scope.values.put(name, value);
    }

    private Scope holder(String name) {
        // The nearest scope is searched first, so an inner declaration shadows outer ones.
        for (Scope scope = this; scope != null; scope = scope.parent) {
            if (scope.values.containsKey(name)) {
                return scope;
            }
        }
        return null;
    }
}
