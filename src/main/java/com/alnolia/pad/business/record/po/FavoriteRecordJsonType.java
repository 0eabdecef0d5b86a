/*
 * Gson deserializer that builds a FavoriteRecordPo from a JSON object field by field. Every listed
 * key must be present and non-null: get returns null for a missing key and the next getAs call
 * then throws, so one gap aborts the whole parse. Values are copied as-is except two: productid is
 * cleared when charge is 0, and storetime is multiplied by 1000. Columns not read here, such as
 * type, flag and _index, keep their Java defaults.
 */
package com.alnolia.pad.business.record.po;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alnolia.pad.framework.data.SelectableItem;

import java.lang.reflect.Type;

public class FavoriteRecordJsonType extends SelectableItem implements JsonDeserializer<FavoriteRecordPo> {

    @Override
    public FavoriteRecordPo deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        FavoriteRecordPo po = new FavoriteRecordPo();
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
        po.productid = jsonObject.get("productid").getAsInt();
        po.bigposter = jsonObject.get("bigposter").getAsString();
        po.verbigposter = jsonObject.get("verbigposter").getAsString();
        po.viewtype = jsonObject.get("viewtype").getAsString();
        po.charge = jsonObject.get("charge").getAsInt();
        // A free item (charge 0) keeps no product id, so productid 5 with charge 0 ends as 0; this
        // must follow the earlier productid read, which it overwrites.
        if (po.charge == 0) {
            po.productid = 0;
        }
        po.devicetype = jsonObject.get("devicetype").getAsString();
        po.deviceversion = jsonObject.get("deviceversion").getAsString();
        po.productname = jsonObject.get("productname").getAsString();
        po.productversion = jsonObject.get("productversion").getAsString();
        po.copyright = jsonObject.get("copyright").getAsString();
        po.version = jsonObject.get("version").getAsString();
        po.notified = jsonObject.get("notified").getAsInt();
        po.episodeCount = jsonObject.get("episodeCount").getAsInt();
        po.totalEpisodeCount = jsonObject.get("totalEpisodeCount").getAsInt();
        // Multiplied as a long, so 1500 becomes 1500000 without int overflow.
        po.storetime = jsonObject.get("storetime").getAsLong() * 1000;
        return po;
    }

}
