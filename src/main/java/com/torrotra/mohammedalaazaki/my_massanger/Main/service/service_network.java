/*
 * Keeps a foreground service that reacts to network changes for the signed-in user in the Firebase
 * Realtime Database. On each connected event it marks the user online, with a server-side
 * disconnect timestamp, binds to SinchService to start its client under the user's uid, and
 * listens on notifaction/<uid>. Each notification entry is resolved through Users, massages or
 * groups lookups into text. That text is gathered in static lists and posted as one system
 * notification per sender or group, while friend requests get their own notification. Static
 * fields and accessors share the network state, the open chat id, the lists and the Sinch
 * interface with other code. onCreate needs a signed-in user, onStartCommand registers the
 * receiver, and onDestroy detaches what was attached.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call.SinchService;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.chat;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Contact.request;
import com.torrotra.mohammedalaazaki.my_massanger.Main.MainActivity;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.sinch.android.rtc.SinchError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class service_network extends Service implements ConnectivityReceiver.ConnectivityReceiverListener, ServiceConnection, SinchService.StartFailedListener {
    /**
     * Created in onCreate with this service as its listener, registered in onStartCommand and
     * unregistered in onDestroy.
     */
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * Root reference of the database; every path used here (Users, notifaction, massages, groups)
     * is built from it.
     */
    private DatabaseReference databaseReference;
    /**
     * Uid read in onCreate; it stays null when no user was signed in, and then onCreate calls
     * stopSelf.
     */
    String user_id;
    /**
     * Static so other code can reach the bound interface through getSinchServiceInterface; it is
     * null until onServiceConnected runs and again after onServiceDisconnected.
     */
    private static SinchService.SinchServiceInterface mSinchServiceInterface;
    /**
     * Last network state reported to onNetworkConnectionChanged, exposed statically through
     * isConnect and setConnect.
     */
    private  static boolean connect =false;
    /**
     * Messages already shown, one entry per notification key. add_noti_message uses it to drop
     * duplicates and build_notification to rebuild the text of a source. It is created lazily and,
     * being static, outlives one service instance.
     */
    private static List<notification_message_content> list_message;
    /**
     * One entry per source (a sender id for direct messages, a group id for group ones) holding
     * the notification id that every message from that source reuses.
     */
    private static List<notifications_array> list_not_message;
    /**
     * Id of the chat currently open; build_notification compares it with the source id to skip
     * posting.
     */
    private static String sender_user;
    /**
     * Handle of the listener on notifaction/<uid>, kept so it can be replaced on reconnect and
     * detached in onDestroy.
     */
    private ChildEventListener event_child;
    /**
     * Handle of the presence listener on Users/<uid>, kept for the same reasons as event_child.
     */
    private ValueEventListener online;
    /**
     * Set once bindService has been called, so onDestroy only unbinds a connection that was bound.
     */
    private boolean bound;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
       return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification must name an existing channel; IMPORTANCE_NONE keeps this
        // channel silent and hidden.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "channlesd124";
            String channelName = "mychannle";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,  NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.GRAY);
            notificationChannel.enableLights(true);
            notificationChannel.setDescription("description");
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The id must match the channel created above; below API 26 the channel id is ignored.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"channlesd124");
        Notification notification = mBuilder
                .setContentTitle("العمل في الخلفية")
                .setContentText("Your chat")
                .setSmallIcon(R.drawable.ic_add_user)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
        // startForeground must be called for a service started in the foreground, and notification
        // id 123 stays in place while it runs.
        startForeground(123, notification);
        // The receiver was built with this service as its listener, so connectivity broadcasts are
        // passed on to onNetworkConnectionChanged.
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        return Service.START_NOT_STICKY;

    }
    public static String getSender_user() {
        return sender_user;
    }

    /**
     * Callers store the id of the open chat here; build_notification compares it with user_s2, the
     * sender id or group id.
     */
    public static void setSender_user(String sender_user) {
        service_network.sender_user = sender_user;
    }
    public static boolean isConnect() {
        return connect;
    }

    public static void setConnect(boolean connect) {
        service_network.connect = connect;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mConnectivityReceiver);
        if(event_child != null){
            databaseReference.child("notifaction").child(user_id).removeEventListener(event_child);
        }
        if(online != null){
            databaseReference.child("Users").child(user_id).removeEventListener(online);
        }
        // One unbind releases every bind this connection made on earlier connection events.
        if(bound){
            getApplicationContext().unbindService(this);
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        mConnectivityReceiver = new ConnectivityReceiver(this);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
            Log.e("dsldsa", "start");
        }else {
            Log.e("dsldsa", "stop1");
            // stopSelf does not end onCreate, and the service only stops after the current
            // callbacks return.
            stopSelf();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if (isConnected) {
            connect = true;
            try {
                Log.e("dsldsa", "onNetworkConnectionChanged");
                // The local user_id shadows the field and is read again here. If the user has
                // signed out since onCreate, getCurrentUser() returns null, the call throws, and
                // the catch stops the service.
                String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                // Whenever Users/<uid> changes and exists, the onDisconnect timestamp is re-armed
                // and online is set to "true". The listener of an earlier connection event is
                // detached first, so only one is attached at a time.
                if (online != null) databaseReference.child("Users").child(user_id).removeEventListener(online);
                online = databaseReference.child("Users").child(user_id).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The exists check keeps these writes from creating a Users node for a uid
                        // that has no profile.
                        if(dataSnapshot.exists()){
                            // The onDisconnect write is queued on the server before online is set
                            // to "true". When the client's connection drops, the server replaces
                            // "true" with its own timestamp.
                            databaseReference.child("Users").child(user_id).child("online").onDisconnect().setValue(ServerValue.TIMESTAMP);
                            // This write changes Users/<uid>, so onDataChange runs once more and
                            // writes "true" again. That second write changes nothing, so no
                            // further event follows.
                            databaseReference.child("Users").child(user_id).child("online").setValue("true");

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }catch (Exception e){
                // Returning after stopSelf skips the bind and the notification listener below.
                try {
                    Log.e("dsldsa", "stop3");
                    stopSelf();
                    return;
                }catch (Exception e2){
                    Log.e("dsldsa", "stop2");
                    stopSelf();
                    return;
                }
            }
            // BIND_AUTO_CREATE starts SinchService if needed. The binder arrives later in
            // onServiceConnected, and bound is set whatever bindService returns.
            try {
                Intent serviceIntent = new Intent(service_network.this, SinchService.class);
                getApplicationContext().bindService(serviceIntent, service_network.this, BIND_AUTO_CREATE);
                bound = true;
                // get_notifactaion reads the field user_id set in onCreate, not the local copy
                // above.
                get_notifactaion();
            }catch (Exception e){
                Log.e("dsldsa", "stop2");
                stopSelf();
            }

        } else {
            connect = false;
        }

    }


    /**
     * Compares the class name of each running service reported by ActivityManager with
     * serviceClass and returns on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", true+"");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", false+"");
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if(SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
            getSinchServiceInterface().setStartListener(this);
            generate_call();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = null;
        }
    }
    public static SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }

    /**
     * Makes the Sinch client match the signed-in uid. For example, if the client runs as "A" and
     * the user is now "B", then getUserName() returns "A", which differs from "B", so stopClient
     * is called. After that, startClient("B") runs when isStarted reports false. Any exception,
     * such as a null user or interface, is swallowed.
     */
    private void generate_call(){
        try {
            String user_id_c = FirebaseAuth.getInstance().getCurrentUser().getUid();
            if(!user_id_c.equals(getSinchServiceInterface().getUserName())){
                getSinchServiceInterface().stopClient();
            }

            if (!getSinchServiceInterface().isStarted()) {
                getSinchServiceInterface().startClient(user_id_c);
            }
        }catch (Exception e){}
    }

    @Override
    public void onStartFailed(SinchError sinchError) {

    }

    @Override
    public void onStarted() {

    }

    /**
     * Each entry under notifaction/<uid> carries not_type, user_send and, for messages, content
     * (the message key) and group_id. "massages" and "group" entries become message notifications,
     * "req_freinds" entries become friend-request notifications, and other types are left in
     * place. Errors while attaching are swallowed.
     */
    private void get_notifactaion() {
        try {
            // A child listener fires once for each child already present when it is attached, then
            // once for each new child. The one attached on an earlier connection event is detached
            // first, and the handle is kept so onDestroy can detach it.
            if (event_child != null) databaseReference.child("notifaction").child(user_id).removeEventListener(event_child);
            event_child =databaseReference.child("notifaction").child(user_id).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot_not, @Nullable String s) {
                if (dataSnapshot_not.exists()) {
                    final String not_type = dataSnapshot_not.child("not_type").getValue().toString();
                    if (not_type.equals("massages") || not_type.equals("group")) {
                        final String user_sender = dataSnapshot_not.child("user_send").getValue().toString();
                        final String message_key = dataSnapshot_not.child("content").getValue().toString();
                        // The sender's uname is read once; it becomes the title of a direct
                        // notification or the prefix of a group line.
                        databaseReference.child("Users").child(user_sender).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot datasnapshot_user) {
                                if (datasnapshot_user.exists()) {
                                    final String user_name = datasnapshot_user.child("uname").getValue().toString();
                                    if (not_type.equals("massages")) {
                                        // Direct messages are stored under
                                        // massages/<sender>/<receiver>/<key>, with this user as
                                        // the receiver.
                                        databaseReference.child("massages").child(user_sender).child(user_id).child(message_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot datasnapshot_message) {
                                                if (datasnapshot_message.exists()) {
                                                    String type = datasnapshot_message.child("type").getValue().toString();
                                                    // Type "0" shows the message text itself, and "1" to
                                                    // "3" show fixed placeholder text. Any other type
                                                    // posts nothing, but the entry is still removed
                                                    // below.
                                                    if (type.equals("0")) {
                                                        // Status 0 marks a direct message: no group name,
                                                        // and the sender id doubles as the source id.
                                                        add_noti_message(dataSnapshot_not.getKey(), user_sender, user_name, datasnapshot_message.child("massage").getValue().toString(), 0, null, user_sender);
                                                    }
                                                    else if (type.equals("1")) {
                                                        add_noti_message(dataSnapshot_not.getKey(), user_sender, user_name, "استلمت مقطع صوتي", 0, null, user_sender);
                                                    }
                                                    else if (type.equals("2")) {
                                                        add_noti_message(dataSnapshot_not.getKey(), user_sender, user_name, "إستلمت مقطع فيديو", 0, null, user_sender);

                                                    }
                                                    else if (type.equals("3")) {
                                                        add_noti_message(dataSnapshot_not.getKey(), user_sender, user_name, "إستلم صورة", 0, null, user_sender);
                                                    }
                                                    // The entry is removed once it is handled, so a
                                                    // later attach does not deliver it again. The
                                                    // resulting removal event goes to the empty
                                                    // onChildRemoved.
                                                    databaseReference.child("notifaction").child(user_id).child(dataSnapshot_not.getKey()).removeValue();
                                                    // is_show becomes "1" only when it exists and is not
                                                    // already "2", so a "2" is never lowered.
                                                    databaseReference.child("massages").child(user_sender).child(user_id).child(message_key).child("is_show").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot datasnapshot_isshow) {
                                                            if (datasnapshot_isshow.exists()) {
                                                                if (!datasnapshot_isshow.getValue().toString().equals("2")) {
                                                                    databaseReference.child("massages").child(user_sender).child(user_id).child(message_key).child("is_show").setValue("1");
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                }

                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    } else {
                                        // Group messages live under
                                        // groups/<group_id>/massages/<key>; the group name is read
                                        // in a second lookup before anything is posted.
                                        databaseReference.child("groups").child(dataSnapshot_not.child("group_id").getValue().toString()).child("massages").child(message_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot datasnapshot2) {
                                                databaseReference.child("groups").child(dataSnapshot_not.child("group_id").getValue().toString()).child("gname").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot datasnapshot_group) {
                                                        if (datasnapshot_group.exists() && datasnapshot2.exists()) {
                                                            String type = datasnapshot2.child("type").getValue().toString();
                                                            if (type.equals("0")) {
                                                                // Status 1 marks a group message: gname becomes the
                                                                // title and the group id is the source id.
                                                                add_noti_message(dataSnapshot_not.getKey(), user_sender, user_name, datasnapshot2.child("massage").getValue().toString(), 1, datasnapshot_group.getValue().toString(), dataSnapshot_not.child("group_id").getValue().toString());
                                                            }
                                                            else if (type.equals("1")) {
                                                                add_noti_message(dataSnapshot_not.getKey(), user_sender, user_name, "استلمت مقطع صوتي", 1, datasnapshot_group.getValue().toString(), dataSnapshot_not.child("group_id").getValue().toString());
                                                            }
                                                            else if (type.equals("2")) {
                                                                add_noti_message(dataSnapshot_not.getKey(), user_sender, user_name, "إستلمت مقطع فيديو", 1, datasnapshot_group.getValue().toString(), dataSnapshot_not.child("group_id").getValue().toString());

                                                            }
                                                            else if (type.equals("3")) {
                                                                add_noti_message(dataSnapshot_not.getKey(), user_sender, user_name, "إستلم صورة", 1, datasnapshot_group.getValue().toString(), dataSnapshot_not.child("group_id").getValue().toString());
                                                            }
                                                            // For groups, the node is removed only when gname
                                                            // and the message exist. If either is missing, the
                                                            // entry stays and is delivered again on the next attach.
                                                            databaseReference.child("notifaction").child(user_id).child(dataSnapshot_not.getKey()).removeValue();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                    // This is a separate check, not an else branch, and entries with any other
                    // not_type fall through both checks.
                    if (not_type.equals("req_freinds")) {
                        final String user_sender = dataSnapshot_not.child("user_send").getValue().toString();
                        databaseReference.child("Users").child(user_sender).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                                if (dataSnapshot2.exists()) {
                                    String senduser = dataSnapshot2.child("uname").getValue().toString();
                                    build_notification_req(senduser);
                                    // The friend-request entry is removed only when the sender's
                                    // Users node exists; otherwise it stays and is delivered again
                                    // on the next attach.
                                    databaseReference.child("notifaction").child(user_id).child(dataSnapshot_not.getKey()).removeValue();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }

                }

            }

            // Only additions are handled; changes, moves and removals, including this service's
            // own removeValue calls, are ignored.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
            });
        }catch (Exception e){

        }
    }

    /**
     * Static accessors let other code read or replace the shared lists. After a list is set to
     * null, add_noti_message creates a fresh one on the next message.
     */
    public static List<notifications_array> getList_not() {
        return list_not_message;
    }

    public static void setList_not(List<notifications_array> list_not) {
        service_network.list_not_message = list_not;
    }

    public static List<notification_message_content> getList_message() {
        return list_message;
    }

    public static void setList_message(List<notification_message_content> list_message) {
        service_network.list_message = list_message;
    }

    /**
     * Drops a message whose key is already stored and stores the rest, with group lines prefixed
     * by "name : ". A new source gets an entry in list_not_message, and then the notification is
     * rebuilt. For example, the first message from sender S adds (N, S), where N is the time-based
     * id. A second message from S adds nothing to that list, so build_notification finds N again
     * and updates the same notification.
     */
    private void add_noti_message(String key, String user_s, String user_name, String message, int status, String name_group,String user_s2) {
        // 0 from ueser
        //1 from group
        int noti_id = (int) Calendar.getInstance().getTimeInMillis();
        if (list_message== null) {
            list_message = new ArrayList<>();
        }
        if (list_not_message== null) {
            list_not_message = new ArrayList<>();
        }
        boolean is_und = false;
        // The scan does not break on a match, so it always walks the whole list.
        for (int i = 0; i < list_message.size(); i++) {
            if (list_message.get(i).getNot_id().equals(key)) {
                is_und = true;
            }
        }
        if (!is_und) {
            // The last argument is null for direct messages and the group id for group ones, and
            // build_notification relies on this to tell them apart.
            list_message.add(new notification_message_content(key, user_s, status == 0 ? message : user_name + " : " + message, status == 0 ? null : user_s2));
            boolean is_group = false;
            // is_group is true when the source already has an entry, whether that source is a
            // sender or a group.
            for (int i = 0; i < list_not_message.size(); i++) {
                if (status == 0) {
                    if (list_not_message.get(i).getSender_id().equals(user_s)) {
                        is_group = true;
                    }
                } else {// group
                    if (list_not_message.get(i).getSender_id().equals(user_s2)) {
                        is_group = true;
                    }
                }
            }
            if (!is_group) {
                if (status == 0) {
                    // For a direct message name_group is null, so the stored entry has no group
                    // name.
                    list_not_message.add(new notifications_array(noti_id, user_s, name_group, status));
                } else {// group
                    list_not_message.add(new notifications_array(noti_id, user_s2, name_group, status));
                }
            }

            build_notification(noti_id, user_s, user_name, status, name_group,user_s2);
        }
    }

    /**
     * The first loop replaces the passed noti_id with the id stored for this source. Setting i to
     * the list size ends the loop at the first match.
     */
    private void build_notification(int noti_id, String user_s, String user_name, int status, String name_group, String user_s2) {
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < list_not_message.size(); i++) {
            if (status == 0) {
                if (list_not_message.get(i).getSender_id().equals(user_s)) {
                    noti_id = list_not_message.get(i).getNot_id();
                    i = list_not_message.size();
                }
            } else {
                if (list_not_message.get(i).getSender_id().equals(user_s2)) {
                    noti_id = list_not_message.get(i).getNot_id();
                    i = list_not_message.size();
                }
            }
        }
        // Rebuilds the full text from every stored message of this source, one per line. Direct
        // messages count only when getGroup_id() is null. Group messages count when getGroup_id()
        // equals user_s2, each line already prefixed with its own sender's name.
        for (int i = 0; i < list_message.size(); i++) {
            if (status == 0) {
                if (list_message.get(i).getSender_id().equals(user_s)) {
                    if (list_message.get(i).getGroup_id() == null) {
                        if (message.toString().isEmpty()) {
                            message.append(list_message.get(i).getMessage());
                        } else {
                            message.append("\n" + list_message.get(i).getMessage());
                        }
                    }

                }
            } else {
                if (list_message.get(i).getGroup_id() != null) {
                    if (list_message.get(i).getGroup_id().equals(user_s2))
                        if (message.toString().isEmpty()) {
                            message.append(list_message.get(i).getMessage());
                        } else {
                            message.append("\n" + list_message.get(i).getMessage());

                        }
                }
            }

        }
        // Notification
        int sound_num = R.raw.alet;
        // The sound is addressed as a raw resource URI built from the package name and the
        // resource id.
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + sound_num);
        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id comes from the source's notification id, so each sender or group gets its
        // own high-importance channel carrying the custom sound.
        String NOTIFICATION_CHANNEL_ID = "channle" + noti_id;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelName = "mychannle";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.GRAY);
            notificationChannel.enableLights(true);
            notificationChannel.setDescription("description");
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            notificationChannel.setSound(soundUri, audioAttributes);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // The chat screen receives from_where 0 for direct messages or 2 for groups, plus the
        // source id as user_id.
        Intent intent = new Intent(this, chat.class);
        if (status == 0)
            intent.putExtra("from_where", 0);
        else
            intent.putExtra("from_where", 2);
        intent.putExtra("user_id", user_s2);
        // Using noti_id as the request code keeps one PendingIntent per source, and
        // FLAG_UPDATE_CURRENT refreshes its extras each time the notification is rebuilt.
        PendingIntent contentIntent2 = PendingIntent.getActivity(this, noti_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher));
        if (status == 0) {
            mBuilder.setTicker(user_name).setContentTitle(user_name);
        } else {
            mBuilder.setTicker(name_group).setContentTitle(name_group);
        }
        // The collapsed text is fixed, while the expanded BigTextStyle shows every collected line
        // for the source.
        mBuilder.setContentText("رسالة جديدة")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true).setLights(Color.BLUE, 300, 1000)
                .setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(contentIntent2);
        // Before API 26 the sound is set on the builder; from API 26 the channel's sound applies.
        if (Build.VERSION.SDK_INT < 26) {
            mBuilder.setSound(soundUri);
        }
        if (mNotificationManager != null) {
            // Reads the class of the top activity in the current task, if there is one. Suppression
            // depends on setSender_user having been called with the id of the chat that is open.
            List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
            // getRunningTasks(1) asks for at most one task; an empty result yields "", which never
            // matches the chat class name.
            String runningActivity = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();
            // skip the notification while the matching chat is open
            if(runningActivity.equals("com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.chat") && user_s2.equals(getSender_user())){
            }else {
                // When the notification is skipped, the message still stays in list_message, so it
                // appears in the next notification built for that source.
                mNotificationManager.notify(noti_id, mBuilder.build());
            }
        }
    }

    /**
     * Each friend request gets a fresh time-based id and its own channel, so requests are never
     * merged. The notification opens the request screen, and no list or open-chat check is
     * involved.
     */
    private void build_notification_req(String username) {
        int noti_id = (int) Calendar.getInstance().getTimeInMillis();
        int sound_num = R.raw.alet;
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + sound_num);
        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "channle" + noti_id;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelName = "mychannle";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.GRAY);
            notificationChannel.enableLights(true);
            notificationChannel.setDescription("description");
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            notificationChannel.setSound(soundUri, audioAttributes);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Intent intent = new Intent(this, request.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, noti_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setTicker("طلب صداقة جديد").setContentTitle("طلب صداقة جديد").setContentText("ارسل اليك " + username + " طلب صداقة")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("ارسل اليك " + username + " طلب صداقة"))
                .setAutoCancel(true).setLights(Color.BLUE, 300, 1000)
                .setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(contentIntent);
        if (Build.VERSION.SDK_INT < 26) {
            mBuilder.setSound(soundUri);
        }
        if (mNotificationManager != null) {
            mNotificationManager.notify(noti_id, mBuilder.build());
        }
    }




}
