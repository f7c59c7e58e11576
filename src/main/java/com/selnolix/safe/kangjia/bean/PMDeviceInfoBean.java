package com.selnolix.safe.kangjia.bean;

/**
 * data of device/detail for the air monitor. time is when the readings were taken
 * ("yyyy-MM-dd HH:mm:ss"); record holds the latest readings, each with its alarm status; param
 * holds the alarm thresholds and the report interval as they are set on the device.
 */
public class PMDeviceInfoBean {

    private String time;
    private RecordBean record;
    private ParamBean param;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public RecordBean getRecord() {
        return record;
    }

    public void setRecord(RecordBean record) {
        this.record = record;
    }

    public ParamBean getParam() {
        return param;
    }

    public void setParam(ParamBean param) {
        this.param = param;
    }

    /**
     * The latest reading of each sensor: PM2.5, PM10 (shown as PM1.0), TVOC, CO2, formaldehyde
     * (jiaquan) and ethanol (yichun).
     */
    public static class RecordBean {

        private ValueBean PM25;
        private ValueBean PM10;
        private ValueBean TVOC;
        private ValueBean CO2;
        private ValueBean jiaquan;
        private ValueBean yichun;

        public ValueBean getPM25() {
            return PM25;
        }

        public void setPM25(ValueBean PM25) {
            this.PM25 = PM25;
        }

        public ValueBean getPM10() {
            return PM10;
        }

        public void setPM10(ValueBean PM10) {
            this.PM10 = PM10;
        }

        public ValueBean getTVOC() {
            return TVOC;
        }

        public void setTVOC(ValueBean TVOC) {
            this.TVOC = TVOC;
        }

        public ValueBean getCO2() {
            return CO2;
        }

        public void setCO2(ValueBean CO2) {
            this.CO2 = CO2;
        }

        public ValueBean getJiaquan() {
            return jiaquan;
        }

        public void setJiaquan(ValueBean jiaquan) {
            this.jiaquan = jiaquan;
        }

        public ValueBean getYichun() {
            return yichun;
        }

        public void setYichun(ValueBean yichun) {
            this.yichun = yichun;
        }
    }

    /**
     * One reading. value is kept as text (the server may send a number); status 1 means it is
     * over its threshold.
     */
    public static class ValueBean {

        private String value;
        private int status;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * The thresholds per sensor and the report interval (time), all as text.
     */
    public static class ParamBean {

        private String PM25;
        private String PM10;
        private String TVOC;
        private String CO2;
        private String jiaquan;
        private String yichun;
        private String time;

        public String getPM25() {
            return PM25;
        }

        public void setPM25(String PM25) {
            this.PM25 = PM25;
        }

        public String getPM10() {
            return PM10;
        }

        public void setPM10(String PM10) {
            this.PM10 = PM10;
        }

        public String getTVOC() {
            return TVOC;
        }

        public void setTVOC(String TVOC) {
            this.TVOC = TVOC;
        }

        public String getCO2() {
            return CO2;
        }

        public void setCO2(String CO2) {
            this.CO2 = CO2;
        }

        public String getJiaquan() {
            return jiaquan;
        }

        public void setJiaquan(String jiaquan) {
            this.jiaquan = jiaquan;
        }

        public String getYichun() {
            return yichun;
        }

        public void setYichun(String yichun) {
            this.yichun = yichun;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
