package com.ixrarel.commons.android.modules.scanning.support;

public class ConfigBuilder {
    /****************************************************************************************************************
     * Builder holding a configuration entry.
     *
     * <ul>
     * <li>{@link #callback}: the operation the configuration applies to</li>
     * <li>{@link #title}: title for the config</li>
     * <li>{@link #message}: message for the config</li>
     * </ul>
     *
     * Create it through {@link #ConfigBuilder()}, then use {@link #withMemoryBank}, {@link #withTitle(String)}
     * and {@link #withMessage(String)} to customize its content.
     *
     * *****************************************************************************************************************/
    public com.ixrarel.commons.android.modules.scanning.MemoryBank callback;
    /**
     * Fields are public, so they can be read or set without the with methods. The builder itself
     * carries the values and has no build method.
     */
    public String title;
    public String message;


    /**
     * @param callback {@link #callback}
     * @return the same object
     */
    public ConfigBuilder withMemoryBank(com.ixrarel.commons.android.modules.scanning.MemoryBank callback) {
        // Each with method overwrites its field and returns this, so calls chain in any order.
        // Fields never set stay null.
        this.callback = callback;
        return this;
    }

    /**
     * @param title {@link #title}
     * @return the same object
     */
    @SuppressWarnings("UnusedReturnValue")
    public ConfigBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * @param message {@link #message}
     * @return the same object
     */
    @SuppressWarnings("UnusedReturnValue")
    public ConfigBuilder withMessage(String message) {
        this.message = message;
        return this;
    }
}
