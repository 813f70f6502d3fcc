// Stand-in for Bukkit's ChatColor: colour codes, '&' translation and stripping.
package org.bukkit;

public enum ChatColor {
    /**
     * Only six colours exist here. Bukkit's ChatColor has the rest too, plus formats such as BOLD.
     */
    BLACK('0'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), BLUE('9'), AQUA('b');

    private static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }

    public static String translateAlternateColorCodes(char alt, String text) {
        char[] b = text.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == alt && CODES.indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)" + COLOR_CHAR + "[0-9A-FK-OR]", "");
    }
}
