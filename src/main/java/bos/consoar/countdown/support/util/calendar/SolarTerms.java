package bos.consoar.countdown.support.util.calendar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.util.DateUtils;
import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;

/**
 * The 24 solar terms: term i of a year (0 小寒 to 23 冬至) falls on the China date (UTC+8) when
 * the sun's apparent longitude reaches 285 + 15i degrees. The longitude is the Earth's from a
 * truncated VSOP87 series (J. Meeus, Astronomical Algorithms) turned round, with nutation and
 * aberration: within a minute or two of the true moment.
 */
public class SolarTerms {

    private static final String[] NAMES = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
            "立冬", "小雪", "大雪", "冬至"};

    // The largest terms of the series L0 to L4 for the Earth: amplitude (1e-8 rad), phase, frequency.
    private static final double[][][] EARTH_L = {{
            {175347046, 0, 0}, {3341656, 4.6692568, 6283.07585}, {34894, 4.6261, 12566.1517},
            {3497, 2.7441, 5753.3849}, {3418, 2.8289, 3.5231}, {3136, 3.6277, 77713.7715},
            {2676, 4.4181, 7860.4194}, {2343, 6.1352, 3930.2097}, {1324, 0.7425, 11506.7698},
            {1273, 2.0371, 529.691}, {1199, 1.1096, 1577.3435}, {990, 5.233, 5884.927},
            {902, 2.045, 26.298}, {857, 3.508, 398.149}, {780, 1.179, 5223.694},
            {753, 2.533, 5507.553}, {505, 4.583, 18849.228}, {492, 4.205, 775.523},
            {357, 2.92, 0.067}, {317, 5.849, 11790.629}, {284, 1.899, 796.298},
            {271, 0.315, 10977.079}, {243, 0.345, 5486.778}, {206, 4.806, 2544.314},
            {205, 1.869, 5573.143}, {202, 2.458, 6069.777}, {156, 0.833, 213.299},
            {132, 3.411, 2942.463}, {126, 1.083, 20.775}, {115, 0.645, 0.98},
            {103, 0.636, 4694.003}, {102, 0.976, 15720.839}, {102, 4.267, 7.114}
    }, {
            {628331966747.0, 0, 0}, {206059, 2.678235, 6283.07585}, {4303, 2.6351, 12566.1517},
            {425, 1.59, 3.523}, {119, 5.796, 26.298}, {109, 2.966, 1577.344},
            {93, 2.59, 18849.23}, {72, 1.14, 529.69}, {68, 1.87, 398.15}, {67, 4.41, 5507.55}
    }, {
            {52919, 0, 0}, {8720, 1.0721, 6283.0758}, {309, 0.867, 12566.152}
    }, {
            {289, 5.844, 6283.076}, {35, 0, 0}
    }, {
            {114, 3.142, 0}
    }};

    /**
     * Terrestrial time ahead of universal time, near enough for these years.
     */
    private static final double DELTA_T_DAYS = 69.0 / 86400;
    private static final double UNIX_EPOCH_JD = 2440587.5;

    /**
     * The year's 24 terms as yearly things, each dated at 00:00 of its day.
     */
    public static List<Thing> getSolarTermThings(int year) {
        Gson gson = new Gson();
        int color = AppApplication.getAppContext().getResources().getColor(R.color.material_green);
        List<Thing> things = new ArrayList<>();
        for (int type = 0; type < NAMES.length; type++) {
            String time = DateUtils.toRemindTime(getSolarTermCalendar(year, type).getTimeInMillis());
            Thing thing = new Thing();
            thing.setThingName(NAMES[type]);
            thing.setCreateTime(time);
            thing.setNextRemindTime(time);
            thing.setCalendarType(0);
            ThingOtherProperty property = new ThingOtherProperty();
            property.setColor(color);
            property.setRepeatMode(4);
            property.setSolarTermType(type);
            thing.otherProperty = property;
            thing.setOther(gson.toJson(property));
            things.add(thing);
        }
        return things;
    }

    /**
     * The day of term type (0 to 23) in the year, at 00:00 of the default time zone.
     */
    public static Calendar getSolarTermCalendar(int year, int type) {
        double target = (285 + 15 * type) % 360;
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, Calendar.JANUARY, 1);
        // A first guess from the mean motion, then Newton steps on the longitude.
        double jd = UNIX_EPOCH_JD + utc.getTimeInMillis() / 86400000.0 + 5 + 15.22 * type;
        for (int i = 0; i < 10; i++) {
            double diff = ((target - apparentSunLongitude(jd)) % 360 + 540) % 360 - 180;
            jd += diff * 365.2422 / 360;
            if (Math.abs(diff) < 1e-7) {
                break;
            }
        }
        Calendar china = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        china.setTimeInMillis(Math.round((jd - UNIX_EPOCH_JD) * 86400000.0));
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(china.get(Calendar.YEAR), china.get(Calendar.MONTH), china.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    /**
     * The sun's apparent longitude in degrees at the Julian day jd (universal time).
     */
    private static double apparentSunLongitude(double jd) {
        double tau = (jd + DELTA_T_DAYS - 2451545.0) / 365250;
        double longitude = 0;
        for (int power = EARTH_L.length - 1; power >= 0; power--) {
            double sum = 0;
            for (double[] term : EARTH_L[power]) {
                sum += term[0] * Math.cos(term[1] + term[2] * tau);
            }
            longitude = longitude * tau + sum;
        }
        double t = tau * 10;
        double omega = Math.toRadians(125.04452 - 1934.136261 * t);
        double sunMean = Math.toRadians(280.4665 + 36000.7698 * t);
        double moonMean = Math.toRadians(218.3165 + 481267.8813 * t);
        // Nutation in longitude, then aberration and the shift to the FK5 frame, in arcseconds.
        double nutation = -17.20 * Math.sin(omega) - 1.32 * Math.sin(2 * sunMean)
                - 0.23 * Math.sin(2 * moonMean) + 0.21 * Math.sin(2 * omega);
        double degrees = Math.toDegrees(longitude / 1e8) + 180 + (nutation - 20.4898 - 0.09033) / 3600;
        return (degrees % 360 + 360) % 360;
    }
}
