/*
 * Holds either a URL or a File as a resource location; each constructor sets one of the two
 * fields, and the relative constructor resolves a spec against whichever field the parent holds.
 * isFile and hasUrl test which field is set, and toString prints it.
 */
package misc;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

//***********************************************************
//Encapsulate a resource location (file or URL).
//***********************************************************
public final class ResourceLocation {

  //Attributes
  //Location as URL or File.
  private URL url;
  /**
   * Set by the File, String and file-based relative constructors; the URL field stays null then.
   */
  private File file;
  
//***********************************************************
 // Constructor of class. Creates a ResourceLocation from URL.
 //*********************************************************
 public ResourceLocation(URL url) {
   this.url = url;
 }

 //*********************************************************
 // Constructor of class. Creates a ResourceLocation from File.
 //*********************************************************
 public ResourceLocation(File file) {
   this.file = file;
 }

 //*********************************************************
 // Constructor of class. Creates a ResourceLocation from String.
 //*********************************************************
 public ResourceLocation(String s) {
   // A string is always taken as a file path, never parsed as a URL.
   file = new File(s);
 }

 //*********************************************************
 // Constructor of class. Create a ResourceLocation from an 
 // existing ResourceLocation.
 //*********************************************************
 public ResourceLocation(ResourceLocation resourceLocation, String spec) 
 throws MalformedURLException {
   // The child keeps the parent's kind: a file parent "conf" with spec "a.txt" gives the file
   // conf/a.txt, while a URL parent is resolved by java.net.URL relative rules, which replace its
   // last path segment with the spec.
   if(resourceLocation.url == null)
     file = new File(resourceLocation.file, spec);
   else
     url = new URL(resourceLocation.url, spec);
 }
 
 //*********************************************************
 // Checks if the resource is accessed via a URL.
 //*********************************************************
 private boolean hasUrl() {
   if(url != null)
     return true;
   return false;
 }
 
//*********************************************************
// Checks if the resource is accessed via a File.
//*********************************************************
 public final boolean isFile() {
   // True only when the file field is set.
   if(file != null)
     return true;
   return false;
 }
 
//*********************************************************
//Return URL.
//*********************************************************
 public final URL getUrl() {
   return url;
 }
 
//*********************************************************
//Returns File.
//*********************************************************
 public final File getFile() {
   return file;
 }
 
//*********************************************************
//Returns name of file.
//*********************************************************
 private String toFileString() {
   return file.toString();
 }

 public final String toString() {
   // The URL takes precedence when present; otherwise the file's path string is returned.
   if(hasUrl())
     return url.toString();
   return file.toString();
 }
}
