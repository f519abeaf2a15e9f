package com.hp.HPPOSManager;

/**
 * Builds the comments of an "Other help" request: the request has a fixed subject, so the help
 * activity the user chose and the message both travel in this one text.
 */
public class HelpMessageFormatter {

    /**
     * The first line names the activity by its ID_ACTIVITY from getHelpActivities, the message
     * follows as typed, cleaned like the other help texts. For example, activity 4 and "No sync"
     * give "ID_ACTIVITY: 4", a line break, then "No sync".
     */
    public String format(int activityId, String message) {
        return "ID_ACTIVITY: " + activityId + "\n" + new TextSanitizer().sanitize(message);
    }
}
