/*
 * Stores daily conversion records in one SQLite table in the database file "smaad.daily.log.db",
 * at schema version 1. Rows are written from a DailyConversion through toContentValues, read back
 * one cursor row at a time with readEntry, and chosen for sending by queryUnsent, which selects
 * rows whose status is 0. Each database call catches and logs its own exception, so a failure
 * shows only as a null cursor or a write that did not happen.
 */
package jp.ralravex.smaad.advertiser.daily.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.ralravex.smaad.advertiser.daily.log.model.DailyConversion;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.database.ColumnDef;
import jp.ralravex.smaad.util.database.SqlTableHelper;

public final class DailyConversionLogDb
extends SqlTableHelper {
    public DailyConversionLogDb(Context context) {
        super(context, "smaad.daily.log.db", 1);
    }

    /**
     * Returns unsent rows (status 0) in ascending conversion-number order, or null if the query
     * throws, so callers must check for null before moving the cursor.
     */
    public Cursor queryUnsent() {
        try {
            return this.getReadableDatabase().query(this.getTableName(), null, ConversionLogColumn.STATUS.getName() + " = ?", new String[]{"0"}, null, null, ConversionLogColumn.CONVERSION_NUMBER.getName() + " ASC");
        }
        catch (Exception e) {
            LogUtil.logDebug(e);
            return null;
        }
    }

    /**
     * Reads the cursor's current row. Columns are looked up by name, so the cursor must include
     * the ID, number, date and status columns.
     */
    public DailyConversion readEntry(Cursor c) {
        DailyConversion dailyConversion = new DailyConversion();
        dailyConversion.id = c.getLong(c.getColumnIndex(ConversionLogColumn.ID.getName()));
        dailyConversion.setConversionNumber(c.getInt(c.getColumnIndex(ConversionLogColumn.CONVERSION_NUMBER.getName())));
        dailyConversion.setConversionDate(c.getLong(c.getColumnIndex(ConversionLogColumn.CONVERSION_DATE.getName())));
        dailyConversion.setStatus(c.getInt(c.getColumnIndex(ConversionLogColumn.STATUS.getName())));
        return dailyConversion;
    }

    public void insertEntry(DailyConversion dailyConversion) {
        try {
            this.getWritableDatabase().insert(this.getTableName(), null, this.toContentValues(dailyConversion));
            return;
        }
        catch (Exception e) {
            LogUtil.logDebug(e);
            return;
        }
    }

    public void deleteAll() {
        try {
            this.getWritableDatabase().delete(this.getTableName(), null, null);
            return;
        }
        catch (Exception e) {
            LogUtil.logDebug(e);
            return;
        }
    }

    public void deleteEntry(DailyConversion dailyConversion) {
        try {
            // Matches on the row id alone, and that id is the one readEntry copied from the
            // cursor. The other fields of the entry play no part in which row is deleted.
            this.getWritableDatabase().delete(this.getTableName(), ConversionLogColumn.ID.getName() + " = ?", new String[]{String.valueOf(dailyConversion.id)});
            return;
        }
        catch (Exception e) {
            LogUtil.logDebug(e);
            return;
        }
    }

    /**
     * The ID column is left out, so the object's id is never written; only the number, date and
     * status are stored.
     */
    public ContentValues toContentValues(DailyConversion dailyConversion) {
        ContentValues values = new ContentValues();
        values.put(ConversionLogColumn.CONVERSION_NUMBER.getName(), dailyConversion.getConversionNumber());
        values.put(ConversionLogColumn.CONVERSION_DATE.getName(), dailyConversion.getConversionDate());
        values.put(ConversionLogColumn.STATUS.getName(), dailyConversion.getStatus());
        return values;
    }

    @Override
    protected String getTableName() {
        return "dailyConversionLog";
    }

    @Override
    protected ColumnDef[] getColumns() {
        return ConversionLogColumn.values();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
