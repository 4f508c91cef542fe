/*
 * Appends log entries as semicolon-separated text lines to a file, acting as a Logger sink that
 * registers itself when constructed. init keeps a single static instance and destroy unregisters
 * and closes it. openWriter resolves a writable path through resolveLogFile, falling back to
 * log.txt in the storage directory, and opens an appending buffered writer. write reopens the file
 * if it disappeared, counts written characters in bytesWritten, and calls rotateIfLarge.
 * rotateIfLarge cuts the file to its newer half once the count reaches 1,000,000.
 */
package de.zenrevan;

import de.garrotec.resources.StringIds;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileLogger extends LogSink
{
   /**
    * Message ids resolved through StringResources; text returns the plain string, format fills in
    * parameters.
    */
   public static enum LogMessage
   {
      MSG_FLOG_FILE(StringIds.MSG_FLOG_FILE),
      MSG_FLOG_FAPP(StringIds.MSG_FLOG_FAPP),
      MSG_FLOG_FDEFAPP(StringIds.MSG_FLOG_FDEFAPP),
      MSG_FLOG_INIT(StringIds.MSG_FLOG_INIT);

      public static LogMessage[] allMessages()
      {   
         return new LogMessage[]
         {
            MSG_FLOG_FILE, MSG_FLOG_FAPP, MSG_FLOG_FDEFAPP, MSG_FLOG_INIT
         };
      }
      
      private LogMessage(int messageId)
      {
         this.messageId = messageId;
      }

      public String format(Object ... params)
      {
         return StringResources.getFormattedString(messageId, params);
      }

      public String text()
      {
         return StringResources.getString(messageId);
      }

      public final int messageId;         
   }

   public static FileLogger instance;   
   
   /**
    * Only the first call has an effect; later calls ignore their arguments until destroy clears
    * the instance.
    */
   public static void init(File file, boolean flushOnWrite)
   {
      if(instance!=null)
         return;
      instance = new FileLogger(file, flushOnWrite);
   }
   
   public static void destroy()
   {
      if(instance!=null)
      {
         Logger.removeSink(instance);
         instance.release();
         instance = null;
      }
   }
   
   public final File baseFile;
   public final boolean flushOnWrite;
   
   public FileLogger(File baseFile, boolean flushOnWrite)
   {
      this.baseFile = baseFile;
      this.flushOnWrite = flushOnWrite;
      // The writer is opened before registering. If opening fails, the logger stays registered but
      // drops entries while writer is null.
      openWriter();
      Logger.addSink(this);
   }
   
   /**
    * SimpleDateFormat is not thread-safe; both formats are used only inside the synchronized block
    * in write.
    */
   public final DateFormat dateFormat = new SimpleDateFormat("dd.MM", Locale.getDefault());   
   public final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());   

   
   @Override
   public void write(LogEntry entry)
   {
      if(isOpen())
      {
         final Date stamp = new Date(entry.timestamp);

         synchronized(this)
         {
            // A file removed while open is recreated by reopening, so later lines are not written
            // to a deleted file.
            if(!baseFile.exists())
            {
               openWriter();
               if(!isOpen())
               {
                  return;
               }
            }

            try
            {
               // Produces day.month;hour:minute:second.millis;LEVEL;tag;message per line.
               appendText(dateFormat.format(stamp));
               appendText(";");
               appendText(timeFormat.format(stamp));
               appendText(";");
               appendText(entry.level.name());
               appendText(";");
               appendText(entry.tag);
               appendText(";");
               appendText(entry.format());
   
               writer.newLine();
               // Counts characters, not encoded bytes; the 1 accounts for the newline.
               bytesWritten+=1;
               if(flushOnWrite)
               {
                  writer.flush();
               }
               rotateIfLarge();
            }               
            catch(IOException ignored)
            {
               // On a write failure the writer is reopened; the entry being written is lost.
               openWriter();
            }
            catch(Throwable tw)
            {  
               FileTools.stackTraceToString(tw);
            }
         }
      }
   }
   
   /**
    * Returns a writable file or null. Falls back to defaultFile, which is "log.txt" in the
    * storage directory and is fixed on the first call. Null comes only when that default exists and
    * cannot be written.
    */
   public final File resolveLogFile(File logFile)
   {
      File canonicalFile = logFile;
      try
      {
         // Only relative paths that do not exist yet are made canonical; on failure the original
         // path is returned unchanged.
         if(!logFile.exists() && logFile.getPath().charAt(0) != '/')
         {
            canonicalFile = logFile.getCanonicalFile();
         }
      }
      catch (Throwable tw)
      {
         Logger.warnFormat("FXlogFile", FileLogger.LogMessage.MSG_FLOG_INIT.text(), tw);
         return logFile;
      } 
      
      try
      {
         if(defaultFile == null)
         {
            defaultFile  = new File(DeviceServices.getStorageDir(), "log.txt");
         }
          
         if(canonicalFile.exists())
         {
            if(!canonicalFile.canWrite())
            { 
               // Recursion ends here: an unwritable default file yields null instead of falling
               // back again.
               if(defaultFile.equals(canonicalFile))
               {
                  Logger.error("FXlogFile", LogMessage.MSG_FLOG_FDEFAPP.format("log.txt"));
                  return null;
               }
               Logger.warn("FXlogFile", LogMessage.MSG_FLOG_FAPP.format(canonicalFile));
               return resolveLogFile(defaultFile);
            }
         }
         else
         {
            // Missing parent directories are created first so createNewFile can succeed; a bare
            // file name has no parent.
            File parentFile = canonicalFile.getCanonicalFile().getParentFile();
            if(parentFile != null)
            {
               parentFile.mkdirs();
            }
            if(!canonicalFile.createNewFile())
            {
               Logger.warn("FXlogFile", LogMessage.MSG_FLOG_FILE.format(canonicalFile));
               return resolveLogFile(defaultFile);
            }
         }
         
         return canonicalFile;
      }
      catch (Throwable tw)
      {
         Logger.warnFormat("FXlogFile", LogMessage.MSG_FLOG_INIT.text(), tw);
      }
      // After an exception the unverified path is still returned; openWriter then catches any
      // failure when opening it.
      return canonicalFile;
   }
   
   public final void appendText(String text) throws IOException
   {
      bytesWritten+=text.length();
      writer.append(text);
   }

   public final void closeWriter() 
   {
      FileTools.closeQuietly(writer);
      writer = null;
      currentFile = null;
   }
   
   public final void release()
   {
      closeWriter();
   }
   
   /**
    * Always closes the old writer first. bytesWritten starts from the existing file length, so
    * content from earlier runs counts toward rotation.
    */
   public final void openWriter()
   {
      closeWriter();
      try
      {
         currentFile = resolveLogFile(baseFile);
         if(currentFile != null)
         {
            bytesWritten = currentFile.length();
            writer = new BufferedWriter(new FileWriter(currentFile, true), 10000); //False = discards existing content
         }
      }
      catch(Throwable tw)
      {
         Logger.errorFormat("FXlogFile",LogMessage.MSG_FLOG_INIT.text(), tw);
         closeWriter();
      }   
   }
   
   public BufferedWriter writer;
   
   public boolean isOpen()
   {
      return writer!=null;
   }
   
   public long bytesWritten;
   
   /**
    * Once the count reaches 1,000,000, the writer is closed and the part after the first newline
    * past the file's midpoint is copied into the sibling file "FXlogFile". The original is then
    * deleted and the copy renamed over it before reopening. Example: a 1,200,000-byte file skips
    * 600,000 bytes, drops the partial line, and keeps about 600,000 bytes.
    */
   public final void rotateIfLarge() throws IOException 
   {
//      Zu klein zum rotieren?
      if(bytesWritten < 1000000L)
         return;

      writer.flush();
      writer.close();
      
      final File destinationFile = new File(currentFile.getParent(), "FXlogFile");
      try(FileInputStream source = new FileInputStream(currentFile);
          FileOutputStream destination = new FileOutputStream(destinationFile))
      {
      source.skip(currentFile.length() / 2);
      
      // WICHTIG: erste Zeile kann angeknabbert sein
      int hadSomeTxt = source.read();
      // Stops at end of stream too, in which case nothing is copied and the log restarts empty.
      while(hadSomeTxt >= 0 && hadSomeTxt != 0xA) 
     	hadSomeTxt = source.read();
      
      byte[] buffer = new byte[10000];
      int count = source.read(buffer);
      while(count>0)
      {
         destination.write(buffer, 0, count);
         count = source.read(buffer);
      }
      }
      currentFile.delete();
      destinationFile.renameTo(currentFile);
      
      openWriter();
   }
   
   /**
    * Set lazily on the first resolveLogFile call and kept afterwards.
    */
   public File defaultFile;
   /**
    * The file the writer appends to; null while no writer is open.
    */
   public File currentFile;
}
