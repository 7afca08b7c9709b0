package com.tellatra.reaction;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * 该类用于获取指定资源的id值<br>
 * 
 */
public class ResourceIdHelper {
	/**
	 * 获取指定资源id值
	 * 
	 * @param context
	 *            上下文
	 * @param resourceClassName
	 *            类名
	 * @param fieldName
	 *            字段名称
	 * @return 资源id值未找到为-1
	 */
	public static int getResourceId(Context context, String resourceClassName,
			String fieldName) {
		// -1 means not found. It is returned for null or empty input and for any reflection
		// failure.
		int value = -1;
		if(context==null || TextUtils.isEmpty(resourceClassName) || TextUtils.isEmpty(fieldName)){
			return value;
		}
		try {
			// For example, package com.tellatra.reaction and "string" give
			// com.tellatra.reaction.R$string.
			String clazzName = context.getPackageName()+".R$" + resourceClassName;
			Class<?> clazz = Class.forName(clazzName);
			Field field = clazz.getField(fieldName);
			// R fields are static, so the object argument is ignored.
			value = field.getInt(clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 获取自定义的string资源
	 * 
	 * @param context
	 *            上下文
	 * @param stringRefName
	 *            string资源名称
	 * @return 字符串值未找到为null
	 */
	public static String getCustomVarInStringResource(Context context,
			String stringRefName) {
		String result = null;
		int id = getResourceId(context, "string", stringRefName);
		// The result stays null when no id was found.
		if (id != -1) {
			result = context.getString(id);
		}
		return result;
	}

}
