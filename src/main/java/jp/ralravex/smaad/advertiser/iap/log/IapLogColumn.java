package jp.ralravex.smaad.advertiser.iap.log;

import jp.ralravex.smaad.util.database.ColumnDef;

/**
 * Columns of the IAP conversion log table. Unsent rows are looked up by status, so that column is indexed.
 */
public enum IapLogColumn implements ColumnDef {
    ID("_id", "INTEGER", false),
    CONVERSION_NUMBER("conversion_number", "INTEGER", false),
    CONVERSION_DATE("conversion_date", "INTEGER", false),
    STATUS("status", "INTEGER", true);

    private final String name;
    private final String type;
    private final boolean indexed;

    private IapLogColumn(final String name, final String type, final boolean indexed) {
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
