package de.zenrevan;

import java.io.Serializable;

/** byte buffer that resizes on demand, no offset */
public final class GrowableBytes implements Serializable {

    public static final byte[] EMPTY = new byte[0];

    /**
     * Transient, so a deserialized instance has null data and length 0.
     */
    public transient byte[] data;
    /** current length of data */
    public transient int length ;

    public GrowableBytes(int initialCapacity) {
        ensureCapacity(initialCapacity);
    }

    /**
     * A non-negative height is allocated exactly as given; the capacity never shrinks.
     */
    public void ensureCapacity(int height) {
        int oldHeight = capacity() ;
        if( height>=0 && height<=oldHeight )
            return ;

        // a negative size asks for growth
        if( height<0 ) {
            // 0 grows to 10; otherwise the size doubles until the step caps at 10,000,000: 10
            // becomes 20, but 20,000,000 becomes 30,000,000.
            if( oldHeight==0 )
                height = 10;
            else
                height = oldHeight + Math.min(10000000, oldHeight) ;
        }
        byte[] newData = new byte[height];
        // Only the first length bytes are copied; anything past them is lost.
        if( this.length>0 )
            System.arraycopy(this.data, 0, newData, 0, this.length);
        this.data = newData;
    }

    public int capacity() {
        return data==null ? 0 : data.length ;
    }

    /**
     * set the length of data
     * ensuring capacity()>=length
     */
    public void setLength(int newLength) {
        ensureCapacity(newLength);
        this.length = newLength;
    }

    public byte[] getBytes() {
        // Returns the backing array itself, which may be longer than getLength().
        return data!=null ? data : EMPTY ;
    }

    public int getLength() {
        return this.length ;
    }

    public boolean contentEquals(GrowableBytes gb) {
        if( gb==null )
            return false ;
        if( gb.length!=this.length )
            return false ;

        // slow byte - wise compare
        if( this.length!=0 && this.data!=gb.data ) {
            for( int i=this.length-1 ; i>=0 ; i-- ) {
                if( this.data[i]!=gb.data[i] )
                    return false ;
            }
        }
        return true ;
    }

    @Override
    public boolean equals(Object obj) {
        if( !(obj instanceof GrowableBytes) )
            return false ;
        return contentEquals((GrowableBytes) obj) ;
    }

    @Override
    public int hashCode() {
        int h = 1 ;
        for( int i=0 ; i<this.length ; i++ )
            h = 31*h + this.data[i] ;
        return h ;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('(') ;
        for( int i=0 ; i<this.length ; i++ ) {
            sb.append(this.data[i]).append(',');
        }
        // Drops the trailing comma: bytes 1 and -2 give "(1,-2)", and an empty buffer gives "()".
        if( this.length>0 )
            sb.delete(sb.length()-1, sb.length());
        sb.append(')') ;
        return sb.toString();
    }
}
