package de.valvono.utils;

import java.util.Locale;

/**
 * Writes an IBAN in upper case and in groups of four, e.g. "DE89 3704 0044 0532 0130 00".
 */
public class DSIbanFormatter {

    public String format(String text) {
        if (text == null) {
            return "";
        }
        String compact = text.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < compact.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                builder.append(' ');
            }
            builder.append(compact.charAt(i));
        }
        return builder.toString();
    }
}
