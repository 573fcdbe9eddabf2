/*
 * Holds the parsed config, a version number and the list of promoted entries, both set by Gson.
 */
package mediation.ad.drainage;

import java.util.List;

/**
 * The drainage (cross-promotion) config from the remote config key "drainage_config", read with
 * Gson. A higher version replaces the copy stored on the device.
 */
public class DrainageConfig {
    private int version;
    /**
     * May be null when the JSON has no such key, and version then stays 0.
     */
    private List<DrainageApp> drainageAppList;

    public int getVersion() {
        return version;
    }

    public List<DrainageApp> getDrainageAppList() {
        return drainageAppList;
    }
}
