/*
 * Splits strings on a literal delimiter and reads a whole asset file as UTF-8 text, returning an
 * empty string when reading fails. Neither method keeps state; splitString is reached through the
 * shared instance and readAssetText statically.
 */
package app.dialog;

import com.example.chzb_hd_yd.MainActivity;

import java.io.InputStream;
import java.util.Vector;

public class TextUtil {
   public static TextUtil instance = new TextUtil();

   /**
    * Matches the delimiter as plain text with indexOf, not as a pattern. For "a,b,,c" split on ","
    * the result is "a", "b", "" and "c".
    */
   public String[] splitString(String source, String delimiter) {
      Vector<String> result = new Vector();
      int startIndex = 0;

      int endIndex;
      for(endIndex = source.indexOf(delimiter); endIndex < source.length() && endIndex != -1; endIndex = source.indexOf(delimiter, endIndex + delimiter.length())) {
         result.addElement(source.substring(startIndex, endIndex));
         startIndex = endIndex + delimiter.length();
      }

      // startIndex stays 0 only when no delimiter was found, and then the whole source is the
      // single element.
      if (startIndex == 0) {
         return new String[]{source};
      } else {
         // The tail after the last delimiter becomes the final element. It starts exactly at
         // startIndex, whatever the delimiter's length.
         endIndex = startIndex + delimiter.length();
         result.addElement(source.substring(endIndex - delimiter.length()));
         String[] parts = new String[result.size()];

         for(int i = 0; i < result.size(); ++i) {
            parts[i] = result.elementAt(i);
         }

         return parts;
      }
   }

   /**
    * Needs MainActivity.instance to exist; any exception is printed with the path and yields "".
    */
   public static String readAssetText(String fileName) {
      String temp;
      try {
         InputStream inputStream = MainActivity.instance.getResources().getAssets().open(fileName);
         // The buffer is sized from available() and filled by a single read.
         byte[] buffer = new byte[inputStream.available()];
         inputStream.read(buffer);
         inputStream.close();
         temp = new String(buffer, "UTF-8");
      } catch (Exception e) {
         System.out.println("读取本地UTF－8编码的文本出错:" + e.toString());
         System.out.println("读取路径:" + fileName);
         temp = "";
      }

      return temp;
   }
}
