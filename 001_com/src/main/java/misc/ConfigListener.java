/*
 * Declares a single no-argument callback; SectionReader keeps a static list of these listeners.
 */
package misc;

public interface ConfigListener {

  void onSectionParsed();
}
