package com.SoldeBex.Tools;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

public class Tools_Strings {

    public static String confirmSuffix(String name, String suffix) {
        if (suffix == null || name.toLowerCase().endsWith(suffix.toLowerCase()))
            return name;
        return name + suffix;
    }

    // true when c appears twice in a row (an empty field between two delimiters)
    public static boolean containsDoubleChar(String s, char c) {
        return s.indexOf("" + c + c) >= 0;
    }

    public static String getString(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    // value with enough decimals to tell values apart within range; trim: drop trailing zeros
    public static String doubleToString(double value, double range, boolean trim) {
        int decimals = range > 0 ? Math.max(0, Math.min(8, 3 - (int) Math.floor(Math.log10(range)))) : 3;
        String s = getString(value, decimals);
        if (trim && s.indexOf('.') >= 0)
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        return s;
    }

    public static boolean isAlphaNumeric(String s, boolean allowUnderscore, boolean allowSpace) {
        if (s == null || s.isEmpty())
            return false;
        for (char c : s.toCharArray())
            if (!Character.isLetterOrDigit(c) && !(allowUnderscore && c == '_') && !(allowSpace && c == ' '))
                return false;
        return true;
    }

    public static boolean startsWithNumber(String s) {
        return !s.isEmpty() && Character.isDigit(s.charAt(0));
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    // keeps letters, digits and '_'
    public static String removeCrap(String s) {
        return removeCrap(s, false);
    }

    // as above; spacesToUnderscore: white space becomes '_' instead of going
    public static String removeCrap(String s, boolean spacesToUnderscore) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '_')
                b.append(c);
            else if (spacesToUnderscore && Character.isWhitespace(c))
                b.append('_');
        }
        return b.toString();
    }

    // keeps letters, digits, spaces, '.', '-' and '_'
    public static String removeMostSpecialChars(String s) {
        return s.replaceAll("[^\\p{L}\\p{N} ._-]", "");
    }

    public static String removeSpace(String s) {
        return s.replaceAll("\\s", "");
    }

    public static String runTimeMessage(int seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // tokens separated by white space
    public static ArrayList<String> tokenizer(String s) {
        return tokenizer(s, " \t\n\r\f", false);
    }

    public static ArrayList<String> tokenizer(String s, String delimiters, boolean returnDelimiters) {
        ArrayList<String> tokens = new ArrayList<>();
        StringTokenizer t = new StringTokenizer(s, delimiters, returnDelimiters);
        while (t.hasMoreTokens())
            tokens.add(t.nextToken());
        return tokens;
    }

    // fields between commas, empty ones included
    public static ArrayList<String> tokenizer_comma(String s, boolean trim) {
        ArrayList<String> tokens = new ArrayList<>();
        for (String token : s.split(",", -1))
            tokens.add(trim ? token.trim() : token);
        return tokens;
    }

    // fields between spaces; keepEmpty: each single space separates (runs of spaces give empty fields)
    public static ArrayList<String> tokenizer_space(String s, boolean keepEmpty) {
        ArrayList<String> tokens = new ArrayList<>();
        if (keepEmpty) {
            for (String token : s.split(" ", -1))
                tokens.add(token);
        } else {
            for (String token : s.trim().split("\\s+"))
                if (!token.isEmpty())
                    tokens.add(token);
        }
        return tokens;
    }

    // fields between delimiters, empty ones included; a delimiter inside double quotes does not separate, and the quotes go
    public static ArrayList<String> tokenizer_improved(String s, char delimiter) {
        ArrayList<String> tokens = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        for (char c : s.toCharArray()) {
            if (c == '"')
                quoted = !quoted;
            else if (c == delimiter && !quoted) {
                tokens.add(token.toString().trim());
                token.setLength(0);
            } else
                token.append(c);
        }
        tokens.add(token.toString().trim());
        return tokens;
    }
}
