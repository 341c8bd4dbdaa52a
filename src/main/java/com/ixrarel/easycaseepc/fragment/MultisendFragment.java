/*
 * Shows the scenario data that DataSyncManager has stored locally, and lets the toolbar's validate
 * button push all of it at once. onCreateView loads the list once and gives that same list to
 * PersistedEventAdapter and to the click handler. After a successful push the list is cleared in
 * place and the adapter is notified, and its data observer then hides validate and shows the
 * empty-state text. Swipe handling in the adapter is attached in onResume and detached in onPause,
 * so both need the adapter that onCreateView creates.
 */
package com.ixrarel.easycaseepc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.adapter.PersistedEventAdapter;
import com.ixrarel.easycaseepc.d.Outcome;
import com.ixrarel.easycaseepc.entities.v3.ScenarioData;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;

import java.util.List;

/**
 * multisend fragment
 */
public class MultisendFragment extends androidx.fragment.app.Fragment {

    /**
     * Created in onCreateView and used by onResume, onPause and the push result, so all three
     * depend on the view having been created first.
     */
    private PersistedEventAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_multisend, container, false);
        final DataSyncManager dataSyncManager = new DataSyncManager(getActivity());
        // This one list instance is shared by the adapter and the validate click handler, so
        // clearing it after a push changes what the adapter shows.
        final List<ScenarioData> persistedEventsPojo = dataSyncManager.getScenarioData();
        final RecyclerView recyclerView = root.findViewById(R.id.mutlisend_recycle_view);

        adapter = new PersistedEventAdapter(getActivity(), persistedEventsPojo, recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Keeps the validate button and the empty text in step with the adapter's count after
        // later changes. Only onChanged is overridden, so only whole-data-set notifications reach
        // this check.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {

                if (adapter.getItemCount() > 0) {
                    getActivity().findViewById(R.id.toolbar).findViewById(R.id.validate).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.tvNoEvents).setVisibility(View.GONE);

                } else {
                    getActivity().findViewById(R.id.toolbar).findViewById(R.id.validate).setVisibility(View.GONE);
                    root.findViewById(R.id.tvNoEvents).setVisibility(View.VISIBLE);
                }
            }
        });

        // Hides the activity's refresh button, which the scenarios list screen makes visible.
        getActivity().findViewById(R.id.refresh).setVisibility(View.GONE);

        // The observer reacts only to later changes, so the starting visibility is set here from
        // the loaded list: an empty list hides validate and shows the empty text.
        if (!persistedEventsPojo.isEmpty()) {
            getActivity().findViewById(R.id.toolbar).findViewById(R.id.validate).setVisibility(View.VISIBLE);
            root.findViewById(R.id.tvNoEvents).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.toolbar).findViewById(R.id.validate).setVisibility(View.GONE);
            root.findViewById(R.id.tvNoEvents).setVisibility(View.VISIBLE);
        }

        // The listener is set on a view owned by the activity's toolbar, so it replaces any
        // listener set there before; the lambda captures this fragment's manager and list.
        getActivity().findViewById(R.id.toolbar).findViewById(R.id.validate).setOnClickListener(v -> onValidateClick(dataSyncManager, persistedEventsPojo, v));

        return root;
    }

    /**
     * multisend ui listener
     */
    private void onValidateClick(final DataSyncManager dataSyncManager, final List<ScenarioData> persistedEventsPojo, final View v) {
        // The outcome and args from the push are handed to onSendResult, which uses only the
        // outcome.
        dataSyncManager.pushLocalData((result, args) -> onSendResult(persistedEventsPojo, result, args));
    }

    /**
     * multisend ui update
     */
    private void onSendResult(final List<ScenarioData> persistedEventsPojo, final Outcome result, final Object[] args) {

        // Only SUCCESS empties the list; any other outcome keeps the events shown and the validate
        // button visible, so they can be pushed again. A screen left meanwhile is not updated.
        if (result == Outcome.SUCCESS && isAdded()) {
            MessageUtils.show(getActivity(), getString(R.string.push_success));
            persistedEventsPojo.clear();
            adapter.notifyDataSetChanged();
            ((MainActivity) getActivity()).refreshWaitingCount();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.registerSwipeListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.unregisterSwipeListener();
    }
}
