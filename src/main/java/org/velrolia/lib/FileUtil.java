/*
 * Small static file helpers: recursive delete, open-or-create for a file or directory, and reading
 * a text file into a list of trimmed lines.
 */
package org.velrolia.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

  /**
   * Deletes children depth-first and ignores their individual results, then returns whether the
   * path itself was deleted. A plain file has no listing and is deleted directly.
   */
  public static boolean deleteDirectory(File path) {
    if (path.exists()) {
      File[] files = path.listFiles();
      if (files != null) {
        for (int i = 0; i < files.length; i++) {
          if (files[i].isDirectory()) {
            deleteDirectory(files[i]);
          } else {
            files[i].delete();
          }
        }
      }
    }
    return (path.delete());
  }

  public static File openFile(String path) throws IOException{
    File file = new File(path);
    if(file.exists()){
      if(!file.isFile()){
        throw new IOException("Specified file exists on filesystem as a directory!");
      }
    }
    else{
      // The parent is the text before the last separator, e.g. a/b/c.txt gives a/b, and it is
      // created before the empty file.
      String newdir = path.substring(0,Math.max(0,path.lastIndexOf(File.separatorChar)));
      File fnewdir = new File(newdir);
      if(!fnewdir.exists() || !fnewdir.isDirectory()){
        fnewdir.mkdirs();
      }
      file.createNewFile();
    }

    return file;
  }

  /**
   * Creates missing directories including parents; an existing regular file at the path is
   * rejected.
   */
  public static File openDir(String path) throws IOException{
    File file = new File(path);
    if(file.exists()){
      if(!file.isDirectory()){
        throw new IOException("Specified directory seems to be a file!");
      }
    }
    else{
      file.mkdirs();
    }

    return file;
  }

  /**
   * Returns trimmed, non-blank lines in file order, or null when the path is missing, is not a
   * regular file, or reading fails.
   */
  public static List<String> fileAsList(String path){
    FileReader gameListReader;
    BufferedReader bufferedReader;
    File file = new File(path);
    if(!file.exists() || !file.isFile()){
      return null;
    }
    try {
      gameListReader = new FileReader(file);
      bufferedReader = new BufferedReader(gameListReader);
    }
    catch(Exception e){
      return null;
    }

    String s;
    List<String> list = new ArrayList<>();

    try{
      while((s = bufferedReader.readLine()) != null){
        s = s.trim();
        if(!s.isEmpty()) list.add(s);
      }

      bufferedReader.close();
      gameListReader.close();
    }
    catch(Exception e){
      try{ bufferedReader.close(); } catch(IOException ignored){}
      return null;
    }

    return list;
  }
}
