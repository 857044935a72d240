/**
 * Stand-in for xUtils 2 (not served by any registry): injection by reflection. Every field marked @ViewInject(id) of the handler's classes (up
 * to the framework's) gets the view of that id under the root, and every method marked
 * @OnClick(id), private ones too, becomes the click listener of that view, called with it. An id
 * not found under the root is skipped.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                View view = inject == null ? null : root.findViewById(inject.value());
                if (view == null) continue;
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                View view = onClick == null ? null : root.findViewById(onClick.value());
                if (view == null) continue;
                method.setAccessible(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (method.getParameterTypes().length == 0) method.invoke(handler);
                            else method.invoke(handler, v);
                        } catch (InvocationTargetException e) {
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                            if (cause instanceof Error) throw (Error) cause;
                            throw new IllegalStateException(cause);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException("cannot call " + method, e);
                        }
                    }
                });
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
