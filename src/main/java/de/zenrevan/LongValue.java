/*
 * Holds a long setting value within the DoubleSetting contract and parses it from text. The
 * parsing entry points differ: handle parses the raw string, and process maps null or empty input
 * to 0. Otherwise process trims and parses, or uses numberFormat when set. Failures become
 * PARSE_INT errors carrying the offending text. The double accessors widen the stored long or
 * truncate the incoming double.
 */
package de.zenrevan;

import de.zenrevan.Processor.ParseError;
import de.zenrevan.Processor.ParseError.ParseErrorCode;

import java.text.NumberFormat;
import java.text.ParseException;

public final class LongValue extends DoubleSetting
{
   public LongValue()
   {
   }

   public LongValue(long value)
   {
      setValue(value);
   }

   public long value;

   public NumberFormat numberFormat = null;

   public void setValue(long value)
   {
      this.value = value;
   }

   @Override
   public String describe()
   {
      return Long.toString(value);
   }

   private void parseValue(String sValue) throws ParseError
   {
      try
      {
         value = Long.parseLong(sValue.trim());
      }
      catch (Throwable ignored)
      {
         throw ParseErrorCode.PARSE_INT.withCause(ignored, sValue);
      }
   }

   /**
    * Does not trim, so " 5" fails here but succeeds through process.
    */
   @Override
   public void handle(String sValue) throws ParseError
   {
      try
      {
         value = Long.parseLong(sValue);
      }
      catch (NumberFormatException e)
      {
         throw ParseErrorCode.PARSE_INT.withCause(e, sValue);
      }
   }

   @Override
   public String getDescription()
   {
      if (numberFormat != null)
      {
         return numberFormat.format(value);
      }
      return Long.toString(value);
   }

   @Override
   public void process(String Value) throws ParseError
   {
      if (FileTools.isNullOrEmpty(Value))
      {
         value = 0;
      }
      else
      if (numberFormat == null)
      {
         parseValue(Value);
      }
      else
      {
         try
         {
            // NumberFormat.parse reads from the start and may ignore trailing text; a fractional
            // result is truncated by longValue, so 2.9 becomes 2.
            value = numberFormat.parse(Value).longValue();
         }
         catch (ParseException ignored)
         {
            throw ParseErrorCode.PARSE_INT.withCause(ignored,Value);
         }
      }
   }

   @Override
   public void setValue(double v)
   {
      // The cast truncates toward zero: -2.7 becomes -2, and NaN becomes 0.
      value = (long)v;
   }

   @Override
   public double getValue()
   {
      return value;
   }

   @Override
   public String toString()
   {
      return Long.toString(value);
   }
}
