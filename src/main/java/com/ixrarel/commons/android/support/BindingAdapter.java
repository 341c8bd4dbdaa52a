package com.ixrarel.commons.android.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.util.List;

/**
 * RecyclerView adapter whose rows are view bindings: subclasses inflate a binding and fill it from
 * one item. The list is kept (not copied), so changes to it show after notifyDataSetChanged.
 */
public abstract class BindingAdapter<B extends ViewBinding, T> extends RecyclerView.Adapter<BindingAdapter.BindingHolder<B>> {

    protected final Context context;
    private final List<T> items;

    public BindingAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public abstract B inflateBinding(LayoutInflater inflater, ViewGroup parent);

    public abstract void bind(B binding, T item);

    @NonNull
    @Override
    public BindingHolder<B> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BindingHolder<>(inflateBinding(LayoutInflater.from(context), parent));
    }

    @Override
    public void onBindViewHolder(@NonNull BindingHolder<B> holder, int position) {
        bind(holder.binding, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BindingHolder<B extends ViewBinding> extends RecyclerView.ViewHolder {
        final B binding;

        BindingHolder(B binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
