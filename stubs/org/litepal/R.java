/*
 * Stand-in for the R class of the LitePal library (LitePal is not served, so aapt makes no
 * org.litepal.R). The app reads its own name through it; it points at the app's string.
 */
package org.litepal;

public final class R {
    public static final class string {
        public static final int app_name = todolist.futuredynamicapps.dailyplanner.todo.reminders.R.string.app_name;
    }
}
