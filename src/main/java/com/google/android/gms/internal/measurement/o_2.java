package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;

/**
 * A command node: k is the decimal code of a w_2, or the name of a function; l holds the argument
 * nodes.
 */
public final class o_2 implements n {
    public final String k;
    public final ArrayList l;

    public o_2(String name, List arguments) {
        k = name;
        l = new ArrayList<>(arguments);
    }
}
