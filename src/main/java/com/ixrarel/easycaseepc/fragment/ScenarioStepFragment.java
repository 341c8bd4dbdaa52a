/*
 * Builds the screen for one scenario step as cards of field views, or a read-only summary of all
 * pending steps when ScenarioNavigator has no current step. onCreateView turns each
 * ScenarioPendingData field into views and stores on the field its value view (setView) and its
 * container (setParent); every later handler reaches the same values lists through those
 * references. Codes from the camera, manual entry and the activity's scanners all pass through
 * addCode into the field held in activeField, which the radio buttons, picture and signature
 * actions also set. saveStepValues must run before validateFields for typed text to be checked,
 * because text inputs reach their values lists only there.
 */
package com.ixrarel.easycaseepc.fragment;

import com.ixrarel.commons.android.DebugTag;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.ComparatorCompat;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ixrarel.commons.android.dialog.DialogBuilder;
import com.ixrarel.commons.android.dialog.DialogItem;
import com.ixrarel.commons.android.dialog.SelectDialog;
import com.ixrarel.commons.android.modules.scanning.ScanListener;
import com.ixrarel.commons.android.modules.scanning.ScannerConfig;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.commons.pojo.easycase.QuantityPojo;
import com.ixrarel.commons.pojo.easycase.type.EScanningCondition;
import com.ixrarel.commons.pojo.easycase.type.EScenarioFieldOptionType;
import com.ixrarel.commons.pojo.easycase.type.EScenarioFieldType;
import com.ixrarel.commons.pojo.share.type.ERegexType;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.ScenarioActivity;
import com.ixrarel.easycaseepc.adapter.CodeListAdapter;
import com.ixrarel.easycaseepc.adapter.ImageListAdapter;
import com.ixrarel.easycaseepc.adapter.QuantityAdapter;
import com.ixrarel.easycaseepc.binding.FieldCardBinding;
import com.ixrarel.easycaseepc.binding.FieldScanningBinding;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.v3.Model;
import com.ixrarel.easycaseepc.entities.v3.ScenarioField;
import com.ixrarel.easycaseepc.entities.v3.ScenarioFieldOption;
import com.ixrarel.easycaseepc.d.ScannerConfigListener;
import com.ixrarel.easycaseepc.manager.AlertNotifier;
import com.ixrarel.easycaseepc.manager.scenario.ModelRepository;
import com.ixrarel.easycaseepc.pojo.CodePojo;
import com.ixrarel.easycaseepc.pojo.ScenarioPendingData;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.ImageUtil;
import com.ixrarel.easycaseepc.util.PreferencesUtil;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;
import com.ixrarel.epc.core.tag.EpcTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;

/**
 * Receives scanner events as a ScanListener and, as a ScannerConfigListener, applies the current
 * RFID or barcode mode to scanner configs that are delivered after the view was built.
 */
public class ScenarioStepFragment extends androidx.fragment.app.Fragment implements
        ScanListener,
        ScannerConfigListener {

    private final static String TAG = DebugTag.buildTag(ScenarioStepFragment.class);
    private View rootView;
    /**
     * Chosen once in onCreateView. STEP shows editable inputs for the current step. VALIDATION
     * shows only fields that already have values, hides the bottom scan panel and makes
     * validateFields pass without checking.
     */
    private ViewMode mode;
    /**
     * Set by takePicture. The key is the request code that onActivityResult compares against; the
     * value is handed to ImageUtil.processPictureResult to obtain the stored file path.
     */
    private Map.Entry<Integer, String> pendingRequest;
    /**
     * Target of the next scanned code, picture or signature, or null. After a picture capture it
     * can still hold a picture field, which addCode does not accept as a scan target because that
     * field is not in scanFields.
     */
    private ScenarioPendingData.Field activeField;
    /**
     * Holds only the current step in STEP mode and every pending step in VALIDATION mode; each
     * entry produces at least one card of fields.
     */
    private List<ScenarioPendingData.Step> steps;
    /**
     * Every field of a scanning type that is neither read-only nor hidden, collected in both
     * modes. Its size decides whether the bottom scan panel is shown, whether the lone field's
     * radio is hidden and whether addCode can pick a target by itself.
     */
    private List<ScenarioPendingData.Field> scanFields;
    /**
     * Loaded once per view creation and searched by addCodeForModel, which keeps the models whose
     * EPC class is a prefix of a scanned tag's pure identity.
     */
    private List<Model> models;
    /**
     * Flipped by toggleScanMode. True makes scanner configs call enableRfid with this listener,
     * false makes them call enableBarcode; onScannerConfig applies the same choice to configs that
     * arrive later.
     */
    private boolean rfidMode;
    /**
     * Plays the INFO alert once a code has actually been stored by addCode; rejected or duplicate
     * codes play nothing.
     */
    private AlertNotifier logManager;
    /**
     * Debounce for error toasts from addCode: while true, further errors are swallowed.
     * clearErrorFlag resets it 1500 ms after a scan that arrived while it was false.
     */
    private boolean errorShown = false;

    /**
     * Inflates the step layout, picks the mode, then walks each step's fields in order, appending
     * their views to a card and starting a new card at each separator. A card is added to the
     * fields container only when at least one field has put views into it. Afterwards it wires the
     * activity's bottom scan panel to the detected scanner capabilities and sets the initial scan
     * mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_step, null, false);

        // With getActivity() null no fields can be built, so the bare layout is returned.
        if (getActivity() == null) {
            return rootView;
        }

        logManager = new AlertNotifier(getActivity());

        ModelRepository modelRepository = new ModelRepository(getActivity());
        models = modelRepository.getModels();

        // The preferred language becomes the Locale that every AppUtils.localizedValue call on
        // this screen uses for field labels, option labels and step summaries.
        Locale locale = org.apache.commons.lang3.LocaleUtils.toLocale(PreferencesUtil.getLanguage(getContext()));

        Log.d(TAG, "onCreateView: ");

        LinearLayout fields = rootView.findViewById(R.id.fields);

        LinearLayout.LayoutParams ftParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // A current step means the user is filling that step; without one the screen summarises
        // everything already recorded in the pending data.
        if (ScenarioNavigator.hasCurrentStep()) {
            mode = ViewMode.STEP;
        } else {
            mode = ViewMode.VALIDATION;
        }

        steps = new ArrayList<>();

        if (mode == ViewMode.STEP) {
            steps.add(ScenarioNavigator.getCurrentStep());
        } else {
            steps.addAll(ScenarioNavigator.getPendingData().getSteps());
        }

        // Capabilities are merged over all scanner configs of ScenarioActivity: one config with
        // RFID is enough to set rfidPresent. A null list leaves both flags false, which hides the
        // mode icons and the settings icon below.
        boolean rfidPresent = false;
        boolean barcodePresent = false;
        List<ScannerConfig> scannerConfigs = ((ScenarioActivity) getActivity()).getScannerConfigs();
        if (scannerConfigs != null) {
            for (ScannerConfig scannerConfig : scannerConfigs) {
                if (scannerConfig.hasRfid()) {
                    rfidPresent = true;
                }
                if (scannerConfig.hasBarcode()) {
                    barcodePresent = true;
                }
            }
        }

        // Only with both kinds of reader present are the barcode and RFID icons wired as mode
        // switches; otherwise they are hidden.
        boolean multipleScanningModes = false;
        if (rfidPresent && barcodePresent) {
            multipleScanningModes = true;
        }

        // Starts false so that toggleScanMode(false) at the end of this method flips it to true: a
        // newly built view begins in RFID mode, and each scanner config is told enableRfid.
        rfidMode = false;

        // Rebuilt on every onCreateView, so it only holds fields of the steps shown now and never
        // keeps fields from an earlier view.
        scanFields = new ArrayList<>();
        for (ScenarioPendingData.Step step : steps) {

            // Each step begins in its own card; a separator field inside the step ends it and
            // starts another.
            FieldCardBinding fieldCard = createFieldCard(inflater);

            // In summary mode a step gets a header only when at least one of its fields has a
            // non-empty values list.
            if (!ScenarioNavigator.hasCurrentStep()) {
                if (com.annimon.stream.Stream.of(step.getFields()).anyMatch(ScenarioStepFragment::hasValues)) {
                    TextView sView = (TextView) inflater.inflate(R.layout.header_step_confirmation, null, false);
                    // A step id that appears more than once among the steps gets a numbered prefix
                    // built from iteration plus one. For example iterations 0 and 1 of the same
                    // step read " #1 " and " #2 " before the summary; a step shown once gets no
                    // number.
                    boolean repeat = com.annimon.stream.Stream.of(steps).filter(s -> ScenarioStepFragment.isSameStep(step, s)).count() > 1;
                    sView.setText(HtmlCompat.fromHtml((repeat ? (" #" + (step.getIteration() + 1)) + " " : "") + AppUtils.localizedValue(locale, step.getStep().getResume()), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    fieldCard.fieldCard.addView(sView);
                }
            }

            // addedFields records whether the previous field put views into the card; repeat
            // counts the fields placed in the current card and decides whether that card is added
            // at all.
            boolean addedFields = false;
            int repeat = 0;
            for (ScenarioPendingData.Field pField : step.getFields()) {

                ScenarioField field = pField.getField();
                List values = pField.getValues();

                // A field_margin spacer goes in before this field when the card already has
                // children and the previous field added views. The flag is reset right below, so a
                // field that adds nothing never causes a spacer before the next one.
                if (fieldCard.fieldCard.getChildCount() > 0) {
                    if (addedFields) {
                        View s = new View(getActivity());
                        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelSize(R.dimen.field_margin));
                        fieldCard.fieldCard.addView(s, mlp);
                    }
                }

                // set again below only when this field adds views to the card
                addedFields = false;

                Log.d(TAG, "onCreateView: field type: " + field.getType());


                // Scan targets are collected before the mode and value checks, so in summary mode
                // a scanning field with no values still counts; the bottom panel stays hidden
                // there anyway because of the mode check.
                if (AppConstants.SCANNING_FIELD_TYPES.contains(field.getType()) && !field.isReadOnly()) {
                    if (!field.isHidden()) {
                        scanFields.add(pField);
                    }
                }

                if (field.getType() != null) {
                    // In summary mode fields without values are skipped, so only answered fields
                    // appear; in STEP mode every visible field is shown.
                    if (mode == ViewMode.STEP || !values.isEmpty()) {

                        if (!field.isHidden()) {

                            switch (field.getType()) {

                                // A separator closes the current card when it holds at least one
                                // field and then starts a new one. A card without fields is
                                // replaced by the new card and never added to the layout.
                                case _SEPARATOR:
                                    if (repeat > 0) {
                                        addFieldCard(fieldCard, fields);
                                        repeat = 0;
                                    }
                                    fieldCard = createFieldCard(inflater);
                                    break;

                                // Static text. The regex matches a literal backslash followed by n
                                // in the label, and each such pair becomes an HTML line break
                                // before the label is rendered.
                                case _TEXT:
                                    TextView label1 = new TextView(getContext());
                                    label1.setText(HtmlCompat.fromHtml(AppUtils.localizedValue(locale, field.getLabel()).replaceAll("\\\\n", "<br />"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                                    // COLOR options go through Color.parseColor; an unparseable
                                    // value throws and is logged while the default colour stays.
                                    // TEXT_ALIGN accepts CENTER or RIGHT in any letter case; any
                                    // other value keeps the default alignment.
                                    for (ScenarioFieldOption v : field.getOptions()) {
                                        if (v.getType() == EScenarioFieldOptionType.COLOR) {
                                            String color = v.getValue();
                                            try {
                                                label1.setTextColor(Color.parseColor(color));
                                            } catch (Exception ex) {
                                                Log.w(TAG, "onCreateView: ", ex);
                                            }
                                        } else if (v.getType() == EScenarioFieldOptionType.TEXT_ALIGN) {
                                            String align = v.getValue();
                                            switch (align.toUpperCase()) {
                                                case "CENTER":
                                                    label1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                    break;
                                                case "RIGHT":
                                                    label1.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                                                    break;
                                            }
                                        }
                                    }
                                    fieldCard.fieldCard.addView(label1, ftParam);

                                    addedFields = true;
                                    repeat++;
                                    break;

                                // Text inputs: a label, then the value view wrapped in its own
                                // LinearLayout.
                                case TEXTFIELD:
                                case TEXTAREA:
                                    TextView label = createLabel(locale, field);
                                    fieldCard.fieldCard.addView(label, ftParam);

                                    TextView tData;
                                    // Only STEP mode gets an editable EditText; the summary shows
                                    // the value as plain text. EditText extends TextView, so the
                                    // code below treats both alike.
                                    if (mode != ViewMode.STEP) {
                                        tData = new TextView(getContext());
                                    } else {
                                        tData = new EditText(getContext());
                                    }

                                    tData.setTag(field.getFieldId());

                                    // The wrapper becomes the field's parent, which validateFields
                                    // shakes when this field fails a check.
                                    LinearLayout ltData = new LinearLayout(getContext());

                                    ltData.addView(tData, ftParam);

                                    fieldCard.fieldCard.addView(ltData, ftParam);

                                    if (mode == ViewMode.STEP) {
                                        if (field.getType() == EScenarioFieldType.TEXTAREA) {
                                            tData.setMinLines(5);
                                            tData.setSingleLine(false);
                                            tData.setGravity(Gravity.TOP);
                                        } else {
                                            tData.setSingleLine();
                                        }
                                    }

                                    // Only the first value is shown; an empty values list sets
                                    // null, which leaves the input blank.
                                    tData.setText(values.size() > 0 ? values.get(0).toString() : null);

                                    if (field.isReadOnly()) {
                                        tData.setEnabled(false);
                                    }

                                    // Only the first FORMAT option picks the keyboard because of
                                    // the break. NUMERIC, DECIMAL and URL map to input types,
                                    // other ERegexType names keep the default, and a value that is
                                    // no ERegexType name throws from valueOf and is logged. The
                                    // same option is applied as a regex later in validateFormat.
                                    for (ScenarioFieldOption v : field.getOptions()) {
                                        if (v.getType() == EScenarioFieldOptionType.FORMAT) {

                                            try {
                                                ERegexType type = ERegexType.valueOf(v.getValue());
                                                switch (type) {
                                                    case NUMERIC:
                                                        tData.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                        break;
                                                    case DECIMAL:
                                                        tData.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                                        break;
                                                    case URL:
                                                        tData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                                                        break;
                                                }
                                            } catch (Exception e) {
                                                Log.e(TAG, "onCreateView: ", e);
                                            }

                                            break;
                                        }
                                    }

                                    // saveStepValues later reads the typed text back through this
                                    // view.
                                    pField.setView(tData);
                                    pField.setParent(ltData);

                                    addedFields = true;
                                    repeat++;
                                    break;

                                // Signature: a capture icon only when the field is editable in
                                // STEP mode, and below it a horizontal list of the stored
                                // signature images in both modes.
                                case SIGNATURE:
                                    label = createLabel(locale, field);
                                    fieldCard.fieldCard.addView(label, ftParam);

                                    if (mode == ViewMode.STEP && !field.isReadOnly()) {
                                        ImageView iconView = new ImageView(getActivity());
                                        iconView.setImageResource(R.drawable.ic_signature);

                                        int size = (int) getResources().getDimension(R.dimen.field_picture_dimen);

                                        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
                                        iconParams.gravity = Gravity.CENTER_HORIZONTAL;

                                        fieldCard.fieldCard.addView(iconView, iconParams);
                                        // The click leads to openSignature, which makes this field
                                        // active and hides the whole step view until
                                        // setScannedValue brings it back.
                                        iconView.setOnClickListener(view -> onSignatureClicked(pField, view));
                                        iconView.setTag(field.getFieldId());
                                        pField.setView(iconView);
                                    }

                                    RecyclerView signList = new RecyclerView(getActivity());
                                    signList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                                    // The adapter gets the same values list the field owns, so
                                    // paths added in onActivityResult or setScannedValue appear
                                    // once the adapter reached through getParent is notified.
                                    signList.setAdapter(new ImageListAdapter(getActivity(), values, field));

                                    LinearLayout.LayoutParams signParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    signParams.gravity = Gravity.CENTER_HORIZONTAL;
                                    fieldCard.fieldCard.addView(signList, signParams);

                                    // The RecyclerView is stored as parent; onActivityResult and
                                    // setScannedValue cast getParent() to RecyclerView to find the
                                    // adapter to refresh.
                                    pField.setParent(signList);

                                    addedFields = true;
                                    repeat++;
                                    break;

                                // Picture: same structure as the signature field, with a camera
                                // icon whose click goes through takePicture and its MAX_SIZE
                                // check.
                                case PICTURE:
                                    label = createLabel(locale, field);
                                    fieldCard.fieldCard.addView(label, ftParam);

                                    if (mode == ViewMode.STEP && !field.isReadOnly()) {

                                        ImageView iconView = new ImageView(getActivity());
                                        iconView.setImageResource(R.drawable.camera);

                                        int size = (int) getResources().getDimension(R.dimen.field_picture_dimen);

                                        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
                                        iconParams.gravity = Gravity.CENTER_HORIZONTAL;

                                        fieldCard.fieldCard.addView(iconView, iconParams);

                                        iconView.setOnClickListener(view -> onPictureClicked(pField, view));
                                        iconView.setTag(field.getFieldId());

                                        pField.setView(iconView);
                                    }

                                    RecyclerView pictureList = new RecyclerView(getActivity());
                                    pictureList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                                    pictureList.setAdapter(new ImageListAdapter(getActivity(), values, field));

                                    LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    pictureParams.gravity = Gravity.CENTER_HORIZONTAL;
                                    fieldCard.fieldCard.addView(pictureList, pictureParams);

                                    pField.setParent(pictureList);

                                    addedFields = true;
                                    repeat++;
                                    break;

                                // Scanning fields and QUANTITY share one layout: a title with a
                                // red asterisk when required, a count, the list of codes, an
                                // empty-list hint and a selection radio.
                                case SCANNING_GS1:
                                case SCANNING_MODEL:
                                case SCANNING_OTHER:
                                case QUANTITY:

                                    FieldScanningBinding scanBinding = FieldScanningBinding.inflate(inflater, null, false);

                                    scanBinding.fieldNameText.setText(HtmlCompat.fromHtml(
                                            AppUtils.localizedValue(locale, field.getLabel()) + (field.isRequired() ? "<font color='red' >*</font>" : ""), HtmlCompat.FROM_HTML_MODE_LEGACY));
                                    // The count starts at the number of stored values; the adapter
                                    // observers registered below keep it current after each
                                    // change.
                                    scanBinding.countText.setText(String.valueOf(values.size()));

                                    // The inflated root becomes the parent; onCreateView and
                                    // updateScanningViews look up the radio and the empty-list
                                    // hint inside it by id.
                                    pField.setParent(scanBinding.getRoot());

                                    // QUANTITY uses a RecyclerView with QuantityAdapter and hides
                                    // the ListView. setView stores that RecyclerView, so the
                                    // notifyDataSetChanged at the end of addCode reaches this
                                    // adapter.
                                    if (field.getType() == EScenarioFieldType.QUANTITY) {

                                        scanBinding.itemsListView.setVisibility(View.GONE);
                                        pField.setView(scanBinding.itemsRecyclerView);
                                        QuantityAdapter quantityAdapter = new QuantityAdapter(getActivity(), values, field);
                                        scanBinding.itemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        scanBinding.itemsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                                        scanBinding.itemsRecyclerView.setAdapter(quantityAdapter);

                                        // After each adapter change the count text, the list
                                        // height and the empty-list hint are brought back in step
                                        // with the adapter's item count.
                                        quantityAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                                            @Override
                                            public void onChanged() {
                                                Log.d(TAG, "onChanged: quantity changed");
                                                scanBinding.countText.setText(String.valueOf(quantityAdapter.getItemCount()));
                                                AppUtils.setListViewHeightBasedOnChildren(scanBinding.itemsListView);
                                                scanBinding.emptyListText.setVisibility(quantityAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                                            }
                                        });

                                        scanBinding.emptyListText.setVisibility(quantityAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

                                    } else {

                                        // Other scan types use the ListView with CodeListAdapter;
                                        // addCode and removeCode cast this view's adapter to
                                        // ArrayAdapter when they notify it.
                                        pField.setView(scanBinding.itemsListView);
                                        scanBinding.itemsRecyclerView.setVisibility(View.GONE);
                                        CodeListAdapter codeListAdapter = new CodeListAdapter(getActivity(), values, field);

                                        scanBinding.itemsListView.setAdapter(codeListAdapter);
                                        // Same bookkeeping as the quantity observer, driven by
                                        // ListView dataset notifications instead of RecyclerView
                                        // ones.
                                        codeListAdapter.registerDataSetObserver(new DataSetObserver() {
                                            @Override
                                            public void onChanged() {
                                                scanBinding.countText.setText(String.valueOf(codeListAdapter.getCount()));
                                                AppUtils.setListViewHeightBasedOnChildren(scanBinding.itemsListView);
                                                scanBinding.emptyListText.setVisibility(codeListAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                                            }
                                        });

                                        scanBinding.emptyListText.setVisibility(codeListAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

                                        scanBinding.itemsListView.setDivider(null);
                                        scanBinding.itemsListView.setDividerHeight(0);

                                        // The ListView's height is recomputed 80 ms and again 200
                                        // ms after creation, once it has had a chance to lay out
                                        // its rows; the static helpers capture only the binding.
                                        new Handler().postDelayed(() -> ScenarioStepFragment.refreshListHeight(scanBinding), 80);
                                        new Handler().postDelayed(() -> ScenarioStepFragment.updateListHeight(scanBinding), 200);
                                    }

                                    // Only editable fields in STEP mode keep the radio. Tapping
                                    // the count, the title or the card toggles it, and its change
                                    // runs onFieldChecked, which sets or clears activeField.
                                    if (mode == ViewMode.STEP && !field.isReadOnly()) {

                                        AppCompatRadioButton checkBox = scanBinding.checkBox;
                                        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onFieldChecked(field, pField, compoundButton, isChecked));
                                        scanBinding.countText.setOnClickListener(view -> onCountClicked(checkBox, view));
                                        scanBinding.fieldNameText.setOnClickListener(view -> onLabelClicked(checkBox, view));
                                        fieldCard.fieldCard.setOnClickListener(view -> onCardClicked(checkBox, view));
                                    } else {
                                        scanBinding.checkBox.setVisibility(View.GONE);
                                    }

                                    Log.d(TAG, "onCreateView: add scan view");

                                    fieldCard.fieldCard.addView(scanBinding.getRoot(), ftParam);

                                    addedFields = true;
                                    repeat++;
                                    break;

                                case SELECT:
                                    label = createLabel(locale, field);
                                    fieldCard.fieldCard.addView(label, ftParam);

                                    // In STEP mode the field_select layout shows the chosen
                                    // option's label; a tap on the label or the layout opens
                                    // showSelectDialog, which writes the choice into the field.
                                    if (mode == ViewMode.STEP) {
                                        LayoutInflater selectInflater = LayoutInflater.from(getActivity());

                                        View selectData = selectInflater.inflate(R.layout.field_select, null, false);

                                        TextView cardData = selectData.findViewById(R.id.tvSelectLabel);

                                        fieldCard.fieldCard.addView(selectData, ftParam);

                                        if (!field.isReadOnly()) {
                                            // createLabel returns null when getActivity() is null.
                                            if (label != null) {
                                                label.setOnClickListener(view -> onSelectLabelClicked(pField, cardData, view));
                                            }
                                            selectData.setOnClickListener(view -> onSelectCardClicked(pField, cardData, view));
                                        } else {
                                            selectData.setEnabled(false);
                                        }

                                        // The stored value is matched case-insensitively against
                                        // every option's value, whatever the option type; the
                                        // first match's localized label is shown, and no match
                                        // leaves the text empty.
                                        String value = values.size() > 0 ? values.get(0).toString() : null;
                                        for (ScenarioFieldOption v : field.getOptions()) {
                                            if (v.getValue().equalsIgnoreCase(value)) {
                                                cardData.setText(HtmlCompat.fromHtml(AppUtils.localizedValue(locale, v.getLabel()), HtmlCompat.FROM_HTML_MODE_LEGACY));
                                                break;
                                            }
                                        }

                                        pField.setView(cardData);
                                        addedFields = true;
                                        repeat++;
                                    } else {
                                        // Summary mode shows the matched option label as plain
                                        // text with no click handling.
                                        TextView cardData = new TextView(getContext());

                                        String value = values.size() > 0 ? values.get(0).toString() : null;
                                        for (ScenarioFieldOption v : field.getOptions()) {
                                            if (v.getValue().equalsIgnoreCase(value)) {
                                                cardData.setText(HtmlCompat.fromHtml(AppUtils.localizedValue(locale, v.getLabel()), HtmlCompat.FROM_HTML_MODE_LEGACY));
                                                break;
                                            }
                                        }

                                        fieldCard.fieldCard.addView(cardData, ftParam);

                                        addedFields = true;
                                        repeat++;
                                    }
                                    break;

                                case BUTTONS:
                                    label = createLabel(locale, field);
                                    fieldCard.fieldCard.addView(label, ftParam);

                                    if (mode == ViewMode.STEP) {
                                        LinearLayout layout = new LinearLayout(getActivity());
                                        layout.setGravity(Gravity.CENTER_HORIZONTAL);

                                        // Single selection means checking one chip unchecks the
                                        // others, and unchecking the last chip reports an id with
                                        // no chip, which onChipChecked treats as clearing the
                                        // values.
                                        ChipGroup group = new ChipGroup(getActivity());
                                        group.setSingleSelection(true);

                                        // Sorted by option order, then by localized label, on a
                                        // copy of the option list.
                                        List<ScenarioFieldOption> options = ScenarioStepFragment.this.sortedOptions(field, locale);

                                        String value = values.size() > 0 ? values.get(0).toString() : null;

                                        for (ScenarioFieldOption v : options) {
                                            // Only SELECT_OPTIONS entries become chips; each chip
                                            // is tagged with its option id, which onChipChecked
                                            // maps back to the option's value.
                                            if (v.getType() == EScenarioFieldOptionType.SELECT_OPTIONS) {
                                                Chip chip = (Chip) LayoutInflater.from(getActivity()).inflate(R.layout.field_buttons, null, false);
                                                chip.setId(View.generateViewId());
                                                chip.setTag(v.getOptionId());
                                                chip.setEnabled(!field.isReadOnly());
                                                chip.setText(HtmlCompat.fromHtml(AppUtils.localizedValue(locale, v.getLabel()), HtmlCompat.FROM_HTML_MODE_LEGACY));

                                                // A chip whose option value equals the stored value
                                                // exactly (case-sensitive here) starts checked. This
                                                // happens before the group's listener is attached,
                                                // so the preselection does not rewrite values. As
                                                // this branch runs only in STEP mode, every option
                                                // chip is added.
                                                if (Objects.equals(value, v.getValue())) {
                                                    chip.setChecked(true);
                                                    group.addView(chip);
                                                } else if (mode == ViewMode.STEP) {
                                                    group.addView(chip);
                                                }
                                            }
                                        }

                                        if (mode == ViewMode.STEP) {
                                            // The listener writes straight into the values list
                                            // captured here, which is the field's own list.
                                            group.setOnCheckedChangeListener((chipGroup, checkedId) -> onChipChecked(field, values, chipGroup, checkedId));
                                        }

                                        if (field.isReadOnly()) {
                                            group.setEnabled(false);
                                        }

                                        LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        chipParams.topMargin = (int) getResources().getDimension(R.dimen.indent);

                                        layout.addView(group, chipParams);

                                        // The centred wrapper around the chip group is the field's
                                        // parent for shaking on validation errors.
                                        pField.setParent(layout);
                                        fieldCard.fieldCard.addView(layout, ftParam);

                                        addedFields = true;
                                        repeat++;
                                    } else {
                                        // Summary mode shows only the matched option's label text,
                                        // like the SELECT summary.
                                        TextView cardData = new TextView(getContext());

                                        String value = values.size() > 0 ? values.get(0).toString() : null;
                                        for (ScenarioFieldOption v : field.getOptions()) {
                                            if (v.getValue().equalsIgnoreCase(value)) {
                                                cardData.setText(HtmlCompat.fromHtml(AppUtils.localizedValue(locale, v.getLabel()), HtmlCompat.FROM_HTML_MODE_LEGACY));
                                                break;
                                            }
                                        }

                                        fieldCard.fieldCard.addView(cardData, ftParam);
                                        addedFields = true;
                                        repeat++;
                                    }

                                    break;
                            }
                        } else {
                            Log.d(TAG, "onCreateView: field is hidden " + field.getId() + " " + field.getLabel());
                        }

                    } else {
                        Log.d(TAG, "onCreateView: ignore empty field " + field.getLabel());
                    }
                }
            }

            // The step's last card is added only if it holds at least one field.
            if (repeat > 0) {
                addFieldCard(fieldCard, fields);
            }

        }

        // The bottom panel belongs to the activity layout, so it is looked up and wired from the
        // activity.
        PackageManager pm = getActivity().getPackageManager();

        View lBottom = getActivity().findViewById(R.id.lBottomPanel);

        // The panel appears only in STEP mode with at least one scan target; otherwise it is
        // hidden.
        if (scanFields.size() > 0 && mode == ViewMode.STEP) {
            lBottom.setVisibility(View.VISIBLE);

            // The camera scan button needs any camera on the device; without one it is hidden and
            // codes come from scanners or manual entry.
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                lBottom.findViewById(R.id.lScan).setOnClickListener(ScenarioStepFragment.this::onScanClicked);
            } else {
                lBottom.findViewById(R.id.lScan).setVisibility(View.GONE);
            }

            lBottom.findViewById(R.id.lAdd).setOnClickListener(ScenarioStepFragment.this::onAddClicked);

            if (multipleScanningModes) {
                lBottom.findViewById(R.id.ivBarcode).setOnClickListener(ScenarioStepFragment.this::onBarcodeModeClicked);
                lBottom.findViewById(R.id.ivRfid).setOnClickListener(ScenarioStepFragment.this::onRfidModeClicked);
            } else {
                lBottom.findViewById(R.id.ivBarcode).setVisibility(View.GONE);
                lBottom.findViewById(R.id.ivRfid).setVisibility(View.GONE);
            }

            if (rfidPresent) {
                lBottom.findViewById(R.id.ivCog).setOnClickListener(ScenarioStepFragment.this::onSettingsClicked);
            } else {
                lBottom.findViewById(R.id.ivCog).setVisibility(View.GONE);
            }

            // With a single scan target its radio is hidden and the hint asks to scan directly,
            // because addCode selects the lone field by itself.
            if (scanFields.size() == 1) {
                scanFields.get(0).getParent().findViewById(R.id.check).setVisibility(View.GONE);
                ((TextView) scanFields.get(0).getParent().findViewById(R.id.tvEmptyList)).setText(R.string.scan_code);
            }

        } else {
            lBottom.setVisibility(View.GONE);
        }

        // rfidMode is false here, so this flip switches to RFID, enables RFID listening on each
        // scanner config and resets the mode icons; inform is false, so no toast appears.
        toggleScanMode(false);

        return rootView;
    }

    /**
     * Null-safe: a null or empty values list counts as no values.
     */
    private static boolean hasValues(ScenarioPendingData.Field f) {
        return (f.getValues() != null && f.getValues().size() > 0);
    }

    /**
     * Compares step ids, so different iterations of one step count as the same step for numbering.
     */
    private static boolean isSameStep(ScenarioPendingData.Step step, ScenarioPendingData.Step s) {
        return s.getStep().getStepId().equals(step.getStep().getStepId());
    }

    /**
     * Called 80 ms after the list is built; updateListHeight performs the same recompute at 200
     * ms.
     */
    private static void refreshListHeight(FieldScanningBinding scanBinding) {
        AppUtils.setListViewHeightBasedOnChildren(scanBinding.itemsListView);
    }

    private static void updateListHeight(FieldScanningBinding scanBinding) {
        AppUtils.setListViewHeightBasedOnChildren(scanBinding.itemsListView);
    }

    /**
     * Checking a radio makes its field the scan target. Unchecking clears the target only when it
     * is this field, so the old radio turning off after another is selected does not wipe the new
     * target. updateScanningViews then unchecks the others, which gives radio-group behaviour
     * across cards.
     */
    private void onFieldChecked(ScenarioField field, ScenarioPendingData.Field pField, CompoundButton compoundButton, boolean isChecked) {
        Log.d(TAG, "onCreateView: on checked " + isChecked + " " + field.getLabel());
        if (isChecked) {
            activeField = pField;
        } else if (activeField == pField) {
            activeField = null;
        }
        updateScanningViews();
    }


    /**
     * The count text, the title and the whole card all forward a tap to the radio, so each of them
     * selects or deselects the field.
     */
    private static void onCountClicked(AppCompatRadioButton checkBox, View view) {
        checkBox.toggle();
    }

    private static void onLabelClicked(AppCompatRadioButton checkBox, View view) {
        checkBox.toggle();
    }

    private static void onCardClicked(AppCompatRadioButton checkBox, View view) {
        checkBox.toggle();
    }

    private void onSelectLabelClicked(ScenarioPendingData.Field field, TextView cardData, View view) {
        showSelectDialog(field, cardData);
    }

    private void onSelectCardClicked(ScenarioPendingData.Field field, TextView cardData, View view) {
        showSelectDialog(field, cardData);
    }

    /**
     * Maps the checked chip's option-id tag back to its option, ignoring case, and replaces the
     * values with that option's value; for example tag "opt2" for value "B" leaves values as
     * ["B"]. An id with no matching option leaves values unchanged, and no checked chip clears
     * them.
     */
    private static void onChipChecked(ScenarioField field, List values, ChipGroup chipGroup, int checkedId) {
        Log.d(TAG, "onCheckedChanged: checkedId: " + checkedId);
        Chip checkedChip = chipGroup.findViewById(checkedId);
        if (checkedChip != null) {
            String code = checkedChip.getTag().toString();
            for (ScenarioFieldOption v : field.getOptions()) {
                if (v.getOptionId().equalsIgnoreCase(code)) {
                    values.clear();
                    values.add(v.getValue());
                    break;
                }
            }
        } else {
            values.clear();
        }
    }

    private void onPictureClicked(ScenarioPendingData.Field field, View view) {
        takePicture(field);
    }

    private void onSignatureClicked(ScenarioPendingData.Field field, View view) {
        openSignature(field);
    }

    private void onScanClicked(View view) {
        startCameraScan();
    }

    private void onAddClicked(View view) {
        showManualEntryDialog();
    }

    /**
     * Both mode icons call toggleScanMode(true), so tapping either one flips between RFID and
     * barcode and shows the new mode in a toast.
     */
    private void onBarcodeModeClicked(View view) {
        toggleScanMode(true);
    }

    private void onRfidModeClicked(View view) {
        toggleScanMode(true);
    }

    private void onSettingsClicked(View view) {
        showScannerOptions();
    }

    /**
     * Inflated without a parent; the card appears on screen only once addFieldCard attaches it.
     */
    private FieldCardBinding createFieldCard(LayoutInflater inflater) {
        FieldCardBinding card = FieldCardBinding.inflate(inflater);
        Log.d(TAG, "generateFieldCard: " + card.getRoot().getId());
        return card;
    }

    /**
     * Cards are appended full-width in creation order, so they follow the step and separator
     * order.
     */
    private void addFieldCard(FieldCardBinding fieldCard, LinearLayout fields) {
        Log.d(TAG, "addFieldCard: " + fieldCard.getRoot().getId());
        LinearLayout.LayoutParams fcParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        fields.addView(fieldCard.getRoot(), fcParams);
    }

    /**
     * Copies text from the current step's TEXTFIELD and TEXTAREA inputs into their values; other
     * field types are updated directly by their handlers. Text is trimmed and blank text stores an
     * empty list: "  42 " is stored as ["42"], "   " as []. Fields without a view, such as hidden
     * ones, keep their existing values.
     */
    public void saveStepValues() {

        for (ScenarioPendingData.Field pField : ScenarioNavigator.getCurrentStep().getFields()) {

            ScenarioField field = pField.getField();
            List values = new ArrayList();
            String data;

            // A hidden field has no view: it keeps its values (e.g. set from another app's initialData).
            if ((field.getType() == EScenarioFieldType.TEXTAREA || field.getType() == EScenarioFieldType.TEXTFIELD) && pField.getView() != null) {
                data = ((EditText) pField.getView()).getText().toString();
                Log.d(TAG, "saveStepValues: saving " + data + " on " + field.getFieldId());
                pField.setValues(new ArrayList());
                if (!data.trim().isEmpty()) {
                    values.add(data.trim());
                    pField.getValues().add(data.trim());
                }
                // The final list replaces the intermediate one, so the field ends with a fresh
                // list holding at most one trimmed string.
                pField.setValues(new ArrayList(values));
            }
        }
    }


    /**
     * Builds a field label with a red asterisk for required fields, the colorSecond colour and a
     * text size read in pixels from the dimen_label_input theme attribute, with -1 as the
     * fallback. Returns null without an activity.
     */
    private TextView createLabel(Locale locale, ScenarioField field) {

        if (getActivity() == null) {
            return null;
        }

        TextView label = new TextView(getContext());
        label.setText(HtmlCompat.fromHtml(
                AppUtils.localizedValue(locale, field.getLabel()) + (field.isRequired() ? "<font color='red' >*</font>" : ""), HtmlCompat.FROM_HTML_MODE_LEGACY));
        label.setTextColor(getResources().getColor(R.color.colorSecond));

        int[] attrs = new int[]{R.attr.dimen_label_input};
        TypedValue typedValue = new TypedValue();
        Log.d(TAG, "defaultFieldLabel: typedValue.data " + typedValue.data);
        TypedArray typedArray = getActivity().obtainStyledAttributes(typedValue.data, attrs);
        float dim = typedArray.getDimension(0, -1f);
        Log.d(DebugTag.buildTag(this), "onCreateView: textSize: " + dim);
        // The TypedArray is recycled right after the dimension is read, as the platform requires
        // for obtainStyledAttributes results.
        typedArray.recycle();
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim);

        return label;
    }

    /**
     * Lists the sorted SELECT_OPTIONS options keyed by option id, titled with the field's
     * localized label; the chosen item is written by onSelectOption.
     */
    private void showSelectDialog(ScenarioPendingData.Field pField, TextView cardData) {

        Locale locale = org.apache.commons.lang3.LocaleUtils.toLocale(PreferencesUtil.getLanguage(getContext()));

        SelectDialog dialog = new SelectDialog(getActivity());

        List<DialogItem> list = new ArrayList<>();

        List<ScenarioFieldOption> options = sortedOptions(pField.getField(), locale);

        dialog.setTitle(AppUtils.localizedValue(locale, pField.getField().getLabel()));

        for (ScenarioFieldOption v : options) {
            if (v.getType() == EScenarioFieldOptionType.SELECT_OPTIONS) {
                DialogItem item = new DialogItem(v.getOptionId(), 0, HtmlCompat.fromHtml(AppUtils.localizedValue(locale, v.getLabel()), HtmlCompat.FROM_HTML_MODE_LEGACY));
                list.add(item);
            }
        }

        // The same sorted list is passed on, so the selected key is resolved against exactly the
        // options that were shown.
        dialog.setOnItemSelectedListener(item -> ScenarioStepFragment.onSelectOption(options, pField, cardData, locale, item));

        dialog.setItems(list);
        dialog.show();
    }

    /**
     * Finds the option whose id equals the item key ignoring case, replaces the values with a new
     * mutable one-element list holding its value and shows its label. A key with no match changes
     * nothing.
     */
    private static void onSelectOption(List<ScenarioFieldOption> options, ScenarioPendingData.Field pField, TextView cardData, Locale locale, DialogItem item) {
        for (ScenarioFieldOption v : options) {
            if (item.getKey().equalsIgnoreCase(v.getOptionId())) {
                pField.setValues(new ArrayList<>(Collections.singletonList(v.getValue())));
                cardData.setText(HtmlCompat.fromHtml(AppUtils.localizedValue(locale, v.getLabel()), HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
            }
        }
    }

    /**
     * Copies the options so the field's own order is untouched, then sorts by getOrder and breaks
     * ties by localized label. Two options of order 1 labelled "Yes" and "No" come out as "No",
     * "Yes".
     */
    private List<ScenarioFieldOption> sortedOptions(ScenarioField field, Locale locale) {
        List<ScenarioFieldOption> options = new ArrayList<>(field.getOptions());
        Collections.sort(options, ComparatorCompat.comparing(ScenarioFieldOption::getOrder).thenComparing((com.annimon.stream.function.Function<ScenarioFieldOption, String>) o -> ScenarioStepFragment.localizeOption(locale, o)));
        return options;
    }


    private static String localizeOption(Locale locale, ScenarioFieldOption option) {
        return AppUtils.localizedValue(locale, option.getLabel());
    }

    /**
     * Lets the user type a code by hand; the OK button sends it through the same addCode path as
     * scans.
     */
    private void showManualEntryDialog() {
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setTitle(R.string.manual_encoding_title);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        EditText text = (EditText) inflater.inflate(R.layout.field_scanning_manual, null, false);

        builder.setView(text);

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton("OK", (dialogInterface, i) -> onManualEntryConfirmed(text, dialogInterface, i));

        builder.show();
    }

    /**
     * Empty text is ignored; text of only spaces is passed on but addCode drops it after trimming.
     */
    private void onManualEntryConfirmed(EditText text, DialogInterface dialogInterface, int i) {
        String data = text.getText().toString();
        if (!data.isEmpty()) {
            addCode(data, null, false);
        }
    }

    /**
     * Started for this fragment, so the scan result comes back to this fragment's
     * onActivityResult, where IntentIntegrator recognises it.
     */
    private void startCameraScan() {
        com.google.zxing.integration.android.IntentIntegrator.forSupportFragment(this).setOrientationLocked(false).initiateScan();
    }

    /**
     * MAX_SIZE limits the number of images: with max 3 and three stored paths an error shows and
     * no capture starts. A non-numeric limit is logged and ignored. Otherwise the field becomes
     * active and the returned request is kept for onActivityResult.
     */
    private void takePicture(ScenarioPendingData.Field pField) {

        if (getActivity() == null) {
            return;
        }

        for (ScenarioFieldOption v : pField.getField().getOptions()) {
            if (v.getType() == EScenarioFieldOptionType.MAX_SIZE) {
                try {
                    int max = Integer.parseInt(v.getValue());
                    if (pField.getValues().size() >= max) {
                        MessageUtils.show(getContext(), getString(R.string.error_max_number_image, max));
                        return;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "takePicture: ", e);
                }
            }
        }

        activeField = pField;

        pendingRequest = ImageUtil.takePicture(getActivity(), this);
    }


    /**
     * The scan result is parsed first: a non-null result means it was a camera scan, and null
     * contents show a cancel toast while real contents go through addCode like a manual entry.
     * Otherwise a request code equal to the pending picture request appends the processed file
     * path to the active field and refreshes its image list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);

        com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                MessageUtils.show(getActivity(), "Cancelled", Toast.LENGTH_LONG);
            } else {
                addCode(result.getContents(), null, false);
            }
        } else if (pendingRequest.getKey() == requestCode) {

            String filePath = ImageUtil.processPictureResult(getActivity(), requestCode, resultCode, pendingRequest.getValue());

            if (filePath != null && activeField != null) {
                activeField.getValues().add(filePath);

                RecyclerView.Adapter adapter = ((RecyclerView) activeField.getParent()).getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Makes the field active and swaps this view for a SignFragment placed in the activity's
     * topView container.
     */
    private void openSignature(ScenarioPendingData.Field field) {
        activeField = field;

        SignFragment signFragment = new SignFragment();

        // The top container is shown and this fragment's root hidden; setScannedValue makes the
        // root visible again.
        getActivity().findViewById(R.id.topView).setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.topView, signFragment, signFragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Brings the step view back. With a path and an active field, the values are replaced by that
     * single path, so a signature field holds one image. activeField is cleared in every case,
     * including a null path.
     */
    public void setScannedValue(String filePath) {
        rootView.setVisibility(View.VISIBLE);
        if (filePath != null && activeField != null) {
            activeField.getValues().clear();
            activeField.getValues().add(filePath);

            RecyclerView.Adapter adapter = ((RecyclerView) activeField.getParent()).getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        activeField = null;
    }

    /**
     * Scanner callbacks are moved onto the UI thread with runOnUiThread because each handler
     * touches views. SCAN forwards the code and the inverted flag, START and STOP update the mode
     * icon state, and other events are ignored.
     */
    @Override
    public void notify(ScanListener.ScanEvent event, String epc, boolean inverted) {
        if (getActivity() == null) {
            return;
        }
        Log.d(TAG, "notify: " + event + " epc: " + epc + " inv: " + inverted);
        if (event == ScanListener.ScanEvent.SCAN) {
            getActivity().runOnUiThread(() -> addScannedCode(epc, inverted));
        } else if (event == ScanListener.ScanEvent.START_SCANNING) {
            getActivity().runOnUiThread(ScenarioStepFragment.this::onStartScanning);
        } else if (event == ScanListener.ScanEvent.STOP_SCANNING) {
            getActivity().runOnUiThread(ScenarioStepFragment.this::onStopScanning);
        }
    }

    private void addScannedCode(String epc, boolean inverted) {
        addCode(epc, null, inverted);
    }

    private void onStartScanning() {
        toggleScanModeState(true);
    }

    private void onStopScanning() {
        toggleScanModeState(false);
    }


    /**
     * Every code ends here, and the order of checks matters. Blank input or no scan targets are
     * ignored; the target is resolved; a repeated non-inverted code asks to delete; the UNIQUE
     * condition and format are checked; model fields may pick a model; duplicates are dropped; GS1
     * and model fields require an EPC or URN. Then the code is stored, the list notified and an
     * alert played.
     */
    private void addCode(String s, String modelId, boolean inverted) {
        if (getActivity() == null) {
            return;
        }

        if (s != null && !s.trim().isEmpty() && !scanFields.isEmpty()) {

            String value = s.trim();

            Log.d(TAG, "addCode: " + value);
            Log.d(TAG, "addCode: modelId: " + modelId);
            Log.d(TAG, "addCode: scanningField: " + (activeField != null ? activeField.getField().getLabel() : null));

            // When no error is pending, a reset is scheduled 1500 ms ahead; any error message
            // within that window sets errorShown, and later errors in the window stay silent.
            if (!errorShown) {
                new Handler().postDelayed(this::clearErrorFlag, 1500);
            }

            // With exactly one scan field it becomes the target by itself. With several, nothing
            // is stored until the user selects one. A picture or signature field left active by
            // its capture is no scan target.
            if (activeField == null || !scanFields.contains(activeField)) {
                if (scanFields.size() == 1) {
                    activeField = scanFields.get(0);
                } else {
                    if (!errorShown) {
                        errorShown = true;
                        MessageUtils.show(getActivity(), getString(R.string.error_no_field_selected));
                    }
                    return;
                }
            }

            // A non-inverted scan of a code already stored as a CodePojo, compared on source
            // ignoring case, opens the delete confirmation instead of adding. Inverted scans skip
            // this and reach the duplicate check below, which ignores them silently.
            if (!inverted) {
                for (Object o : activeField.getValues()) {
                    if (o instanceof CodePojo) {
                        if (((CodePojo) o).getSource().equalsIgnoreCase(value)) {
                            confirmDeleteCode(activeField, o);
                            return;
                        }
                    }
                }
            }

            // Only the first SCANNING_CONDITION option of the field counts.
            ScenarioFieldOption scanningOpt = com.annimon.stream.Stream.of(activeField.getField().getOptions())
                    .filter(ScenarioStepFragment::isScanningCondition)
                    .findFirst().orElse(null);

            if (scanningOpt != null) {
                try {
                    // UNIQUE allows a single value, so a second code is refused with a toast. A
                    // condition value that is no EScanningCondition name throws from valueOf, is
                    // logged and imposes no limit.
                    EScanningCondition condition = EScanningCondition.valueOf(scanningOpt.getValue());
                    if (condition == EScanningCondition.UNIQUE && activeField.getValues().size() > 0) {
                        if (!errorShown) {
                            errorShown = true;
                            MessageUtils.show(getActivity(), getString(R.string.error_one_code_allowed));
                        }
                        return;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "addCode: " + e.getClass() + " " + e.getMessage());
                }
            }

            // The field's FORMAT and MAX_SIZE options are applied to the trimmed code; a failure
            // shows its message at most once per debounce window and nothing is stored.
            String error = validateFormat(activeField.getField(), value);
            if (error != null) {
                if (!errorShown) {
                    errorShown = true;
                    MessageUtils.show(getActivity(), error);
                }
                return;
            }

            // The parsed result serves two purposes: it decides whether the code is an EPC, and it
            // is stored in the CodePojo as the parsed code.
            boolean epcOk = false;
            Object code = AppUtils.parseEpcCode(value);

            if (code instanceof EpcTag) {
                epcOk = true;

                // A model field with an EPC and no model yet goes through addCodeForModel, which
                // calls addCode again with a model id; that call skips this branch, so the
                // recursion stops after one level.
                if (activeField.getField().getType() == EScenarioFieldType.SCANNING_MODEL && modelId == null) {
                    addCodeForModel(value, (EpcTag) code);
                    return;
                }
            }

            // Duplicates are dropped silently: CodePojo values compare by source ignoring case,
            // other values by equals with the string. A QuantityPojo never equals a String, so
            // quantity counts are not stopped here.
            List values = activeField.getValues();
            for (Object o : values) {
                if (o instanceof CodePojo) {
                    if (((CodePojo) o).getSource().equalsIgnoreCase(value)) {
                        return;
                    }
                } else {
                    if (Objects.equals(value, o)) {
                        return;
                    }
                }
            }

            // GS1 and model fields accept only a code that parsed as an EPC or that
            // AppUtils.isUrnCode accepts; the error toast is suppressed for inverted scans.
            if ((activeField.getField().getType() == EScenarioFieldType.SCANNING_GS1
                    || activeField.getField().getType() == EScenarioFieldType.SCANNING_MODEL)
                    && !epcOk
                    && !AppUtils.isUrnCode(value)) {
                if (!inverted && !errorShown) {
                    errorShown = true;
                    MessageUtils.show(getActivity(), getString(R.string.error_gs1_validation, value));
                }
                return;
            }

            // Quantity fields keep one entry per EPC class string and count scans: the first scan
            // of a value adds quantity 1.0, a third scan of it leaves 3.0. matchesEpc casts every
            // stored value to QuantityPojo.
            if (activeField.getField().getType() == EScenarioFieldType.QUANTITY) {
                QuantityPojo pojo = (QuantityPojo) com.annimon.stream.Stream.of(activeField.getValues())
                        .filter(o -> ScenarioStepFragment.matchesEpc(value, o))
                        .findFirst().orElse(null);

                Log.d(TAG, "addCode: found qty: " + value + " -> " + (pojo != null ? pojo.getQuantity() : null));
                if (pojo == null) {
                    pojo = new QuantityPojo();
                    pojo.setEpcClass(value);
                    pojo.setQuantity(1d);
                    activeField.getValues().add(pojo);
                } else {
                    pojo.setQuantity(pojo.getQuantity() + 1d);
                }
            } else {
                // The CodePojo keeps the trimmed source, the model id (null unless a model was
                // picked) and the parsed code.
                CodePojo codePojo = new CodePojo();
                codePojo.setSource(value);
                codePojo.setModelId(modelId);
                codePojo.setCode(code);

                activeField.getValues().add(codePojo);
            }


            // The view stored by setView is either the ListView of codes or the RecyclerView of
            // quantities; notifying its adapter fires the observers from onCreateView, which
            // update the count, height and empty hint.
            Object manager = activeField.getView();
            if (manager instanceof ListView) {
                ((ArrayAdapter) ((ListView) manager).getAdapter()).notifyDataSetChanged();
            } else if (manager instanceof RecyclerView) {
                ((RecyclerView) manager).getAdapter().notifyDataSetChanged();
            }

            // The INFO alert plays only after a code has been stored.
            logManager.playAlert(AlertNotifier.AlertLevel.INFO);
        }
    }

    /**
     * Scheduled by addCode; re-enables error toasts for the next scan.
     */
    private void clearErrorFlag() {
        errorShown = false;
    }

    private static boolean isScanningCondition(ScenarioFieldOption option) {
        return option.getType() == EScenarioFieldOptionType.SCANNING_CONDITION;
    }

    /**
     * Compares a quantity entry's EPC class to the scanned value with exact, case-sensitive
     * equality.
     */
    private static boolean matchesEpc(String epcClass, Object quantity) {
        return ((QuantityPojo) quantity).getEpcClass().equals(epcClass);
    }

    /**
     * The message names the code's source for a CodePojo, or its string form otherwise; OK removes
     * it, cancel leaves it stored.
     */
    private void confirmDeleteCode(ScenarioPendingData.Field field, Object o) {
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setTitle(R.string.title_confirmation);
        builder.setMessage(getString(R.string.delete_code, (o instanceof CodePojo ? ((CodePojo) o).getSource() : o.toString())));

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton("OK", (dialogInterface, i) -> removeCode(field, o, dialogInterface, i));

        builder.show();
    }

    /**
     * Removes that exact object and notifies the ListView's adapter, whose observer updates the
     * count, height and empty hint.
     */
    private static void removeCode(ScenarioPendingData.Field field, Object o, DialogInterface dialogInterface, int i) {
        field.getValues().remove(o);
        ((ArrayAdapter) ((ListView) field.getView()).getAdapter()).notifyDataSetChanged();
    }


    /**
     * Keeps models whose EPC class is a prefix of the tag's pure identity. None shows a message
     * and stores nothing; exactly one is chosen automatically with a message; several open a
     * dialog whose choice is passed back to addCode.
     */
    private void addCodeForModel(String s, EpcTag code) {

        List<DialogItem> list = new ArrayList<>();

        for (Model m : models) {
            if (code.getPureIdentity().startsWith(m.getEpcClass())) {
                list.add(new DialogItem(m.getModelId(), 0, m.getLabel()));
            }
        }

        if (list.size() == 0) {
            MessageUtils.show(getActivity(), getString(R.string.no_model_for_epc));
            return;
        } else if (list.size() == 1) {
            MessageUtils.show(getActivity(), getString(R.string.model_selected, list.get(0).getLabel()));
            addCode(s, list.get(0).getKey(), false);
            return;
        }

        SelectDialog dialog = new SelectDialog(getActivity());
        dialog.setTitle(R.string.select_model);
        dialog.setItems(list);

        dialog.setOnItemSelectedListener(item -> onModelSelected(s, item));

        dialog.show();
    }

    private void onModelSelected(String s, DialogItem item) {
        addCode(s, item.getKey(), false);
    }


    /**
     * Summary mode always passes. In STEP mode the current step's fields are checked in order:
     * each value (a CodePojo by its source, anything else by toString) goes through
     * validateFormat, then required fields must have values. The first failure shows a message,
     * shakes the field's container and returns false.
     */
    public boolean validateFields() {

        if (mode != ViewMode.STEP) {
            return true;
        }

        Locale locale = org.apache.commons.lang3.LocaleUtils.toLocale(PreferencesUtil.getLanguage(getContext()));

        for (ScenarioPendingData.Field field : ScenarioNavigator.getCurrentStep().getFields()) {

            boolean required = field.getField().isRequired();
            Log.d(TAG, "validateFields: fieldId: " + field.getField().getFieldId());
            Log.d(TAG, "validateFields: required: " + required);
            Log.d(TAG, "validateFields: values: " + field.getValues());

            for (Object v : field.getValues()) {
                String value = v instanceof CodePojo ? ((CodePojo) v).getSource() : v.toString();


                String error = validateFormat(field.getField(), value);
                if (error != null) {
                    MessageUtils.show(getActivity(), HtmlCompat.fromHtml(error, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    // The container set by setParent is preferred; the value view is used only
                    // when no parent was stored, and nothing is shaken unless it is a View.
                    Object parent = field.getParent() != null ? field.getParent() : field.getView();
                    if (parent instanceof View) {
                        AppUtils.shakeView(getActivity(), (View) parent);
                    }
                    return false;
                }
            }

            if (required) {
                if (field.getValues() == null || field.getValues().isEmpty()) {
                    MessageUtils.show(getActivity(), getString(R.string.error_field_required, HtmlCompat.fromHtml(AppUtils.localizedValue(locale, field.getField().getLabel()), HtmlCompat.FROM_HTML_MODE_LEGACY)));
                    Object parent = field.getParent() != null ? field.getParent() : field.getView();
                    if (parent instanceof View) {
                        AppUtils.shakeView(getActivity(), (View) parent);
                    }
                    return false;
                }
            }

        }
        return true;
    }


    /**
     * Returns the first error message or null. A FORMAT value naming an ERegexType is replaced by
     * that type's regex; any other value is used as a regex itself. find() accepts a partial
     * match, so "[0-9]+" accepts "ab12". An invalid regex counts as a format error. MAX_SIZE
     * counts characters for text fields only: with max 5, "abcdef" fails.
     */
    private String validateFormat(ScenarioField field, String value) {
        for (ScenarioFieldOption v : field.getOptions()) {
            if (v.getType() == EScenarioFieldOptionType.FORMAT) {
                String reg = v.getValue();

                try {
                    ERegexType type = ERegexType.valueOf(reg);
                    // valueOf throws for a value that is no enum name, which keeps the raw value
                    // as the pattern.
                    reg = type.getRegex();
                } catch (Exception e) {
                    Log.d(TAG, "validateFormat: " + e.getClass() + " " + e.getMessage());
                }

                // A null regex skips the check, so an ERegexType without a regex imposes no
                // format.
                if (reg != null) {
                    Log.d(TAG, "validateFormat: data: '" + value + "' reg: '" + reg + "'");
                    try {
                        Pattern pattern = Pattern.compile(reg);
                        Matcher matcher = pattern.matcher(value);
                        if (!matcher.find()) {
                            return getString(R.string.error_field_format);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "validateFormat: ", ex);
                        return getString(R.string.error_field_format);
                    }
                }
            } else if (v.getType() == EScenarioFieldOptionType.MAX_SIZE && (field.getType() == EScenarioFieldType.TEXTAREA || field.getType() == EScenarioFieldType.TEXTFIELD)) {
                Log.d(TAG, "validateFormat: max: " + v.getValue());
                int max = Integer.parseInt(v.getValue());
                if (value.length() > max) {
                    return getString(R.string.error_max_size, max);
                }
            }
        }

        return null;
    }


    /**
     * Scanner configs delivered after the view was built get the mode currently selected, with
     * this fragment as their listener.
     */
    @Override
    public void onScannerConfig(ScannerConfig scannerConfig) {
        Log.d(TAG, "onScannerConfig: ");
        if (rfidMode) {
            scannerConfig.enableRfid(this);
        } else {
            scannerConfig.enableBarcode(this);
        }
    }


    /**
     * Flips rfidMode and applies the new mode to each scanner config; with inform set, one toast
     * per config names the mode. The icons are then reset to the not-scanning state.
     */
    private void toggleScanMode(boolean inform) {
        if (getActivity() == null) {
            return;
        }

        rfidMode = !rfidMode;

        List<ScannerConfig> scannerConfigs = ((ScenarioActivity) getActivity()).getScannerConfigs();
        if (scannerConfigs != null) {
            for (ScannerConfig scannerConfig : scannerConfigs) {
                if (rfidMode) {
                    scannerConfig.enableRfid(this);
                } else {
                    scannerConfig.enableBarcode(this);
                }
                if (inform) {
                    MessageUtils.show(getActivity(), "Mode : " + (rfidMode ? "RFID" : "BARCODE"));
                }
            }
        }

        toggleScanModeState(false);
    }

    /**
     * Shows a power slider preset to the scanners' average power, plus a restart button; OK
     * applies the slider value to every scanner.
     */
    private void showScannerOptions() {

        if (getActivity() == null) {
            return;
        }

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_scanner_options, null, false);

        AppCompatSeekBar seekBar = dialogView.findViewById(R.id.powerRange);
        AppCompatTextView textView = dialogView.findViewById(R.id.powerVal);

        List<ScannerConfig> scanners = ((ScenarioActivity) getActivity()).getScannerConfigs();

        // Scanners whose power read fails are left out of the average: powers 30 and 50 give 40,
        // 30 and 31 give 30.5, which the cast truncates to 30. With no readable scanner the slider
        // starts at 0.
        int power = (int) com.annimon.stream.Stream.of(scanners)
                .map(ScenarioStepFragment::readScannerPower)
                .filter(ScenarioStepFragment::hasValue)
                .mapToDouble(ScenarioStepFragment::toDouble)
                .average().orElse(0d);

        seekBar.setMax(100);

        textView.setText(String.format(Locale.ENGLISH, "%d%%", power));
        seekBar.setProgress(power);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A slider at 0 is shown as 1%, matching the minimum of 1 that applyScannerPower
                // sends to the scanners.
                if (progress == 0) {
                    progress = 1;
                }
                Log.d(TAG, "onProgressChanged: " + progress + " " + fromUser);
                textView.setText(String.format(Locale.ENGLISH, "%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setTitle(R.string.scanner_options);
        builder.setView(dialogView);

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton("OK", (dialogInterface, i) -> applyScannerPower(seekBar, scanners, dialogInterface, i));

        androidx.appcompat.app.AlertDialog alertDialog = builder.show();

        // The restart button lives in the dialog view, so it is wired after show(), when the
        // dialog exists and restartScanners can dismiss it.
        dialogView.findViewById(R.id.btnRestartScanners).setOnClickListener(view -> restartScanners(scanners, alertDialog, view));
    }

    /**
     * Read failures are logged, reported silently through ACRA and turned into null, which
     * hasValue filters out before averaging.
     */
    private static Integer readScannerPower(ScannerConfig scanner) {
        try {
            return scanner.getPower();
        } catch (Exception e) {
            Log.e(TAG, "scannerOption: ", e);
            ACRA.getErrorReporter().handleSilentException(new RuntimeException(e));
            return null;
        }
    }

    private static double toDouble(Integer power) {
        return power;
    }

    /**
     * Progress 0 is raised to 1, so scanners receive 1 to 100. Each scanner is set on its own, and
     * one failure is reported without stopping the others.
     */
    private static void applyScannerPower(AppCompatSeekBar seekBar, List<ScannerConfig> scanners, DialogInterface dialogInterface, int i) {
        int power = seekBar.getProgress();
        if (power == 0) {
            power = 1;
        }
        Log.d(TAG, "scannerOption: ok " + power);
        for (ScannerConfig scannerConfig : scanners) {
            try {
                scannerConfig.setPower(power);
            } catch (Exception e) {
                Log.e(TAG, "scannerOption: ", e);
                ACRA.getErrorReporter().handleSilentException(new RuntimeException(e));
            }
        }

    }

    /**
     * Restarts every scanner with the activity as context, then closes the options dialog.
     */
    private void restartScanners(List<ScannerConfig> scanners, androidx.appcompat.app.AlertDialog alertDialog, View view) {
        for (ScannerConfig scannerConfig : scanners) {
            scannerConfig.restart(getActivity());
        }
        alertDialog.dismiss();
    }

    /**
     * The icon of the current mode gets enabled plus checkable, the checkable attribute positive
     * while scanning and negative otherwise; the other icon gets the disabled state. START passes
     * true; STOP and toggleScanMode pass false.
     */
    private void toggleScanModeState(boolean active) {
        if (getActivity() == null) {
            return;
        }

        // a negative state attribute marks that state as off
        int[] STATE_ENABLED = new int[]{android.R.attr.state_enabled, (active ? 1 : -1) * android.R.attr.state_checkable};
        int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};

        if (rfidMode) {
            ((AppCompatImageView) getActivity().findViewById(R.id.lBottom).findViewById(R.id.ivRfid)).setImageState(
                    STATE_ENABLED, false);
            ((AppCompatImageView) getActivity().findViewById(R.id.lBottom).findViewById(R.id.ivBarcode)).setImageState(
                    STATE_DISABLED, false);
        } else {
            ((AppCompatImageView) getActivity().findViewById(R.id.lBottom).findViewById(R.id.ivBarcode)).setImageState(
                    STATE_ENABLED, false);
            ((AppCompatImageView) getActivity().findViewById(R.id.lBottom).findViewById(R.id.ivRfid)).setImageState(
                    STATE_DISABLED, false);
        }
    }

    /**
     * Gives radio-group behaviour across cards: for each editable, visible scan field the active
     * one is checked with the scan_code hint, the others are unchecked with the select_to_scan
     * hint. Unchecking another field fires onFieldChecked, which leaves activeField alone because
     * that field is not the active one.
     */
    private void updateScanningViews() {
        if (getActivity() == null) {
            return;
        }
        for (ScenarioPendingData.Field field : scanFields) {
            if (!field.getField().isReadOnly() && !field.getField().isHidden()) {
                AppCompatRadioButton checkBox = field.getParent().findViewById(R.id.check);
                TextView emptyList = field.getParent().findViewById(R.id.tvEmptyList);

                if (field != activeField) {
                    Log.d(TAG, "updateScanningViews: reset " + field.getField().getLabel());
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                    emptyList.setText(R.string.select_to_scan);
                } else {
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                    }
                    emptyList.setText(R.string.scan_code);
                }

            }
        }
    }

    private static boolean hasValue(Integer power) {
        return power != null;
    }

    /**
     * STEP edits the current step; VALIDATION is the read-only summary of all pending steps.
     */
    private enum ViewMode {
        STEP,
        VALIDATION
    }

}
