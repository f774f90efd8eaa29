/*
 * Keeps LTV log entries in a local SQLite table named "ltvLog", in the file "smaad.ltv.log.db" at
 * version 1, through the SqlTableHelper base, which is given the table name and column
 * definitions. Callers insert entries, fetch the unsent rows (status 0) oldest first as a Cursor,
 * turn each row into an entry with readEntry, and delete rows by id or all at once. Each write and
 * query catches and logs exceptions instead of throwing them, so failures do not reach callers.
 */
package jp.ralravex.smaad.advertiser.ltv.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.ralravex.smaad.advertiser.ltv.log.model.LtvLogEntry;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.database.ColumnDef;
import jp.ralravex.smaad.util.database.SqlTableHelper;

public class LtvLogDatabase extends SqlTableHelper {
    /**
     * コンストラクタ
     * 
     * @param context
     *            {@link Context}
     */
    public LtvLogDatabase(final Context context) {
        super(context, "smaad.ltv.log.db", 1);
    }

    /**
     * 未送信のデータを取得
     * 
     * @return {@link Cursor}
     */
    public Cursor queryUnsent() {
        try {
            final SQLiteDatabase database = getReadableDatabase();

            // Selects only rows whose status equals "0", ordered by LTV date ascending so the
            // earliest come first. The caller owns the returned cursor and must close it, and must
            // check for null, which is returned when the query throws.
            return database.query(getTableName(), null, LtvLogColumn.STATUS.getName() + " = ?",
                    new String[] { "0" }, null, null, LtvLogColumn.LTV_DATE.getName() + " ASC");
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        }

        return null;
    }

    /**
     * テーブルから読み取り
     * 
     * @param cursor
     *            {@link Cursor}
     * @return {@link LtvLogEntry}
     */
    public LtvLogEntry readEntry(final Cursor cursor) {
        final LtvLogEntry logEntry = new LtvLogEntry();

        // Column indexes are looked up by name, so the cursor must contain all five columns; the
        // query in queryUnsent asks for every column by passing null. The id is set on the field
        // directly because toContentValues never writes it.
        logEntry.id = cursor.getLong(cursor.getColumnIndex(LtvLogColumn.ID.getName()));
        logEntry.setScene(cursor.getString(cursor.getColumnIndex(LtvLogColumn.SCENE.getName())));
        logEntry.setLtvDate(cursor.getLong(cursor.getColumnIndex(LtvLogColumn.LTV_DATE.getName())));
        logEntry.setLtvCount(cursor.getInt(cursor.getColumnIndex(LtvLogColumn.LTV_COUNT.getName())));
        logEntry.setStatus(cursor.getInt(cursor.getColumnIndex(LtvLogColumn.STATUS.getName())));

        return logEntry;
    }

    /**
     * 挿入
     * 
     * @param logEntry
     *            {@link LtvLogEntry}
     */
    public void insert(final LtvLogEntry logEntry) {
        try {
            getWritableDatabase().insert(getTableName(), null, toContentValues(logEntry));
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        }
    }

    /**
     * 全削除
     */
    public void deleteAll() {
        try {
            getWritableDatabase().delete(getTableName(), null, null);
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        }
    }

    /**
     * 削除
     * 
     * @param logEntry
     *            LtvLog情報
     */
    public void deleteEntry(final LtvLogEntry logEntry) {
        try {
            // Rows are matched only by the id read back through readEntry, passed as a bound
            // string argument.
            getWritableDatabase().delete(getTableName(), LtvLogColumn.ID.getName() + " = ?",
                    new String[] { String.valueOf(logEntry.id) });
        } catch (final Exception e) {
            LogUtil.logDebug(e);
        }
    }

    /**
     * データを {@link ContentValues} に変換
     * 
     * @param logEntry
     *            {@link LtvLogEntry}
     * @return {@link ContentValues}
     */
    public ContentValues toContentValues(final LtvLogEntry logEntry) {
        final ContentValues values = new ContentValues();
        // No id is put here, so its value on insert is left to the table's column definition.
        values.put(LtvLogColumn.SCENE.getName(), logEntry.getScene());
        values.put(LtvLogColumn.LTV_DATE.getName(), logEntry.getLtvDate());
        values.put(LtvLogColumn.LTV_COUNT.getName(), logEntry.getLtvCount());
        values.put(LtvLogColumn.STATUS.getName(), logEntry.getStatus());

        return values;
    }

    /**
     * The empty body means a version change leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {}

    @Override
    protected String getTableName() {
        return "ltvLog";
    }

    @Override
    protected ColumnDef[] getColumns() {
        return LtvLogColumn.values();
    }
}
