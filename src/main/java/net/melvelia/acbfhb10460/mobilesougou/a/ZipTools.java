/*
 * Extracts each zip entry into an output directory, creating parent directories as needed. Any
 * entry whose canonical path would fall outside that directory is skipped with a log message.
 * Failures are logged without stopping extraction: an entry whose stream or output file cannot be
 * opened is not written. The zip file is closed in finally.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipTools {
	
/**
 * Returns without creating anything if the zip cannot be opened. Otherwise the output directory is
 * created even when the archive has no entries.
 */
public static void unzip(String zipFileName, String outputDirectory){
		
       
        ZipFile zipFile=null;
		try {
			zipFile = new ZipFile(zipFileName);
		} catch (IOException e1) {
			Log.d("tag","zipFile Exception");
			e1.printStackTrace();
			return;
		}
        
        try {
              Enumeration<?> entries = zipFile.entries();
              ZipEntry zipEntry = null;
              
              File dest=new File(outputDirectory);
              dest.mkdirs();
              
              while(entries.hasMoreElements()){
                      zipEntry = (ZipEntry) entries.nextElement();
                      String entryName = zipEntry.getName();
                      // Entry names such as "../x" that resolve outside the destination are
                      // neither created nor written.
                      if(!isInside(dest, new File(outputDirectory + File.separator + entryName))){
                              Log.d("tag","entry outside output directory: " + entryName);
                              continue;
                      }
                      InputStream in = null;
                      FileOutputStream out = null;
                              if(zipEntry.isDirectory()){
                                      String name = zipEntry.getName();
                                      // Directory entry names end in a separator, e.g. "res/"
                                      // becomes "res" before mkdirs.
                                      name = name.substring(0, name.length()-1);
                                      File f = new File(outputDirectory + File.separator + name);
                                      f.mkdirs();
                              }else{
                    	  // Both backslash and slash are checked, and each creates the path up to
                    	  // its last occurrence, e.g. "a/b/c.txt" creates "a/b" under the output
                    	  // directory.
                    	  int index = entryName.lastIndexOf("\\");
                          if(index != -1){
                              File df = new File(outputDirectory + File.separator + entryName.substring(0, index));
                              // Parent paths are checked again with isInside, so a prefix with
                              // ".." cannot create folders outside the destination.
                              if(isInside(dest, df)){
                                  df.mkdirs();
                              }
                          }
                          index = entryName.lastIndexOf("/");
                          if(index != -1){
                                              File df = new File(outputDirectory + File.separator + entryName.substring(0, index));
                                              if(isInside(dest, df)){
                                                      df.mkdirs();
                                              }
                          }
                          // Built from the raw entry name, which the isInside check at the top of
                          // the loop has already accepted.
                          File f = new File(outputDirectory + File.separator + zipEntry.getName());

                                      try{
                                              in = zipFile.getInputStream(zipEntry);
                                      }catch (IOException e1) {
                                    	  Log.d("tag","getInputStream Exception");
                                          e1.printStackTrace();
                                      }
                                      
                                      try{
                                              out = new FileOutputStream(f);
                                      }catch (FileNotFoundException e1){
                    	  					Log.d("tag","fileOutput Exception");
                                            e1.printStackTrace();
                                      }
                                      // Copies in 1 KB chunks. A read or write error is logged and
                                      // can leave a partly written file in place.
                                      byte[] buffer = new byte[1024];
                                      int len;
                                      // An entry that could not be opened or created is skipped.
                                      if(in != null && out != null){
                                      try{
                                              while((len = in.read(buffer)) != -1){
                                                      out.write(buffer, 0, len);
                                              }
                                      }catch(IOException e1) {
              	    		  Log.d("tag","write Exception");
                                              e1.printStackTrace();
                                      }
                                     try{
                            out.flush();
                            }catch(IOException e1){
                        	Log.d("tag","flush Exception");
                            e1.printStackTrace();
                            }
                                      }
                      }
                                      // Streams are closed per entry inside the loop, so handles
                                      // do not build up across a large archive. Close errors are
                                      // only logged.
                                      if(in != null){
                                              try{
                                                      in.close();
                                              } catch(IOException e1){
                                                      Log.d("tag", "inClose Exception");
                                              }
                                      }
                                      if(out != null){
                                              try{
                                                      out.close();
                                              }catch(IOException e1){
                                                      Log.d("tag", "outClose Exception");
                                              }
                                      }
              }
      }finally{
           if(null != zipFile){
               try {
                   zipFile.close();
               }catch(IOException e) {
          Log.d("tag", "here is error+!33333333333333!!");
               }
           }
        }
}

/**
 * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator to the
 * base so "/out2" is not treated as inside "/out". An IOException counts as outside.
 */
private static boolean isInside(File base, File f){
        try{
                String basePath = base.getCanonicalPath();
                String path = f.getCanonicalPath();
                String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                return path.equals(basePath) || path.startsWith(prefix);
        }catch(IOException e){
                return false;
        }
}
}
