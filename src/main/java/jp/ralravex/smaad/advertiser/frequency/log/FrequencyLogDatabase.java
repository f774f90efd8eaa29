/*
 * Stores frequency conversion log rows in a local SQLite table and maps them to and from
 * FrequencyConversionEntry objects. Rows with status 0 are the unsent ones: queryUnsent reads them
 * back in ascending conversion-number order, readModel turns each into an entry, and deleteModel
 * removes a row by its id, while deleteAll clears the table. Every write method catches and logs
 * any exception, so a failed insert or delete is silent to the caller.
 */
package jp.ralravex.smaad.advertiser.frequency.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.ralravex.smaad.advertiser.frequency.log.model.FrequencyConversionEntry;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.database.ColumnDef;
import jp.ralravex.smaad.util.database.SqlTableHelper;

public final class FrequencyLogDatabase extends SqlTableHelper {
	public FrequencyLogDatabase(Context context) {
		super(context, "smaad.frequency.log.db", 1);
	}

	/**
	 * Returns a cursor over rows whose status is 0, ordered by conversion number ascending, or
	 * null if opening or querying the database throws; callers must check for null and close the
	 * cursor themselves.
	 */
	public Cursor queryUnsent() {
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			String selection = FrequencyLogColumn.STATUS.getName() + " = ?";
			String[] selectionArgs = { String.valueOf(0) };
			String orderBy = FrequencyLogColumn.CONVERSION_NUMBER
					.getName() + " ASC";
			c = db.query(getTableName(), null, selection, selectionArgs, null,
					null, orderBy);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		}
		return c;
	}

	/**
	 * Copies the current cursor row into a new entry; the cursor must already sit on a row that
	 * holds all four columns, since a missing column gives index -1 and the getter then fails.
	 */
	public FrequencyConversionEntry readModel(Cursor c) {
		FrequencyConversionEntry entry = new FrequencyConversionEntry();
		entry.id = c.getLong(c
				.getColumnIndex(FrequencyLogColumn.ID.getName()));
		entry.setConversionNumber(c.getInt(c
				.getColumnIndex(FrequencyLogColumn.CONVERSION_NUMBER
						.getName())));
		entry.setConversionDate(c.getLong(c
				.getColumnIndex(FrequencyLogColumn.CONVERSION_DATE
						.getName())));
		entry.setStatus(c.getInt(c
				.getColumnIndex(FrequencyLogColumn.STATUS.getName())));
		return entry;
	}

	public void insertModel(FrequencyConversionEntry entry) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Only the data columns are put, so SQLite assigns the new row's id.
			db.insert(getTableName(), null, toContentValues(entry));
		} catch (Exception e) {
			LogUtil.logDebug(e);
		}
	}

	public void deleteAll() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(getTableName(), null, null);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		}
	}

	/**
	 * Matches on id alone, so the entry should be one built by readModel, which carries the row's
	 * id.
	 */
	public void deleteModel(FrequencyConversionEntry entry) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			String whereClause = FrequencyLogColumn.ID.getName() + " = ?";
			String[] whereArgs = { String.valueOf(entry.id) };
			db.delete(getTableName(), whereClause, whereArgs);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		}
	}

	/**
	 * The id column is not put, so it is left to the database.
	 */
	public ContentValues toContentValues(FrequencyConversionEntry entry) {
		ContentValues values = new ContentValues();
		values.put(FrequencyLogColumn.CONVERSION_NUMBER
				.getName(), entry.getConversionNumber());
		values.put(FrequencyLogColumn.CONVERSION_DATE
				.getName(), entry.getConversionDate());
		values.put(FrequencyLogColumn.STATUS.getName(),
				entry.getStatus());
		return values;
	}

	@Override
	protected String getTableName() {
		return "frequencyConversionLog";
	}

	@Override
	protected ColumnDef[] getColumns() {
		return FrequencyLogColumn.values();
	}

	/**
	 * Does nothing with an existing table, so raising the version keeps the current rows and
	 * schema as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
