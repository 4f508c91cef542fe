package de.zenrevan;

import de.garrotec.resources.StringIds;

public class NetworkException extends AppException {


    /**
     * Creates the exception with no nested cause.
     */
    public NetworkException( NetErrorCode code ) {
        super( code, null  );
    }

    public NetworkException( NetErrorCode code, Throwable nested ) {
        super( code, nested  );
    }

    /**
     * Each constant's code is a string resource id, which getCode returns.
     */
    public enum NetErrorCode implements BaseException.ErrorCode {
        NET_URL_FRMT(StringIds.NET_URL_FRMT),
        NET_DNS_RES(StringIds.NET_DNS_RES),
        NET_REACHABLE(StringIds.NET_REACHABLE),
        NET_UPL_INIT(StringIds.NET_UPL_INIT),
        NET_UPL_FILE(StringIds.NET_UPL_FILE),
        NET_UPL_RESP(StringIds.NET_UPL_RESP),
        NET_UPL_ERROR(StringIds.NET_UPL_ERROR),
        NET_DLD_INIT(StringIds.NET_DLD_INIT),
        NET_DLD_ERROR(StringIds.NET_DLD_ERROR),
        NET_SOC_WRITE(StringIds.NET_SOC_WRITE),
        NET_SOC_TO_WRITE(StringIds.NET_SOC_TO_WRITE),
        NET_SOC_READ(StringIds.NET_SOC_READ),
        NET_SOC_TO_READ(StringIds.NET_SOC_TO_READ);

        public final int code;

        NetErrorCode( int code ) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }

        public NetworkException withCause( Throwable cause ) {
            return new NetworkException( this, cause );
        }

        public NetworkException create() {
            return new NetworkException( this );
        }

        /**
         * Returns a fresh array in declaration order. The list is written out by hand, so a new
         * constant must be added here as well.
         */
        public static NetErrorCode[] all() {
            return new NetErrorCode[] { NET_URL_FRMT, NET_DNS_RES, NET_REACHABLE, NET_UPL_INIT, NET_UPL_FILE, NET_UPL_RESP, NET_UPL_ERROR, NET_DLD_INIT, NET_DLD_ERROR, NET_SOC_WRITE, NET_SOC_TO_WRITE, NET_SOC_READ, NET_SOC_TO_READ };
        }
    }


}
