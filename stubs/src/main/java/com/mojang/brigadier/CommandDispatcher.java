// Stand-in for Brigadier's CommandDispatcher: parses a line against the registered tree (literals first, then
// arguments, backtracking), checks requirements, runs the command, and completes the last word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", true, null, null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        // A same-named command is replaced whole here; Brigadier instead merges the new node's
        // command and children into the existing node.
        root.children.removeIf(n -> n.name.equals(node.name));
        root.children.add(node);
        return node;
    }

    /** Stand-in: whether the line names a runnable command of this tree for this source. */
    public boolean parses(String input, S source) {
        return find(root, new StringReader(input), source, new HashMap<>()) != null;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = find(root, new StringReader(input), source, arguments);
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private Command<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        if (!reader.canRead()) return node.command;
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        // If a matching literal leads nowhere, later children, arguments included, are still
        // tried; Brigadier takes a matching literal alone and does not fall back to arguments.
        for (CommandNode<S> child : ordered(node)) {
            if (!child.requirement.test(source)) continue;
            reader.setCursor(start);
            Map<String, Object> tried = new HashMap<>(arguments);
            try {
                if (child.literal) {
                    // Only unquoted-string characters are read, so a literal holding any other
                    // character never matches here; Brigadier compares the literal text itself and
                    // then needs a space or the end.
                    if (!reader.readUnquotedString().equals(child.name)) continue;
                } else {
                    tried.put(child.name, child.type.parse(reader));
                }
            } catch (CommandSyntaxException e) {
                continue;
            }
            Command<S> found = find(child, reader, source, tried);
            if (found != null) {
                arguments.putAll(tried);
                return found;
            }
        }
        return null;
    }

    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> out = new ArrayList<>();
        node.children.stream().filter(c -> c.literal).forEach(out::add);
        node.children.stream().filter(c -> !c.literal).forEach(out::add);
        return out;
    }

    /** Completions for the last, unfinished word of the line. */
    public Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int lastSpace = input.lastIndexOf(' ');
        List<String> words = lastSpace < 0 ? List.of() : List.of(input.substring(0, lastSpace).split(" "));
        Map<String, Object> arguments = new HashMap<>();
        List<CommandNode<S>> level = List.of(root);
        for (String word : words) {
            List<CommandNode<S>> next = new ArrayList<>();
            for (CommandNode<S> node : level) {
                for (CommandNode<S> child : node.children) {
                    if (!child.requirement.test(source)) continue;
                    if (child.literal ? child.name.equals(word) : parsesWhole(child, word, arguments)) next.add(child);
                }
            }
            level = next;
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, lastSpace + 1);
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        for (CommandNode<S> node : level) {
            for (CommandNode<S> child : node.children) {
                if (!child.requirement.test(source)) continue;
                if (child.literal && child.name.startsWith(builder.getRemaining())) builder.suggest(child.name);
                if (!child.literal && child.suggestions != null) {
                    for (String s : child.suggestions.getSuggestions(context, new SuggestionsBuilder(input, lastSpace + 1)).join().getList()) {
                        builder.suggest(s);
                    }
                }
            }
        }
        return builder.build();
    }

    private boolean parsesWhole(CommandNode<S> node, String word, Map<String, Object> arguments) {
        try {
            StringReader reader = new StringReader(word);
            Object value = node.type.parse(reader);
            if (reader.canRead()) return false;
            arguments.put(node.name, value);
            return true;
        } catch (CommandSyntaxException e) {
            return false;
        }
    }
}
