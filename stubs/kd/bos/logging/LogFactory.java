/*
 * Stand-in for the host platform's log factory. Messages go to standard error with "{}"
 * placeholders filled in order; a trailing Throwable argument is printed with its stack trace.
 * Info messages are shown only when the system property kd.log.info is "true", so that the
 * example's output stays readable; warnings and errors are always shown.
 */
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new SimpleLog(clazz.getSimpleName());
    }

    private static final class SimpleLog implements Log {
        private final String name;

        private SimpleLog(String name) {
            this.name = name;
        }

        @Override
        public void info(String format, Object... args) {
            if (Boolean.getBoolean("kd.log.info")) {
                write("INFO", format, args);
            }
        }

        @Override
        public void warn(String format, Object... args) {
            write("WARN", format, args);
        }

        @Override
        public void error(String format, Object... args) {
            write("ERROR", format, args);
        }

        @Override
        public void error(Throwable throwable) {
            write("ERROR", String.valueOf(throwable), throwable);
        }

        private void write(String level, String format, Object... args) {
            StringBuilder sb = new StringBuilder();
            int argIdx = 0;
            int pos = 0;
            String text = String.valueOf(format);
            int idx;
            while ((idx = text.indexOf("{}", pos)) != -1 && args != null && argIdx < args.length) {
                sb.append(text, pos, idx).append(args[argIdx++]);
                pos = idx + 2;
            }
            sb.append(text.substring(pos));
            System.err.println("[" + level + "] " + name + " - " + sb);
            if (args != null && args.length > argIdx && args[args.length - 1] instanceof Throwable) {
                ((Throwable) args[args.length - 1]).printStackTrace();
            }
        }
    }
}
