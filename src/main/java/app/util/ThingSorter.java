/*
 * Sorts Thing lists in place and returns the same list, either by day counts until the next
 * reminder or by stored order. The remind-time sort reads the count-mode setting into a static
 * flag before sorting, and its comparator reads that flag on every comparison.
 */
package app.util;

import settings.AppSettings;
import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.model.Thing;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThingSorter
{
	private static Boolean useCalendarDays;

	public static List<Thing> sortByRemindTime(List<Thing> thingList)
	{
		// Settings are reread on every call, so a changed count mode applies to the next sort.
		AppSettings appSettings = new AppSettings(AppApplication.getAppContext());
		// Setting "2" sorts by days counted by calendar date. Any other value sorts by whole days.
		if (appSettings.getCountMode().equals("2"))
		{
			useCalendarDays = true;
		}
		else
		{
			useCalendarDays = false;
		}

		class RemindTimeComparator implements Comparator<Thing>
		{
			@Override
			public int compare(Thing o1, Thing o2)
			{
				long ret1, ret2;
				if (useCalendarDays)
				{
					ret1 = DateUtils.calendarDaysUntil(DateUtils.parseDate(o1.getNextRemindTime()));
					ret2 = DateUtils.calendarDaysUntil(DateUtils.parseDate(o2.getNextRemindTime()));
				}
				else
				{
					ret1 = DateUtils.daysUntil(DateUtils.parseDate(o1.getNextRemindTime()));
					ret2 = DateUtils.daysUntil(DateUtils.parseDate(o2.getNextRemindTime()));
				}

				// When both counts are zero or below, the one nearer zero comes first (0 before
				// -3); otherwise plain ascending order applies, so -2 sorts before 5.
				if (ret1 <= 0 && ret2 <= 0)
				{
					if (Math.abs(ret1) > Math.abs(ret2))
					{
						return 1;
					}
					else if (Math.abs(ret1) < Math.abs(ret2))
					{
						return -1;
					}
				}
				else
				{
					if (ret1 > ret2)
					{
						return 1;
					}
					else if (ret1 < ret2)
					{
						return -1;
					}
				}

				return 0;
			}
		}

		Collections.sort(thingList, new RemindTimeComparator());

		return thingList;
	}

	public static List<Thing> sortByOrder(List<Thing> thingList)
	{
		// Ascending by order, with ties on order put in ascending thingId order.
		class OrderComparator implements Comparator<Thing>
		{
			@Override
			public int compare(Thing o1, Thing o2)
			{
				if (o1.getOrder() > o2.getOrder())
				{
					return 1;
				}
				else if (o1.getOrder() < o2.getOrder())
				{
					return -1;
				}
				else if (o1.getThingId() > o2.getThingId())
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}
		}
		Collections.sort(thingList, new OrderComparator());

		return thingList;
	}
}
