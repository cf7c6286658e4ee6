/*
 * Looks up resource ids by name and type in the app's own package, and reads strings and string
 * arrays through those ids. A single lazily created instance keeps the Context and Resources from
 * the first getInstance call. Later calls ignore the context they pass in.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 用于获取App资源文件的工具类
 *
 */
public class ResourceUtil {
    private Context context;
    private Resources resources;
    private static ResourceUtil instance;

    private ResourceUtil(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    public static ResourceUtil getInstance(Context context) {
        // The check is not synchronized, and the first caller's context stays in the static field
        // for as long as the class is loaded.
        if (instance == null) {
            instance = new ResourceUtil(context);
        }
        return instance;
    }

    /**
     * 获取指定资源
     *
     * @param name 资源名字
     * @param type 资源类型
     * @return 指定的资源
     */
    private int getIdentifier(String name, String type) {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no resource matches, and getString or getStringArray called
        // with 0 throws Resources.NotFoundException.
        return resources.getIdentifier(name, type, packageName);
    }

    public int getLayoutIdentifier(String name) {
        return getIdentifier(name, "layout");
    }

    public int getIdIdentifier(String name) {
        return getIdentifier(name, "id");
    }

    public int getDrawableIdentifier(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getStringIdentifier(String name) {
        return getIdentifier(name, "string");
    }

    public String getString(String name) {
        return resources.getString(getStringIdentifier(name));
    }

    public int getStyleIdentifier(String name) {
        return getIdentifier(name, "style");
    }

    public int getAnimIdentifier(String name) {
        return getIdentifier(name, "anim");
    }

    public String[] getStringArray(String name) {
        return resources.getStringArray(getIdentifier(name, "array"));
    }

}
