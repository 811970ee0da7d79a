// Stand-in for the Bukkit API's PluginCommand: a plug-in's command, with the tab completer it sets.
package org.bukkit.command;

public class PluginCommand extends Command {
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage) {
        super(name, usage);
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }
}
