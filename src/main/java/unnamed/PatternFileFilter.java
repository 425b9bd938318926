package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts file names that fully match a pattern.
 */
final class PatternFileFilter implements FilenameFilter {
  private Pattern pattern;

  public PatternFileFilter(final FileKind fileKind, final Pattern pattern) {
    this.pattern = pattern;
  }

  /**
   * @param file the directory
   * @param name the file name
   * @return whether the name matches the pattern
   */
  public final boolean accept(final File file, final String name) {
    return pattern.matcher(name).matches();
  }
}
