package com.ixrarel.commons.android.modules.scanning.support;

import java.util.Objects;

public class ScannedTag implements Comparable {
    /****************************************************************************************************************
     * ScannedTag represents a read tag.
     * This is supplied inside of a {@link TagSetListener} as a set of tags.
     *
     * <ul>
     * <li>{@link #label}: a string identifying the read; two tags are equal when their labels are equal.</li>
     * <li>{@link #strength}: a float which contains the strength of the read; tags are ordered by it.</li>
     * </ul>
     *
     * ****************************************************************************************************************/
    private String label;
    private float strength;

    @Override
    public int compareTo(Object anotherTagObj) {
        // An argument that is not a ScannedTag throws ClassCastException, and null throws
        // NullPointerException.
        return compareStrength((ScannedTag)anotherTagObj);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScannedTag that = (ScannedTag) o;
        // Equality and hash use only the label, so a Set keeps one tag per label whatever its
        // strength. Two null labels are equal.
        return Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label);
    }

    public int compareStrength(ScannedTag anotherTagObj) {
        // Float.compare puts NaN above every value and -0.0 below 0.0, unlike the < operator.
        return Float.compare(this.strength, anotherTagObj.strength);
    }
}
