/*
 * An event log entry that carries an event id and turns its attribute map into text using the
 * converter from ConverterRegistry. getContent delegates to serialize, so this text is what
 * LogManager sends for an event.
 */
package app.logging2;

import app.convert.Converter;
import app.convert.ConverterRegistry;

/**
 * 事件日志。
 */
public class EventLog extends LogItem {

    /**
     * 事件编号。
     */
    public final String eventId;

    public EventLog(LogManager owner, String eventId) {
        super(owner);
        this.eventId = eventId;
    }

    public static EventLog create(LogManager manager, String eventId) {
        return new EventLog(manager, eventId);
    }

    @Override
    public void initialize() {
    }

    @Override
    public String getContent() {
        // ignore error
        return this.serialize();
    }

    public Object getAttr(String key) {
        return this.attributes.get(key);
    }

    /**
     * 序列化事件。
     */
    public String serialize() {
        // Stays empty if there are no attributes, no converter is registered, or conversion
        // throws. LogManager.sendItem skips empty content, so such an event is never sent.
        String content = "";
        try {
            Converter<Object, String> jsonConverter = ConverterRegistry.getInstance().getConverter();
            if (this.attributes.size() > 0 && jsonConverter != null) {
                content = jsonConverter.convert(this.attributes);
            }
        } catch (Exception ignored) {
            // do nothing
        }

        return content;
    }
}
