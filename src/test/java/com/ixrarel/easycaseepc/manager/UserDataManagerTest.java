/*
 * Checks that saveUserData replaces the stored user as a whole and that loadUserData reads it
 * back.
 */
package com.ixrarel.easycaseepc.manager;

import com.ixrarel.easycaseepc.constants.EUserExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UserDataManagerTest extends ServiceTestBase {

    /** A save replaces the stored user: keys missing from the new map are gone. */
    @Test
    public void saveReplacesTheStoredUser() {
        UserDataManager manager = new UserDataManager(activity);
        Map<EUserExt, String> other = user("auditor", "auditor-pass", stub.getPort(), "AUDIT-TABLET");
        // Dropping DEVICE_LABEL shows whether the key saved by setup survives the save; it must
        // not.
        other.remove(EUserExt.DEVICE_LABEL);
        manager.saveUserData(other);

        Map<EUserExt, String> loaded = manager.loadUserData();
        assertEquals("auditor", loaded.get(EUserExt.WS_USER));
        assertFalse(loaded.containsKey(EUserExt.DEVICE_LABEL));
        // The saved map has no FAKE_USER key, yet it loads as "false".
        assertEquals("false", loaded.get(EUserExt.FAKE_USER));
    }
}
