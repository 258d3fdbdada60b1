package com.google.android.gms.internal.measurement;

import interpreter.Scope;

import java.util.List;

/**
 * A callable value.
 */
public abstract class h_2 implements n {
    /** Evaluates the argument nodes in the caller's scope, then runs. */
    public abstract n d(Scope scope, List args);
}
