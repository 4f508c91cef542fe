/*
 * Wraps one EnvironmentType value as a DeviceState.StateBase entry. write stores it under the
 * single ENV key, and the reading constructor, reached through reduce, reads it back. The static
 * block builds INSTANCE from Settings2.helper once at class load and leaves it null if that read
 * throws ArchiveException, so code using INSTANCE must allow for null.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class EnvironmentSample extends DeviceState.StateBase {
    
    public static final EnvironmentSample INSTANCE;
    
    public final EnvironmentType environment;
    
    @Override
    public void write(final ValueWriter h) throws ArchiveException.WriteException {
        h.writeEnum(EnvironmentField.ENV, this.environment);
    }
    
    @Override
    public String render() {
        return "ioe";
    }
    
    @Override
    public EnvironmentSample reduce(final TypedValueReader reader) throws ArchiveException.ReadException {
        return new EnvironmentSample(reader);
    }
    
    public EnvironmentSample(final TypedValueReader reader) throws ArchiveException.ReadException {
        super(reader, false, false);
        this.environment = reader.readEnum(EnvironmentField.ENV, EnvironmentType.class);
    }
    
    /**
     * Passes null where the reading constructor passes its reader and keeps the same two false
     * flags.
     */
    public EnvironmentSample(final EnvironmentType environment) {
        super(null, false, false);
        this.environment = environment;
    }
    
    static {
        EnvironmentSample instance;
        try {
            instance = new EnvironmentSample(Settings2.helper);
        }
        catch (ArchiveException readExc) {
            assert true;
            instance = null;
        }
        INSTANCE = instance;
    }
    
    /**
     * ENV is the only key, so write and the reading constructor must name the same one; its size
     * is 0.
     */
    public enum EnvironmentField implements Settings2.Sized {
        ENV;
        
        public static final ImmutableArray TABLE;
        
        public static final EnvironmentField[] allValues() {
            return new EnvironmentField[] { EnvironmentField.ENV };
        }
        
        EnvironmentField() {
        }
        
        @Override
        public int size() {
            return 0;
        }
        
        static {
            TABLE = ImmutableArray.of(values());
        }
    }
    
    public enum EnvironmentType {
        INDOOR, 
        OUTDOOR, 
        TRAIN, 
        BUS, 
        CAR, 
        OTHER
    }
}
