/*
 * Stores entity rows in one SQLite table and turns them back into entities, with subclasses
 * supplying the table name, the extra columns and the per-row mapping. onCreate runs the
 * statements from getCreateStatements, which build the table through buildCreateTableSql and the
 * subclass's writeColumns. Reads run a query and loop with readItem, and writes map an entity to
 * ContentValues through fillValues and putValues. The where clause and selection arguments are
 * built separately and must list their terms in the same order. autoDbUpdate and getFilePath work
 * on the database file itself, located through dbName.
 */
package app.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Pair;

import app.functional.ArgRunnable;

import com.fenvolia.common.StorageUtil;
import com.fenvolia.common.entities.BaseEntity;
import com.fenvolia.common8.AndroidVersionHelper;
import com.fenvolia.common8.db.autodb.AutoDbUpdater;
import com.fenvolia.file.IFileWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Base helper that stores BaseEntity rows in one table whose first column is a TEXT id, plus a name
 * column when hasNameColumn returns true. Subclasses supply the table name, the extra columns and
 * the row mapping.
 */
public abstract class AutoDbHelper extends SQLiteOpenHelper {
    /**
     * Only getItem synchronizes on this lock, so other reads and writes are not serialized by it.
     */
    private Object lock = new Object();
    protected Context context;
    /**
     * The same name goes to SQLiteOpenHelper, so it also names the database file, the cache copy
     * and the default external copy.
     */
    private String dbName;

    protected AutoDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.dbName = name;
    }

    /**
     * All parts are concatenated as written, so they must already be valid SQL tokens;
     * addColumn(db, "x", "t", "TEXT") runs "ALTER TABLE t ADD COLUMN x TEXT;".
     */
    public static void addColumn(SQLiteDatabase db, String column, String table, String type) {
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";");
    }

    /**
     * Adds the column only when oldVersion is below sinceVersion. With sinceVersion = 5,
     * oldVersion = 4 adds it and oldVersion = 5 skips it, so ALTER TABLE is not repeated on an
     * existing column.
     */
    public static void addColumnIfNewer(SQLiteDatabase db, String column, String table, int sinceVersion, int oldVersion, String type) {
        if (oldVersion < sinceVersion) {
            addColumn(db, column, table, type);
        }
    }

    /**
     * Leaves the database open because the helper keeps one shared open instance that later
     * queries reuse.
     */
    private void closeCursor(Cursor cursor, SQLiteDatabase db) {
        closeQuietly(cursor, db,false);
    }

    /**
     * Close failures are swallowed. The database is closed only when closeDatabase is true, and
     * closeCursor passes false so the helper's open database stays usable.
     */
    private void closeQuietly(Cursor cursor, SQLiteDatabase db, boolean closeDatabase) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }
        if (db != null && closeDatabase) {
            try {
                db.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Like the other append helpers, it writes a leading comma, which relies on the id column
     * always coming first.
     */
    protected static void appendIntegerColumn(StringBuilder sb, String column) {
        sb.append("," + column + " INTEGER");
    }

    /**
     * getDatabasePath gives the location where SQLiteOpenHelper keeps the database named dbName.
     */
    private IFileWrapper getDatabaseFile() {
        return IFileWrapper.Factory.fromFile(this.context, this.context.getDatabasePath(getDbName()));
    }

    protected static void appendNumberColumn(StringBuilder sb, String column) {
        sb.append("," + column + " NUMBER");
    }

    /**
     * A file with the database's name in the app cache directory; autoDbUpdate passes it to
     * AutoDbUpdater alongside the live file.
     */
    private IFileWrapper getCacheFile() {
        return IFileWrapper.Factory.fromFile(this.context, new File(this.context.getCacheDir(), getDbName()));
    }

    /**
     * A null fileName falls back to the database name, so getFilePath() and getFilePath(null) both
     * copy to the same external file.
     */
    private IFileWrapper getExternalFile(String fileName) {
        if (fileName == null) {
            fileName = getDbName();
        }
        return IFileWrapper.Factory.fromFile(this.context, new File(StorageUtil.getExternalDir(this.context), fileName));
    }

    /**
     * Each appended column starts with a comma, so callbacks must go through the append*Column
     * helpers. For table t with withName true and one text column x, the result is "CREATE TABLE t
     * (id TEXT,name TEXT,x TEXT);".
     */
    protected static String buildCreateTableSql(String table, ArgRunnable appendColumns, ArgRunnable appendMoreColumns, boolean withName) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(table);
        sb.append(" ");
        sb.append("(");
        sb.append("id");
        sb.append(" TEXT");
        if (withName) {
            appendTextColumn(sb, "name");
        }
        // appendColumns is called without a null check, so it is required; only appendMoreColumns
        // may be null.
        appendColumns.run(sb);
        if (appendMoreColumns != null) {
            appendMoreColumns.run(sb);
        }
        sb.append(");");
        return sb.toString();
    }

    protected static void appendTextColumn(StringBuilder sb, String column) {
        sb.append("," + column + " TEXT");
    }

    /**
     * Passes no second column callback, so the table holds only id, the optional name and the
     * columns from appendColumns.
     */
    protected static String buildSimpleCreateTableSql(String table, ArgRunnable appendColumns, boolean withName) {
        return buildCreateTableSql(table, appendColumns, null, withName);
    }

    private String getDbName() {
        return this.dbName;
    }

    /**
     * Each entry becomes "column direction", joined by commas; {"a": "ASC"} gives "a ASC". Entries
     * follow HashMap iteration order, not insertion order, so the priority among several keys is
     * not set by the caller. A null map returns null, which the queries pass on as no ORDER BY.
     */
    public static String toOrderBy(HashMap sortOrder) {
        if (sortOrder != null) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String column : (Set<String>) sortOrder.keySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(column);
                sb.append(" ");
                sb.append((String) sortOrder.get(column));
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Pairs with a null value add no argument, matching the IS NULL terms in buildWhereClause,
     * which take no placeholder. With like true, "ab" becomes "%ab%" for a substring LIKE.
     */
    public static String[] buildSelectionArgs(boolean like, Pair... filters) {
        // The values are cast to String here, so a non-String value in filters throws
        // ClassCastException.
        ArrayList args = new ArrayList();
        if (filters != null) {
            for (Pair pair : filters) {
                String value = (String) pair.second;
                if (value != null) {
                    if (!like) {
                        args.add(value);
                    } else {
                        args.add("%" + value + "%");
                    }
                }
            }
        }
        return (String[]) args.toArray(new String[args.size()]);
    }

    /**
     * Terms from filters come first, then exactFilters, the same order in which queryItems
     * assembles the arguments. Null-valued exactFilters entries are dropped entirely instead of
     * becoming IS NULL.
     */
    public static String buildWhereClause(boolean like, boolean ignoreCase, Pair[] exactFilters, Pair... filters) {
        // Tracing like false, filters [("a", "x"), ("b", null)] and exactFilters [("c", 5)] gives
        // "a = ? AND b IS NULL AND c = ?". The matching arguments are "x" and "5".
        StringBuilder sb = new StringBuilder();
        int terms = 0;
        if (filters != null) {
            for (Pair pair : filters) {
                if (terms > 0) {
                    sb.append(" AND ");
                }
                // terms decides whether " AND " is needed, so skipped null exactFilters leave no
                // dangling connector.
                terms++;
                sb.append((String) pair.first);

                if (!(pair.second != null)) {
                    sb.append(" IS NULL");
                } else if (!like) {
                    sb.append(" = ?");
                } else {
                    sb.append(" LIKE ?");
                }
            }
        }
        if (exactFilters != null) {
            for (Pair pair : exactFilters) {
                if (pair.second != null) {
                    if (terms > 0) {
                        sb.append(" AND ");
                    }
                    terms++;
                    sb.append(((String) pair.first) + " = ?");
                }
            }
        }
        // The collation is appended once after the last term, so in SQLite it attaches to that
        // final comparison only.
        if (ignoreCase) {
            sb.append("  COLLATE NOCASE");
        }
        return sb.toString();
    }

    /**
     * buildCreateTableSql, fillValues and readItem all consult this, so overriding it keeps the
     * schema, the writes and the reads in step.
     */
    protected boolean hasNameColumn() {
        return false;
    }

    /**
     * The id comes from item.getId().toString(), so getId must not return null. The row id that
     * insert returns is discarded.
     */
    public void insertItem(BaseEntity item) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", item.getId().toString());
        fillValues(item, contentValues);
        writableDatabase.insert(getTableName(), null, contentValues);
    }

    /**
     * Reads every row just to test whether any exists, and returns false on SQLiteException, for
     * example when the table is missing. autoDbUpdate hands this to AutoDbUpdater as a callback.
     */
    public boolean hasItems() {
        ArrayList items = createList();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        if (readableDatabase != null) {
            // Closes the shared database before reopening it, so the following query runs on a
            // freshly opened connection; getReadableDatabase reopens a closed helper database.
            readableDatabase.close();
        }
        SQLiteDatabase readableDatabase2 = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Passing true makes the query DISTINCT, so identical rows are read once.
            cursor = readableDatabase2.query(true, getTableName(), null, null, null, null, null, null, null);
            cursor.moveToFirst();
            // The loop ends only because readItem advances the cursor with moveToNext.
            while (!cursor.isAfterLast()) {
                items.add(readItem(cursor));
            }
        } catch (SQLiteException e) {
            return false;
        } finally {
            closeCursor(cursor, readableDatabase2);
        }
        return !items.isEmpty();
    }

    /**
     * The table is getTableName(), so subclass onUpgrade code can list only the column, the
     * version that introduced it and the old version.
     */
    protected void addVersionedColumn(SQLiteDatabase db, String column, int sinceVersion, int oldVersion, String type) {
        addColumnIfNewer(db, column, getTableName(), sinceVersion, oldVersion, type);
    }

    protected void addVersionedNumberColumn(SQLiteDatabase db, String column, int sinceVersion, int oldVersion) {
        addVersionedColumn(db, column, sinceVersion, oldVersion, "NUMBER");
    }

    protected void addVersionedTextColumn(SQLiteDatabase db, String column, int sinceVersion, int oldVersion) {
        addVersionedColumn(db, column, sinceVersion, oldVersion, "TEXT");
    }

    /**
     * Hands AutoDbUpdater the live and cache database files, plus hasItems, count and
     * closeDatabase as callbacks, and returns its result unchanged.
     */
    public Integer autoDbUpdate(String path) {
        return AutoDbUpdater.update(this.context, path, this::hasItems, this::count, this::closeDatabase, getDatabaseFile(), getCacheFile());
    }

    /**
     * A null id returns null without opening the database. When no row matches, the result is
     * null. When several rows share the id, each one overwrites item, so the last row read is
     * returned.
     */
    public BaseEntity getItem(String id) {
        if (id == null) {
            return null;
        }
        BaseEntity item = null;
        synchronized (this.lock) {
            // This query is outside any catch, so a SQLiteException reaches the caller here,
            // unlike getItems and queryItems.
            Cursor cursor = getReadableDatabase().query(getTableName(), null, "id = ?", new String[]{id}, null, null, null, null);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    item = readItem(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return item;
    }

    public ArrayList getItems(HashMap sortOrder) {
        return getItems(sortOrder, null);
    }

    /**
     * limit becomes the LIMIT clause, and null means no limit. On SQLiteException, onError is
     * called and the rows read so far are returned.
     */
    public ArrayList getItems(HashMap sortOrder, Integer limit) {
        // A null sortOrder becomes a null orderBy, so rows come back in whatever order SQLite
        // returns them.
        String orderBy = toOrderBy(sortOrder);
        ArrayList items = createList();
        Cursor cursor = null;

        String limitText = null;
        if (limit != null) {
            // A limit of 10 becomes the LIMIT text "10".
            limitText = Integer.toString(limit);
        }

        try {
            cursor = getReadableDatabase().query(true, getTableName(), null, null, null, null, null, orderBy, limitText);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(readItem(cursor));
            }
        } catch (SQLiteException e) {
            onError(this.context, e);
        } finally {
            // The cursor is null when query itself threw, so it is closed only if it was opened.
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Uses plain equality without ordering, so "first" is whichever matching row the query returns
     * first; no match gives null.
     */
    protected BaseEntity getFirstItem(Pair... filters) {
        ArrayList items = queryItems(filters);
        if (items.size() > 0) {
            return (BaseEntity) items.get(0);
        }
        return null;
    }

    // Reads the current row and advances the cursor to the next one.
    public BaseEntity readItem(Cursor cursor) {
        // Each call creates a fresh entity, so the returned items never share an instance.
        BaseEntity item = createItem();
        item.setId(cursor.getString(cursor.getColumnIndex("id")));
        if (hasNameColumn()) {
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
        }
        readExtra(item, cursor);
        // Callers' while loops end only through this advance, so readExtra must not move the
        // cursor itself.
        cursor.moveToNext();
        return item;
    }

    /**
     * Delegates with exactFilters null, so only filters contribute terms and arguments.
     */
    protected ArrayList queryItems(boolean like, boolean ignoreCase, HashMap sortOrder, Pair... filters) {
        return queryItems(like, ignoreCase, sortOrder, null, filters);
    }

    /**
     * Selection arguments are assembled in the same order as the where-clause terms: filters
     * values first, then exactFilters values.
     */
    protected ArrayList queryItems(boolean like, boolean ignoreCase, HashMap sortOrder, Pair[] exactFilters, Pair... filters) {
        ArrayList items = createList();
        String where = buildWhereClause(like, ignoreCase, exactFilters, filters);
        // Uses the same order as buildWhereClause, filters values before exactFilters values, so
        // each placeholder binds to its own term.
        String[] selectionArgs = appendSelectionValues(buildSelectionArgs(like, filters), exactFilters);
        String orderBy = toOrderBy(sortOrder);
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = null;
        try {
            readableDatabase = getReadableDatabase();
            cursor = readableDatabase.query(true, getTableName(), null, where, selectionArgs, null, null, orderBy, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(readItem(cursor));
            }
        } catch (SQLiteException e) {
            onError(this.context, e);
        } finally {
            // Passes the database only to closeQuietly, which leaves it open, because closeCursor
            // never closes it.
            closeCursor(cursor, readableDatabase);
        }
        return items;
    }

    /**
     * No sort order is passed, so results follow query order.
     */
    protected ArrayList queryItems(boolean like, boolean ignoreCase, Pair... filters) {
        return queryItems(like, ignoreCase, null, filters);
    }

    /**
     * String.valueOf lets exactFilters hold non-String values, whereas buildSelectionArgs casts
     * each value to String.
     */
    private static String[] appendSelectionValues(String[] args, Pair[] exactFilters) {
        // args is never null, because buildSelectionArgs always returns an array, possibly empty.
        ArrayList<String> list = new ArrayList<>();
        for (String arg : args) {
            list.add(arg);
        }
        if (exactFilters != null) {
            for (Pair pair : exactFilters) {
                if (pair.second != null) {
                    list.add(String.valueOf(pair.second));
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public void closeDatabase() {
        // getReadableDatabase opens the database first if it is closed, then closes it; any later
        // helper call reopens it.
        closeQuietly(null, getReadableDatabase(), true);
    }

    /**
     * Defaults to exact, case-sensitive matching with = ? and IS NULL terms.
     */
    protected ArrayList queryItems(Pair... filters) {
        return queryItems(false, false, filters);
    }

    public int count() {
        Cursor cursor = null;
        try {
            // Returns the total row count of the table with no filtering.
            cursor = getReadableDatabase().rawQuery(String.format("SELECT count(*) from " + getTableName()), null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (SQLiteException e) {
            // After onError the method falls through and returns 0, so a result of 0 can mean an
            // empty table or a failed query.
            onError(this.context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * fillValues never puts id, so the key column is unchanged. If no row has that id, nothing is
     * updated and no error is raised.
     */
    public void updateItem(BaseEntity item) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        fillValues(item, contentValues);
        writableDatabase.update(getTableName(), contentValues, "id = ?", new String[]{item.getId().toString()});
    }

    /**
     * Deletes every row with this id, not just the first.
     */
    public void deleteItem(String id) {
        getWritableDatabase().delete(getTableName(), "id = ?", new String[]{id});
    }

    /**
     * Omits id so updateItem can reuse it. insertItem adds id itself before calling this.
     */
    public void fillValues(BaseEntity item, ContentValues contentValues) {
        if (hasNameColumn()) {
            contentValues.put("name", item.getName());
        }
        putValues(contentValues, item);
    }

    /**
     * Called by readItem once per row to get a new, empty entity to fill.
     */
    protected abstract BaseEntity createItem();

    /**
     * Receives the entities read by getItems, hasItems and queryItems.
     */
    protected abstract ArrayList createList();

    protected abstract String getTableName();

    /**
     * Called by getItems, queryItems and count when a SQLiteException is caught; those methods
     * then return partial or empty results.
     */
    protected abstract void onError(Context context, Throwable th);

    /**
     * The keys must match columns created by writeColumns, because insert and update pass these
     * values straight to SQLite.
     */
    protected abstract void putValues(ContentValues contentValues, BaseEntity item);

    /**
     * Called after id and the optional name are set, while the cursor still sits on the current
     * row.
     */
    protected abstract void readExtra(BaseEntity item, Cursor cursor);

    /**
     * Must append through the append*Column helpers so every column gets its leading comma after
     * id.
     */
    protected abstract void writeColumns(StringBuilder sb);

    protected String getCreateTableSql() {
        // The anonymous ArgRunnable receives the StringBuilder as an Object and casts it back
        // before delegating to writeColumns.
        return buildSimpleCreateTableSql(getTableName(), new ArgRunnable() {
            public void appendColumns(StringBuilder sb) {
                AutoDbHelper.this.writeColumns(sb);
            }

            @Override
            public void run(Object sb) {
                appendColumns((StringBuilder) sb);
            }
        }, hasNameColumn());
    }

    /**
     * onCreate runs these in list order, so a subclass that adds statements must keep the CREATE
     * TABLE before anything that depends on it.
     */
    protected ArrayList getCreateStatements() {
        ArrayList statements = new ArrayList();
        statements.add(getCreateTableSql());
        return statements;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // JELLY_BEAN is API level 16, the first level where SQLiteDatabase offers
        // disableWriteAheadLogging.
        if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Iterator it = getCreateStatements().iterator();
        while (it.hasNext())
            db.execSQL((String) it.next());
    }

    public String getFilePath() {
        return getFilePath(null);
    }

    /**
     * Copies the database to the external directory under fileName, or under the database name
     * when fileName is null, and returns the path of the copy.
     */
    public String getFilePath(String fileName) {
        IFileWrapper externalFile = getExternalFile(fileName);
        IFileWrapper parent = externalFile.getParent();
        if (parent != null) {
            parent.canAccess(this.context);
        }
        // The copy is made on every call, so the returned path shows the database as it was at
        // that moment.
        AutoDbUpdater.copy(getDatabaseFile(), externalFile);
        return externalFile.getAbsolutePath();
    }
}
