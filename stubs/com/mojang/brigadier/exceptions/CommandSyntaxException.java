// Stand-in for Mojang's Brigadier (com.mojang.brigadier): checked error for bad command input, optionally pointing at a position in it.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String message;
    private final String input;
    private final int cursor;

    /** An error with no position attached; getMessage() is exactly {@code message}. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /**
     * An error at {@code cursor} in {@code input}; getMessage() appends
     * " at position N: <input up to N><--[HERE]".
     */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return message;
        }
        int end = Math.min(cursor, input.length());
        return message + " at position " + cursor + ": " + input.substring(0, end) + "<--[HERE]";
    }

    /** The position in the command line the error refers to, or -1 when none was given. */
    public int getCursor() {
        return cursor;
    }
}
