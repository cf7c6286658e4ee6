package com.dalvivo.GOOSEE.framework.utils;

import android.app.Activity;
import android.view.View;

import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills @ViewInject fields and binds @OnClick methods. A view that is missing, or of another type
 * than its field, is skipped.
 */
public class ViewUtil {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object handler, View root) {
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = root.findViewById(inject.value());
            if (field.getType().isInstance(view)) {
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    LogUtil.e("ViewUtil", e.toString());
                }
            }
        }
        for (final Method method : handler.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            View view = onClick == null ? null : root.findViewById(onClick.value());
            if (view == null) {
                continue;
            }
            method.setAccessible(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        method.invoke(handler, v);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }
}
