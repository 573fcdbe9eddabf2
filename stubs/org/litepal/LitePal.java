/*
 * Stand-in for LitePal's org.litepal.LitePal (LitePal is not served): the static entry points
 * that the app calls. The database name, version and the bean classes come from
 * assets/litepal.xml; the work is done by org.litepal.crud.DataHandler on Android's SQLite.
 */
package org.litepal;

import android.content.Context;

import org.litepal.crud.DataHandler;
import org.litepal.crud.LitePalSupport;
import org.litepal.tablemanager.callback.DatabaseListener;

import java.util.Collection;
import java.util.List;

public class LitePal {

    /** Keeps the context; the database is opened on first use. */
    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        LitePalApplication.sContext = app != null ? app : context;
    }

    /** The listener hears of the database file's creation and of each version upgrade. */
    public static void registerDatabaseListener(DatabaseListener listener) {
        DataHandler.setDatabaseListener(listener);
    }

    public static FluentQuery where(String... conditions) {
        FluentQuery query = new FluentQuery();
        query.conditions = conditions;
        return query;
    }

    public static FluentQuery order(String column) {
        FluentQuery query = new FluentQuery();
        query.orderBy = column;
        return query;
    }

    /** All rows of the class's table, or those with the given ids. */
    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager, long... ids) {
        return DataHandler.get().findAll(modelClass, isEager, ids);
    }

    /**
     * Saves every bean in one transaction, as LitePalSupport.save does for one (the beans' own
     * save overrides are not called). On any failure nothing is kept and false is returned.
     */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        return DataHandler.get().saveAll(collection);
    }

    /** Deletes one row (and the rows that hang on it); returns the number deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return DataHandler.get().delete(modelClass, id);
    }

    /**
     * Deletes the rows matching the conditions (a where clause with ? placeholders followed by
     * their values; none deletes all) and the rows that hang on them; returns the number deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return DataHandler.get().deleteAll(modelClass, conditions);
    }
}
