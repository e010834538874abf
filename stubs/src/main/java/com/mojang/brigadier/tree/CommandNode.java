// Stand-in for Brigadier's CommandNode: a literal or an argument, with its requirement, command and children.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class CommandNode<S> {
    public final String name;
    public final boolean literal;
    public final ArgumentType<?> type;
    public final SuggestionProvider<S> suggestions;
    public final Predicate<S> requirement;
    public final Command<S> command;
    /**
     * A list here, so same-named children can coexist; Brigadier keys children by name.
     */
    public final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, boolean literal, ArgumentType<?> type, SuggestionProvider<S> suggestions, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.literal = literal;
        this.type = type;
        this.suggestions = suggestions;
        this.requirement = requirement;
        this.command = command;
    }
}
