package com.tallenor.module;

/**
 * Thrown by a module's {@code enable()} when its required dependency is not
 * present. The {@link ModuleManager} treats this as a soft outcome: the module
 * is left turned off and a clear message is logged, instead of the plugin
 * failing to start.
 */
public final class ModuleDependencyException extends Exception {

    /**
     * Exceptions are Serializable, so a fixed id keeps the serial form stable when this class is
     * recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a dependency exception with human-readable explanation.
     *
     * @param message dependency failure detail
     */
    public ModuleDependencyException(String message) {
        super(message);
    }
}
