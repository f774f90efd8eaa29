/*
 * A public mutable holder for a mode, an orientation string and a media id, with a check on the
 * mode.
 */
package net.jalnedor.appdriver.sdk.compress;

public final class StatusInfo
{
  public int    mode        = 0;
  public String orientation = null;
  public int    mediaId     = 0;

  /**
   * True for any nonzero mode up to 2, so 1 and 2 pass while 0 and 3 fail.
   */
  public final boolean isValid()
  {
    return 0 != mode && 2 >= mode;
  }
}
