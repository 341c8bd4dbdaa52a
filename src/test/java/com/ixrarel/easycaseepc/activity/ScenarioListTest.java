/*
 * Checks MainActivity's scenario list against the scenarios ScenarioTestBase fetched. The
 * display-mode preference selects a two-column grid, and the rows show the scenario labels in
 * stored order. The refresh button reports completion with a toast. Tapping a row loads that
 * scenario into ScenarioNavigator and starts ScenarioActivity.
 */
package com.ixrarel.easycaseepc.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The scenario list. */
@RunWith(RobolectricTestRunner.class)
public class ScenarioListTest extends ScenarioTestBase {

    @Test
    public void listsStoredScenariosInOrderInTheGridOfTheSettingRefreshesAndStartsOne() {
        // The preference is committed before MainActivity is built, so the activity can read it
        // while setting up the list's layout manager.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.PREF_DISPLAY_MODE), "DISPLAY_GRID2").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        RecyclerView list = main.findViewById(R.id.scenarios_recycle_view);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns only rows that are bound, so this loop
            // relies on all five labels being laid out in the grid.
            labels.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.scenario_label)).getText().toString());
        }
        assertEquals(Arrays.asList("Receive goods", "Pack items", "Ship items", "Read a tag", "Write a tag"), labels);

        main.findViewById(R.id.refresh).performClick();
        await(() -> "Scenarios refreshed.".equals(ShadowToast.getTextOfLatestToast()));

        // The view is looked up again after the refresh, then row 2 is tapped, which carries the
        // third label, Ship items, and must load sc-ship.
        list = main.findViewById(R.id.scenarios_recycle_view);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ScenarioActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sc-ship", ScenarioNavigator.getScenario().getScenarioId());
    }
}
