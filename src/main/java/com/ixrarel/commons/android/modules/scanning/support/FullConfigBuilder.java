package com.ixrarel.commons.android.modules.scanning.support;

public class FullConfigBuilder {
    /****************************************************************************************************************
     * Builder holding a configuration entry.
     *
     * <ul>
     * <li>{@link #callback}: the operation the configuration applies to</li>
     * <li>{@link #title}: title for the config</li>
     * <li>{@link #message}: message for the config</li>
     * <li>{@link #footer}: footer for the config</li>
     * </ul>
     *
     * Create it through {@link #FullConfigBuilder()}, then use {@link #withMemoryBank}, {@link #withTitle(String)},
     * {@link #withMessage(String)} and {@link #withFooter(String)} to customize its content.
     *
     * *****************************************************************************************************************/
    public com.ixrarel.commons.android.modules.scanning.MemoryBank callback;
    public String title;
    public String message;
    /**
     * Same fields as ConfigBuilder plus footer, but the two classes are unrelated, so one cannot
     * be passed where the other is expected.
     */
    public String footer;

    public FullConfigBuilder withMemoryBank(com.ixrarel.commons.android.modules.scanning.MemoryBank callback) {
        // Each with method overwrites its field and returns this for chaining. Fields never set
        // stay null.
        this.callback = callback;
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public FullConfigBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public FullConfigBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public FullConfigBuilder withFooter(String footer) {
        this.footer = footer;
        return this;
    }
}
