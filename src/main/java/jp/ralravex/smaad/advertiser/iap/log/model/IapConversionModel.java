package jp.ralravex.smaad.advertiser.iap.log.model;

/**
 * One row of the IAP conversion log table; a status of 0 marks it as not yet sent.
 */
public final class IapConversionModel {
    /** Row id, set when the row is read back. */
    public long id;
    private int conversionNumber;
    private long conversionDate;
    private int status;

    public int getConversionNumber() {
        return conversionNumber;
    }

    public void setConversionNumber(final int conversionNumber) {
        this.conversionNumber = conversionNumber;
    }

    public long getConversionDate() {
        return conversionDate;
    }

    public void setConversionDate(final long conversionDate) {
        this.conversionDate = conversionDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }
}
