/*
 * Syntax tree node; the constructor copies the arguments, so later changes to the given list do
 * not reach the node, though args itself stays mutable.
 */
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;

/**
 * A command node: name is the decimal code of a Command, or the name of a function; args holds the
 * argument nodes.
 */
public final class CommandNode implements Value {
    public final String name;
    public final ArrayList args;

    public CommandNode(String name, List arguments) {
        this.name = name;
        args = new ArrayList<>(arguments);
    }
}
