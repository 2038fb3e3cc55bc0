/*
 * ConfigReader that adds static helpers for parsing integer settings written as name = value,
 * turning every parse failure into a LineParseException.
 */
package model.base;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import misc.ConfigReader;

public final class SettingReader extends ConfigReader {
  public SettingReader(Reader r) throws IOException {
    super(r);
  }


  public SettingReader(File file) throws IOException {
    super(file);
  }


  public SettingReader(URL url) throws IOException {
    super(url);
  }


  public static int parseNamedValue(String name, String line, boolean useNegatives)
          throws LineParseException {
    int eqPos;

    line = line.trim();

    // Requires an '=' with at least one character before and after it; e.g. name width and line
    // "Width = 12" split at index 6, the trimmed left part matches ignoring case, and the value
    // parses to 12.
    if((eqPos = line.indexOf('=')) < 1 || eqPos + 1 == line.length()) {
      throw new LineParseException("statement '" + name + " =' not found in: " + line);
    }

    String valuePart = line.substring(eqPos + 1);
    String leftPart = line.substring(0, eqPos);

    if(!leftPart.trim().equalsIgnoreCase(name)) {
      throw new LineParseException("statement '" + name + " =' not found in: " + line);
    }

    try {
      return parseNumber(valuePart, useNegatives);
    } catch(LineParseException e) {
      throw new LineParseException("value of '" + name + " =' statement is incorrect: " + valuePart);
    }
  }


  public static int parseNumber(String text, boolean useNegatives) throws LineParseException {
    int result;
    text = text.trim();

    try {
      // A negative value when useNegatives is false throws inside the try, so the same catch that
      // handles non-numeric or out-of-range text converts it.
      if((result = Integer.parseInt(text)) < 0 && !useNegatives) {
        throw new NumberFormatException();
      }
    } catch(NumberFormatException e) {
      throw new LineParseException("invalid number: " + text);
    }

    return result;
  }
}
