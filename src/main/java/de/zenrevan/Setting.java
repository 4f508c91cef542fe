package de.zenrevan;

import android.content.SharedPreferences;

import de.garrotec.resources.StringIds;

/**
 * One named configuration value; the value itself is held by the Processor passed in.
 */
public abstract class Setting {

    public final Processor store;
    public final ConfigStore registry;
    public final String key;
    public final ConfigStore.Key type;
    public final int index ;

    public boolean enabled;
    public boolean dirty ;

    public Setting(ConfigStore registry, ConfigStore.Key key, Processor store) {
        this(registry, key.name(), key, 0, store) ;
    }

    public Setting(ConfigStore registry, ConfigStore.Key group, int index, Processor store) {
        // Index 0 uses the bare group name, otherwise the index is appended: group FOO with index
        // 2 gives key "FOO2".
        this(registry, index>0 ? group.name()+index : group.name(), group, index, store) ;
    }

    public Setting(ConfigStore registry, String key, Processor store) {
        this(registry, key, null, 0, store) ;
    }

    public Setting(ConfigStore registry, String key, ConfigStore.Key group, int index, Processor store) {
        // Checked only when assertions are enabled; otherwise an empty key passes.
        assert !FileTools.isNullOrEmpty(key);

        this.store = store;
        this.registry = registry;
        this.key = key ;
        this.type = group ;
        this.index = index ;

        this.enabled = true ;
        this.dirty = false ;
    }

    public static final class ConfigException extends AppException
    {
        public ConfigException(ConfigException.ConfigError code, Object... formatArgs) {
            super(code, null, formatArgs);
        }

        public enum ConfigError implements BaseException.ErrorCode {
            CNF_STR_REG(StringIds.cnfStrReg),
            CNF_STR_EMP(StringIds.cnfStrEmp),
            CNF_NUM_LIM(StringIds.cnfNumLim),
            CNF_FILE_NEX(StringIds.cnfFileNex),
            CNF_FILE_CRD(StringIds.cnfFileCrd),
            ;

            public final int code ;
            ConfigError(int code) {
                this.code = code ;
            }

            /**
             * Returns a new array on each call, so callers may change it.
             */
            public static ConfigError[] all() {
                return new ConfigError[] { CNF_STR_REG, CNF_STR_EMP, CNF_NUM_LIM, CNF_FILE_NEX, CNF_FILE_CRD } ;
            }

            @Override
            public int getCode() { return this.code ; }
            public ConfigException create(Object... parms) { return new ConfigException(this, parms); }
        }
    }

    abstract public void load(SharedPreferences pps) ;
    abstract public void save(SharedPreferences.Editor ed) ;
    abstract public void setFromString(String text, boolean normalizing) throws Setting.ConfigException, Processor.ParseError;

    public String getValueString() {
        return store.getDescription();
    }

    /**
     * Registers the given store, not the field, together with this setting.
     */
    public void visit(Processor store) {
        this.registry.addEntry(this, store) ;
    }

    public final boolean isDirty() {
        return dirty ;
    }

    public final boolean isEnabled() {
        return enabled ;
    }

    public final void setEnabled(boolean enabled) {
        if( this.enabled==enabled )
            return ;
        this.enabled = enabled ;
    }

    public final String getKey() {
        return key ;
    }

    public final String getDisplayName() {
        // Without a group, the key is the display name.
        if( type==null )
            return key ;
        String s = type.getGroup();
        if( index>0 ) {
            s += " "+index;
        }
        // only the first line of the group text
        int nl = StrUtil.indexOfChar(s, '\n');
        // "Speed\nkm/h" gives "Speed"; a newline at position 0 leaves the text whole.
        return nl>0 ? s.substring(0, nl) : s ;
    }

    abstract public Processor getValue() ;
}
