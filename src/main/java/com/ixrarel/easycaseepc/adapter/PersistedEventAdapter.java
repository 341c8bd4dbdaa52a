/*
 * RecyclerView adapter listing stored scenario events, each card showing the localized label of
 * its scenario and the event time. Scenarios are fetched once in the constructor and kept in a map
 * by id, while a RecyclerTouchListener turns row taps into opening the event, long presses into a
 * delete confirmation, and swipe buttons into delete or show. Opening loads the scenario with the
 * event's push data into ScenarioNavigator, forces scanning on and starts ScenarioActivity;
 * deleting removes the stored record and the list entry, then refreshes MainActivity's waiting
 * count. Touch handling works only between registerSwipeListener and unregisterSwipeListener.
 */
package com.ixrarel.easycaseepc.adapter;

import com.ixrarel.commons.android.DebugTag;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.activity.ScenarioActivity;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.entities.v3.ScenarioData;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.PreferencesUtil;
import com.ixrarel.easycaseepc.util.ScanStateHolder;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PersistedEventAdapter extends RecyclerView.Adapter<PersistedEventAdapter.EventViewHolder> {

    /**
     * Day, month and four-digit year with 24-hour hour and minute, used on cards and in the delete
     * confirmation alike.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
    private final LayoutInflater inflater;
    private final Activity activity;
    private final List<ScenarioData> events;
    /**
     * Built once from the events present at construction; a card whose scenario is not in this map
     * shows no label.
     */
    private final Map<String, Scenario> scenariosById;
    private final RecyclerTouchListener swipeTouchListener;
    private final RecyclerView recyclerView;

    public PersistedEventAdapter(Activity activity, List<ScenarioData> events,
                                 RecyclerView recyclerView) {
        Log.d(DebugTag.buildTag(this), "AdapterPersistedEvent: events: " + events.size());
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.events = events;
        this.recyclerView = recyclerView;

        DataSyncManager dataSyncManager = new DataSyncManager(activity);
        // Gathers each event's scenario id, duplicates included, so that all matching scenarios
        // are fetched in one findScenarios call.
        List<String> scenarioIds = new ArrayList<>();
        for (ScenarioData event : events) {
            scenarioIds.add(event.getParsedData().getScenarioId());
        }
        List<Scenario> scenarios = dataSyncManager.findScenarios(scenarioIds);
        // Keys each returned scenario by its id, so bindEvent can find a card's scenario without
        // another query.
        scenariosById = Stream.of(scenarios).collect(Collectors.toMap(Scenario::getScenarioId,
                                               e -> e));

        swipeTouchListener = new RecyclerTouchListener(activity, recyclerView);
        // A plain row tap opens that event's scenario; clicks on independent views do nothing.
        swipeTouchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                openScenario(events.get(position));
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }

        }).setLongClickable(true, this::confirmDelete)
                .setSwipeOptionViews(R.id.ivDelete, R.id.ivCancel, R.id.ivShow)
                .setSwipeable(R.id.regularView, R.id.swippedView, (id, position) -> onSwipeAction(events,
                                                                                       id,
                                                                                       position));
    }

    /**
     * Only ivDelete and ivShow are acted on; any other id, such as the ivCancel option, has no
     * effect here. Deleting from a swipe skips the confirmation that a long press shows.
     */
    private void onSwipeAction(List events,
                               int id, int position) {
        if (id == R.id.ivDelete) {
            deleteEvent(position);

        } else if (id == R.id.ivShow) {
            openScenario((ScenarioData) events.get(position));
        }
    }

    /**
     * Swipe, tap and long-press handling starts only once this adds the listener to the
     * RecyclerView; pair it with unregisterSwipeListener so the listener is not left attached.
     */
    public void registerSwipeListener() {
        recyclerView.addOnItemTouchListener(swipeTouchListener);
    }

    public void unregisterSwipeListener() {
        recyclerView.removeOnItemTouchListener(swipeTouchListener);
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        EventViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }

    }

    public EventViewHolder newViewHolder(ViewGroup parent,
                                         int viewType) {
        View rootView = inflater.inflate(R.layout.card_view_persisted_event, parent, false);
        ImageView ivDelete = rootView.findViewById(R.id.ivDelete);
        // Tints the swipe delete icon red once per created view rather than on every bind.
        ivDelete.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        return new EventViewHolder(rootView);
    }

    public void bindEvent(EventViewHolder viewHolder,
                          int position) {

        // The language stored in preferences is turned into a Locale here, so card labels follow
        // that setting.
        Locale locale = org.apache.commons.lang3.LocaleUtils.toLocale(PreferencesUtil.getLanguage(activity));
        Scenario scenario = scenariosById.get(events.get(position).getParsedData().getScenarioId());
        String localizedScenarioLabel = null;
        // When no scenario matches the id, the label stays null and the text view is left empty.
        if (scenario != null) {
            localizedScenarioLabel =
                    AppUtils.localizedValue(locale,
                                            scenario.getLabel());
        }

        TextView tvSubLabel = viewHolder.rootView
                .findViewById(R.id.multi_send_label);
        tvSubLabel.setText(localizedScenarioLabel);

        TextView tvDate = viewHolder.rootView
                .findViewById(R.id.multi_send_eventTime);
        tvDate.setText(dateFormat.format(events.get(position).getDate()));

    }

    @Override
    public void onBindViewHolder(EventViewHolder holder,
                                 int position) {
        bindEvent(holder, position);
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    private void openScenario(ScenarioData eventItem) {
        ScenarioPushPojo push = eventItem.getParsedData();
        // Nothing happens when the event has no parsed push data or its scenario cannot be found.
        if (push != null) {
            DataSyncManager dataSyncManager = new DataSyncManager(activity);
            // Looked up again instead of read from scenariosById, so a scenario no longer stored
            // is not opened.
            Scenario scenario = dataSyncManager.findScenario(push.getScenarioId());
            if (scenario != null) {
                // The navigator is loaded and scanning set before the activity starts, so
                // ScenarioActivity sees both when it opens.
                ScenarioNavigator.loadScenarioWithPush(scenario,
                                                       push);
                // force scanning state
                ScanStateHolder.getInstance().setScanning(true);
                Intent scenarioIntent = new Intent(activity, ScenarioActivity.class);
                activity.startActivity(scenarioIntent);
            }
        }
    }

    /**
     * Deletes without asking; confirmation is the job of confirmDelete. The activity must be a
     * MainActivity, since its waiting count is refreshed at the end.
     */
    private void deleteEvent(int position) {
        // Order matters: the stored record is removed through the event object before the list
        // entry goes, because after events.remove the same position refers to a different event.
        DataSyncManager dataSyncManager = new DataSyncManager(activity);
        // remove the persisted event
        dataSyncManager.removeScenarioData(events.get(position));
        events.remove(position);
        // Redraws every row, so positions captured by listeners and dialogs match the shortened
        // list again.
        notifyDataSetChanged();
        Log.d(DebugTag.buildTag(this), "delete :  " +
                activity
                       );
        ((MainActivity) activity).refreshWaitingCount();
    }

    private void confirmDelete(int position) {
        // The message shows the event's date in the same format as its card.
        String localizedEventDate = dateFormat.format(events.get(position).getDate());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.remove_epc_title);
        builder.setMessage(String.format(activity.getString(R.string.remove_persisted_event),
                                         localizedEventDate));
        // Only Yes deletes; No closes the dialog and does nothing else.
        builder.setPositiveButton(R.string.yes,
                                  (dialog,
                                   which) -> onDeleteConfirmed(position,
                                                               dialog,
                                                               which));
        builder.setNegativeButton(R.string.no,
                                  null);
        builder.show();
    }

    private void onDeleteConfirmed(int position,
                                   DialogInterface dialog,
                                   int which) {
        // Uses the position captured when the dialog was opened.
        deleteEvent(position);
    }

}
