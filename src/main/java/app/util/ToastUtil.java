package app.util;

import android.app.Activity;

import bos.consoar.countdown.R;

public class ToastUtil
{
	public static void showErrorToast(Activity activity, String message)
	{
		// Error toasts use the material_red colour resource.
		k3.l_2.d0(activity)
				.Y(message)
				.a0(l3.a_2.MULTI_LINE)
				.F(k3.l_2.h_2.LENGTH_SHORT)
				.Z(activity.getResources().getColor(R.color.material_red))
				.X(true)
				.T(activity);
	}
}
