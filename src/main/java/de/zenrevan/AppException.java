/*
 * Defines the application's exception type, whose error codes are enum constants that each carry
 * an int from StringIds. The factory methods on a constant build an AppException with that code,
 * an optional cause and message arguments. Both constructors pass these to BaseException with null
 * as the first argument.
 */
package de.zenrevan;

import de.garrotec.resources.StringIds;

public class AppException extends BaseException {

	public enum ErrorCode implements BaseException.ErrorCode {
		ERR_UNKNOWNERROR (StringIds.errUnknownError),
		ERR_THROWABLE    (StringIds.errThrowable),
		ERR_INTERRUPTED  (StringIds.errInterrupted),
		ERR_MALLOC       (StringIds.errMalloc),
		ERR_BUFFSZ       (StringIds.errBuffSize),
		
		ERR_ARG        (StringIds.errArg),
		ERR_EXECCMD    (StringIds.errExecCmd),
		ERR_CONFIG_TOKEN (StringIds.errConfigToken),
		ERR_CONFIG_VALUE (StringIds.errConfigValue),
		ERR_DATAFORMAT   (StringIds.errDataFormat),
		ERR_FILECREAT   (StringIds.errFileCreate),
		ERR_FILEOPEN    (StringIds.errFileOpen),
		ERR_FILEEXT    (StringIds.errFileExt),
		ERR_FILEFRMT   (StringIds.errFileFormat),
		ERR_FILELOAD   (StringIds.errFileLoad),
		ERR_FILESAVE   (StringIds.errFileSave),
		ERR_FILEWRITE  (StringIds.errFileWrite),
		ERR_FILESAVETYPE  (StringIds.errFileSaveType),
		ERR_FILEEXPORT    (StringIds.errFileExport),
		ERR_FILESUPPORT   (StringIds.errFileSupport),
		ERR_CERTLOAD   (StringIds.errCertLoad);

		public final int code;
		
		private ErrorCode(int code) {
			this.code = code;
		}

		@Override
		public int getCode() {
			return code;
		}

		/**
		 * Returns the exception rather than throwing it, so callers write throw code.withCause(t,
		 * arg), as ZipUtils does with the archive file.
		 */
		public final AppException withCause(Throwable cause, Object... args) {
			return new AppException(this, cause, args);
		}
		
		public final AppException withArgs(Object... args) { 
			return new AppException(this, null, args);
		}
	
		/**
		 * The two-argument call resolves to the non-varargs constructor, so args reach
		 * BaseException as null.
		 */
		public final AppException toException() {
			return new AppException(this, null);
		}
		
		/**
		 * Builds a new array of all 21 constants in declaration order; a new constant must also be
		 * added here by hand.
		 */
		public static ErrorCode[] allCodes() {
			return new ErrorCode[] {
				ERR_UNKNOWNERROR,
				ERR_THROWABLE,
				ERR_INTERRUPTED,
				ERR_MALLOC,
				ERR_BUFFSZ,
				
				ERR_ARG,
				ERR_EXECCMD,
				ERR_CONFIG_TOKEN,
				ERR_CONFIG_VALUE,
				ERR_DATAFORMAT,
				ERR_FILECREAT,
				ERR_FILEOPEN,
				ERR_FILEEXT,
				ERR_FILEFRMT,
				ERR_FILELOAD,
				ERR_FILESAVE,
				ERR_FILEWRITE,
				ERR_FILESAVETYPE,
				ERR_FILEEXPORT,
				ERR_FILESUPPORT,
				ERR_CERTLOAD
			};
		}
	}

	public AppException(BaseException.ErrorCode code, Throwable cause) {
		super(null, code, cause, null);
	}
	
	public AppException(BaseException.ErrorCode code, Throwable cause, Object... args) {
		super(null, code, cause, args);
	}
}
