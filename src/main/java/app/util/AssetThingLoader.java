/*
 * Builds the preset list of countdown Things from pairs of bundled text assets, one pair per
 * region: a solar file and a lunar file, each holding one entry per line as a date field and a
 * name field separated by spaces. Solar entries remind on their written date; lunar entries have
 * their written year, month and day read as a lunar date and converted through LunarCalendarUtils
 * to a solar reminder date. Each Thing also carries a ThingOtherProperty, kept on the object and
 * stored as Gson JSON. The three public methods differ only in asset names, and each swallows any
 * exception and returns what it built so far.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import lunar.LunarCalendarUtils;
import lunar.LunarDate;
import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AssetThingLoader
{
	/**
	 * Reads solar_cn.dat then lunar_cn.dat into one list, solar entries first; if the solar file
	 * fails, the lunar file is never read.
	 */
	public static List<Thing> loadCnThings(Context context)
	{
		// One Calendar is reused for every lunar line; setTime resets it per line, so no fields
		// carry over from the previous entry.
		Calendar calendar = Calendar.getInstance();

		List<Thing> list = new ArrayList<>();
		try
		{
			com.google.gson.Gson parser = new com.google.gson.Gson();
			String line;
			AssetManager assetManager = context.getAssets();

			InputStream solarInputStream = assetManager.open("solar_cn.dat");
			BufferedReader solarReader = new BufferedReader(new InputStreamReader(solarInputStream));

			while ((line = solarReader.readLine()) != null)
			{
				// Blank lines are skipped; any other line must split into at least two fields or
				// the resulting index error ends the whole load.
				if (!TextUtils.isEmpty(line))
				{
					// Splitting on single spaces keeps only the first word of a name; fields after
					// index 1 are ignored.
					String[] fields = line.split(" ");
					// Parsed in the default time zone, so the Date is midnight local time of the
					// written year, month and day.
					SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
					Date date = format.parse(fields[0]);

					Thing thing = new Thing();
					thing.setThingName(fields[1]);
					// Solar entries use the written date for both the creation time and the next
					// reminder time.
					thing.setCreateTime(DateUtils.toRemindTime(date.getTime()));
					thing.setNextRemindTime(DateUtils.toRemindTime(date.getTime()));
					// Calendar type 0 marks solar entries; the lunar loop uses 1.
					thing.setCalendarType(0);

					ThingOtherProperty property = new ThingOtherProperty();
					// The property is both attached to the object and serialized into other, so
					// both views start out equal.
					thing.otherProperty = property;
					property.setColor(context.getResources().getColor(R.color.material_blue));
					property.setRepeatMode(4);
					thing.setOther(parser.toJson(property));
					list.add(thing);
				}
			}
			solarReader.close();

			InputStream lunarInputStream = assetManager.open("lunar_cn.dat");
			BufferedReader lunarReader = new BufferedReader(new InputStreamReader(lunarInputStream));

			while ((line = lunarReader.readLine()) != null)
			{
				if (!TextUtils.isEmpty(line))
				{
					String[] fields = line.split(" ");
					SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
					Date date = format.parse(fields[0]);

					Thing thing = new Thing();
					thing.setThingName(fields[1]);
					// Creation time keeps the written date itself; only the next reminder time
					// below uses the converted solar date.
					thing.setCreateTime(DateUtils.toRemindTime(date.getTime()));

					// The written date's fields are reinterpreted as a lunar date; Calendar.MONTH
					// is 0-based, so a stored month index of 0 becomes lunar month 1.
					calendar.setTime(date);
					LunarDate lunar = new LunarDate();
					lunar.year = calendar.get(Calendar.YEAR);
					lunar.month = calendar.get(Calendar.MONTH) + 1;
					lunar.day = calendar.get(Calendar.DAY_OF_MONTH);
					LunarDate solar = LunarCalendarUtils.lunarToSolar(lunar);

					// Only year, month and day are replaced, so the time of day from the parsed
					// date is kept; a solar month of 2 is written back as Calendar.MONTH 1.
					calendar.set(Calendar.YEAR, solar.year);
					calendar.set(Calendar.MONTH, solar.month - 1);
					calendar.set(Calendar.DAY_OF_MONTH, solar.day);
					thing.setNextRemindTime(DateUtils.toRemindTime(calendar.getTimeInMillis()));
					thing.setCalendarType(1);

					ThingOtherProperty property = new ThingOtherProperty();
					thing.otherProperty = property;
					// Lunar entries are red, solar entries blue.
					property.setColor(context.getResources().getColor(R.color.material_red));
					property.setRepeatMode(4);
					thing.setOther(parser.toJson(property));
					list.add(thing);
				}
			}
			lunarReader.close();
		}
		catch (Exception e)
		{
		}

		// Also reached after a swallowed exception, so the list may be empty or hold only the
		// entries read before the failure.
		return list;
	}

	/**
	 * Same steps as loadCnThings with solar_hk.dat and lunar_hk.dat, including the shared Calendar
	 * and the swallowed exceptions.
	 */
	public static List<Thing> loadHkThings(Context context)
	{
		Calendar calendar = Calendar.getInstance();
		List<Thing> list = new ArrayList<>();
		try
		{
			com.google.gson.Gson parser = new com.google.gson.Gson();
			String line;
			AssetManager assetManager = context.getAssets();

			InputStream solarInputStream = assetManager.open("solar_hk.dat");
			BufferedReader solarReader = new BufferedReader(new InputStreamReader(solarInputStream));

			while ((line = solarReader.readLine()) != null)
			{
				if (!TextUtils.isEmpty(line))
				{
					String[] fields = line.split(" ");
					SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
					Date date = format.parse(fields[0]);

					Thing thing = new Thing();
					thing.setThingName(fields[1]);
					thing.setCreateTime(DateUtils.toRemindTime(date.getTime()));
					thing.setNextRemindTime(DateUtils.toRemindTime(date.getTime()));
					thing.setCalendarType(0);

					ThingOtherProperty property = new ThingOtherProperty();
					thing.otherProperty = property;
					property.setColor(context.getResources().getColor(R.color.material_blue));
					property.setRepeatMode(4);
					thing.setOther(parser.toJson(property));
					list.add(thing);
				}
			}
			solarReader.close();


			InputStream lunarInputStream = assetManager.open("lunar_hk.dat");
			BufferedReader lunarReader = new BufferedReader(new InputStreamReader(lunarInputStream));
			while ((line = lunarReader.readLine()) != null)
			{
				if (!TextUtils.isEmpty(line))
				{
					String[] fields = line.split(" ");
					SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
					Date date = format.parse(fields[0]);
					Thing thing = new Thing();
					thing.setThingName(fields[1]);
					thing.setCreateTime(DateUtils.toRemindTime(date.getTime()));
					calendar.setTime(date);
					LunarDate lunar = new LunarDate();
					lunar.year = calendar.get(Calendar.YEAR);
					lunar.month = calendar.get(Calendar.MONTH) + 1;
					lunar.day = calendar.get(Calendar.DAY_OF_MONTH);
					// As in loadCnThings, the written fields are treated as lunar and converted
					// before the reminder time is set.
					LunarDate solar = LunarCalendarUtils.lunarToSolar(lunar);

					calendar.set(Calendar.YEAR, solar.year);
					calendar.set(Calendar.MONTH, solar.month - 1);
					calendar.set(Calendar.DAY_OF_MONTH, solar.day);
					thing.setNextRemindTime(DateUtils.toRemindTime(calendar.getTimeInMillis()));
					thing.setCalendarType(1);

					ThingOtherProperty property = new ThingOtherProperty();
					thing.otherProperty = property;
					property.setColor(context.getResources().getColor(R.color.material_red));
					property.setRepeatMode(4);
					thing.setOther(parser.toJson(property));
					list.add(thing);
				}
			}
			lunarReader.close();

		}
		catch (Exception e)
		{
		}
		return list;
	}

	/**
	 * Same steps as loadCnThings with solar_tw.dat and lunar_tw.dat; a failure in either file
	 * still yields a list, possibly empty.
	 */
	public static List<Thing> loadTwThings(Context context)
	{
		Calendar calendar = Calendar.getInstance();
		List<Thing> list = new ArrayList<>();
		try
		{
			com.google.gson.Gson parser = new com.google.gson.Gson();
			String line;
			AssetManager assetManager = context.getAssets();

			InputStream solarInputStream = assetManager.open("solar_tw.dat");
			BufferedReader solarReader = new BufferedReader(new InputStreamReader(solarInputStream));

			while ((line = solarReader.readLine()) != null)
			{
				if (!TextUtils.isEmpty(line))
				{
					String[] fields = line.split(" ");
					SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
					Date date = format.parse(fields[0]);

					Thing thing = new Thing();
					thing.setThingName(fields[1]);
					thing.setCreateTime(DateUtils.toRemindTime(date.getTime()));
					thing.setNextRemindTime(DateUtils.toRemindTime(date.getTime()));
					thing.setCalendarType(0);

					ThingOtherProperty property = new ThingOtherProperty();
					thing.otherProperty = property;
					property.setColor(context.getResources().getColor(R.color.material_blue));
					property.setRepeatMode(4);
					thing.setOther(parser.toJson(property));
					list.add(thing);
				}
			}
			solarReader.close();


			InputStream lunarInputStream = assetManager.open("lunar_tw.dat");
			BufferedReader lunarReader = new BufferedReader(new InputStreamReader(lunarInputStream));
			while ((line = lunarReader.readLine()) != null)
			{
				if (!TextUtils.isEmpty(line))
				{
					String[] fields = line.split(" ");
					SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
					Date date = format.parse(fields[0]);
					Thing thing = new Thing();
					thing.setThingName(fields[1]);
					thing.setCreateTime(DateUtils.toRemindTime(date.getTime()));
					calendar.setTime(date);
					LunarDate lunar = new LunarDate();
					lunar.year = calendar.get(Calendar.YEAR);
					lunar.month = calendar.get(Calendar.MONTH) + 1;
					lunar.day = calendar.get(Calendar.DAY_OF_MONTH);
					LunarDate solar = LunarCalendarUtils.lunarToSolar(lunar);

					calendar.set(Calendar.YEAR, solar.year);
					calendar.set(Calendar.MONTH, solar.month - 1);
					calendar.set(Calendar.DAY_OF_MONTH, solar.day);
					thing.setNextRemindTime(DateUtils.toRemindTime(calendar.getTimeInMillis()));
					thing.setCalendarType(1);

					ThingOtherProperty property = new ThingOtherProperty();
					thing.otherProperty = property;
					property.setColor(context.getResources().getColor(R.color.material_red));
					property.setRepeatMode(4);
					thing.setOther(parser.toJson(property));
					list.add(thing);
				}
			}
			lunarReader.close();

		}
		catch (Exception e)
		{
		}
		return list;
	}
}
