package de.zenrevan;

public interface Settings2 {

    NullDataReader helper = new NullDataReader();

    enum KeyMode {
        USE_ID, USE_PARENT, NONE;

        /**
         * Builds a new array on every call, so callers may change it freely.
         */
        public static KeyMode[] all() {
            KeyMode[] retArray = new KeyMode[ 3 ];
            retArray[ 0 ] = KeyMode.USE_ID;
            retArray[ 1 ] = KeyMode.USE_PARENT;
            retArray[ 2 ] = KeyMode.NONE;
            return retArray;
        }
    }

    interface Sized extends PacketBuffer.Sink {
        int size();
    }
}
