package jp.ralravex.smaad.util.database;

/**
 * One column of a table that SqlTableHelper creates.
 */
public interface ColumnDef {
    /** カラム名 */
    String getName();

    /** SQLite の型 */
    String getType();

    /** インデックスを作成する場合は true */
    boolean isIndexed();
}
