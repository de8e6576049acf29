package de.valvono.ui.state;

/**
 * A switchable yes/no value, e.g. a stored setting a switch is bound to.
 */
public interface BiState {

    boolean get();

    void set(boolean value);
}
