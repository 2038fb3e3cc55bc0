/*
 * Names a resource as either a URL or a File; toString shows the URL when one is set and otherwise
 * the file.
 */
package misc;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public final class ResourceLocator {
	private URL url;
	private File file;


	public ResourceLocator(URL url) {
		this.url = url;
	}


	public ResourceLocator(File file) {
		this.file = file;
	}


	public ResourceLocator(String s) {
		file = new File(s);
	}


	/**
	 * Resolves s against the parent: a file parent yields a child File, e.g. parent conf with s
	 * a.cfg gives the file a.cfg inside conf, while a URL parent yields a URL resolved relative to
	 * it.
	 */
	public ResourceLocator(ResourceLocator parent, String s)
			throws MalformedURLException {
		if (parent.url == null) {
			file = new File(parent.file, s);
			return;
		}

		url = new URL(parent.url, s);
	}


	private boolean hasUrl() {
		return url != null;
	}


	public final boolean isFile() {
		return file != null;
	}


	public final URL getUrl() {
		return url;
	}


	public final File getFile() {
		return file;
	}


	private String fileToString() {
		return file.toString();
	}


	public final String toString() {
		return hasUrl() ? url.toString() : file.toString();
	}
}
