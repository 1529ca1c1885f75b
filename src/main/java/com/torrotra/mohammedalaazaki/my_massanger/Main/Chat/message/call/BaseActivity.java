/*
 * Gives each call screen a connection to SinchService. onCreate binds through the application
 * context, and the ServiceConnection callbacks store or clear the binder. The no-argument
 * onServiceConnected hook tells a subclass when getSinchServiceInterface() can be used.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that binds SinchService when created and calls onServiceConnected once the binder
 * arrives; subclasses reach the calls through getSinchServiceInterface().
 */
public class BaseActivity extends AppCompatActivity implements ServiceConnection {

    private SinchService.SinchServiceInterface sinch_service_interface;
    private boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindService returns false when the service cannot be bound; bound keeps that, so
        // onDestroy unbinds only a binding that exists and uses the same application context it
        // was made on.
        bound = getApplicationContext().bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            getApplicationContext().unbindService(this);
            bound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A binder of another type is ignored, so the subclass hook runs only when a usable
        // interface is stored.
        if (iBinder instanceof SinchService.SinchServiceInterface) {
            sinch_service_interface = (SinchService.SinchServiceInterface) iBinder;
            onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        sinch_service_interface = null;
    }

    /**
     * Called once SinchService is bound.
     */
    protected void onServiceConnected() {
    }

    /**
     * Null until the binder arrives and again after a disconnect, so callers outside the hook must
     * check.
     */
    protected SinchService.SinchServiceInterface getSinchServiceInterface() {
        return sinch_service_interface;
    }
}
