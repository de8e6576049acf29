package de.valvono.datasync;

/**
 * An item changed on both sides since the last sync.
 */
public class DSConflictItem {
}
