/*
 * Converts Date values to and from the "/Date(millis+zone)/" string form in JSON, as one Gson
 * adapter that handles both directions.
 */
package cn.renleno.www.playercomponents.util;

import android.annotation.SuppressLint;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class UtilDateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The first digit run is read as epoch milliseconds and the second, if present, as zone
        // digits that always get a '+' sign. For "/Date(1000+0800)/" that gives time 1000 and zone
        // "+0800"; with no digits the time stays 0, the epoch.
        String item = json.getAsJsonPrimitive().getAsString();
        Pattern pattern = Pattern.compile("\\d+");
        Matcher ma = pattern.matcher(item);
        String time = "0";
        String zone = "+0800";
        if (ma.find()) time = ma.group();
        if (ma.find()) zone = "+" + ma.group();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT" + zone));
        c.setTimeInMillis(Long.parseLong(time));
        return c.getTime();
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        Calendar c = Calendar.getInstance();
        c.setTime(src);
        // Pattern "Z" gives the default zone's offset in the form "+0800", so in a UTC+8 default
        // zone a Date of 1000 ms becomes "/Date(1000+0800)/".
        String s = new SimpleDateFormat("Z").format(src);
        String json = "/Date(" + src.getTime() + s + ")/";
        return new JsonPrimitive(json);
    }

}
