/*
 * RecyclerView adapter that shows images decoded from each element's string form, where, for
 * editable fields, a tap opens the picture in a dialog and a long press offers a delete option.
 * Deleting removes the element from the list passed in and redraws every row.
 */
package com.ixrarel.easycaseepc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrarel.commons.android.dialog.DialogBuilder;
import com.ixrarel.commons.android.dialog.DialogItem;
import com.ixrarel.commons.android.dialog.TitleColorDialogBuilder;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.entities.v3.ScenarioField;
import com.ixrarel.easycaseepc.util.ImageUtil;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

    private final Context context;
    /**
     * Shared with the caller as passed; deletions here remove from that same list.
     */
    private final List<Object> images;
    private final boolean readOnly;

    public ImageListAdapter(Context context, List<Object> images, ScenarioField field) {
        this.context = context;
        this.images = images;
        this.readOnly = field.isReadOnly();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        final View rootView;

        ImageViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }

    }

    public ImageViewHolder newViewHolder(ViewGroup parent,
                                         int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the item's root layout parameters are not applied.
        View rootView = inflater.inflate(R.layout.list_images, null, false);
        return new ImageViewHolder(rootView);
    }

    public void bindImage(ImageViewHolder viewHolder,
                          int position) {

        AppCompatImageView ivImage = viewHolder.rootView
                .findViewById(R.id.ivImage64);
        // Decoded on each bind through ImageUtil.decodeImage from the element's toString(); the
        // same bitmap is reused for the enlarged dialog.
        Bitmap bitmap = ImageUtil.decodeImage(images.get(position).toString());
        ivImage.setImageBitmap(bitmap);
        // Read-only fields attach neither listener, so the image can be neither enlarged nor
        // deleted.
        if (!readOnly) {
            ivImage.setOnClickListener(v -> showPicture(bitmap, v));
            // The position is captured at bind time; since a deletion calls notifyDataSetChanged,
            // every row is rebound and gets its current position afterwards.
            ivImage.setOnLongClickListener(v -> onImageLongClick(position, v));
        }
    }

    private void showPicture(Bitmap bitmap, View view) {
        TitleColorDialogBuilder builder = new TitleColorDialogBuilder(context);
        ImageView ivPicture = new ImageView(context);
        builder.setTitle(R.string.picture);
        ivPicture.setImageBitmap(bitmap);
        builder.setView(ivPicture);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    private boolean onImageLongClick(int position, View view) {
        // Builds a one-entry dialog menu holding the delete option and calls create(); returning
        // true consumes the long press.
        final DialogBuilder builder = new DialogBuilder(context);
        builder.addIconItem(new DialogItem("DEL",
                                           R.drawable.delete,
                                           context.getString(R.string.delete)));

        builder.setItemListener(item -> onDeleteOption(position, item));
        builder.create();
        return true;
    }

    private void onDeleteOption(int position, DialogItem item) {
        // Acts only when the chosen item's title is "DEL"; remove(int) drops the element at that
        // index, and later elements move up by one.
        if ("DEL".equals(item.getTitle())) {
            images.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder,
                                 int position) {
        bindImage(holder, position);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
