/*
 * Pairs an integer code with a label and gives them value equality: same class, same code, and
 * labels that are equal or both null, with hashCode computed as code * 31 plus the label's hash (0
 * for null).
 */
package com.garrotor.advert.config;

public class Identifier {
    int code;
    String label;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Identifier that = (Identifier) o;

        if (code != that.code) {
            return false;
        }
        return label != null ? label.equals(that.label) : that.label == null;

    }

    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
