/*
 * Stores the user's web service settings as key/value rows in an ObjectBox store taken from the
 * App instance, one row per EUserExt key. loadUserData turns the rows back into a map and marks
 * whether they are real or a demo fallback. saveUserData replaces all rows at once, and
 * clearAllData empties every entity box in the store, not only the user data. Each method needs a
 * non-null activity to have been given to the constructor, since boxStore stays null otherwise.
 */
package com.ixrarel.easycaseepc.manager;

import com.ixrarel.commons.android.DebugTag;
import android.app.Activity;
import android.util.Log;

import com.ixrarel.easycaseepc.App;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.entities.UserDataV2;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDataManager {

    private static final String TAG = DebugTag.buildTag(UserDataManager.class);
    private BoxStore boxStore;

    public UserDataManager(Activity activity) {
        if (activity != null) {
            Log.d(TAG, "DAOManagerV2: instance: " + activity.getApplication().getClass());
            // The application class must be App; any other application class makes this cast throw
            // ClassCastException.
            this.boxStore = ((App) activity.getApplication()).getBoxStore();
        }
    }

    /**
     * loads user data from db
     */
    public Map<EUserExt, String> loadUserData() {
        List<UserDataV2> userDataList = boxStore.boxFor(UserDataV2.class).getAll(); // load all

        Map<EUserExt, String> result = new HashMap<>();
        for (UserDataV2 userData: userDataList) {
            result.put(userData.getKey(), userData.getValue());
        }

        // no stored data: fall back to the demo user / pwd / url
        if (result.size() == 0) {
            result.put(EUserExt.WS_USER, "demo");
            result.put(EUserExt.WS_PWD, "demo");
            result.put(EUserExt.WS_URL, "https://demo.example");

            result.put(EUserExt.FAKE_USER, "true");
        }
        else {
            // Any stored row, even a single one, makes the data count as a real user.
            result.put(EUserExt.FAKE_USER, "false");
        }
        return result;
    }

    public void saveUserData(Map<EUserExt, String> values) {
        List<UserDataV2> userDataV2List = new ArrayList<>();

        for (Map.Entry<EUserExt, String> entry : values.entrySet()) {
            // Entries with a null key or a null value are dropped rather than stored.
            if (entry.getKey() != null && entry.getValue() != null) {

                UserDataV2 userData = new UserDataV2();
                // The row id comes from the key's code, so each key always maps to the same row.
                userData.setId(entry.getKey().getCode());
                userData.setKey(entry.getKey());
                userData.setValue(entry.getValue());

                userDataV2List.add(userData);
            }
        }

        Box<UserDataV2> udb = this.boxStore.boxFor(UserDataV2.class);
        // Removing all rows before the put makes the save a full replacement: keys missing from
        // values are deleted, not kept.
        udb.removeAll();
        udb.put(userDataV2List);
    }

    public void clearAllData() {
        Collection<Class<?>> dbClasses = boxStore.getAllEntityClasses();
        for (Class<?> entityClass: dbClasses) {
            // This wipes every entity type registered in the store, not just UserDataV2.
            boxStore.boxFor(entityClass).removeAll();
        }
    }
}
