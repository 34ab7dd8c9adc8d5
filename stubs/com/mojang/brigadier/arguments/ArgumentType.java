// Replacement for the command library's ArgumentType (not served by any registry here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses one space-free word of the input. */
    T parse(String word) throws CommandSyntaxException;
}
