package com.google.android.gms.internal.measurement;

import static com.google.android.gms.internal.measurement.w_2.*;

import interpreter.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The handler of one category of commands, as MultiRoleHolder.evaluate branches on b; category 6
 * handles no command and calls functions by name.
 */
public final class s_2 extends t_2 {
    private static final w_2[][] CATEGORIES = {
            {BITWISE_AND, BITWISE_LEFT_SHIFT, BITWISE_NOT, BITWISE_OR, BITWISE_RIGHT_SHIFT,
                    BITWISE_UNSIGNED_RIGHT_SHIFT, BITWISE_XOR},
            {EQUALS, GREATER_THAN, GREATER_THAN_EQUALS, IDENTITY_EQUALS, IDENTITY_NOT_EQUALS, LESS_THAN,
                    LESS_THAN_EQUALS, NOT_EQUALS},
            {APPLY, BLOCK, BREAK, CASE, CONTINUE, DEFAULT, DEFINE_FUNCTION, FN, IF, QUOTE, RETURN, SWITCH,
                    TERNARY},
            {AND, NOT, OR},
            {FOR_IN, FOR_IN_CONST, FOR_IN_LET, FOR_LET, FOR_OF, FOR_OF_CONST, FOR_OF_LET, WHILE},
            {ADD, DIVIDE, MODULUS, MULTIPLY, NEGATE, POST_DECREMENT, POST_INCREMENT, PRE_DECREMENT,
                    PRE_INCREMENT, SUBTRACT},
            {},
            {ASSIGN, CONST, CREATE_ARRAY, CREATE_OBJECT, EXPRESSION_LIST, GET, GET_INDEX, GET_PROPERTY, NULL,
                    SET_PROPERTY, TYPEOF, UNDEFINED, VAR},
    };
    public final int b;

    public s_2(int category) {
        b = category;
        a.addAll(Arrays.asList(CATEGORIES[category]));
    }

    /**
     * Makes a function from DEFINE_FUNCTION or FN arguments: the name, a list of parameter names,
     * then the body's statements.
     */
    public static m_2 b(Scope scope, List args) {
        n name = args.isEmpty() ? n.a : scope.evaluate((n) args.get(0));
        n parameters = args.size() > 1 ? scope.evaluate((n) args.get(1)) : new d_2();
        if (!(parameters instanceof d_2)) {
            throw new IllegalArgumentException("FN requires an ArrayList of parameter names");
        }
        List<String> names = new ArrayList<>();
        for (n parameter : (d_2) parameters) {
            names.add(parameter.c());
        }
        d_2 body = new d_2(args.size() > 2 ? args.subList(2, args.size()) : List.of());
        return new m_2(name instanceof q_2 ? name.c() : null, names, body, scope);
    }

    /** Runs the body once per item, bound by binder; "break" ends the loop, "return" leaves it. */
    public static n c(v_2 binder, Iterator iterator, n body) {
        while (iterator.hasNext()) {
            n outcome = binder.a((n) iterator.next()).evaluateBlock((d_2) body);
            if (outcome instanceof f_2) {
                f_2 control = (f_2) outcome;
                if ("break".equals(control.l)) {
                    break;
                }
                if ("return".equals(control.l)) {
                    return control;
                }
            }
        }
        return n.a;
    }

    /** JavaScript's loose ==. */
    public static boolean d(n x, n y) {
        if (x.getClass() == y.getClass()) {
            return u4_2.W(x, y);
        }
        if (nullish(x) || nullish(y)) {
            return nullish(x) && nullish(y);
        }
        if (x instanceof e_2 || y instanceof e_2) {
            return d(x instanceof e_2 ? new g_2(x.a()) : x, y instanceof e_2 ? new g_2(y.a()) : y);
        }
        if (x instanceof g_2 || y instanceof g_2) {
            return x.a().doubleValue() == y.a();
        }
        // a string against an object compares with the object's text; two objects only by identity
        return (x instanceof q_2 || y instanceof q_2) && x.c().equals(y.c());
    }

    /** JavaScript's x < y. */
    public static boolean e(n x, n y) {
        n left = primitive(x);
        n right = primitive(y);
        if (left instanceof q_2 && right instanceof q_2) {
            return left.c().compareTo(right.c()) < 0;
        }
        return left.a() < right.a();
    }

    /** JavaScript's x <= y. */
    public static boolean f(n x, n y) {
        n left = primitive(x);
        n right = primitive(y);
        if (left instanceof q_2 && right instanceof q_2) {
            return left.c().compareTo(right.c()) <= 0;
        }
        return left.a() <= right.a();
    }

    private static boolean nullish(n value) {
        return value instanceof r_2 || value == n.b_2;
    }

    private static n primitive(n value) {
        return nullish(value) || value instanceof e_2 || value instanceof g_2 || value instanceof q_2
                ? value : new q_2(value.c());
    }
}
