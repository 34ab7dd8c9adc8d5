// Replacement for the command library's CommandDispatcher (not served by any registry here).
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    /** Adds a literal tree under the root; literals of the same name are merged. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses {@code input} (words separated by single spaces, no leading slash) and runs its command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        // Input is split on single spaces only, so quoted strings don't parse as in Brigadier's
        // reader, and a double or trailing space gives an empty word that fails.
        CommandNode<S> node = walk(input.split(" ", -1), source, arguments, false);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Suggestions for the last word of {@code input}. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Takes the raw string, not Brigadier's parse results; literals match the last word
        // case-sensitively here, where Brigadier compares in lower case, and results stay in tree
        // order, unsorted.
        String[] words = input.split(" ", -1);
        String last = words[words.length - 1];
        Map<String, Object> arguments = new HashMap<>();
        List<String> result = new ArrayList<>();
        try {
            CommandNode<S> node = walk(words, source, arguments, true);
            CommandContext<S> context = new CommandContext<>(source, input, arguments);
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.isLiteral()) {
                    if (child.getName().startsWith(last)) result.add(child.getName());
                } else if (child.getSuggestions() != null) {
                    result.addAll(child.getSuggestions().getSuggestions(context, new SuggestionsBuilder(last)).join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            // Nothing to suggest after a word that does not parse.
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }

    private CommandNode<S> walk(String[] words, S source, Map<String, Object> arguments, boolean skipLast)
            throws CommandSyntaxException {
        CommandNode<S> node = root;
        int end = skipLast ? words.length - 1 : words.length;
        for (int i = 0; i < end; i++) {
            String word = words[i];
            if (word.isEmpty()) throw new CommandSyntaxException("Expected a word at position " + i);
            CommandNode<S> next = node.getChild(word);
            if (next != null && (!next.isLiteral() || !next.canUse(source))) next = null;
            CommandSyntaxException error = null;
            if (next == null) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (child.isLiteral() || !child.canUse(source)) continue;
                    try {
                        arguments.put(child.getName(), child.getType().parse(word));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (error == null) error = e;
                    }
                }
            }
            if (next == null) {
                if (error != null) throw error;
                throw new CommandSyntaxException((node == root ? "Unknown command: " : "Incorrect argument for command: ") + word);
            }
            node = next;
        }
        return node;
    }
}
