/*
 * Exception base that builds its message lazily from an error code, format arguments, an optional
 * prefix and an optional cause. resolveMessage computes and caches the core text, and
 * buildFullMessage wraps it with the prefix and the cause. getMessage, getLocalizedMessage and
 * toString all route through buildFullMessage. Subclasses change the text only by overriding
 * formatMessage.
 */
package de.zenrevan;

public abstract class BaseException extends Exception {
    public String cachedMessage;
    public final ObjectList args = ObjectList.create(Object.class);
    public String prefix;
    public ErrorCode errorCode;
    /**
     * Kept apart from the Exception superclass, which this constructor never gives a cause; only
     * buildFullMessage reads it.
     */
    public Throwable cause;

    public interface ErrorCode {
        int getCode();
    }

    public BaseException(String prefix, ErrorCode code, Throwable cause, Object... args) {
        this.args.setAll(args);
        this.prefix = prefix;
        this.errorCode = code;
        this.cause = cause;
    }


    public final String resolveMessage() {
        if (this.cachedMessage != null) {
            return this.cachedMessage;
        }

        // A nonzero code is used as an Android string resource id and formatted with the
        // arguments. trimToSize first makes the array length equal the argument count. Any failure
        // falls through to formatMessage.
        if(errorCode.getCode() != 0) {
            try {
                cachedMessage = DeviceServices.getApplication().getString(this.errorCode.getCode(), (Object[]) this.args.trimToSize().toArray());
                return cachedMessage;
            } catch(Throwable t) {
                // fall back to the formatted message below
            }
        }

        cachedMessage = formatMessage((Object[]) this.args.trimToSize().toArray());
        if (cachedMessage == null) {
            // Last resort when formatMessage yields null: the code's text, then ": ", then the
            // argument list.
            cachedMessage = this.errorCode + ": " + StrUtil.toStringList(this.args);
        }
        return cachedMessage;
    }

    /**
     * Returns null here, which sends resolveMessage to its code-plus-arguments fallback.
     */
    public String formatMessage(Object[] args) {
        return null;
    }

    public final String buildFullMessage() {
        String m = resolveMessage();
        StringBuilder sb = null;
        if (!FileTools.isNullOrEmpty(this.prefix)) {
            sb = new StringBuilder(1000);
            sb.append(this.prefix);
            sb.append(": ");
            sb.append(m);
            m = sb.toString();
            sb.setLength(0);
        }

        // Example: prefix "Load", message "bad" and a cause give "Load: bad", a newline, then the
        // cause's toString.
        if (this.cause != null) {
            if (sb == null) {
                sb = new StringBuilder(1000);
            }
            sb.append(m);
            if (!FileTools.isNullOrEmpty(m)) {
                sb.append('\n');
            }
            sb.append(this.cause);
            m = sb.toString();
            sb.setLength(0);
        }
        return m;
    }

    @Override
    public final String getLocalizedMessage() {
        return buildFullMessage();
    }

    @Override
    public final String getMessage() {
        return buildFullMessage();
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
