/*
 * Binds a list of QuantityPojo rows for one ScenarioField, each row showing an EPC class, a
 * quantity and a unit label. The constructor builds two parallel lists from the field's
 * SELECT_OPTIONS options: uoms holds the stored unit values and uomLabels their localized labels,
 * both starting with a null unit labelled uom_short. bind maps each row's unit to its label
 * through these lists. Unless the field is read-only, a click edits the row and a long click asks
 * to delete it. Both actions change the item or the list and then call notifyDataSetChanged, so
 * the rows are bound again.
 */
package com.ixrarel.easycaseepc.adapter;

import com.ixrarel.commons.android.DebugTag;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrarel.commons.android.dialog.TitleColorDialogBuilder;
import com.ixrarel.commons.android.support.BindingAdapter;
import com.ixrarel.commons.pojo.easycase.QuantityPojo;
import com.ixrarel.commons.pojo.easycase.type.EScenarioFieldOptionType;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.binding.DialogQuantityBinding;
import com.ixrarel.easycaseepc.binding.ListQuantityBinding;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.v3.ScenarioField;
import com.ixrarel.easycaseepc.entities.v3.ScenarioFieldOption;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuantityAdapter extends BindingAdapter<ListQuantityBinding, Object> {

    private static final String tag = DebugTag.buildTag(QuantityAdapter.class);

    /**
     * The same index in both lists refers to the same unit, and index 0 is the no-unit entry. For
     * options with values KGM and LTR, uoms is [null, KGM, LTR] and uomLabels holds uom_short
     * followed by the two localized labels.
     */
    List<String> uoms = new ArrayList<>();
    List<String> uomLabels = new ArrayList<>();
    private final List<?> items;
    private final boolean readOnly;

    public QuantityAdapter(Context context, List<Object> items, ScenarioField field) {
        super(context, items);
        this.items = items;

        Locale locale = org.apache.commons.lang3.LocaleUtils.toLocale(PreferencesUtil.getLanguage(context));

        uoms.add(null);
        uomLabels.add(context.getString(R.string.uom_short));
        for (ScenarioFieldOption fieldOption : field.getOptions()) {
            if (fieldOption.getType() == EScenarioFieldOptionType.SELECT_OPTIONS) {
                uoms.add(fieldOption.getValue());
                uomLabels.add(AppUtils.localizedValue(locale, fieldOption.getLabel()));
            }
        }

        // Read once here, so every row of this adapter is either editable or not.
        this.readOnly = field.isReadOnly();
    }

    @Override
    public ListQuantityBinding inflateBinding(LayoutInflater layoutInflater, ViewGroup parent) {
        return ListQuantityBinding.inflate(layoutInflater, parent, false);
    }

    @Override
    public void bind(ListQuantityBinding binding, Object item) {
        QuantityPojo quantityPojo = (QuantityPojo) item;

        binding.epcClass.setText(quantityPojo.getEpcClass());
        binding.count.setText(String.valueOf(quantityPojo.getQuantity()));
        // A unit that is not among the options shows as it is.
        int uomIndex = uoms.indexOf(quantityPojo.getUom());
        // A null unit finds index 0 and so shows the uom_short label.
        binding.uom.setText(uomIndex >= 0 ? uomLabels.get(uomIndex) : quantityPojo.getUom());



        if (! readOnly) {
            binding.getRoot().setOnClickListener(v -> onItemClick(quantityPojo, v));
            binding.getRoot().setOnLongClickListener(v -> onItemLongClick(quantityPojo, v));
        }
    }

    private void onItemClick(QuantityPojo quantityPojo, View v) {
        showEditDialog(quantityPojo);
    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private boolean onItemLongClick(QuantityPojo quantityPojo, View v) {
        showDeleteDialog(quantityPojo);
        return true;
    }

    private void showEditDialog(QuantityPojo quantityPojo) {
        TitleColorDialogBuilder builder = new TitleColorDialogBuilder(context);
        builder.setTitle(quantityPojo.getEpcClass());

        DialogQuantityBinding binding = DialogQuantityBinding.inflate(LayoutInflater.from(context), null, false);
        binding.etQty.setText(quantityPojo.getQuantity() != null ? String.valueOf(quantityPojo.getQuantity()) : null);
        // The spinner is backed by uoms, but each row shows the label at the same position, so the
        // selected position indexes straight into uoms in saveEdit. getView reuses the drop-down
        // view so the closed spinner shows the same label text.
        binding.spUom.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, uoms) {

            @Override
            public int getCount() {
                return uoms.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getDropDownView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(QuantityAdapter.this.context).inflate(android.R.layout.simple_list_item_1, parent, false);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(uomLabels.get(position));
                return convertView;
            }
        });
        // A null unit selects position 0, the no-unit entry.
        binding.spUom.setSelection(quantityPojo.getUom() != null ? uoms.indexOf(quantityPojo.getUom()) : 0);

        builder.setView(binding.getRoot());
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton("OK", (dialog, which) -> saveEdit(binding, quantityPojo, dialog, which));
        builder.create();
    }

    /**
     * A blank quantity keeps the previous value. The unit is always taken from the spinner, so
     * picking position 0 sets it back to null.
     */
    private void saveEdit(DialogQuantityBinding binding, QuantityPojo quantityPojo, DialogInterface dialog, int which) {
        if (! binding.etQty.getText().toString().trim().isEmpty()) {
            quantityPojo.setQuantity(Double.parseDouble(binding.etQty.getText().toString().trim()));
        }
        quantityPojo.setUom(uoms.get(binding.spUom.getSelectedItemPosition()));
        notifyDataSetChanged();
    }

    private void showDeleteDialog(QuantityPojo quantityPojo) {
        TitleColorDialogBuilder builder = new TitleColorDialogBuilder(context);
        builder.setTitle(R.string.confirmation_title);
        builder.setMessage(context.getString(R.string.delete_code, quantityPojo.getEpcClass()));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton("OK", (dialog, which) -> removeItem(quantityPojo, dialog, which));
        builder.create();
    }

    private void removeItem(QuantityPojo quantityPojo, DialogInterface dialog, int which) {
        // Removes the item from the list given to the constructor; notifyDataSetChanged then binds
        // the remaining rows again.
        items.remove(quantityPojo);
        notifyDataSetChanged();
    }

}
