/*
 * List adapter that renders scanned codes, either CodePojo entries or other objects, as one text
 * row each, where a tap opens a detail dialog and, unless the field is read-only, a long press
 * asks to delete the entry. It keeps its own list instead of ArrayAdapter's storage, so getCount
 * and getView read that list, and a confirmed deletion removes from it and then calls
 * notifyDataSetChanged.
 */
package com.ixrarel.easycaseepc.adapter;

import com.ixrarel.commons.android.DebugTag;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrarel.epc.core.tag.EpcTag;
import com.ixrarel.commons.android.dialog.TitleColorDialogBuilder;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.v3.ScenarioField;
import com.ixrarel.easycaseepc.pojo.CodePojo;

import java.util.List;

public class CodeListAdapter extends ArrayAdapter<String> {

    private static final String logTag = DebugTag.buildTag(CodeListAdapter.class);
    private final Context context;
    /**
     * Stored as given, so deletions here change the caller's list too; elements may be CodePojo or
     * anything whose toString() is meant to be shown.
     */
    private final List<?> items;
    /**
     * Taken once from the field at construction; read-only rows get no long-click listener, so
     * they cannot be deleted.
     */
    private final boolean readOnly;

    public CodeListAdapter(Context context, List<?> items, ScenarioField field) {
        super(context, R.layout.field_scanning_item);
        this.items = items;
        this.context = context;
        readOnly = field.isReadOnly();
    }

    @Override
    public int getCount() {
        // Counts the adapter's own list; the superclass storage stays empty because nothing is
        // added to it.
        return items.size();
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        View rowView = convertView;


        // Reuses a recycled row when one is passed in and inflates a new one only otherwise.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.field_scanning_item,
                                       parent,
                                       false);

        }

        final Object item = items.get(position);

        TextView tvItem = rowView.findViewById(R.id.tvCode);
        String code;
        // A CodePojo shows its source, except when its code is an EpcTag whose raw value equals
        // that source: then the tag's EPC is shown instead, so a row captured as a raw tag value
        // displays the EPC.
        if (item instanceof CodePojo) {
            CodePojo pojo = (CodePojo) item;
            code = pojo.getSource();
            if (pojo.getCode() instanceof EpcTag) {
                if (code.equals(((EpcTag) pojo.getCode()).getRawValue())) {
                    code = ((EpcTag) pojo.getCode()).getEpc();
                }
            }
        } else {
            code = item.toString();
        }
        tvItem.setText(code);
        tvItem.setOnClickListener(v -> onItemClick(item, v));

        if (!readOnly) {
            // Recycled rows never carry a stale long-click here, because readOnly is fixed for the
            // whole adapter: either every row gets the listener or none does.
            tvItem.setOnLongClickListener(v -> onItemLongClick(v, item));
        }
        View divider = rowView.findViewById(R.id.divider);
        // The divider is hidden only on the last row: with 3 items, position 2 gives 2 + 1 == 3,
        // so GONE.
        divider.setVisibility(items.size() == position + 1 ? View.GONE : View.VISIBLE);

        return rowView;
    }

    private void onItemClick(Object item, View view) {
        showDetail(item);
    }

    private boolean onItemLongClick(View view, Object item) {
        confirmDelete(item);
        // Returning true consumes the long press so it does not also count as a click.
        return true;
    }

    private void confirmDelete(Object item) {
        TitleColorDialogBuilder builder = new TitleColorDialogBuilder(getContext());
        builder.setTitle(R.string.confirmation_title);
        // The confirmation always names the source text, even for tags whose row shows the EPC.
        String code = (item instanceof CodePojo) ?
                ((CodePojo) item).getSource() : item.toString();
        builder.setMessage(context.getString(R.string.delete_code, code));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton("OK", (dialog, id) -> removeItem(item, dialog, id));
        builder.show();
    }

    private void removeItem(Object item, DialogInterface dialog, int id) {
        // Removes the first element equal to item, then redraws every row.
        items.remove(item);
        notifyDataSetChanged();
    }

    private void showDetail(Object item) {
        TitleColorDialogBuilder builder = new TitleColorDialogBuilder(context);
        // EpcTag codes get a custom view with the EPC and the AI; other CodePojo codes show their
        // source as the message, and non-CodePojo items show only a title.
        if (item instanceof CodePojo) {
            CodePojo codePojo = (CodePojo) item;
            Object code = codePojo.getCode();
            Log.d(logTag, "showDetail: code " + code.getClass() + " " + code);
            if (code instanceof EpcTag) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView =
                        inflater.inflate(R.layout.field_scanning_item_detail, null, false);
                TextView tvEpc = dialogView.findViewById(R.id.tvEpc);
                EpcTag epcTag = (EpcTag) code;
                tvEpc.setText(epcTag.getEpc());
                TextView tvAi = dialogView.findViewById(R.id.tvAi);
                tvAi.setText(epcTag.getAi());
                builder.setView(dialogView);
            } else {
                builder.setMessage(codePojo.getSource());
            }
        } else {
            builder.setTitle(item.toString());
        }
        builder.show();
    }

}
