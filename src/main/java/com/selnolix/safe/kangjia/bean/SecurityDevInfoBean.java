package com.selnolix.safe.kangjia.bean;

/**
 * data of index.php/device/security_detail. percentage is the battery level as decimal text
 * ("80"); temperature and humidity are the last readings as text. Any of them may be empty.
 */
public class SecurityDevInfoBean {

    private String percentage;
    private String temperature;
    private String humidity;

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }
}
