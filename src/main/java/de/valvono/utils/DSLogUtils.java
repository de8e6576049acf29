/*
 * Hands out SLF4J loggers named after the given class.
 */
package de.valvono.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSLogUtils {

    public static Logger getLogger(Class<?> clazz) {
        return LoggerFactory.getLogger(clazz);
    }
}
