package com.pritevo.anycam.views.timeline.handle;

import com.pritevo.anycam.views.timeline.bean.Data;
import com.pritevo.anycam.views.timeline.utilsforTL.TIME;

/**
 * PaintView 跳转回调：time 为要跳到的录像段，percent 为红线在该段内的位置（0–100），
 * data 为落在录像段内时的红线时间，否则为 null
 */
public interface IPaintView {

	void jumped(TIME time, int percent, Data data);
}
