/*
 * Local SQLite store for in-app purchase conversion logs, used by SPIAPManager.sendLog.
 * queryUnsent yields rows with status 0 in ascending conversion-number order, readModel turns each
 * row into an IapConversionModel carrying its row id, and deleteModel removes a row by that id
 * once the server has accepted it. Query and write failures are caught and logged, so callers see
 * a null cursor or an unchanged table rather than an exception.
 */
package jp.ralravex.smaad.advertiser.iap.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.ralravex.smaad.advertiser.iap.log.model.IapConversionModel;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.database.ColumnDef;
import jp.ralravex.smaad.util.database.SqlTableHelper;

public class IapLogDatabase extends SqlTableHelper {
	public IapLogDatabase(Context context) {
		super(context, "smaad.iap.log.db", 1);
	}

	/**
	 * Null means the query failed; a non-null cursor may still be empty, and closing it falls to
	 * the caller.
	 */
	public Cursor queryUnsent() {
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			String selection = IapLogColumn.STATUS.getName() + " = ?";
			String[] selectionArgs = { String.valueOf(0) };
			String orderBy = IapLogColumn.CONVERSION_NUMBER
					.getName() + " ASC";
			c = db.query(getTableName(), null, selection, selectionArgs, null,
					null, orderBy);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		}
		return c;
	}

	/**
	 * Expects the cursor on a valid row with the id, number, date and status columns present.
	 */
	public IapConversionModel readModel(Cursor c) {
		IapConversionModel model = new IapConversionModel();
		model.id = c.getLong(c
				.getColumnIndex(IapLogColumn.ID.getName()));
		model.setConversionNumber(c.getInt(c
				.getColumnIndex(IapLogColumn.CONVERSION_NUMBER
						.getName())));
		model.setConversionDate(c.getLong(c
				.getColumnIndex(IapLogColumn.CONVERSION_DATE
						.getName())));
		model.setStatus(c.getInt(c
				.getColumnIndex(IapLogColumn.STATUS.getName())));
		return model;
	}

	/**
	 * Only the three data columns go in, so the id is assigned by SQLite; a failed insert is just
	 * logged and the conversion is lost.
	 */
	public void insertModel(IapConversionModel model) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.insert(getTableName(), null, toContentValues(model));
		} catch (Exception e) {
			LogUtil.logDebug(e);
		}
	}

	/**
	 * No where clause, so every row goes; SPIAPManager.sendLog calls this once the IAP finished
	 * preference is set.
	 */
	public void deleteAll() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(getTableName(), null, null);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		}
	}

	/**
	 * Matches by id only, so the model must carry the id read by readModel.
	 */
	public void deleteModel(IapConversionModel model) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			String whereClause = IapLogColumn.ID.getName() + " = ?";
			String[] whereArgs = { String.valueOf(model.id) };
			db.delete(getTableName(), whereClause, whereArgs);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		}
	}

	public ContentValues toContentValues(IapConversionModel model) {
		ContentValues values = new ContentValues();
		values.put(IapLogColumn.CONVERSION_NUMBER
				.getName(), model.getConversionNumber());
		values.put(IapLogColumn.CONVERSION_DATE
				.getName(), model.getConversionDate());
		values.put(IapLogColumn.STATUS.getName(),
				model.getStatus());
		return values;
	}

	@Override
	protected String getTableName() {
		return "iapConversionLog";
	}

	@Override
	protected ColumnDef[] getColumns() {
		return IapLogColumn.values();
	}

	/**
	 * No migration is done; with version 1 passed to the constructor there is nothing to migrate
	 * yet.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
