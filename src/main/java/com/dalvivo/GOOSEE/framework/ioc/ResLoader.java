/*
 * Turns an Android resource id into the loaded resource object, picking the Resources or
 * AnimationUtils call that matches the ResType value. It returns null when the context is null,
 * when the id is below 1, or when the ResType has no matching case. Primitive results such as
 * booleans, colors, integers and dimensions come back boxed as Object, so callers cast to the
 * wrapper type.
 */
package com.dalvivo.GOOSEE.framework.ioc;

import android.content.Context;
import android.view.animation.AnimationUtils;

/**
 * 资源加载器(根据不同的resType加载不同的资源)
 *
 */
public class ResLoader {

	/**
	 * 加载资源
	 * @param resType 
	 * @param context
	 * @param id 资源id
	 * @return 指定的资源
	 */
	public static Object loadRes(ResType resType,Context context,int id) {
		Object obj = null;
		// Ids below 1 count as absent, so an id of 0 returns null without touching Resources.
		if (context == null || id < 1) {
			return obj;
		}
		switch (resType) { // 对应的resType加载不同的资源类型-Load different resource types corresponding to the type of ResType
		case Animation:
			obj = AnimationUtils.loadAnimation(context, id);
			break;
		case Boolean:
			obj = context.getResources().getBoolean(id);
			break;
		case Color:
			obj = context.getResources().getColor(id);
			break;
		case ColorStateList:
			obj = context.getResources().getColorStateList(id);
			break;
		case Dimension:
			obj = context.getResources().getDimension(id);
			break;
		case DimensionPixelOffset:
			obj = context.getResources().getDimensionPixelOffset(id);
			break;
		case DimensionPixelSize:
			obj = context.getResources().getDimensionPixelSize(id);
			break;
		case Drawable:
			obj = context.getResources().getDrawable(id);
			break;
		case Integer:
			obj = context.getResources().getInteger(id);
			break;
		case IntArray:
			obj = context.getResources().getIntArray(id);
			break;
		case Movie:
			obj = context.getResources().getMovie(id);
			break;
		case String:
			obj = context.getResources().getString(id);
			break;
		case StringArray:
			obj = context.getResources().getStringArray(id);
			break;
		case Text:
			obj = context.getResources().getText(id);
			break;
		case TextArray:
			obj = context.getResources().getTextArray(id);
			break;
		case Xml:
			obj = context.getResources().getXml(id);
			break;
		// Any ResType value without a case above ends here and leaves obj null.
		default:
			break;
		}

		return obj;
	}

}
