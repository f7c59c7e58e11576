package com.selnolix.safe.kangjia.event;

/**
 * A pushed reading of the temperature/humidity sensor; the reading not pushed is null.
 */
public class HumitureDevEvent {
    private final String temperature;
    private final String humidity;

    public HumitureDevEvent(String temperature, String humidity) {
        this.temperature = temperature;
        this.humidity = humidity;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }
}
