/*
 * Holds run-wide state in one shared instance: the configuration, the current event's parameters,
 * an end status and a message text. Callers reach it through getInstance and use each piece's
 * getter and setter; the message methods append to, prepend to or overwrite one buffer.
 */
package com.ixlelia.perfume;

import com.ixlelia.perfume.config.Configuration;
import com.ixlelia.perfume.util.Utility;

/**
 * <p>
 * Container for this tool.
 * </p>
 */
public class Container {

    /**
     * Created eagerly at class load, so getInstance never returns null; the private constructor
     * stops any second instance.
     */
    private static Container instance = new Container();

    public static Container getInstance() {
        return instance;

    }

    private Container() {

    }

    /**
     * <p>
     * events status enum.
     * </p>
     *
     */
    public enum EventStatus {
        NORMAL_END,
        ABNORMAL_END;
    }

    private Configuration config;

    private EventStatus eventStatus = EventStatus.NORMAL_END;

    private EventParameter eventParameter;

    private StringBuilder message = new StringBuilder();

    private static final String SEPARATOR = System.getProperty("line.separator");

    public Configuration getConfig() {
        return config;

    }

    public void setConfig(Configuration config) {
        this.config = config;

    }

    public EventStatus getEventStatus() {
        return eventStatus;

    }

    public void setEventStatus(EventStatus eventStatus) {
        this.eventStatus = eventStatus;

    }

    public EventParameter getEventParameter() {
        return eventParameter;

    }

    public void setEventParameter(EventParameter eventParameter) {
        this.eventParameter = eventParameter;

    }

    public void setMessage(String message) {
        // Replaces the whole buffer and, unlike addMessage, adds no line separator.
        this.message = new StringBuilder(message);

    }

    public void addMessage(String message) {
        this.message.append(message);
        this.message.append(SEPARATOR);

    }

    public void insertMessage(String message) {
        // Prepends, so the most recently inserted line comes first.
        this.message.insert(0, message + SEPARATOR);

    }

    public void insertMessageWithTimestamp(String message) {
        insertMessage(Utility.getNowDateTimeString(Constants.HYPHONE_YYYYMMDD_COLON_HHMMSS) + " " + message);

    }

    public String getMessage() {
        return message.toString();

    }

}
