package com.ixrarel.commons.android.modules.scanning.support;

import java.util.Set;

/*******************************************************************************************************************************
 * Functional interface used to have a set of {@link ScannedTag} as a result.
 *
 * @see ScannedTag
 *
 * ******************************************************************************************************************************/
public interface TagSetListener {
    /**
     * ScannedTag equality is by label, so the set holds at most one entry per label.
     */
    void result(Set<ScannedTag> scannedTags);
}
