/*
 * Shows what was read for a scanned tag. The scenario's pending data is converted into a push
 * object, ScenarioActivity is told to clear and refill its event, the first non-empty field value
 * is shown as the read tag, and DataSyncManager is asked to read the EPC data. On SUCCESS the
 * callback carries JSON in args[0]; it is parsed into ReadDataPojo and drawn by renderResult.
 * renderResult fills the informations, events and aggregations tabs, drops a tab whose data is
 * empty, and hides the tab card when all three lists are empty. It then fills the information
 * panels from master data by type, preferring an attribute named after the current language over
 * the default label.
 */
package com.ixrarel.easycaseepc.fragment;

import com.ixrarel.commons.android.DebugTag;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.arch.core.util.Function;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.annimon.stream.Collectors;
import com.annimon.stream.ComparatorCompat;
import com.annimon.stream.Stream;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ixrarel.commons.android.support.BindingAdapter;
import com.ixrarel.commons.pojo.easycase.ReadAggregationPojo;
import com.ixrarel.commons.pojo.easycase.ReadDataPojo;
import com.ixrarel.commons.pojo.easycase.ReadEventPojo;
import com.ixrarel.commons.pojo.easycase.ReadMasterDataAttrPojo;
import com.ixrarel.commons.pojo.easycase.ReadMasterDataPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioFieldData;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioStepData;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.ScenarioActivity;
import com.ixrarel.easycaseepc.binding.FragmentReadEpcBinding;
import com.ixrarel.easycaseepc.binding.ListReadAggregationBinding;
import com.ixrarel.easycaseepc.binding.ListReadEventsBinding;
import com.ixrarel.easycaseepc.d.Outcome;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;
import com.ixrarel.easycaseepc.util.PreferencesUtil;
import com.ixrarel.easycaseepc.util.ScenarioConverter;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * binding is assigned only in onCreateView, so renderResult and the adapters it builds must run
 * after the view exists.
 */
public class ScenarioResultFragment extends androidx.fragment.app.Fragment {

    /**
     * Built from the runtime class and used as the Log tag here and in the aggregation adapter.
     */
    String tag = DebugTag.buildTag(getClass());
    private FragmentReadEpcBinding binding;
    /**
     * Read in onCreateView. renderResult compares attribute keys with language + "_label", so a
     * language value "fr" matches only the key "fr_label".
     */
    String language;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Log.d(tag, "onCreateView: ");
        binding = FragmentReadEpcBinding.inflate(inflater, container, false);

        language = PreferencesUtil.getLanguage(getActivity());

        // The pending data is converted before the activity's onDataCleared and fillEvent run, and
        // the same push object is later passed to readEpcData.
        final ScenarioPushPojo scenarioPushPojo = ScenarioConverter.toPushPojo(ScenarioNavigator.getPendingData());

        ((ScenarioActivity) getActivity()).onDataCleared();

        ((ScenarioActivity) getActivity()).fillEvent(scenarioPushPojo);

        // Hides the step description panel that belongs to the activity layout.
        getActivity().findViewById(R.id.lStepDesc).setVisibility(View.GONE);

        final DataSyncManager dataSyncManager = new DataSyncManager(getActivity());

        // Walks the steps in order, flattening each step's fields, and takes the first value of
        // the first field that has any values. For example, fields with values [] and then
        // ["A","B"] give "A". If no field has a value the result is null and the label keeps its
        // layout text.
        String val = Stream.of(scenarioPushPojo.getSteps())
                .flatMap(ScenarioResultFragment::toFieldStream)
                .filter(ScenarioResultFragment::hasValues)
                .findFirst()
                .map(ScenarioResultFragment::firstValue)
                .orElse(null);
        if (val != null)
            binding.readedTagValue.setText(val);


        // Every outcome of the read is routed to onFetchResult; the true flag is passed through to
        // the manager unchanged.
        dataSyncManager.readEpcData(scenarioPushPojo, true, (outcome, args) -> onFetchResult(outcome, args));

        return binding.getRoot();
    }

    /**
     * Turns one step into a stream of its field data so that flatMap can join the fields of all
     * steps.
     */
    private static Stream<ScenarioFieldData> toFieldStream(ScenarioStepData data) {
        return Stream.of(data.getFieldData());
    }

    /**
     * Assumes at least one value; it is only reached after the hasValues filter.
     */
    private static String firstValue(ScenarioFieldData data) {
        return data.getValues().get(0);
    }


    /**
     * A field with an empty values list is skipped, so firstValue never meets an empty list.
     */
    private static boolean hasValues(ScenarioFieldData data) {
        return data.getValues().size() > 0;
    }


    /**
     * Only SUCCESS and FINISHED are acted on; any other outcome leaves the screen unchanged.
     * SUCCESS expects args[0] whose toString is a ReadDataPojo in JSON form.
     */
    private void onFetchResult(final Outcome result, final Object[] args) {

        if (result == Outcome.SUCCESS) {
            String mess = args[0].toString();
            Gson g = new Gson();
            ReadDataPojo res = g.fromJson(mess, ReadDataPojo.class);

            renderResult(res);
        } else if (result == Outcome.FINISHED) {
            // Posts noOp to a Handler bound to the calling thread's looper; the screen does not
            // change on FINISHED.
            new Handler().post(ScenarioResultFragment::noOp);
        }
    }

    // nothing left to do once the fetch has finished
    private static void noOp() {
    }


    /*** afficher résultat sur la page**/
    public void renderResult(final ReadDataPojo readDataPojo) {
        // When the children, parents and events lists are all empty, the whole tab card is hidden,
        // but the master data loop below still fills the information panels.
        if (readDataPojo.getAggregationsChildren().size() == 0 && readDataPojo.getAggregationsParents().size() == 0 && readDataPojo.getEvents().size() == 0) {
            binding.cvTab.setVisibility(View.GONE);
        } else {
            // The tabs are taken by position before any removeTab call, so these references stay
            // valid after a removal shifts the positions of later tabs.
            TabLayout.Tab informationsTab = binding.tab.getTabAt(0);
            TabLayout.Tab eventsTab = binding.tab.getTabAt(1);
            TabLayout.Tab aggregationsTab = binding.tab.getTabAt(2);

            // The selected tab is matched by identity against the three references, and exactly
            // one of the three panels is made visible. Unselection and reselection do nothing.
            binding.tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab == informationsTab) {
                        // Informations tab selected
                        binding.lInformations.setVisibility(View.VISIBLE);
                        binding.lEvents.setVisibility(View.GONE);
                        binding.lAggregations.setVisibility(View.GONE);

                    } else if (tab == eventsTab) {
                        // Events tab selected

                        binding.lInformations.setVisibility(View.GONE);
                        binding.lEvents.setVisibility(View.VISIBLE);
                        binding.lAggregations.setVisibility(View.GONE);

                    } else if (tab == aggregationsTab) {
                        // Aggregations tab selected

                        binding.lInformations.setVisibility(View.GONE);
                        binding.lEvents.setVisibility(View.GONE);
                        binding.lAggregations.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });


            // With no events the events tab is removed; otherwise the list gets a vertical layout,
            // dividers and a binding adapter over the events.
            if (readDataPojo.getEvents().size() == 0) {
                binding.tab.removeTab(eventsTab);
            } else {
                //Display Events
                binding.rvEvents.setLayoutManager(new LinearLayoutManager(getActivity()));
                binding.rvEvents.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                binding.rvEvents.setAdapter(new BindingAdapter<ListReadEventsBinding, ReadEventPojo>(getActivity(), readDataPojo.getEvents()) {
                    @Override
                    public ListReadEventsBinding inflateBinding(final LayoutInflater inflater, final ViewGroup parent) {
                        return ListReadEventsBinding.inflate(inflater, parent, false);
                    }

                    @Override
                    public void bind(final ListReadEventsBinding binding, final ReadEventPojo readEventPojo) {
                        // The event time is turned into a Date through its constructor and
                        // formatted with AppConstants.DateFormats.
                        binding.eventTime.setText(AppConstants.DateFormats.format(new Date(readEventPojo.getEventTime())));
                        setTextOrPlaceholder(binding.dispo, readEventPojo.getDispo(), R.string.no_disposition);
                        setTextOrPlaceholder(binding.bizStep, readEventPojo.getBizStep(), R.string.no_bizstep);
                        setTextOrPlaceholder(binding.bizLoc, readEventPojo.getBizloc(), R.string.no_bizloc);
                        setTextOrPlaceholder(binding.readpoint, readEventPojo.getReadpoint(), R.string.no_readpoint);
                    }

                    // A null value shows the placeholder string in italics. A non-null value also
                    // resets the typeface to normal, because a recycled row may still be italic
                    // from an earlier item.
                    private void setTextOrPlaceholder(final TextView view, final String text, final int placeholderResId) {
                        if (text != null) {
                            view.setText(text);
                            view.setTypeface(null, Typeface.NORMAL);
                        } else {
                            view.setText(placeholderResId);
                            view.setTypeface(null, Typeface.ITALIC);
                        }
                    }
                });
            }

            // The aggregations tab is removed only when both the parent list and the child list
            // are empty; one non-empty list keeps the tab.
            if (readDataPojo.getAggregationsParents().size() == 0 && readDataPojo.getAggregationsChildren().size() == 0) {
                binding.tab.removeTab(aggregationsTab);
            } else {
                Log.d(tag, "renderResult: size parent: " + readDataPojo.getAggregationsParents().size());
                Log.d(tag, "renderResult: size children: " + readDataPojo.getAggregationsChildren().size());

                // adaptater agrégations
                com.annimon.stream.function.BiFunction<List<ReadAggregationPojo>, Function<ReadAggregationPojo, String>, BindingAdapter> aggregationAdapterFactory = this::createAggregationAdapter;

                // configuration des rv-aggrégations
                binding.rvAggregationsParent.setLayoutManager(new LinearLayoutManager(getActivity()));
                // The parent list shows each item's own EPC, while the child list below shows each
                // item's parent EPC; both go through the same factory.
                binding.rvAggregationsParent.setAdapter(aggregationAdapterFactory.apply(readDataPojo.getAggregationsParents(), ReadAggregationPojo::getEpc));
                binding.rvAggregationChildren.setLayoutManager(new LinearLayoutManager(getActivity()));
                binding.rvAggregationChildren.setAdapter(aggregationAdapterFactory.apply(readDataPojo.getAggregationsChildren(), ReadAggregationPojo::getEpcParent));

            }
        }

        // Fixed day/month/year pattern for the event times of all master data panels.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        for (ReadMasterDataPojo data : readDataPojo.getMasterData()) {

            // Each master data entry fills the panel for its type, and a type not listed here is
            // skipped. If two entries share a type, the later one's text replaces the earlier
            // one's.
            switch (data.getTypeMasterData()) {
                case EPC_CLASS:
                    binding.epcClass.setText(data.getLabel());

                    if (!data.getAttributs().isEmpty()) {
                        binding.cvAttrEpcClass.setVisibility(View.VISIBLE);
                        LinearLayout epcClassAttr = binding.epcClassAttr;

                        Stream<ReadMasterDataAttrPojo> readMasterDataAttrPojoStream = Stream.of(data.getAttributs());

                        // attributes sorted by key
                        List<ReadMasterDataAttrPojo> sortedAttrs = readMasterDataAttrPojoStream
                                .sorted(ComparatorCompat.comparing(ReadMasterDataAttrPojo::getKey))
                                .collect(Collectors.toList());

                        // The attributes are sorted by key, so keys "b" and then "a" are added as
                        // "a" first. Each attribute adds two TextViews, the key and then its
                        // value, and the key matching the current language also replaces the class
                        // label.
                        for (ReadMasterDataAttrPojo mdataAttr : sortedAttrs) {

                            if (mdataAttr.getKey().equals(language + "_label")) {
                                binding.epcClass.setText(mdataAttr.getValue());
                            }

                            TextView dataAttrValue = new TextView(getActivity());

                            TextView dataAttrKey = new TextView(getActivity());
                            // Only the key view is coloured, which sets it apart from its value.
                            dataAttrKey.setTextColor(getResources().getColor(R.color.colorSecond));

                            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            // Only the value view gets a bottom margin of 15 px, so each key sits
                            // right above its value and the gap falls between pairs.
                            valueParams.bottomMargin = 15;
                            dataAttrKey.setLayoutParams(keyParams);
                            dataAttrValue.setLayoutParams(valueParams);
                            dataAttrValue.setText(mdataAttr.getValue());
                            dataAttrKey.setText(mdataAttr.getKey());

                            epcClassAttr.addView(dataAttrKey);
                            epcClassAttr.addView(dataAttrValue);

                        }
                    }
                    break;
                case Disposition:
                    binding.llDisposition.setVisibility(View.VISIBLE);
                    binding.dispositionLabel.setText(data.getLabel());
                    // The same date pattern is used in all four typed panels; the label set first
                    // is replaced if a language label attribute is present.
                    binding.dispositionTime.setText(simpleDateFormat.format(data.getEventTime()));
                    for (ReadMasterDataAttrPojo attr : data.getAttributs()) {
                        if (attr.getKey().equals(language + "_label")) {
                            binding.dispositionLabel.setText(attr.getValue());
                        }
                    }
                    break;
                case BusinessLocation:
                    binding.llBusinesslocation.setVisibility(View.VISIBLE);
                    binding.bizlocLabel.setText(data.getLabel());
                    binding.bizlocTime.setText(simpleDateFormat.format(data.getEventTime()));
                    // The address row starts hidden and is shown only if an "address" attribute
                    // exists; if there are several such attributes, the last one's text stays.
                    binding.bizlocAddress.setVisibility(View.GONE);
                    for (ReadMasterDataAttrPojo attr : data.getAttributs()) {
                        if (attr.getKey().equals("address")) {
                            binding.bizlocAddress.setVisibility(View.VISIBLE);
                            binding.bizlocAddress.setText(attr.getValue());
                        }
                        if (attr.getKey().equals(language + "_label")) {
                            binding.bizlocLabel.setText(attr.getValue());
                        }
                    }
                    break;
                case ReadPoint:
                    binding.llReadpoint.setVisibility(View.VISIBLE);
                    binding.readpointLabel.setText(data.getLabel());
                    // Same steps as the disposition and location panels: make the panel visible,
                    // set the default label and date, then apply any language label.
                    binding.readpointTime.setText(simpleDateFormat.format(data.getEventTime()));
                    for (ReadMasterDataAttrPojo attr : data.getAttributs()) {
                        if (attr.getKey().equals(language + "_label")) {
                            binding.readpointLabel.setText(attr.getValue());
                        }
                    }
                    break;
                case BusinessStep:
                    binding.llBusinessstep.setVisibility(View.VISIBLE);
                    binding.bizstepLabel.setText(data.getLabel());
                    binding.bizstepTime.setText(simpleDateFormat.format(data.getEventTime()));
                    for (ReadMasterDataAttrPojo attr : data.getAttributs()) {
                        // Logs every business step attribute key and value before the language
                        // label check.
                        Log.i("foo", attr.getKey() + " _ " + attr.getValue());
                        if (attr.getKey().equals(language + "_label")) {
                            binding.bizstepLabel.setText(attr.getValue());
                        }
                    }
                    break;
            }


        }


    }

    /**
     * Builds the adapter for both aggregation lists despite the parameter name. The formatter
     * chooses which EPC text each row shows, and dates are shown as yyyy-MM-dd with HH:mm:ss on a
     * second line.
     */
    private BindingAdapter createAggregationAdapter(List<ReadAggregationPojo> parentAggregations, Function<ReadAggregationPojo, String> formatter) {
        return new BindingAdapter<ListReadAggregationBinding, ReadAggregationPojo>(getActivity(), parentAggregations) {
            // Each adapter instance has its own formatter, used only inside its bind calls.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'\n'HH:mm:ss", Locale.ENGLISH);

            @Override
            public ListReadAggregationBinding inflateBinding(final LayoutInflater inflater, final ViewGroup parent) {
                return ListReadAggregationBinding.inflate(inflater, parent, false);
            }

            @Override
            public void bind(final ListReadAggregationBinding binding, final ReadAggregationPojo readAggregationPojo) {
                Log.d(tag, "fillView: ");
                binding.epc.setText(formatter.apply(readAggregationPojo));
                // The add date is turned into a Date through its constructor before formatting.
                binding.addDate.setText(dateFormat.format(new Date(readAggregationPojo.getDateAdd())));

            }
        };
    }
}
