// Stand-in for the Bukkit API's ChatColor (the real API is not served here): a colour prints as its section-sign code.
package org.bukkit;

public enum ChatColor {
    RED('c'),
    GREEN('a'),
    YELLOW('e'),
    GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
