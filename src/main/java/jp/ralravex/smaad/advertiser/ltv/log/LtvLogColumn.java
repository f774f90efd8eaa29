package jp.ralravex.smaad.advertiser.ltv.log;

import jp.ralravex.smaad.util.database.ColumnDef;

/**
 * Columns of the LTV log table. Unsent rows are looked up by status, so that column is indexed.
 */
public enum LtvLogColumn implements ColumnDef {
    ID("_id", "INTEGER", false),
    SCENE("scene", "TEXT", false),
    LTV_DATE("ltv_date", "INTEGER", false),
    LTV_COUNT("ltv_count", "INTEGER", false),
    STATUS("status", "INTEGER", true);

    private final String name;
    private final String type;
    private final boolean indexed;

    private LtvLogColumn(final String name, final String type, final boolean indexed) {
        this.name = name;
        this.type = type;
        this.indexed = indexed;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isIndexed() {
        return indexed;
    }
}
