/*
 * Fills a RecyclerView with one card per scenario and opens the chosen scenario on click. The
 * display mode and locale are read from preferences once in the constructor. The card layout,
 * whether the summary shows, and the text language therefore stay fixed for the adapter's
 * lifetime. Each bind renders the label and summary as HTML and turns a Base64 icon into a bitmap.
 * A click hands the scenario to ScenarioActivity through the shared ScenarioNavigator.
 */
package com.ixrarel.easycaseepc.adapter;

import com.ixrarel.commons.android.DebugTag;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.ScenarioActivity;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.pojo.ScenarioDisplayMode;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.PreferencesUtil;
import com.ixrarel.easycaseepc.util.ScanStateHolder;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;

import java.util.List;
import java.util.Locale;

/**
 * Adapter of the scenarios list.
 */
public class ScenarioAdapter extends RecyclerView.Adapter<ScenarioAdapter.ScenarioViewHolder> {

    private static final String tag = DebugTag.buildTag(ScenarioAdapter.class);

    private final List<Scenario> scenarios;
    private final ScenarioDisplayMode displayMode;
    private final Locale locale;
    private final Activity activity;

    public ScenarioAdapter(Activity activity, List<Scenario> scenarios) {
        this.scenarios = scenarios;
        this.displayMode = PreferencesUtil.getDisplayMode(activity);
        this.locale = org.apache.commons.lang3.LocaleUtils.toLocale(PreferencesUtil.getLanguage(activity));
        this.activity = activity;
    }

    @NonNull
    @Override
    public ScenarioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // DISPLAY_FULL uses the full card layout; any other mode uses the grid card layout.
        View cardView = LayoutInflater.from(parent.getContext()).inflate(displayMode == ScenarioDisplayMode.DISPLAY_FULL ? R.layout.scenario_card_view : R.layout.scenario_card_view_grid , parent, false);
        return new ScenarioViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull ScenarioViewHolder holder, int position) {
        Scenario scenario = scenarios.get(position);

        String icon = scenario.getIcon();
        String label = AppUtils.localizedValue(locale, scenario.getLabel());
        String resume = AppUtils.localizedValue(locale, scenario.getResume());

        ((TextView) holder.cardView.findViewById(R.id.scenario_label)).setText(HtmlCompat.fromHtml(label, HtmlCompat.FROM_HTML_MODE_LEGACY));

        // icon
        byte[] image = null;
        Bitmap bitmap = null;
        // The grid2 drawable is used when no icon is stored or when the decoded bytes are not an
        // image, since decodeByteArray then returns null.
        if (icon != null) {
            image = Base64.decode(icon, Base64.DEFAULT);
        }
        if (image != null) {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        if (bitmap != null) {
            ((ImageView) holder.cardView.findViewById(R.id.scenario_logo)).setImageBitmap(bitmap);
        } else {
            ((ImageView) holder.cardView.findViewById(R.id.scenario_logo)).setImageResource(R.drawable.grid2);
        }

        // Grid cards hide the summary. Full cards show it, with empty text when the localized
        // summary is null.
        if (displayMode == ScenarioDisplayMode.DISPLAY_FULL) {
            ((TextView) holder.cardView.findViewById(R.id.scenario_resume)).setText(resume == null ? "" : HtmlCompat.fromHtml(resume, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            holder.cardView.findViewById(R.id.scenario_resume).setVisibility(View.GONE);
        }

        holder.cardView.setOnClickListener(v -> openScenario(scenario, v));
    }

    @Override
    public int getItemCount() {
        return scenarios.size();
    }

    static class ScenarioViewHolder extends RecyclerView.ViewHolder {

        final View cardView;

        ScenarioViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }

    /**
     * The intent carries no extras: the scenario reaches ScenarioActivity through
     * ScenarioNavigator, loaded before the start, just as ProxyActivity loads it before opening
     * that activity. The shared scanning flag is set to false first.
     */
    private void openScenario(Scenario scenario, View v) {
        Intent intent = new Intent(activity, ScenarioActivity.class);
        // reset scanning flag
        ScanStateHolder.getInstance().setScanning(false);

        ScenarioNavigator.loadScenario(scenario);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
    }

}
