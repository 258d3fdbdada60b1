package com.google.android.gms.internal.measurement;

import interpreter.Scope;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A script value. The defaults are those of a JavaScript object; the other kinds override them.
 */
public interface n {
    n a = new r_2();
    n b_2 = new n() {
        @Override
        public Double a() {
            return 0.0;
        }

        @Override
        public String c() {
            return "null";
        }

        @Override
        public Boolean i() {
            return false;
        }
    };
    n c = new f_2("continue", a);
    n d = new f_2("break", a);
    n e = new f_2("return", a);
    n f = new e_2(true);
    n g = new e_2(false);

    /** ToNumber. */
    default Double a() {
        return new q_2(c()).a();
    }

    /** ToString. */
    default String c() {
        return "[object Object]";
    }

    /** ToBoolean. */
    default Boolean i() {
        return true;
    }

    /** The keys that FOR_IN walks. */
    default Iterator<n> g() {
        return Collections.emptyIterator();
    }

    /** Calls the member named name with the argument nodes. */
    default n f(String name, Scope scope, List args) {
        throw new IllegalArgumentException(String.format("%s is not a function", name));
    }
}
