package app.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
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
    private Object lock = new Object();
    protected Context context;
    private String dbName;

    protected AutoDbHelper(Context context, String str, int i) {
        super(context, str, null, i);
        this.context = context;
        this.dbName = str;
    }

    /**
     * Names and type are concatenated unquoted into the statement, so they must already be valid
     * SQL identifiers and a column type. Arguments run column, table, type.
     */
    public static void addColumn(SQLiteDatabase sQLiteDatabase, String str, String str2, String str3) {
        sQLiteDatabase.execSQL("ALTER TABLE " + str2 + " ADD COLUMN " + str + " " + str3 + ";");
    }

    /**
     * Adds the column only when i2 is below i. With i = 5, i2 = 4 adds it and i2 = 5 skips it, so
     * ALTER TABLE is not repeated on an existing column.
     */
    public static void addColumnIfNewer(SQLiteDatabase sQLiteDatabase, String str, String str2, int i, int i2, String str3) {
        if (i2 < i) {
            addColumn(sQLiteDatabase, str, str2, str3);
        }
    }

    private void closeCursor(Cursor cursor, SQLiteDatabase sQLiteDatabase) {
        closeQuietly(cursor, sQLiteDatabase,false);
    }

    /**
     * Close failures are swallowed. The database is closed only when z is true, and closeCursor
     * passes false so the helper's open database stays usable.
     */
    private void closeQuietly(Cursor cursor, SQLiteDatabase sQLiteDatabase, boolean z) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable th) {
            }
        }
        if (sQLiteDatabase != null && z) {
            try {
                sQLiteDatabase.close();
            } catch (Throwable th2) {
            }
        }
    }

    protected static void appendIntegerColumn(StringBuilder sb, String str) {
        sb.append("," + str + " INTEGER");
    }

    private IFileWrapper getDatabaseFile() {
        return IFileWrapper.Factory.fromFile(this.context, this.context.getDatabasePath(getDbName()));
    }

    protected static void appendNumberColumn(StringBuilder sb, String str) {
        sb.append("," + str + " NUMBER");
    }

    private IFileWrapper getCacheFile() {
        return IFileWrapper.Factory.fromFile(this.context, new File(this.context.getCacheDir(), getDbName()));
    }

    private IFileWrapper getExternalFile(String str) {
        if (str == null) {
            str = getDbName();
        }
        return IFileWrapper.Factory.fromFile(this.context, new File(StorageUtil.getExternalDir(this.context), str));
    }

    /**
     * Each appended column starts with a comma, so callbacks must go through the append*Column
     * helpers. For table t with z true and one text column x, the result is "CREATE TABLE t (id
     * TEXT,name TEXT,x TEXT);".
     */
    protected static String buildCreateTableSql(String str, ArgRunnable argRunnable, ArgRunnable argRunnable2, boolean z) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(str);
        sb.append(" ");
        sb.append("(");
        sb.append("id");
        sb.append(" TEXT");
        if (z) {
            appendTextColumn(sb, "name");
        }
        argRunnable.run(sb);
        if (argRunnable2 != null) {
            argRunnable2.run(sb);
        }
        sb.append(");");
        return sb.toString();
    }

    protected static void appendTextColumn(StringBuilder sb, String str) {
        sb.append("," + str + " TEXT");
    }

    protected static String buildSimpleCreateTableSql(String str, ArgRunnable argRunnable, boolean z) {
        return buildCreateTableSql(str, argRunnable, null, z);
    }

    private String getDbName() {
        return this.dbName;
    }

    /**
     * The result is passed as the ORDER BY argument: {"a":"DESC"} gives "a DESC", and a null map
     * gives null, meaning no ordering. Key priority follows HashMap iteration order.
     */
    public static String toColumnDefinitions(HashMap hashMap) {
        if (hashMap != null) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String str : (Set<String>) hashMap.keySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(str);
                sb.append(" ");
                sb.append((String) hashMap.get(str));
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Pairs with a null value add no argument, matching the IS NULL terms in buildWhereClause,
     * which take no placeholder. With z true, "ab" becomes "%ab%" for a substring LIKE.
     */
    public static String[] buildSelectionArgs(boolean z, Pair... pairArr) {
        ArrayList arrayList = new ArrayList();
        if (pairArr != null) {
            for (Pair pair : pairArr) {
                String str = (String) pair.second;
                if (str != null) {
                    if (!z) {
                        arrayList.add(str);
                    } else {
                        arrayList.add("%" + str + "%");
                    }
                }
            }
        }
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Terms from pairArr2 come first, then pairArr, the same order in which queryItems assembles
     * the arguments. Null-valued pairArr entries are dropped entirely instead of becoming IS NULL.
     */
    public static String buildWhereClause(boolean z, boolean z2, Pair[] pairArr, Pair... pairArr2) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        if (pairArr2 != null) {
            for (Pair pair : pairArr2) {
                if (i > 0) {
                    sb.append(" AND ");
                }
                i++;
                sb.append((String) pair.first);

                if (!(pair.second != null)) {
                    sb.append(" IS NULL");
                } else if (!z) {
                    sb.append(" = ?");
                } else {
                    sb.append(" LIKE ?");
                }
            }
        }
        if (pairArr != null) {
            for (Pair pair : pairArr) {
                if (pair.second != null) {
                    if (i > 0) {
                        sb.append(" AND ");
                    }
                    i++;
                    sb.append(((String) pair.first) + " = ?");
                }
            }
        }
        // The collation suffix is appended once at the end, so it binds to the last comparison
        // only.
        if (z2) {
            sb.append("  COLLATE NOCASE");
        }
        return sb.toString();
    }

    protected boolean hasNameColumn() {
        return false;
    }

    public void insertItem(BaseEntity item) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", item.getId().toString());
        fillValues(item, contentValues);
        writableDatabase.insert(getTableName(), null, contentValues);
    }

    /**
     * readItem advances the cursor, and that is what ends this loop. Any SQLiteException, such as
     * a missing table, reports false rather than throwing.
     */
    public boolean hasItems() {
        ArrayList createList = createList();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        if (readableDatabase != null) {
            readableDatabase.close();
        }
        SQLiteDatabase readableDatabase2 = getReadableDatabase();
        Cursor cursor = null;
        try {
            Cursor query = readableDatabase2.query(true, getTableName(), null, null, null, null, null, null, null);
            cursor = query;
            query.moveToFirst();
            while (!cursor.isAfterLast()) {
                createList.add(readItem(cursor));
            }
        } catch (SQLiteException e) {
            return false;
        } finally {
            closeCursor(cursor, readableDatabase2);
        }
        return !createList.isEmpty();
    }

    protected void addVersionedColumn(SQLiteDatabase sQLiteDatabase, String str, int i, int i2, String str2) {
        addColumnIfNewer(sQLiteDatabase, str, getTableName(), i, i2, str2);
    }

    protected void addVersionedNumberColumn(SQLiteDatabase sQLiteDatabase, String str, int i, int i2) {
        addVersionedColumn(sQLiteDatabase, str, i, i2, "NUMBER");
    }

    protected void addVersionedTextColumn(SQLiteDatabase sQLiteDatabase, String str, int i, int i2) {
        addVersionedColumn(sQLiteDatabase, str, i, i2, "TEXT");
    }

    /**
     * hasItems, count and closeDatabase are passed as callbacks, together with the live database
     * file and a cache file of the same name.
     */
    public Integer autoDbUpdate(String str) {
        return AutoDbUpdater.update(this.context, str, this::hasItems, this::count, this::closeDatabase, getDatabaseFile(), getCacheFile());
    }

    /**
     * A null id returns null without querying. If several rows share the id, the last one read
     * wins. SQLiteException is not caught here.
     */
    public BaseEntity getItem(String str) {
        if (str == null) {
            return null;
        }
        BaseEntity item = null;
        synchronized (this.lock) {
            Cursor cursor = getReadableDatabase().query(getTableName(), null, "id = ?", new String[]{str}, null, null, null, null);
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

    public ArrayList getItems(HashMap hashMap) {
        return getItems(hashMap, null);
    }

    /**
     * num becomes the LIMIT clause, and null means no limit. On SQLiteException, onError is called
     * and the rows read so far are returned.
     */
    public ArrayList getItems(HashMap hashMap, Integer num) {
        String columnDefinitions = toColumnDefinitions(hashMap);
        ArrayList createList = createList();
        Cursor cursor = null;

        String row = null;
        if (num != null) {
            row = Integer.toString(num);
        }

        try {
            Cursor query = getReadableDatabase().query(true, getTableName(), null, null, null, null, null, columnDefinitions, row);
            cursor = query;
            query.moveToFirst();
            while (!cursor.isAfterLast()) {
                createList.add(readItem(cursor));
            }
        } catch (SQLiteException e) {
            onError(this.context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return createList;
    }

    /**
     * Reads every matching row before taking the first, and returns null when none match.
     */
    protected BaseEntity getFirstItem(Pair... pairArr) {
        ArrayList queryItems = queryItems(pairArr);
        if (queryItems.size() > 0) {
            return (BaseEntity) queryItems.get(0);
        }
        return null;
    }

    // Reads the current row and advances the cursor to the next one.
    public BaseEntity readItem(Cursor cursor) {
        BaseEntity createItem = createItem();
        createItem.setId(cursor.getString(cursor.getColumnIndex("id")));
        if (hasNameColumn()) {
            createItem.setName(cursor.getString(cursor.getColumnIndex("name")));
        }
        readExtra(createItem, cursor);
        cursor.moveToNext();
        return createItem;
    }

    protected ArrayList queryItems(boolean z, boolean z2, HashMap hashMap, Pair... pairArr) {
        return queryItems(z, z2, hashMap, null, pairArr);
    }

    /**
     * Selection arguments are assembled in the same order as the where-clause terms: pairArr2
     * values first, then pairArr values.
     */
    protected ArrayList queryItems(boolean z, boolean z2, HashMap hashMap, Pair[] pairArr, Pair... pairArr2) {
        ArrayList createList = createList();
        String buildWhereClause = buildWhereClause(z, z2, pairArr, pairArr2);
        String[] buildSelectionArgs = appendSelectionValues(buildSelectionArgs(z, pairArr2), pairArr);
        String columnDefinitions = toColumnDefinitions(hashMap);
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = null;
        try {
            readableDatabase = getReadableDatabase();
            cursor = readableDatabase.query(true, getTableName(), null, buildWhereClause, buildSelectionArgs, null, null, columnDefinitions, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                createList.add(readItem(cursor));
            }
        } catch (SQLiteException e) {
            onError(this.context, e);
        } finally {
            closeCursor(cursor, readableDatabase);
        }
        return createList;
    }

    protected ArrayList queryItems(boolean z, boolean z2, Pair... pairArr) {
        return queryItems(z, z2, null, pairArr);
    }

    /**
     * String.valueOf lets pairArr hold non-String values, whereas buildSelectionArgs casts each
     * value to String.
     */
    private static String[] appendSelectionValues(String[] args, Pair[] pairArr) {
        ArrayList<String> list = new ArrayList<>();
        for (String arg : args) {
            list.add(arg);
        }
        if (pairArr != null) {
            for (Pair pair : pairArr) {
                if (pair.second != null) {
                    list.add(String.valueOf(pair.second));
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Getting the readable database opens it if it is closed, and then it is closed.
     */
    public void closeDatabase() {
        closeQuietly(null, getReadableDatabase(), true);
    }

    protected ArrayList queryItems(Pair... pairArr) {
        return queryItems(false, false, pairArr);
    }

    /**
     * Returns 0 when the query fails.
     */
    public int count() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(String.format("SELECT count(*) from " + getTableName()), null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (SQLiteException e) {
            onError(this.context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * fillValues never writes id, so the row keeps its id and is matched by it.
     */
    public void updateItem(BaseEntity item) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        fillValues(item, contentValues);
        writableDatabase.update(getTableName(), contentValues, "id = ?", new String[]{item.getId().toString()});
    }

    public void deleteItem(String str) {
        getWritableDatabase().delete(getTableName(), "id = ?", new String[]{str});
    }

    /**
     * The name is written only when hasNameColumn is true, matching the column created by
     * getCreateTableSql.
     */
    public void fillValues(BaseEntity item, ContentValues contentValues) {
        if (hasNameColumn()) {
            contentValues.put("name", item.getName());
        }
        putValues(contentValues, item);
    }

    protected abstract BaseEntity createItem();

    protected abstract ArrayList createList();

    protected abstract String getTableName();

    protected abstract void onError(Context context, Throwable th);

    protected abstract void putValues(ContentValues contentValues, BaseEntity item);

    protected abstract void readExtra(BaseEntity item, Cursor cursor);

    protected abstract void writeColumns(StringBuilder sb);

    protected String getCreateTableSql() {
        return buildSimpleCreateTableSql(getTableName(), new ArgRunnable() {
            public void appendColumns(StringBuilder sb) {
                AutoDbHelper.this.writeColumns(sb);
            }

            @Override
            public void run(Object obj) {
                appendColumns((StringBuilder) obj);
            }
        }, hasNameColumn());
    }

    /**
     * onCreate executes these in list order, so overrides can add statements after the table
     * creation.
     */
    protected ArrayList getCreateStatements() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(getCreateTableSql());
        return arrayList;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // disableWriteAheadLogging exists only from API 16 on. With logging off, committed data
        // stays in the single database file that getFilePath copies.
        if (AndroidVersionHelper.isAtLeast(16)) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        Iterator it = getCreateStatements().iterator();
        while (it.hasNext())
            sQLiteDatabase.execSQL((String) it.next());
    }

    public String getFilePath() {
        return getFilePath(null);
    }

    /**
     * Copies the database to the external directory under str, or under the database name when str
     * is null, and returns the path of the copy.
     */
    public String getFilePath(String str) {
        IFileWrapper databaseFile = getExternalFile(str);
        IFileWrapper parent = databaseFile.getParent();
        if (parent != null) {
            parent.canAccess(this.context);
        }
        AutoDbUpdater.copy(getDatabaseFile(), databaseFile);
        return databaseFile.getAbsolutePath();
    }
}
