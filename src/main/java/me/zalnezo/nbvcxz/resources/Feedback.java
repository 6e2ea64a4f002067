/*
 * Stores a result string with an optional warning key and a list of suggestion keys, and turns
 * those keys into text through the configuration's feedback resource on every lookup rather than
 * storing the text.
 */
package me.zalnezo.nbvcxz.resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Feedback {
    private final Configuration configuration;
    private final String result;
    private final String warning;
    private final List<String> suggestions;

    public Feedback(Configuration configuration, String result) {
        this.configuration = configuration;
        this.result = result;
        this.warning = null;
        this.suggestions = new ArrayList<>();
    }

    public Feedback(Configuration configuration, String result, String warning, String... suggestions) {
        this.configuration = configuration;
        this.result = result;
        this.warning = warning;
        this.suggestions = new ArrayList<>();
        Collections.addAll(this.suggestions, suggestions);
    }

    public String getResult() {
        return result;
    }

    public String getWarningKey() {
        return warning;
    }

    /**
     * Any exception from the lookup is caught and returns null, so no failure reaches the caller.
     */
    public String getWarning() {
        try {
            return configuration.getFeedbackResource().getString(this.warning);
        } catch (Exception e) {
            return null;
        }
    }

    public List<String> getSuggestionKeys() {
        return this.suggestions;
    }

    /**
     * Unlike getWarning, a key that fails to resolve throws its exception to the caller, and the
     * texts keep the order of the stored keys.
     */
    public List<String> getSuggestion() {
        List<String> suggestions = new ArrayList<>();

        for (String key : this.suggestions) {
            suggestions.add(configuration.getFeedbackResource().getString(key));
        }

        return suggestions;
    }
}
