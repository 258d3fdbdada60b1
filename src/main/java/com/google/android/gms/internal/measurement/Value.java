/*
 * Common contract of all script values; the defaults model a plain object, and shared singletons
 * give undefined, null, the booleans and the three control signals.
 */
package com.google.android.gms.internal.measurement;

import interpreter.Scope;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A script value. The defaults are those of a JavaScript object; the other kinds override them.
 */
public interface Value {
    Value UNDEFINED = new UndefinedValue();
    /**
     * NULL is an anonymous class, so it is recognised by identity with Value.NULL, not by type.
     */
    Value NULL = new Value() {
        @Override
        public Double asNumber() {
            return 0.0;
        }

        @Override
        public String asString() {
            return "null";
        }

        @Override
        public Boolean asBoolean() {
            return false;
        }
    };
    /**
     * UNDEFINED is declared above, so these shared control values carry it as their value.
     */
    Value CONTINUE = new ControlValue("continue", UNDEFINED);
    Value BREAK = new ControlValue("break", UNDEFINED);
    Value RETURN = new ControlValue("return", UNDEFINED);
    Value TRUE = new BooleanValue(true);
    Value FALSE = new BooleanValue(false);

    /** ToNumber. */
    default Double asNumber() {
        // This goes through the text, so a plain object gives NaN and an ArrayValue [7] gives 7.
        return new StringValue(asString()).asNumber();
    }

    /** ToString. */
    default String asString() {
        return "[object Object]";
    }

    /** ToBoolean. */
    default Boolean asBoolean() {
        return true;
    }

    /** The keys that FOR_IN walks. */
    default Iterator<Value> keys() {
        // Empty by default, so FOR_IN over numbers, strings or booleans runs zero times.
        return Collections.emptyIterator();
    }

    /** Calls the member named name with the argument nodes. */
    default Value callMember(String name, Scope scope, List args) {
        // Every value without its own callMember throws IllegalArgumentException here.
        throw new IllegalArgumentException(String.format("%s is not a function", name));
    }
}
