package com.google.android.gms.internal.measurement;

import interpreter.Scope;

import java.util.List;

/**
 * A callable value.
 */
public abstract class CallableValue implements Value {
    /** Evaluates the argument nodes in the caller's scope, then runs. */
    public abstract Value call(Scope scope, List args);
}
