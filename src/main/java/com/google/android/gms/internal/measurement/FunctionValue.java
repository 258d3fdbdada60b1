/*
 * Closure over its defining scope: a call evaluates the arguments in the caller's scope, binds
 * them in a new child of the defining scope, and runs the body through Scope.evaluateBlock.
 */
package com.google.android.gms.internal.measurement;

import interpreter.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * A script function. A call binds the parameters in a child of the defining scope and
 * gives the value of a "return", else undefined.
 */
public final class FunctionValue extends CallableValue {
    public final String name;
    private final List<String> parameters;
    private final ArrayValue body;
    private final Scope scope;

    public FunctionValue(String name, List<String> parameters, ArrayValue body, Scope scope) {
        this.name = name;
        this.parameters = parameters;
        this.body = body;
        this.scope = scope;
    }

    @Override
    public Value call(Scope caller, List args) {
        List<Value> values = new ArrayList<>();
        for (Object arg : args) {
            // Every argument is evaluated left to right before binding, extra ones included.
            values.add(caller.evaluate((Value) arg));
        }
        // A fresh child per call keeps recursive calls from sharing locals.
        Scope local = scope.createChild();
        for (int i = 0; i < parameters.size(); i++) {
            // Missing arguments become UNDEFINED: parameters [a, b] with the single argument 1
            // give a = 1 and b = undefined.
            local.declare(parameters.get(i), i < values.size() ? values.get(i) : Value.UNDEFINED);
        }
        Value outcome = local.evaluateBlock(body);
        // A break, a continue or falling off the end gives undefined.
        return outcome instanceof ControlValue && "return".equals(((ControlValue) outcome).label) ? ((ControlValue) outcome).value : Value.UNDEFINED;
    }
}
