/*
 * Lists the available scenarios and offers a toolbar refresh that fetches all data again through
 * DataSyncManager. onCreateView picks a linear or grid layout from the saved display mode, loads
 * the scenarios, sorts them by order and then by localized label, and hands them to
 * ScenarioAdapter. After a successful refresh the fragment asks MainActivity to navigate to the
 * scenario screen, so the list is built again from the new data.
 */
package com.ixrarel.easycaseepc.fragment;

import com.ixrarel.commons.android.DebugTag;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.ComparatorCompat;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.adapter.ScenarioAdapter;
import com.ixrarel.easycaseepc.d.Outcome;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;
import com.ixrarel.easycaseepc.pojo.ScenarioDisplayMode;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.PreferencesUtil;

import org.apache.commons.lang3.LocaleUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * case list
 */
public class ScenariosFragment extends androidx.fragment.app.Fragment {

    private static final String tag = DebugTag.buildTag(ScenariosFragment.class);


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_scenarios, container, false);
        // The refresh button belongs to the activity's toolbar. It is made visible here and bound
        // to this fragment, and the multisend screen hides it again.
        final View btnRefresh = getActivity().findViewById(R.id.toolbar).findViewById(R.id.refresh);
        btnRefresh.setVisibility(View.VISIBLE);
        btnRefresh.setOnClickListener(this::onRefreshClick);
        final DataSyncManager dataSyncManager = new DataSyncManager(getActivity());

        final RecyclerView recyclerView = root.findViewById(R.id.scenarios_recycle_view);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        final ScenarioDisplayMode displayMode = PreferencesUtil.getDisplayMode(getActivity());
        if (displayMode == ScenarioDisplayMode.DISPLAY_FULL){
            recyclerView.setLayoutManager(linearLayoutManager);
        }else{
            // DISPLAY_FULL shows one scenario per row, DISPLAY_GRID2 gives two columns, and any
            // other mode gives three.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), (displayMode==ScenarioDisplayMode.DISPLAY_GRID2)?2:3));
        }
        recyclerView.setHasFixedSize(true);

        final List<Scenario> scenarios = dataSyncManager.getScenarios();
        // The saved language string becomes a Locale, which is used only to pick the label text
        // used for sorting.
        final Locale locale = LocaleUtils.toLocale(PreferencesUtil.getLanguage(getActivity()));
        Log.d(tag, "onCreateView: scenarii: " + ((scenarios != null)?scenarios.size():null));
        // The list is sorted in place by order, with ties broken by localized label. For example
        // (2,"B"), (1,"C"), (1,"A") become (1,"A"), (1,"C"), (2,"B").
        Collections.sort(scenarios, ComparatorCompat
            .comparing(Scenario::getOrder)
            .thenComparing((com.annimon.stream.function.Function<Scenario, String>) scenario -> formatName(locale, scenario)));

        recyclerView.setAdapter(new ScenarioAdapter(getActivity(), scenarios));


        return root;
    }

    /**
     * on refresh cases
     */
    private void onRefreshClick(final View v) {
        // Each click creates its own manager; the result is handed to onRefreshResult.
        final DataSyncManager dataSyncManager = new DataSyncManager(getActivity());
        dataSyncManager.fetchAllData((result, args) -> onRefreshResult(result, args), true, true);
    }

    /**
     * ui result update
     */
    private void onRefreshResult(final Outcome result, final Object[] args) {
        // Only SUCCESS shows the message and navigates again; any other outcome leaves the current
        // list as it is.
        if (result == Outcome.SUCCESS) {
            MessageUtils.show(getActivity(), getString(R.string.cases_refreshed));
            ((MainActivity) getActivity()).navigateTo(AppConstants.Screen.SCENARIO);
        }
    }

    /**
     * Resolves the label for the given locale through AppUtils.localizedValue; it serves only as
     * the secondary sort key.
     */
    private static String formatName(final Locale locale, final Scenario scenario) {
        return AppUtils.localizedValue(locale,scenario.getLabel());
    }
}
