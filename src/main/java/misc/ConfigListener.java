/*
 * Callback interface with a single no-argument change notification.
 */
package misc;

public interface ConfigListener {
	public void notifyChange();
}
