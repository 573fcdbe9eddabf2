/*
 * Stand-in for LitePal's org.litepal.crud.LitePalSupport (LitePal is not served): the base of
 * every stored bean. A bean is one row of the table named after its class; the row id is
 * baseObjId, 0 while the bean is not saved. The work is done by DataHandler on Android's SQLite.
 */
package org.litepal.crud;

/**
 * Keeps only the row id and hands save and delete to DataHandler, while LitePal's own
 * LitePalSupport also offers update, saveOrUpdate and more.
 */
public class LitePalSupport {
    /** Row id of this bean, 0 while unsaved. SyncHelper leaves this field out of its JSON. */
    private long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    protected void assignBaseObjId(long baseObjId) {
        this.baseObjId = baseObjId;
    }

    /**
     * Inserts the row when the bean is unsaved, else updates every column. The foreign keys of
     * its associations are written too: a bean field or list field links the beans in it that are
     * already saved (they are not saved here). Returns false when the database refuses the row,
     * for example a second category with the same name.
     */
    public boolean save() {
        return DataHandler.get().saveAll(java.util.Collections.singletonList(this));
    }

    /**
     * Deletes the row and the rows of the beans that hang on it (its bean and list fields), and
     * marks this bean unsaved. Returns the number of rows of this bean's table deleted.
     */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int count = DataHandler.get().delete(getClass(), baseObjId);
        baseObjId = 0;
        return count;
    }
}
