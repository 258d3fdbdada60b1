/*
 * Base for command handlers: subclasses fill the public commands list, and rejectCommand always
 * throws IllegalArgumentException naming the command.
 */
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;

/**
 * A command handler; commands lists the commands it handles.
 */
public abstract class CommandHandler {
    public final ArrayList<Command> commands = new ArrayList<>();

    /** Refuses a command that this handler does not handle. */
    public final void rejectCommand(String name) {
        throw new IllegalArgumentException(String.format("Command not supported: %s", name));
    }
}
