package com.hp.HPPOSManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/** Plays the device's parts for the visit screens: the running-task list, GPS, the map, the camera. */
final class Device
{
    /** The system's task list shows this screen on top (the screens show their dialogs only then). */
    static void onTop(Class<?> screen)
    {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Grants what the check-in screen asks for, and turns location services on. */
    static void allowLocationAndCamera() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        android.provider.Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /**
     * The Google map, which can't draw here: a GoogleMap over a delegate that takes every call as the
     * map would. The listeners the app sets on it are kept under the setter's name.
     */
    static GoogleMap map(Map<String, Object> listeners)
    {
        CameraUpdateFactory.zza(stub(ICameraUpdateFactoryDelegate.class, new HashMap<>()));
        BitmapDescriptorFactory.zza(stub(com.google.android.gms.internal.maps.zze.class, new HashMap<>()));
        return new GoogleMap(stub(IGoogleMapDelegate.class, listeners));
    }

    /** The map's my-location layer reports a fix to the listener the app set on the map. */
    static void myLocation(Map<String, Object> listeners, Location location) throws Exception
    {
        ((com.google.android.gms.maps.internal.zzax) listeners.get("setOnMyLocationChangeListener")).zza(ObjectWrapper.wrap(location));
    }

    /** A GPS fix, reported by the location manager to the listeners the app registered. */
    static Location gps(double latitude, double longitude, boolean mock)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setMock(mock);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return location;
    }

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Map<String, Object> listeners)
    {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if(method.getDeclaringClass() == Object.class)
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            if(method.getName().startsWith("setOn") && args != null)
                listeners.put(method.getName(), args[0]);
            if(result == IObjectWrapper.class)
                return ObjectWrapper.wrap(new Object());
            if(result.isInterface())
                return stub(result, new HashMap<>());
            return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
        });
    }
}
