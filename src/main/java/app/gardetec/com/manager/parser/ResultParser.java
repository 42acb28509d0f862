/*
 * Turns the server's JSON envelope into a Result. The status, code, message and paging fields are
 * read by key through JsonProcessor, and the data entries are parsed into the entity class given
 * to the constructor. Each instance serves one entity class, so answers carrying different
 * entities need their own parser instance.
 */
package app.gardetec.com.manager.parser;

import app.gardetec.com.manager.JsonProcessor;
import app.gardetec.com.manager.Param;
import app.gardetec.com.manager.modle.Result;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ResultParser implements JsonDeserializer<Result> {

    /**
     * The class each entry of data is deserialized into, fixed for the life of this parser.
     */
    private Class mEntity;

    public ResultParser(Class entity) {
        mEntity = entity;
    }

    @Override public Result deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        Result result = new Result();
        result.status = JsonProcessor.getJson2String(jsonObject, Param.PARAM_STATUS);
        result.statusCode = JsonProcessor.getJson2Integer(jsonObject, Param.PARAM_STATUS_CODE);
        result.statusMsg = JsonProcessor.getJson2String(jsonObject, Param.PARAM_STATUS_MSG);
        result.total = JsonProcessor.getJson2Integer(jsonObject, Param.PARAM_TOTAL);
        result.page = JsonProcessor.getJson2Integer(jsonObject, Param.PARAM_PAGE);
        result.pageSize = JsonProcessor.getJson2Integer(jsonObject, Param.PARAM_PAGE_SIZE);
        // data starts as an empty list, so a data key that is missing, JSON null or a primitive
        // leaves the list empty rather than null.
        result.data = new ArrayList<Object>();
        // Each entity goes through the context, so adapters registered beside this one (UserParser)
        // apply. A single object is kept as a list of one.
        JsonElement data = jsonObject.get(Param.PARAM_DATA);
        if (data != null && data.isJsonArray()) {
            for (JsonElement item : data.getAsJsonArray()) {
                result.data.add(context.deserialize(item, mEntity));
            }
        } else if (data != null && data.isJsonObject()) {
            result.data.add(context.deserialize(data, mEntity));
        }
        return result;
    }
}
