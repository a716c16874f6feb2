// Stand-in for Brigadier's CommandDispatcher: registers command trees, runs a command line and
// offers completions. Words are separated by single spaces; the first child that accepts a word wins.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public LiteralCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = walk(input, source, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException(() -> "Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** The completions for the last, partly typed word of input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> parent = start == 0 ? root : walk(input.substring(0, start - 1), source, arguments);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        if (parent == null) return builder.buildFuture();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(literal.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                // Only what the provider adds to this shared builder is returned, and its future
                // is never awaited; Brigadier gives each child its own builder and merges all
                // their futures.
                argument.getCustomSuggestions().getSuggestions(new CommandContext<>(source, input, arguments), builder);
            }
        }
        return builder.buildFuture();
    }

    private CommandNode<S> walk(String input, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException(() -> "Expected whitespace to end one argument");
                reader.skip();
            }
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                int cursor = reader.getCursor();
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (reader.readUnquotedString().equals(literal.getLiteral())) {
                        next = child;
                        break;
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    // A parse error thrown here ends the whole walk at once, whereas Brigadier
                    // records such errors and goes on trying the node's other children.
                    Object value = argument.getType().parse(reader);
                    if (reader.getCursor() > cursor) {
                        arguments.put(argument.getName(), value);
                        next = child;
                        break;
                    }
                }
                reader.setCursor(cursor);
            }
            if (next == null) {
                throw new CommandSyntaxException(() -> "Incorrect argument for command at position " + reader.getCursor() + ": " + input);
            }
            node = next;
        }
        return node;
    }
}
