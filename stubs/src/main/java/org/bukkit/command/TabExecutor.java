// Stand-in for the Paper API: both executor and completer.
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
