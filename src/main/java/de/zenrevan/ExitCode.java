package de.zenrevan;

public enum ExitCode
{
    SUCCESS(0),
    DROP(1),
    UNKNOWN(2),
    ;

    /**
     * Built in declaration order, so the index matches code only while the order stays 0, 1, 2.
     */
    public static final ImmutableArray BY_CODE = ImmutableArray.of(values());
    public final int code ;
    ExitCode(int code) { this.code = code ; }

    /**
     * A null or non-Integer value, or any code besides 0 and 1, yields UNKNOWN.
     */
    public static ExitCode fromCode(Object value)
    {
        try {
            switch ((Integer) value)
            {
                case 0 :
                    return SUCCESS;
                case 1 :
                    return DROP;
                case 2 :
                default:
                    return UNKNOWN;
            }
        } catch (Exception e) {
            return UNKNOWN ;
        }
    }

    /** create a copy of all values */
    public static ExitCode[] allValues()
    {
        return new ExitCode[] {
            SUCCESS,
            DROP,
            UNKNOWN,
            } ;
    }
}
