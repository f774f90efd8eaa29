/*
 * Turns a subclass's table name and column definitions into CREATE TABLE and CREATE INDEX
 * statements, and runs them when SQLite first creates the database. The static helpers close a
 * helper or a cursor and absorb any exception the close throws.
 */
package jp.ralravex.smaad.util.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.ralravex.smaad.util.LogUtil;

public abstract class SqlTableHelper extends SQLiteOpenHelper {

	/**
	 * コンストラクタ
	 */
	protected SqlTableHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/** データベースクローズ */
	public static void closeDatabase(SqlTableHelper dbHelper) {
		if (dbHelper != null) {
			try {
				dbHelper.close();
			}
			catch (Exception e) {}
		}
	}

	/** カーソルクローズ */
	public static void closeCursor(Cursor cursor) {
		if (null == cursor) {
			return;
		}
		try {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		catch (Exception e) {
			LogUtil.logDebug(e);
		}
	}

	/** テーブル名を取得 */
	abstract protected String getTableName();

	/** カラム定義を取得 */
	abstract protected ColumnDef[] getColumns();

	/** テーブル作成用 SQL を作成 */
	protected String getCreateTableSql() {
		ColumnDef[] columns = getColumns();
		if (null == columns) {
			return null;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(getTableName());
		sql.append(" (");
		sql.append("_id");
		// Every table gets this key, so any _id column returned by getColumns is skipped. For
		// table memo with columns title TEXT and date INTEGER, the result is CREATE TABLE IF NOT
		// EXISTS memo (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, date INTEGER).
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (ColumnDef column : columns) {
			if (column.getName().equals("_id")) {
				continue;
			}
			sql.append(", ");
			sql.append(column.getName());
			sql.append(" ");
			sql.append(column.getType());
		}
		sql.append(")");
		return sql.toString();
	}

	/** インデックス作成用 SQL を作成 */
	protected String[] getIndexSql() {
		ColumnDef[] columns = getColumns();
		if (null == columns) {
			return null;
		}
		int cnt = 0;
		for (ColumnDef column : columns) {
			if (column.getName().equals("_id")) {
				continue;
			}
			if (column.isIndexed()) {
				cnt++;
			}
		}
		if (0 == cnt) {
			return new String[0];
		}

		String[] sql = new String[cnt];
		int i = 0;
		// This pass applies the same _id and isIndexed tests as the counting pass, so i ends
		// exactly at cnt.
		for (ColumnDef column : columns) {
			if (column.getName().equals("_id")) {
				continue;
			}
			if (column.isIndexed()) {
				// Column title of table memo gives an index named IDX_memo_title.
				sql[i] = "CREATE INDEX IF NOT EXISTS IDX_" + getTableName() + "_" + column.getName() + " ON " + getTableName() + "(" + column.getName() + ")";
				i++;
			}
		}
		return sql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final String createTableSql = getCreateTableSql();
		// A failed CREATE TABLE is only logged, and index creation is still attempted.
		try {
			db.execSQL(createTableSql);
		}
		catch (Exception e) {
			LogUtil.logDebug(e);
		}

		final String[] sqls = getIndexSql();
		try {
			// A null array from getIndexSql makes this loop throw, which is caught below. One
			// failing statement also skips the rest.
			for (String sql : sqls) {
				db.execSQL(sql);
			}
		}
		catch (Exception e) {
			LogUtil.logDebug(e);
		}
	}

}
