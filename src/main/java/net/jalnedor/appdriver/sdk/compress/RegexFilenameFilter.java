/*
 * A file-name filter accepts names that wholly match the regex given at construction.
 */
package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.io.FilenameFilter;

// ファイル名フィルタ
final class RegexFilenameFilter implements FilenameFilter
{
  private final String pattern;

  RegexFilenameFilter(final String regex)
  {
    pattern = regex;
  }

  public final boolean accept(final File dir, final String name)
  {
    return (name.matches(pattern));
  }
}
