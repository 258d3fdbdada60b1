/*
 * Command tables and shared helpers for the interpreter's handlers. Each instance takes one row of
 * CATEGORIES as its command list. The static helpers build function values, drive loop bodies
 * through LoopVariable and Scope, and implement JavaScript's loose equality and relational
 * comparison over Value kinds, converting through asNumber and asString. Control values from loop
 * bodies are read by label, so only "break" and "return" change the flow of a loop.
 */
package com.google.android.gms.internal.measurement;

import static com.google.android.gms.internal.measurement.Command.*;

import interpreter.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The handler of one category of commands, as MultiRoleHolder.evaluate branches on category;
 * category 6 handles no command and calls functions by name.
 */
public final class CategoryHandler extends CommandHandler {
    /**
     * The row index is the category number; row 6 is empty, so that handler claims no commands.
     */
    private static final Command[][] CATEGORIES = {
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
    public final int category;

    public CategoryHandler(int category) {
        this.category = category;
        // A category outside 0 to 7 throws ArrayIndexOutOfBoundsException; the row's elements are
        // copied into commands, leaving CATEGORIES unchanged.
        commands.addAll(Arrays.asList(CATEGORIES[category]));
    }

    /**
     * Makes a function from DEFINE_FUNCTION or FN arguments: the name, a list of parameter names,
     * then the body's statements.
     */
    public static FunctionValue defineFunction(Scope scope, List args) {
        // Only the name and parameters are evaluated now; a missing name becomes undefined and so
        // yields an anonymous function.
        Value name = args.isEmpty() ? Value.UNDEFINED : scope.evaluate((Value) args.get(0));
        Value parameters = args.size() > 1 ? scope.evaluate((Value) args.get(1)) : new ArrayValue();
        if (!(parameters instanceof ArrayValue)) {
            throw new IllegalArgumentException("FN requires an ArrayList of parameter names");
        }
        List<String> names = new ArrayList<>();
        for (Value parameter : (ArrayValue) parameters) {
            // Each parameter is turned into its text, so a number parameter 1 becomes the name
            // "1".
            names.add(parameter.asString());
        }
        // The remaining argument nodes stay unevaluated and become the body; for example, ["f",
        // ["a"], s1, s2] gives the body [s1, s2].
        ArrayValue body = new ArrayValue(args.size() > 2 ? args.subList(2, args.size()) : List.of());
        // A non-string name, such as undefined, leaves the function nameless; the defining scope
        // is captured for later calls.
        return new FunctionValue(name instanceof StringValue ? name.asString() : null, names, body, scope);
    }

    /** Runs the body once per item, bound by binder; "break" ends the loop, "return" leaves it. */
    public static Value runLoop(LoopVariable binder, Iterator iterator, Value body) {
        while (iterator.hasNext()) {
            // Each item is bound afresh before the body runs; a body that is not an ArrayValue
            // throws ClassCastException.
            Value outcome = binder.bind((Value) iterator.next()).evaluateBlock((ArrayValue) body);
            if (outcome instanceof ControlValue) {
                ControlValue control = (ControlValue) outcome;
                // "continue" needs no case: it already ended the block, and the loop goes on to
                // the next item.
                if ("break".equals(control.label)) {
                    break;
                }
                if ("return".equals(control.label)) {
                    // The return control itself is passed up, so the enclosing function can unwrap
                    // its value.
                    return control;
                }
            }
        }
        // A loop that finishes or breaks gives undefined.
        return Value.UNDEFINED;
    }

    /** JavaScript's loose ==. */
    public static boolean looseEquals(Value x, Value y) {
        if (x.getClass() == y.getClass()) {
            // Values of the same class fall through to ===, so NaN never equals NaN.
            return ScriptUtils.strictEquals(x, y);
        }
        if (nullish(x) || nullish(y)) {
            // null and undefined equal each other and nothing else, so null == 0 is false.
            return nullish(x) && nullish(y);
        }
        if (x instanceof BooleanValue || y instanceof BooleanValue) {
            // Booleans become numbers and the comparison restarts: true == "1" turns into 1 ==
            // "1", which is true.
            return looseEquals(x instanceof BooleanValue ? new NumberValue(x.asNumber()) : x, y instanceof BooleanValue ? new NumberValue(y.asNumber()) : y);
        }
        if (x instanceof NumberValue || y instanceof NumberValue) {
            // The other side goes through asNumber: "5" == 5 holds, and an array [5] equals 5
            // through its text "5".
            return x.asNumber().doubleValue() == y.asNumber();
        }
        // a string against an object compares with the object's text; two objects only by identity
        return (x instanceof StringValue || y instanceof StringValue) && x.asString().equals(y.asString());
    }

    /** JavaScript's x < y. */
    public static boolean lessThan(Value x, Value y) {
        // Non-primitives become their text first, so [2] < 10 compares 2 with 10.
        Value left = primitive(x);
        Value right = primitive(y);
        if (left instanceof StringValue && right instanceof StringValue) {
            // Two strings compare by char codes, so "10" < "9" is true.
            return left.asString().compareTo(right.asString()) < 0;
        }
        // Mixed kinds compare as numbers; undefined becomes NaN, so any comparison with it is
        // false.
        return left.asNumber() < right.asNumber();
    }

    /** JavaScript's x <= y. */
    public static boolean lessThanOrEqual(Value x, Value y) {
        Value left = primitive(x);
        Value right = primitive(y);
        if (left instanceof StringValue && right instanceof StringValue) {
            return left.asString().compareTo(right.asString()) <= 0;
        }
        // NaN makes this false too, while null counts as 0, so null <= 0 is true.
        return left.asNumber() <= right.asNumber();
    }

    private static boolean nullish(Value value) {
        // Value.NULL is matched by identity, since it has no class of its own to test.
        return value instanceof UndefinedValue || value == Value.NULL;
    }

    private static Value primitive(Value value) {
        // Objects, arrays and other values turn into a StringValue of their asString; for example,
        // [1,2] becomes "1,2".
        return nullish(value) || value instanceof BooleanValue || value instanceof NumberValue || value instanceof StringValue
                ? value : new StringValue(value.asString());
    }
}
