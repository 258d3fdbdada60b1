/*
 * Used by CategoryHandler.runLoop to bind each item; bind returns the scope the body should run
 * in.
 */
package com.google.android.gms.internal.measurement;

import interpreter.Scope;

/**
 * Binds a loop variable: how 0 as a const and 1 as a let, each in a fresh child scope, 2 as a var
 * in the loop's scope.
 */
public final class LoopVariable {
    private final Scope scope;
    private final String name;
    private final int how;

    public LoopVariable(Scope scope, String name, int how) {
        this.scope = scope;
        this.name = name;
        this.how = how;
    }

    /** Binds the variable to value and gives the scope that the body runs in. */
    public Scope bind(Value value) {
        if (how == 2) {
            // assign writes to whichever scope holds the name, so the last item stays visible
            // after the loop.
            scope.assign(name, value);
            return scope;
        }
        // Any how other than 2 gets a fresh child, so closures made in one pass keep that pass's
        // value; values other than 0 act as let.
        Scope child = scope.createChild();
        child.declare(name, value);
        if (how == 0) {
            // Marking the child makes Scope.assign throw IllegalStateException if the body
            // reassigns the variable.
            child.constants.put(name, Boolean.TRUE);
        }
        return child;
    }
}
