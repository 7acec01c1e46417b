/*
 * Base checked exception that carries display flags and a swappable behavior object deciding how
 * it is reported. Each constructor installs the user-friendly behavior and then lets the subclass
 * set its flags through initializeFlags. The chainable setters adjust those flags afterwards.
 * getMessage builds its text through the behavior from the subclass's messages, the detail message
 * and the cause. resolve runs the behavior on a new thread, and every such run across all
 * instances is serialized on one static lock.
 */
package com.zalvavik.whitelabel.exception;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.util.ExceptionUtil;
import com.zalvavik.whitelabel.util.LogUtil;

public abstract class GTException extends Exception {

    /*** constructors ***/

    public GTException() {
        initialize();
    }

    public GTException(String detailMessage) {
        super(detailMessage);
        initialize();
    }

    public GTException(Throwable throwable) {
        // Passing an empty detail message means getFullMessage adds no " - " part, so only the
        // cause text can follow the base message.
        super("", throwable);
        initialize();
    }

    public GTException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        initialize();
    }

    /*** initialize ***/

    private ExceptionBehavior behavior;

    /**
     * Every constructor ends here, so a new instance always starts with the user-friendly behavior
     * and the flags its subclass chooses.
     */
    private void initialize() {
        behavior = new UserFriendlyExceptionBehavior();
        initializeFlags();
    }

    /**
     * Reruns initializeFlags, which resets any flags set earlier through silence, report, surface
     * or hideDetail, so call those after switching.
     */
    public void switchBehavior(ExceptionBehavior newBehavior) {
        this.behavior = newBehavior;
        initializeFlags();
    }

    /*** behavior options ***/

    private boolean silent;
    private boolean shouldSendErrorReport;
    private boolean shouldSurface; // surface underlying problem to users when possible
    private boolean noDetail; // ignore the exception's detail message and only show user-friendly info

    /**
     * Each setter returns this so calls chain, e.g. wrapException(e).silence().report().
     */
    public GTException silence() {
        silent = true;
        return this;
    }

    public GTException makeNoise() {
        silent = false;
        return this;
    }

    public GTException report() {
        shouldSendErrorReport = true;
        return this;
    }

    public GTException belayReport() {
        shouldSendErrorReport = false;
        return this;
    }

    public GTException surface() {
        shouldSurface = true;
        return this;
    }

    public GTException submerge() {
        shouldSurface = false;
        return this;
    }

    public GTException hideDetail() {
        noDetail = true;
        return this;
    }

    public GTException showDetail() {
        noDetail = false;
        return this;
    }

    protected void setSilent(boolean silent) {
        this.silent = silent;
    }

    protected void setShouldSendErrorReport(boolean shouldSendErrorReport) {
        this.shouldSendErrorReport = shouldSendErrorReport;
    }

    protected void setShouldSurface(boolean shouldSurface) {
        this.shouldSurface = shouldSurface;
    }

    protected void setNoDetail(boolean noDetail) {
        this.noDetail = noDetail;
    }

    public abstract void initializeFlags();

    public abstract String getTypeMessage();

    public abstract String getUserFriendlyMessage();

    /**
     * Every call goes through the behavior, which logs a non-null detail message, so each
     * getMessage call writes a log line.
     */
    public String getMessage() {
        return getFullMessage(super.getMessage());
    }

    protected String getFullMessage(String detailMessage) {
        return behavior.getFullMessage(detailMessage);
    }

    /**
     * Returns at once; the message is built, toasted and logged on the new thread.
     */
    public void resolve() {
        new Thread(behavior).start();
    }

    public static GTException wrapException(Exception e) {
        return wrapException(e, null);
    }

    /**
     * An existing GTException is returned unchanged and the description is dropped. Otherwise a
     * null description selects the cause-only constructor, so the detail message is empty.
     */
    public static GTException wrapException(Exception e, String description) {
        return (e instanceof GTException) ? ((GTException) e) :
                (description != null ? new GTWrapperException(description, e) : new GTWrapperException(e));
    }

    /*** behaviors ***/

    private abstract class ExceptionBehavior implements Runnable {

        private boolean surfaceAll;
        private boolean userFriendly;

        protected void setFlags(boolean surfaceAll, boolean userFriendly) {
            this.surfaceAll = surfaceAll;
            this.userFriendly = userFriendly;
        }

        /**
         * run executes on the thread started by resolve, so the toast is posted to the main looper
         * rather than shown directly.
         */
        protected final void showToast(final String msg) {
            Context context = App.getContext();
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    App.toastMsg(msg, Toast.LENGTH_LONG);
                }
            });
        }

        protected final void sendErrorReport() {
            // TODO: send error report with some fashion
        }

        /**
         * A GTException cause contributes its own full getMessage, so nested wrappers compose. For
         * any other cause the notable-cause check supplies the text, which surfaceAll replaces
         * with "class name: message". A null result or a missing cause yields "".
         */
        protected final String surfaceCause(boolean surfaceAll) {
            Throwable cause = GTException.this.getCause();
            String causeMsg;

            if (cause == null) {
                causeMsg = "";
            } else {
                String causeMessage = cause.getMessage();
                causeMsg = causeMessage;

                if (!(cause instanceof GTException)) {
                    causeMsg = ExceptionUtil.checkNotableExternalCause(cause);

                    if (surfaceAll) {
                        causeMsg = cause.getClass() + ": " + causeMessage;
                    } else if (causeMsg == null) {
                        causeMsg = "";
                    }
                }
            }

            return causeMsg;
        }

        protected final String getFullMessage(String detailMessage) {
            if (detailMessage != null) {
                LogUtil.log(GTException.class.getName(), detailMessage);
            }

            String causeMsg = surfaceCause(surfaceAll);

            // if noDetail == true and the behavior is userFriendly, then don't include detail message
            String detailMessageAppend = userFriendly && noDetail
                    || detailMessage == null || detailMessage.equals("") ?
                    "" : (" - " + detailMessage);

            // The behavior's flag picks the heading: the user-friendly message for the
            // user-friendly behavior, the type message for the debug one, where noDetail has no
            // effect.
            String currMessage;
            if (userFriendly) {
                currMessage = getUserFriendlyMessage();
            } else {
                currMessage = getTypeMessage();
            }

            // With shouldSurface false only the heading is returned. Example with detail "load"
            // and cause text "m": the user-friendly behavior gives heading + " - load m", and the
            // debug behavior gives heading + " - load >class java.io.IOException: m".
            return currMessage + (shouldSurface ? detailMessageAppend +
                    (causeMsg != null && !causeMsg.equals("") ?
                            (" " + (userFriendly ? "" : ">") + causeMsg) : "") : "");
        }

        public abstract void run();
    }

    public class DebugExceptionBehavior extends ExceptionBehavior {

        public DebugExceptionBehavior() {
            super();
            this.setFlags(true, false);
        }

        public void run() {
            synchronized (lock) {
                // This always toasts and prints the stack trace, ignoring silent and the report
                // flag.
                String msg = GTException.this.getClass() + ": " + GTException.this.getMessage();

                GTException.this.printStackTrace();

                showToast(msg);
            }
        }
    }

    public class UserFriendlyExceptionBehavior extends ExceptionBehavior {

        public UserFriendlyExceptionBehavior() {
            super();
            this.setFlags(false, true);
        }

        public void run() {
            synchronized (lock) {
                String msg = GTException.this.getMessage();

                // silent suppresses only the toast; the message is always logged.
                if (!GTException.this.silent) { showToast(msg); }
                LogUtil.log(GTException.this.getClass().getName(), msg);
                if (shouldSendErrorReport) { sendErrorReport(); }
            }
        }
    }

    /**
     * Static, so behavior runs from all instances never overlap.
     */
    private static final Object lock = new Object();
}
