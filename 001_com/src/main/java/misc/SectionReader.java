/*
 * A BufferedReader that reads line-based configuration text, skipping blank lines and comments,
 * and offers it as single content lines, as split tokens, or as marker-delimited sections
 * collected into arrays. readLine counts every physical line so that errors can cite lineNumber.
 * readContentLine strips comments, trims, and stores currentLine, which tokenize splits lazily for
 * getTokens and getTokenCount. readSection expects a line starting with the open marker, gathers
 * lines until one starts with the close marker, and keeps them for getSection. A static listener
 * list is shared by all instances and visited whenever a ResourceLocation constructor opens a
 * resource.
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

//***********************************************************
// Reads a textfile in sections, creates a BufferedReader. 
//***********************************************************
public class SectionReader extends BufferedReader {

  // Attributes
  // Last line read.
  private String currentLine;
  // StringTokenizer for current line.
  private StringTokenizer tokenizer;
  // Number of current line.
  private int lineNumber;
  // Character that starts a comment.
  private char commentChar;
  // Symbols that are used to separate tokens.
  private String tokenDelimiters;
  // Number of tokens in current line.
  private int tokenCount = 0;
  // Array with tokens from current line.
  private String[] tokens;
  // Character that defines section opening.
  private char sectionOpen = '{';
  // Character that defines section closing.
  private char sectionClose = '}';
  // Current section.
  private Vector section = null;
  // List of listeners 
  private static Vector listeners = null;
  // Default comment char uses ';'.
  private static final char COMMENT_CHAR = ';';
  // Default delimiters.
  private static final String DEFAULT_DELIMITERS = " \t\n\r\f";
  
  //***********************************************************
  // Constructor of class. Calls other constructor with default 
  // parameters. 
  //***********************************************************
  public SectionReader(ResourceLocation in) throws IOException {
    // Uses ';' comments and whitespace delimiters.
    this(in, COMMENT_CHAR, DEFAULT_DELIMITERS);
  }

  //***********************************************************
  // Constructor of class. Opens the file or URL of the 
  // location. Sets commentChar and tokenDelimiters from 
  // parameters. 
  //***********************************************************
  public SectionReader(ResourceLocation in, char commentChar, String tokenDelimiters) throws IOException {
    // Locations holding a File are read with a FileReader, otherwise the URL's stream is opened;
    // both readers decode with the platform default charset.
    this((in.isFile()?new FileReader(in.getFile()):new InputStreamReader(in.getUrl().openStream())),
        commentChar, tokenDelimiters);
    // Listeners are visited only after the stream has opened; an IOException while opening skips
    // this step.
    SectionReader.notifyListeners(in);
  }

  //***********************************************************
  // Constructor of class. Creates a BufferedReader to read 
  // text file. Sets default commentChar and tokenDelimiters.
  // File are used as parameter.
  //***********************************************************
  public SectionReader(File infile) throws IOException {
    // Uses the default comment character and delimiters, with platform-default decoding.
    this(new FileReader(infile));
  }

  //***********************************************************
  // Constructor of class. Uses URL as parameter. 
  //***********************************************************
  public SectionReader(URL url) throws IOException {
    this(new InputStreamReader(url.openStream()));
  }

  //***********************************************************
  // Constructor of class. Creates a BufferedReader to read 
  // text file. Sets default commentChar and tokenDelimiters.
  // Reader are used as parameter.
  //***********************************************************
  public SectionReader(Reader in) {
    this(in, COMMENT_CHAR, DEFAULT_DELIMITERS);
  }

  //***********************************************************
  // Constructor of class. Creates a BufferedReader to read 
  // text file. Sets commentChar and tokenDelimiters from 
  // parameters. Reader are used as parameter. 
  //***********************************************************
  public SectionReader(Reader in, char commentChar, String tokenDelimiters) {
    super(in);
    this.commentChar = commentChar;
    this.tokenDelimiters = tokenDelimiters;
    // Every instance starts before the first line with an empty token array, so getTokens returns
    // a zero-length array rather than null before any read.
    lineNumber = 0;
    tokens = new String[0];
  }

  //***********************************************************
  // Returns line read. Calls super.readLine(). Increases counter 
  // of line number.
  //***********************************************************
  public final String readLine() throws IOException {
    // The count rises before each read, including the one that hits end of stream, so a three-line
    // file ends with lineNumber 4; comment and blank lines are counted too, so lineNumber matches
    // the physical line of currentLine.
    lineNumber++;
    return super.readLine();
  }

  //***********************************************************
  // Reads sections. That is starts with '{' and ends with '}'. 
  //***********************************************************
  public final void readSection() throws IOException {
    // Set current section to null.
    section = null; 
    // Read next content line.
    String line = readContentLine();
    // If end of stream is reached.
    if(line == null)
      return;
    // Check if first char is the section opening char.
    if(line.charAt(0) != sectionOpen)
      throw new IOException("Line " + lineNumber + ", " + sectionOpen
        + " expected...");
    // Only the first character of each trimmed content line is compared with the markers, so a
    // line "{ x" opens a section and its trailing text is dropped. End of stream before any open
    // marker returns with section null. End of stream inside a section throws, leaving the partial
    // lines in section.
    section = new Vector(10, 20);
    // Read next content lines.
    while ((line = readContentLine()) != null) {
      // If line starts with the section closing char then break.  
      if(line.charAt(0) == sectionClose)
        break;
      // Add line to section.
      section.addElement(line);    
    }
    // If end of stream is reached.
    if(line == null)
      throw new IOException("Line " + lineNumber + ", " + sectionClose
        + " expected...");
  }

  //***********************************************************
  // Read content line.
  //***********************************************************
  public final String readContentLine() throws IOException {
    // Clearing tokenizer makes the next getTokens or getTokenCount split the new line. A comment
    // character anywhere cuts the rest of the line; for example "  key value ; note" becomes "key
    // value", and a line that starts with it is skipped untrimmed.
    int commentIndex;
    // Set tokenizer null.
    tokenizer = null; 
    // Loop to search right content line.
    do {
      // Read line.
      currentLine = readLine();
      // If end of stream is reached.
      if(currentLine == null)
        return null;
      // Get index of comment char.
      commentIndex = currentLine.indexOf(commentChar);
      // If line does not start with the comment char.
      if(commentIndex != 0) {
        // If line contains comment char but not with index 0.
        if(commentIndex > 0)
          currentLine = currentLine.substring(0, commentIndex);
        // Trim current line.   
        currentLine = currentLine.trim();
      }
      // Check if current line is empty or comment. 
    } while(currentLine.length() == 0 || commentIndex == 0);
    // The returned line is trimmed and never empty; null means end of stream and also leaves
    // currentLine null for isEof.
    return currentLine;
  }

  //***********************************************************
  // Reads next content line and splits it into tokens. 
  // Returns number of tokens.
  //***********************************************************
  public final int readTokens() throws IOException {
    // The return value of readContentLine is not used; at end of stream currentLine is null and
    // tokenize reports 0 tokens.
    readContentLine();
    return tokenize();
  }

  //***********************************************************
  // Returns tokenCount.
  //***********************************************************
  public final int getTokenCount() {
    // Splits lazily when no split has been done since the last content line was read.
    if(tokenizer == null)
      tokenize();
    return tokenCount;
  }

  //***********************************************************
  // Reads section and returns this section in the array. 
  //***********************************************************
  public final String[] readSectionArray() throws IOException {
    // Returns null at end of stream; a thrown marker error propagates before any array is built.
    readSection();
    return getSection();
  }

  //***********************************************************
  // Returns current section. 
  //***********************************************************
  public final String[] getSection() {
    if (section == null)
      return null;
    // A new array is copied from the Vector on every call, so callers may modify it freely.
    String[] sectionArray = new String[section.size()];
    for(int i = 0; i < sectionArray.length; i++)
      sectionArray[i] = (String)section.elementAt(i);
    return sectionArray;
  }

  //***********************************************************
  // Returns tokens. 
  //***********************************************************
  public final String[] getTokens() {
    // Unlike getSection, this returns the internal array itself, which the next tokenize replaces.
    if(tokenizer == null)
      tokenize();
    return tokens;
  }

  //***********************************************************
  // Sets comment char. 
  //***********************************************************
  public final void setCommentChar(char commentChar) {
    // Takes effect on the next readContentLine.
    this.commentChar = commentChar;
  }

  //***********************************************************
  // Sets delimiters between values. 
  //***********************************************************
  public final void setDelimiters(String tokenDelimiters) {
    // Already split tokens are kept; the new delimiters apply only from the next tokenize.
    this.tokenDelimiters = tokenDelimiters;
  }

  //***********************************************************
  // Sets section markers. 
  //***********************************************************
  public final void setSectionMarkers(char open, char close) {
    // Only the first character of a line is compared with these.
    this.sectionOpen = open;
    this.sectionClose = close;
  }

  //***********************************************************
  // Returns current line. 
  //***********************************************************
  public final String getCurrentLine() {
    // Holds the trimmed, comment-stripped line, or null after end of stream.
    return currentLine;
  }

  //***********************************************************
  //Returns lineNumber. 
  //***********************************************************
  public final int getLineNumber() {
    // Counts physical lines, including skipped ones.
    return lineNumber;
  }

  //***********************************************************
  // Return true if end of stream is reached.
  //***********************************************************
  public final boolean isEof() {
    // True only once a read has returned null; before the first read lineNumber is 0, so a fresh
    // reader reports false.
    if(currentLine == null && lineNumber > 0)
      return true;
    return false;
  }
  
  //*********************************************************
  // Adds a listener.
  //*********************************************************
  public static void addListener(ConfigListener listener) {
    // The list is created lazily and is static, so every reader in the process shares it; the same
    // listener can be added more than once.
    if(listeners == null)
      listeners = new Vector(5, 5);
    listeners.addElement(listener);
  }

  //*********************************************************
  // Removes a listener.
  //*********************************************************
  public static void removeListener(ConfigListener listener) {
    // Vector.removeElement drops only the first matching entry.
    listeners.removeElement(listener);
  }

  //*********************************************************
  // Calls onSectionParsed on each registered listener for a
  // newly opened resource.
  //*********************************************************
  protected static void notifyListeners(ResourceLocation configFile) {
    // exit if no listeners
    if(listeners == null)
      return;
    // loop through listeners
    for(int i = 0; i < listeners.size(); i++) {
      ((ConfigListener) listeners.elementAt(i)).onSectionParsed();
    }
  }

  //*********************************************************
  // Splits the current line into tokens. Returns number of 
  // tokens.
  //*********************************************************
  private int tokenize() {
    // A null line is split as an empty string, giving zero tokens.
    tokenizer = (currentLine == null)
      ? new StringTokenizer(new String(), tokenDelimiters)
      : new StringTokenizer(currentLine, tokenDelimiters);
    tokenCount = tokenizer.countTokens();
    tokens = new String[tokenCount];
    for(int i = 0; i < tokens.length; i++)
      tokens[i] = tokenizer.nextToken().trim();
    return tokenCount;
  }

}
