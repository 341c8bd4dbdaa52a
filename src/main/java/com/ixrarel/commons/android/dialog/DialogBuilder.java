/*
 * Builds a list dialog from DialogItem rows on top of TitleColorDialogBuilder. Setters collect
 * items, listeners and button settings, while the plain AlertDialog setters forward straight to
 * the wrapped builder. create() inflates the list layout, installs an adapter whose getView turns
 * each item into a separator, a custom view or a text row, adds the buttons and cancel handling,
 * and returns the dialog the wrapped builder has already shown. A row click goes from the adapter
 * to the stored dialog, which it may dismiss, and then to the item listener, so create() must run
 * before any click.
 */
package com.ixrarel.commons.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.Stream;
import com.ixrarel.commons.android.ResourceIds;
import com.ixrarel.commons.android.support.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogBuilder {
    private final TitleColorDialogBuilder builder;
    private DialogItem.OnItemClickListener itemListener;
    private String title;
    private final Context context;
    private List<DialogItem> items = new ArrayList<>();
    /**
     * True once any added item has an icon resource or drawable; it is recomputed over the whole
     * list on every add, and it makes iconless rows keep an invisible icon slot so their text
     * lines up.
     */
    private boolean hasIcons;
    private boolean dismissOnItemClick = true;
    private DialogItem.OnCancelListener cancelListener;
    /**
     * The dialog from the latest create(); row clicks dismiss this instance, and it stays null
     * until create() runs.
     */
    private AlertDialog dialog;
    /**
     * Set by setNegativeButton so create() keeps the caller's button instead of adding the default
     * cancel button.
     */
    private boolean negativeButtonSet;
    /**
     * When non-null, the text resource of the default negative button in place of the shared
     * cancel string.
     */
    private Integer cancelTextId;
    private View customView;


    public DialogBuilder(Context context) {
        this.context = context;
        builder = new TitleColorDialogBuilder(context);
    }


    public DialogBuilder setCancelListener(DialogItem.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public DialogBuilder addItems(DialogItem... items) {
        return addItems(Arrays.asList(items));
    }

    public DialogBuilder addItems(List<DialogItem> items) {
        // Items keep call order and duplicates; a null list makes addAll throw, and a null element
        // throws in the icon scan below, so nullable input belongs in addItemsIfNotNull.
        this.items.addAll(items);
        // Scans every stored item, not only the new ones: adding [text, icon] and then [text]
        // leaves hasIcons true.
        hasIcons = Stream.of(this.items)
                .filter((item) -> {
                    return item.getIconRes() != 0 || item.getDrawable() != null;
                })
                .count()>0;
        return this;
    }

    public DialogBuilder addItemsIfNotNull(DialogItem... items) {
        return addItemsIfNotNull(Arrays.asList(items));
    }

    /**
     * A null list is ignored and leaves hasIcons unchanged; null items in a list are skipped.
     */
    public DialogBuilder addItemsIfNotNull(List<DialogItem> items) {
        if(items!=null) {
            this.items.addAll(Stream.of(items).withoutNulls().toList());
            hasIcons = Stream.of(this.items)
                    .filter((item) -> {
                        return item.getIconRes() != 0 || item.getDrawable() != null;
                    })
                    .count()>0;
        }
        return this;
    }

    public DialogBuilder setItemListener(DialogItem.OnItemClickListener itemListener) {
        this.itemListener = itemListener;
        return this;
    }


    /**
     * Each call inflates a new layout and replaces the stored dialog that item clicks dismiss.
     * The dialog is already shown (TitleColorDialogBuilder.create).
     */
    public AlertDialog create() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(ResourceIds.LayoutRes.dialogLayout, null, false);
        if(customView!=null) {
            ((LinearLayout) view).addView(customView, 0);
        }
        // This in-layout title is separate from the dialog title that setTitle hands to the
        // wrapped builder; it is hidden with GONE when the title field is null or empty.
        if(title!=null && !title.isEmpty()) {
            ((TextView) view.findViewById(ResourceIds.IdRes.titleView)).setText(title);
        } else {
            view.findViewById(ResourceIds.IdRes.titleView).setVisibility(View.GONE);
        }

        ListView listView = view.findViewById(ResourceIds.IdRes.listView);
        // getView below is overridden and inflates the item layout itself whenever no recycled row
        // is given.
        listView.setAdapter(new ArrayAdapter<DialogItem>(context, ResourceIds.LayoutRes.itemLayout, items) {
            // Separator rows are recycled only for separators, so a row never keeps another
            // kind's click listener or children.
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return getItem(position) instanceof Separator ? 1 : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DialogItem item = getItem(position);
                assert(item != null);

                // Recycled rows keep what an earlier item set, so each branch below sets the
                // visibility of every part it uses.
                if(convertView==null) {
                    convertView = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.itemLayout, parent, false);
                }
                // An icon resource wins over a drawable; with neither, the slot is INVISIBLE when
                // any item has an icon, keeping the text aligned, and GONE otherwise.
                if (item.getIconRes() != 0) {
                    ImageView icon = convertView.findViewById(ResourceIds.IdRes.iconView);
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(item.getIconRes());
                    // The icon color is a color resource resolved through ResourceUtils; 0 skips
                    // tinting.
                    if(item.getIconColor()!=0) {
                        icon.setColorFilter(ResourceUtils.getColor(context, item.getIconColor()), PorterDuff.Mode.SRC_ATOP);
                    }
                } else if(item.getDrawable()!=null) {
                    ImageView icon = convertView.findViewById(ResourceIds.IdRes.iconView);
                    icon.setImageDrawable(item.getDrawable());
                    icon.setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(ResourceIds.IdRes.iconView).setVisibility(hasIcons? View.INVISIBLE : View.GONE);
                }
                RelativeLayout iconContainer = convertView.findViewById(ResourceIds.IdRes.iconContainer);
                TextView textView = convertView.findViewById(ResourceIds.IdRes.textView);
                boolean separator = item instanceof Separator;
                // A separator hides the text and shows one empty View in the container with the
                // separator margin above and below; removeAllViews drops the empty View a recycled
                // separator row already holds.
                if(separator) {
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.topMargin = (int) ResourceUtils.getDimension(context, ResourceIds.DimenRes.separatorMargin);
                    p.bottomMargin = (int)ResourceUtils.getDimension(context, ResourceIds.DimenRes.separatorMargin);
                    textView.setVisibility(View.GONE);
                    iconContainer.setVisibility(View.VISIBLE);
                    iconContainer.removeAllViews();
                    iconContainer.addView(new View(context), p);
                } else if(item.getView()!=null) {
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    View oldCustom = iconContainer.getChildCount()>0? iconContainer.getChildAt(0) : null;
                    if(oldCustom ==null) {
                        iconContainer.addView(item.getView().getView(null, parent), p);
                    } else {
                        item.getView().getView(oldCustom, parent);
                    }
                    iconContainer.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                } else {
                    // Text rows: a 0 color or a null size leaves whatever the recycled row already
                    // had.
                    textView.setText(item.getMessage());
                    textView.setVisibility(View.VISIBLE);
                    iconContainer.setVisibility(View.GONE);
                    if(item.getTextColor()!=0) {
                        textView.setTextColor(ResourceUtils.getColor(getContext(), item.getTextColor()));
                    }
                    if(item.getTextSize()!=null) {
                        // The size is read as a dimension resource and applied as raw pixels.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(getContext(), item.getTextSize()));
                    }
                }
                // Separators get no click listener; other rows get a fresh one on every bind, so a
                // recycled row reports its current item.
                if(!separator) {
                    convertView.setOnClickListener((v) -> {
                        handleClick(item, v);
                    });
                }
                return convertView;
            }

            private void handleClick(DialogItem item, View v) {
                // The dialog is dismissed before the item listener runs; an item's dismissOnClick
                // of FALSE keeps it open, while null counts as true.
                if(dismissOnItemClick) {
                    if(item.getDismissOnClick()==null || item.getDismissOnClick()) {
                        dialog.dismiss();
                    }
                }
                if(itemListener!=null) {
                    itemListener.onClick(item);
                }
            }
        });
        builder.setView(view);
        // When a cancel listener is set, the button path and the dialog-cancel path both forward
        // to it. A negative button set by the caller is kept.
        if(!negativeButtonSet) {
            // With no cancel listener the default button gets a null click listener, so a tap only
            // closes the dialog.
            builder.setNegativeButton(cancelTextId!=null? cancelTextId : ResourceIds.StringRes.cancel, cancelListener!=null? this::onCancelButtonClick : null);
        }
        final AlertDialog d = this.dialog = builder.create();
        if(cancelListener!=null) {
            d.setOnCancelListener(this::onDialogCancel);
        }

        return d;
    }

    /**
     * Both adapters drop the dialog and button arguments; they rely on cancelListener being
     * non-null, which create() checks before wiring either.
     */
    private void onCancelButtonClick(DialogInterface dialog, int which) {
        cancelListener.onCancel();
    }

    private void onDialogCancel(DialogInterface dialog) {
        cancelListener.onCancel();
    }


    public DialogBuilder setTitle(int resId) {
        builder.setTitle(resId);
        return this;
    }


    /**
     * Sets the dialog's own title on the wrapped builder, not the title field read by the
     * in-layout title view.
     */
    public DialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(int resId) {
        builder.setMessage(resId);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    /**
     * Once called, create() adds no default button, so cancelListener is wired only to dialog
     * cancellation, not to this button.
     */
    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        negativeButtonSet = true;
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /**
     * The view goes above the item list.
     */
    public DialogBuilder setView(View view) {
        this.customView = view;
        return this;
    }

    /**
     * The listener runs whenever the dialog closes.
     */
    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        builder.setOnDismissListener(dismissListener);
        return this;
    }

    /**
     * Adds an item with an icon; rows of the other items keep space for it.
     */
    public DialogBuilder addIconItem(DialogItem item) {
        return addItems(item);
    }

    /**
     * Same as create(), which already shows the dialog.
     */
    public AlertDialog show() {
        return create();
    }
}
