package com.selnolix.safe.kangjia.device.bean;

/**
 * An item of index.php/device_gateway/list. network is the connection kind (1 2G, 2 WiFi,
 * 3 Ethernet); version is the hardware version as decimal text.
 */
public class GatewayInfoBean {

    private String id;
    private String name;
    private int network;
    private String version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
