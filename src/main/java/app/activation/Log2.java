package app.activation;

/**
 * Fluent front of the SDK log: {@code tag} begins an entry, {@code flush} ends it. Everything is
 * written through {@link Logger2}.
 */
public enum Log2 {

    LOG;

    public static String classTag(Class<?> c) {
        return Logger2.classTag(c);
    }

    public Log2 tag(String tag) {
        Logger2.LOG.beginEntry(tag);
        return this;
    }

    public Log2 message(int marker) {
        Logger2.LOG.appendMarkedInt(marker);
        return this;
    }

    public Log2 value(Object value) {
        Logger2.LOG.appendText(String.valueOf(value));
        return this;
    }

    public Log2 number(int value) {
        Logger2.LOG.appendInteger(value);
        return this;
    }

    public Log2 text(String text) {
        Logger2.LOG.appendText(text);
        return this;
    }

    public Log2 exception(Throwable throwable) {
        Logger2.LOG.appendThrowable(throwable);
        return this;
    }

    public void flush() {
        Logger2.LOG.newLine();
    }
}
