package app.model;

import java.util.Objects;

/**
 * Wraps one string as passed, which may be null.
 */
public class ValueHolder {
    public String value;

    public ValueHolder(String strValue) {
        this.value = strValue;
    }

    public String getValue() {
        return value;
    }

    /**
     * Two holders of the same string are equal, so a list finds an entry by its value.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ValueHolder && Objects.equals(value, ((ValueHolder) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
