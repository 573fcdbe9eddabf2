/*
 * Builds the fixed preset list in code. Each template carries an identify key, three string
 * resources, an icon, an int flag, a comma-separated day list and reminder times in milliseconds.
 * Lookup by identify rebuilds the whole list and scans it in order, so every lookup allocates all
 * ten presets. Adding a preset means one more list.add with a unique identify.
 */
package data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import template.TaskTemplate;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/**
 * The habit presets offered in the template list and the welcome dialog. Every call builds new
 * TaskTemplate objects, so a caller may change the one it gets (preview symbol and time) without
 * touching the list.
 */
public class TemplateManager {
    /**
     * Lists every day number from 1 through 7; it is shared by the presets that repeat daily,
     * while the others spell out their own subset.
     */
    private static final String DAILY = "1,2,3,4,5,6,7";
    /**
     * HOUR and MINUTE are in milliseconds, so 10 * HOUR + 30 * MINUTE = 36,000,000 + 1,800,000 =
     * 37,800,000.
     */
    private static final long HOUR = 3600000L;
    private static final long MINUTE = 60000L;

    /** In the order the list shows them. */
    public static List<TaskTemplate> getTemplates() {
        List<TaskTemplate> list = new ArrayList<>();
        list.add(new TaskTemplate("drink", R.string.task_tpl_drink, R.string.task_tpl_drink_title,
                R.string.task_tpl_drink_desc, R.drawable.ic_tpl_drink, 1, DAILY,
                times(9 * HOUR, 11 * HOUR, 14 * HOUR, 16 * HOUR)));
        list.add(new TaskTemplate("rest", R.string.task_tpl_rest, R.string.task_tpl_rest_title,
                R.string.task_tpl_rest_desc, R.drawable.ic_tpl_rest, 0, "1,2,3,4,5",
                times(10 * HOUR + 30 * MINUTE, 15 * HOUR + 30 * MINUTE)));
        list.add(new TaskTemplate("sleep", R.string.task_tpl_sleep, R.string.task_tpl_sleep_title,
                R.string.task_tpl_sleep_desc, R.drawable.ic_tpl_sleep, 0, DAILY,
                times(22 * HOUR + 30 * MINUTE)));
        list.add(new TaskTemplate("grateful", R.string.task_tpl_grateful, R.string.task_tpl_grateful_title,
                R.string.task_tpl_grateful_desc, R.drawable.ic_tpl_grateful, 0, DAILY,
                times(21 * HOUR + 30 * MINUTE)));
        list.add(new TaskTemplate("family", R.string.task_tpl_family, R.string.task_tpl_family_title,
                R.string.task_tpl_family_desc, R.drawable.ic_tpl_family, 1, "7",
                times(20 * HOUR)));
        list.add(new TaskTemplate("reading", R.string.task_tpl_reading, R.string.task_tpl_reading_title,
                R.string.task_tpl_reading_desc, R.drawable.ic_tpl_reading, 0, DAILY,
                times(21 * HOUR)));
        list.add(new TaskTemplate("exercise", R.string.task_tpl_exercise, R.string.task_tpl_exercise_title,
                R.string.task_tpl_exercise_desc, R.drawable.ic_tpl_exercise, 0, "1,3,5",
                times(18 * HOUR + 30 * MINUTE)));
        list.add(new TaskTemplate("pill", R.string.task_tpl_pill, R.string.task_tpl_pill_title,
                R.string.task_tpl_pill_desc, R.drawable.ic_tpl_pill, 0, DAILY,
                times(8 * HOUR, 20 * HOUR)));
        list.add(new TaskTemplate("smile", R.string.task_tpl_smile, R.string.task_tpl_smile_title,
                R.string.task_tpl_smile_desc, R.drawable.ic_tpl_smile, 0, DAILY,
                times(8 * HOUR + 30 * MINUTE)));
        list.add(new TaskTemplate("shopping", R.string.task_tpl_shopping, R.string.task_tpl_shopping_title,
                R.string.task_tpl_shopping_desc, R.drawable.ic_tpl_shopping, 0, "6",
                times(10 * HOUR)));
        // A new ArrayList on each call, so a caller may reorder or remove entries without
        // affecting later calls.
        return list;
    }

    /** Null for an unknown or null identify. */
    public static TaskTemplate getTemplateByIdentify(String identify) {
        if (identify != null) {
            for (TaskTemplate template : getTemplates()) {
                // Calling equals on the argument means a template with a null identify never
                // matches and never throws. The first match wins, so of two presets with the same
                // identify only the earlier one can be returned.
                if (identify.equals(template.getIdentify())) {
                    return template;
                }
            }
        }
        return null;
    }

    /**
     * The varargs long expressions are boxed to Long. Copying into an ArrayList yields a list that
     * accepts add and remove, which the fixed-size Arrays.asList view would reject.
     */
    private static List<Long> times(Long... offsets) {
        return new ArrayList<>(Arrays.asList(offsets));
    }
}
