/*
 * Collects an event's parameters as name, type and string-value triples in the order they were
 * added, and flattens them into one URL-encoded saved string. The typed addParam overloads and the
 * package-level add all append to the same list. EventSender reads that list directly to merge a
 * caller's parameters into its own event.
 */
package play.war.backoffice;

import java.util.ArrayList;
import java.util.List;

import play.war.backoffice.net.HttpClient;

/**
 * An event's parameters, each with its name, type and value.
 */
public class CustomParams {
    /**
     * Each entry is {name, type, value as String}, and the list order decides the 1-based numbers
     * in the saved string.
     */
    final List<String[]> params = new ArrayList<String[]>();

    public CustomParams addParam(String name, String value) {
        return add(name, Constants.PARAMETER_TYPE_STRING, value);
    }

    public CustomParams addParam(String name, int value) {
        return add(name, Constants.PARAMETER_TYPE_INTEGER, value);
    }

    public CustomParams addParam(String name, double value) {
        return add(name, Constants.PARAMETER_TYPE_DOUBLE, value);
    }

    /**
     * A null name or value adds nothing.
     */
    CustomParams add(String name, String type, Object value) {
        if (name != null && value != null)
            params.add(new String[]{name, type, String.valueOf(value)});
        return this;
    }

    /**
     * The saved string that ConvertSavedEventForSend reads: p1name=...&p1type=...&p1value=...&p2name=...
     */
    String toSavedString() {
        StringBuilder saved = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            String[] param = params.get(i);
            int index = i + 1;
            // Numbering starts at 1, so only the second and later triples get a leading '&' and
            // the string has no trailing separator.
            if (index > 1)
                saved.append('&');
            // Names and values are URL-encoded so an '&' or '=' inside them cannot split a pair,
            // while the type is appended as it is.
            saved.append(Constants.PARAMETER_PREFIX).append(index).append(Constants.PARAMETER_NAME).append('=').append(HttpClient.encode(param[0]))
                    .append('&').append(Constants.PARAMETER_PREFIX).append(index).append(Constants.PARAMETER_TYPE).append('=').append(param[1])
                    .append('&').append(Constants.PARAMETER_PREFIX).append(index).append(Constants.PARAMETER_VALUE).append('=').append(HttpClient.encode(param[2]));
        }
        return saved.toString();
    }
}
