/*
 * Gson deserializer that builds a PlayRecordPo from a JSON object field by field. Each listed key
 * must be present and non-null, or the getAs call on it throws and the parse fails. Three time
 * values, movietiming, movielength and playtime, are multiplied by 1000, and productid is cleared
 * for free items. Columns not read here, such as type, flag and _index, keep their Java defaults.
 */
package com.alnolia.pad.business.record.po;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alnolia.pad.framework.data.SelectableItem;

import java.lang.reflect.Type;

public class PlayRecordJsonType extends SelectableItem implements JsonDeserializer<PlayRecordPo> {

    @Override
    public PlayRecordPo deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        PlayRecordPo po = new PlayRecordPo();
        JsonObject jsonObject = json.getAsJsonObject();
        po.movietitle = jsonObject.get("movietitle").getAsString();
        po.movieid = jsonObject.get("movieid").getAsLong();
        po.movietype = jsonObject.get("movietype").getAsString();
        po.subid = jsonObject.get("subid").getAsLong();
        po.screenshot = jsonObject.get("screenshot").getAsString();
        po.episodeid = jsonObject.get("episodeid").getAsInt();
        po.chaptername = jsonObject.get("chaptername").getAsString();
        po.vodaddress = jsonObject.get("vodaddress").getAsString();
        po.resolution = jsonObject.get("resolution").getAsString();
        // Position and length are scaled alike, so 90 and 5400 become 90000 and 5400000 and stay
        // comparable with each other.
        po.movietiming = jsonObject.get("movietiming").getAsLong() * 1000;
        po.movielength = jsonObject.get("movielength").getAsLong() * 1000;
        po.productid = jsonObject.get("productid").getAsInt();
        po.bigposter = jsonObject.get("bigposter").getAsString();
        po.verbigposter = jsonObject.get("verbigposter").getAsString();
        po.viewtype = jsonObject.get("viewtype").getAsString();
        po.charge = jsonObject.get("charge").getAsInt();
        // Free items (charge 0) drop their product id; productid 7 with charge 0 is stored as 0.
        // This must run after productid is read.
        if (po.charge == 0) {
            po.productid = 0;
        }
        // Long multiplication, so 1500 becomes 1500000 without int overflow.
        po.playtime = jsonObject.get("playtime").getAsLong() * 1000;
        po.devicetype = jsonObject.get("devicetype").getAsString();
        po.deviceversion = jsonObject.get("deviceversion").getAsString();
        po.productname = jsonObject.get("productname").getAsString();
        po.productversion = jsonObject.get("productversion").getAsString();
        po.copyright = jsonObject.get("copyright").getAsString();
        po.version = jsonObject.get("version").getAsString();
        po.notified = jsonObject.get("notified").getAsInt();
        return po;
    }

}
