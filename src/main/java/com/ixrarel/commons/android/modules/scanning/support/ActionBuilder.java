package com.ixrarel.commons.android.modules.scanning.support;

public class ActionBuilder {
    /****************************************************************************************************************
     * Builder holding an action entry.
     *
     * {@link #callback}: the operation this action applies to.
     *
     * *****************************************************************************************************************/
    public com.ixrarel.commons.android.modules.scanning.MemoryBank callback;

    /**
     * Overwrites callback and returns this for chaining. The field stays null until set and is
     * also public.
     */
    public ActionBuilder withMemoryBank(com.ixrarel.commons.android.modules.scanning.MemoryBank callback) {
        this.callback = callback;
        return this;
    }
}
