package de.zenrevan;

/** Log sink registered with the logger; formats each entry.
  *
 */
public final class TelemetryCore extends LogSink {

   //Members
   public static TelemetryCore instance;

   /**
    * Creates at most one instance as long as calls do not overlap. The constructor registers it
    * with Logger.
    */
   public static void ensureInitialized() {
      if (instance != null) return;

      instance = new TelemetryCore();
   }

   /**
    * Entries are formatted as they arrive and nothing is held back, so there is nothing to write
    * out here.
    */
   public static void flush() {
   }

   // Constructor
   public TelemetryCore() {
      Logger.addSink(this);
   }

   @Override
   public void write(LogEntry logEntry) {

      SdkApplication instance = SdkApplication.getInstance();


      String tag = logEntry.tag;
      // Every level only formats the entry. An unknown level trips the assert when assertions are
      // enabled and is otherwise ignored.
      switch (logEntry.level) {

         case CRITICAL:
            // Critical error, fatal error, application abort.
            logEntry.format();
            break;
         case      ERROR: // Error
            logEntry.format();
            break;
         case WARNING: // Warning
            logEntry.format();
            break;
         case       INFO: // Informational
            logEntry.format();
            break;
         case      DEBUG: // Debug

            logEntry.format();
            break;

         default: assert(false);
      }
   }

} //... class TelemetryCore
