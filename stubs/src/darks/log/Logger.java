/*
 * Stand-in for the darks-log Android logger (darks.log.Logger), which no registry serves. A small
 * working file logger: each line is appended to <dir>/<yyyy-MM-dd>.log, where dir is the one set
 * with Android.setLogDir, else <filesDir>/log of the Application set with Android.setApplication.
 * Android.registerCrashHandler logs uncaught exceptions there before the previous handler runs.
 */
package darks.log;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    private final String mTag;

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public void debug(String msg) {
        Android.write("D", mTag, msg, null);
    }

    public void info(String msg) {
        Android.write("I", mTag, msg, null);
    }

    public void error(String msg) {
        Android.write("E", mTag, msg, null);
    }

    public void error(String msg, Throwable t) {
        Android.write("E", mTag, msg, t);
    }

    /**
     * Where and when the log is written on Android.
     */
    public static class Android {
        private static Application sApplication;
        private static File sLogDir;

        /**
         * Sets the application whose files dir holds the log (<filesDir>/log) until setLogDir is
         * called.
         */
        public static synchronized void setApplication(Application application) {
            sApplication = application;
            sLogDir = null;
        }

        public static synchronized void setLogDir(File dir) {
            sLogDir = dir;
        }

        /**
         * Logs each uncaught exception (tag "CrashHandler"), then hands it to the handler that was
         * there before. Registering again keeps the one handler.
         */
        public static synchronized void registerCrashHandler() {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            if (current instanceof CrashHandler) {
                return;
            }
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }

        private static synchronized File logDir() {
            if (sLogDir != null) {
                return sLogDir;
            }
            if (sApplication != null) {
                return new File(sApplication.getFilesDir(), "log");
            }
            return null;
        }

        static synchronized void write(String level, String tag, String msg, Throwable t) {
            File dir = logDir();
            if (dir == null) {
                // No application and no dir yet: there is nowhere to write.
                return;
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            Date now = new Date();
            StringBuilder line = new StringBuilder();
            line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now))
                    .append(' ').append(level).append('/').append(tag)
                    .append(" [").append(Thread.currentThread().getName()).append("]: ")
                    .append(msg).append('\n');
            if (t != null) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                line.append(trace);
            }
            File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
            Writer out = null;
            try {
                out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
                out.write(line.toString());
            } catch (IOException e) {
                // A failed log write must not break the app; the line is lost.
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // nothing more to do
                    }
                }
            }
        }
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mPrevious;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            getLogger("CrashHandler").error("uncaught exception in thread " + thread.getName(), e);
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, e);
            }
        }
    }
}
