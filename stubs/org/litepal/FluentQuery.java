/*
 * Stand-in for LitePal's org.litepal.FluentQuery (LitePal is not served): a where clause (with
 * ? placeholders followed by their values) and an order clause, run by find.
 */
package org.litepal;

import org.litepal.crud.DataHandler;

import java.util.List;

public class FluentQuery {
    String[] conditions;
    String orderBy;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    /** isEager also loads each bean's associated beans, one level deep. */
    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return DataHandler.get().find(modelClass, conditions, orderBy, isEager);
    }
}
