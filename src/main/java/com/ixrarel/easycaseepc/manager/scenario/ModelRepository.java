/*
 * Replaces and reads the stored Model entities in the application's ObjectBox store, which it
 * takes from the App of the activity passed in.
 */
package com.ixrarel.easycaseepc.manager.scenario;

import com.ixrarel.commons.android.DebugTag;
import android.app.Activity;

import com.ixrarel.easycaseepc.App;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.v3.Model;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;

public class ModelRepository {
    private static final String tag = DebugTag.buildTag(ModelRepository.class);
    private BoxStore boxStore;

    /**
     * boxStore is set only when an activity is given.
     */
    public ModelRepository(Activity activity) {
        if (activity != null) {
            boxStore = ((App) activity.getApplication()).getBoxStore();
        }
    }

    /**
     * Removing every row before putting the list makes the stored set exactly the given list; an
     * empty list leaves no models.
     */
    public void replaceModels(List<Model> modelList) {
        Box<Model> box = boxStore.boxFor(Model.class);

        box.removeAll();

        box.put(modelList);
    }

    public List<Model> getModels() {
        return boxStore.boxFor(Model.class).getAll();
    }
}
