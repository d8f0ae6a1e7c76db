/* Stand-in of the host platform's entry grid control: which of its fields are required. */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

public class EntryGrid extends Control {

    private final Map<String, Boolean> mustInput = new HashMap<>();

    public void setMustInput(String field, boolean mustInput) {
        this.mustInput.put(field, mustInput);
    }

    /** Whether the field was last made required; false when never set. */
    public boolean isMustInput(String field) {
        return mustInput.getOrDefault(field, false);
    }
}
