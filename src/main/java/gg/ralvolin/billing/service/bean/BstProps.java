/*
 * Holds launcher and Android instance properties as strings and renders them in two ways: a quoted
 * field list for logging through toString, and a flat JSONObject through getJson. Lombok's @Data
 * supplies getters, setters, equals and hashCode, while the hand-written toString replaces the
 * generated one.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;
import org.json.JSONObject;

@Data
public class BstProps {
    /**
     * The fourteen fields stay null until set through the Lombok setters, and none is checked or
     * trimmed.
     */
    private String guid, version, oem, instance, androidId, androidImage, country, installId, campaignHash, versionMachineId, machineId, bluestacksAccountId, launcherGuid , launcherVersion;

    @Override
    public String toString() {
        return "BstProps{" +
                "guid='" + guid + '\'' +
                ", version='" + version + '\'' +
                ", oem='" + oem + '\'' +
                ", instance='" + instance + '\'' +
                ", androidId='" + androidId + '\'' +
                ", androidImage='" + androidImage + '\'' +
                ", country='" + country + '\'' +
                ", installId='" + installId + '\'' +
                ", campaignHash='" + campaignHash + '\'' +
                ", versionMachineId='" + versionMachineId + '\'' +
                ", machineId='" + machineId + '\'' +
                ", bluestacksAccountId='" + bluestacksAccountId + '\'' +
                ", launcherGuid='" + launcherGuid + '\'' +
                ", launcherVersion='" + launcherVersion + '\'' +
                '}';
    }

    /**
     * Builds a fresh object on each call; with org.json, putting a null value removes the key, so
     * unset fields are absent.
     */
    public JSONObject getJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bst.guid", guid);
            jsonObject.put("bst.version", version);
            jsonObject.put("bst.oem", oem);
            jsonObject.put("bst.instance", instance);
            // Unlike the other keys, androidId has no "bst." prefix, so readers must look it up
            // under the bare name.
            jsonObject.put("androidId", androidId);
            jsonObject.put("bst.androidImage", androidImage);
            jsonObject.put("bst.country", country);
            jsonObject.put("bst.installId", installId);
            jsonObject.put("bst.campaignHash", campaignHash);
            jsonObject.put("bst.versionMachineId", versionMachineId);
            jsonObject.put("bst.machineId", machineId);
            jsonObject.put("bst.bluestacksAccountId", bluestacksAccountId);
            jsonObject.put("bst.launcherGuid", launcherGuid);
            jsonObject.put("bst.launcherVersion", launcherVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;

    }


}
