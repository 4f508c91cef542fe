/*
 * Checked exceptions for archive reads and writes, each subclass building its own message from a
 * fixed template and keeping the cause it was given. getMessage returns that built text rather
 * than the cause's message, and toString prefixes it with the subclass's simple name.
 */
package de.zenrevan;

public abstract class           ArchiveException extends Exception {

   public final String text;

   /**
    * super(t) would let Throwable derive a message from the cause, so the readable text is kept in
    * its own final field and getMessage is overridden to return it.
    */
   public ArchiveException(Throwable t, String text)  {
      super(t);
      this.text = text;
   }

                                                            public String getMessage() { return text; }
                                                            /**
                                                             * Example: new WriteException(cause, 42).toString()
                                                             * gives "WriteException: Error writing item '42'.";
                                                             * a null value is formatted by String.format as the
                                                             * word null.
                                                             */
                                                            public String    toString() {return this.getClass().getSimpleName() + ": " + this.getMessage();}

   public static final class WriteException extends ArchiveException {
      public WriteException(Throwable t, Object value)     { super(t, formatMessage(value));  }
      private static String  formatMessage(Object value)              
         {  return String.format("Error writing item '%s'.", value);           }
   }

   public static final class ReadException extends ArchiveException {
      public ReadException(Throwable t, Object value)     { super(t, formatMessage(value));  }
      private static String  formatMessage(Object value)              
         {  return String.format("Error reading item '%s'.", value);           }
   }

   public static final class NodeException extends ArchiveException {
      public NodeException(Throwable t, String name)      { super(t, formatMessage(name));  }
      private static String  formatMessage(String name)               
         {  return String.format("Error creating data structure '%s'!", name);  }
   }

   public static final class NodeReadException extends ArchiveException {
      /**
       * No name is passed here, so every NodeReadException carries the same text.
       */
      public NodeReadException(Throwable t)                { super(t, "Error reading data structure.");  }
   }

   public static final class IoError extends ArchiveException {
      public IoError(Throwable t, String name)     { super(t, formatMessage(name));  }
      private static String  formatMessage(String name)            
         {  return String.format("Error writing data structure '%s'.", name);  }
   }

   public static final class OpenException extends ArchiveException {
      public OpenException(Throwable t, String name)     { super(t, formatMessage(name));  }
      private static String  formatMessage(String name)              
         {  return String.format("Error creating writer object for '%s'.", name);  }
   }


} //... class ArchiveException
