/*
 * Stand-in for LitePal's table manager and CRUD handlers (LitePal is not served). It maps the
 * bean classes to tables of Android's own SQLite, on the rules below, and does the reading and
 * writing for LitePal and LitePalSupport.
 *
 * - Table: the bean's simple class name; column "id" is the row id (LitePalSupport.baseObjId).
 * - Columns: every field of the bean and its superclasses up to LitePalSupport that is not
 *   static, not transient, not @Column(ignore = true), of a plain type (number, boolean, char,
 *   String, Date, byte[]). @Column(nullable = false) and unique = true become NOT NULL and UNIQUE.
 * - Associations, kept as foreign-key columns "<table in lower case>_id":
 *   a field holding another bean whose class keeps a list of this class is many-to-one (the key
 *   is on this table); any other bean field is one-to-one and a List of beans is one-to-many (the
 *   key is on the other bean's table). Saving a bean links the associated beans that are already
 *   saved and unlinks the rows no longer held; deleting a bean deletes the rows held by its
 *   one-to-one and one-to-many fields.
 * - Upgrades: tables and columns that are missing are added whenever the database is opened.
 *
 * The database name, version and bean list are read from assets/litepal.xml:
 * {@code <litepal><dbname value=".."/><version value=".."/><list><mapping class=".."/></list></litepal>}.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.litepal.annotation.Column;
import org.litepal.tablemanager.callback.DatabaseListener;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves each LitePal call of the app from one lazily made instance. db() reads assets/litepal.xml
 * and opens Android's SQLite on first use or when the application context changes. model()
 * reflects each bean class once into its columns and association fields. The save, delete and
 * query paths build plain SQL from those models. The table layout is checked whenever the database
 * is opened, not in an upgrade step, so the tables follow the beans even when the version is
 * unchanged.
 */
public final class DataHandler {
    private static volatile DataHandler instance;
    private static DatabaseListener databaseListener;

    private final Map<Class<?>, Model> models = new HashMap<>();
    private final Set<String> checkedTables = new HashSet<>();
    private final List<String> mappedClasses = new ArrayList<>();
    private SQLiteDatabase database;
    private Context openedFor; // a new Application (a new process) opens its own database

    /** What is known about one bean class. */
    static final class Model {
        Class<?> type;
        String table;
        String foreignKey; // the column other tables use to point at this one
        Constructor<?> constructor;
        final List<Field> columns = new ArrayList<>();
        final List<Field> manyToOne = new ArrayList<>(); // key on this table
        final List<Field> oneToOne = new ArrayList<>(); // key on the other table
        final List<Field> oneToMany = new ArrayList<>(); // key on the element table
        final Map<Field, Class<?>> targets = new HashMap<>();
    }

    private DataHandler() {
    }

    public static DataHandler get() {
        if (instance == null) {
            synchronized (DataHandler.class) {
                if (instance == null) {
                    instance = new DataHandler();
                }
            }
        }
        return instance;
    }

    public static synchronized void setDatabaseListener(DatabaseListener listener) {
        databaseListener = listener;
    }

    // ---------------------------------------------------------------- opening

    private synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (database != null && openedFor == context) {
            return database;
        }
        openedFor = context;
        checkedTables.clear();
        String name = "litepal";
        int version = 1;
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(parser.getName())) {
                    name = parser.getAttributeValue(null, "value").trim();
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                } else if ("mapping".equals(parser.getName())) {
                    mappedClasses.add(parser.getAttributeValue(null, "class").trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("litepal.xml cannot be read", e);
        }
        if (!name.endsWith(".db")) {
            name = name + ".db";
        }
        final int[] upgrade = {0, 0};
        final boolean[] created = {false};
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                created[0] = true;
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                upgrade[0] = oldVersion;
                upgrade[1] = newVersion;
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        database = db;
        for (String className : mappedClasses) {
            try {
                ensureTable(model(Class.forName(className, true, context.getClassLoader())));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
            }
        }
        // The listener is told after the tables are in place, so it may use the database.
        DatabaseListener listener = databaseListener;
        if (listener != null) {
            if (created[0]) {
                listener.onCreate();
            } else if (upgrade[1] != 0) {
                listener.onUpgrade(upgrade[0], upgrade[1]);
            }
        }
        return db;
    }

    // ---------------------------------------------------------------- model analysis

    private synchronized Model model(Class<?> type) {
        Model model = models.get(type);
        if (model != null) {
            return model;
        }
        model = new Model();
        model.type = type;
        model.table = type.getSimpleName();
        model.foreignKey = model.table.toLowerCase(Locale.ROOT) + "_id";
        try {
            model.constructor = type.getDeclaredConstructor();
            model.constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " needs a constructor without arguments", e);
        }
        models.put(type, model);
        for (Field field : fields(type)) {
            if (Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            if (isPlain(fieldType)) {
                model.columns.add(field);
            } else if (LitePalSupport.class.isAssignableFrom(fieldType)) {
                model.targets.put(field, fieldType);
                if (holdsListOf(fieldType, type)) {
                    model.manyToOne.add(field);
                } else {
                    model.oneToOne.add(field);
                }
            } else if (Collection.class.isAssignableFrom(fieldType)) {
                Class<?> element = elementType(field);
                if (element != null && LitePalSupport.class.isAssignableFrom(element)) {
                    model.targets.put(field, element);
                    model.oneToMany.add(field);
                }
            }
        }
        return model;
    }

    /** Fields of the class and its superclasses below LitePalSupport, minus static and ignored. */
    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.ignore()) {
                    continue;
                }
                list.add(field);
            }
        }
        return list;
    }

    private static boolean holdsListOf(Class<?> owner, Class<?> element) {
        for (Field field : fields(owner)) {
            if (Collection.class.isAssignableFrom(field.getType())) {
                Class<?> type = elementType(field);
                if (type != null && type.isAssignableFrom(element)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Class<?> elementType(Field field) {
        Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class) {
                return (Class<?>) args[0];
            }
        }
        return null;
    }

    private static boolean isPlain(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class
                || t == Short.class || t == Byte.class || t == Boolean.class || t == Float.class
                || t == Double.class || t == Character.class || t == Date.class || t == byte[].class;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    // ---------------------------------------------------------------- tables

    private void ensureTable(Model model) {
        synchronized (this) {
            if (!checkedTables.add(model.table)) {
                return;
            }
        }
        SQLiteDatabase db = database;
        Set<String> existing = columnsOf(db, model.table);
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(model.table))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : model.columns) {
                sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
                Column column = field.getAnnotation(Column.class);
                if (column != null && !column.nullable()) {
                    sql.append(" NOT NULL");
                }
                if (column != null && column.unique()) {
                    sql.append(" UNIQUE");
                }
            }
            for (Field field : model.manyToOne) {
                sql.append(", ").append(quote(model(model.targets.get(field)).foreignKey)).append(" INTEGER");
            }
            db.execSQL(sql.append(')').toString());
            existing = columnsOf(db, model.table);
        } else {
            // An existing table only ever gains columns here, on each open and whatever the
            // version, and an added column gets no NOT NULL or UNIQUE. Columns of removed fields
            // and tables of unmapped classes stay in the database. LitePal changes tables only
            // when the version in litepal.xml rises, and then it also drops those columns and
            // tables.
            for (Field field : model.columns) {
                addColumn(db, model.table, existing, field.getName(), sqlType(field.getType()));
            }
            for (Field field : model.manyToOne) {
                addColumn(db, model.table, existing, model(model.targets.get(field)).foreignKey, "INTEGER");
            }
        }
        // The tables this bean holds rows of carry this bean's key.
        List<Field> held = new ArrayList<>(model.oneToOne);
        held.addAll(model.oneToMany);
        for (Field field : held) {
            Model target = model(model.targets.get(field));
            ensureTable(target);
            addColumn(db, target.table, columnsOf(db, target.table), model.foreignKey, "INTEGER");
        }
        for (Field field : model.manyToOne) {
            ensureTable(model(model.targets.get(field)));
        }
    }

    private static void addColumn(SQLiteDatabase db, String table, Set<String> existing, String column, String type) {
        if (!existing.contains(column.toLowerCase(Locale.ROOT))) {
            db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(column) + " " + type);
            existing.add(column.toLowerCase(Locale.ROOT));
        }
    }

    private static Set<String> columnsOf(SQLiteDatabase db, String table) {
        Set<String> set = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null)) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                set.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        }
        return set;
    }

    private Model ready(Class<?> type) {
        db();
        Model model = model(type);
        ensureTable(model);
        return model;
    }

    // ---------------------------------------------------------------- writing

    /** Saves every bean in one transaction; false (and nothing kept) on any failure. */
    public boolean saveAll(Collection<? extends LitePalSupport> beans) {
        if (beans == null || beans.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = db();
        List<LitePalSupport> inserted = new ArrayList<>();
        db.beginTransaction();
        try {
            for (LitePalSupport bean : beans) {
                if (bean.getBaseObjId() <= 0) {
                    inserted.add(bean);
                }
                write(db, bean);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            for (LitePalSupport bean : inserted) {
                bean.assignBaseObjId(0);
            }
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private void write(SQLiteDatabase db, LitePalSupport bean) throws IllegalAccessException {
        Model model = ready(bean.getClass());
        ContentValues values = new ContentValues();
        for (Field field : model.columns) {
            put(values, quote(field.getName()), field.get(bean));
        }
        for (Field field : model.manyToOne) {
            LitePalSupport target = (LitePalSupport) field.get(bean);
            String key = quote(model(model.targets.get(field)).foreignKey);
            if (target != null && target.getBaseObjId() > 0) {
                values.put(key, target.getBaseObjId());
            } else {
                values.putNull(key);
            }
        }
        long id = bean.getBaseObjId();
        if (id > 0) {
            db.update(quote(model.table), values, "id = ?", new String[]{String.valueOf(id)});
        } else {
            id = db.insertOrThrow(quote(model.table), null, values);
            bean.assignBaseObjId(id);
        }
        for (Field field : model.oneToOne) {
            LitePalSupport target = (LitePalSupport) field.get(bean);
            link(db, model, model(model.targets.get(field)), id,
                    target != null ? java.util.Collections.singletonList(target) : null);
        }
        for (Field field : model.oneToMany) {
            link(db, model, model(model.targets.get(field)), id, (Collection<?>) field.get(bean));
        }
    }

    /** Points the saved beans of held at the owner row, and unlinks the owner's other rows. */
    private static void link(SQLiteDatabase db, Model owner, Model target, long ownerId, Collection<?> held) {
        List<Object> ids = new ArrayList<>();
        if (held != null) {
            for (Object item : held) {
                if (item instanceof LitePalSupport && ((LitePalSupport) item).getBaseObjId() > 0) {
                    ids.add(((LitePalSupport) item).getBaseObjId());
                }
            }
        }
        String key = quote(owner.foreignKey);
        String table = quote(target.table);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            placeholders.append(i == 0 ? "?" : ", ?");
        }
        List<Object> args = new ArrayList<>();
        args.add(ownerId);
        args.addAll(ids);
        if (ids.isEmpty()) {
            db.execSQL("UPDATE " + table + " SET " + key + " = NULL WHERE " + key + " = ?", args.toArray());
        } else {
            db.execSQL("UPDATE " + table + " SET " + key + " = NULL WHERE " + key + " = ? AND id NOT IN ("
                    + placeholders + ")", args.toArray());
            db.execSQL("UPDATE " + table + " SET " + key + " = ? WHERE id IN (" + placeholders + ")", args.toArray());
        }
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(key, ((Date) value).getTime());
        } else if (value instanceof Character) {
            values.put(key, value.toString());
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte) {
            values.put(key, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else {
            values.put(key, value.toString());
        }
    }

    // ---------------------------------------------------------------- deleting

    public int delete(Class<?> type, long id) {
        return deleteAll(type, new String[]{"id = ?", String.valueOf(id)});
    }

    /** conditions: a where clause with ? placeholders, then their values; none deletes all rows. */
    public int deleteAll(Class<?> type, String... conditions) {
        Model model = ready(type);
        SQLiteDatabase db = db();
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        String[] args = whereArgs(conditions);
        db.beginTransaction();
        try {
            List<Field> held = new ArrayList<>(model.oneToOne);
            held.addAll(model.oneToMany);
            for (Field field : held) {
                Model target = model(model.targets.get(field));
                db.execSQL("DELETE FROM " + quote(target.table) + " WHERE " + quote(model.foreignKey)
                        + " IN (SELECT id FROM " + quote(model.table) + (where != null ? " WHERE " + where : "")
                        + ")", args);
            }
            // Only the rows removed from this bean's own table are counted here. The rows deleted
            // above from the held tables are left out, whereas LitePal's delete counts its
            // cascade-deleted rows too.
            int count = db.delete(quote(model.table), where, args);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    private static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length <= 1) {
            return new String[0];
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    // ---------------------------------------------------------------- reading

    public <T> List<T> findAll(Class<T> type, boolean eager, long... ids) {
        if (ids == null || ids.length == 0) {
            return find(type, null, null, eager);
        }
        StringBuilder where = new StringBuilder("id IN (");
        String[] conditions = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = where.append(')').toString();
        return find(type, conditions, null, eager);
    }

    public <T> List<T> find(Class<T> type, String[] conditions, String orderBy, boolean eager) {
        Model model = ready(type);
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        return query(model, type, where, whereArgs(conditions), orderBy, eager ? new HashMap<>() : null);
    }

    /** cache != null loads the associations too (one level); it shares many-to-one beans by id. */
    private <T> List<T> query(Model model, Class<T> type, String where, String[] args, String orderBy,
            Map<String, Object> cache) {
        SQLiteDatabase db = db();
        String sql = "SELECT * FROM " + quote(model.table) + (where != null ? " WHERE " + where : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "");
        List<T> list = new ArrayList<>();
        List<Long> keys = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                T bean = type.cast(model.constructor.newInstance());
                ((LitePalSupport) bean).assignBaseObjId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field field : model.columns) {
                    read(cursor, field, bean);
                }
                for (Field field : model.manyToOne) {
                    int index = cursor.getColumnIndex(model(model.targets.get(field)).foreignKey);
                    keys.add(index >= 0 && !cursor.isNull(index) ? cursor.getLong(index) : null);
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + type.getName(), e);
        }
        if (cache == null) {
            return list;
        }
        int k = 0;
        try {
            for (T bean : list) {
                long id = ((LitePalSupport) bean).getBaseObjId();
                String[] idArg = {String.valueOf(id)};
                for (Field field : model.manyToOne) {
                    Long key = keys.get(k++);
                    if (key != null) {
                        Model target = model(model.targets.get(field));
                        String cacheKey = target.table + "#" + key;
                        if (!cache.containsKey(cacheKey)) {
                            List<?> found = query(target, target.type, "id = ?", new String[]{String.valueOf(key)}, null, null);
                            cache.put(cacheKey, found.isEmpty() ? null : found.get(0));
                        }
                        field.set(bean, cache.get(cacheKey));
                    }
                }
                for (Field field : model.oneToOne) {
                    Model target = model(model.targets.get(field));
                    List<?> found = query(target, target.type, quote(model.foreignKey) + " = ?", idArg, "id", null);
                    if (!found.isEmpty()) {
                        field.set(bean, found.get(0));
                    }
                }
                for (Field field : model.oneToMany) {
                    Model target = model(model.targets.get(field));
                    List<?> found = query(target, target.type, quote(model.foreignKey) + " = ?", idArg, "id", null);
                    field.set(bean, new ArrayList<>(found));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot fill " + type.getName(), e);
        }
        return list;
    }

    private static void read(Cursor cursor, Field field, Object bean) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0 || cursor.isNull(index)) {
            return; // the field keeps the value its constructor gave it (a column added later is null)
        }
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class) {
            field.set(bean, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(bean, cursor.getLong(index));
        } else if (t == short.class || t == Short.class) {
            field.set(bean, cursor.getShort(index));
        } else if (t == byte.class || t == Byte.class) {
            field.set(bean, (byte) cursor.getInt(index));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(bean, cursor.getInt(index) != 0);
        } else if (t == float.class || t == Float.class) {
            field.set(bean, cursor.getFloat(index));
        } else if (t == double.class || t == Double.class) {
            field.set(bean, cursor.getDouble(index));
        } else if (t == char.class || t == Character.class) {
            String text = cursor.getString(index);
            field.set(bean, text.isEmpty() ? '\0' : text.charAt(0));
        } else if (t == Date.class) {
            field.set(bean, new Date(cursor.getLong(index)));
        } else if (t == byte[].class) {
            field.set(bean, cursor.getBlob(index));
        } else {
            field.set(bean, cursor.getString(index));
        }
    }
}
