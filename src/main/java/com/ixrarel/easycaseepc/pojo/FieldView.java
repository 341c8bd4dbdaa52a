/*
 * Pairs a ScenarioField definition with weak references to its input widget and parent View, so
 * holding this object does not keep the UI alive; both getters return null when unset or once the
 * view has been collected.
 */
package com.ixrarel.easycaseepc.pojo;

import android.view.View;

import com.ixrarel.easycaseepc.entities.v3.ScenarioField;

import java.lang.ref.WeakReference;

public class FieldView {
    private ScenarioField field;
    private WeakReference<Object> view;
    private WeakReference<View> parent;

    public ScenarioField getField() {
        return field;
    }

    public void setField(ScenarioField field) {
        this.field = field;
    }

    public Object getView() {
        return view != null ? view.get() : null;
    }

    public void setView(Object viewObj) {
        this.view = new WeakReference<Object>(viewObj);
    }

    public View getParent() {
        return parent != null ? parent.get() : null;
    }

    public void setParent(View parent) {
        this.parent = new WeakReference<View>(parent);
    }
}
