/*
 * Part of the phone stand-in (see Phone.java): splits a command line into words; "double quotes" keep spaces.
 */
package com.torvalin.stubs.phone;

import java.util.ArrayList;
import java.util.List;

final class Words {
    private Words() {
    }

    /** The words of a line; a quoted word keeps its quotes so that "text" can be told from an id. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            while (i < line.length() && line.charAt(i) == ' ') i++;
            if (i >= line.length()) break;
            int start = i;
            boolean quoted = false;
            while (i < line.length() && (quoted || line.charAt(i) != ' ')) {
                if (line.charAt(i) == '"') quoted = !quoted;
                i++;
            }
            words.add(line.substring(start, i));
        }
        return words;
    }

    /** The line from its n-th word on, unquoted when it is one quoted word. */
    static String rest(String line, int n) {
        int i = 0;
        for (int w = 0; w < n; w++) {
            while (i < line.length() && line.charAt(i) == ' ') i++;
            boolean quoted = false;
            while (i < line.length() && (quoted || line.charAt(i) != ' ')) {
                if (line.charAt(i) == '"') quoted = !quoted;
                i++;
            }
        }
        String rest = line.substring(i).trim();
        return unquote(rest);
    }

    static String unquote(String word) {
        if (word.length() >= 2 && word.startsWith("\"") && word.endsWith("\"")) {
            return word.substring(1, word.length() - 1);
        }
        return word;
    }
}
