/*
 * Reads line-oriented configuration text, cutting everything from the comment character (';' by
 * default) to the end of a line and skipping lines left blank. readContentLine puts the next such
 * line into the shared current-line state, which getTokens and getTokenCount split lazily and
 * readTokenCount reads and splits in one step. loadSection and readSection collect the content
 * lines between start and end markers ('{' and '}' by default).
 */
package misc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConfigReader extends BufferedReader {
	// read-ahead stuff
	private String line;
	/**
	 * Null means the current line has not been split yet; readContentLine resets it so the next
	 * token request re-splits the new line.
	 */
	private StringTokenizer tokenizer;
	private int lineNumber;

	// separation stuff
	private char commentChar;
	private String tokenDelimiters;
	private int tokenCount = 0;
	private String[] tokens;

	// section stuff
	private char sectionStart = '{';
	private char sectionEnd = '}';
	private Vector section = null;

	// change listener stuff
	private static Vector listeners = null;

	// constants
	private static final char COMMENT_CHAR = ';';
	private static final String WHITESPACE = " \t\n\r\f";


	public ConfigReader(ResourceLocator locator) throws IOException {
		this(locator, COMMENT_CHAR, WHITESPACE);
	}


	public ConfigReader(ResourceLocator locator, char _commentChar,
			String _tokenDelimiters) throws IOException {
		// Opens a FileReader when the locator holds a File and otherwise the URL's stream;
		// listeners are notified only after the reader is built.
		this(locator.isFile() ? new FileReader(locator.getFile())
				: new InputStreamReader(locator.getUrl().openStream()),
				_commentChar, _tokenDelimiters);
		notifyListeners(locator);
	}


	public ConfigReader(File file) throws IOException {
		this(new FileReader(file));
	}


	public ConfigReader(URL url) throws IOException {
		this(new InputStreamReader(url.openStream()));
	}


	public ConfigReader(Reader r) {
		this(r, COMMENT_CHAR, WHITESPACE);
	}


	public ConfigReader(Reader r, char _commentChar,
			String _tokenDelimiters) {
		super(r);

		commentChar = _commentChar;
		tokenDelimiters = _tokenDelimiters;
		lineNumber = 0;
		tokens = new String[0];
	}


	/**
	 * Counts every call, including the final one that returns null at end of stream, so lineNumber
	 * can exceed the number of text lines by one.
	 */
	public String readLine() throws IOException {
		lineNumber++;
		return super.readLine();
	}


	public final void loadSection() throws IOException {
		section = null;
		String s;

		// End of input before any content line leaves section null, which getSection reports as
		// null.
		if ((s = readContentLine()) == null) {
			return;
		}

		// Only the first character is checked; any text after the start marker on that line is
		// discarded.
		if (s.charAt(0) != sectionStart) {
			throw new IOException("Line " + lineNumber + ", " + sectionStart
					+ " expected...");
		}

		section = new Vector(10, 20);

		while ((s = readContentLine()) != null) {
			if (s.charAt(0) == sectionEnd) {
				break;
			}

			section.addElement(s);
		}

		if (s == null) {
			throw new IOException("Line " + lineNumber + ", " + sectionEnd + " expected...");
		}
	}


	public final String readContentLine() throws IOException {
		int index;
		tokenizer = null;

		while (true) {
			line = readLine();

			if (line == null) {
				return null;
			}

			// A line starting with the comment character is skipped outright; otherwise the text
			// from that character on is cut, e.g. "  a b ; note" becomes "a b", and a line left
			// empty after trimming is skipped too.
			if ((index = line.indexOf(commentChar)) != 0) {
				if (index > 0) {
					line = line.substring(0, index);
				}

				line = line.trim();

				if (line.length() != 0 && index != 0) {
					break;
				}
			}
		}

		return line;
	}


	public final int readTokenCount() throws IOException {
		// At end of input line is null, so tokenize splits an empty string and returns 0.
		readContentLine();
		return tokenize();
	}


	public final int getTokenCount() {
		if (tokenizer == null) {
			tokenize();
		}

		return tokenCount;
	}


	public final String[] readSection() throws IOException {
		loadSection();
		return getSection();
	}


	public final String[] getSection() {
		if (section == null) {
			return null;
		}

		String[] result = new String[section.size()];

		for (int i = 0; i < result.length; i++) {
			result[i] = (String) section.elementAt(i);
		}

		return result;
	}


	public final String[] getTokens() {
		if (tokenizer == null) {
			tokenize();
		}

		return tokens;
	}


	public final void setCommentChar(char c) {
		commentChar = c;
	}


	public final void setTokenDelimiters(String s) {
		tokenDelimiters = s;
	}


	public final void setSectionChars(char start, char end) {
		sectionStart = start;
		sectionEnd = end;
	}


	public final String getLine() {
		return line;
	}


	public final int getLineNumber() {
		return lineNumber;
	}


	public final boolean isAtEnd() {
		// Before the first read line is also null, so the lineNumber check keeps a fresh reader
		// from reporting the end.
		return line == null && lineNumber > 0;
	}


	public static void addListener(ConfigListener listener) {
		if (listeners == null) {
			listeners = new Vector(5, 5);
		}

		listeners.addElement(listener);
	}


	public static void removeListener(ConfigListener listener) {
		listeners.removeElement(listener);
	}


	protected static void notifyListeners(ResourceLocator locator) {
		if (listeners == null) {
			return;
		}

		for (int i = 0; i < listeners.size(); i++) {
			((ConfigListener) listeners.elementAt(i)).notifyChange();
		}
	}


	/**
	 * Splits the current line on tokenDelimiters and trims each piece, which only matters when
	 * custom delimiters leave spaces around tokens.
	 */
	private int tokenize() {
		if (line == null) {
			tokenizer = new StringTokenizer(new String(), tokenDelimiters);
		} else {
			tokenizer = new StringTokenizer(line, tokenDelimiters);
		}

		tokenCount = tokenizer.countTokens();
		tokens = new String[tokenCount];

		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = tokenizer.nextToken().trim();
		}

		return tokenCount;
	}
}
