package com.google.android.gms.internal.measurement;

import interpreter.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * A script function named k. A call binds the parameters in a child of the defining scope and
 * gives the value of a "return", else undefined.
 */
public final class m_2 extends h_2 {
    public final String k;
    private final List<String> parameters;
    private final d_2 body;
    private final Scope scope;

    public m_2(String name, List<String> parameters, d_2 body, Scope scope) {
        k = name;
        this.parameters = parameters;
        this.body = body;
        this.scope = scope;
    }

    @Override
    public n d(Scope caller, List args) {
        List<n> values = new ArrayList<>();
        for (Object arg : args) {
            values.add(caller.evaluate((n) arg));
        }
        Scope local = scope.createChild();
        for (int i = 0; i < parameters.size(); i++) {
            local.declare(parameters.get(i), i < values.size() ? values.get(i) : n.a);
        }
        n outcome = local.evaluateBlock(body);
        return outcome instanceof f_2 && "return".equals(((f_2) outcome).l) ? ((f_2) outcome).m : n.a;
    }
}
