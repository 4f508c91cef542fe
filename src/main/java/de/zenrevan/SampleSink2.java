package de.zenrevan;

import java.util.List;

/**
 * Base for records that never have children.
 *
 */
public abstract class    SampleSink2 extends BaseRecord {

   public SampleSink2(TypedValueReader v) {  super(v);  }


   /**
    * Always false.
    */
   @Override
   public final boolean hasChildren() {
      // Because of this, getChildren() returns null instead of an empty list.
      return false;
   }

   /**
    * Always null: this record has no children.
    */
   @Override
   public final List getChildren() {
      return null;
   }
} //... class SampleSink2
