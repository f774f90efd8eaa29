package net.jalnedor.appdriver.sdk.compress;

public final class StatusInfo
{
  public int    code    = 0;
  public String text    = null;
  public int    version = 0;

  public final boolean isValid()
  {
    return 0 != code && 2 >= code;
  }
}
