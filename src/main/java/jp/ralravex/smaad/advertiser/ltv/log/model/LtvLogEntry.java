package jp.ralravex.smaad.advertiser.ltv.log.model;

/**
 * One row of the LTV log table: the report scene, its time and count; a status of 0 marks it as
 * not yet sent.
 */
public final class LtvLogEntry {
    /** Row id, set when the row is read back. */
    public long id;
    private String scene;
    private long ltvDate;
    private int ltvCount;
    private int status;

    public String getScene() {
        return scene;
    }

    public void setScene(final String scene) {
        this.scene = scene;
    }

    public long getLtvDate() {
        return ltvDate;
    }

    public void setLtvDate(final long ltvDate) {
        this.ltvDate = ltvDate;
    }

    public int getLtvCount() {
        return ltvCount;
    }

    public void setLtvCount(final int ltvCount) {
        this.ltvCount = ltvCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }
}
